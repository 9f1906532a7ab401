// Stand-in for the consent SDK's WebViewContainer (net.norrorel.cm_sdk_android_v3): a frame holding the consent
// layer's WebView, which loads nothing here (the consent server can't be had).
package net.norrorel.cm_sdk_android_v3;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class WebViewContainer {
    public ViewGroup createContainer(Activity activity) {
        FrameLayout container = new FrameLayout(activity);
        container.addView(new WebView(activity), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return container;
    }
}
