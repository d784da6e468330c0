/*
 * Measures and empties the app's file directory used as a cache. The directory is chosen once in
 * the constructor. getCacheSize sums file lengths recursively, and clearCache deletes the files
 * and then measures again.
 */
package cn.welvalor.lightmusic.tool;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * 缓存管理
 */
public class CacheManagerUtils {
    private final String CACHE_PATH;

    public CacheManagerUtils(Context context) {
        String path = "";
        // External app files are used when storage is mounted or built in; otherwise the internal
        // files directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            path = context.getExternalFilesDir("").getPath();
        } else {
            path = context.getFileStreamPath("").getPath();
        }
        CACHE_PATH = path;
    }

    public float getCacheSize() {
        float size = getFolderSize(new File(CACHE_PATH));
        // Converts bytes to megabytes rounded to two decimals: 5,767,168 bytes is 5.5 MB, giving
        // 5.5. Anything below 0.005 MB rounds to 0, so 1,000 bytes would show 0 and is raised to
        // 0.01 so a nonzero cache stays visible.
        float cacheSize = Math.round(size / 1024 / 1024 * 100) / 100f;
        if (cacheSize == 0) {
            if(size == 0){
                cacheSize = 0;
            }else{
                cacheSize = 0.01f;
            }
        }
        return cacheSize;
    }

    private long getFolderSize(java.io.File file) {
        long size = 0;
        // Any exception, such as listFiles returning null for an unreadable folder, ends the walk,
        // and the bytes counted so far are returned.
        try {
            java.io.File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public float clearCache() {
        deleteFolderFile(CACHE_PATH, true);
        return getCacheSize();
    }

    private void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        String delPath = files[i].getAbsolutePath();
                        deleteFolderFile(delPath, true);
                    }
                }
                // Only plain files are deleted; folders, including the cache root, are kept and
                // left empty.
                if (deleteThisPath) {
                    if (!file.isDirectory()) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
