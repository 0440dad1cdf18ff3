/*
 * Base for receivers that declare their intent filter once and can attach it either to a given
 * Context or to the permission-guarded LocalBroadcast; register and unregister must be paired on
 * the same path.
 */
package com.pelvorix.vbox.main.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    /**
     * 在context上注册
     */
    public void register(Context context) {
        context.registerReceiver(this, getIntentFilter());
    }

    /**
     * 解除在context上注册
     */
    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    /**
     * 在LocalBroadCast上注册
     */
    public void registerLocal() {
        IntentFilter intentFilter = getIntentFilter();
        LocalBroadcast manager = LocalBroadcast.getInstance();
        // Only the actions of the filter are carried over, one registration per action; categories
        // or data in the filter are not.
        for (int i = 0; i < intentFilter.countActions(); i++) {
            String action = intentFilter.getAction(i);
            manager.registerReceiver(this, action);
        }
    }

    /**
     * 从LocalBroadCast上解除注册
     */
    public void unregisterLocal() {
        LocalBroadcast.getInstance().unregisterReceiver(this);
    }

    /**
     * 获取该Receiver所对应得Filter
     */
    protected abstract IntentFilter getIntentFilter();
}
