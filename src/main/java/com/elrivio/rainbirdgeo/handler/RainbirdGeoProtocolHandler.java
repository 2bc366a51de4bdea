package com.elrivio.rainbirdgeo.handler;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.core.AppMain;
import com.elrivio.ckpushapi.core.AppNotifyData;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
/**
 * Sends the app's REST calls: the parameter's JSON is posted to config "api_url" + api, with the
 * member's access token for type "auth", and the reply reaches
 * callbackMethod(String url, JSONObject json, AjaxStatus status) on the target, by name.
 */
public class RainbirdGeoProtocolHandler {
    String TAG = "RainbirdGeoProtocolHandler";
    AppLog Log = AppLog.getInstance();
    AppMain mMain = AppMain.getInstance();

    Context mContext;
    Object mTarget;
    AppNotifyData mParameter = new AppNotifyData("");
    String mAccessToken = "";

    public RainbirdGeoProtocolHandler(Context context, Object callbackTarget) {
        mContext = context;
        mTarget = callbackTarget;
    }

    public void setParameter(AppNotifyData parameter) {
        mParameter = parameter;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void request(String api, String callbackMethod, String type) {
        String url = mMain.config.getString("api_url") + api;
        Log.d(TAG, "request:" + url + ", type=" + type + ", data=" + mParameter.getJSON());
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
        cb.url(url).type(JSONObject.class).weakHandler(mTarget, callbackMethod);
        mMain.gv.setAjaxHeaders(cb, "");
        if (type.equals("auth")) {
            cb.header("Authorization", mAccessToken);
        }
        cb.param(AQuery.POST_ENTITY, new StringEntity(mParameter.getJSON(), "UTF-8"));
        new AQuery(mContext).ajax(cb);
    }
}
