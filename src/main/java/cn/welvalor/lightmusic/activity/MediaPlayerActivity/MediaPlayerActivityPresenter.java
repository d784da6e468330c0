/*
 * Presenter for the music player screen. It binds to MusicPlayerService through MyConnection and
 * then drives the view by polling the service binder every 500 ms on a Handler. Once the player
 * reports itself active, the CHECK_ASYNC message starts two loops that reschedule themselves:
 * UPDATE_PROGRESS refreshes the progress bar, the time labels and the download icon, and
 * CHECK_CURRENT_MUSIC spots track changes and refreshes the title, cover and favourite state. It
 * also builds share links through the server for QQ, Qzone or the clipboard, adds favourites,
 * loads scrolling comments, and downloads or deletes the current track after storage and network
 * checks. initPresenter must run before getConnection is used, and onStop and onDestroy drop every
 * pending poll.
 */
package cn.welvalor.lightmusic.activity.MediaPlayerActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.activity.LoginActivity.LoginActivity;
import cn.welvalor.lightmusic.activity.QQBindActivity.QQIUiListener;
import cn.welvalor.lightmusic.mvp.presenter.BaseMvpPresenter;
import cn.welvalor.lightmusic.network_tools.DownloadMusicUtils;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.network_tools.PokemonNetworking;
import cn.welvalor.lightmusic.service.MusicPlayerService;
import cn.welvalor.lightmusic.service.TemporaryMusicPlaybackList;
import cn.welvalor.lightmusic.sql.SqlLocalMusic;
import cn.welvalor.lightmusic.tool.CheckNetwork;
import cn.welvalor.lightmusic.tool.CollectUtils;
import cn.welvalor.lightmusic.tool.DeleteFile;
import cn.welvalor.lightmusic.tool.Download;
import cn.welvalor.lightmusic.tool.MD5;
import cn.refactor.lib.colordialog.ColorDialog;
import cn.refactor.lib.colordialog.PromptDialog;

