/*
 * Keeps one process-wide instance that opens the app's hideable dialogs without duplicates and
 * rebuilds any open ones when the orientation changes. Each display method first checks a
 * preference flag where one applies. It then looks up the dialog's unique tag in the activity's
 * fragment manager and shows a new dialog under that tag only if none is present. The constructor
 * subscribes to orientation events on the event bus, so the instance must exist before such an
 * event is posted for reopening to happen.
 */
package uk.co.tellelio.kindlefire.ui.components;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

import uk.co.tellelio.kindlefire.prefs.HideableComponentsDataManager;
import uk.co.tellelio.kindlefire.rxbus.OrientationChangeEvent;
import uk.co.tellelio.kindlefire.rxbus.RxEventBus;
import uk.co.tellelio.kindlefire.ui.components.dialogs.BaseDialogFragment;
import uk.co.tellelio.kindlefire.ui.components.dialogs.GoOnlineDialog;
import uk.co.tellelio.kindlefire.ui.components.dialogs.WelcomeUpdateDialogFragment;
import uk.co.tellelio.kindlefire.ui.components.dialogs.benefits.BenefitsScreenDialog;
import uk.co.tellelio.kindlefire.ui.components.visibility.HideableComponentType;
import uk.co.tellelio.kindlefire.util.analytics.AdobeAnalyticsHelper;

public class DialogManager {

    /**
     * Set lazily by getInstance and never reset here, so the first instance and its bus
     * subscription are the only ones.
     */
    private static DialogManager instance;

    private DialogManager() {
        RxEventBus.register(OrientationChangeEvent.class, (event) -> {
            reopenDialogsForOrientation(event);
        });
    }

    /**
     * For every hideable component type whose tag is found in the event's fragment manager, it
     * dismisses the existing dialog and shows a fresh copy from newInstance under the same tag, so
     * the layout is rebuilt for the new orientation. Any fragment carrying one of these tags must
     * be a BaseDialogFragment, or the cast fails.
     */
    private void reopenDialogsForOrientation(OrientationChangeEvent event) {
        FragmentManager fragmentManager = event.fragmentManager;
        for (HideableComponentType hideableComponentType : HideableComponentType.values()) {
            Fragment fragment = fragmentManager.findFragmentByTag(hideableComponentType.getUniqueTag());
            if (fragment != null) {
                BaseDialogFragment dialogFragment = (BaseDialogFragment) fragment;
                dialogFragment.dismiss();
                dialogFragment.newInstance().show(fragmentManager, dialogFragment.getUniqueTag());
            }
        }
    }

    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * Forces construction, and with it the orientation subscription; orientation events posted
     * before the first call are not handled.
     */
    public static void initialize() {
        getInstance();
    }

    public void displayGoOnlineDialog(Activity activity) {
        // Shown only when the stored preference allows it; the tag check stops a second copy when
        // one is already in the fragment manager.
        if (HideableComponentsDataManager.getInstance().shouldDisplayGoOnlineDlg()) {
            GoOnlineDialog goOnlineDialog = new GoOnlineDialog();
            if (!isComponentVisible(activity.getFragmentManager(), goOnlineDialog.getUniqueTag())) {
                goOnlineDialog.show(activity.getFragmentManager(), goOnlineDialog.getUniqueTag());
            }
        }
    }

    public void displayWelcomeUpdateDialog(Activity activity) {
        HideableComponentsDataManager hideableComponentsDataManager = HideableComponentsDataManager.getInstance();
        // Needs both the show flag set and no recorded dismissal.
        if (hideableComponentsDataManager.shouldDisplayWelcomeUpdateDialog() && !hideableComponentsDataManager.hasDismissedWecomeUpdateDialog()) {
            WelcomeUpdateDialogFragment welcomeUpdateDialog = new WelcomeUpdateDialogFragment();
            if (!isComponentVisible(activity.getFragmentManager(), welcomeUpdateDialog.getUniqueTag())) {
                welcomeUpdateDialog.show(activity.getFragmentManager(), welcomeUpdateDialog.getUniqueTag());
            }
        }
    }

    /**
     * Here "visible" means that a fragment with one of the hideable tags is registered in the
     * manager, not that it is on screen. The loop stops at the first match and returns false when
     * no type matches.
     */
    public boolean isAnyComponentVisible(FragmentManager fragmentManager) {
        boolean visible = false;
        for (HideableComponentType visibilityComponent : HideableComponentType.values()) {
            if (fragmentManager.findFragmentByTag(visibilityComponent.getUniqueTag()) != null) {
                visible = true;
                break;
            }
        }
        return visible;
    }

    public boolean isComponentVisible(FragmentManager fragmentManager, String uniqueTag) {
        return fragmentManager.findFragmentByTag(uniqueTag) != null;
    }

    public void showBenefitsScreenDialog(Activity activity) {
        BenefitsScreenDialog benefitsScreenDialog = new BenefitsScreenDialog();
        if (!isComponentVisible(activity.getFragmentManager(), benefitsScreenDialog.getUniqueTag())) {
            benefitsScreenDialog.show(activity.getFragmentManager(), benefitsScreenDialog.getUniqueTag());
            // The analytics state is tracked only when the screen was actually shown, not when a
            // copy was already present.
            AdobeAnalyticsHelper.trackDisplayBenefitsScrenState();
        }
    }



}
