// Stand-in for androidx.core's EnvironmentCompat (not served here): the called members, on the platform's own calls.
package androidx.core.os;

import android.os.Environment;

import java.io.File;

public class EnvironmentCompat {
    public static String getStorageState(File path) {
        return Environment.getExternalStorageState(path);
    }
}
