/*
 * Extends RasSocketIO with this app's packet handling. parseData lets the base class try each
 * packet first, then dispatches on its "_t" field. A "ras-hello" packet is answered with an auth
 * packet built from the device id, the stored Android id, the license id and the configured app
 * id. Six other types are wrapped and posted to the hosting activity as NOTI_SOCKET_DATA. The
 * user-disconnect flag is only stored and exposed here.
 */
package com.elrivio.rainbirdgeo.ext;

import android.content.Context;

import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.core.AppDefine;
import com.elrivio.ckpushapi.core.AppMain;
import com.elrivio.ckpushapi.core.AppNotifyData;
import com.elrivio.ckpushapi.ext.RasSocketIO;
import com.elrivio.ckpushapi.frame.RasBaseFragmentActivity;

import org.json.JSONObject;

public class ElrivioRasSocketIO extends RasSocketIO {

    public String TAG = "P2RasSocketIO";
    AppMain mMain;

    AppLog Log;
    /**
     * Sent as "user_name" in the auth reply to "ras-hello".
     */
    String deviceId = "";
    /**
     * Sent as "user_email" in the auth reply to "ras-hello".
     */
    String licenseId = "";
    /**
     * Starts false; only setUserDisconnect changes it, and only the getter reads it here.
     */
    boolean isUserDisconnect;

    //==========================================================================================
    public ElrivioRasSocketIO(Context a_ctx, String a_packName, String a_deviceId, String a_licenseId) {
        super(a_ctx, a_packName);
        Log = AppLog.getInstance();
        mMain = AppMain.getInstance();
        this.deviceId = a_deviceId;
        this.licenseId = a_licenseId;

        this.isUserDisconnect = false;
    }

    public void setUserDisconnect(boolean flag) { this.isUserDisconnect = flag; }
    public boolean isUserDisconnect() { return this.isUserDisconnect; }

    //**========================================================================================
    @Override
    public boolean parseData(JSONObject a_data) {
        // If the base class reports the packet handled, none of the type checks below run.
        if(super.parseData(a_data)) return true;

        try {
            String type = a_data.getString("_t");
            // The value is discarded, but a packet without "_i" throws here and is dropped by the
            // catch before any dispatch.
            a_data.getString("_i");

            if (type.equals("ras-hello")) {
                Log.d(TAG, "ras-hello received.");

                JSONObject p = new JSONObject();
                p.put("user_name", deviceId);
                p.put("member_srl", mMain.gv.getSharedMem("sys_android_id"));
                p.put("user_email", licenseId);
                p.put("sex", "male");
                p.put("photo", "");
                p.put("ras_app_id", mMain.config.getString("ras_app_id"));
                p.put("sec_key", "SEC_KEY_PLACEHOLDER");
                // The packet is given its "ras-user-auth" type through makePacket before it is
                // emitted.
                this.makePacket("ras-user-auth", p);
                this.emit(p);

            } else if (type.equals("object-changed")) {
                // Forwarded packets are posted to the activity as NOTI_SOCKET_DATA. If the context
                // is not a RasBaseFragmentActivity, the cast throws and the catch logs it.
                AppNotifyData obj = new AppNotifyData(type, a_data);
                ((RasBaseFragmentActivity) getContext()).postMessage(AppDefine.NOTI_SOCKET_DATA, obj, 0);

            } else if (type.equals("r-ras-connected")) {
                AppNotifyData obj = new AppNotifyData(type, a_data);
                ((RasBaseFragmentActivity) getContext()).postMessage(AppDefine.NOTI_SOCKET_DATA, obj, 0);

            } else if (type.equals("ras-data-init")) {
                AppNotifyData obj = new AppNotifyData(type, a_data);
                ((RasBaseFragmentActivity) getContext()).postMessage(AppDefine.NOTI_SOCKET_DATA, obj, 0);

            } else if (type.equals("broadcast-info")) {
                Log.v(TAG, "@broadcast-info:"+a_data.toString());
                AppNotifyData obj = new AppNotifyData(type, a_data);
                ((RasBaseFragmentActivity) getContext()).postMessage(AppDefine.NOTI_SOCKET_DATA, obj, 0);

            } else if (type.equals("command")) {
                Log.v(TAG, "@command:"+a_data.toString());
                AppNotifyData obj = new AppNotifyData(type, a_data);
                ((RasBaseFragmentActivity) getContext()).postMessage(AppDefine.NOTI_SOCKET_DATA, obj, 0);

            } else if (type.equals("story-changed")) {
                AppNotifyData obj = new AppNotifyData(type, a_data);
                ((RasBaseFragmentActivity) getContext()).postMessage(AppDefine.NOTI_SOCKET_DATA, obj, 0);

            } else {
                // Unrecognised types are only logged and not forwarded.
                Log.w(TAG, "## unknown data:"+type);
            }

        } catch(Exception e1) {
            // Any exception, whether a missing key, a failed put or a failed cast of the context,
            // is logged and swallowed here.
            e1.printStackTrace();
            Log.e(TAG, "ERROR:parseData:"+e1);
        }
        // Every path after the base-class check returns true, so callers treat every packet as
        // handled.
        return true;
    }

    //=========================================================
    public String getPhoto(String a_id) {
        // Returns an empty string for any id.
        return "";
    }

}
