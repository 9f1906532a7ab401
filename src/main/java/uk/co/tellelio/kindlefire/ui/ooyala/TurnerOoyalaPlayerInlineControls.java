package uk.co.tellelio.kindlefire.ui.ooyala;

import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ooyala.android.OoyalaPlayer;
import com.ooyala.android.OoyalaPlayerLayout;
import com.ooyala.android.ui.OoyalaPlayerControls;

import uk.co.tellelio.kindlefire.R;

import java.util.Observable;
import java.util.Observer;

/**
 * The video screen's controls inside the player's layout: one button that pauses and plays,
 * labelled after the player's state. The app plays inline only, so there is no fullscreen button
 * to show.
 */
public class TurnerOoyalaPlayerInlineControls implements OoyalaPlayerControls, Observer {
    private final OoyalaPlayer player;
    private final Button playPauseButton;

    public TurnerOoyalaPlayerInlineControls(OoyalaPlayer player, OoyalaPlayerLayout layout) {
        this.player = player;
        playPauseButton = new Button(layout.getContext());
        playPauseButton.setOnClickListener(button -> {
            if (player.getState() == OoyalaPlayer.State.PLAYING) {
                player.pause();
            } else {
                player.play();
            }
        });
        layout.addView(playPauseButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        player.addObserver(this);
        update(player, null);
    }

    @Override
    public void setFullscreenButtonShowing(boolean showing) {
    }

    @Override
    public void update(Observable observable, Object data) {
        playPauseButton.setText(player.getState() == OoyalaPlayer.State.PLAYING ? R.string.ooyala_pause : R.string.ooyala_play);
    }
}
