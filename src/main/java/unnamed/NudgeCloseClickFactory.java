package unnamed;

import android.view.View;

import uk.co.tellelio.kindlefire.ui.turnerwidgets.nudges.NudgeView;

/**
 * Makes the click listener of a nudge's close button: it hands the click to the nudge through
 * {@link NudgeView#dispatchClose}.
 */
public final class NudgeCloseClickFactory {
    private NudgeCloseClickFactory() {
    }

    public static View.OnClickListener create(final NudgeView nudge) {
        return v -> NudgeView.dispatchClose(nudge, v);
    }
}
