// Stand-in for the consent SDK's ConsentLayerUIConfig (net.norrorel.cm_sdk_android_v3): how the consent layer is placed and drawn.
package net.norrorel.cm_sdk_android_v3;

import android.view.Gravity;

public final class ConsentLayerUIConfig {
    private final Position position;
    private final BackgroundStyle backgroundStyle;
    private final float cornerRadius;
    private final boolean respectsSafeArea;
    private final boolean cancelable;
    private final Integer navigationBarColor;

    public ConsentLayerUIConfig(Position position, BackgroundStyle backgroundStyle, float cornerRadius,
            boolean respectsSafeArea, boolean cancelable, Integer navigationBarColor) {
        this.position = position;
        this.backgroundStyle = backgroundStyle;
        this.cornerRadius = cornerRadius;
        this.respectsSafeArea = respectsSafeArea;
        this.cancelable = cancelable;
        this.navigationBarColor = navigationBarColor;
    }

    public Position getPosition() {
        return position;
    }

    public BackgroundStyle getBackgroundStyle() {
        return backgroundStyle;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public boolean getRespectsSafeArea() {
        return respectsSafeArea;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    /** Null leaves the navigation bar as it is. */
    public Integer getNavigationBarColor() {
        return navigationBarColor;
    }

    /** value 3 is a custom placement by gravity and size in pixels (0 = match parent); others are presets. */
    public static final class Position {
        public static final Position HALF_SCREEN_TOP = new Position(1, Gravity.TOP, 0, 0);
        public static final Position HALF_SCREEN_BOTTOM = new Position(2, Gravity.BOTTOM, 0, 0);

        private final int value;
        private final int gravity;
        private final int width;
        private final int height;

        public Position(int value, int gravity, int width, int height) {
            this.value = value;
            this.gravity = gravity;
            this.width = width;
            this.height = height;
        }

        public int getValue() {
            return value;
        }

        public int getGravity() {
            return gravity;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public abstract static class BackgroundStyle {
        private BackgroundStyle() {
        }

        /** alpha is 0..1. */
        public static final class Dimmed extends BackgroundStyle {
            private final int color;
            private final float alpha;

            public Dimmed(int color, float alpha) {
                this.color = color;
                this.alpha = alpha;
            }

            public int getColor() {
                return color;
            }

            public float getAlpha() {
                return alpha;
            }
        }

        public static final class Solid extends BackgroundStyle {
            private final int color;

            public Solid(int color) {
                this.color = color;
            }

            public int getColor() {
                return color;
            }
        }

        public static final class None extends BackgroundStyle {
        }

        /** Dimmed with the fallback colour where the window can't blur what is behind it. */
        public static final class Blur extends BackgroundStyle {
            private final int fallbackColor;
            private final float fallbackAlpha;

            public Blur(int fallbackColor, float fallbackAlpha) {
                this.fallbackColor = fallbackColor;
                this.fallbackAlpha = fallbackAlpha;
            }

            public int getFallbackColor() {
                return fallbackColor;
            }

            public float getFallbackAlpha() {
                return fallbackAlpha;
            }
        }
    }
}
