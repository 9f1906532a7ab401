/*
 * Shows a dialog that cannot be cancelled by touching outside when storage runs out, offering a
 * way to the settings screen or a plain dismissal. The base class inflates the layout from
 * getLayoutResource, onCreateView binds both buttons through ButterKnife, and onDestroyView
 * releases that binding. Each click records an analytics action before it acts.
 */
package uk.co.tellelio.kindlefire.ui.components.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.ui.components.visibility.HideableComponentType;
import uk.co.tellelio.kindlefire.ui.prefs.SettingsActivity;
import uk.co.tellelio.kindlefire.util.TurnerLog;
import uk.co.tellelio.kindlefire.util.analytics.AdobeAnalyticsHelper;
import uk.co.tellelio.kindlefire.util.analytics.TrackState;

/**
 * A available dialog implementation to show on any view when no more free data space is available
 */
@TrackState(stateName = "notEnoughStorage")
public class NotEnoughStorageDialog extends BaseDialogFragment  {

    private static final TurnerLog log = TurnerLog.getLogger(NotEnoughStorageDialog.class);

    /**
     * Taken from the NOT_ENOUGH_STORAGE_DIALOG entry rather than built here, so every instance
     * reports the same tag.
     */
    private final String uniqueTag = HideableComponentType.NOT_ENOUGH_STORAGE_DIALOG.getUniqueTag();

    @Override public int getLayoutResource() {
        return R.layout.dialog_not_enough_storage;
    }

    @Override public String getUniqueTag() {
        return uniqueTag;
    }

    @Override public boolean isCanceledOnTouchOutside() {
        return false;
    }

    /**
     * Returns a fresh dialog with no arguments, since this class keeps no per-instance settings to
     * copy.
     */
    @Override public BaseDialogFragment newInstance() {
        return new NotEnoughStorageDialog();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must follow super.onCreateView, because the buttons being bound live in the view the
        // base class inflates.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the bind in onCreateView, so the binding does not outlive the view it was
        // made for.
        ButterKnife.unbind(this);
    }

    @OnClick({ R.id.manage_editions_primary_action, R.id.ok_secondary_action }) public void onClick(View v) {
        switch (v.getId()) {
            case R.id.manage_editions_primary_action:
                AdobeAnalyticsHelper.trackAction("newsstand.notEnoughStorage.manageEditions");
                // The intent is built with the application context, but the fragment's own
                // startActivity launches it. The dialog is hidden only after the launch.
                startActivity(new Intent(TurnerApplication.getInstance(), SettingsActivity.class));
                hide();
                break;
            case R.id.ok_secondary_action:
                AdobeAnalyticsHelper.trackAction("newsstand.notEnoughStorage.ok");
                hide();
                break;
            default:
                break;
        }
    }
}
