/*
 * Checks that SecurePreferences, built over the "user_data" preferences file with its third
 * argument true, reads back a string and an int it stored, that the raw SharedPreferences of that
 * name hold neither the plain key nor the plain value, and that removing one key leaves the other
 * in place.
 */
package uk.co.tellelio.kindlefire.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {

    @Test
    public void valuesAreStoredEncryptedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        SecurePreferences preferences = new SecurePreferences(context, "user_data", true);
        preferences.put("email", "reader@example.com");
        preferences.put("issues", 7);

        assertEquals("reader@example.com", preferences.getString("email", null));
        assertEquals(7, preferences.getInt("issues", 0));
        SharedPreferences raw = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        // The raw file must lack the plain key name as well as the plain value, so keys are
        // expected to be stored in a changed form too.
        assertFalse(raw.contains("email"));
        assertFalse(raw.getAll().values().contains("reader@example.com"));

        preferences.removeValue("email");
        assertFalse(preferences.containsKey("email"));
        assertTrue(preferences.containsKey("issues"));
    }
}
