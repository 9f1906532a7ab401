/*
 * Prompt with a single action button that refreshes documents through the app delegate and hides
 * the dialog, but only when the network reports a connection. Otherwise the tap does nothing and
 * the dialog stays open, since neither back nor outside touches can close it.
 */
package uk.co.tellelio.kindlefire.ui.components.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altero.pugpig.app.Application;

import uk.co.tellelio.kindlefire.AppDelegate;
import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.ui.components.visibility.HideableComponentType;

public class GoOnlineDialog extends BaseDialogFragment implements View.OnClickListener {

    private final String tag = HideableComponentType.GO_ONLINE_DIALOG.getUniqueTag();

    @Override
    public void onClick(View v) {
        if (TurnerApplication.network().isConnected()) {
            ((AppDelegate) Application.delegate()).refreshDocuments();
            hideDialog();
        }
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public BaseDialogFragment newInstance() {
        return new GoOnlineDialog();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.dialog_go_online;
    }

    @Override
    public String getUniqueTag() {
        return tag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.primary_action).setOnClickListener(this);
        return view;
    }

    /**
     * Goes through hide() so that the hidden-component event is posted along with the dismissal.
     */
    private void hideDialog() {
        hide();
    }
}
