/*
 * Hosts each preference fragment in a bare Activity and inflates single rows from its list
 * adapter. The tests check the title, button, clickable text and summary each custom entry shows.
 * show adds the fragment and runs the transaction at once, so its view and list exist before the
 * adapter is read. Each test reads one fixed adapter position, so reordering a screen's entries
 * changes which row is checked.
 */
package uk.co.tellelio.kindlefire.ui.prefs;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ui.prefs.entries.ButtonPreference;
import uk.co.tellelio.kindlefire.ui.prefs.entries.ClickableTextPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The preference screens' entries read their XML attributes by index; these check that each row
 * shows what its screen gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceScreensTest {

    private static ListView show(Fragment fragment) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // android.R.id.content is the activity's root container, so no layout of its own is
        // needed.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Without executing now, getView below would still return null.
        activity.getFragmentManager().executePendingTransactions();
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedbackScreenShowsItsButtonEntryWithoutEmptySummary() {
        ListView list = show(new FeedbackFragment());
        ListAdapter adapter = list.getAdapter();
        // Position 1 must be a ButtonPreference, and the row checked below is inflated from that
        // entry.
        assertTrue(adapter.getItem(1) instanceof ButtonPreference);

        View row = adapter.getView(1, null, list);
        assertEquals(list.getContext().getString(R.string.feedback_entry_title), text(row, R.id.title));
        assertEquals(list.getContext().getString(R.string.feedback_entry_button), text(row, R.id.prefButton));
        // An entry without a summary hides the summary view rather than showing it empty.
        assertEquals(View.GONE, row.findViewById(R.id.summary).getVisibility());
    }

    @Test
    public void helpScreenShowsThePhoneNumbersToDial() {
        ListView list = show(new HelpAndSupportFragment());
        ListAdapter adapter = list.getAdapter();
        // Position 4 must be the clickable text entry that shows the inside-UK phone number.
        assertTrue(adapter.getItem(4) instanceof ClickableTextPreference);

        View row = adapter.getView(4, null, list);
        assertEquals(list.getContext().getString(R.string.help_call_inside_uk), text(row, R.id.title));
        assertEquals(list.getContext().getString(R.string.help_phone_number_inside_uk), text(row, R.id.clickableText));
    }
}
