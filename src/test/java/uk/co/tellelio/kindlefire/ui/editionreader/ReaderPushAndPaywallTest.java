/*
 * Drives a push message through the Firebase receiver and checks the notification it posts and the
 * intent that notification opens, then checks the metered paywall in the edition reader.
 * notificationFor clears the notification manager, delivers one message and returns the saved
 * content intent, so each call sees only its own notification. The push test first runs the
 * scheduled registration job and matches the logged token. It then follows a deep-linked
 * notification through the carousel into the reader, and a plain one to the launcher. The paywall
 * test sets the free article count in remote config before opening the reader, so the benefits
 * dialog appears after the first page turn.
 */
package uk.co.tellelio.kindlefire.ui.editionreader;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.altero.pugpig.net.Document;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import uk.co.tellelio.appstates.StatesManager;
import uk.co.tellelio.kindlefire.AppTestSupport;
import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.ReaderScreens;
import uk.co.tellelio.kindlefire.services.RegistrationJobIntentService;
import uk.co.tellelio.kindlefire.services.firebase.FirebasePushReceiver;
import uk.co.tellelio.kindlefire.ui.components.dialogs.benefits.BenefitsScreenDialog;
import uk.co.tellelio.kindlefire.ui.editioncarousel.EditionCarouselActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message's notification and where it leads; the metered paywall in the reader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPushAndPaywallTest {
    /**
     * Downloaded edition shared by the tests, fetched again before each one.
     */
    private Document edition;

    @Before
    public void download() throws Exception {
        // Runs before every test, so each test opens the reader on a freshly fetched edition.
        edition = ReaderScreens.edition();
    }

    /**
     * Posts the notification for one push payload and returns the intent a tap on it would send.
     * It asserts that exactly one notification was posted and that it is on the expected channel.
     */
    private static Intent notificationFor(Map<String, String> data) {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first lets the count check below see only this message's notification; without
        // it, a second call in the same test would find two.
        notifications.cancelAll();
        // Robolectric builds and creates the service, so onMessageReceived runs as it would on a
        // device.
        FirebasePushReceiver receiver = Robolectric.setupService(FirebasePushReceiver.class);
        receiver.onMessageReceived(new RemoteMessage("push-sender", data));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Newspaper_App", shown.getChannelId());
        // The pending intent's wrapped Intent, read through its Robolectric shadow, is what the
        // user would open.
        return shadowOf(shown.contentIntent).getSavedIntent();
    }

    @Test
    public void aPushOpensTheCarouselOrTheReaderAtItsDeepLinkedArticle() throws Exception {
        // At the app's start the device's push token is registered with the analytics push provider.
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // The registration job must be pending before runScheduledJobs executes it; otherwise no
        // token line is logged.
        assertEquals(RegistrationJobIntentService.class.getName(),
                scheduler.getPendingJob(RegistrationJobIntentService.REGISTRATION_PUSH_NOTIFICATION_ID_WORK).getService().getClassName());
        AppTestSupport.runScheduledJobs();
        // Built from the same instance token the job registers, so the log line must match it
        // exactly.
        String registered = "push identifier " + FirebaseInstanceId.getInstance().getToken();
        assertTrue(ShadowLog.getLogsForTag("AdobeConfig").stream().anyMatch(log -> log.msg.equals(registered)));

        Map<String, String> data = new HashMap<String, String>();
        data.put("message", "The derby report is in");
        // The deep link's path ends in the article id, which the reader is expected to receive
        // below as SHARED_ARTICLE_ID_KEY.
        data.put("adb_deeplink", "x://" + ReaderScreens.EDITION + "/2024-01-05-derby");
        Intent opened = notificationFor(data);
        assertEquals(EditionCarouselActivity.class.getName(), opened.getComponent().getClassName());

        // setup takes the carousel through create, start and resume, during which it forwards the
        // deep link by starting the reader.
        EditionCarouselActivity carousel = Robolectric.buildActivity(EditionCarouselActivity.class, opened).setup().get();
        Intent reader = shadowOf(carousel).getNextStartedActivity();
        assertEquals(EditionReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("2024-01-05-derby", reader.getStringExtra("SHARED_ARTICLE_ID_KEY"));

        // Without adb_deeplink the notification opens a launcher intent with no DEEPLINK extra.
        Intent plain = notificationFor(Collections.singletonMap("message", "Today's edition is ready"));
        assertTrue(plain.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertNull(plain.getStringExtra("DEEPLINK"));
    }

    @Test
    public void afterTheFreeArticlesTheBenefitsDialogAsksToSubscribeAndTheStoreLeavesItUnpaid() {
        // Set before the reader opens. With one free article, the dialog is absent on page 0 and
        // present after moving to page 1.
        FirebaseRemoteConfig.setServerValues(Collections.singletonMap("benefitsScreenNumberOfArticles", "1"));
        EditionReaderActivity reader = ReaderScreens.openReader(edition, null).get();
        assertNull(benefitsDialog(reader));

        ReaderScreens.pages(reader).setPageNumber(1, true);
        // Runs the main-looper tasks due within one second, which lets the dialog be added before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BenefitsScreenDialog dialog = benefitsDialog(reader);
        assertNotNull(dialog);
        // Not cancelable, so the paywall cannot be dismissed with back.
        assertFalse(dialog.isCancelable());

        View subscribe = dialog.getView().findViewById(R.id.subscribe_primary_button);
        // The store gives no purchase, so the click leaves the subscription invalid, the button
        // enabled and the dialog in place.
        subscribe.performClick();
        // Runs the click's queued work before the assertions read the outcome.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(StatesManager.getInstance().isSubscriptionValid());
        assertTrue(subscribe.isEnabled());
        assertNotNull(benefitsDialog(reader));
    }

    /**
     * Scans the reader's fragments and returns the first benefits dialog, or null when none is
     * attached.
     */
    private static BenefitsScreenDialog benefitsDialog(EditionReaderActivity reader) {
        for (Fragment fragment : reader.getFragmentManager().getFragments())
            if (fragment instanceof BenefitsScreenDialog)
                return (BenefitsScreenDialog) fragment;
        return null;
    }
}
