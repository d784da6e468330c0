/*
 * Shows a WebView tab that loads the bundled page bbs.html and exposes this fragment to that
 * page's scripts as the JavaScript object pokemonBgm. Page scripts call the @JavascriptInterface
 * methods to show toasts and dialogs, open further BrowserActivity windows, share, copy text, set
 * the wallpaper, read stored user info, invoke GetHttpInterface methods by name, and fill and play
 * the temporary music list. Many of those methods first pass checkFromInternal on the url field,
 * which onPageStarted keeps current. Results come back through onActivityResult, where EXECUTE_JS
 * runs a returned script in the page and REQUEST_SELECT_FILE answers a pending file input.
 * Long-pressing an image downloads it on a worker thread and saves it under external storage.
 */
package cn.welvalor.lightmusic.activity.FragmentMainActivity.fragment;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.activity.BrowserActivity.BrowserActivity;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.MainFrame;
import cn.welvalor.lightmusic.activity.LoginActivity.LoginActivity;
import cn.welvalor.lightmusic.activity.MediaPlayerActivity.MediaPlayerActivity;
import cn.welvalor.lightmusic.activity.QQBindActivity.QQIUiListener;
import cn.welvalor.lightmusic.menu.RecommendListMenu.RecommendListMenu;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.service.TemporaryMusicPlaybackList;
import cn.welvalor.lightmusic.tool.BottomMusicPlayerUtils;
import cn.welvalor.lightmusic.tool.CheckNetwork;
import cn.refactor.lib.colordialog.ColorDialog;
import cn.refactor.lib.colordialog.PromptDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.curzbin.library.BottomDialog;
import me.curzbin.library.Item;
import me.curzbin.library.OnItemClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 狸窝 tab
 * 一个 tab 用一个 Fragment 对应即可
 * 通常会有一个内置关键字用于各种交互
 */
public class BbsFragment extends Fragment {
    /**
     * When true, the image long-press dialog is suppressed and new windows receive long_click
     * true; it is private and keeps its default false unless assigned.
     */
    private boolean longClick;
    /**
     * Forwarded to child windows as check_network; when true, onPageStarted re-runs
     * checkNetworkState for every page that starts loading.
     */
    private boolean checkNetwork;
    /**
     * Created once in onCreate and used by shareToQQ for both QQ and QZone shares.
     */
    private Tencent mTencent;//qq分享
    // tab 界面调用定义
    private static final String TAG = "【activity/BrowserActivity】";
    /**
     * Request code for child BrowserActivity windows; a RESULT_OK reply carrying a "fun" extra is
     * run as JavaScript in this page by onActivityResult.
     */
    public static final int EXECUTE_JS = 1001;

    // 文件上传定义
    public final static int REQUEST_SELECT_FILE = 1002;

    /**
     * The pending file chooser callback. At most one is held at a time: onShowFileChooser sets it,
     * and onActivityResult answers it and sets it back to null.
     */
    private ValueCallback<Uri[]> uploadMessage;

    /**
     * Set from the long-press hit test before the download thread starts; save2Album builds the
     * saved file's name and format from its last path segment.
     */
    private String picUrl;//长按图片的下载链接

    // 全屏调用定义
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private FrameLayout fullscreenContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    // 缓存指定义
    private static final String APP_CACAHE_DIRNAME = "/webcache";
    private boolean isClearCache;

    // 是否自动获取标题
    private String overallTitle;
    // 覆写物理按钮的退出程序时间
    private long mExitTime = 0;

    /**
     * Written by onPageStarted on the UI thread and read by the bridge methods, which the WebView
     * calls on its own JavaScript thread; volatile makes the latest page address visible there.
     */
    private volatile String url;
    /**
     * The address the retry button reloads. It starts as the asset page and is replaced only by
     * http or https pages in onPageFinished, so a later file page never overwrites a loaded web
     * page.
     */
    private String currentUrl;

    /**
     * Passed to every child window as rec_id; it is private and never changed in this class, so
     * the value sent is 0.
     */
    private int rec_id = 0;
    // 是否从splash界面进入
    private boolean fromSplash;
    // 音乐服务相关的工具类
    BottomMusicPlayerUtils bottomMusicPlayerUtils;
    // 播放控制
    private int currentMusicId = -1;
    /**
     * Compared with the tapped position in playMusic to choose between restarting a track and
     * opening the player screen.
     */
    private int currentPlayPosition;
    /**
     * When true and the tapped track is already current, playMusic opens MediaPlayerActivity
     * instead of restarting playback.
     */
    private boolean currentIsPlaying = false;


    /**
     * Holds the last item built by addTempMusic.
     */
    private MusicListView musicListView;
    /**
     * Mirror of the list the page last sent through addTempMusic; startMusicMenu indexes into it,
     * so the position the page passes must lie within its size.
     */
    private final List<MusicListView> musicLists = new ArrayList<>();

    // 播放状态监听
    private BrowserActivity.PlayStateReceiver playStateReceiver;


    /**
     * Target of the reflective calls made by getInterface.
     */
    GetHttpInterface getHttpInterface = new GetHttpInterface();
    /**
     * Becomes true once onStart finds a uid, so the page reload after login happens only once per
     * fragment instance.
     */
    private boolean userLoginState = false;

