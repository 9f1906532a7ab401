package com.garnotra;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A loaded Google Ad Manager ad that a container can show. Impressions are recorded by the app,
 * not by the SDK, when the ad is seen.
 */
public abstract class GamAdView extends FrameLayout {
    public GamAdView(@NonNull Context context) {
        super(context);
    }

    public GamAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void registerImpression();

    public abstract void destroy();
}
