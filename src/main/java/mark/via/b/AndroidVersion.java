package mark.via.b;

import android.os.Build;
import android.os.Environment;

/**
 * The platform version and the external storage root, under the names the callers use.
 */
public final class AndroidVersion {
    public static final int version = Build.VERSION.SDK_INT;
    public static final int SDK_INT = Build.VERSION.SDK_INT;
    public static final String downloadDir = Environment.getExternalStorageDirectory().getPath();
    public static final String homeUrl = downloadDir;
    public static final String PREFIX = downloadDir;
}
