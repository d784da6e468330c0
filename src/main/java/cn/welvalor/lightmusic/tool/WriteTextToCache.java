/*
 * Saves strings to files and reads them back. The file name is the key passed through
 * MD5.stringMD5. The directory is the app's external files directory for dir when external storage
 * is mounted or not removable, and the internal file path for dir otherwise. save and load use the
 * same test and the same name transform, so load finds what save wrote. Errors are printed, not
 * thrown.
 */
package cn.welvalor.lightmusic.tool;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 把文字信息缓存到文件中的工具类
 */
public class WriteTextToCache {

    private final Context context;

    /**
     * The subdirectory name handed to getExternalFilesDir or getFileStreamPath.
     */
    private final String dir;

    /**
     * Overwritten by each call: save stores the directory path, while load stores the full file
     * path.
     */
    private String cachePath;

    public WriteTextToCache(Context context, String dir) {
        this.context = context;
        this.dir = dir;
    }

    /**
     * Replaces any earlier content for the same name, because FileWriter opens without append; on
     * failure nothing is written and the caller is not told.
     */
    public void save(String fileContent, String fileName) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(fileContent);
        if ("mounted".equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalFilesDir(dir).getPath();
        } else {
            cachePath = context.getFileStreamPath(dir).getPath();
        }

        try {
            // Transforming the name inside the try means a failure here skips the write entirely.
            fileName = MD5.stringMD5(fileName);
            try (FileWriter fileWriter = new FileWriter(cachePath + "/" + fileName)) {
                fileWriter.write(buffer.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String load(String key) {
        try {
            key = MD5.stringMD5(key);
        } catch (Exception e) {
            e.printStackTrace();
            // After a failed transform the path ends in "/null".
            key = null;
        }
        if ("mounted".equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()){
            // Concatenating the File uses its path string, matching the directory that save writes
            // to.
            cachePath = context.getExternalFilesDir(dir) + "/" + key;
        } else {
            cachePath = context.getFileStreamPath(dir) + "/" + key;
        }

        File file = new File(cachePath);
        // A missing file gives null, while a read error gives "", because string is only set after
        // a complete read.
        if (file.exists()){
            StringBuffer buffer;
            // The file is read in chunks of up to 1024 chars.
            char[] chars = new char[1024];
            String string = "";
            try (InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
                 BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
                buffer = new StringBuffer();
                // Read in blocks, not lines, so line breaks stay: saved "a\nb" loads as "a\nb".
                for (int count; (count = bufferedReader.read(chars)) != -1; ) {
                    buffer.append(chars, 0, count);
                }
                string = buffer.toString();
                return string;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return string;
        }
        return null;
    }
}
