/*
 * Shows a welcome dialog after an update, whose single action button records an analytics action,
 * stores that the dialog was dismissed, and hides it. Unlike the ButterKnife dialogs, the listener
 * is set by hand in onCreateView on the view the base class inflates.
 */
package uk.co.tellelio.kindlefire.ui.components.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.prefs.HideableComponentsDataManager;
import uk.co.tellelio.kindlefire.ui.components.visibility.HideableComponentType;
import uk.co.tellelio.kindlefire.util.analytics.TrackState;

@TrackState(stateName = "welcomeUpgrade")
public class WelcomeUpdateDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private final String uniqueTag = HideableComponentType.WELCOME_UPDATE_DIALOG.getUniqueTag();

    @Override public int getLayoutResource() {
        return R.layout.dialog_welcome_update;
    }

    @Override public String getUniqueTag() {
        return uniqueTag;
    }

    @Override public boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override public BaseDialogFragment newInstance() {
        return new WelcomeUpdateDialogFragment();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must follow super.onCreateView, since the action button is looked up in the view the
        // base class returns.
        view.findViewById(R.id.action).setOnClickListener(this);
        return view;
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action:
                // trackAdobeAction is inherited, unlike the direct AdobeAnalyticsHelper calls in
                // the sibling dialogs.
                trackAdobeAction("newsstand.welcomeUpgrade.getStarted");
                // The dismissal is stored before hide(), so it is recorded as soon as the button
                // is pressed.
                HideableComponentsDataManager.getInstance().setHasDismissedWelcomeUpdateDialog();
                hide();
                break;
            default:
                break;
        }
    }

}
