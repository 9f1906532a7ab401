/*
 * Presents the benefits screen with subscribe and login actions, sized to a share of the screen
 * width on every resume. A subscribe click disables the subscribe action, shows the progress bar,
 * and hands this dialog to StoreSubscriptionHelper as a ProgressBarCallback, which can later hide
 * the bar through hideProgressBar. A login click sends an implicit intent to open account
 * management. Both actions are tracked as analytics states tagged with the onboarding channel.
 */
package uk.co.tellelio.kindlefire.ui.components.dialogs.benefits;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ProgressBar;

import java.util.HashMap;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.identity.StoreSubscriptionHelper;
import uk.co.tellelio.kindlefire.ui.components.dialogs.BaseDialogFragment;
import uk.co.tellelio.kindlefire.ui.components.visibility.HideableComponentType;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.Button;
import uk.co.tellelio.kindlefire.util.TurnerLog;
import uk.co.tellelio.kindlefire.util.analytics.AdobeAnalyticsHelper;
import uk.co.tellelio.kindlefire.util.analytics.TrackState;

@TrackState(stateName = "newsstand.benefit-screen-display")
public class BenefitsScreenDialog extends BaseDialogFragment implements View.OnClickListener, ProgressBarCallback {

    private static final TurnerLog log = TurnerLog.getLogger(BenefitsScreenDialog.class);

    private final String uniqueTag = HideableComponentType.BENEFITS_SCREEN_DIALOG.getUniqueTag();

    /**
     * Assigned in onCreateView and used by startSubscribing and stopSubscribing, so it is null
     * until the view exists.
     */
    private View subscribeAction;

    private ProgressBar progressBar;

    @Override public String getUniqueTag() {
        return uniqueTag;
    }

    @Override public boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override public BaseDialogFragment newInstance() {
        return new BenefitsScreenDialog();
    }

    @Override public int getLayoutResource() {
        return R.layout.dialog_benefits_screen;
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            // The button and the action view both start a subscription, and both get this listener
            // in onCreateView.
            case R.id.subscribe_primary_button:
            case R.id.subscribe_primary_action:
                handleSubscribe();
                break;
            case R.id.login_secondary_action:
                handleLogin();
                break;
            default:
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = super.onCreateView(inflater, container, savedInstanceState);

        subscribeAction = mainView.findViewById(R.id.subscribe_primary_action);

        Button subscribeButton = (Button) mainView.findViewById(R.id.subscribe_primary_button);

        progressBar = (ProgressBar) mainView.findViewById(R.id.progressBarProcess);
        // Resets the idle state, with subscribe enabled and the bar gone. It relies on
        // subscribeAction and progressBar being assigned above.
        stopSubscribing();

        subscribeAction.setOnClickListener(this);
        mainView.findViewById(R.id.login_secondary_action).setOnClickListener(this);

        // The button label comes from a fixed string resource.
        String displayPrice = getString(R.string.benefits_screen_start_free_trial);
        subscribeButton.setOnClickListener(this);
        subscribeButton.setText(displayPrice);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the width follows the current display size, for example after
        // rotation.
        updateWindowLayout();
    }

    private void handleLogin() {
        log.d("Handle login action");

        trackBenefitAction("newsstand.benefit-cta-login");

        Intent intent = new Intent();
        // An implicit intent, handled by whichever activity declares this action. The title extra
        // carries the login label.
        intent.setAction("uk.co.tellelio.kindlefire.action.OPEN_MANAGE_ACCOUNT");
        intent.putExtra("title", getResources().getString(R.string.label_existing_user_login));
        startActivity(intent);
    }

    private void handleSubscribe() {
        log.d("Handle subscribe action");

        // The busy state is shown before the subscription request starts.
        startSubscribing();
        // Passes this as the ProgressBarCallback. hideProgressBar hides only the bar and leaves
        // subscribeAction disabled, unlike stopSubscribing.
        StoreSubscriptionHelper.getInstance().subscribeWithProgressBar(this);

        trackBenefitAction("newsstand.benefit-cta-try");
    }

    private void updateWindowLayout() {

        Window dialogWindow = getDialog().getWindow();

        Point screenSize = new Point();
        dialogWindow.getWindowManager().getDefaultDisplay().getSize(screenSize);

        Resources resources = getResources();
        int percentage = resources.getInteger(R.integer.benefits_screen_width_percentage);
        // Float division is needed here, because integer percentage / 100 would give 0 for
        // anything under 100.
        float percentageFloat = (float) percentage / 100;

        // For example, a 1280-pixel-wide display with a percentage of 60 gives 0.6 and a width of
        // 768. The cast drops any fraction.
        int width = (int) (screenSize.x * percentageFloat);

        // Height wraps the content, and the window is centred on the screen.
        dialogWindow.setLayout(width, LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
    }

    private void startSubscribing() {
        subscribeAction.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void stopSubscribing() {
        subscribeAction.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void trackBenefitAction(String actionName) {
        HashMap<String, Object> data = new HashMap<String, Object>();

        data.put("newsstand.channel", "onboarding");
        // toLowerCase on this already lower-case literal leaves "onboarding" unchanged.
        data.put("newsstand.contenttype", "onboarding".toLowerCase());
        data.put("newsstand.pagename", actionName);

        // Sent as a state rather than an action, with the action name reused as the page name.
        AdobeAnalyticsHelper.trackState(actionName, data);
    }

}
