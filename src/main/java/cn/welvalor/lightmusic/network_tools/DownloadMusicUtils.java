/*
 * Checks for, fetches and records the track that setMusicInfo last stored. downloadStart posts a
 * notification, then streams the HTTP body into the shared-storage file on the OkHttp callback
 * thread. downloadStartFromCache instead copies a cache file named by the MD5 of the title. Both
 * paths send UPDATE_TOAST to the handler, which writes the database row and shows toasts on the
 * thread that built this object. downloadSuccess and downloadFail reuse the builder, manager and
 * notificId that downloadStart sets, so downloadStart must have run first.
 */
package cn.welvalor.lightmusic.network_tools;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.activity.LocalMusicActivity.LocalMusicActivity;
import cn.welvalor.lightmusic.sql.SqlLocalMusic;
import cn.welvalor.lightmusic.tool.CheckNetwork;
import cn.welvalor.lightmusic.tool.FileOperation;
import cn.welvalor.lightmusic.tool.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the musicInfo track to WelvalorBgm/music on shared storage. It shows progress in a
 * notification and records the track in SqlLocalMusic when done. Call setMusicInfo before any
 * method that reads musicInfo.
 */
public class DownloadMusicUtils extends BaseActivity {

    private static final String TAG = "【tool/DownloadMusicUtils】";
    private final Context context;
    private MusicListView musicInfo;
    /**
     * Builder for API 26 and later, where a notification needs a channel; notification below is
     * the pre-26 counterpart, and each method creates only the one matching the running API level.
     */
    private Notification.Builder notificationAndroidO;
    private NotificationCompat.Builder notification;
    private NotificationManager manager;
    /**
     * One id is shared by the start, progress, success and failure notifications of a download, so
     * each update replaces the last one. Only downloadStart assigns it, so it is 0 until then.
     */
    private int notificId;
    private final String channelId = "music_download";
    private final String channelName = "下载进度条";
    private final int importance = NotificationManager.IMPORTANCE_LOW;

    private CheckSDcardPermissions onSdcardPermissionsState;
    private static final int UPDATE_TOAST = 1;

