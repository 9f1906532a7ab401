package com.example.cmplibrary;

public final class R {
    private R() {

    }

    public static final class id {
        public static int accept_all_btn = 2131361808;
        public static int cancel_btn = 2131361975;
        public static int description_scrollview = 2131362029;
        public static int msg_body_tv = 2131362310;
        public static int native_message_v6 = 2131362334;
        public static int reject_all_btn = 2131362413;
        public static int show_options_btn = 2131362475;
        public static int title_tv = 2131362673;

        private id() {
        }
    }

    public static final class layout {
        public static int sample_native_message_v6 = 2131558659;

        private layout() {
        }
    }

    public static final class string {
        public static int agree_label = 2131886114;
        public static int cancel_label = 2131886132;
        public static int default_message_body = 2131886199;
        public static int default_title = 2131886201;
        public static int reject_all_label = 2131886627;
        public static int show_options_label = 2131886645;

        private string() {
        }
    }
}