import com.kd.easybarrage.Barrage;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class MediaPlayerActivityPresenter extends BaseMvpPresenter<MediaPlayerActivityContract.IView> implements MediaPlayerActivityContract.IPresenter {

    private SharedPreferences sysConfig;

    /**
     * Read by getScrollText, which compares each comment's uid with the stored "uid" to mark the
     * user's own comments.
     */
    private SharedPreferences userInfo;

    private final GetHttpInterface getHttpInterface = new GetHttpInterface();

    private MyConnection connection;

    /**
     * Set only in onServiceConnected; the playback, download and favourite methods below
     * dereference it, so they assume the service is already bound.
     */
    private MusicPlayerService.MyBinder musicControl;

    /**
     * Passed to updateCoverImage the first time playback is seen as playing; updatePlayState then
     * switches it to "resume" for every later playing update, while "clear" is sent whenever
     * playback is paused.
     */
    private String coverStart = "start";

    // 正在显示的音乐位置
    private int musicPosition = -1;

    // 目前播放的音乐
    private int currentPlayMusic = 0;

    // 是否需要滚动文字
    private boolean musicScrollText;

    // 是否滚动
    private boolean isScrollText = false;

    /**
     * The "what" codes handled by handler: CHECK_ASYNC waits for the player to become active,
     * UPDATE_PROGRESS and CHECK_CURRENT_MUSIC are the repeating 500 ms polls, and
     * UPDATE_PLAY_STATE and UPDATE_TOAST are one-shot updates.
     */
    private static final int CHECK_ASYNC = 0;

    private static final int UPDATE_PROGRESS = 1;

    private static final int UPDATE_TOAST = 2;

    private static final int CHECK_CURRENT_MUSIC = 3;

    private static final int UPDATE_PLAY_STATE = 4;

    /**
     * Request code handed to ActivityCompat.requestPermissions when checkDownload finds storage
     * permission missing; the activity's permission result callback receives it back.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * One instance serves every checkDownload call; each call registers a new permission listener
     * and a new track on it, replacing the previous ones.
     */
    private final DownloadMusicUtils downloadMusicUtils;

    /**
     * Created lazily by initTencent; shareToQQ calls it directly, so initTencent must run first.
     */
    private Tencent mTencent;

    public MediaPlayerActivityPresenter(MediaPlayerActivityContract.IView view) {
        super(view);

        // The view is queried right after super(view), so the activity must already be available
        // when the presenter is constructed.
        downloadMusicUtils = new DownloadMusicUtils(getView().getActivity());
    }

    @Override
    public void initPresenter() {
        sysConfig = getView().getSharedPreferences("system_info");
        userInfo = getView().getSharedPreferences("user_info");

        connection = new MyConnection();
    }


    /**
     * The null check keeps one Tencent instance for the presenter's lifetime, however many times
     * this is called.
     */
    @Override
    public void initTencent() {
        if (mTencent == null) {
            //获取Tencent实例
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getView().getActivity());
        }
    }

    /**
     * Asks the server to create a share record for the track's id, then acts on the type: "qq" and
     * "qzone" open the QQ share sheet, and "copy_link" puts page_link on the clipboard. Any other
     * type does nothing, a code other than "1" shows the unknown-mistake toast, a missing JSON key
     * or another exception is only printed, and network errors are ignored.
     */
    @Override
    public void createShareLink(String type, MusicListView musicListView) {

        PokemonNetworking pokemonNetworking = new PokemonNetworking();

        pokemonNetworking.postAsync(getHttpInterface.createShareMusic(), new String[]{
                "music_id", String.valueOf(musicListView.getId())
        }, new PokemonNetworking.OnPokemonNetworkCallback() {
            @Override
            public void onSuccess(String strBody, Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(strBody);

                    if ("1".equals(jsonObject.getString("code"))) {
                        switch (type) {
                            case "qq":
                                shareToQQ(false, jsonObject.getString("title"),
                                        jsonObject.getString("summary"),
                                        jsonObject.getString("page_link"),
                                        jsonObject.getString("photo_link"),
                                        jsonObject.getString("share_url"));
                                // The server's own msg text is shown as soon as the share sheet
                                // has been requested.
                                Toast.makeText(getView().getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                break;
                            case "qzone":
                                shareToQQ(true, jsonObject.getString("title"),
                                        jsonObject.getString("summary"),
                                        jsonObject.getString("page_link"),
                                        jsonObject.getString("photo_link"),
                                        jsonObject.getString("share_url"));
                                Toast.makeText(getView().getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                break;
                            case "copy_link":
                                ClipboardManager clipboardManager = (ClipboardManager) getView().getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                                // Only page_link is copied; the audio share_url is used just by
                                // the QQ and Qzone shares.
                                ClipData clipData = ClipData.newPlainText(null, jsonObject.getString("page_link"));

                                clipboardManager.setPrimaryClip(clipData);

                                Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_copy_successfully), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } else {
                        Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_unknown_mistake), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, IOException e) {

            }
        });
    }

    /**
     * Packs the server's fields into the Bundle keys that Tencent.shareToQQ reads: page_link
     * becomes the click target, photo_link the image and share_url the audio link.
     */
    @Override
    public void shareToQQ(boolean is_qzone, String title, String summary, String page_link, String photo_link, String share_url) {
        Bundle params = new Bundle();
        params.putInt("req_type", 2);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", page_link);
        params.putString("imageUrl", photo_link);
        params.putString("audio_url", share_url);
        params.putString("appName", "宝可梦之音");

        // The Qzone flag opens the Qzone share directly, while a normal QQ share hides the Qzone
        // option.
        if (is_qzone) {
            params.putInt("cflag", QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
        } else {
            params.putInt("cflag", QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
        }

        // QQIUiListener receives the share result callbacks.
        mTencent.shareToQQ(getView().getActivity(), params, new QQIUiListener());
    }

    @Override
    public MyConnection getConnection() {
        return connection;
    }

    @Override
    protected MediaPlayerActivityContract.IView getEmptyView() {
        return MediaPlayerActivityContract.emptyView;
    }

    /**
     * Receives the service binder. If the player is already active, the screen is synced at once;
     * otherwise checkAsync starts polling until it becomes active. The active branch does not post
     * CHECK_ASYNC itself.
     */
    public class MyConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 不停的轮询判断播放器是否激活
            musicControl = (MusicPlayerService.MyBinder) service;

            if (musicControl.getActivatePlayer()) {
                // Runs while musicPosition still holds its old value (-1 on the first bind). The
                // position comparison inside checkIsDownload then sees a change and rechecks the
                // file for the current track.
                checkIsDownload();

                musicPosition = musicControl.getPlayPosition();

                // Gives the service a reference to this activity; onDestroy clears it again before
                // unbinding.
                musicControl.setActivity(((MediaPlayerActivity) getView().getActivity()));

                getView().setBackgroundDeficiency(musicPosition);

                selectCollectState(musicControl.getMusicId());
            } else {
                checkAsync();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    }

    /**
     * A single delayed CHECK_ASYNC; the handler either starts the polling loops or calls this
     * again, so it retries every 500 ms until the player is active.
     */
    @Override
    public void checkAsync() {
        handler.sendEmptyMessageDelayed(CHECK_ASYNC, 500);
    }

    private void checkCurrentMusic() {
        handler.sendEmptyMessageDelayed(CHECK_CURRENT_MUSIC, 500);
    }

    /**
     * Fetches the scrolling comments at most once: isScrollText is set after the first request and
     * is not reset in this presenter. When nothing is playing, currentPositionMusic supplies id
     * -1.
     */
    public void checkMusicScrollText() {

        if (musicScrollText && !isScrollText) {
            getScrollText(currentPositionMusic().getId());

            isScrollText = true;
        }
    }

    /**
     * 判定该音乐是否被下载
     */
    private void checkIsDownload() {
        // The local file is expected under the download folder as "<track title>.mp3"; it counts
        // as downloaded when its MD5 matches the track's stored MD5, ignoring case.
        MusicListView musicListView = currentPositionMusic();

        Download download = new Download(null, null, "music");

        String path = download.getSDcardPathFile(musicListView.getText() + ".mp3");

        // The costly MD5 check only runs when the play position has changed since the last check,
        // although UPDATE_PROGRESS calls this every 500 ms.
        if (musicPosition != musicControl.getPlayPosition()) {

            // Without storage permission musicPosition is not updated, so the check runs again on
            // the next tick until permission is granted.
            if (getView().checkSDcardPower()) {
                if (musicListView.getMd5().equalsIgnoreCase(MD5.fileMD5(path))) {
                    getView().setFunctionDownloadBackgroundResource(R.drawable.icon_media_download_complete);
                } else {
                    getView().setFunctionDownloadBackgroundResource(R.drawable.icon_media_download);
                }

                musicPosition = musicControl.getPlayPosition();
            }
        }
    }

    /**
     * 更新进度
     */
    private void updateProgress() {
        // Loops forever through UPDATE_PROGRESS, even while the player is inactive, and stops only
        // when onStop or onDestroy clears the handler's queue.
        if (musicControl.getActivatePlayer()) {
            getView().setMusicProgressMax(musicControl.getDuration());

            int currentPostion = musicControl.getCurrenPostion();

            getView().setMusicProgressCurrent(currentPostion);

            // The current-time label is left unchanged if the reported position runs past the
            // duration, so it never shows more than the total.
            if (currentPostion <= musicControl.getDuration()) {
                getView().setCurrentTimeText(formatTime(currentPostion));
            }

            getView().setTotalTimeText(formatTime(musicControl.getDuration()));
        }

        handler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 500);
    }

    /**
     * 格式化时间
     */
    private String formatTime(int time) {
        // Treats the milliseconds as a point in time in UTC, so no zone offset shifts them. Only
        // minutes and seconds are shown, so 125000 ms shows "02:05", and an hour or more wraps
        // around: 3725000 ms also shows "02:05".
        Date date = new Date(time);

        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        return format.format(date);
    }

    /**
     * 更新播放状态
     */
    private void updatePlayState() {
        // Title and cover are refreshed only while the player is active, but the play button and
        // the cover animation follow isPlaying in every case.
        if (musicControl.getActivatePlayer()) {
            getView().setMusicTitle(musicControl.getMusicTitle());

            if (musicControl.getMusicCover() != null) {
                getView().setCoverImageDrawable(musicControl.getMusicCover());
            } else {
                getView().setCoverImageResource(R.mipmap.icon_default_music);
            }
        }

        if (musicControl.isPlaying()) {
            getView().setMediaPlayerBtnResource(R.drawable.icon_media_playback_pause);
            getView().updateCoverImage(true, coverStart);
            coverStart = "resume";
        } else {
            getView().setMediaPlayerBtnResource(R.drawable.icon_media_playback_play);
            getView().updateCoverImage(true, "clear");
        }
    }

    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that constructs
     * the presenter, which must therefore have one; all view updates below run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case CHECK_ASYNC:
                    // The first CHECK_ASYNC after the player becomes active starts both repeating
                    // loops and fills in the scroll text; until then it only reschedules itself.
                    if (musicControl.getActivatePlayer()) {
                        updateProgress();
                        updatePlayState();
                        checkCurrentMusic();
                        checkMusicScrollText();
                    } else {
                        checkAsync();
                    }
                    break;
                case CHECK_CURRENT_MUSIC:
                    // currentPlayMusic starts at 0, so the first poll that sees a non-zero track
                    // id refreshes the play state and the favourite icon; after that they refresh
                    // only when the id changes.
                    if (musicControl.getActivatePlayer() && currentPlayMusic != musicControl.getMusicId()) {
                        // Queued as a message, not called directly, so the title and cover update
                        // runs after this poll finishes.
                        handler.sendEmptyMessage(UPDATE_PLAY_STATE);

                        currentPlayMusic = musicControl.getMusicId();

                        selectCollectState(currentPlayMusic);
                    }

                    checkCurrentMusic();
                    break;
                case UPDATE_PROGRESS:
                    checkIsDownload();
                    updateProgress();
                    break;
                case UPDATE_PLAY_STATE:
                    updatePlayState();
                    break;
                case UPDATE_TOAST:
                    // Current time in milliseconds cut down to an int; each completed download
                    // gets its own notification id instead of replacing the previous notification.
                    int uniqueId = (int) new Date().getTime();

                    manager = (NotificationManager) getView().getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    // Android O and later require a channel, so "music_download" is registered
                    // before building; registering an existing channel id again does not add a
                    // second channel. Older versions use the compat builder without a channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        createNotificationChannel("music_download", "下载进度条", NotificationManager.IMPORTANCE_LOW);

                        Notification.Builder builder = new Notification.Builder(getView().getActivity(), "music_download");

                        builder.setContentTitle(getView().getLanguage(R.string.str_download_complete))
                                .setContentText(musicControl.getMusicTitle() + " " + getView().getLanguage(R.string.str_download_complete_play))
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setChannelId("music_download");

                        manager.notify(uniqueId, builder.build());
                    } else {
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(getView().getActivity());

                        builder.setContentTitle(getView().getLanguage(R.string.str_download_complete))
                                .setContentText(musicControl.getMusicTitle() + " " + getView().getLanguage(R.string.str_download_complete_play))
                                .setSmallIcon(R.mipmap.ic_launcher);
                        manager.notify(uniqueId, builder.build());
                    }
                    break;
            }
        }
    };

    /**
     * Assigned by createNotificationChannel and again in the UPDATE_TOAST case before each notify.
     */
    private NotificationManager manager;

    /**
     * Clearing the queue ends both polling loops; only a new checkAsync call restarts them.
     */
    @Override
    public void onStop() {
        // 移除所有自定义事件
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Detaches the activity from the service before unbinding, so the service keeps no reference
     * to a destroyed screen.
     */
    @Override
    public void onDestroy() {
        if (musicControl != null) {
            musicControl.setActivity(null);
        }

        if (connection != null) {
            getView().getActivity().unbindService(connection);
        }

        // 移除所有自定义事件
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Posts UPDATE_PLAY_STATE right after play() so the button and cover reflect the new state
     * without waiting for a track-change poll.
     */
    @Override
    public void onPlay() {
        musicControl.play();

        handler.sendEmptyMessage(UPDATE_PLAY_STATE);
    }

    /**
     * The resulting track change reaches the screen through the CHECK_CURRENT_MUSIC poll.
     */
    @Override
    public void onForward() {
        musicControl.nextMusic();
    }

    @Override
    public void onBackward() {
        musicControl.prevMusic();
    }

    @Override
    public void onSwitchPlayMode(int playMode) {
        musicControl.setPlayMode(playMode);
    }

    @Override
    public void seekTo(int time) {
        musicControl.seekTo(time);
    }

    @Override
    public boolean isPlaying() {
        return musicControl.isPlaying();
    }

    /**
     * Looks up the track at the service's play position in the shared TemporaryMusicPlaybackList.
     * If the position or the track id is -1, it returns a placeholder whose id is -1 instead.
     */
    @Override
    public MusicListView currentPositionMusic() {
        MusicListView musicListView;

        if (musicControl.getPlayPosition() != -1 && musicControl.getMusicId() != -1) {
            musicListView = TemporaryMusicPlaybackList.getMusicList().get(musicControl.getPlayPosition());
        } else {
            musicListView = new MusicListView();

            musicListView.setId(-1);
        }

        return musicListView;
    }

    @Override
    public int currentPosition() {
        return musicControl.getPlayPosition();
    }

    @Override
    public void startSelectCollectState() {
        if (musicControl.getActivatePlayer()) {
            selectCollectState(musicControl.getMusicId());
        }
    }

    @Override
    public void deleteMusic(String path, int id, String name) {
        // The database rows for this id are removed before the file is touched, so they are gone
        // even if the file deletion then fails.
        DataSupport.deleteAll(SqlLocalMusic.class, "music_id = ?", String.valueOf(id));

        DeleteFile deleteFile = new DeleteFile(path);

        // Only a successful file deletion shows the toast, resets the download icon and removes
        // any rows stored under the same name.
        if (deleteFile.delete()) {
            Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_deleted) + " " + name, Toast.LENGTH_SHORT).show();

            getView().setFunctionDownloadBackgroundResource(R.drawable.icon_media_download);

            DataSupport.deleteAll(SqlLocalMusic.class, "music_name = ?", name);
        }
    }

    /**
     * 查询这首歌曲是否已经被收藏了
     */
    public void selectCollectState(int musicId) {
        // Asks CollectUtils for the favourite state of musicId and forwards the result to the
        // heart icon.
        CollectUtils collectUtils = new CollectUtils(getView().getActivity());

        collectUtils.selectCollectState(musicId);

        collectUtils.setOnCollectStateListener(new CollectUtils.OnCollectListener() {
            @Override
            public void onCollectState(boolean collectState) {

                getView().setCollectStateRed(collectState);
            }

            // Nothing happens when the user is not logged in during a state query; only collect()
            // sends the user to the login screen.
            @Override
            public void onNotLanded() {

            }
        });
    }

    @Override
    public void collect() {
        if (musicControl.getActivatePlayer()) {
            // Comparing the id's string form with "0" treats id 0 as "nothing playing", the same
            // as an inactive player.
            if (!"0".equals(String.valueOf(musicControl.getMusicId()))) {

                CollectUtils collectUtils = new CollectUtils(getView().getActivity());

                collectUtils.collect(musicControl.getMusicId());

                collectUtils.setOnAddCollectStateListener(new CollectUtils.OnAddCollectListener() {
                    @Override
                    public void onCollect(boolean collectState) {
                        getView().setCollectStateRed(collectState);
                    }

                    // A user who is not logged in is sent to LoginActivity with "loginAndFinish"
                    // set, using request code 1, so the activity's result callback can react after
                    // login.
                    @Override
                    public void onNotLanded() {
                        Intent intent = new Intent(getView().getActivity(), LoginActivity.class);

                        intent.putExtra("loginAndFinish", true);

                        getView().getActivity().startActivityForResult(intent, 1);
                    }
                });
            } else {
                Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_no_track_is_currently_playing), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_no_track_is_currently_playing), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects a JSON array of objects with "uid" and "content", and adds one Barrage per element.
     * The user's own comments get the extra true flag, and none match when no uid is stored.
     */
    @Override
    public void getScrollText(int id) {
        PokemonNetworking networking = new PokemonNetworking();

        networking.postAsync(getHttpInterface.getCommentScrollText(), new String[]{
                "music_id", String.valueOf(id),
        }, new PokemonNetworking.OnPokemonNetworkCallback() {
            @Override
            public void onSuccess(String strBody, Call call, Response response) throws IOException {
                try {
                    // A malformed element stops the loop at that point, but comments already added
                    // stay on screen.
                    JSONArray jsonArray = new JSONArray(strBody);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        if (jsonObject.getString("uid").equals(userInfo.getString("uid", null))) {
                            getView().setMusicScrollText(new Barrage(jsonObject.getString("content"), true));
                        } else {
                            getView().setMusicScrollText(new Barrage(jsonObject.getString("content")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, IOException e) {

            }
        });
    }

    // 创建通知渠道
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(String id, String name, int importance) {
        // Also stores the NotificationManager in manager as a side effect.
        NotificationChannel channel = new NotificationChannel(id, name, importance);

        manager = (NotificationManager) getView().getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        manager.createNotificationChannel(channel);
    }

    /**
     * Checks the current track against storage permission, its download flag and the local file.
     * An already downloaded track is offered for deletion; otherwise it is copied from the cache,
     * downloaded directly on Wi-Fi, or downloaded after a mobile-data warning.
     */
    @Override
    public void checkDownload() {
        // Captured once, so the dialogs below act on the track that was current when the button
        // was pressed, even if playback moves on.
        final MusicListView musicListView = currentPositionMusic();

        // The listener is registered before checkSDcardPermissions is called at the end, which
        // then reports through success() or failure().
        downloadMusicUtils.setOnSDcardPermissionsListener(new DownloadMusicUtils.CheckSDcardPermissions() {
            @Override
            public void success() {
                // A download flag other than 1 means this track may not be downloaded, so only an
                // explanation dialog is shown.
                if (musicListView.getIsDownload() != 1) {
                    new PromptDialog(getView().getActivity())
                            .setDialogType(PromptDialog.DIALOG_TYPE_WRONG)
                            .setAnimationEnable(true)
                            .setTitleText(getView().getLanguage(R.string.str_reminder_title))
                            .setContentText(getView().getLanguage(R.string.str_no_download))
                            .setPositiveListener(getView().getLanguage(R.string.str_I_know), new PromptDialog.OnPositiveListener() {
                                @Override
                                public void onClick(PromptDialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    // The track must be set on downloadMusicUtils first, because isDownload,
                    // isDownloadCache, getPath and the download calls all work on it.
                    downloadMusicUtils.setMusicInfo(musicListView);

                    if (!downloadMusicUtils.isDownload()) {
                        // A cached copy is used instead of the network, and the icon is switched
                        // to "complete" right away.
                        if (downloadMusicUtils.isDownloadCache()) {
                            downloadMusicUtils.downloadStartFromCache();

                            getView().setFunctionDownloadBackgroundResource(R.drawable.icon_media_download_complete);
                        } else {
                            // Off Wi-Fi the download waits for the user's confirmation in the
                            // data-usage dialog.
                            if (!CheckNetwork.isWifi(getView().getActivity())) {
                                final ColorDialog colorDialog = new ColorDialog(getView().getActivity());

                                colorDialog.setTitle(getView().getLanguage(R.string.str_warning));
                                colorDialog.setContentText(getView().getLanguage(R.string.str_using_data_flow_download));
                                colorDialog.setColor("#ff7171");
                                colorDialog.setPositiveListener("继续", new ColorDialog.OnPositiveListener() {
                                    @Override
                                    public void onClick(ColorDialog dialog) {
                                        downloadMusicUtils.downloadStart();

                                        dialog.dismiss();
                                    }
                                }).setNegativeListener("取消", new ColorDialog.OnNegativeListener() {
                                    @Override
                                    public void onClick(ColorDialog dialog) {
                                        dialog.dismiss();
                                    }
                                }).show();
                            } else {
                                downloadMusicUtils.downloadStart();
                            }
                        }
                    } else {
                        // The file already exists, so the only action offered is deleting it
                        // through deleteMusic with the utility's path.
                        final ColorDialog colorDialog = new ColorDialog(getView().getActivity());

                        colorDialog.setTitle(getView().getLanguage(R.string.str_warning));
                        colorDialog.setContentText(getView().getLanguage(R.string.str_file_exist_delete_it));
                        colorDialog.setColor("#ff7171");
                        colorDialog.setPositiveListener("删除", new ColorDialog.OnPositiveListener() {
                            @Override
                            public void onClick(ColorDialog dialog) {
                                deleteMusic(downloadMusicUtils.getPath(), musicListView.getId(), musicListView.getText());

                                dialog.dismiss();
                            }
                        }).setNegativeListener("取消", new ColorDialog.OnNegativeListener() {
                            @Override
                            public void onClick(ColorDialog dialog) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
            }

            // The permission result arrives in the activity's callback; this presenter does not
            // retry the download itself.
            @Override
            public void failure() {
                ActivityCompat.requestPermissions(getView().getActivity(), new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, REQUEST_EXTERNAL_STORAGE);
            }
        });

        // 检查 SDcard 的权限
        downloadMusicUtils.checkSDcardPermissions();
    }
}
