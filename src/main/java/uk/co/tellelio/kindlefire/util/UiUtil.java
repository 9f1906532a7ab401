/*
 * Small helpers for views and resources: converting between dp and pixels, choosing icons and
 * orientation from resource flags, and tinting the action bar's overflow button. That button is
 * found by its content description once layout has produced it.
 */
package uk.co.tellelio.kindlefire.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v7.widget.ActionMenuView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;

public class UiUtil {

    private static void removeLayoutListener(final View observedView,
            final ViewTreeObserver.OnGlobalLayoutListener victim) {
        // remove a listener in a backwards-compatible way
        if (Build.VERSION.SDK_INT < 16) {
            // removeGlobalOnLayoutListener is the only name available below API 16; later releases
            // use removeOnGlobalLayoutListener.
            observedView.getViewTreeObserver().removeGlobalOnLayoutListener(victim);
        } else {
            observedView.getViewTreeObserver().removeOnGlobalLayoutListener(victim);
        }
    }

    public static int convertDpToPx(@SuppressWarnings("SameParameterValue") final int dps,
            final Context context) {
        // Multiplies by the display density and truncates: 10 dp at density 1.5 gives 15 px, while
        // 3 dp at 1.5 gives 4.5 and so 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps,
                context.getResources().getDisplayMetrics());
    }

    public static int convertPxToDp(final int pixels, final Context context) {
        // Dividing an int by the float density gives a float, which is then rounded up: 15 px at
        // density 2.0 is 7.5, returned as 8 dp.
        return (int) Math.ceil(pixels / context.getResources().getDisplayMetrics().density);
    }

    public static int getSmallIcon() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                ? R.drawable.ic_notification : R.drawable.ic_launcher;
    }

    public static boolean isArticleCountDisplayedInToolbar() {
        return TurnerApplication.getInstance().getResources().getBoolean(R.bool.hasArticleCountInToolbar);
    }

    public static boolean isOrientationLocked(final Activity context) {
        return context.getResources().getBoolean(R.bool.lockOrientation);
    }

    public static void lockOrientationForHandsets(final Activity context) {
        if (context.getResources().getBoolean(R.bool.lockOrientation)) {
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static void setOverflowButtonColor(final Activity activity, final int color) {
        final String overflowDescription = activity.getString(R.string.abc_action_menu_overflow_description);

        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();

        // The overflow button may not exist yet, so the search repeats on every global layout. The
        // listener removes itself only after a match is found.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final ArrayList<View> outViews = new ArrayList<>();
                decorView.findViewsWithText(outViews,
                        overflowDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

                if (!outViews.isEmpty()) {
                    try {
                        // Any failure, such as the parent not being an ActionMenuView, is
                        // swallowed. The listener is still removed, so it does not retry.
                        ActionMenuView overflowMenuView =
                                (ActionMenuView) outViews.get(0).getParent();
                        overflowMenuView.getOverflowIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    } catch (Throwable ignored) {

                    }
                    removeLayoutListener(decorView, this);
                }

            }
        });
    }
}
