package net.norrorel.sdkv3;

public final class R {
    private R() {}

    public static final class dimen {
        public static int consent_layer_corner_radius = 2131165280;

        private dimen() {}
    }

    public static final class drawable {
        public static int rounded_corner_background = 2131231115;

        private drawable() {}
    }
}
