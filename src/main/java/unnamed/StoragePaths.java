/*
 * Sets the storage directory to the external storage root followed by two separators, and places a
 * text file path inside it.
 */
package unnamed;

import android.os.Environment;

import java.io.File;

public class StoragePaths {
    public static final String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "" + File.separator;
    public static final String textFilePath = (storageDir + "t.txt");

    static {
        String altTextFilePath = storageDir + "at.txt";
    }
}
