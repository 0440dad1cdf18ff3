/*
 * Sits between a notification and the virtual app's own PendingIntent. createNotificationIntent
 * wraps the app's PendingIntent, together with the user id, package, notification id, tag and a
 * position marker, in a PendingIntent that opens this activity. When that fires, onCreate reports
 * a delete or a click to the service proxies according to the position, sends the wrapped
 * PendingIntent if there is one, and always finishes without showing anything.
 */
package com.pelvorix.vbox.client.stub;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvorix.vbox.server.esservice.am.ActivityManagerProxy;
import com.pelvorix.vbox.server.esservice.notification.NotificationManagerProxy;

public class NoticeDelegateActivity extends Activity {
    private static final String EXTRA_PACKAGER_NAME="extra_packager_name";
    private static final String EXTRA_PENDING_INTENT="pendingintent";
    private static final String EXTRA_VUID="notification_vuid";
    private static final String EXTRA_NOTIFICATION_ID="notification_id";
    private static final String EXTRA_TAG="notification_tag";
    private static final String EXTRA_POSITION="notification_position";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        if(intent==null){
          finish();
          return;
        }
        String packager=intent.getStringExtra(EXTRA_PACKAGER_NAME);
        if(packager==null){
            finish();
            return;
        }
        PendingIntent pendingIntent= intent.getParcelableExtra(EXTRA_PENDING_INTENT);
        // A missing user id or notification id reads as 0.
        int vuid=getIntent().getIntExtra(EXTRA_VUID,0);
        int id=getIntent().getIntExtra(EXTRA_NOTIFICATION_ID,0);
        String tag= getIntent().getStringExtra(EXTRA_TAG);
        String position=getIntent().getStringExtra(EXTRA_POSITION);
        // Only "_delete" and "_all" are reported; any other position just forwards the wrapped
        // intent.
        if(TextUtils.equals(position,"_delete")){
            ActivityManagerProxy.get().onNotificationDeleted(vuid,packager,id,tag);
        }else if(TextUtils.equals(position,"_all")){
            NotificationManagerProxy.get().handleNotificationClick(vuid,packager,id,tag);
        }
        // The delete or click above has already been reported even when no PendingIntent was
        // wrapped.
        if(pendingIntent==null){
            finish();
            return;
        }
        try {
            pendingIntent.send();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    public static PendingIntent createNotificationIntent(Context context, int vuid, String packager, int id, String tag, String position, PendingIntent pendingIntent) {
        Intent intent=new Intent().setComponent(new ComponentName(context.getPackageName(), NoticeDelegateActivity.class.getName()));
        // PendingIntent matching ignores extras, so this action keeps each notification distinct;
        // vuid 0, "com.a", id 5, null tag and "_delete" give "0_com.a_5_null_delete". Without it,
        // request code 0 and FLAG_UPDATE_CURRENT would make all notifications share one
        // PendingIntent whose extras are overwritten.
        intent.setAction(String.format("%d_%s_%d_%s",vuid,packager,id,tag+position));
        if(pendingIntent!=null){
            intent.putExtra(EXTRA_PENDING_INTENT,pendingIntent);
        }
        intent.putExtra(EXTRA_VUID,vuid);
        intent.putExtra(EXTRA_NOTIFICATION_ID,id);
        // A null tag is not stored, so onCreate reads it back as null.
        if(tag!=null) intent.putExtra(EXTRA_TAG,tag);
        intent.putExtra(EXTRA_POSITION,position);
        intent.putExtra(EXTRA_PACKAGER_NAME,packager);
        return PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
