package cn.welvalor.lightmusic.tool;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 应用更新下载：hands the file to the system DownloadManager, which shows the title and text in
 * its notification and stores the file as downloadPath/downloadFileName on external storage.
 */
public class DownloadUtils {
    private final Context context;
    // 相对于外部存储根目录的公共目录，如Environment.DIRECTORY_DOWNLOADS
    private String downloadPath;
    private String downloadFileName;
    private String notificationTitle;
    private String notificationContent;

    public DownloadUtils(Context context) {
        this.context = context;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setDownloadFileName(String downloadFileName) {
        this.downloadFileName = downloadFileName;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public void setNotificationContent(String notificationContent) {
        this.notificationContent = notificationContent;
    }

    public void downloadAPK(String url) {
        // An older file of the same name would make DownloadManager pick another name, and the
        // update check looks the file up by this exact name.
        File old = new File(Environment.getExternalStoragePublicDirectory(downloadPath), downloadFileName);
        if (old.exists()) {
            old.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(notificationTitle);
        request.setDescription(notificationContent);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationInExternalPublicDir(downloadPath, downloadFileName);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }
}
