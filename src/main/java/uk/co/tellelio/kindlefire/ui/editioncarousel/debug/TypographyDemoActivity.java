/*
 * Shows a static screen built from the typography_demo_activity layout. Other code opens it
 * through start(), which launches it from the calling activity.
 */
package uk.co.tellelio.kindlefire.ui.editioncarousel.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import uk.co.tellelio.kindlefire.R;

public final class TypographyDemoActivity extends Activity {
	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, TypographyDemoActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.typography_demo_activity);
	}
}
