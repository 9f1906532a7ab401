// Stand-in for the Ooyala player SDK: the view the player is shown in (an empty frame here).
package com.ooyala.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class OoyalaPlayerLayout extends FrameLayout {

    public OoyalaPlayerLayout(Context context) {
        super(context);
    }

    public OoyalaPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
