/*
 * Shows an offline notice with a configurable message and one action button that closes the dialog
 * and then notifies an optional listener. The message id travels in the fragment arguments from
 * the static newInstance, is read back in onCreate, and is applied in onCreateView. Without
 * arguments, onCreate falls back to the default offline text. The no-argument newInstance builds a
 * copy carrying the same message id and listener.
 */
package uk.co.tellelio.kindlefire.ui.components.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ui.components.visibility.HideableComponentType;
import uk.co.tellelio.kindlefire.ui.turnerwidgets.styled.TextView;

/**
 * An available dialog implementation to show on any view to define that user is offline
 */
public class OfflineDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String EXTRA_MESSAGE_RESOURCE_ID = "message_resource_id";

    private final String uniqueTag = HideableComponentType.OFFLINE_DIALOG.getUniqueTag();

    /**
     * Kept only as a field, not in the arguments, and may be null, which onClick checks.
     */
    private OnActionClickedListener actionListener;

    private int messageResourceId;

    public static OfflineDialog newInstance(int messageResourceId) {
        OfflineDialog dialog = new OfflineDialog();

        Bundle args = new Bundle();
        args.putInt(EXTRA_MESSAGE_RESOURCE_ID, messageResourceId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override public int getLayoutResource() {
        return R.layout.dialog_offline;
    }

    @Override public String getUniqueTag() {
        return uniqueTag;
    }

    @Override public boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override public BaseDialogFragment newInstance() {
        // Copies the id read in onCreate, so calling this before onCreate passes 0. The copy then
        // keeps its layout's own text, because onCreateView skips ids that are not positive.
        OfflineDialog dialog = newInstance(messageResourceId);
        dialog.setOnActionClickListener(actionListener);
        return dialog;
    }

    @Override public void onClick(View view) {
        // Hides first, then calls the listener, so the listener runs with the dialog already
        // closing.
        hide();

        if (actionListener != null) {
            actionListener.onActionClick();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // getInt gives 0 when the key is absent from non-null arguments, which onCreateView
            // treats as no message.
            messageResourceId = getArguments().getInt(EXTRA_MESSAGE_RESOURCE_ID);
        } else {
            messageResourceId = R.string.offline_description;
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Resource ids are positive, so 0 leaves the layout's own description in place.
        if (messageResourceId > 0) {
            TextView textView = (TextView) view.findViewById(R.id.description);
            textView.setText(getResources().getString(messageResourceId));
        }

        view.findViewById(R.id.action).setOnClickListener(this);
        return view;
    }

    public void setOnActionClickListener(OnActionClickedListener listener) {
        actionListener = listener;
    }

    public interface OnActionClickedListener {
        void onActionClick();
    }
}
