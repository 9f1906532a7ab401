/*
 * Base for the app's dialogs: subclasses supply a layout, a unique tag, a fresh-copy factory and
 * whether outside touches cancel. It builds a title-less dialog that swallows the back key and
 * tracks an analytics state when its view is made. On each resume it sizes the window to a
 * percentage of the display width. hide() dismisses the dialog and announces the hidden component
 * on the event bus.
 */
package uk.co.tellelio.kindlefire.ui.components.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.rxbus.ComponentHidden;
import uk.co.tellelio.kindlefire.rxbus.RxEventBus;
import uk.co.tellelio.kindlefire.ui.components.visibility.HideableComponent;
import uk.co.tellelio.kindlefire.util.analytics.AdobeAnalyticsHelper;

public abstract class BaseDialogFragment extends DialogFragment implements HideableComponent
{

	@Override
	public void hide()
	{
		// Dismisses first, then posts the component's tag so listeners learn it was hidden; a
		// plain dismiss() posts nothing.
		dismiss();
		RxEventBus.post(new ComponentHidden(getUniqueTag()));
	}

	protected void trackAdobeAction(String adobeActionString) {
		AdobeAnalyticsHelper.trackAction(adobeActionString);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
				// Returning true for the back key consumes it, so back never closes these dialogs;
				// other keys pass through.
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		// The same flag drives cancelability, so a dialog that ignores outside touches also cannot
		// be cancelled.
		setCancelable(isCanceledOnTouchOutside());
		return dialog;
	}

	abstract public BaseDialogFragment newInstance();

	abstract public int getLayoutResource();

	abstract public boolean isCanceledOnTouchOutside();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		AdobeAnalyticsHelper.trackState(getClass());
		// The view is not attached here; the dialog fragment places it itself.
		return inflater.inflate(getLayoutResource(), container, false);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		Window window = getDialog().getWindow();
		Point size = new Point();
		Display display = window.getWindowManager().getDefaultDisplay();
		display.getSize(size);

		// Divided by 100.0f so the percentage stays fractional: on a display 1280 pixels wide with
		// a value of 80, the width is 1280 × 0.8 = 1024.
		int width = (int) (size.x * (getResources().getInteger(R.integer.responsive_dialog_width_percentage) / 100.0f));
		int height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setLayout(width, height);
		window.setGravity(Gravity.CENTER);
	}
}
