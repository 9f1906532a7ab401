package com.mirolio;

public final class R {
    private R() {}

    public static final class color {
        public static int color_background_layer_1 = 2131099717;
        public static int color_brand_primary_default = 2131099718;
        public static int color_notification = 2131099719;
        public static int color_splash_backgroundcolor = 2131099720;

        private color() {}
    }

    public static final class drawable {
        public static int __node_modules_reactnativeanalyticsdebugger_src_img_avo_bubble = 2131230762;
        public static int __node_modules_reactnativeanalyticsdebugger_src_img_avo_bubble_error = 2131230763;
        public static int __node_modules_reactnativeanalyticsdebugger_src_img_avo_logo = 2131230764;
        public static int __node_modules_reactnativeanalyticsdebugger_src_img_badge_green = 2131230765;
        public static int __node_modules_reactnativeanalyticsdebugger_src_img_badge_white = 2131230766;
        public static int __node_modules_reactnativeanalyticsdebugger_src_img_close_button = 2131230767;
        public static int __node_modules_reactnativeanalyticsdebugger_src_img_collapse_arrow = 2131230768;
        public static int __node_modules_reactnativeanalyticsdebugger_src_img_drag_handle_dark = 2131230769;
        public static int __node_modules_reactnativeanalyticsdebugger_src_img_drag_handle_light = 2131230770;
        public static int __node_modules_reactnativeanalyticsdebugger_src_img_expend_arrow = 2131230771;
        public static int __node_modules_reactnativeanalyticsdebugger_src_img_red_warning = 2131230772;
        public static int __node_modules_reactnativeanalyticsdebugger_src_img_tick = 2131230773;
        public static int __node_modules_reactnativeanalyticsdebugger_src_img_warning = 2131230774;
        public static int __node_modules_reactnavigation_elements_src_assets_backicon = 2131230775;
        public static int __node_modules_reactnavigation_elements_src_assets_backiconmask = 2131230776;
        public static int launch_logo = 2131231031;
        public static int launch_screen = 2131231032;

        private drawable() {}
    }

    public static final class integer {
        public static int react_native_dev_server_port = 2131427404;

        private integer() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;
        public static int ic_notification = 2131689474;

        private mipmap() {}
    }

    public static final class raw {
        public static int keep = 2131820549;

        private raw() {}
    }

    public static final class string {
        public static int API_ENDPOINT = 2131886080;
        public static int APP_NAME = 2131886081;
        public static int BRANCH_NAME = 2131886082;
        public static int BRAND = 2131886083;
        public static int CLIENT = 2131886084;
        public static int COMMIT_HASH = 2131886085;
        public static int WEBREADER = 2131886086;
        public static int app_name = 2131886117;
        public static int build_config_package = 2131886124;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886175;
        public static int com_google_firebase_crashlytics_version_control_info = 2131886176;
        public static int default_web_client_id = 2131886202;
        public static int firebase_database_url = 2131886468;
        public static int gcm_defaultSenderId = 2131886469;
        public static int google_api_key = 2131886470;
        public static int google_app_id = 2131886471;
        public static int google_crash_reporting_api_key = 2131886472;
        public static int google_storage_bucket = 2131886473;
        public static int project_id = 2131886622;
        public static int react_native_dev_server_ip = 2131886626;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131951630;
        public static int AppTheme_Launcher = 2131951631;

        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 2132082700;

        private xml() {}
    }
}
