/*
 * Downloads a file over HTTP into an app cache folder and looks up files there, on external
 * storage under WelvalorBgm/dir, and in the shared Download folder. A cached file is named by the
 * MD5 hex of a caller's key, so downloadMusicToCache(key) and getCachePathFileMD5(key) meet at the
 * same path. cachePath is filled only by createCacheDir, which every cache method calls first and
 * which needs the context given to the three-argument constructor. The external-storage lookups
 * use only dir and need no context.
 */
package cn.welvalor.lightmusic.tool;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.welvalor.lightmusic.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Resolves file paths either under the app's cache folder for dir or under WelvalorBgm/dir on
 * external storage.
 */
public class Download extends BaseActivity {
    private static final String TAG = "【tool/Download】";
    private String downloadAddress;
    private final String appSDRootPath = "WelvalorBgm";
    private String cachePath;
    private final String dir;
    /**
     * Null when the single-argument constructor is used, so such an instance only supports the
     * SD-card and Download lookups.
     */
    private Context context;

    public Download(Context context, String downloadAddress, String dir) {
        this.context = context;
        this.downloadAddress = downloadAddress;
        this.dir = dir;
    }

    /**
     * only for dir,it is not file
     * @param dir dir name
     */
    public Download(String dir) {
        this.dir = dir;
    }

    /**
     * Enqueues the request on the inherited okHttpClient and returns at once; the file is written
     * later on OkHttp's callback thread. A null fileName names the file by the MD5 of the current
     * time in milliseconds, a name no later lookup can rebuild.
     */
    public void downloadMusicToCache(String fileName) {
        Request request = new Request.Builder().url(downloadAddress).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse runs for every HTTP status. An error status such as 404 carries no
                // file, so nothing is written and an earlier file stays.
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                // Sets cachePath before the next lines read it.
                createCacheDir();
                String name = null;
                try {
                    if (fileName == null) {
                        name = MD5.stringMD5(System.currentTimeMillis() + "");
                    } else {
                        name = MD5.stringMD5(fileName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                File file = new File(cachePath, name);
                // Deleting then recreating replaces any earlier download under the same key
                // instead of writing over part of it.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                byte[] buf = new byte[2048];
                Log.v(TAG, "开始下载：" + cachePath + "/" + name);
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A stream that breaks partway leaves no partial file to pass as complete.
                    file.delete();
                } finally {
                    try {
                        if (is != null) is.close();
                        if(fos != null) fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
    }

    /**
     * Returns cachePath/md5(fileName) when that file exists, otherwise null; the key "song" gives
     * a path ending in the 32-character lowercase MD5 hex of "song".
     */
    public String getCachePathFileMD5(String fileName) {
        String name = null;
        try {
            name = MD5.stringMD5(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        createCacheDir();
        File file = new File(cachePath, name);
        if(file.exists()){
            return cachePath + "/" + name;
        }
        return null;
    }

    public String getSDcardPathFile(String file) {
        File cardDir = Environment.getExternalStorageDirectory();
        // For dir "music" and file "a.mp3" this is <external root>/WelvalorBgm/music/a.mp3.
        String filePath = cardDir.getAbsolutePath() + "/" + appSDRootPath + "/" +
                dir + "/" + file;
        File f = new File(filePath);
        if(f.exists()){
            return filePath;
        }
        return null;
    }

    /**
     * 存放在Download中
     * @param name 文件名
     * @return 文件路径，不存在时为null
     */
    public String getDownloadFile(String name) {
        File cardDir = Environment.getExternalStorageDirectory();
        // Looks in the shared Download folder; dir plays no part here.
        String filePath = cardDir.getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name;
        File f = new File(filePath);
        if(f.exists()){
            return filePath;
        }
        return null;
    }

    /**
     * Returns this so a lookup can be chained after the folder is created.
     */
    public Download createSDcardDir() {
        File cardDir = Environment.getExternalStorageDirectory();
        String dirPath = cardDir.getAbsolutePath() + "/" + appSDRootPath + "/" + dir;
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            //按照指定的路径创建文件夹
            dirFile.mkdirs();
        }
        return this;
    }

    public void createCacheDir() {
        String cache;
        // Uses the app-specific external files folder for dir when external storage is mounted or
        // built in, otherwise the internal file path from getFileStreamPath(dir). requireNonNull
        // turns a null external folder into a NullPointerException.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cache = Objects.requireNonNull(context.getExternalFilesDir(dir)).getPath();
        } else {
            cache = context.getFileStreamPath(dir).getPath();
        }
        File dirFile = new File(cache);
        if (!dirFile.exists()) {
            //按照指定的路径创建文件夹
            dirFile.mkdirs();
        }
        // Assigned only after the folder exists, so callers that build paths from cachePath find
        // the folder in place.
        cachePath = cache;
    }

    /**
     * Returns the folder path only if it already exists; unlike createSDcardDir it creates
     * nothing.
     */
    public String getSDcardDirPath(){
        File cardDir = Environment.getExternalStorageDirectory();
        String dirPath = cardDir.getAbsolutePath() + "/" + appSDRootPath + "/" + dir;
        if(new File(dirPath).exists()){
            return dirPath;
        }
        return null;
    }

}
