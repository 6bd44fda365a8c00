package app.base.common.util;

import android.content.Context;
import android.os.Environment;

public class CacheDirUtils {

    /**
     * Uses the external cache when storage is mounted or not removable, and the internal cache
     * otherwise.
     */
    public static String getDiskCacheDir(Context context) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getAbsolutePath();
        } else {
            cachePath = context.getCacheDir().getAbsolutePath();
        }
        return cachePath;
    }
}
