/*
 * Writes and reads whole text files on external storage, and each does so only when
 * WRITE_EXTERNAL_STORAGE is granted. Both first look at StoragePaths.storageDir: writing creates
 * it if needed, while reading returns an empty string if it is absent. The file is named by the
 * caller's full path, not joined to that directory. Failures are printed and swallowed, so callers
 * get no error signal.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileStorage {
    public static final String logTag = "";

    public static void writeToFile(Context context, String content, String filename) {
        String log;
        // checkSelfPermission returns 0 (PERMISSION_GRANTED) when the permission is held; any
        // other result skips the write without notice.
        if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            return;
        }
        try {
            File path = new File(StoragePaths.storageDir);
            if (!path.exists()) {
                path.mkdirs();
            }
            if (AppFlags.debugEnabled) {
                log = "writeToFile filePath:" + filename;
            }
            File file = new File(filename);
            if (!file.exists()) {
                file.createNewFile();
            }
            OutputStreamWriter outw = new OutputStreamWriter(new FileOutputStream(file));
            outw.write(content, 0, content.length());
            outw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String readFromFile(Context context, String filePath) {
        String ret = "";
        try {
            if (ContextCompat.checkSelfPermission(context.getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                return "";
            }
            AppLog.log(logTag, "READ FILE: " + filePath);
            File path = new File(StoragePaths.storageDir);
            if (!path.exists()) {
                return "";
            }
            File file = new File(filePath);
            if (!file.exists()) {
                return "";
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            // Lines are joined with no separator, so a file holding lines "a" and "b" reads back
            // as "ab".
            while (true) {
                String line = reader.readLine();
                String receiveString = line;
                if (line != null) {
                    ret = ret + receiveString;
                } else {
                    reader.close();
                    return ret;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returns whatever was read before the failure, or the empty string if nothing was
            // read.
            return ret;
        }
    }
}
