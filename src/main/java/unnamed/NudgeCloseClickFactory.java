package unnamed;

import android.view.View;

import uk.co.tellelio.kindlefire.ui.turnerwidgets.nudges.NudgeView;

/**
 * Click listener of a nudge's close button: hands the click to the nudge.
 */
public final class NudgeCloseClickFactory {
    private NudgeCloseClickFactory() {
    }

    public static View.OnClickListener create(NudgeView nudge) {
        return view -> NudgeView.dispatchClose(nudge, view);
    }
}
