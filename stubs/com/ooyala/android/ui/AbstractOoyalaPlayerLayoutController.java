// Stand-in for the Ooyala player SDK: ties a player to its layout and to its inline and fullscreen controls.
package com.ooyala.android.ui;

import com.ooyala.android.OoyalaPlayer;
import com.ooyala.android.OoyalaPlayerLayout;

public abstract class AbstractOoyalaPlayerLayoutController {

    public enum DefaultControlStyle { NONE, AUTO }

    protected OoyalaPlayerLayout _layout;
    protected OoyalaPlayerLayout _fullscreenLayout;
    protected OoyalaPlayer _player;
    protected OoyalaPlayerControls _inlineControls;
    protected OoyalaPlayerControls _inlineOverlay;
    protected OoyalaPlayerControls _fullscreenControls;
    protected OoyalaPlayerControls _fullscreenOverlay;

    public AbstractOoyalaPlayerLayoutController(OoyalaPlayerLayout layout, OoyalaPlayer player,
                                                DefaultControlStyle style) {
        // The style argument is ignored here, so no default controls are made, while the SDK
        // builds its own controls for AUTO.
        _layout = layout;
        _player = player;
    }

    public void setInlineControls(OoyalaPlayerControls controls) {
        _inlineControls = controls;
    }

    public void setFullscreenButtonShowing(boolean showing) {
        if (_inlineControls != null) {
            _inlineControls.setFullscreenButtonShowing(showing);
        }
        if (_fullscreenControls != null && _fullscreenControls != _inlineControls) {
            _fullscreenControls.setFullscreenButtonShowing(showing);
        }
    }

    public abstract boolean isFullscreen();

    protected abstract void doFullscreenChange(boolean fullscreen);
}