    /**
     * Shown in place of the WebView when there is no network or the main frame fails to load.
     */
    RelativeLayout emptyCue;
    /**
     * Retry control; initWebView wires it to reload currentUrl and recheck the network.
     */
    TextView emptyCueReset;

    /**
     * Guards the one-time init.html window. It is an instance field, so a newly created fragment
     * instance shows that window again.
     */
    boolean isInit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化qq分享
        if (mTencent == null) {
            // Created only when absent, so repeated onCreate calls on the same instance reuse one
            // share client.
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
        }
    }

    /**
     * 页面的初始化入口
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_bbs, container, false);

        // The views must be looked up before initWebView runs, since it uses webView and attaches
        // the listener to emptyCueReset.
        webView = view.findViewById(R.id.web_view);
        // 一级标题
        textView = view.findViewById(R.id.title_text);
        // 空指示
        emptyCue = view.findViewById(R.id.empty_cue);
        // 刷新
        emptyCueReset = view.findViewById(R.id.empty_cue_reset);

        // 管理集成静态资源
        url = "file:///android_asset/bbs/bbs.html";

        // webview初始化
        initWebView(url);
        // 音乐类初始化
        initMusicService();

        // 判断是否显示初始化项目
        if (!isInit) {
            // Set before starting the window, so onCreateView running again on this instance (for
            // example when its view is rebuilt) does not reopen init.html.
            isInit = true;
            // Opens the bundled init.html page in a separate BrowserActivity with option false.
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("option", false);
            intent.putExtra("url", "file:///android_asset/bbs/init.html");
            startActivity(intent);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only while not yet marked logged in: the user_info preferences come from MainFrame, and
        // a present uid triggers one page reload so the page can render the logged-in state.
        if (!userLoginState) {
            SharedPreferences userInfo = null;
            if (getActivity() instanceof MainFrame) {
                userInfo = ((MainFrame) getActivity()).getFragmentUserInfo();
            }
            if (userInfo.getString("uid", null) != null) {
                userLoginState = true;
                // The reload is done from inside the page with a javascript: URL, so the page
                // reloads its own location.
                webView.loadUrl("javascript:window.location.reload();");
            }
        }
        // 判断网络状态，更换对应的页面UI
        checkNetworkState();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called by the host activity for key presses. Back first walks the WebView history; any other
     * key, or back with no history left, reaches the exit logic: with backstagePlay the task moves
     * to the background, otherwise two presses within 2000 ms call MainFrame.onDestroyBefore.
     */
    public void onKeyDownChild(int keyCode, KeyEvent event, boolean backstagePlay) {
        if ((webView.canGoBack()) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            webView.goBack();
        } else {
            if (backstagePlay) {
                getActivity().moveTaskToBack(false);
                Toast.makeText(getActivity(), getActivity().getString(R.string.str_background_for_execution), Toast.LENGTH_SHORT).show();
            } else {
                // mExitTime starts at 0, so the first press always shows the hint and stores its
                // time T. A press at T+1500 is within 2000 ms and exits; a press at T+2500 shows
                // the hint again and restarts the window.
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.str_again_exit_program), Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    if (getActivity() instanceof MainFrame) {
                        ((MainFrame) getActivity()).onDestroyBefore();
                    }
                }
            }
        }
    }

    /**
     * 接收 browserActivity 的返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the two request codes below are handled; every other code, including the login
        // request code 1 from startLogin, falls to default and is ignored.
        switch (requestCode) {
            case EXECUTE_JS:
                if (resultCode == RESULT_OK) {
                    // The "fun" extra is put there by closeCurrentWindow(fun) in the child window
                    // and is run here as a javascript: URL.
                    String fun = data.getStringExtra("fun");
                    webView.loadUrl("javascript:" + fun);
                }
                break;
            case REQUEST_SELECT_FILE:
                if (resultCode == RESULT_OK) {
                    // With no pending callback there is nothing to answer, so a stray chooser
                    // result is dropped.
                    if (uploadMessage == null) {
                        return;
                    }

                    // parseResult turns the chooser's result intent into the Uri array the file
                    // input expects; it can be null when the intent carries no data.
                    uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    // Cleared so the next file input starts with no pending callback.
                    uploadMessage = null;
                } else if (uploadMessage != null) {
                    // 取消选择时也要回应页面，否则文件输入框一直等待
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The page view; initWebView configures it and most bridge methods load scripts into it.
     */
    WebView webView;
    /**
     * The title line, set from the page title in onReceivedTitle and overwritten with the
     * no-network text by checkNetworkState.
     */
    TextView textView;

    /**
     * webView的初始化入口
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(String url) {
        // 当前为默认的字符串
        currentUrl = url;
        // 设置网络地址
        webView.loadUrl(url);
        // 将当前的页面注入到js中
        webView.addJavascriptInterface(BbsFragment.this, "pokemonBgm");
        // 设置各种监听
        webView.setWebChromeClient(webChromeClient);
        // loadUrl above only queues the load and its callbacks run later on the UI loop, so the
        // clients attached here still see the first page's onPageStarted and set the url field
        // from it.
        webView.setWebViewClient(webViewClient);
        // 设置长按监听
        webView.setOnLongClickListener(new ImgLongClickListener());

        // 设置Web自身的一些配置
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 是否支持javascript，如果要交互就必须要支持
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持js
        webSettings.setDefaultTextEncodingName("UTF-8"); // 设置编码格式
        webSettings.setUseWideViewPort(true); // 与下个属性一起使用，自适应屏幕
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setSupportMultipleWindows(true); // 多窗口
        webSettings.setMediaPlaybackRequiresUserGesture(false); // 允许自动播放媒体资源
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); // 始终允许混合内容
        webSettings.setDomStorageEnabled(true); // 启用 DOM storage
        webSettings.setDatabaseEnabled(true); // 启用数据库存储

        // 不允许访问文件系统（file:///android_asset 不受影响）
        webSettings.setAllowFileAccess(false);
        // 不允许 file URL 中的脚本访问其他本地文件
        webSettings.setAllowFileAccessFromFileURLs(false);
        // 任何源的文件访问：内置页面据此向服务器发请求
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        // 设置处理内容提供者
        webSettings.setAllowContentAccess(true);

        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 设置应用本地网页缓存车的路径
        webSettings.setAppCachePath(getActivity().getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME);
        // 开启 Application Caches 功能
        webSettings.setAppCacheEnabled(true);

        // 设置是否支持放大缩小
        webSettings.setSupportZoom(true);
        // 显示缩放按钮，自带的缩放控件
        webSettings.setBuiltInZoomControls(true);
        // 不显示缩放控件
        webSettings.setDisplayZoomControls(false);

        // Retry reloads currentUrl and then re-evaluates the network, which swaps the WebView back
        // in when a connection is available.
        emptyCueReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(currentUrl);
                checkNetworkState();
            }
        });
    }


    /**
     * 初始化音乐服务
     */
    private void initMusicService() {
        // The music helper is bound to the host activity, and this tab uses it to start tracks and
        // report play state.
        bottomMusicPlayerUtils = new BottomMusicPlayerUtils(getActivity());
        //初始化音乐服务，不使用底部播放条
        bottomMusicPlayerUtils.initMusicService(false);
        //设置播放状态监听
        bottomMusicPlayerUtils.setOnMusicPlayerListener(new BottomMusicPlayerUtils.OnMusicPlayerListener() {
            @Override
            public void onUpdatePlayState(boolean playState, String musicListName, String singerPicUrl, boolean fromOnBind) {
                // Play state is forwarded only when the host is a MainFrame; under any other host
                // the update is dropped.
                if (getActivity() instanceof MainFrame) {
                    ((MainFrame) getActivity()).onUpdateMediaState(playState, musicListName, singerPicUrl, fromOnBind);
                }
            }

            @Override
            public void onBindListenerToListView(int currentPlayMusicId, boolean playState, int position) {
            }
        });
    }

    /**
     * 将图片保存下来
     */
    public void url2bitmap(String url) {
        Bitmap bitmap;
        int file_size;
        URL urlRaw;
        BufferedInputStream bis;

        // Runs on the worker thread started from the long-press dialog, because network I/O is not
        // allowed on the main thread; every toast therefore goes through runOnUiThread.
        try {
            // 处理长按事件，长按后访问url地址，并将照片下载下来
            urlRaw = new URL(url);
            // 打开http的连接
            URLConnection conn = urlRaw.openConnection();
            // getContentLength returns -1 when the length is unknown. A URL whose connection is
            // not an HttpURLConnection fails this cast and ends in the catch block, which shows
            // the save-failed toast.
            file_size = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            // 长度未知时使用默认缓冲区大小
            bis = file_size > 0 ? new BufferedInputStream(is, file_size) : new BufferedInputStream(is);
            // decodeStream returns null for data that is not a decodable image; in that case
            // nothing is saved and no toast is shown.
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
            if (bitmap != null) {
                // requestPermissions does not wait for the user's answer, so save2Album runs right
                // after the request whether or not the permission has been granted yet.
                applySDcardPower();
                save2Album(bitmap);
            }
        } catch (Exception e) {
            // Any failure in the steps above, whether connection, stream or decode, shows the same
            // save-failed toast on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.str_save_failed), Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * 将图片保存到本地相册
     */
    private void save2Album(Bitmap bitmap) {
        String fileName;
        File saveDir;
        File file;
        Bitmap.CompressFormat format;

        // 时间格式转换
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        // The timestamp prefix, in yyyy_MM_dd_HH_mm_ss form, keeps repeated saves of the same
        // image apart unless they fall within the same second.
        String dateTime = simpleDateFormat.format(new Date(System.currentTimeMillis()));

        // 初始化文件夹的处理
        saveDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WelvalorBgm/web/image");
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        // 原本文件名处理，只要 . 后面的
        String[] originNameRaw = picUrl.split("/");

        // Example: a picUrl of .../img/cat.jpg gives the last segment cat.jpg and the name
        // <time>_cat.jpg, which the lines below cut back to <time>_cat before adding an extension.
        fileName = dateTime + "_" + originNameRaw[originNameRaw.length - 1];
        // The search is over the whole name, but the time prefix contains no dots, so the last dot
        // can only come from the original file name.
        int positionFind = fileName.lastIndexOf('.');
        if (positionFind > -1) {
            if (positionFind < (fileName.length())) {
                fileName = fileName.substring(0, positionFind);
            }
        }

        // 后缀名判断
        originNameRaw = originNameRaw[originNameRaw.length - 1].split("\\.");
        // PNG is the default; JPEG is chosen only when the second dot-separated part is exactly
        // "jpg".
        format = Bitmap.CompressFormat.PNG;
        // Traces: cat.jpg becomes .jpg and JPEG; cat.jpeg, a.b.jpg (second part "b") and
        // cat.jpg?x=1 (second part "jpg?x=1") become .png and PNG; photo, which has no dot,
        // becomes .png.
        if (originNameRaw.length >= 2) {
            if ("jpg".equals(originNameRaw[1])) {
                fileName += ".jpg";
                format = Bitmap.CompressFormat.JPEG;
            } else {
                fileName += ".png";
                format = Bitmap.CompressFormat.PNG;
            }
        } else {
            fileName += ".png";
        }

        file = new File(saveDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Quality 100 gives the least JPEG compression; PNG is lossless and ignores the
            // quality value.
            bitmap.compress(format, 100, fos);
            fos.flush();
            fos.close();

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The media scanner broadcast lets gallery apps pick up the new file without
                    // waiting for a rescan.
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    Toast.makeText(getActivity(), String.format(getActivity().getString(R.string.str_save_success_path), "内部存储空间/WelvalorBgm/web/image/"), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            // A failed write removes the partly written file before the failure toast is shown.
            file.delete();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.str_save_failed), Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * 动态申请获取SD卡权限
     */
    public void applySDcardPower() {
        // 读写内存权限申请
        int permission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 1 is used for the prompt; this method only asks and returns at once without
        // waiting for the user's answer.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            //没有写的权限，去申请写的权限
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * 根据网络状态编写页面
     */
    public void checkNetworkState() {
        // Offline, the title shows the no-network text and the retry area replaces the WebView.
        // Online, only the views are swapped back, and the title is set again by the next
        // onReceivedTitle.
        if (!CheckNetwork.isNetworkAvailable(getActivity())) {
            // 无网络的情况
            textView.setText(getActivity().getString(R.string.str_network_not_available));
            webView.setVisibility(View.GONE);
            emptyCue.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.VISIBLE);
            emptyCue.setVisibility(View.GONE);
        }
    }


    /**
     * 检查是否是内置业务
     */
    private boolean checkFromInternal(String url) {
        // Passes only while the page currently shown, as recorded in the url field, is a bundled
        // asset page. Otherwise it shows a toast, finishes the host activity and returns false, so
        // the calling bridge method does nothing.
        if (url.startsWith("file:///android_asset")) {
            return true;
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.str_browser_interface), Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return false;
        }
    }

    /**
     * 显示一个信息提示
     */
    @JavascriptInterface
    public void toastMsg(String msg) {
        if (checkFromInternal(url)) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示一个信息提示，确定按钮使用默认的字符串
     */
    @JavascriptInterface
    public void popup(String msg) {
        // A single-argument call fills the other four arguments with empty strings, which selects
        // the one-button form below.
        if (checkFromInternal(url)) {
            popup(msg, "", "", "", "");
        }
    }

    /**
     * 显示一个信息提示
     */
    @JavascriptInterface
    public void popup(String msg, String button1, String button2, String jsFun1, String jsFun2) {
        if (checkFromInternal(url)) {
            // An empty button1 is replaced by the str_I_know text, so popup("Hi") shows one button
            // with that label.
            if (button1.equals("")) {
                button1 = getActivity().getString(R.string.str_I_know);
            }

            ColorDialog dialog = new ColorDialog(getActivity());
            dialog.setTitle(getActivity().getString(R.string.str_reminder_title));
            dialog.setContentText(msg);
            dialog.setColor("#ff7171");
            // The two-button form is used only when button2 is non-empty; jsFun1 and jsFun2 are
            // script strings run as javascript: URLs on the UI thread when the matching button is
            // pressed.
            if (!button2.equals("")) {
                dialog.setPositiveListener(button1, new ColorDialog.OnPositiveListener() {
                    @Override
                    public void onClick(ColorDialog colorDialog) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:" + jsFun1);
                            }
                        });
                        colorDialog.dismiss();
                    }
                }).setNegativeListener(button2, new ColorDialog.OnNegativeListener() {
                    @Override
                    public void onClick(ColorDialog colorDialog) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:" + jsFun2);
                            }
                        });
                        colorDialog.dismiss();
                    }
                }).show();
            } else {
                // The one-button form puts its label in the negative slot and runs no script.
                dialog.setNegativeListener(button1, new ColorDialog.OnNegativeListener() {
                    @Override
                    public void onClick(ColorDialog colorDialog) {
                        colorDialog.dismiss();
                    }
                }).show();
            }
        }
    }


    /**
     * 显示一个带按钮的信息提示框
     */
    @JavascriptInterface
    public void dialogYes(String title, String content) {
        // Shows an info-type prompt with the given title and content and a single dismiss button;
        // there is no checkFromInternal gate here.
        new PromptDialog(getActivity())
                .setDialogType(PromptDialog.DIALOG_TYPE_INFO)
                .setAnimationEnable(true)
                .setTitleText(title)
                .setContentText(content)
                .setPositiveListener(getString(R.string.str_I_know), new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }


    /**
     * 显示一个带按钮 错误 的警告提示框
     */
    @JavascriptInterface
    public void dialogNo(String title, String content) {
        // Same as dialogYes but with the wrong-type style.
        new PromptDialog(getActivity())
                .setDialogType(PromptDialog.DIALOG_TYPE_WRONG)
                .setAnimationEnable(true)
                .setTitleText(title)
                .setContentText(content)
                .setPositiveListener(getString(R.string.str_I_know), new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }


    /**
     * 显示一个从下往上的分享框
     */
    @JavascriptInterface
    public void onClickSharePanel(String shareTitle, String shareContent, String shareUrl, String shareCover) {
        // Shows a bottom sheet built from menu_share; shareTitle, shareContent, shareUrl and
        // shareCover are captured for whichever item the user picks.
        new BottomDialog(getActivity())
                .title("分享到")
                .layout(1)
                .orientation(LinearLayout.VERTICAL)
                .inflateMenu(R.menu.menu_share)
                .itemClick(new OnItemClickListener() {
                    @Override
                    public void click(Item item) {
                        switch (item.getId()) {
                            case R.id.share_to_link:
                                // The link item copies shareUrl through copyText, which is itself
                                // gated by checkFromInternal.
                                copyText(shareUrl);
                                break;
                            case R.id.share_to_qzone:
                                // 分享到QZone
                                shareToQQ(true, shareTitle, shareContent, shareUrl, shareCover);
                                break;
                            case R.id.share_to_qq:
                                // 分享到QQ
                                shareToQQ(false, shareTitle, shareContent, shareUrl, shareCover);
                                break;
                            default:
                                break;
                        }
                        // The success toast appears after every item click, including ids handled
                        // by the default branch.
                        Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    public void shareToQQ(boolean isQzone, String title, String summary, String pageLink, String photoLink) {
        // The bundle is built and the share started on the UI thread, since this can be reached
        // from the JavaScript bridge thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Bundle params = new Bundle();
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, pageLink);
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, photoLink);
                params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "宝可梦之音");
                // The extra flag alone decides the target: the QZone auto-open flag for QZone, or
                // the flag that hides the QZone item for a plain QQ share.
                if (isQzone) {
                    // QZone好友
                    params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
                } else {
                    // QQ好友
                    params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
                }
                // QQIUiListener receives the share outcome.
                mTencent.shareToQQ(getActivity(), params, new QQIUiListener());
            }
        });
    }


    /**
     * 开启一个新的 webView 界面进行跳转--默认跳转自身
     */
    @JavascriptInterface
    public void startNewWindow(String url) {
        // The overloads chain down to the three-argument form, filling close_bg with false and
        // title with an empty string.
        startNewWindow(url, false);
    }

    /**
     * 开启一个新的 webView 界面进行跳转--默认跳转自身
     * 传入true 则开启透明的
     */
    @JavascriptInterface
    public void startNewWindow(String url, boolean close_bg) {
        startNewWindow(url, close_bg, "");
    }

    /**
     * 开启一个新的 webView 界面进行跳转--默认跳转自身
     * 传入true 则开启透明的
     */
    @JavascriptInterface
    public void startNewWindow(String url, boolean close_bg, String title) {
        // The gate checks the fragment's current page through BbsFragment.this.url, not the target
        // url argument, which shadows the field.
        if (checkFromInternal(BbsFragment.this.url)) {
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            // 如果没有定义title，则默认使用
            if (!title.equals("")) {
                intent.putExtra("title", title);
            }

            boolean tmpLongClick;
            // 判断是否是透明的
            if (close_bg) {
                // Transparent windows are always sent long_click true; other windows inherit this
                // fragment's longClick flag.
                tmpLongClick = true;
            } else {
                tmpLongClick = longClick;
            }

            intent.putExtra("url", url);
            intent.putExtra("option", false);
            intent.putExtra("check_network", checkNetwork);
            intent.putExtra("long_click", tmpLongClick);
            intent.putExtra("rec_id", rec_id);
            intent.putExtra("transparent", close_bg);
            // Started from the activity rather than the fragment, so the result goes to the host
            // activity's onActivityResult and reaches this fragment's handler only if the activity
            // passes it on.
            getActivity().startActivityForResult(intent, EXECUTE_JS);
        }
    }


    /**
     * 开启一个新的 webView 界面进行跳转
     * 需要在 activity 返回的时候，返回参数到 js 中进行调用
     */
    @JavascriptInterface
    public void startNewWindowForResult(String url, int code) {
        // There is no checkFromInternal gate here, and the request code is whatever the page
        // supplies; the result goes to the host activity as with startNewWindow.
        Intent intent = new Intent(getActivity(), BrowserActivity.class);

        intent.putExtra("url", url);
        intent.putExtra("option", false);
        getActivity().startActivityForResult(intent, code);
    }

    /**
     * 结束掉当前的请求
     */
    @JavascriptInterface
    public void closeCurrentWindow() {
        // Finishes the host activity, which is the MainFrame when this tab is hosted there.
        if (checkFromInternal(BbsFragment.this.url)) {
            getActivity().finish();
        }
    }

    /**
     * 结束掉当前的请求
     */
    @JavascriptInterface
    public void closeCurrentWindow(String fun) {
        if (checkFromInternal(BbsFragment.this.url)) {
            // 结束当前 activity
            Intent intent = getActivity().getIntent();
            intent.putExtra("fun", fun);
            getActivity().setResult(RESULT_OK, intent);
            getActivity().finish();
        }
    }


    /**
     * 将指定的字符串复制到剪切板
     */
    @JavascriptInterface
    public void copyText(String string) {
        if (checkFromInternal(BbsFragment.this.url)) {
            // 得到剪贴板管理器
            ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip is plain text with a null label.
            cmb.setPrimaryClip(ClipData.newPlainText(null, string));
        }
    }


    /**
     * 设置壁纸
     */
    @JavascriptInterface
    public void setWallpaper(String imgUrl) {
        if (checkFromInternal(BbsFragment.this.url)) {
            // Glide's into(target) must run on the main thread, so the load is posted there from
            // the bridge thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Glide.with(getActivity()).load(imgUrl).asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    // 图片加载完成
                                    WallpaperManager manager = WallpaperManager.getInstance(getActivity());
                                    try {
                                        // A failed setBitmap is only printed; the user sees no
                                        // toast in that case.
                                        manager.setBitmap(resource);
                                        Toast.makeText(getActivity(), getActivity().getString(R.string.str_set_successfully), Toast.LENGTH_SHORT).show();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            });
        }
    }


    /**
     * 返回用户是否登入
     */
    @JavascriptInterface
    public boolean checkLoginState() {
        // Reads the same user_info preferences as getUserInfo and reports whether a uid is stored;
        // there is no checkFromInternal gate.
        SharedPreferences userInfo = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String uid = userInfo.getString("uid", null);

        if (uid != null) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 处理接口请求
     */
    @JavascriptInterface
    public String getInterface(String type) {
        // type must name a public no-argument method of GetHttpInterface whose result is a String;
        // for example, type "foo" calls getHttpInterface.foo().
        if (checkFromInternal(BbsFragment.this.url)) {
            String result = null;
            try {
                // 反射调用
                Method method = getHttpInterface.getClass().getMethod(type);
                result = (String) method.invoke(getHttpInterface);
                Log.d(TAG, "getInterface: " + result);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                // A missing method, inaccessible method or exception inside the call leaves result
                // null, which is what the page receives.
                e.printStackTrace();
            }
            return result;
        } else {
            return "error: blocked";
        }
    }

    /**
     * 返回自身保存的用户信息
     */
    @JavascriptInterface
    public String getUserInfo(String key) {
        if (checkFromInternal(BbsFragment.this.url)) {
            String result = null;
            SharedPreferences userInfo = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
            // Maps the page's camelCase keys to snake_case preference keys. vEmail defaults to
            // "0"; every other key defaults to null, and an unknown key also returns null.
            switch (key) {
                case "vEmail":
                    result = userInfo.getString("v_email", "0");
                    break;
                case "personalCardProvinces":
                    result = userInfo.getString("personal_card_provinces", null);
                    break;
                case "personalCardArea":
                    result = userInfo.getString("personal_card_area", null);
                    break;
                case "personalCardSex":
                    result = userInfo.getString("personal_card_sex", null);
                    break;
                case "headPortrait":
                    result = userInfo.getString("head_portrait", null);
                    break;
                case "androidToken":
                    result = userInfo.getString("android_token", null);
                    break;
                case "personalCardCities":
                    result = userInfo.getString("personal_card_cities", null);
                    break;
                case "registerTime":
                    result = userInfo.getString("register_time", null);
                    break;
                case "level":
                    result = userInfo.getString("level", null);
                    break;
                case "username":
                    result = userInfo.getString("username", null);
                    break;
                case "uid":
                    result = userInfo.getString("uid", null);
                    break;
                case "email":
                    result = userInfo.getString("email", null);
                    break;
                case "registerIp":
                    result = userInfo.getString("register_ip", null);
                    break;
                case "personalCardBrief":
                    result = userInfo.getString("personal_card_brief", null);
                    break;
                case "personalCardAge":
                    result = userInfo.getString("personal_card_age", null);
                    break;
                default:
                    break;
            }
            return result;
        } else {
            return "error: blocked";
        }
    }

    /**
     * 进入登录界面进行登录--原界面卸载
     */
    @JavascriptInterface
    public void startLogin() {
        if (checkFromInternal(BbsFragment.this.url)) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("loginAndFinish", true);
            // The fragment's own startActivityForResult is used with request code 1, so the result
            // arrives in this fragment's onActivityResult and falls to the default branch there.
            startActivityForResult(intent, 1);
        }
    }

    /**
     * JS添加音乐进播放列表
     */
    @JavascriptInterface
    public void addTempMusic(String musicListJson) {
        if (checkFromInternal(BbsFragment.this.url)) {
            try {
                // Each array element must carry id, name, src, cover, md5, filesize, level,
                // is_download and is_copyright, with the numeric fields readable as ints.
                JSONArray jsonArray = new JSONArray(musicListJson);

                // Both lists are cleared before parsing. If the second of three items lacks md5,
                // the JSONException leaves only the first item in both lists and
                // copyTempListToList is never reached.
                TemporaryMusicPlaybackList.clearMusicTempList();
                musicLists.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // 创建音乐控件类
                    musicListView = new MusicListView(
                            jsonObject.getInt("id"),
                            jsonObject.getString("name"),
                            jsonObject.getString("src"),
                            jsonObject.getString("cover"),
                            jsonObject.getString("md5"),
                            jsonObject.getInt("filesize"),
                            jsonObject.getInt("level"),
                            jsonObject.getInt("is_download"),
                            jsonObject.getInt("is_copyright")
                    );
                    musicLists.add(musicListView);
                    TemporaryMusicPlaybackList.addMusicTempList(musicListView);
                }
                // 将加入的歌曲转移到播放列表
                TemporaryMusicPlaybackList.copyTempListToList();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 点击一个播放列表中的歌曲
     */
    @JavascriptInterface
    public void playMusic(int position) {
        if (checkFromInternal(BbsFragment.this.url)) {
            // Runs on the UI thread because it starts playback and may open an activity.
            getActivity().runOnUiThread(new Runnable() {
                MusicListView tmpMusic;

                @Override
                public void run() {
                    // 恢复锁定标志位
                    TemporaryMusicPlaybackList.unLock();
                    // The temporary list is copied into the playback list on every tap, so
                    // playback indexes the list the page last sent.
                    TemporaryMusicPlaybackList.copyTempListToList();
                    // This local list shadows the field and reads the shared playback list rather
                    // than this fragment's mirror.
                    List<MusicListView> musicLists = TemporaryMusicPlaybackList.getMusicList();

                    // 音乐列表为空，则直接不处理
                    if (musicLists.size() == 0) {
                        return;
                    }

                    // position must lie within the list's size; only an empty list is checked for
                    // above.
                    tmpMusic = musicLists.get(position);
                    // 记录当前需要播放的音乐
                    bottomMusicPlayerUtils.setCurrentPlayMusic(tmpMusic.getId());
                    // Starting playback happens when the tapped id differs from currentMusicId
                    // (initially -1), when the same id sits at another position, or when it is not
                    // playing. Only the same id at the same position while playing opens the
                    // player screen instead.
                    if (tmpMusic.getId() == currentMusicId) {
                        if (currentPlayPosition != position) {
                            // 本次选中音频与运行时选中音频不一致
                            bottomMusicPlayerUtils.playNewMusic(position);
                        } else {
                            if (currentIsPlaying) {
                                // 处于播放状态，开启播放界面
                                startActivity(new Intent(getActivity(), MediaPlayerActivity.class));
                                // The player screen slides in from the bottom, and the current
                                // screen has no exit animation.
                                getActivity().overridePendingTransition(R.anim.activity_slip_bottom_show, 0);
                            } else {
                                // 未处于播放状态，进行开始播放
                                bottomMusicPlayerUtils.playNewMusic(position);
                            }
                        }
                    } else {
                        // 选中的不是当前音乐，直接播放
                        bottomMusicPlayerUtils.playNewMusic(position);
                    }

                }
            });
        }
    }

    /**
     * 启动音乐菜单
     */
    @JavascriptInterface
    public void startMusicMenu(int position) {
        if (checkFromInternal(BbsFragment.this.url)) {
            // Reads this fragment's mirror from addTempMusic, so position must be within the list
            // the page last sent.
            MusicListView listView = musicLists.get(position);

            Intent intent = new Intent(getActivity(), RecommendListMenu.class);
            intent.putExtra("music_id", listView.getId());
            intent.putExtra("music_name", listView.getText());
            intent.putExtra("music_cover", listView.getCover());
            intent.putExtra("music_path", listView.getPath());
            intent.putExtra("music_md5", listView.getMd5());
            intent.putExtra("music_filesize", listView.getFileSize());
            intent.putExtra("music_level", listView.getLevel());
            intent.putExtra("music_is_download", listView.getIsDownload());
            intent.putExtra("music_is_copyright", listView.getIsCopyright());

            startActivity(intent);
        }
    }

    /**
     * javascript是否存在网络连接
     */
    @JavascriptInterface
    public boolean jsCheckNetworkState() {
        // Lets the page test connectivity itself, with no checkFromInternal gate.
        return CheckNetwork.isNetworkAvailable(getActivity());
    }

    /**
     * 当前网络是否为移动网络
     */
    @JavascriptInterface
    public boolean jsCheckNetworkIsMobile() {
        return CheckNetwork.isMobile(getActivity());
    }

    /**
     * 获取是否是夜间模式
     */
    boolean isNight;

    @JavascriptInterface
    public boolean jsIsNightMode() {
        // When the host is not a MainFrame, the last stored value is returned, which is false
        // until a MainFrame lookup has happened.
        if (getActivity() instanceof MainFrame) {
            isNight = ((MainFrame) getActivity()).getNightState();
        }
        return isNight;
    }


    /**
     * 前端定义，当前是否为 BottomNavigationBar 模式
     */
    @JavascriptInterface
    public int getBrowserType() {
        // A fixed value the page reads to know which host it is running in.
        return 2;
    }


    private final WebViewClient webViewClient = new WebViewClient() {
        /**
         * 拦截器
         * @return return true时拦截，false时放行。
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true means this client handled the URL and the WebView does not load it.
            String url = request.getUrl().toString();

            // 读取唤起APP的设置，结果未被使用
            getActivity().getSharedPreferences("system_info", Context.MODE_PRIVATE).getBoolean("awakenApp", false);
            try {
                if (url.startsWith("intent://")) { // 处理"intent://"开头的请求
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // The BROWSABLE category with component and selector cleared limits the
                        // launch to activities that accept browsable links, rather than any
                        // component the URI names.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        // The intent is started only if some activity can handle it.
                        if (getActivity().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                            startActivity(intent);
                        }
                        return true;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                if (!url.startsWith("http") && !url.startsWith("file")) { // 处理自定义scheme-->eg,alipay、mailto、tel、newspaper、petsStore
                    Log.e("唤起APP", "处理自定义scheme-->" + url);
                    ColorDialog dialog = new ColorDialog(getActivity());
                    dialog.setTitle(getString(R.string.str_evoke_app));
                    dialog.setContentText(getString(R.string.str_evoke_app_content));
                    dialog.setColor("#ff7171");
                    dialog.setPositiveListener("允许", new ColorDialog.OnPositiveListener() {
                        @Override
                        public void onClick(ColorDialog colorDialog) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // Without an app for the scheme this throws, and the catch shows
                                // the not-installed toast.
                                BbsFragment.this.startActivity(intent);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Toast.makeText(view.getContext(), getString(R.string.str_app_is_not_installed), Toast.LENGTH_SHORT).show();
                            }
                            colorDialog.dismiss();
                        }
                    }).setNegativeListener("取消", new ColorDialog.OnNegativeListener() {
                        @Override
                        public void onClick(ColorDialog colorDialog) {
                            colorDialog.dismiss();
                        }
                    }).show();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // http, https and file URLs return false, so the WebView loads them itself.
            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Returning null lets the WebView load every resource normally.
            return null;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Keeps the url field matched to the page now loading, which is what checkFromInternal
            // tests.
            BbsFragment.this.url = url;
            if (checkNetwork) {
                checkNetworkState();
            }
        }

        /**
         * 页面加载结束后更新状态
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // Only web pages update currentUrl, so a failed web page can be retried while asset
            // pages never replace it.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                currentUrl = url;
            }
        }

        /**
         * 证书校验失败时取消加载
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error stops the load rather than proceeding.
            handler.cancel();
        }

        /**
         * 收到无正常响应时，如果是主框架，则直接显示空指示区域
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Errors on images, scripts and other subresources are ignored; only a main-frame
            // failure swaps in the retry area.
            if (request.isForMainFrame()) {
                view.setVisibility(View.GONE);
                emptyCue.setVisibility(View.VISIBLE);
            }
        }
    };


    private final WebChromeClient webChromeClient = new WebChromeClient() {
        /**
         * 提示网页内容
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The page's alert is shown as a non-cancelable dialog whose only button is the
            // str_confirm text.
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message).setPositiveButton(getActivity().getString(R.string.str_confirm), null);
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
            // The alert is confirmed right after the dialog is shown, so the page's script
            // continues without waiting for the user to press the button.
            result.confirm();
            return true;
        }

        /**
         * 标题回调
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // A non-null overallTitle takes priority over the page's own title.
            if (overallTitle != null) {
                textView.setText(overallTitle);
            } else {
                textView.setText(title);
            }
        }

        /**
         * 打开一个新窗口，使用软链接的控制方式
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // copy链接打开新窗口
            WebView newWebView = new WebView(view.getContext());
            // The new WebView is never shown: its first navigation is caught here and opened in a
            // BrowserActivity instead.
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();

                    Intent intent = new Intent(getActivity(), BrowserActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("option", false);
                    intent.putExtra("check_network", checkNetwork);
                    intent.putExtra("long_click", longClick);

                    // Started from the fragment itself, so an EXECUTE_JS reply reaches this
                    // fragment's onActivityResult directly.
                    startActivityForResult(intent, EXECUTE_JS);
                    return true;
                }
            });

            // 直接使用当前的webView接管这个webView
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            // The hidden WebView is handed back through the transport, and sending the message
            // lets the WebView continue creating the window.
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        /**
         * 重写文件选择回调——选择后上传
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // An earlier unanswered callback is resolved with null before being replaced, so each
            // file input request gets exactly one answer.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            uploadMessage = filePathCallback;
            // createIntent builds the chooser intent from the file input's own parameters, such as
            // its accepted types.
            Intent intent = fileChooserParams.createIntent();

            // The fragment's startActivityForResult sends the pick back to this fragment's
            // REQUEST_SELECT_FILE branch.
            startActivityForResult(intent, REQUEST_SELECT_FILE);
            return true;
        }
    };

    /**
     * 长按事件
     */
    private class ImgLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            // The hit test describes the element under the last touch, which tells whether the
            // long press landed on an image.
            final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
            // Returning true consumes the long press, so no default action such as text selection
            // follows.
            if (longClick) {
                // 过滤掉事件
                return true;
            }

            // Plain images and images inside links both offer the save dialog.
            if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                    hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                new PromptDialog(getActivity())
                        .setDialogType(PromptDialog.DIALOG_TYPE_INFO)
                        .setAnimationEnable(true)
                        .setTitleText(getActivity().getString(R.string.str_save_pictures_to_local))
                        .setPositiveListener(getActivity().getString(R.string.str_button_save), new PromptDialog.OnPositiveListener() {
                            @Override
                            public void onClick(PromptDialog dialog) {
                                // For these hit types, getExtra holds the image's source URL.
                                picUrl = hitTestResult.getExtra();
                                // The download runs on a new thread because url2bitmap performs
                                // network I/O.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        url2bitmap(picUrl);
                                    }
                                }).start();
                                dialog.dismiss();
                            }
                        }).show();
                return true;
            }
            // Returning false for other targets lets the WebView's default long-press behavior
            // run.
            return false;
        }
    }
}
