/*
 * Shows a cancellable alert on the top activity, with a title, a message and one cancel button
 * that closes it. When no activity is available, no dialog is built and show does nothing.
 */
package com.altero.pugpig.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.altero.pugpig.app.Application;

import java.lang.reflect.Method;

public class AlertView implements DialogInterface.OnClickListener {
	private AlertDialog dialog;

	public AlertView(String title, String message, Object delegate, String cancelButtonTitle,
			String... otherButtonTitles) {
		Activity context = Application.topActivity();
		if (context != null) {

			AlertDialog.Builder adb = new AlertDialog.Builder(context)
					.setTitle(title)
					.setCancelable(true)
					.setMessage(message)
					.setNegativeButton(cancelButtonTitle, this);

			try {
				// The method is looked up by reflection so the builder still works where
				// setIconAttribute is missing; any failure just leaves the icon unset.
				Method m = adb.getClass().getMethod("setIconAttribute", int.class);
				m.invoke(adb, android.R.attr.alertDialogIcon);
			} catch (Exception e) {
			}
			dialog = adb.create();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

	public void show() {
		if (dialog!=null) {
			dialog.show();
		}
	}

}
