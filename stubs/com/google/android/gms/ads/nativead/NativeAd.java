// Stand-in for Google's ads SDK (com.google.android.gms.ads.nativead.NativeAd): only its image asset type.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
