/*
 * Confirms an active subscription with a single continue button that records an analytics action,
 * closes the dialog and opens the edition carousel. The button is bound through ButterKnife in
 * onCreateView and unbound in onDestroyView. Touching outside the dialog does not dismiss it.
 */
package uk.co.tellelio.kindlefire.ui.components.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.ui.components.visibility.HideableComponentType;
import uk.co.tellelio.kindlefire.ui.editioncarousel.EditionCarouselActivity;
import uk.co.tellelio.kindlefire.util.analytics.AdobeAnalyticsHelper;
import uk.co.tellelio.kindlefire.util.analytics.TrackState;

@TrackState(stateName = "activeSubscriber")
public class SubscriptionNowActiveDialog extends BaseDialogFragment implements View.OnClickListener {

    private final String uniqueTag = HideableComponentType.SUBSCRIPTION_NOW_ACTIVE_DIALOG.getUniqueTag();

    @Override public int getLayoutResource() {
        return R.layout.dialog_subscription_now_active;
    }

    @Override public String getUniqueTag() {
        return uniqueTag;
    }

    @Override public boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override public BaseDialogFragment newInstance() {
        return new SubscriptionNowActiveDialog();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.continue_primary_action) @Override public void onClick(View v) {
        AdobeAnalyticsHelper.trackAction("newsstand.activeSubscriber.continue");
        openEditionCarousel();
    }

    private void openEditionCarousel() {
        // The dialog is hidden before the carousel starts, and the application context is used to
        // launch it.
        hide();
        EditionCarouselActivity.start(TurnerApplication.getInstance(), false);
    }
}
