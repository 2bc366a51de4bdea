/*
 * Holds shared constants: the library version label, the asset path of the config file, the
 * release-mode names, the log tag, the database file name and integer codes for notification
 * kinds.
 */
package com.elrivio.ckpushapi.core;

public class AppDefine {
    public static final String VERSION = "ELRIVIO-v1.3.sc";
    public static final String DEFAULT_CONFIG = "config/config.json"; //config == <assets>/config/config.json
    public static final String RELEASE_MODE_COMMERCIAL = "RELEASE";
    public static final String RELEASE_MODE_DEV = "DEV";
    public static final String GLOBAL_LOG_TAG = "ELRIVIO-API";
    public static final String DATABASE_NAME = "db.db";

    public static final int NOTI_ALARM_PUSH = 9901;
    public static final int NOTI_SOCKET_DATA = 9902;
    public static final int NOTI_UI_CHANGE = 9903;
    public static final int NOTI_BUTTON_CLICK = 9904;
    public static final int NOTI_SHOW_CURTAIN_VIEW = 9905;
}
