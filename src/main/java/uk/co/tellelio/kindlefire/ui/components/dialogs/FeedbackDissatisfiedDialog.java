/*
 * Dialog that follows negative feedback, offering an email route, a close button and two phone
 * numbers that can be tapped. Clicks from all four views go to one handler that switches on the
 * view id. The email and close actions dismiss the dialog, while tapping a number leaves it open.
 * Outside touches and the back key do not close it.
 */
package uk.co.tellelio.kindlefire.ui.components.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.prefs.callbacks.EmailSupportTeamCallback;
import uk.co.tellelio.kindlefire.prefs.callbacks.PhoneNumberCallback;
import uk.co.tellelio.kindlefire.ui.components.visibility.HideableComponentType;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;
import uk.co.tellelio.kindlefire.util.TurnerLog;

public class FeedbackDissatisfiedDialog extends BaseDialogFragment implements View.OnClickListener {
    private static final TurnerLog LOG = TurnerLog.getLogger(FeedbackDissatisfiedDialog.class);
    /**
     * Taken from the component type so that this dialog is registered and looked up under the same
     * tag that DialogManager iterates over.
     */
    private final String tag = HideableComponentType.FEEDBACK_DISSATISFIED_DIALOG.getUniqueTag();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.primary_action:
                // Tracks the action before starting the email flow, then dismisses; it uses
                // dismiss rather than hide, so no hidden-component event is posted.
                trackAdobeAction("newsstand.sendEmail.sadEmailFeedback");
                new EmailSupportTeamCallback().execute(getActivity());
                dismiss();
                break;
            case R.id.secondary_action:
                dismiss();
                break;
            case R.id.phone_number_inside_uk:
                // Whatever text the tapped view displays is passed on as the number to call.
                TextView phoneNumberTV = (TextView) v;
                String phoneNumberValue = phoneNumberTV.getText().toString();
                callPhoneNumber(phoneNumberValue);
                break;
            case R.id.phone_number_outside_uk:
                phoneNumberTV = (TextView) v;
                phoneNumberValue = phoneNumberTV.getText().toString();
                callPhoneNumber(phoneNumberValue);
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
        return new FeedbackDissatisfiedDialog();
    }


    @Override
    public int getLayoutResource() {
        return R.layout.dialog_dissatisfied_feedback;
    }

    @Override
    public String getUniqueTag() {
        return tag;
    }

    private void callPhoneNumber(String phoneNumberValue) {
        new PhoneNumberCallback().execute(getActivity(), phoneNumberValue);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // All four ids must exist in the layout, because each lookup result is used directly.
        view.findViewById(R.id.primary_action).setOnClickListener(this);
        view.findViewById(R.id.secondary_action).setOnClickListener(this);
        view.findViewById(R.id.phone_number_inside_uk).setOnClickListener(this);
        view.findViewById(R.id.phone_number_outside_uk).setOnClickListener(this);
        return view;
    }
}
