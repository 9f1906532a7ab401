// Stand-in for the Ooyala player SDK: a set of on-screen player controls that a layout controller shows.
package com.ooyala.android.ui;

public interface OoyalaPlayerControls {

    void setFullscreenButtonShowing(boolean showing);
}
