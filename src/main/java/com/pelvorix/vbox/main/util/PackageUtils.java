/*
 * Static helpers for installed packages and user feedback. Package queries go through
 * PackageManager and report a missing package as false, -1 or an empty string instead of throwing.
 * Install and uninstall are handed to system activities through intents. Feedback support gathers
 * device details from ClientUtils, PreferenceHelper and TokenProvider into either an email intent
 * or a plain string.
 */
package com.pelvorix.vbox.main.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvorix.vbox.client.ClientUtils;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.InfoDialog;
import com.pelvorix.vbox.main.home.models.FeedbackSubject;

import java.io.File;
import java.util.List;

import dgb.token.TokenProvider;

public class PackageUtils {

   /**
    * Looks the package up with no extra flags. NameNotFoundException is logged and leaves
    * packageInfo null, so an absent package yields false.
    */
   public static boolean isPackageInstalled(Context context,String pkgName){
      PackageInfo packageInfo = null;
      try {
         packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
      }catch (PackageManager.NameNotFoundException e){
         e.printStackTrace();
      }
      return packageInfo == null ? false : true;
   }

   public static void installApk(Context context,String filePath){
      if (TextUtils.isEmpty(filePath))
         return;
      Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
      Uri dataUri = Uri.fromFile(new File(filePath));
      intent.setData(dataUri);
      context.startActivity(intent);
   }

   public static void uninstallPackage(Context context,String paramString)
   {
      if (TextUtils.isEmpty(paramString))
         return;

         Intent localIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);

      // ACTION_UNINSTALL_PACKAGE takes the target as a package: URI, for example
      // "package:com.example.app".
      localIntent.setData(Uri.parse("package:" + paramString) );