    /**
     * The no-argument Handler binds to the Looper of the thread constructing this object, so that
     * thread must have one. This is how the OkHttp background callback gets the database write and
     * the toasts onto it. musicInfo is read when the message is handled, not when it was sent.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_TOAST) {
                SqlLocalMusic sqlLocalMusic = new SqlLocalMusic();
                sqlLocalMusic.setMusic_id(musicInfo.getId());
                sqlLocalMusic.setMusic_name(musicInfo.getText());
                sqlLocalMusic.setMusic_network_src(musicInfo.getPath());
                sqlLocalMusic.setCover_network_src(musicInfo.getCover());
                sqlLocalMusic.setFile_md5(musicInfo.getMd5());
                sqlLocalMusic.save();
                Toast.makeText(context, context.getString(R.string.str_download_complete), Toast.LENGTH_SHORT).show();
                Toast.makeText(context, String.format(context.getString(R.string.str_save_success_path), " 内部存储空间/WelvalorBgm/music目录下"), Toast.LENGTH_LONG).show();
            }
        }
    };

    public DownloadMusicUtils(Context context) {
        this.context = context;
    }


    /**
     * 本地是否有此音乐
     *
     * @return true：有，false：无
     */
    @SuppressLint("ObsoleteSdkInt")
    public boolean isDownload() {

        // Same location that getPath returns and downloadStart writes to: external storage
        // /WelvalorBgm/music/<title>.mp3.
        String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WelvalorBgm/music";
        String file_path = folderPath + "/" + musicInfo.getText() + ".mp3";

        File file = new File(file_path);
        if (file.exists()) {//文件是否存在
            // A file that exists but whose MD5 differs from musicInfo's hash, compared without
            // case, counts as not downloaded.
            if (musicInfo.getMd5().equalsIgnoreCase(MD5.fileMD5(file_path))) {//文件MD5验证，排除文件损坏
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * 缓存里是否有此音乐
     *
     * @return true：有，false：无
     */
    public boolean isDownloadCache() {
        // Uses the app-specific external directory when shared storage is mounted or built in,
        // otherwise the internal files path. downloadStartFromCache picks the directory the same
        // way, so both look at the same file.
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalFilesDir("music").getPath();
        } else {
            cachePath = context.getFileStreamPath("music").getPath();
        }
        File mcache = null;
        try {
            mcache = new File(cachePath, MD5.stringMD5(musicInfo.getText()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mcache.exists()) {//文件是否存在
            return true;
        }
        return false;
    }

    public String getPath() {

        String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WelvalorBgm/music";
        return folderPath + "/" + musicInfo.getText() + ".mp3";

    }

    /**
     * Must be called before any method below: every path, notification text and database field
     * comes from this object.
     */
    public void setMusicInfo(MusicListView musicInfo) {
        this.musicInfo = musicInfo;
    }

    /**
     * Returns as soon as the start notification is posted and the request is enqueued; progress,
     * completion and failure arrive later on the OkHttp callback thread.
     */
    @SuppressLint({"ObsoleteSdkInt", "CheckResult"})
    public void downloadStart() {

        Toast.makeText(context, context.getString(R.string.str_start_download) + musicInfo.getText(), Toast.LENGTH_SHORT).show();

        // Opens LocalMusicActivity when tapped; only downloadSuccess attaches it to the
        // notification.
        Intent intentMusicDetail = new Intent(context, LocalMusicActivity.class);
        PendingIntent pIntentMusicDetail = PendingIntent.getActivity(context, 0,
                intentMusicDetail, 0);

        manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        // Casting the millisecond time to int keeps its low 32 bits. Downloads started in
        // different milliseconds get different ids and so separate notifications.
        Date date = new Date();
        notificId = (int) date.getTime();
        // Channels exist from API 26 (O), so the channel is created before the builder that names
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(channelId, channelName, importance);
            notificationAndroidO = new Notification.Builder(context, channelId);
            // Ongoing keeps the user from dismissing it while the download runs; downloadSuccess
            // and downloadFail turn this off.
            notificationAndroidO
                    .setSmallIcon(R.mipmap.ic_launcher)// 设置图标
                    .setContentTitle(context.getString(R.string.str_start_download) + musicInfo.getText())
                    .setContentText(context.getString(R.string.str_click_for_details))
                    .setChannelId(channelId)
                    .setOngoing(true);
            manager.notify(notificId, notificationAndroidO.build());
        } else {
            notification = new NotificationCompat.Builder(context);
            notification
                    .setContentTitle(context.getString(R.string.str_start_download) + musicInfo.getText())
                    .setContentText(context.getString(R.string.str_click_for_details))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setOngoing(true);
            manager.notify(notificId, notification.build());
        }

        final Request request;
        request = new Request.Builder().url(musicInfo.getPath()).build();

        // enqueue does not block. onResponse and onFailure run on an OkHttp worker thread, which
        // is why the database write and toasts go through the handler.
        okHttpClient.newCall(request).enqueue(new Callback() {
            //请求成功执行的方法
            public void onResponse(Call call, Response response) throws IOException {

                InputStream is = null;
                byte[] buf = new byte[2048];
                int len, len_progress = 0;
                FileOutputStream fos = null;
                //储存下载文件的目录

                String folder_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WelvalorBgm/music";

                File folder = new File(folder_path);
                File file = new File(folder_path, musicInfo.getText() + ".mp3");
                // Rejects a title that would escape the folder. For example, a title of "../x"
                // resolves to .../WelvalorBgm/x.mp3, which does not start with
                // .../WelvalorBgm/music/. In that case nothing is written and a failure is shown.
                if (!isInsideFolder(folder, file)) {
                    Log.e(TAG, "文件路径不在下载目录内");
                    response.close();
                    downloadFail();
                    return;
                }
                // An error status such as 404 or 500 carries no track, so nothing is written and a
                // failure is shown.
                if (!response.isSuccessful()) {
                    response.close();
                    downloadFail();
                    return;
                }
                // mkdirs also creates a missing WelvalorBgm parent. A failure is only logged, and
                // createNewFile below then throws IOException out of onResponse.
                if (!folder.exists()) {
                    //按照指定的路径创建文件夹
                    if (!folder.mkdirs()) {
                        Log.e("TAG", "文件夹创建失败");
                    } else {
                        Log.e("TAG", "文件夹创建成功");
                    }
                }

                // An existing file of the same name is replaced by an empty one before writing
                // starts.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();

                Log.v(TAG, "【开始下载音乐】" + folder_path + "/" + musicInfo.getText() + ".mp3");

                try {
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        // len_progress is the byte total so far. The percent multiplies it by 100L
                        // so large tracks do not overflow int: 30,000,000 bytes times 100 is
                        // 3,000,000,000, above 2,147,483,647.
                        len_progress += len;
                        // Percent of the size given by musicInfo, e.g. 1024 of 4096 bytes read
                        // gives 25. Songs listed without a size (0) show no progress.
                        int progress = musicInfo.getFileSize() > 0 ? (int) ((len_progress * 100L) / musicInfo.getFileSize()) : 0;
                        // The same builder and id as the start notification are reused, so the
                        // progress bar updates in place once per 2048-byte read.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            notificationAndroidO.setProgress(100, progress, false).setChannelId(channelId);
                            manager.notify(notificId, notificationAndroidO.build());
                        } else {
                            notification.setProgress(100, progress, false);
                            manager.notify(notificId, notification.build());
                        }
                        Log.v(TAG, "【下载中】");
                        fos.write(buf, 0, len);
                    }
                    Log.v(TAG, "【下载完成】");

                    // Posts the completion notification twice, 2 seconds apart, which holds this
                    // worker thread about 4 seconds before the database row is queued.
                    for (int i = 0; i < 2; i++) {
                        downloadSuccess(pIntentMusicDetail);
                        Thread.sleep(2000);
                    }

                    // The SqlLocalMusic insert and the toasts are handed to the handler's thread,
                    // since toasts need a Looper thread.
                    handler.sendEmptyMessage(UPDATE_TOAST);
                    fos.flush();
                }catch (Exception e) {
                    e.printStackTrace();
                    // A broken stream or a failed write leaves no partial file behind.
                    file.delete();
                    downloadFail();
                } finally {
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                        // A lost network also turns the notification into a failure.
                        if (!(CheckNetwork.isNetworkAvailable(context))) {
                            downloadFail();
                        }

                    } catch (IOException e) {

                    }
                }
            }

            //请求失败执行的方法
            public void onFailure(Call call, IOException e) {
                // Runs on connection errors and cancellation; onResponse never ran, so no file was
                // created for this call.
                downloadFail();
            }
        });

    }

