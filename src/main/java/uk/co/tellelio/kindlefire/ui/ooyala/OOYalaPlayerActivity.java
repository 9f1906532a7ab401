/*
 * Plays one Ooyala video inside this activity. Callers build the launch intent with
 * getStartIntent. onCreate reads the embed code and provider code back out of it, builds the
 * player with a custom layout controller and inline controls, then loads the embed code and plays
 * it. onStop suspends the same player instance and onRestart resumes it, while the embed code is
 * also kept in the saved-instance bundle. update logs player notifications together with the
 * player's current state.
 */
package uk.co.tellelio.kindlefire.ui.ooyala;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ooyala.android.OoyalaPlayer;
import com.ooyala.android.OoyalaPlayerLayout;
import com.ooyala.android.PlayerDomain;

import java.util.Observable;
import java.util.Observer;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.util.TurnerLog;

public class OOYalaPlayerActivity extends Activity implements Observer {

    /*********************************************************************************************
     * CONSTANTS
     *********************************************************************************************/

    private static final TurnerLog LOGGER = TurnerLog.getLogger(OOYalaPlayerActivity.class);

    /**
     * Intent extra key for the video's embed code; it is also reused as the key in the
     * saved-instance bundle.
     */
    public static final String EMBED_CODE_EXTRA = "EMBED_CODE_EXTRA";

    /**
     * Intent extra key for the provider code that is passed to the OoyalaPlayer constructor.
     */
    public static final String P_CODE_EXTRA = "P_CODE_EXTRA";

    /*********************************************************************************************
     * VARIABLES
     *********************************************************************************************/

    private OoyalaPlayer player;

    /**
     * Read from the launch intent in onCreate, and written to and restored from the saved-instance
     * bundle.
     */
    private String embedCode;

    private String pCode;

    /**
     * Both codes travel as string extras under the keys above, which is where onCreate reads them
     * back.
     */
    public static Intent getStartIntent(Context context, String embedCode, String pCode) {

        Intent intent = new Intent(context, OOYalaPlayerActivity.class);
        intent.putExtra(EMBED_CODE_EXTRA, embedCode);
        intent.putExtra(P_CODE_EXTRA, pCode);
        return intent;
    }

    /*********************************************************************************************
     * LIFECYCLE METHODS
     *********************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The content view must be set before findViewById can locate the player layout below.
        setContentView(R.layout.ooyala_player);

        // If there is no intent, both codes stay null when the player is created and when
        // setEmbedCode is called.
        if (getIntent() != null) {
            embedCode = getIntent().getStringExtra(EMBED_CODE_EXTRA);
            pCode = getIntent().getStringExtra(P_CODE_EXTRA);
        }

        // The player is created before any UI is built, because both the controller and the inline
        // controls take it as an argument.
        player = new OoyalaPlayer(pCode, new PlayerDomain("http://www.ooyala.com"));
        OoyalaPlayerLayout playerLayoutView = (OoyalaPlayerLayout) findViewById(R.id.ooyalaPlayer);

        TurnerOoyalaPlayerLayoutController playerController = new TurnerOoyalaPlayerLayoutController(
                playerLayoutView, player);
        // The inline controls are attached after the controller exists, since they are set on it.
        playerController.setInlineControls(new TurnerOoyalaPlayerInlineControls(player, playerLayoutView));

        // Hides the fullscreen button, so the inline controls offer no fullscreen toggle.
        playerController.setFullscreenButtonShowing(false);

        // Playback starts only when setEmbedCode reports success; otherwise the failure is logged
        // and nothing plays.
        if (player.setEmbedCode(embedCode))
            player.play();
        else
            LOGGER.e("Error playing ooyala video with embedCode: " + embedCode);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (player != null) {
            // Resumes the player that onStop suspended; the null check covers a player that was
            // never created.
            player.resume();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the restored value does not reach setEmbedCode there; the
        // provider code is not saved at all.
        embedCode = savedInstanceState.getString(EMBED_CODE_EXTRA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EMBED_CODE_EXTRA, embedCode);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) {
            // Suspends playback once the activity is no longer visible, paired with the resume in
            // onRestart.
            player.suspend();
        }
    }

    /*********************************************************************************************
     * PUBLIC METHODS
     *********************************************************************************************/

    @Override
    public void update(Observable observable, Object data) {
        if (data != "timeChanged") { // skip the frequent timeChanged notifications
            LOGGER.d(OOYalaPlayerActivity.class.getSimpleName(), "Notification Received: "
                    + data + " - state: " + player.getState());
        }
    }
}
