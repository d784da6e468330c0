package cn.welvalor.lightmusic.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import cn.welvalor.lightmusic.ActivityCollector;
import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.activity.CommentActivity.CommentActivity;
import cn.welvalor.lightmusic.activity.MediaPlayerActivity.MediaPlayerActivity;
import cn.welvalor.lightmusic.broadcast.HeadsetButtonReceiver;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.network_tools.PokemonNetworking;
import cn.welvalor.lightmusic.sql.SqlHistoricalRecord;
import cn.welvalor.lightmusic.tool.CheckNetwork;
import cn.welvalor.lightmusic.tool.Download;
import cn.welvalor.lightmusic.tool.MD5;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

// 音频播放的本地后台服务（播放器实现类->继承Service类）
public class MusicPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, HeadsetButtonReceiver.onHeadsetListener {

    //标签
    private static final String TAG = "【service/MusicPlayerService】";
    // 当前播放的音频在列表中的位置
    private int position = -1;
    // 播放列表的最大下标
    private int positionMax;
    // 当前播放的音频Id
    private int musicId = -1;
    //音频标题
    private String titleName;
    //音乐封面
    private String coverPath;
    //顶层活动
    private MediaPlayerActivity mediaPlayerActivity;
    // Wakelock
    private PowerManager.WakeLock wakeLock = null;
    // 是否激活播放器
    private boolean activate_player = false;
    // 调用播放器的API功能
    private MediaPlayer player;
    /**
     * Loaded from the system_info preferences in nextMusic, where it supplies musicScrollText.
     */
    SharedPreferences sysConfig;
    private AudioManager mAudioManager;
    private HeadsetButtonReceiver bluetoothReceiver;
    private ComponentName mComponent;

    // 通知组件
    NotificationReceiver notificationReceiver;
    /**
     * Assigned either by createNotificationChannel or by sendToNotificationBar, so it stays null
     * until the first song has been sent to the notification bar; the receiver and isPlaying
     * depend on that.
     */
    NotificationManager manager;
    /**
     * Rebuilt from the notification_bar layout for every song in sendToNotificationBar;
     * buildForegroundNotification reads it, so a notification can only be built after that method
     * has filled it in.
     */
    RemoteViews normalView;
    /**
     * Refreshed from preferences on every nextMusic call (default true) and read by
     * NotificationReceiver to decide whether to drive the title scrolling in the player screen.
     */
    boolean musicScrollText;

    private final OkHttpClient okHttpClient = new OkHttpClient();

    // Notification通知
    Notification mNotify;

    // 使用Binder进行数据的交流
    private final MyBinder myBinder = new MyBinder();

