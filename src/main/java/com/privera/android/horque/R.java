package com.privera.android.horque;

public final class R {
    public static final class array {
        public static int com_google_firebase_crashlytics_build_ids_arch=0x7f030000;
        public static int com_google_firebase_crashlytics_build_ids_build_id=0x7f030001;
        public static int com_google_firebase_crashlytics_build_ids_lib=0x7f030002;
    }
    public static final class drawable {
        public static int kp_activity_indicator=0x7f08013c;
        public static int kp_cancel_video=0x7f08013d;
        public static int kp_play_video=0x7f08013e;
        public static int notification=0x7f080167;
        public static int notification_large=0x7f080170;
        public static int splash=0x7f080178;
    }
    public static final class mipmap {
        public static int ic_background=0x7f0f0000;
        public static int ic_foreground=0x7f0f0001;
        public static int ic_launcher=0x7f0f0002;
    }
    public static final class string {
        public static int app_misconfigured=0x7f12001e;
        public static int app_name=0x7f12001f;
        public static int com_google_firebase_crashlytics_mapping_file_id=0x7f12003b;
        public static int default_web_client_id=0x7f120069;
        public static int facebook_app_id=0x7f120079;
        public static int facebook_client_token=0x7f12007a;
        public static int firebase_database_url=0x7f120082;
        public static int gamehelper_app_misconfigured=0x7f120083;
        public static int gamehelper_license_failed=0x7f120084;
        public static int gamehelper_sign_in_failed=0x7f120085;
        public static int gamehelper_unknown_error=0x7f120086;
        public static int gcm_defaultSenderId=0x7f120087;
        public static int gms_id=0x7f120089;
        public static int google_api_key=0x7f12008a;
        public static int google_app_id=0x7f12008b;
        public static int google_crash_reporting_api_key=0x7f12008c;
        public static int google_storage_bucket=0x7f12008d;
        public static int license_failed=0x7f12013b;
        public static int network_error=0x7f120188;
        public static int project_id=0x7f12019e;
        public static int push_content_title=0x7f1201a2;
        public static int sign_in_failed=0x7f1201b2;
        public static int unknown_error=0x7f1201b8;
    }
    public static final class style {

        public static int NewDialog=0x7f130157;
    }
    public static final class xml {
        public static int network_security_config=0x7f150004;
    }
}
