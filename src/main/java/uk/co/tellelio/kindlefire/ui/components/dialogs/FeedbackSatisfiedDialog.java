package uk.co.tellelio.kindlefire.ui.components.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ui.components.visibility.HideableComponentType;
import uk.co.tellelio.kindlefire.util.TurnerLog;

/**
 * Follow-up to the feedback modal's happy choice. It offers to rate the app in the store, or to
 * close.
 */
public class FeedbackSatisfiedDialog extends BaseDialogFragment implements View.OnClickListener {
    private static final TurnerLog LOG = TurnerLog.getLogger(FeedbackSatisfiedDialog.class);
    private final String tag = HideableComponentType.FEEDBACK_SATISFIED_DIALOG.getUniqueTag();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.primary_action:
                trackAdobeAction("newsstand.rateApp.happyFeedback");
                openStorePage();
                dismiss();
                break;
            case R.id.secondary_action:
                dismiss();
                break;
            default:
                break;
        }
    }

    private void openStorePage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getActivity().getPackageName())));
        } catch (ActivityNotFoundException e) {
            LOG.e("No store app to rate the app in", e);
        }
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public BaseDialogFragment newInstance() {
        return new FeedbackSatisfiedDialog();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.dialog_satisfied_feedback;
    }

    @Override
    public String getUniqueTag() {
        return tag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.primary_action).setOnClickListener(this);
        view.findViewById(R.id.secondary_action).setOnClickListener(this);
        return view;
    }
}
