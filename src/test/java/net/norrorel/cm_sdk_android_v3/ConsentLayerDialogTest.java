/*
 * Builds a ConsentLayerDialog over a Robolectric Activity from a Position and a BackgroundStyle,
 * and shows it. The tests then inspect the newest dialog: its window gravity, its container's
 * layout params and its window background colour. show asserts that the dialog is showing.
 * shownContainer and shownBackground read ShadowDialog.getLatestDialog, so each check must come
 * right after the show it checks.
 */
package net.norrorel.cm_sdk_android_v3;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Does the consent SDK's part: builds the dialog with a placement and background and shows it over an Activity. */
@RunWith(RobolectricTestRunner.class)
public class ConsentLayerDialogTest {
    /**
     * Centre gravity with zero width and height. The tests expect a container of MATCH_PARENT
     * height from it.
     */
    private static final ConsentLayerUIConfig.Position FULL_SCREEN = new ConsentLayerUIConfig.Position(0, Gravity.CENTER, 0, 0);
    private static final ConsentLayerUIConfig.BackgroundStyle NONE = new ConsentLayerUIConfig.BackgroundStyle.None();

    private Activity activity;

    @Before
    public void startActivity() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    /**
     * Each call builds a new dialog and new WebView helpers, so successive shows within one test
     * do not share state.
     */
    private ConsentLayerDialog show(ConsentLayerUIConfig.Position position, ConsentLayerUIConfig.BackgroundStyle style) {
        ConsentLayerDialog dialog = new ConsentLayerDialog(activity,
                new ConsentLayerUIConfig(position, style, 12f, true, true, null),
                new WebViewContainer(), new WebViewManager(), new DefaultDialogFactory());
        dialog.show();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static ConstraintLayout.LayoutParams shownContainer(int gravity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(gravity, dialog.getWindow().getAttributes().gravity);
        // Assumes content holds one root whose first child is the container wrapping the WebView.
        // Reordering those views breaks the casts.
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup container = (ViewGroup) root.getChildAt(0);
        assertTrue(container.getChildAt(0) instanceof WebView);
        assertTrue(container.getClipToOutline());
        return (ConstraintLayout.LayoutParams) container.getLayoutParams();
    }

    private static int shownBackground() {
        return ((ColorDrawable) shadowOf(ShadowDialog.getLatestDialog().getWindow()).getBackgroundDrawable()).getColor();
    }

    @Test
    public void showsTheContainerInEachPosition() {
        // The expected height for both half-screen positions; for example, an 800 px display gives
        // 400.
        int halfHeight = activity.getResources().getDisplayMetrics().heightPixels / 2;

        show(FULL_SCREEN, NONE);
        ConstraintLayout.LayoutParams full = shownContainer(Gravity.CENTER);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, full.height);

        show(ConsentLayerUIConfig.Position.HALF_SCREEN_TOP, NONE);
        ConstraintLayout.LayoutParams top = shownContainer(Gravity.TOP);
        assertEquals(halfHeight, top.height);
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, top.topToTop);

        show(ConsentLayerUIConfig.Position.HALF_SCREEN_BOTTOM, NONE);
        ConstraintLayout.LayoutParams bottom = shownContainer(Gravity.BOTTOM);
        assertEquals(halfHeight, bottom.height);
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, bottom.bottomToBottom);

        // An explicit 500x400 size is applied as given, and bottom gravity pins the container to
        // the parent's bottom.
        show(new ConsentLayerUIConfig.Position(3, Gravity.BOTTOM, 500, 400), NONE);
        ConstraintLayout.LayoutParams custom = shownContainer(Gravity.BOTTOM);
        assertEquals(500, custom.width);
        assertEquals(400, custom.height);
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, custom.bottomToBottom);
    }

    @Test
    public void drawsEachBackgroundStyle() {
        show(FULL_SCREEN, new ConsentLayerUIConfig.BackgroundStyle.Dimmed(Color.BLACK, 0.5f));
        // A 0.5 factor on 255 gives 127.5, and the colour keeps 127 as its alpha over black.
        assertEquals(Color.argb(127, 0, 0, 0), shownBackground());

        show(FULL_SCREEN, new ConsentLayerUIConfig.BackgroundStyle.Solid(Color.RED));
        assertEquals(Color.RED, shownBackground());

        show(FULL_SCREEN, NONE);
        assertEquals(Color.TRANSPARENT, shownBackground());

        show(FULL_SCREEN, new ConsentLayerUIConfig.BackgroundStyle.Blur(Color.BLUE, 0.4f));
        // A 0.4 factor gives alpha 102 over blue, so Blur is drawn as a tinted colour in the same
        // way as Dimmed.
        assertEquals(Color.argb(102, 0, 0, 255), shownBackground());
    }

    @Test
    public void dismissesAndShowsNothingOverAFinishingActivity() {
        ConsentLayerDialog dialog = show(FULL_SCREEN, NONE);
        Dialog shown = ShadowDialog.getLatestDialog();

        dialog.dismiss();
        assertFalse(dialog.isShowing());
        assertFalse(shown.isShowing());

        // The reset clears the latest dialog, so the null check below proves that the next show
        // creates none.
        ShadowDialog.reset();
        activity.finish();
        dialog.show();
        assertFalse(dialog.isShowing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
