/*
 * Sets up the app process: crash reporting, networking, the per-user Realm database and two
 * notification channels, then starts the link service in the foreground and registers a lifecycle
 * observer. The static instance is set at the start of onCreate, so getInstance returns null until
 * the framework has created the application. The nested callbacks class counts started activities
 * to tell whether any screen is visible. Each time the app returns to the foreground with a
 * logged-in user, it fetches the pod users and opens the support network screen for the first one
 * in an emergency. It cancels that request when the last activity stops.
 */
package com.caltara.ora;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.bugsnag.android.Bugsnag;
import com.caltara.ora.link.communication.OraLinkService;
import com.caltara.ora.main.MainActivity;
import com.caltara.ora.main.dashboard.supportnetwork.SupportNetworkActivity;
import com.caltara.ora.models.PodUser;
import com.caltara.ora.network.NetworkInstance;
import com.caltara.ora.network.NetworkManager;
import com.caltara.ora.network.RequestTag;
import com.caltara.ora.network.requests.GetPodUsersRequest;
import com.caltara.ora.utils.GeneralUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;

public class OraApplication extends Application {

   private static OraApplication instance;

   private boolean foregroundMode;

   public static OraApplication getInstance() {
      return instance;
   }

   @Override public void onCreate() {
      super.onCreate();
      instance = this;
      // Crash reporting is set up first, so failures in the setup steps that follow can be
      // reported.
      setupBugsnag();
      NetworkInstance.init(this);
      setupRealm();
      // Both channels are created before the service starts, because on Android O and later a
      // notification posted to a channel that does not exist yet is not shown.
      setupDefaultNotifications();
      setupEmergencyNotifications();
      // On Android O and later, the service must call startForeground soon after it starts; on
      // older versions ContextCompat falls back to a plain startService.
      ContextCompat.startForegroundService(this, new Intent(this, OraLinkService.class));
      registerActivityLifecycleCallbacks(new OraActivityLifecycleCallbacks());
   }

   /**
    * Reopens MainActivity from a notification. CLEAR_TOP removes the activities above an existing
    * MainActivity instead of stacking a new copy. FLAG_UPDATE_CURRENT with request code 1 reuses
    * any earlier pending intent with that code and replaces its extras.
    */
   public PendingIntent getOpenAppPendingIntent() {
      Intent notificationIntent = new Intent(this, MainActivity.class);
      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      return PendingIntent.getActivity(this, 1, notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);
   }

   /**
    * Sets the application's status to be in the foreground or not
    *
    * @param inForeground if the app is in the foreground or not
    */
   public void setForegroundMode(boolean inForeground) {
      foregroundMode = inForeground;
   }

   /**
    * Returns only what the last setForegroundMode call stored; it is independent of the
    * visible-activity count kept by OraActivityLifecycleCallbacks.
    */
   public boolean isInForegroundMode() {
      return foregroundMode;
   }

   public void setupDefaultNotifications() {
      // Notification channels only exist from Android O (API 26), so on older versions this does
      // nothing.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
         return;
      }
      NotificationChannel channel = new NotificationChannel(OraConsts.NOTIFICATION_CHANNEL_ID,
            OraConsts.NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
      channel.enableLights(true);
      channel.setLightColor(Color.RED);
      channel.setShowBadge(false);
      // Creating a channel whose ID already exists does not change its importance, lights or
      // sound, so edits here only reach fresh installs or a new channel ID.
      getSystemService(NotificationManager.class).createNotificationChannel(channel);
   }

   public void setupEmergencyNotifications() {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
         return;
      }
      // USAGE_ALARM plays the channel's sound on the alarm stream, so it follows the alarm volume
      // rather than the notification volume.
      AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(
            AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_ALARM)
            .build();
      NotificationChannel channel = new NotificationChannel(
            OraConsts.EMERGENCY_NOTIFICATION_CHANNEL_ID, OraConsts.EMERGENCY_NOTIFICATION_CHANNEL_NAME,
            NotificationManager.IMPORTANCE_HIGH);
      channel.enableLights(true);
      channel.setLightColor(Color.RED);
      channel.setShowBadge(false);
      // From Android O the channel's sound is what plays for its notifications, so the alarm sound
      // is set here rather than on each notification.
      channel.setSound(GeneralUtils.getResourceURI(R.raw.alarm_loved_one), audioAttributes);
      getSystemService(NotificationManager.class).createNotificationChannel(channel);
   }

   /**
    * Initializes Realm with a per-user database file when a user is logged in.
    */
   public void setupRealm() {
      // The database file name is built from the user ID, so this runs only for a logged-in user.
      // For user ID 42 the file is 42.realm, which keeps each account's data apart. With no user
      // logged in, nothing is initialized here.
      if (User.getUser().isLoggedIn()) {
         Realm.init(this);
         Realm.setDefaultConfiguration(
               new RealmConfiguration.Builder().name(User.getUser().getId() + ".realm").build());
      }
   }

   private void setupBugsnag() {
      Bugsnag.init(this);
      Bugsnag.setReleaseStage("production");
   }

   public static class OraActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {

      /**
       * Static and shared by all instances. It rises in onActivityStarted and falls in
       * onActivityStopped, so it is zero exactly when no activity sits between those two calls.
       */
      private static int visibleActivityCount;

      /**
       * One tag per callbacks object, shared by every pod-user request it sends, so all of them
       * can be cancelled together when the app leaves the screen.
       */
      private final RequestTag tag = new RequestTag();

      public static boolean isAppVisible() {
         return visibleActivityCount > 0;
      }

      @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

      }

      @Override public void onActivityStarted(Activity activity) {
         // Checked before the count is raised, so the fetch runs only on the step from zero to one
         // visible activity. Starting A (0 to 1) fetches, starting B on top (1 to 2) does not, and
         // stopping A afterwards (2 to 1) leaves the app visible.
         if (!isAppVisible() && User.getUser().isLoggedIn()) {
            GetPodUsersRequest.Callback callback = new GetPodUsersRequest.Callback() {
               @Override public void onGetPodUsersRequestSuccess(ArrayList<PodUser> podUsers) {
                  // A null list is handled as empty, so no emergency is found and nothing is
                  // opened.
                  if (podUsers == null) {
                     podUsers = new ArrayList<>();
                  }
                  Optional<PodUser> optional =
                        Stream.of(podUsers).filter(PodUser::isInEmergency).findFirst();
                  // Only the first pod user in an emergency is shown. The screen is not opened
                  // again if the activity that triggered the fetch is already the support network
                  // screen.
                  if (optional.isPresent() && !(activity instanceof SupportNetworkActivity)) {
                     Intent intent = new Intent(activity, SupportNetworkActivity.class);
                     intent.putExtra(SupportNetworkActivity.EXTRA_SENIOR, optional.get());
                     activity.startActivity(intent);
                  }
               }

               // Failures are ignored; the next step from zero to one visible activity fetches
               // again.
               @Override public void onGetPodUsersRequestFail(String error) {

               }
            };
            new GetPodUsersRequest(User.getUser().getId(), callback, tag).execute();
         }
         visibleActivityCount++;
      }

      @Override public void onActivityResumed(Activity activity) {

      }

      @Override public void onActivityPaused(Activity activity) {

      }

      @Override public void onActivityStopped(Activity activity) {
         visibleActivityCount--;
         // Cancelling when the count reaches zero stops a late success from opening the support
         // network screen while nothing is visible.
         if (!isAppVisible()) {
            NetworkManager.getInstance().cancelRequests(tag);
         }
      }

      @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

      }

      @Override public void onActivityDestroyed(Activity activity) {

      }
   }
}
