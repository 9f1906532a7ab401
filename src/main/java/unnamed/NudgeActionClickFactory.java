package unnamed;

import android.view.View;

import uk.co.tellelio.kindlefire.ui.turnerwidgets.nudges.BasicNudge;

/**
 * Click listener of a nudge's action button: hands the click to the nudge.
 */
public final class NudgeActionClickFactory {
    private NudgeActionClickFactory() {
    }

    public static View.OnClickListener create(BasicNudge nudge) {
        return view -> BasicNudge.dispatchAction(nudge, view);
    }
}
