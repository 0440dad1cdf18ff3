/*
 * Mirrors MemoryFile so the FileDescriptor behind one can be obtained.
 */
package cynotra.android.os;

import java.io.FileDescriptor;

import cynotra.CynoTraClass;
import cynotra.CynoTraMethod;

public class MemoryFile {
    public static Class<?> TYPE = CynoTraClass.load(MemoryFile.class, "android.os.MemoryFile");

    public static CynoTraMethod<FileDescriptor> getFileDescriptor;
}