    /**
     * Hands out a new MyBinder on each bind; each instance reads and writes this service's fields,
     * so every binder acts on the same player and playlist state.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化唤醒锁，保证CPU一直运转
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The partial wake lock is acquired without a timeout and is held for the whole life of
        // the service, keeping the CPU running while the screen is off; only onDestroy releases
        // it.
        wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MusicPlayerService.class.getName());
        wakeLock.acquire();

        // 初始化音频播放器
        player = new MediaPlayer();
        // The service itself implements all three listeners, so onPrepared, onCompletion and
        // onBufferingUpdate below receive this player's events.
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);

        // 注册通知、蓝牙监听
        registerNotificationReceiver();
        // Registering the Bluetooth receiver also registers the media-button component, so both
        // receivers and the media-button registration are active before any binder call arrives.
        registerBluetoothReciver();
    }

    // 生成一个0到positionMax的随机数
    public int randomNumber() {
        Random random = new Random();
        // Draws a uniform index from 0 to positionMax inclusive: with positionMax 4, nextInt(5)
        // gives 0..4, adding min gives 1..5 and the decrement gives 0..4. With positionMax -1
        // (empty list) the bound is 0 and Random.nextInt throws IllegalArgumentException.
        int min = 1, max = positionMax + 1;
        int key = random.nextInt(max - min + 1) + min;
        key--;
        return key;
    }

    // 初始化通知组件
    private void registerNotificationReceiver() {
        notificationReceiver = new NotificationReceiver();
        IntentFilter filter = new IntentFilter();
        // Each action name carries the suffix from GetHttpInterface; sendToNotificationBar builds
        // its button intents with the same names, so the two must stay identical for the buttons
        // to reach this receiver.
        filter.addAction("comment" + getHttpInterface.getBroadcastSuffix());
        filter.addAction("close" + getHttpInterface.getBroadcastSuffix());
        filter.addAction("cover" + getHttpInterface.getBroadcastSuffix());
        filter.addAction("play" + getHttpInterface.getBroadcastSuffix());
        filter.addAction("next" + getHttpInterface.getBroadcastSuffix());
        filter.addAction("prev" + getHttpInterface.getBroadcastSuffix());
        registerReceiver(notificationReceiver, filter);
    }

    // 注册广播接收器
    private void registerBluetoothReciver() {
        // The service is set as the listener, so headset button presses arrive at receiverPlay,
        // receiverPause, playOrPause, playNext and playPrevious.
        bluetoothReceiver = new HeadsetButtonReceiver();
        bluetoothReceiver.setOnHeadsetListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(bluetoothReceiver, intentFilter);

        // Called from here, so the media-button component is registered exactly as often as
        // onCreate runs, matching the single unregister in onDestroy.
        registerHeadsetReceiver();
    }

    // 注册音频插拔事件广播接收器
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void registerHeadsetReceiver() {
        // Both register and unregister rebuild the same ComponentName for HeadsetButtonReceiver,
        // so the pair refers to one component even if the field was changed in between.
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mComponent = new ComponentName(getPackageName(), HeadsetButtonReceiver.class.getName());
        mAudioManager.registerMediaButtonEventReceiver(mComponent);
    }

    // 注销音频插拔事件广播接收器
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void unregisterHeadsetReceiver() {
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mComponent = new ComponentName(getPackageName(), HeadsetButtonReceiver.class.getName());
        mAudioManager.unregisterMediaButtonEventReceiver(mComponent);
    }

    // 创建一个Notification实例
    @TargetApi(Build.VERSION_CODES.O)
    public Notification buildForegroundNotification() {
        // On Android O and later a channel is required; creating it also assigns manager. Both
        // branches use normalView for the collapsed and expanded layouts, so the caller must have
        // built normalView first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 适配O版本的Notification
            String CHANNEL_ONE_ID = "music_media_play";
            String CHANNEL_ONE_NAME = "音乐控制条";
            createNotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            Notification.Builder builder = new Notification.Builder(MusicPlayerService.this, CHANNEL_ONE_ID);
            // The small icon is the only content not taken from the custom RemoteViews; title,
            // cover and button icons all come from normalView.
            builder.setSmallIcon(R.mipmap.icon_notifiaction)
                    .setCustomContentView(normalView)
                    // 设为大布局
                    .setCustomBigContentView(normalView)
                    // 设置通知为持续性的，不可滑动删除
                    .setOngoing(true)
                    // 设置后点击后自动删除
                    .setAutoCancel(true)
                    .setChannelId(CHANNEL_ONE_ID);
            mNotify = builder.build();
        } else {
            // The pre-O builder has no channel and relies on PRIORITY_MAX for placement; manager
            // is not set here, which is why sendToNotificationBar fetches it again after building.
            mNotify = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.icon_notifiaction)
                    .setOngoing(true)
                    .setContent(normalView)
                    .setCustomBigContentView(normalView)
                    .setPriority(Notification.PRIORITY_MAX)
                    .build();
        }
        return mNotify;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The assignment expression overwrites the incoming flags, so the superclass always
        // receives 1 whatever the system passed.
        return super.onStartCommand(intent, flags = 1, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop is only called while playing; release follows in either case, after which the
        // player cannot be used again by this instance.
        if (player.isPlaying()) {
            //停止播放音乐
            player.stop();
        }
        //释放音乐资源
        player.release();
        // Nulling the field after release means a second pass through this block skips the release
        // call.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        // The close action ends the process after unregistering notificationReceiver itself, so
        // this runs only for a service that is still listening to the notification.
        unregisterReceiver(notificationReceiver);
        // The Bluetooth receiver and media-button component were registered together in onCreate
        // and are removed together here.
        unregisterReceiver(bluetoothReceiver);
        unregisterHeadsetReceiver();
    }

    // 音频播放完成后的动作
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        //重置-准备状态的标志
        activate_player = false;

        // Play mode is read fresh from preferences on every completion, so a change made through
        // setPlayMode applies from the next song; a missing value falls back to 1, list loop.
        SharedPreferences sp = getSharedPreferences("play_mode", MODE_PRIVATE);
        int currentMode = sp.getInt("mode", 1);

        //switch:播放模式分类
        switch (currentMode) {
            // List loop: nextMusic wraps from the last index back to 0, so playback continues
            // indefinitely.
            case 1:
                //列表循环
                myBinder.nextMusic();
                break;
            case 2:
                //单曲循环
                myBinder.preparingForMusic(position);
                break;
            // Shuffle: any index from 0 to positionMax can be picked, including the one that just
            // finished.
            case 3:
                //随机播放
                myBinder.preparingForMusic(randomNumber());
                break;
            case 4:
                //顺序播放
                if (myBinder.getPlayPosition() >= positionMax) {
                    // Sequential play stops at the last index: with 5 songs, finishing index 4
                    // resets the player, clears title, cover and musicId and broadcasts finish so
                    // the UI shows the play button; finishing index 2 moves on to 3.
                    player.reset();
                    myBinder.setMusicTitle(getString(R.string.str_media_player_music_name));
                    myBinder.setMusicCover(null);
                    musicId = -1;
                    //重置播放暂停按钮
                    Intent intent = new Intent("finish" + getHttpInterface.getBroadcastSuffix());
                    sendBroadcast(intent);
                } else {
                    myBinder.nextMusic();
                }
                break;
            case 5:
                //单曲播放
                player.reset();
                // Single play always stops after one song, with the same reset and finish
                // broadcast as the end of sequential play.
                myBinder.setMusicTitle(getString(R.string.str_media_player_music_name));
                myBinder.setMusicCover(null);
                musicId = -1;
                //重置播放暂停按钮
                Intent intent = new Intent("finish" + getHttpInterface.getBroadcastSuffix());
                sendBroadcast(intent);
                break;
            default:
                break;
        }
        // Runs after every mode, so the player screen is told the current index even when playback
        // stopped and the index did not change.
        if (mediaPlayerActivity != null) {
            mediaPlayerActivity.setBackgroundDeficiency(myBinder.getPlayPosition());
        }
    }

    // 音频准备好了之后的动作
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Only async loads (setMusicAsyncPlay) depend on this to start playback and to mark the
        // player active; until it runs, duration, position and seek requests are ignored.
        player.start();
        activate_player = true;
    }

    // 音频播放监听
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

    }

    @Override
    public void receiverPlay() {
        // Headset events are ignored until a source is prepared; after each change an updateState
        // broadcast lets screens refresh their play button.
        if (myBinder.getActivatePlayer()) {
            myBinder.start();
            sendBroadcast(new Intent("updateState" + getHttpInterface.getBroadcastSuffix()));
        }
    }

    @Override
    public void receiverPause() {
        if (myBinder.getActivatePlayer()) {
            myBinder.pause();
            sendBroadcast(new Intent("updateState" + getHttpInterface.getBroadcastSuffix()));
        }
    }

    @Override
    public void playOrPause() {
        // isPlaying also refreshes the notification's play icon as a side effect before the
        // toggle.
        if (myBinder.getActivatePlayer()) {
            if (myBinder.isPlaying()) {
                myBinder.pause();
            } else {
                myBinder.start();
            }
            sendBroadcast(new Intent("updateState" + getHttpInterface.getBroadcastSuffix()));//通知界面更新按钮状态
        }
    }

    @Override
    public void playNext() {
        // Skipping from the headset goes through the same nextMusic/prevMusic path as the UI,
        // including the user-level checks.
        if (myBinder.getActivatePlayer()) {
            myBinder.nextMusic();
        }
    }

    @Override
    public void playPrevious() {
        if (myBinder.getActivatePlayer()) {
            myBinder.prevMusic();
        }
    }

    /**
     * Handles the six notification button actions registered in registerNotificationReceiver; it
     * is an inner class so it acts directly on the service's binder, view and notification.
     */
    public class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.v(TAG, "执行动作：" + action);

