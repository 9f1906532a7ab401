package uk.co.tellelio.kindlefire.ui.prefs;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;

import java.io.IOException;

import uk.co.tellelio.kindlefire.AppTestSupport;
import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.identity.IdentityManagementHelper;

/**
 * Starts the stubs server as the start command does (sign-in service, core identity API, support
 * pages) before the first screen starts the app; opens the settings screens and clicks their
 * entries.
 */
public class AppScreensTestSupport {
    public static final String ACTION = "uk.co.tellelio.kindlefire.action.";

    /** Also signs out a user a former test left signed in (the app's singletons live on). */
    public static String start() throws IOException {
        String base = AppTestSupport.startFeedServer();
        if (IdentityManagementHelper.isLoggedIn())
            IdentityManagementHelper.logout();
        return base;
    }

    public static SettingsActivity settings(String action) {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(ACTION + action)).setup().get();
    }

    public static <T> T screen(Activity activity) {
        return (T) activity.getFragmentManager().findFragmentById(R.id.fragment);
    }

    private static int position(ListView list, PreferenceFragment fragment, String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == fragment.findPreference(key))
                return i;
        }
        throw new AssertionError("no entry " + key);
    }

    /** The row of the entry with that key, as the list shows it. */
    public static View row(PreferenceFragment fragment, String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        return list.getAdapter().getView(position(list, fragment, key), null, list);
    }

    /** A tap on the row of the entry with that key. */
    public static void clickRow(PreferenceFragment fragment, String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        int position = position(list, fragment, key);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    public static void clickButton(PreferenceFragment fragment, String key) {
        row(fragment, key).findViewById(R.id.prefButton).performClick();
    }
}
