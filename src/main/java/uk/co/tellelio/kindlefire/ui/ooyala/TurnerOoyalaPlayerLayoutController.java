/*
 * Manages an Ooyala player layout so that fullscreen works by swapping the layout's own
 * FrameLayout params rather than moving the view elsewhere. The constructor captures the layout's
 * current params as the inline ones and points the fullscreen layout at the same view. With AUTO
 * style it also makes fullscreen share the inline controls and overlay. doFullscreenChange then
 * switches between the saved inline params and match-parent params, tracking the state in its own
 * flag.
 */
package uk.co.tellelio.kindlefire.ui.ooyala;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ooyala.android.OoyalaPlayer;
import com.ooyala.android.OoyalaPlayerLayout;
import com.ooyala.android.ui.AbstractOoyalaPlayerLayoutController;

/**
 * {@link TurnerOoyalaPlayerLayoutController}
 * 
 * Layout controller that switches to fullscreen by stretching the player layout itself.
 * 
 */
public class TurnerOoyalaPlayerLayoutController extends
        AbstractOoyalaPlayerLayoutController {

    /**
     * Reported by isFullscreen and changed only by doFullscreenChange.
     */
    private boolean fullscreen = false;

    /**
     * Captured once in applyControlStyle; the cast requires the layout to carry FrameLayout
     * params.
     */
    private FrameLayout.LayoutParams inlineLayoutParams = null;

    private FrameLayout.LayoutParams fullscreenLayoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT, Gravity.FILL);

    public TurnerOoyalaPlayerLayoutController(OoyalaPlayerLayout layout,
            OoyalaPlayer player) {
        // Defaults to AUTO, so fullscreen reuses the inline controls and overlay.
        this(layout, player, DefaultControlStyle.AUTO);
    }

    public TurnerOoyalaPlayerLayoutController(OoyalaPlayerLayout layout,
            OoyalaPlayer player, DefaultControlStyle style) {

        super(layout, player, style);

        // Runs after the base constructor, so the base-class fields it reads are already assigned.
        applyControlStyle(style);

        _layout.setBackgroundColor(Color.BLACK);
    }

    /**
     * Only the two real transitions act; a request that matches the current state changes nothing.
     */
    @Override
    protected void doFullscreenChange(boolean fullscreen) {
        // Restore the inline layout params when leaving fullscreen, fill the parent when entering it.
        if (this.isFullscreen() && !fullscreen) {
            this.fullscreen = fullscreen;
            _layout.setLayoutParams(inlineLayoutParams);
        }
        else if (!this.isFullscreen() && fullscreen) {
            this.fullscreen = fullscreen;
            _layout.setLayoutParams(fullscreenLayoutParams);
            // Raises the layout above its siblings so the stretched player is drawn on top.
            _layout.bringToFront();
        }
    }

    @Override
    public boolean isFullscreen() {
        return fullscreen;
    }

    private void applyControlStyle(DefaultControlStyle style) {
        if (style == DefaultControlStyle.AUTO) {
            // Fullscreen uses the very same controls and overlay objects as inline.
            _fullscreenControls = _inlineControls;
            _fullscreenOverlay = _inlineOverlay;
        }
        inlineLayoutParams = (FrameLayout.LayoutParams) _layout
                .getLayoutParams();
        // The fullscreen layout is the same view, so entering fullscreen only changes its params.
        _fullscreenLayout = _layout;
    }
}
