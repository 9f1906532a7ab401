package unnamed;

import android.view.View;

import uk.co.tellelio.kindlefire.ui.turnerwidgets.nudges.BasicNudge;

/**
 * Makes the click listener of a nudge's action button: it hands the click to the nudge through
 * {@link BasicNudge#dispatchAction}.
 */
public final class NudgeActionClickFactory {
    private NudgeActionClickFactory() {
    }

    public static View.OnClickListener create(final BasicNudge nudge) {
        return v -> BasicNudge.dispatchAction(nudge, v);
    }
}
