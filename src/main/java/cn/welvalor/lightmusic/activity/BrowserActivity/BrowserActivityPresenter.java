/*
 * Serves the browser screen in three ways: it lays a web page's fullscreen video over the window
 * and removes it again, sends QQ shares, and downloads an image URL to a bitmap that it writes
 * under external storage for the media scanner to index. Every action reaches the screen through
 * getView().getActivity(). Toasts and sharing are posted with runOnUiThread, so the public methods
 * can be called from another thread. customView, fullscreenContainer and customViewCallback are
 * set together by showCustomView and cleared by hideCustomView. url2bitmap stores picUrl before
 * save2Album reads it.
 */
package cn.welvalor.lightmusic.activity.BrowserActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.activity.QQBindActivity.QQIUiListener;
import cn.welvalor.lightmusic.mvp.presenter.BaseMvpPresenter;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BrowserActivityPresenter extends BaseMvpPresenter<BrowserActivityContract.IView> implements BrowserActivityContract.IPresenter {
    /**
     * Holder added to the window's decor view, non-null only while a custom view is shown.
     */
    private FrameLayout fullscreenContainer;//全屏时视频加载view

    private View customView;//视频界面

    private WebChromeClient.CustomViewCallback customViewCallback;//视频界面回调

    /**
     * Makes both the holder and the video inside it fill their parent; the same instance is passed
     * to both addView calls.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Created once by initTencent, and dereferenced by shareToQQ.
     */
    private Tencent mTencent;

    /**
     * URL from the latest url2bitmap call; save2Album builds the file name and format from it.
     */
    private String picUrl;

    public BrowserActivityPresenter(BrowserActivityContract.IView mView) {
        super(mView);
    }

    @Override
    protected BrowserActivityContract.IView getEmptyView() {
        return BrowserActivityContract.emptyView;
    }

    /**
     * 初始化腾讯
     */
    @Override
    public void initTencent(){
        // Only the first call creates the client; later calls keep it even if getActivity() now
        // returns a different activity.
        if(mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getView().getActivity());
        }
    }

    /**
     * 分享到qq空间或者qq好友
     */
    @Override
    public void shareToQQ(final boolean isQZone, final String title, final String summary, final String pageLink, final String photoLink) {
        // The bundle is built and the share is launched on the UI thread, which is why every
        // parameter is final for the anonymous Runnable.
        getView().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle params = new Bundle();
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary); // 非必填
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, pageLink);
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, photoLink);
                params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "宝可梦之音");
                if(isQZone) {
                    params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
                } else {
                    params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
                }
                // The share result is reported to a fresh QQIUiListener.
                mTencent.shareToQQ(getView().getActivity(), params, new QQIUiListener());
            }
        });
    }

    /**
     * 下载网络图片并保存到相册
     */
    @Override
    public void url2bitmap(String picUrl){
        // Stored before downloading because save2Album reads the field rather than taking a
        // parameter.
        this.picUrl = picUrl;
        try {
            URL url = new URL(picUrl);
            URLConnection conn = url.openConnection();
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            conn.connect();
            InputStream is = conn.getInputStream();

            // 使用默认缓冲区读取图片数据
            BufferedInputStream bis = new BufferedInputStream(is);
            // decodeStream returns null when the data is not a decodable image, and then nothing
            // is saved and no toast is shown.
            Bitmap bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
            if(bitmap != null) {
                // Requests WRITE_EXTERNAL_STORAGE if it is not yet granted, then goes straight on
                // to save without waiting for the user's answer.
                applySDcardPower();
                save2Album(bitmap);
            }
        } catch (Exception e) {
            // Any exception here, from a malformed URL to a failed read, ends in the save-failed
            // toast on the UI thread.
            getView().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_save_failed), Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
    }

    @Override
    public View getCustomView(){
        return customView;
    }

    private void save2Album(final Bitmap bitmap){
        // The timestamp prefix keeps repeated saves of the same URL apart; its pattern contains no
        // dots, so the extension search below only sees the URL's name.
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String date = format.format(new Date(System.currentTimeMillis()));
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/WelvalorBgm/web/image");
        if(!dir.exists()) {
            dir.mkdirs();
        }
        // The last path segment is the base name. For example, ".../img/cat.jpg" gives
        // "<time>_cat.jpg", then the dot cut leaves "<time>_cat", and splitting "cat.jpg" on dots
        // gives ["cat","jpg"], so the file becomes "<time>_cat.jpg" written as JPEG.
        String []name_arr = picUrl.split("/");
        String fileName = date + "_" + name_arr[name_arr.length - 1];
        int pointIndex = fileName.lastIndexOf('.');
        if(pointIndex > -1 && pointIndex < fileName.length()) {
            fileName = fileName.substring(0, pointIndex);
        }
        // Only the piece after the first dot is compared, and the comparison is case-sensitive. So
        // "cat.JPG", "cat.jpeg" and "a.b.jpg" are all written as PNG, and so is a name with no
        // dot.
        name_arr = name_arr[name_arr.length - 1].split("\\.");
        Bitmap.CompressFormat type;
        if(name_arr.length >= 2) {
            if ("jpg".equals(name_arr[1])) {
                fileName += ".jpg";
                type = Bitmap.CompressFormat.JPEG;
            } else {
                fileName += ".png";
                type = Bitmap.CompressFormat.PNG;
            }
        } else {
            fileName += ".png";
            type = Bitmap.CompressFormat.PNG;
        }
        final File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG setting; PNG output is lossless either way.
            bitmap.compress(type, 100, out);
            out.flush();
            out.close();
            getView().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Asks the media scanner to index the new file so it shows up in the gallery.
                    getView().getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    Toast.makeText(getView().getActivity(), String.format(getView().getLanguage(R.string.str_save_success_path), "内部存储空间/WelvalorBgm/web/image/"), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e){
            // Removes a partly written file when compressing or writing fails.
            file.delete();
            getView().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_save_failed), Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
    }

    public void applySDcardPower(){
        // Uses request code 1; the result goes to the activity's permission callback.
        if (ContextCompat.checkSelfPermission(getView().getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getView().getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * 显示自定义的视图
     *
     * @param customView         自定义的视图
     * @param customViewCallback 自定义视图的回调
     */
    @Override
    public void showCustomView(View customView, WebChromeClient.CustomViewCallback customViewCallback) {
        Activity activity = getView().getActivity();
        // if a view already exists then immediately terminate the new one
        if (this.customView != null) {
            // The new view is rejected through its own callback, and the view already on screen
            // and its stored callback stay unchanged.
            customViewCallback.onCustomViewHidden();
            return;
        }

        // Add the custom view to its container.
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        // The holder has a black background and consumes all touches, so the page underneath gets
        // no input while the video is fullscreen.
        fullscreenContainer = new FullscreenHolder(activity);
        fullscreenContainer.addView(customView, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        this.customView = customView;
        // Hides the status bar for fullscreen; hideCustomView shows it again.
        setStatusBarVisibility(false);
        // Kept so hideCustomView can tell the web page that the view was closed.
        this.customViewCallback = customViewCallback;
    }

    /**
     * 隐藏自定义的视图
     */
    @Override
    public void hideCustomView() {
        // Returns with no effect when nothing is shown, so extra calls are harmless.
        if (customView == null) {
            return;
        }
        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) getView().getActivity().getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        // The stored callback is notified only after the holder is detached, and then the web view
        // is made visible again.
        customViewCallback.onCustomViewHidden();
        getView().setWebViewVisible(View.VISIBLE);
    }


    /**
     * 设置状态栏是否可见
     *
     * @param visible 是否可见
     */
    private void setStatusBarVisibility(boolean visible) {
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // FLAG_FULLSCREEN is passed as the mask, so only that bit changes: a flag of 0 clears it
        // and shows the status bar, and the flag itself sets it.
        getView().getActivity().getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    //容纳全屏视频的容器
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Returning true consumes every touch, including ones the video view leaves unhandled.
            return true;
        }
    }

}
