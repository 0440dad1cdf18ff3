/*
 * Wraps the private "vsdk" SharedPreferences file and writes some values through ProviderPrefs as
 * well. The token lives only in the local file. Data value and time are written to both stores but
 * read back from ProviderPrefs. The notification string lives only in ProviderPrefs, and the
 * notification name is written to both but read from ProviderPrefs.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * preference management
 */
public class PrefsStore {

    public Context context;
    public static PrefsStore instance;

    public PrefsStore(Context context) {
        // The application context is kept so that a passed Activity is not held by this object.
        this.context = context.getApplicationContext();
    }

    public static PrefsStore getInstance(Context context) {
        PrefsStore current = instance;
        // Returns the stored instance when one is set, otherwise a new object; every instance
        // reads and writes the same preference file.
        return current == null ? new PrefsStore(context) : current;
    }

    public final SharedPreferences getPrefs() {
        // The file is fetched on each call; MODE_PRIVATE limits it to this app.
        return context.getSharedPreferences("vsdk", Context.MODE_PRIVATE);
    }

    public String getToken(){
        // Gives an empty string when no token has been saved.
        return getPrefs().getString("vtoken", "");
    }


    public void setToken(String token){
        // apply() writes in the background, so the value is visible in memory at once but may not
        // yet be on disk.
        getPrefs().edit().putString("vtoken", token).apply();
    }

    public void setDataValue(long value){
        getPrefs().edit().putLong("dataValue",value).apply();
        ProviderPrefs.putLong("dataValue",value);
    }

    public void setDataTime(long time){
        getPrefs().edit().putLong("dataTime",time).apply();
        ProviderPrefs.putLong("dataTime",time);
    }

    public long getDataValue(){
        // Read from ProviderPrefs, not the local file, with 0 when unset.
        return ProviderPrefs.getLong("dataValue",0);
    }

    public long getDataTime(){
        return ProviderPrefs.getLong("dataTime",0);
    }

    public String getNotificationString(){
        // The key must match the setter's spelling exactly, or the read misses the value and
        // returns "".
        return ProviderPrefs.getString("NotifaicationString","");
    }

    public void setNotificationString(String str){
        ProviderPrefs.putString("NotifaicationString",str);
    }

    public String getNotificationName(){
        return  ProviderPrefs.getString("NotifaicationName","");
    }
    public void setNotificationName(String str){
        ProviderPrefs.putString("NotifaicationName",str);
        getPrefs().edit().putString("NotifaicationName",str).apply();
    }

}
