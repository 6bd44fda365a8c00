package app.base.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CacheDirUtils {

    /**
     * Uses the external cache when storage is mounted or not removable and the external cache
     * directory is available, and the internal cache otherwise.
     */
    public static String getDiskCacheDir(Context context) {
        String cachePath;
        File externalCacheDir = null;
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable())
                && (externalCacheDir = context.getExternalCacheDir()) != null) {
            cachePath = externalCacheDir.getAbsolutePath();
        } else {
            cachePath = context.getCacheDir().getAbsolutePath();
        }
        return cachePath;
    }
}
