/*
 * Checks the Google Play subscription authorisation when the billing side reports that nothing is
 * bought. subscribe and a credentials request for an edition must leave it unsubscribed with no
 * price, refuse the request with its code, and post exactly one error notice. The observer is
 * removed as soon as the two calls return, so `changes` holds only notices posted before then, and
 * the refusal's callback must also have run by then, because nothing waits.
 */
package com.altero.pugpig.net.auth.google;

import com.altero.pugpig.ReaderTestSupport;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.util.Notification;
import com.altero.pugpig.util.NotificationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The store side is the billing stand-in, which answers that nothing is bought.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleSubscriptionAuthorisationTest {
    /**
     * Whole notifications are kept, so the user info of the error notice can be inspected.
     */
    private final ArrayList<Notification> changes = new ArrayList<Notification>();

    public void authorisationChanged(Notification notification) { changes.add(notification); }

    @Test
    public void storeAnswersUnpaidAndRefusesPurchases() throws Exception {
        ReaderTestSupport.initialise();
        NotificationCenter.addObserver(this, "authorisationChanged", Authorisation.AuthChangeNotification, null);
        GoogleSubscriptionAuthorisation.setPublicKey("YOUR_GOOGLE_PLAY_PUBLIC_KEY");
        GoogleSubscriptionAuthorisation subscription = new GoogleSubscriptionAuthorisation(
                ReaderTestSupport.baseUrl() + "receiptValidation/googleplay", "co.uk.telegraph.subscription.monthly.2599", null);
        final AuthError[] refusal = { null };

        subscription.subscribe();
        // The callback stores only the error; the credentials are not checked.
        subscription.requestCredentialsForProductIdentifier("2023-12-30", (credentials, error) -> refusal[0] = error);
        NotificationCenter.removeObserver(this, null, null);

        assertFalse(subscription.isSubscribed());
        assertFalse(subscription.hasPurchasedProductIdentifier("2023-12-30"));
        assertNull(subscription.price());
        assertEquals(-4, refusal[0].code());
        // A single notice for both calls: subscribe's error; the refused credentials request posts
        // nothing of its own.
        assertEquals(1, changes.size());
        assertEquals("Google Play", changes.get(0).userInfo().objectForKey("provider"));
        assertEquals(Authorisation.ChangeType.error, changes.get(0).userInfo().objectForKey("type"));
        // The notice carries the billing result under "google_iab_result"; its response code is
        // checked as given.
        assertEquals(3, ((IabResult) changes.get(0).userInfo().objectForKey("google_iab_result")).getResponse());
    }
}