      try
      {
         context.startActivity(localIntent);
      }
      catch (ActivityNotFoundException localActivityNotFoundException){
         localActivityNotFoundException.printStackTrace();
      }
   }

   public static void showInfoDialog(Activity activity) {
      InfoDialog sDialog = new InfoDialog(activity);
      sDialog.show();
   }

   @Deprecated
   public static void sendFeedbackEmail(Activity activity,List<FeedbackSubject> subjectList, String body) {
      // A null activity returns at once, because the activity supplies resources, the package
      // manager and the launch context.
      if (activity == null) return;
      //定义标题
      StringBuilder title = new StringBuilder("");
      // The subject joins each subject key followed by ';': keys "crash" and "ui" give
      // "crash;ui;". A null or empty list falls back to the feedback string resource.
      if (subjectList != null && subjectList.size() > 0) {
         for(FeedbackSubject subject : subjectList) {
            title.append(subject.getKey());
            title.append(";");
         }
      }else {
         title.append(activity.getResources().getString(R.string.feedback));
      }

      Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
      // ACTION_SENDTO with a bare mailto: URI limits handlers to email apps; the recipient goes in
      // EXTRA_EMAIL.
      emailIntent.setData(Uri.parse("mailto:"));
      emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@support.example"});
      emailIntent.putExtra(Intent.EXTRA_SUBJECT, title.toString());
      // The body starts from the user's text, or empty if there is none. Each later detail is
      // appended on its own line only when non-empty, and three newlines come before the stored
      // user action.
      StringBuilder builder = new StringBuilder(TextUtils.isEmpty(body)?"":body);
      String userAction = PreferenceHelper.getInstance().getString("feedback_user_action");
      if (!TextUtils.isEmpty(userAction)) {
         builder.append("\n");
         builder.append("\n");
         builder.append("\n");
         builder.append(userAction);
      }
      String packageName = PreferenceHelper.getInstance().getString("launch_app_packagename");
      if (!TextUtils.isEmpty(packageName)) {
         builder.append("\n");
         builder.append(packageName);
         builder.append(" ");
         // Version code of the stored launch package, or -1 if that package is no longer
         // installed.
         builder.append(getVersionCode(packageName));
      }
      String model = ClientUtils.getDeviceModel();
      if (!TextUtils.isEmpty(model)) {
         builder.append("\n");
         builder.append(model);
      }
      String os = ClientUtils.getOsVersion();
      if (!TextUtils.isEmpty(os)) {
         builder.append("\n");
         builder.append(os);
      }
      String version = ClientUtils.getAppVersionName(activity);
      if (!TextUtils.isEmpty(version)) {
         builder.append("\n");
         builder.append(version);
      }
      String display = ClientUtils.getScreenResolution(activity);
      if (!TextUtils.isEmpty(display)) {
         builder.append("\n");
         builder.append(display);
      }
      String token = TokenProvider.getToken(ESApplication.getInstance());
      if (!TextUtils.isEmpty(token)) {
         builder.append("\n");
         builder.append("tok:").append(token);
      }
      builder.append("\n");
      // The Google Play services line is always appended; without that package it reads "gmsv:-1
      // n:".
      builder.append("gmsv:").append(getVersionCode("com.google.android.gms")).append(" n:").append(getVersionName("com.google.android.gms"));
      emailIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());

      // resolveActivity returns null when no app handles mailto:, so a toast reports the failure
      // and startActivity is not called.
      if (emailIntent.resolveActivity(activity.getPackageManager()) != null) {
         activity.startActivity(emailIntent);
      } else {
         Toast.makeText(activity, R.string.send_email_fail, Toast.LENGTH_SHORT).show();
      }

   }

   /**
    * Builds a device summary from the application instance instead of an activity. With every
    * value present it gives "\ndevice:<model>  OS:<os>  V:<version>  dis:<display>
    * tok:<token>\ngmsv:<code> n:<name>". Each empty value drops its label and separator, so a
    * missing model removes the leading newline and the string starts with "  OS:".
    */
   public static String buildDeviceInfo() {
      StringBuilder builder = new StringBuilder("");
      String model = ClientUtils.getDeviceModel();
      if (!TextUtils.isEmpty(model)) {
         builder.append("\n");
         builder.append("device:").append(model);
      }
      String os = ClientUtils.getOsVersion();
      if (!TextUtils.isEmpty(os)) {
         builder.append("  ");
         builder.append("OS:").append(os);
      }
      String version = ClientUtils.getAppVersionName(ESApplication.getInstance());
      if (!TextUtils.isEmpty(version)) {
         builder.append("  ");
         builder.append("V:").append(version);
      }
      String display = ClientUtils.getScreenResolution(ESApplication.getInstance());
      if (!TextUtils.isEmpty(display)) {
         builder.append("  ");
         builder.append("dis:").append(display);
      }
      String token = TokenProvider.getToken(ESApplication.getInstance());
      if (!TextUtils.isEmpty(token)) {
         builder.append("  ");
         builder.append("tok:").append(token);

      }
      builder.append("\n");
      builder.append("gmsv:").append(getVersionCode("com.google.android.gms")).append(" n:").append(getVersionName("com.google.android.gms"));

      return builder.toString();
   }

   /**
    * Returns -1 for an empty name or a package that is not installed, so callers can append the
    * result directly.
    */
   public static int getVersionCode(String pkgName){
      if (TextUtils.isEmpty(pkgName))
         return -1;
      PackageManager pm = ESApplication.getInstance().getPackageManager();
      PackageInfo pkgInfo = null;
      try
      {
         pkgInfo = pm.getPackageInfo(pkgName, 0);
      } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
         localNameNotFoundException.printStackTrace();
         return -1;
      }
      return pkgInfo.versionCode;
   }

   /**
    * Mirrors getVersionCode but returns versionName, with "" for an empty name or a missing
    * package.
    */
   public static String getVersionName(String pkgName){
      if (TextUtils.isEmpty(pkgName))
         return "";
      PackageManager pm = ESApplication.getInstance().getPackageManager();
      PackageInfo pkgInfo = null;
      try
      {
         pkgInfo = pm.getPackageInfo(pkgName, 0);
      } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
         localNameNotFoundException.printStackTrace();
         return "";
      }
      return pkgInfo.versionName;
   }
}
