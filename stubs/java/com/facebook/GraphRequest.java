// Stand-in for the Facebook SDK's GraphRequest (the Facebook sign-in service cannot be reached here):
// newMeRequest answers, on the main looper, with the fields of the token's user that the sign-in
// screen returned (those named in the "fields" parameter, or all), and an error without a token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                FacebookException error = null;
                try {
                    me = me();
                } catch (FacebookException e) {
                    error = e;
                }
                if (callback != null) callback.onCompleted(me, new GraphResponse(me, error));
            }
        });
    }

    private JSONObject me() {
        if (accessToken == null) throw new FacebookException("An active access token must be used to query information about the current user.");
        String fields = parameters.getString("fields");
        String[] names = fields == null
                ? accessToken.userFields.keySet().toArray(new String[0]) : fields.split(",");
        JSONObject o = new JSONObject();
        try {
            o.put("id", accessToken.getUserId());
            for (String n : names) {
                String v = accessToken.userFields.getString(n.trim());
                if (v != null) o.put(n.trim(), v);
            }
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
        return o;
    }
}
