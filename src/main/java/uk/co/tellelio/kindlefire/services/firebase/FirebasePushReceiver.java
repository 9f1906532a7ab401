/*
 * Turns Firebase data messages into system notifications. onMessageReceived takes the "message"
 * text and an optional "adb_deeplink" from the payload, then builds a back stack ending at
 * EditionCarouselActivity. It wraps that stack in a PendingIntent and posts the notification
 * through the injected builder and manager. A random id per message serves as the notification id,
 * the PendingIntent request code and, for deep links, the intent action. The injected fields are
 * filled in the constructor, before any message arrives.
 */
package uk.co.tellelio.kindlefire.services.firebase;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

import javax.inject.Inject;

import uk.co.tellelio.kindlefire.R;
import uk.co.tellelio.kindlefire.TurnerApplication;
import uk.co.tellelio.kindlefire.ui.MainActivity;
import uk.co.tellelio.kindlefire.ui.editioncarousel.EditionCarouselActivity;
import uk.co.tellelio.kindlefire.util.TurnerLog;

public final class FirebasePushReceiver extends FirebaseMessagingService {

  private final TurnerLog log = TurnerLog.getLogger(getClass());

  /**
   * The field is injected once per service instance, so every notification reuses this builder and
   * overwrites its settings instead of starting fresh.
   */
  @Inject
  NotificationCompat.Builder notificationBuilder;

  @Inject
  NotificationManager notificationManager;

  public FirebasePushReceiver() {
    TurnerApplication.components().inject(this);
  }

  /**
   * The result lies in 0 to Integer.MAX_VALUE - 2. A repeated id would replace the earlier
   * notification that used it.
   */
  private int randomNotificationId() {
    return new Random().nextInt(Integer.MAX_VALUE - 1);
  }

  private TaskStackBuilder createIntentStack(
      Map<String, String> data, String message, String deeplink, int notificationId) {
    // A null or empty deeplink takes the launcher-style branch.
    boolean useDeeplink = !TextUtils.isEmpty(deeplink);
    Intent intent = new Intent();
    TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
    if (useDeeplink) {
      // Using the id as the action, alongside the request code, keeps each deep-link intent
      // distinct, so pending intents from separate notifications are not merged.
      intent.setAction(String.valueOf(notificationId));
      intent.setClass(this, EditionCarouselActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("DEEPLINK", deeplink);
      // Both branches put the parents declared for MainActivity in the manifest beneath the
      // carousel, which shapes back navigation after a tap.
      taskStackBuilder.addParentStack(MainActivity.class);
    } else {
      intent = new Intent(this, EditionCarouselActivity.class);
      intent.setAction(Intent.ACTION_MAIN);
      intent.addCategory(Intent.CATEGORY_LAUNCHER);
      // CLEAR_TOP with SINGLE_TOP brings an existing carousel forward instead of stacking a new
      // one.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      taskStackBuilder.addParentStack(MainActivity.class);
    }
    taskStackBuilder.addNextIntent(intent);
    return taskStackBuilder;
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private static void setPublicVisibility(NotificationCompat.Builder notificationBuilder) {
    notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
  }

  private void showNotification(String message, PendingIntent pendingIntent, int notificationId) {
    // Channels exist only from API 26. Creating a channel with an existing id does not duplicate
    // it, so this can run for every notification.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

      NotificationChannel channel =
          new NotificationChannel(
              "Newspaper_App", "Newspaper App", NotificationManager.IMPORTANCE_DEFAULT);
      notificationManager.createNotificationChannel(channel);

      notificationBuilder
          .setSmallIcon(R.drawable.ic_notification)
          .setContentTitle(getString(R.string.app_name))
          .setContentText(message)
          .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
          .setContentIntent(pendingIntent)
          .setDefaults(Notification.DEFAULT_ALL)
          .setChannelId("Newspaper_App")
          .setAutoCancel(true);
    } else {

      notificationBuilder
          .setSmallIcon(R.drawable.ic_notification)
          .setContentTitle(getString(R.string.app_name))
          .setContentText(message)
          .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
          .setContentIntent(pendingIntent)
          .setDefaults(Notification.DEFAULT_ALL)
          .setAutoCancel(true);
    }
    // Public visibility shows the full message on the lock screen.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      setPublicVisibility(notificationBuilder);
    }
    notificationManager.notify(notificationId, notificationBuilder.build());
  }

  private boolean hasData(Map<String, String> message) {
    return message != null;
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    log.d("Firebase Push received from: " + remoteMessage.getFrom());

    // Only a payload with non-empty message text produces a notification. Other messages are
    // logged and dropped.
    Map<String, String> data = remoteMessage.getData();
    String message = data.get("message");
    String deeplink = data.get("adb_deeplink");

    if (hasData(data) && !TextUtils.isEmpty(message)) {
      int notificationId = randomNotificationId();

      // Build an Intent for the top activity in the task stack
      TaskStackBuilder taskStackBuilder =
          createIntentStack(data, message, deeplink, notificationId);

      // Get the PendingIntent containing the entire back stack
      PendingIntent pendingIntent =
          taskStackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);

      // Show the notification
      showNotification(message, pendingIntent, notificationId);
    }
  }
}
