/*
 * Tests sign-in, refusal, start-up renewal and verification, sign-out, and edition downloads that
 * need sign-in. Each turner is built on four endpoint templates under "subsProxy/" of a feed
 * server. Every AuthChangeNotification is recorded in `changes` by the observer registered in
 * setUp, so tests compare the ordered list of "provider:type" strings. `login` turns the
 * callback-based loginWithSubscriberData into a blocking call by polling until the callback has
 * run. A second turner made with checkOnStart true acts as the app's next launch and picks up the
 * token kept by the first. tearDown logs out, so the next test starts with no kept token.
 */
package com.altero.pugpig.net.auth;

import com.altero.pugpig.ReaderTestSupport;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Notification;
import com.altero.pugpig.util.NotificationCenter;
import com.nimbusds.jwt.PlainJWT;

import net.minidev.json.JSONObject;

import stubserver.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Signs in against the sign-in service stand-in of the feed server, as the app's
 * PugpigAuthorisationTurner does, with the sample accounts of stubs/editions/accounts.properties.
 */
@RunWith(RobolectricTestRunner.class)
public class PugpigAuthorisationTest {
    /** "provider:type" of each AuthChangeNotification, "+renewing" when posted while renewing. */
    private final ArrayList<String> changes = new ArrayList<String>();
    /**
     * Replaced in the lapse test by a turner on a private server; tearDown logs out whichever
     * turner is current.
     */
    private PugpigAuthorisationTurner turner;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Called by NotificationCenter through the method name given in setUp, so the name and the
     * public signature must match it. The renewing flag is read when the notice is posted, and
     * only a turner as sender can add it.
     */
    public void authorisationChanged(Notification notification) {
        Dictionary info = notification.userInfo();
        boolean renewing = notification.object() instanceof PugpigAuthorisationTurner
                && ((PugpigAuthorisationTurner) notification.object()).isStateRenewingToken();
        // For example, a renew notice from a turner that is still renewing is recorded as
        // "<provider>:renew+renewing".
        changes.add(info.objectForKey("provider") + ":" + info.objectForKey("type") + (renewing ? "+renewing" : ""));
    }

    @Before
    public void setUp() throws Exception {
        ReaderTestSupport.initialise();
        // A null sender means notices from any object are recorded, including the extra turners
        // that tests create, such as nextRun.
        NotificationCenter.addObserver(this, "authorisationChanged", Authorisation.AuthChangeNotification, null);
        // Without the start-up check this turner posts nothing, so `changes` begins empty and the
        // tests can assert exact lists.
        turner = start(false);
    }

    @After
    public void tearDown() {
        // Logging out drops the kept token; otherwise a later start(true) would find and renew it.
        turner.logout();
        // Null name and sender remove every registration of this test object.
        NotificationCenter.removeObserver(this, null, null);
    }

    private static PugpigAuthorisationTurner start(boolean checkOnStart) throws Exception {
        return start(ReaderTestSupport.baseUrl(), checkOnStart);
    }

    private static PugpigAuthorisationTurner start(String serverUrl, boolean checkOnStart) {
        // All four endpoints share this base. The sign-in template takes the form parameters and
        // the other three take the token in place of %s.
        String base = serverUrl + "subsProxy/";
        PugpigAuthorisationTurner turner = new PugpigAuthorisationTurner();
        turner.initWithEndpoints(base + "sign_in?%s", base + "renew_token?token=%s", base + "verify_subscription?token=%s",
                base + "edition_credentials?token=%s", checkOnStart);
        return turner;
    }

    /**
     * identifierKey is "email" or "TSNumber" and the secret is always sent as "password". The
     * callback's error is returned, so null means the sign-in succeeded.
     */
    private AuthError login(String identifierKey, String identifier, String secret) {
        Dictionary details = new Dictionary();
        details.setObject(identifier, identifierKey);
        details.setObject(secret, "password");
        final Object[] result = { null, null };
        turner.loginWithSubscriberData(details, error -> { result[0] = error; result[1] = true; });
        // result[1] is set only by the callback, so the wait ends even when the error is null; a
        // single slot could not tell "succeeded" from "not yet called".
        ReaderTestSupport.waitFor(() -> result[1] != null);
        return (AuthError) result[0];
    }

    @Test
    public void signInKeepsATokenWhoseIdTokenCarriesTheAccountsClaims() throws Exception {
        assertNull(login("email", "reader@example.com", "letmein1"));

        assertTrue(turner.hasLoggedIn());
        assertTrue(turner.hasPurchasedSubscription());
        // A successful sign-in posts exactly one notice: a login.
        assertEquals(Arrays.asList("Pugpig:login"), changes);
        // The app reads the token as JSON whose idToken is an unsigned JWT.
        JSONObject claims = PlainJWT.parse(new org.json.JSONObject(turner.getActiveToken()).getString("idToken"))
                .getPayload().toJSONObject();
        // The idToken payload nests the account's fields in "profile" and "analytics" objects;
        // these values correspond to the P… and T… columns of an account row, like the one written
        // in the lapse test.
        assertEquals("P100001", ((JSONObject) claims.get("profile")).get("pId"));
        assertEquals("T100001", ((JSONObject) claims.get("analytics")).get("tCode"));
    }