    /**
     * Turns the existing notification into a finished entry: the progress bar is removed and the
     * LocalMusicActivity intent is attached. It is also no longer ongoing and is dismissed when
     * tapped.
     */
    public void downloadSuccess(PendingIntent pIntentMusicDetail) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationAndroidO.setContentTitle(context.getString(R.string.str_download_complete))
                    .setContentText(context.getString(R.string.str_click_for_details) + " " + musicInfo.getText())
                    .setProgress(0, 0, false)
                    .setContentIntent(pIntentMusicDetail)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setChannelId(channelId);

            manager.notify(notificId, notificationAndroidO.build());
        } else {
            notification.setContentTitle(context.getString(R.string.str_download_complete))
                    .setContentText(context.getString(R.string.str_click_for_details) + " " + musicInfo.getText())
                    .setProgress(0, 0, false)
                    .setContentIntent(pIntentMusicDetail)
                    .setAutoCancel(true)
                    .setOngoing(false);
            manager.notify(notificId, notification.build());
        }

    }

    /**
     * Re-posts the same id as a dismissible failure. It can run twice for one download, from the
     * catch block and from the network check, and the second call posts the same state again.
     */
    public void downloadFail() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationAndroidO.setSmallIcon(R.mipmap.ic_launcher)// 设置图标
                    .setContentTitle(context.getString(R.string.str_download_failed))
                    .setContentText(context.getString(R.string.str_download_failed) + " " + musicInfo.getText())
                    .setProgress(0, 0, false)
                    .setOngoing(false)
                    .setChannelId(channelId);
            manager.notify(notificId, notificationAndroidO.build());
        } else {
            notification.setContentTitle(context.getString(R.string.str_download_failed))
                    .setContentText(context.getString(R.string.str_download_failed) + " " + musicInfo.getText())
                    .setProgress(0, 0, false)
                    .setOngoing(false);
            manager.notify(notificId, notification.build());
        }

    }

    /**
     * Copies the cache file into the shared music folder instead of downloading. When the cache
     * file is missing, only the toast appears; a failed copy is only logged.
     */
    public void downloadStartFromCache() {
        Toast.makeText(context, context.getString(R.string.str_reading_cache) + musicInfo.getText(), Toast.LENGTH_SHORT).show();
        String path;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            path = context.getExternalFilesDir("music").getPath();
        } else {
            path = context.getFileStreamPath("music").getPath();
        }

        String dirpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WelvalorBgm/music";

        String cacheMD5String = null;
        try {
            cacheMD5String = MD5.stringMD5(musicInfo.getText());
        } catch (Exception e) {
            e.printStackTrace();
        }
        File cache = new File(path, cacheMD5String);
        if (cache.exists()) {

            File pathFile = new File(dirpath);

            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
            // The path check runs first, and && skips the copy when it fails. The copy's boolean
            // result decides between success and the log line below.
            if (isInsideFolder(pathFile, new File(dirpath, musicInfo.getText() + ".mp3"))
                    && FileOperation.Copy(path + File.separator + cacheMD5String, dirpath + File.separator + musicInfo.getText() + ".mp3")) {
                Log.v(TAG, "从缓存下载成功");
                handler.sendEmptyMessage(UPDATE_TOAST);

                // Builds a fresh completion notification, because downloadStart may never have
                // run. notificId is not reassigned here, so it is the id from the last
                // downloadStart on this object, or 0.
                manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                Intent intentMusicDetail;
                intentMusicDetail = new Intent(context, LocalMusicActivity.class);
                PendingIntent pIntentMusicDetail = PendingIntent.getActivity(context, 0,
                        intentMusicDetail, 0);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    createNotificationChannel(channelId, channelName, importance);
                    notificationAndroidO = new Notification.Builder(context, channelId);
                    notificationAndroidO.setContentTitle("下载完成")
                            .setContentText("点击查看 " + musicInfo.getText())
                            .setProgress(0, 0, false)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentIntent(pIntentMusicDetail)
                            .setAutoCancel(true)
                            .setOngoing(false);
                    manager.notify(notificId, notificationAndroidO.build());
                } else {
                    notification = new NotificationCompat.Builder(context);
                    notification.setContentTitle(context.getString(R.string.str_download_complete))
                            .setContentText(context.getString(R.string.str_click_for_details) + " " + musicInfo.getText())
                            .setProgress(0, 0, false)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentIntent(pIntentMusicDetail)
                            .setAutoCancel(true)
                            .setOngoing(false);
                    manager.notify(notificId, notification.build());
                }
            } else {
                Log.v(TAG, "从缓存下载失败");
            }
        }
    }

    /**
     * Reports synchronously through the listener: failure() when WRITE_EXTERNAL_STORAGE is not
     * granted, success() otherwise. With no listener set, the NullPointerException is caught and
     * printed, and neither callback runs.
     */
    public void checkSDcardPermissions() {

        try {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                onSdcardPermissionsState.failure();
            } else {
                onSdcardPermissionsState.success();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setOnSDcardPermissionsListener(CheckSDcardPermissions onSDcardPermissionsState) {
        this.onSdcardPermissionsState = onSDcardPermissionsState;
    }

    public interface CheckSDcardPermissions {
        void success();

        void failure();
    }

    /**
     * Returns true only when file's canonical path lies under folder. Canonical paths resolve ".."
     * and symbolic links first. The trailing separator stops a sibling such as /x/music2/a.mp3
     * from matching the folder /x/music. An IOException while resolving counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @SuppressLint("WrongConstant")
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        // Creating a channel whose id already exists does not add a second one, so this runs on
        // every download without duplicating it; it also sets manager.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }
}
