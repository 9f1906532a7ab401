/*
 * Starts ExternalAuthRedirectActivity under Robolectric and checks what it starts before it
 * finishes. A VIEW intent carrying a callback URI must be passed on to MainActivity with the same
 * data. An empty intent must start nothing. Both tests go through start, which runs only onCreate.
 */
package com.mirolio;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import uk.co.tellelio.kindlefire.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExternalAuthRedirectActivityTest {

    @Test
    public void aRedirectIsForwardedToMainActivityAndTheActivityFinishes() {
        Uri redirect = Uri.parse("kindlefire://auth/callback?code=abc");
        ExternalAuthRedirectActivity activity = start(new Intent(Intent.ACTION_VIEW, redirect));

        // getNextStartedActivity removes and returns the intent the activity started, or null if
        // it started none.
        Intent forwarded = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(redirect, forwarded.getData());
        // Other flags may also be set, so only the CLEAR_TOP bit is tested.
        assertTrue((forwarded.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAUrlItOnlyFinishes() {
        ExternalAuthRedirectActivity activity = start(new Intent());

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    private static ExternalAuthRedirectActivity start(Intent intent) {
        ActivityController<ExternalAuthRedirectActivity> controller =
                Robolectric.buildActivity(ExternalAuthRedirectActivity.class, intent);
        // Only create() is driven, so the forward and the finish must both happen in onCreate for
        // these assertions to hold.
        return controller.create().get();
    }
}
