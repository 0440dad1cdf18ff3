/*
 * Hands the raw payload to a new FloatingAssistant's parseConfig and returns null, so listeners
 * get no parsed result.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;

import com.pelvorix.vbox.main.client.assistant.FloatingAssistant;

public class CmsAssistantManager extends CmsManagerBase{

    private Context context;

    public CmsAssistantManager(Context context) {
        super(CmsConfig.appKeyN);
        this.context = context;
    }

    @Override
    protected CmsResult parseData(String content, boolean isDiskInfo) {
        // A fresh instance on each parse, so nothing is kept here between calls.
        FloatingAssistant floatingAssistant = new FloatingAssistant();
        floatingAssistant.parseConfig(content);
        return null;
    }
}