            // Opening the player screen is handled before the activation check, so tapping the
            // cover works even when nothing is prepared; it then collapses the status bar and
            // stops.
            if (("cover" + getHttpInterface.getBroadcastSuffix()).equals(action)) {
                Intent playerIntent = new Intent(context, MediaPlayerActivity.class);
                playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(playerIntent);
                closeNotification(context);
                return;
            }
            // Every other action, including close, is ignored while no source is prepared.
            if (!myBinder.getActivatePlayer()) {
                //不响应指令
                return;
            }

            if (("play" + getHttpInterface.getBroadcastSuffix()).equals(action)) {
                // The isPlaying call in the condition first sets the icon to the current state and
                // re-notifies; the branch then shows the opposite icon, matching the state after
                // the toggle below, and notifies again before play() switches the player.
                if (myBinder.isPlaying()) {
                    normalView.setImageViewResource(R.id.mini_play, R.drawable.icon_notification_play);
                } else {
                    normalView.setImageViewResource(R.id.mini_play, R.drawable.icon_notification_pause);
                }
                manager.notify(getHttpInterface.getNotificationId(), mNotify);
                myBinder.play();
                context.sendBroadcast(new Intent("updateState" + getHttpInterface.getBroadcastSuffix()));
            }
            if (("next" + getHttpInterface.getBroadcastSuffix()).equals(action)) {
                myBinder.nextMusic();
            }
            if (("prev" + getHttpInterface.getBroadcastSuffix()).equals(action)) {
                myBinder.prevMusic();
            }
            if (("comment" + getHttpInterface.getBroadcastSuffix()).equals(action)) {
                // Uses the current position as an index into the shared list; songs whose id is -1
                // have no comment page, so nothing is opened for them and the panel stays open.
                MusicListView musicInfo = TemporaryMusicPlaybackList.getMusicList().get(position);
                if (musicInfo.getId() != -1) {
                    Intent commentIntent = new Intent(context, CommentActivity.class);
                    commentIntent.putExtra("fromMediaPlaybackInterface", true);
                    commentIntent.putExtra("music_id", String.valueOf(musicInfo.getId()));
                    commentIntent.putExtra("music_name", musicInfo.getText());
                    commentIntent.putExtra("music_cover", musicInfo.getCover());
                    commentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(commentIntent);

                    closeNotification(context);
                }
            }
            if (("close" + getHttpInterface.getBroadcastSuffix()).equals(action)) {
                // A local NotificationManager is fetched here, so the close action works even if
                // the service field has not been set.
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(getHttpInterface.getNotificationId());

                // The receiver unregisters itself, the pending handler messages (toasts and
                // AUTO_NEXT skips) are dropped and all activities are finished before the process
                // is killed.
                unregisterReceiver(notificationReceiver);

                handler.removeCallbacksAndMessages(null);
                ActivityCollector.finishAll();
                // Killing the process ends the app at once; Android does not call onDestroy in
                // this case, so the cleanup above is the only cleanup on this path.
                Process.killProcess(Process.myPid());
            }

