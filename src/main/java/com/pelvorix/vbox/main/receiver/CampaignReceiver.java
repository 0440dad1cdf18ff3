/*
 * Reports an "install_referrer" event holding the decoded referrer and the current time. r is the
 * whole decoded referrer only when one "&"-separated pair has exactly the key utm_source and a
 * value; otherwise r is empty. A decoding error ends the method without reporting.
 */
package com.pelvorix.vbox.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.bellevo.ui.statistics.ReportService;

import java.net.URLDecoder;

import org.json.JSONObject;

public class CampaignReceiver extends BroadcastReceiver {
    private static final String TAG = "CampaignReceiver"; //$NON-NLS-1$
    private static final String REFERRER_KEY = "referrer"; //$NON-NLS-1$
    private static final String CAMPAIGN_PREFIX = "campaign_"; //$NON-NLS-1$

    @Override
    public void onReceive(Context context, Intent intent) {
        EsLog.i(TAG, "onReceive intent = " +intent);
        String referrer = intent.getStringExtra(REFERRER_KEY);
        String key = "";
        if (referrer != null) {
            try {
                referrer = URLDecoder.decode(referrer);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            String[] splits = referrer.split("&");
            for (String str : splits) {
                String[] values = str.split("=");
                // "utm_source=google" splits into two parts and qualifies; "utm_source=" splits
                // into one part, because trailing empty strings are dropped, so it does not.
                if (values != null && values.length == 2) {
                    if (values[0].equals("utm_source")) {
                        key = referrer;
                        break;
                    }
                }
            }

            EsLog.i(TAG, "referrer = " + referrer);
        }
        long time = System.currentTimeMillis();
        try {
            JSONObject object = new JSONObject();
            object.put("r", key);
            object.put("r_t", time);
            ReportService.reportEvent("install_referrer",object);
            // With no referrer extra, the trace name ends in "null" and r stays empty.
            TraceHelper.recordEvent("install_referrer-" + referrer);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
