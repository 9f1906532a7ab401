/*
 * Dagger members injector that fills FirebasePushReceiver's notificationManager and
 * notificationBuilder fields from providers. injectMembers sets both fields, and each static
 * helper sets one. Every call asks its provider again, so whether instances are shared depends on
 * how the provider is scoped.
 */
package uk.co.tellelio.kindlefire.services.firebase;

import android.app.NotificationManager;
import android.support.v4.app.NotificationCompat;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FirebasePushReceiver_MembersInjector implements MembersInjector<FirebasePushReceiver> {
 private final Provider<NotificationManager> notificationManagerProvider;

 private final Provider<NotificationCompat.Builder> notificationBuilderProvider;

 public FirebasePushReceiver_MembersInjector(Provider<NotificationManager> notificationManagerProvider, Provider<NotificationCompat.Builder> notificationBuilderProvider) {
  // Java assert checks only when assertions are enabled at runtime. Otherwise a null provider is
  // stored and fails later, on get.
  assert notificationManagerProvider != null;
  this.notificationManagerProvider = notificationManagerProvider;
  assert notificationBuilderProvider != null;
  this.notificationBuilderProvider = notificationBuilderProvider;
 }

 public static MembersInjector<FirebasePushReceiver> create(Provider<NotificationManager> notificationManagerProvider, Provider<NotificationCompat.Builder> notificationBuilderProvider) {
  return new FirebasePushReceiver_MembersInjector(notificationManagerProvider, notificationBuilderProvider);
 }

 @Override
 public void injectMembers(FirebasePushReceiver instance) {
  // A null instance is rejected with an explicit NullPointerException before either provider is
  // called.
  if (instance == null) {
   throw new NullPointerException("Cannot inject members into a null reference");
  } else {
   instance.notificationManager = this.notificationManagerProvider.get();
   instance.notificationBuilder = this.notificationBuilderProvider.get();
  }
 }

 public static void injectNotificationManager(FirebasePushReceiver instance, Provider<NotificationManager> notificationManagerProvider) {
  instance.notificationManager = notificationManagerProvider.get();
 }

 public static void injectNotificationBuilder(FirebasePushReceiver instance, Provider<NotificationCompat.Builder> notificationBuilderProvider) {
  instance.notificationBuilder = notificationBuilderProvider.get();
 }
}
