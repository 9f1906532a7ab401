package com.zalrovik;

public final class R {
    private R() {}

    public static final class id {
        public static int ad_image_view = 2131361877;
        public static int ad_view_container = 2131361878;

        private id() {}
    }

    public static final class layout {
        public static int banner_ad_view = 2131558431;
        public static int optimized_image_ad_view = 2131558638;

        private layout() {}
    }
}