    @Test
    public void wrongDetailsAndLapsedSubscriptionsAreRefusedWithTheirCodes() {
        // The right number with the wrong postcode; the keep-token test signs in with the same
        // number and "AB1 2CD".
        AuthError wrong = login("TSNumber", "TS123456", "ZZ9 9ZZ");
        AuthError lapsed = login("email", "lapsed@example.com", "letmein2");

        // Each refusal keeps the code the service returned, and the two refusals have different
        // codes.
        assertEquals(-7, wrong.code());
        assertEquals(-4, lapsed.code());
        // A refused sign-in keeps no token and posts an error notice rather than a login.
        assertFalse(turner.hasLoggedIn());
        assertEquals(Arrays.asList("Pugpig:error", "Pugpig:error"), changes);
    }

    @Test
    public void keptTokenIsRenewedAndVerifiedAtStartUntilSignOut() throws Exception {
        assertNull(login("TSNumber", "TS123456", "AB1 2CD"));

        // With the check on, renewal begins inside initWithEndpoints, so the renewing state is
        // visible at once, before any reply arrives.
        PugpigAuthorisationTurner nextRun = start(true);
        assertTrue(nextRun.isStateRenewingToken());
        // Three notices: the earlier login, the renew posted while still renewing, then the
        // verify.
        ReaderTestSupport.waitFor(() -> changes.size() == 3);
        assertEquals(Arrays.asList("Pugpig:login", "Pugpig:renew+renewing", "Pugpig:verify"), changes);
        assertTrue(nextRun.hasPurchasedSubscription());
        assertNotNull(nextRun.getActiveToken());

        // Logout posts the fourth notice and clears the token, so a further start with the check
        // finds nothing to renew.
        nextRun.logout();
        assertFalse(nextRun.hasLoggedIn());
        assertFalse(start(true).hasLoggedIn());
        assertEquals("Pugpig:logout", changes.get(3));
    }

    @Test
    public void subscriptionThatLapsesAfterSignInIsNoLongerPurchasedAtTheNextStart() throws Exception {
        // This private server reads accounts from a temporary folder, so the account's status
        // column can be rewritten while the server is running.
        File accounts = new File(folder.getRoot(), "accounts.properties");
        Files.write(accounts.toPath(), "reader@example.com = letmein1, P1, Digital Pack, T1, active\n".getBytes(StandardCharsets.UTF_8));
        FeedServer server = new FeedServer(folder.getRoot(), 0);
        server.start();
        try {
            turner = start(server.baseUrl(), false);
            assertNull(login("email", "reader@example.com", "letmein1"));
            // The status is changed to lapsed and loaded into the running server's proxy, so the
            // next verify sees it without a restart.
            Files.write(accounts.toPath(), "reader@example.com = letmein1, P1, Digital Pack, T1, lapsed\n".getBytes(StandardCharsets.UTF_8));
            server.subsProxy.loadAccounts(accounts);

            PugpigAuthorisationTurner nextRun = start(server.baseUrl(), true);
            // The login, the renew, and the verify that reports the lapse.
            ReaderTestSupport.waitFor(() -> changes.size() == 3);

            assertEquals("Pugpig:verify", changes.get(2));
            // The token still renews, so the reader stays signed in; only the subscription check
            // fails.
            assertTrue(nextRun.hasLoggedIn());
            assertFalse(nextRun.hasPurchasedSubscription());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running for later
            // tests.
            server.stop();
        }
    }

    @Test
    public void editionNeedingAuthorisationDownloadsOnlyAfterSignIn() throws Exception {
        ReaderTestSupport.loadFeed();
        // Registering the turner lets the document manager ask it for credentials before
        // downloading.
        DocumentManager.sharedManager().addAuthorisation(turner);
        Document magazine = DocumentManager.sharedManager().documentWithUuid("2023-12-30");

        magazine.authoriseAndDownload();
        // Without sign-in the edition goes straight to state 7, with no request left pending.
        assertEquals(7, magazine.state());

        assertNull(login("email", "reader@example.com", "letmein1"));
        magazine.authoriseAndDownload();
        // After sign-in the download starts synchronously (state 2). The wait also ends on state
        // 0, so a failed download fails the assertion below instead of timing out.
        assertEquals(2, magazine.state());
        ReaderTestSupport.waitFor(() -> magazine.state() == 5 || magazine.state() == 0);
        assertEquals(5, magazine.state());
        assertEquals(2, magazine.dataSource().numberOfPages());
    }

    @Test
    public void refusedCredentialsSendTheEditionBackToBuy() throws Exception {
        ReaderTestSupport.loadFeed();
        DocumentManager.sharedManager().addAuthorisation(turner);
        Document magazine = DocumentManager.sharedManager().documentWithUuid("2023-12-30");
        assertNull(login("email", "reader@example.com", "letmein1"));
        // Puts in a token the service never issued, so the edition-credentials request is refused.
        turner.activeToken = "{\"refreshToken\":\"forged\"}";

        magazine.authoriseAndDownload();
        // Waits for the request to finish; the edition ends in the same state 7 it reached before
        // sign-in.
        ReaderTestSupport.waitFor(() -> magazine.state() != 2);

        assertEquals(7, magazine.state());
    }
}
