/*
 * Asks the user for happy or sad feedback, then replaces itself with a follow-up dialog. Each
 * button records an analytics action, opens the matching satisfied or dissatisfied dialog through
 * this dialog's fragment manager, and dismisses this one. Both follow-ups are guarded by a tag
 * lookup, so repeated taps cannot stack two copies.
 */
package uk.co.tellelio.kindlefire.ui.components.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ui.components.DialogManager;
import uk.co.tellelio.kindlefire.ui.components.visibility.HideableComponentType;
import uk.co.tellelio.kindlefire.util.TurnerLog;

public class FeedbackModalDialog extends BaseDialogFragment implements View.OnClickListener {
    private static final TurnerLog LOG = TurnerLog.getLogger(FeedbackModalDialog.class);

    private final String tag = HideableComponentType.FEEDBACK_MODAL_DIALOG.getUniqueTag();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.happy_feedback_button:
                trackAdobeAction("newsstand.giveFeedback.happyFeedback");
                // The follow-up is shown before dismiss(), while this fragment still has its
                // fragment manager.
                showSatisfiedDialog();
                dismiss();
                break;
            case R.id.unhappy_feedback_button:
                trackAdobeAction("newsstand.giveFeedback.sadFeedback");
                showDissatisfiedDialog();
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public BaseDialogFragment newInstance() {
        return new FeedbackModalDialog();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.dialog_feedback_modal;
    }

    @Override
    public String getUniqueTag() {
        return tag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.happy_feedback_button).setOnClickListener(this);
        view.findViewById(R.id.unhappy_feedback_button).setOnClickListener(this);
        return view;
    }

    private void showSatisfiedDialog() {
        final FeedbackSatisfiedDialog dialog = new FeedbackSatisfiedDialog();
        // Same guard that DialogManager uses: the dialog is shown only if no fragment with its tag
        // is present.
        if (!DialogManager.getInstance().isComponentVisible(getFragmentManager(), dialog.getUniqueTag())) {
            dialog.show(getFragmentManager(), dialog.getUniqueTag());
        }
    }

    private void showDissatisfiedDialog() {
        final FeedbackDissatisfiedDialog dialog = new FeedbackDissatisfiedDialog();
        if (!DialogManager.getInstance().isComponentVisible(getFragmentManager(), dialog.getUniqueTag())) {
            dialog.show(getFragmentManager(), dialog.getUniqueTag());
        }
    }
}
