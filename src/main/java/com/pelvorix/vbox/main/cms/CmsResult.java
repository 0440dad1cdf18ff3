/*
 * Minimal result type: a raw data string and a success flag, with empty reset and parseJson hooks.
 */
package com.pelvorix.vbox.main.cms;

import org.json.JSONObject;

public class CmsResult {
    public String data;
    public boolean success;

    @Override
    public String toString() {
        return super.toString();
    }

    public void reset() {
    }

    public void parseJson(JSONObject obj) throws Exception{
    }
}
