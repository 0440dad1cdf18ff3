/*
 * Builds and posts notifications from options held in instance fields, which chainable setters
 * fill and every build or show call reads. On Android O and later the constructor registers one
 * default channel, and buildNotification and showNotification use the platform
 * Notification.Builder there and NotificationCompat.Builder below O. showLegacyNotification always
 * takes the compat path. After building, each int in the flags array is OR-ed into
 * Notification.flags. Options stay in the fields, so they carry over to every later notification
 * from the same instance: configure first, then build or show.
 */
package com.pelvorix.vbox.main.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

/**
 * Extends ContextWrapper so that getSystemService and getApplicationContext resolve against the
 * context passed to the constructor.
 */
public class NotificationHelper extends ContextWrapper {
   private static final String CHANNEL_NAME = "Default_Channel";
   public static final String CHANNEL_ID = "default";
   private NotificationManager notificationManager;
   private boolean ongoing = false;
   private RemoteViews contentView = null;
   private PendingIntent contentIntent = null;
   private String ticker = "";
   private int priority = NotificationCompat.PRIORITY_DEFAULT;
   private boolean onlyAlertOnce = false;
   /**
    * Zero means unset: the builders call setWhen only when the value is nonzero, so otherwise the
    * builder's own timestamp stays.
    */
   private long when = 0;
   private Uri sound = null;
   /**
    * Extra Notification flag bits, OR-ed in after build. Null or empty adds none; for example
    * {FLAG_NO_CLEAR, FLAG_INSISTENT} sets both bits.
    */
   private int[] flags =null;
   /**
    * Zero means setDefaults is never called; otherwise this is a bitmask of Notification DEFAULT_*
    * values.
    */
   private int defaults =0;
   /**
    * Only createBuilder reads this, so it has effect only on the O-and-later path.
    */
   private long[] vibratePattern=null;
   public NotificationHelper(Context context) {
      super(context);
      // Channels exist only from API 26, so the channel is registered here before any builder
      // names CHANNEL_ID.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         createChannel();
      }
   }

   @TargetApi(Build.VERSION_CODES.O)
   private void createChannel() {
      // Creating a channel with an ID that already exists does not add a second channel, so
      // building this helper again reuses "default".
      NotificationChannel androidChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
// Sets whether notifications posted to this channel should display notification lights
      androidChannel.enableLights(true);
// Sets whether notification posted to this channel should vibrate.
      androidChannel.enableVibration(true);
// Sets the notification light color for notifications posted to this channel
      androidChannel.setLightColor(Color.RED);
// Sets whether notifications posted to this channel appear on the lockscreen or not
      androidChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
      androidChannel.shouldShowLights();
      // Notifications on this channel may sound through Do Not Disturb. The vibration pattern
      // waits 100 ms, vibrates for 100 ms, then pauses for 200 ms.
      androidChannel.setBypassDnd(true);
      androidChannel.setVibrationPattern(new long[]{100, 100, 200});
      androidChannel.canBypassDnd();
      androidChannel.canShowBadge();
      androidChannel.getAudioAttributes();
      androidChannel.getGroup();

      getNotificationManager().createNotificationChannel(androidChannel);
   }

   /**
    * Fetches the system NotificationManager on first use and caches it, so later calls return the
    * same instance.
    */
   public NotificationManager getNotificationManager() {
      if (notificationManager == null) {
         notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      }
      return notificationManager;
   }

   public void cancelAll2() {
      getNotificationManager().cancelAll();
   }

   /**
    * Builds without posting and leaves display to the caller. Uses the same builder choice and
    * flag merge as showNotification.
    */
   public Notification buildNotification(String title, String body, int icon) {
      Notification nb;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         nb = createBuilder(title, body,
                 icon)
                 .build();
      }else {
         nb = createCompatBuilder(title, body,
                 icon)
                 .build();
      }
      // OR-ing keeps the flags the builder already set, such as FLAG_AUTO_CANCEL from
      // setAutoCancel(true). Adding FLAG_NO_CLEAR, for example, leaves auto-cancel in place.
      if (flags!=null && flags.length>0){
         for (int i=0;i<flags.length;i++) {
            nb.flags |= flags[i];
         }
      }
      return nb;
   }

   public void showNotification(int notificationId, String title, String body,int icon) {
      Notification nb;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         nb = createBuilder(title, body,
                 icon)
                 .build();
      }else {
         nb = createCompatBuilder(title, body,
                 icon)
                 .build();
      }
      if (flags!=null && flags.length>0){
         for (int i=0;i<flags.length;i++) {
            nb.flags |= flags[i];
         }
      }
      // Posting with an ID that is already shown replaces that notification instead of adding
      // another.
      getNotificationManager().notify(notificationId, nb);
   }

   /**
    * Always uses NotificationCompat, even on O and later, where the compat builder still attaches
    * CHANNEL_ID.
    */
   public void showLegacyNotification(int notificationId, String title, String body,int icon) {
      Notification nb = createCompatBuilder(title, body,
              icon)
              .build();

      if (flags!=null && flags.length>0){
         for (int i=0;i<flags.length;i++) {
            nb.flags |= flags[i];
         }
      }
      getNotificationManager().notify(notificationId, nb);
   }

   /**
    * Copies the current field values onto a NotificationCompat builder. Optional fields apply only
    * when set: non-null, a non-empty ticker, or a nonzero when or defaults. Below O the
    * constructor without a channel is used.
    */
   private NotificationCompat.Builder createCompatBuilder(String title, String body, int icon) {
      NotificationCompat.Builder builder = null;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
      }else{
         builder = new NotificationCompat.Builder(getApplicationContext());
         builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
      }
      builder.setContentTitle(title);
      builder.setContentText(body);
      builder.setSmallIcon(icon);

      // The priority field replaces the value set above; on O and later the channel importance
      // governs instead.
      builder.setPriority(priority);
      builder.setOnlyAlertOnce(onlyAlertOnce);
      builder.setOngoing(ongoing);
      if (contentView != null){
         builder.setContent(contentView);
      }
      if (contentIntent != null){
         builder.setContentIntent(contentIntent);
      }
      if (ticker != null && ticker.length()>0){
         builder.setTicker(ticker);
      }
      if (when != 0){
         builder.setWhen(when);
      }
      if (sound != null){
         builder.setSound(sound);
      }
      if (defaults != 0){
         builder.setDefaults(defaults);
      }
      // Auto-cancel dismisses the notification when the user taps it.
      builder.setAutoCancel(true);
      return builder;
   }

   @RequiresApi(Build.VERSION_CODES.O)
   private Notification.Builder createBuilder(String title, String body, int icon) {
      Notification.Builder builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
              .setContentTitle(title)
              .setContentText(body)
              .setSmallIcon(icon)
              .setOngoing(ongoing)
              .setPriority(priority)
              .setOnlyAlertOnce(onlyAlertOnce)
              .setAutoCancel(true);
      if (contentView != null){
         builder.setContent(contentView);
      }
      if (contentIntent != null){
         builder.setContentIntent(contentIntent);
      }
      if (ticker != null && ticker.length()>0){
         builder.setTicker(ticker);
      }
      if (when != 0){
         builder.setWhen(when);
      }
      if (sound != null){
         builder.setSound(sound);
      }
      if (defaults != 0){
         builder.setDefaults(defaults);
      }
      if (vibratePattern != null){
         builder.setVibrate(vibratePattern);
      }
      return builder;
   }

   /**
    * Each setter stores its value on this instance and returns the instance for chaining. It
    * affects only notifications built afterwards.
    */
   public NotificationHelper setOngoing2(boolean ongoing) {
      this.ongoing = ongoing;
      return this;
   }

   public NotificationHelper setContentView(RemoteViews contentView) {
      this.contentView = contentView;
      return this;
   }

   public NotificationHelper setContentIntent(PendingIntent contentIntent) {
      this.contentIntent = contentIntent;
      return this;
   }

   public NotificationHelper setTicker(String ticker) {
      this.ticker = ticker;
      return this;
   }

   public NotificationHelper setPriority2(int priority) {
      this.priority = priority;
      return this;
   }

   public NotificationHelper setOnlyAlertOnce2(boolean onlyAlertOnce) {
      this.onlyAlertOnce = onlyAlertOnce;
      return this;
   }

   public NotificationHelper setWhen(long when) {
      this.when = when;
      return this;
   }

   public NotificationHelper setSound(Uri sound) {
      this.sound = sound;
      return this;
   }

   public NotificationHelper setDefaults(int defaults) {
      this.defaults = defaults;
      return this;
   }

   public NotificationHelper setVibratePattern(long[] vibratePattern) {
      this.vibratePattern = vibratePattern;
      return this;
   }

   /**
    * Varargs: calling setFlags() with no arguments stores an empty array, which adds no flags. A
    * later call replaces the array instead of adding to it.
    */
   public NotificationHelper setFlags(int... flags) {
      this.flags = flags;
      return this;
   }
}