            // 如果启动了音乐顶部动态歌名显示
            if (mediaPlayerActivity != null && musicScrollText) {
                // 按下暂停歌名滚动停止，按下播放歌名滚动开始
                if (myBinder.isPlaying()) {
                    // Runs after any action that passed the activation check, including next and
                    // prev; the scroll is started with the current musicId only while the player
                    // reports playing.
                    mediaPlayerActivity.startMusicScrollText(musicId);
                }
                mediaPlayerActivity.clearMusicScrollText();
            }
        }

        // 收起通知栏
        public void closeNotification(Context context) {
            // Collapses the panel by reflection on the statusbar system service's collapsePanels
            // method; any failure, such as a missing method, is caught and printed, leaving the
            // panel open and the action otherwise complete.
            try {
                //关闭状态栏
                Object statusBarManager = context.getSystemService("statusbar");
                Method collapse = statusBarManager.getClass().getMethod("collapsePanels");
                collapse.invoke(statusBarManager);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Also assigns the manager field, which is how the field gets set on Android O and later.
     */
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        // Setting a null sound keeps the channel silent, so updating the notification on each
        // state change makes no sound.
        channel.setSound(null, null);
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    // 获取用户等级
    public int checkUserLevel() {
        // Reads the stored level string, default "Lv0", and keeps only the characters in the
        // class: digits and the parenthesis characters it also lists. "Lv12" becomes "12" and
        // returns 12.
        SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
        String userLevel = sp.getString("level", "Lv0");
        Pattern p = Pattern.compile("[^(0-9)]");
        Matcher m = p.matcher(userLevel);
        userLevel = m.replaceAll("").trim();
        // A level string with no digits at all, such as "Lv", strips to empty and is treated as
        // level 0.
        if (userLevel.equals("")) {
            userLevel = "0";
        }
        return Integer.parseInt(userLevel);
    }

    // 音频播放器处理音乐专用handler
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Created with the no-argument Handler constructor, so messages run on the looper of
            // the thread that built the service; TOAST and AUTO_NEXT are constant instance fields,
            // which lets them serve as case labels.
            switch (msg.what) {
                case TOAST:
                    // The toast text arrives in the message Bundle under "msg", as packed by
                    // playCountNumber.
                    String toastStr = msg.getData().getString("msg");
                    Toast.makeText(MusicPlayerService.this, toastStr, Toast.LENGTH_SHORT).show();
                    break;
                case AUTO_NEXT:
                    // Advances with wrap-around like nextMusic, but without restoring the index on
                    // a locked song, so repeated AUTO_NEXT messages walk forward one song at a
                    // time.
                    if (position >= positionMax) {
                        //播放完前往首页
                        position = 0;
                    } else {
                        //播放下一首
                        position++;
                    }
                    MusicListView musicInfo = TemporaryMusicPlaybackList.getMusicList().get(position);
                    // A song above the user's level is skipped by posting AUTO_NEXT again after
                    // 1000 ms. For example, from index 3 with index 4 locked, the handler moves to
                    // 4, waits a second, then wraps to 0 and plays it if allowed.
                    if (checkUserLevel() < musicInfo.getLevel()) {
                        //用户等级不够，跳过此歌曲
                        handler.sendEmptyMessageDelayed(AUTO_NEXT, 1000);
                    } else {
                        myBinder.preparingForMusic(position);
                        if (mediaPlayerActivity != null) {
                            mediaPlayerActivity.setBackgroundDeficiency(position);
                        }
                    }
                    break;
            }
        }
    };

    // 自带的Toast信息
    private final int TOAST = 1;
    // 自动切换歌曲并播放
    private final int AUTO_NEXT = 2;

    // 服务器接口
    GetHttpInterface getHttpInterface = new GetHttpInterface();

    /**
     * 自定义Binder对象来发送数据
     */
    public class MyBinder extends Binder {

        //发送到通知栏
        public void sendToNotificationBar(String songName, String cover) {
            // Builds a fresh view for each song, wires each button to its broadcast action, sets
            // the title, cover and play icon, then builds and posts the notification under the
            // interface's notification id.
            normalView = new RemoteViews(getPackageName(), R.layout.notification_bar);
            Intent actionIntent = new Intent("cover" + getHttpInterface.getBroadcastSuffix());
            // All six PendingIntents use request code 1, but their action strings differ, so
            // Android treats them as distinct intents and FLAG_UPDATE_CURRENT does not merge them.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(MusicPlayerService.this, 1, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            normalView.setOnClickPendingIntent(R.id.mini_cover, pendingIntent);
            normalView.setOnClickPendingIntent(R.id.mini_box, pendingIntent);
            actionIntent = new Intent("comment" + getHttpInterface.getBroadcastSuffix());
            pendingIntent = PendingIntent.getBroadcast(MusicPlayerService.this, 1, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            normalView.setOnClickPendingIntent(R.id.mini_comment, pendingIntent);
            actionIntent = new Intent("close" + getHttpInterface.getBroadcastSuffix());
            pendingIntent = PendingIntent.getBroadcast(MusicPlayerService.this, 1, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            normalView.setOnClickPendingIntent(R.id.mini_close, pendingIntent);
            actionIntent = new Intent("play" + getHttpInterface.getBroadcastSuffix());
            pendingIntent = PendingIntent.getBroadcast(MusicPlayerService.this, 1, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            normalView.setOnClickPendingIntent(R.id.mini_play, pendingIntent);
            actionIntent = new Intent("next" + getHttpInterface.getBroadcastSuffix());
            pendingIntent = PendingIntent.getBroadcast(MusicPlayerService.this, 1, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            normalView.setOnClickPendingIntent(R.id.mini_next, pendingIntent);
            actionIntent = new Intent("prev" + getHttpInterface.getBroadcastSuffix());
            pendingIntent = PendingIntent.getBroadcast(MusicPlayerService.this, 1, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            normalView.setOnClickPendingIntent(R.id.mini_prev, pendingIntent);
            normalView.setTextViewText(R.id.mini_title, songName);

            // The literal string "null" stands for a missing cover and shows the default music
            // icon; any other value is loaded by Glide as a 500x500 bitmap.
            if (!cover.equals("null")) {
                Glide.with(MusicPlayerService.this)
                        .load(cover)
                        .asBitmap()
                        // 指定图片分辨率
                        .into(new SimpleTarget<Bitmap>(500, 500) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                normalView.setImageViewBitmap(R.id.mini_cover, bitmap);
                                // Glide delivers the bitmap later, so the callback writes it into
                                // the view and re-posts the notification to replace the cover
                                // shown until then.
                                manager.notify(getHttpInterface.getNotificationId(), mNotify);
                            }
                        });
            } else {
                normalView.setImageViewResource(R.id.mini_cover, R.mipmap.icon_default_music);
            }
            // Besides returning the state, isPlaying already sets this icon and re-notifies when
            // the view and manager exist; these lines set it for the freshly built view.
            if (isPlaying()) {
                normalView.setImageViewResource(R.id.mini_play, R.drawable.icon_notification_pause);
            } else {
                normalView.setImageViewResource(R.id.mini_play, R.drawable.icon_notification_play);
            }
            // The notification is rebuilt around the new normalView, and manager is refetched
            // because the pre-O branch of buildForegroundNotification does not assign it.
            mNotify = buildForegroundNotification();
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(getHttpInterface.getNotificationId(), mNotify);

        }

        /**
         * setDataSource : 音频路径文件名获取
         * prepareAsync : 音频准备开始
         * onPrepared : 音频准备完成开始播放
         * @param position 音乐列表的Id
         */
        public void preparingForMusic(int position) {
            // Entry point for playing a list index; the index must be valid for the current list,
            // otherwise get throws.
            List<MusicListView> infoList = TemporaryMusicPlaybackList.getMusicList();
            MusicListView musicInfo = infoList.get(position);

            int positionCache = MusicPlayerService.this.position;
            MusicPlayerService.this.position = position;
            // positionMax is recomputed from the list here, so randomNumber and the completion
            // modes always see the current list size.
            positionMax = infoList.size() - 1;

            SharedPreferences sharedPreferences = getSharedPreferences("play_mode", MODE_PRIVATE);
            int mode = sharedPreferences.getInt("mode", 1);
            boolean hasCopyright = false;

            // 判断版权状态，有版权的歌曲播放，无版权的歌曲跳过
            for (int i = 0; i < infoList.size(); i++) {
                if (infoList.get(i).getIsCopyright() == 1) {
                    hasCopyright = true;
                }
            }

            if (musicInfo.getIsCopyright() == 0) {
                // 歌曲无版权，跳过此歌曲
                MusicPlayerService.this.position = positionCache;
                Toast.makeText(MusicPlayerService.this, getString(R.string.str_no_play), Toast.LENGTH_SHORT).show();
                if (hasCopyright) {
                    // 歌单有版权歌曲
                    switch (mode) {
                        // In shuffle mode a new random index is tried by recursion; each pick
                        // repeats the full set of checks.
                        case 3:
                            preparingForMusic(randomNumber());
                            break;
                        default:
                            // Other modes step past the rejected song: position is set back to it
                            // so nextMusic moves beyond it. With 3 songs and index 1 rejected,
                            // nextMusic goes on to index 2. A single-song list is left as it is.
                            if (infoList.size() > 1) {
                                MusicPlayerService.this.position = position;
                                nextMusic();
                            }
                    }
                }
                return;
            }

            // 获取用户等级，判断是否已经达到歌曲的等级
            if (checkUserLevel() >= musicInfo.getLevel()) {
                // Only songs at or below the user's level reach the loading steps; the logs record
                // the source, title and cover in use.
                Log.v(TAG, "音乐链接：" + musicInfo.getPath());
                Log.v(TAG, "音乐名称：" + musicInfo.getText());
                Log.v(TAG, "封面图：" + musicInfo.getCover());

                // The play is counted locally and on the server before loading, so it is recorded
                // even if loading then fails.
                setPlayCount(musicInfo);
                playCountNumber(musicInfo.getId());

                // Without write permission to external storage the SD-card copy is not checked;
                // the app cache or the network is used instead.
                if (ContextCompat.checkSelfPermission(MusicPlayerService.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // 如果读取本地储存的权限被拒绝，则直接播放网络上或者已经缓存了的音乐
                    checkCache(musicInfo);
                    return;
                }

                // This Download has no context and no source URL; it is used only to look up
                // "<title>.mp3" in the SD-card music folder.
                Download download = new Download(null, null, "music");
                // 检测本地Sdcard是否已经有音频的存在
                String filePath = download.getSDcardPathFile(musicInfo.getText() + ".mp3");

                // A null path means no SD-card copy exists, and the cache or network path is
                // taken.
                if (filePath != null) {
                    // 如果Sdcard上已经缓存了音频

                    File f = new File(filePath);
                    // The file is used only if its MD5 equals the song's Md5 value, compared
                    // without regard to letter case.
                    if (musicInfo.getMd5().equalsIgnoreCase(MD5.fileMD5(filePath))) {
                        // 校验MD5，相同时直接播放Sdcard上的音频
                        Log.v(TAG, "MD5校检通过，读取SD卡音频文件");
                        // setMusic prepares synchronously and sets the player active, then the
                        // chain stores id, title and cover, and play() starts playback because the
                        // player is not yet playing.
                        setMusic(f.getPath()).setMusicId(musicInfo.getId()).setMusicTitle(musicInfo.getText()).setMusicCover(musicInfo.getCover()).play();
                        sendToNotificationBar(musicInfo.getText(), musicInfo.getCover());
                    } else {
                        // MD5不同时删除Sdcard上的音频并重新缓存
                        Log.v(TAG, "MD5校检失败，删除SD卡音频文件并启动缓存");
                        // A mismatching SD-card copy is deleted before falling back, so it will
                        // not be checked again on the next play.
                        f.delete();
                        checkCache(musicInfo);
                    }
                } else {
                    checkCache(musicInfo);
                }
            } else {
                // 拼接等级限制消息字符串
                MusicPlayerService.this.position = positionCache;
                // The level toast is filled with the song title and the required level; only
                // shuffle mode moves on, other modes stay on the previous song.
                Toast.makeText(MusicPlayerService.this, String.format(getString(R.string.str_can_not_play), musicInfo.getText(), musicInfo.getLevel()), Toast.LENGTH_SHORT).show();
                switch (mode) {
                    case 3:
                        preparingForMusic(randomNumber());
                        break;
                }
            }
        }

        /**
         * Second source after the SD card: an app-cache file that matches the MD5 is played at
         * once, otherwise the song is streamed while it is downloaded into the cache, and with no
         * network only a toast is shown.
         */
        public void checkCache(MusicListView musicInfo) {
            Download download = new Download(MusicPlayerService.this, musicInfo.getPath(), "music");
            // 检测本地应用缓存
            String cachePath = download.getCachePathFileMD5(musicInfo.getText());

            // The cache path is accepted only when it exists and its MD5 matches; a stale or
            // partial file fails the check and leads to the network path.
            if (cachePath != null && musicInfo.getMd5().equalsIgnoreCase(MD5.fileMD5(cachePath))) {
                // 校检MD5，相同且本地应用缓存已经缓存了相同音频时直接播放
                Log.v(TAG, "MD5校检通过，读取本地缓存音频文件");
                setMusic(cachePath).setMusicId(musicInfo.getId()).setMusicTitle(musicInfo.getText()).setMusicCover(musicInfo.getCover()).play();
                sendToNotificationBar(musicInfo.getText(), musicInfo.getCover());
            } else if (CheckNetwork.isNetworkAvailable(MusicPlayerService.this)) {
                // The stream is prepared asynchronously, so activate_player stays false and
                // onPrepared starts playback when buffering completes; the download into the cache
                // runs alongside.
                Log.v(TAG, "MD5不一致，重新缓存音频文件");
                // 校检MD5，不同时缓存并播放
                Toast.makeText(MusicPlayerService.this, getString(R.string.str_buffering_wait), Toast.LENGTH_LONG).show();
                // 在线播放
                setMusicAsyncPlay(musicInfo.getPath()).setMusicId(musicInfo.getId()).setMusicCover(musicInfo.getCover()).setMusicTitle(musicInfo.getText());
                // 下载并缓存音频
                download.downloadMusicToCache(musicInfo.getText());
                // The notification is posted as soon as the stream is requested, before onPrepared
                // has started playback.
                sendToNotificationBar(musicInfo.getText(), musicInfo.getCover());
            } else {
                Log.v(TAG, "播放失败，未开启网络");
                // 打开失败并提示
                Toast.makeText(MusicPlayerService.this, getString(R.string.str_network_not_available), Toast.LENGTH_LONG).show();
            }
        }

        //播放下一首歌曲
        public void nextMusic() {
            // Refreshes musicScrollText from preferences, so the notification receiver also uses
            // the latest setting.
            sysConfig = getSharedPreferences("system_info", MODE_PRIVATE);
            musicScrollText = sysConfig.getBoolean("musicScrollText", true);

            //获取整个音频列表
            List<MusicListView> on_line_infoList = TemporaryMusicPlaybackList.getMusicList();

            // positionMax is recomputed from the list on each call, so the wrap below follows the
            // current list size.
            positionMax = on_line_infoList.size() - 1;
            int positionCache = position;
            // Wraps to 0 after the last song; a stopped player at -1 also moves to 0. With 5
            // songs, index 4 goes to 0 and index 2 goes to 3.
            if (position >= positionMax) {
                //播放完前往首页
                position = 0;
            } else {
                //播放下一首
                position++;
            }
            MusicListView music_info = on_line_infoList.get(position);
            // A locked song restores the previous index and sends AUTO_NEXT at once; the handler
            // then advances from that index, reaching the locked song and skipping it one second
            // later.
            if (checkUserLevel() < music_info.getLevel()) {
                position = positionCache;
                // 拼接等级限制消息字符串
                Toast.makeText(MusicPlayerService.this, String.format(getString(R.string.str_can_not_play), music_info.getText(), music_info.getLevel()), Toast.LENGTH_SHORT).show();
                //用户等级不够，跳过此歌曲
                handler.sendEmptyMessage(AUTO_NEXT);

            } else {
                myBinder.preparingForMusic(position);
                //指定一个默认的背景播放UI
                if (mediaPlayerActivity != null) {
                    mediaPlayerActivity.setBackgroundDeficiency(position);
                    // 如果启动了音乐顶部动态歌名显示
                    if (musicScrollText) {
                        mediaPlayerActivity.clearMusicScrollText();
                        mediaPlayerActivity.startMusicScrollText(music_info.getId());
                    }
                }
            }
        }

        //播放上一首歌曲
        public void prevMusic() {
            // positionMax is refreshed from the list here as well, so the wrap uses the current
            // size.
            List<MusicListView> on_line_infoList = TemporaryMusicPlaybackList.getMusicList();
            positionMax = on_line_infoList.size() - 1;

            int positionCache = position;
            // At index 0, or -1 when stopped, it wraps to the last index; otherwise it steps back
            // one.
            if (position <= 0) {
                //播放完前往最后一首
                position = positionMax;
            } else {
                //播放上一首
                position--;
            }
            MusicListView music_info = on_line_infoList.get(position);
            // Unlike nextMusic, a locked previous song only restores the index and shows a toast;
            // no automatic skip is scheduled.
            if (checkUserLevel() < music_info.getLevel()) {
                position = positionCache;
                // 拼接等级限制消息字符串
                Toast.makeText(MusicPlayerService.this, String.format(getString(R.string.str_can_not_play), music_info.getText(), music_info.getLevel()), Toast.LENGTH_SHORT).show();
            } else {
                myBinder.preparingForMusic(position);
                //指定一个默认的背景播放UI
                if (mediaPlayerActivity != null) {
                    mediaPlayerActivity.setBackgroundDeficiency(position);
                }
            }
        }

        //定义歌名
        public MyBinder setMusicTitle(String name) {
            // Setters return the binder so calls can be chained after setMusic or
            // setMusicAsyncPlay.
            titleName = name;
            return this;
        }

        public String getMusicTitle() {

            return titleName;
        }

        //定义音乐ID
        public MyBinder setMusicId(int musicId) {
            // An id of -1 means no song, as set on completion in sequential and single modes.
            MusicPlayerService.this.musicId = musicId;
            return this;
        }

        public int getMusicId() {

            return musicId;
        }

        //定义封面图
        public MyBinder setMusicCover(String cover) {
            // The string "null", the empty string and null are all stored as null; the two equals
            // calls are made on the literals, so a null argument safely reaches the third test.
            if ("null".equals(cover) || "".equals(cover) || cover == null) {
                MusicPlayerService.this.coverPath = null;
            } else {
                MusicPlayerService.this.coverPath = cover;
            }
            return this;
        }

        public String getMusicCover() {

            return coverPath;
        }

        //自定义音频加载:setDataSource:音频ioLib库的路径加载、load:音频资源准备
        public MyBinder setMusic(String path) {
            // The flag is set before prepare and cleared again when the file cannot be prepared.
            activate_player = true;
            // reset returns the MediaPlayer to its idle state, which is the only state from which
            // setDataSource is allowed, so any earlier song or error state is cleared first.
            player.reset();
            try {
                // prepare blocks until the local file is ready, so the chain can start playback
                // right after this method returns.
                player.setDataSource(path);
                player.prepare();
            } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                e.printStackTrace();
                activate_player = false;
            }
            return this;
        }

        //在线播放适配
        public MyBinder setMusicAsyncPlay(String path) {
            // Clearing the flag first keeps duration, position and seek calls returning 0 or doing
            // nothing until onPrepared sets it; if setDataSource fails, it stays false.
            activate_player = false;
            player.reset();
            try {
                player.setDataSource(path);
                // prepareAsync returns immediately; onPrepared starts playback when it is ready,
                // so callers do not call play() after this method.
                player.prepareAsync();
            } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            return this;
        }

        public int getPlayPosition() {
            // Returns -1 when nothing has been chosen yet or after stopMusic.
            return position;
        }

        public void setPlayPosition(int position) {
            MusicPlayerService.this.position = position;
        }

        public void setPlayMode(int mode) {
            // The value written here is what onCompletion and preparingForMusic read: 1 list loop,
            // 2 single repeat, 3 shuffle, 4 sequential, 5 single play.
            SharedPreferences.Editor editor = getSharedPreferences("play_mode", MODE_PRIVATE).edit();
            editor.putInt("mode", mode);
            editor.apply();   //提交数据
        }

        //判断是否播放
        public boolean isPlaying() {
            // Each call also updates the notification's play icon and re-posts it, once a
            // notification has been built (normalView and manager non-null).
            if (player.isPlaying()) {
                if (normalView != null && manager != null) {
                    normalView.setImageViewResource(R.id.mini_play, R.drawable.icon_notification_pause);
                    manager.notify(getHttpInterface.getNotificationId(), mNotify);
                }
            } else {
                if (normalView != null && manager != null) {
                    normalView.setImageViewResource(R.id.mini_play, R.drawable.icon_notification_play);
                    manager.notify(getHttpInterface.getNotificationId(), mNotify);
                }
            }

            return player.isPlaying();
        }

        //播放和暂停的状态切换
        public void play() {
            // Toggles without checking activate_player; the receiver calls it only after its own
            // activation check.
            if (player.isPlaying()) {

                player.pause();
            } else {

                player.start();
            }
        }

        //播放:play
        public void start() {
            // start and pause do not check activate_player; the headset callbacks check it before
            // calling them.
            player.start();
        }

        //暂停:pause
        public void pause() {
            player.pause();
        }

        //得到音频的总长度 :getDuration
        public int getDuration() {
            // Returns 0 rather than querying the player while it is idle or still preparing.
            if (activate_player) {
                return player.getDuration();
            } else {

                return 0;
            }
        }

        //得到音频实时播放的位置 :getCurrenPostion()
        public int getCurrenPostion() {
            // Reports milliseconds from the player only once a source is active, and 0 otherwise.
            if (activate_player) {
                return player.getCurrentPosition();
            } else {

                return 0;
            }
        }

        //拖拽进度条
        public void seekTo(int msec) {
            // Seek requests made before a source is active are ignored rather than queued.
            if (activate_player) {
                player.seekTo(msec);
            }
        }

        //得到播放器是否在运作
        public boolean getActivatePlayer() {

            // True once a local file was prepared or a stream finished preparing, false after
            // completion, reset by stopItActivatePlayer or an async load.
            return activate_player;
        }

        //停止播放器的运作
        public void stopItActivatePlayer() {
            // Only clears the flag; the player is not reset or paused.
            activate_player = false;
        }

        //停止音乐播放
        public void stopMusic() {
            //重置为空闲状态
            player.reset();
            // With position at -1, nextMusic starts again from index 0 and prevMusic from the last
            // index.
            position = -1;

        }

        //顶层活动
        public void setActivity(MediaPlayerActivity mediaPlayerActivity) {
            // The activity reference is used to set the background and title scrolling; null means
            // no player screen is attached, and every use checks for that.
            MusicPlayerService.this.mediaPlayerActivity = mediaPlayerActivity;
        }

        /**
         * 保存音乐的播放次数
         * @param musicListView 音乐内容
         */
        public void setPlayCount(MusicListView musicListView) {
            // Finds this song's history rows by music id in the LitePal database.
            List<SqlHistoricalRecord> recordList = DataSupport.where("music_id = ?",
                    String.valueOf(musicListView.getId()))
                    .find(SqlHistoricalRecord.class);
            // 获取全局播放次数
            // 如果本地已经存在该音乐的记录则更新播放次数，否则新建记录
            // 更新全局播放次数
            int playMore = DataSupport.max(SqlHistoricalRecord.class, "play_more", int.class);
            // play_more is set to the highest value in the table plus one, so it orders songs by
            // most recent play: if the current maximum is 7, this song gets 8.
            if (!recordList.isEmpty()) {
                SqlHistoricalRecord sqlHistoricalRecord = recordList.get(0);
                // updateAll writes the new value to every row with this music id, not just the
                // first one found.
                sqlHistoricalRecord.setPlay_more(playMore + 1);
                sqlHistoricalRecord.updateAll("music_id = ?", String.valueOf(musicListView.getId()));
            } else {
                SqlHistoricalRecord sqlHistoricalRecord = new SqlHistoricalRecord();
                sqlHistoricalRecord.setMusic_id(musicListView.getId());
                sqlHistoricalRecord.setMusic_name(musicListView.getText());
                sqlHistoricalRecord.setMusic_network_src(musicListView.getPath());
                sqlHistoricalRecord.setCover_network_src(musicListView.getCover());
                sqlHistoricalRecord.setFile_md5(musicListView.getMd5());
                sqlHistoricalRecord.setPlay_more(playMore + 1);
                sqlHistoricalRecord.save();
            }
        }

        public void playCountNumber(int musicId) {
            // The user id defaults to an empty string when none is stored, and is sent as is.
            SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
            String uid = sharedPreferences.getString("uid", "");

            PokemonNetworking pn = new PokemonNetworking();
            // Posts music_id and uid to the play-count endpoint asynchronously; playback does not
            // wait for the reply.
            pn.postAsync(getHttpInterface.setPlayCount(),
                    new String[]{"music_id", String.valueOf(musicId), "uid", uid}, new PokemonNetworking.OnPokemonNetworkCallback() {
                @Override
                public void onSuccess(String data, Call call, Response response) throws IOException {
                    // Parsing errors, such as a missing code or msg key, are caught and printed,
                    // and no toast is shown.
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // A toast is shown only when code is "1" and msg is non-empty.
                        if ("1".equals(jsonObject.getString("code")) && !Objects.equals(jsonObject.getString("msg"), "")) {
                            // The toast goes through the handler so it is shown on the handler's
                            // thread, whatever thread runs this callback.
                            Message message = new Message();
                            message.what = TOAST;
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", jsonObject.getString("msg"));
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Network errors are ignored; the local history from setPlayCount is already
                // saved.
                @Override
                public void onError(Call call, IOException e) {

                }
            });
        }
    }
}
