/*
 * Runs the full-screen player screen. On creation it builds the presenter, then starts and binds
 * the music service through a connection the presenter supplies. After that, taps go to the
 * presenter, and the presenter calls back through the view-interface setters to update progress,
 * times, title, cover, background and icons. Play-state changes arrive as broadcasts whose action
 * names end in a suffix from GetHttpInterface. The receiver swaps the play icon and drives
 * updateCoverImage, which keeps the spinning cover and the tone-arm animation in step through
 * coverRotateIsStarted. Play mode is an integer from 1 to 5 in the "play_mode" preferences, and
 * downloads are gated by login, user level and the storage permission result.
 */
package cn.welvalor.lightmusic.activity.MediaPlayerActivity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.activity.BrowserActivity.BrowserActivity;
import cn.welvalor.lightmusic.activity.CommentActivity.CommentActivity;
import cn.welvalor.lightmusic.activity.LoginActivity.LoginActivity;
import cn.welvalor.lightmusic.control.GlideCircleTransform;
import cn.welvalor.lightmusic.menu.MusicTemporaryList.MusicTemporaryList;
import cn.welvalor.lightmusic.network_tools.DownloadMusicUtils;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.service.MusicPlayerService;
import cn.welvalor.lightmusic.service.TemporaryMusicPlaybackList;
import cn.welvalor.lightmusic.tool.CheckNetwork;
import cn.welvalor.lightmusic.tool.PathConstant;
import cn.refactor.lib.colordialog.ColorDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.kd.easybarrage.Barrage;
import com.kd.easybarrage.BarrageView;

import java.io.Serializable;
import java.util.Objects;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.BlurTransformation;

import me.curzbin.library.BottomDialog;
import me.curzbin.library.Item;
import me.curzbin.library.OnItemClickListener;

/**
 * The bound views must be ready by the time super.onCreate returns, because onCreate uses
 * switch_play_mode and music_cover right after that call.
 */
@ViewReference(layout = R.layout.media_playback_interface)
public class MediaPlayerActivity extends BaseActivity implements MediaPlayerActivityContract.IView {
    @BindView(R.id.bg)
    ImageView bg;
    @BindView(R.id.current_time)
    TextView current_time;
    @BindView(R.id.music_cover)
    ImageView music_cover;
    @BindView(R.id.media_play)
    ImageButton media_play;
    @BindView(R.id.media_next)
    ImageButton media_next;
    @BindView(R.id.media_last)
    ImageButton media_last;
    @BindView(R.id.switch_play_mode)
    ImageButton switch_play_mode;
    @BindView(R.id.music_progress)
    SeekBar music_progress;
    @BindView(R.id.total_time)
    TextView total_time;
    @BindView(R.id.media_music_magnetic_head)
    ImageView media_music_magnetic_head;
    @BindView(R.id.media_function_download)
    ImageButton media_function_download;
    @BindView(R.id.media_function_share)
    ImageButton media_function_share;
    @BindView(R.id.collect)
    ImageButton collect;
    @BindView(R.id.comment)
    ImageButton comment;
    @BindView(R.id.barrageView)
    BarrageView barrageView;
    @BindView(R.id.media_music_name_top)
    TextView media_music_name_top;

    private static final String TAG = "【activity/MediaPlaybackInterface】";

    /**
     * Endless cover spin. "clear" pauses it rather than cancelling it, so a later "resume"
     * continues from the angle where it stopped.
     */
    private ObjectAnimator coverRotate;
    /**
     * Tone-arm swing. A new animator is built on every toggle in magneticHeadControl, and it
     * replaces the previous reference.
     */
    private ObjectAnimator magneticHead;
    /**
     * True while the cover spin runs. It keeps start and resume from re-triggering the spin and
     * the arm, and keeps clear from acting on a stopped spin.
     */
    private boolean coverRotateIsStarted = false;
    /**
     * Supplies the broadcast suffix that both the receiver filter and onReceive append to the
     * action names, so the two must build them the same way.
     */
    private final GetHttpInterface getHttpInterface = new GetHttpInterface();
    /**
     * Holds the track last passed to setMusicInfo in onRequestPermissionsResult; its isDownload,
     * isDownloadCache and getPath checks then apply to that track.
     */
    private final DownloadMusicUtils downloadMusicUtils = new DownloadMusicUtils(this);

    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    private PlayStateReceiver playStateReceiver;

    /**
     * Obtained from the presenter, so initPresenter must run before initMusicService.
     */
    private MediaPlayerActivityPresenter.MyConnection connection;
    MediaPlayerActivityContract.IPresenter mPresenter;

    /**
     * The "system_info" preferences. musicScrollText is read from them in onCreate and again in
     * initMusicService; when it is true, scrolling comments are fetched for the current track, and
     * when it is false the title marquee is used instead.
     */
    SharedPreferences sysConfig;
    boolean musicScrollText;

    /**
     * Request code 1 is shared by the storage-permission result and onActivityResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //————————————————设置状态栏样式————————————————
        super.setTransparentNotificationBar();
        //———————————————————————————————————————————

        //判断是否需要启动歌词滚动
        sysConfig = getSharedPreferences("system_info", Context.MODE_PRIVATE);
        // Defaults to true when the key has never been written.
        musicScrollText = sysConfig.getBoolean("musicScrollText", true);

        // The presenter must exist first: initMusicService asks it for the service connection, and
        // later steps call into it.
        initPresenter();

        // Binding happens before the animators exist, yet presenter callbacks into
        // updateCoverImage use coverRotate; this order matters if those callbacks arrive early.
        initMusicService();

        //初始化播放模式
        checkPlayMode();

        //音乐封面旋转动画设置
        coverRotate = ObjectAnimator.ofFloat(music_cover, "rotation", 0f, 720f);
        // The spin runs from 0 to 720 degrees over 100000 ms, which is 7.2 degrees per second or
        // one turn every 50 s. Because 720 and 0 look the same, the linear repeat shows no jump
        // when it wraps.
        coverRotate.setInterpolator(new LinearInterpolator());//线性动画
        coverRotate.setRepeatCount(ValueAnimator.INFINITE);//无限循环
        coverRotate.setDuration(100000);

        //注册监听器
        onListener();
        //注册广播接收器
        registerPlayStateReceiver();
    }

    //初始化Presenter
    private void initPresenter() {
        // The presenter gets this activity as its view, and its callbacks land on the setters
        // below.
        mPresenter = new MediaPlayerActivityPresenter(this);

        //初始化Presenter
        mPresenter.initPresenter();
        //初始化Tencent
        mPresenter.initTencent();
    }

    //初始化音乐服务
    public void initMusicService() {
        // Re-read here because this method is public and may run again after the preference has
        // changed.
        musicScrollText = sysConfig.getBoolean("musicScrollText", true);

        //启动和绑定服务
        Intent intent = new Intent(this, MusicPlayerService.class);
        connection = mPresenter.getConnection();
        // The started service keeps running independently of the binding, while bindService with
        // BIND_AUTO_CREATE gives the presenter's connection access to it.
        startService(intent);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground lets the presenter re-check its state. The mode icon is
        // then redrawn from preferences, in case the value was written while this screen was
        // hidden.
        mPresenter.checkAsync();
        checkPlayMode();
    }

    @Override
    protected void onDestroy() {
        // Animators are cancelled and dropped, and the receiver is removed, so no broadcast
        // reaches a destroyed screen.
        super.onDestroy();

        Log.v(TAG, "音乐播放界面关闭");

        //停止所有动画
        stopAnim();

        //注销接收器
        unregisterReceiver(playStateReceiver);
    }

    //重写finish()方法
    @Override
    public void finish() {
        // The slide-down exit applies to every close path, including the receiver's "finish"
        // broadcast and onClose.
        super.finish();

        //关闭时使Activity向下滑出
        overridePendingTransition(0, R.anim.activity_slip_bottom_close);
    }

    //启动Activity方法
    @Override
    public void mStartActivity(Class<?> goal) {
        // Opens a screen by class with no extras; the Intent overload below is for callers that
        // need extras.
        Intent intent = new Intent(this, goal);
        startActivity(intent);
    }

    @Override
    public void mStartActivity(Intent intent) {
        startActivity(intent);
    }

    //获取string
    @Override
    public String getLanguage(int id) {
        // Lets the presenter read string resources without holding a Context.
        return getString(id);
    }

    //获取SharedPreferences
    @Override
    public SharedPreferences getSharedPreferences(@SuppressWarnings("SameParameterValue") String name) {
        // This one-argument overload delegates to the framework's two-argument version with
        // MODE_PRIVATE; it is not a recursive call, because the argument counts differ.
        return getSharedPreferences(name, MODE_PRIVATE);
    }

    //获取SharedPreferences.Editor
    @Override
    public SharedPreferences.Editor getSharedPreferencesEditor(@SuppressWarnings("SameParameterValue") String name) {
        // Returns a fresh editor each time, so the caller must commit or apply its own changes.
        return getSharedPreferences(name, MODE_PRIVATE).edit();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //重写返回事件，当返回事件时返回Activity值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an RESULT_OK result with request code 1 makes the presenter re-read whether the
        // current track is collected; other results are ignored.
        if (requestCode == REQUEST_EXTERNAL_STORAGE && resultCode == Activity.RESULT_OK) {
            mPresenter.startSelectCollectState();
        }
    }

    //设置SDcard权限状态监听
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // grantResults is empty when the permission request was interrupted, and that case is
            // treated as a denial.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                //进行正常操作
                final MusicListView musicListView = mPresenter.currentPositionMusic();
                // Binds the helper to the current track before the existence checks, so they test
                // that track's file and cache.
                downloadMusicUtils.setMusicInfo(musicListView);
                // Three outcomes: an existing file leads to the delete prompt, a cached copy is
                // downloaded from the cache, and otherwise a fresh download starts, subject to the
                // network check.
                if (!downloadMusicUtils.isDownload()) {    //文件不存在才进行下载
                    if (downloadMusicUtils.isDownloadCache()) {       //存在缓存则进入下载缓存列表
                        downloadMusicUtils.downloadStartFromCache();
                        // The icon changes right away on the cache path; the fresh-download paths
                        // below leave the icon unchanged.
                        setFunctionDownloadBackgroundResource(R.drawable.icon_media_download_complete);
                    } else {
                        //判断网络情况
                        if (!CheckNetwork.isWifi(this)) {    //使用了数据流量，则提醒用户是否仍然下载
                            final ColorDialog dialog = new ColorDialog(this);
                            dialog.setTitle(getString(R.string.str_warning));
                            dialog.setContentText(getString(R.string.str_using_data_flow_download));
                            dialog.setColor("#ff7171");

                            dialog.setPositiveListener("继续", new ColorDialog.OnPositiveListener() {
                                @Override
                                public void onClick(ColorDialog dialog) {
                                    // The download starts only from the "continue" button;
                                    // "cancel" just closes the dialog.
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
                    final ColorDialog dialog = new ColorDialog(this);
                    dialog.setTitle(getString(R.string.str_warning));
                    dialog.setContentText(getString(R.string.str_file_exist_delete_it));
                    dialog.setColor("#ff7171");
                    dialog.setPositiveListener("删除", new ColorDialog.OnPositiveListener() {
                        @Override
                        public void onClick(ColorDialog confirmDialog) {
                            // Passes the file path, track id and title to the presenter.
                            // musicListView is final so this listener can capture it.
                            mPresenter.deleteMusic(downloadMusicUtils.getPath(),
                                    musicListView.getId(), musicListView.getText());
                            confirmDialog.dismiss();
                        }
                    }).setNegativeListener("取消", new ColorDialog.OnNegativeListener() {
                        @Override
                        public void onClick(ColorDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            } else {
                // Shown when the storage permission is denied or the request is interrupted.
                Toast.makeText(this, getString(R.string.str_download_music_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //效验播放模式
    private int checkPlayMode() {
        // Defaults to mode 1 when nothing is stored. A value outside 1 to 5 leaves the icon as it
        // is but is still returned.
        int playMode =
                getSharedPreferences("play_mode", Context.MODE_PRIVATE).getInt("mode", 1);
        switch (playMode) {
            case 5:
                switch_play_mode.setBackgroundResource(R.drawable.icon_media_mode5);
                break;
            case 4:
                switch_play_mode.setBackgroundResource(R.drawable.icon_media_mode4);
                break;
            case 3:
                switch_play_mode.setBackgroundResource(R.drawable.icon_media_mode3);
                break;
            case 2:
                switch_play_mode.setBackgroundResource(R.drawable.icon_media_mode2);
                break;
            case 1:
                switch_play_mode.setBackgroundResource(R.drawable.icon_media_mode1);
                break;
        }

        return playMode;
    }

    //唱片机关闭打开各种效果控制
    private void magneticHeadControl(boolean on) {
        // The pivot is set to the view's top-left corner, so the arm swings around that corner
        // instead of its centre.
        media_music_magnetic_head.setPivotX(0f);
        media_music_magnetic_head.setPivotY(0f);
        if (on) {
            // Lowers the arm 20 degrees in 100 ms when play starts. Raising it back takes 500 ms,
            // so it lifts off slowly.
            magneticHead = ObjectAnimator.ofFloat(media_music_magnetic_head, "rotation", 0f, 20f);
            magneticHead.setDuration(100);
            //如果启动滚动则启动歌词滚动事件
            if (musicScrollText) {
                // Lowering the arm is when scrolling comments for the current track are requested.
                MusicListView musicListView = mPresenter.currentPositionMusic();
                mPresenter.getScrollText(musicListView.getId());
            }
        } else {
            // Raising the arm also clears any comments on screen.
            magneticHead = ObjectAnimator.ofFloat(media_music_magnetic_head, "rotation", 20f, 0f);
            magneticHead.setDuration(500);
            //清除已播放的字幕
            clearMusicScrollText();
        }
        magneticHead.start();
    }

    //暂停所有动画
    private void stopAnim() {
        // Cancels first, then strips listeners so no end callback fires, then nulls the field.
        if (coverRotate != null) {
            coverRotate.cancel();
            coverRotate.removeAllUpdateListeners();
            coverRotate.removeAllListeners();
            coverRotate = null;
        }

        if (magneticHead != null) {
            magneticHead.cancel();
            magneticHead.removeAllUpdateListeners();
            magneticHead.removeAllListeners();
            magneticHead = null;
        }
    }

    //注册监听器
    private void onListener() {
        //设置音乐时间递进条设置
        music_progress.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        // Only drags by the user seek playback. Programmatic setProgress calls from
        // setMusicProgressCurrent report fromUser false, so they never echo back into seekTo.
        music_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) mPresenter.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        //设置播放暂停按键切换资源文件
        media_play.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The pressed and released icons depend on the current play state: pause icons
                // while playing, play icons otherwise.
                if (mPresenter.isPlaying()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundResource(R.drawable.icon_media_playback_pause_click);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.setBackgroundResource(R.drawable.icon_media_playback_pause);
                    }
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        v.setBackgroundResource(R.drawable.icon_media_playback_play_click);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.setBackgroundResource(R.drawable.icon_media_playback_play);
                    }
                }
                // Returning false leaves the touch unconsumed, so the button's click handling
                // still runs after the icon swap.
                return false;
            }
        });
        //下一曲
        media_next.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swaps the icon only on press and release; cancelled gestures and moves leave the
                // icon unchanged.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.icon_media_next_song_click);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.icon_media_next_song);
                }
                return false;
            }
        });
        //上一曲
        media_last.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.icon_media_last_song_click);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.icon_media_last_song);
                }
                return false;
            }
        });
    }

    @Override
    public void updateCoverImage(boolean state, String action) {
        // Action strings other than "start", "clear" and "resume" are ignored.
        switch (action) {
            //启动动画
            case "start":
                // With state true, this runs only while the spin is stopped, so repeated
                // broadcasts neither restart the spin nor re-lower the arm.
                if (state == !coverRotateIsStarted) {
                    // start begins from 0 degrees; the "resume" case below continues from the
                    // angle where "clear" paused it.
                    coverRotate.start();
                    coverRotateIsStarted = true;
                    magneticHeadControl(true);
                }
                break;
            case "clear":
                if (coverRotateIsStarted) {
                    // pause keeps the current angle, so a later resume picks up from it.
                    coverRotate.pause();
                    coverRotateIsStarted = false;
                    magneticHeadControl(false);
                }
                break;
            //重新开始
            case "resume":
                if (state == !coverRotateIsStarted) {
                    coverRotate.resume();
                    coverRotateIsStarted = true;
                    magneticHeadControl(true);
                }
                break;
        }
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE has already been granted; nothing is requested here.
     */
    @Override
    public boolean checkSDcardPower() {
        //检查权限
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void setFunctionDownloadBackgroundResource(int resource) {
        media_function_download.setBackgroundResource(resource);
    }

    @Override
    public void setMusicProgressMax(int max) {
        // The range is in whatever units the presenter supplies; seekTo receives user drags in
        // that same scale.
        music_progress.setMax(max);
    }

    @Override
    public void setMusicProgressCurrent(int current) {
        music_progress.setProgress(current);
    }

    @Override
    public void setCurrentTimeText(String text) {
        current_time.setText(text);
    }

    @Override
    public void setTotalTimeText(String text) {
        total_time.setText(text);
    }

    @Override
    public void setMusicTitle(String title) {

        //更新音乐标题
        //判断是否需要启动歌词滚动
        boolean scrollText = sysConfig.getBoolean("musicScrollText", true);
        // The text is set only when the title changes, so delivering the same title again does not
        // reset the view. setSelected(true) is what lets a marquee-ellipsized TextView scroll, and
        // it is applied only when scrolling comments are off.
        if (!Objects.equals(title, media_music_name_top.getText().toString())) {
            media_music_name_top.setText(title);
            if (!scrollText) {
                media_music_name_top.setSelected(true);
            }
        }
    }

    @Override
    public void setCoverImageDrawable(String url) {
        // Center-crops the image, then makes it round. DiskCacheStrategy.ALL caches both the
        // source and the transformed result.
        Glide.with(this)
                .load(url)
                .transform(new CenterCrop(this), new GlideCircleTransform(this))//圆形转换
                .diskCacheStrategy(DiskCacheStrategy.ALL)//本地缓存
                .crossFade()//渐变动画
                .into(music_cover);
    }

    @Override
    public void setCoverImageResource(int resource) {
        // Same pipeline as the URL version, for a bundled drawable.
        Glide.with(this)
                .load(resource)
                .transform(new CenterCrop(this), new GlideCircleTransform(this))//圆形转换
                .diskCacheStrategy(DiskCacheStrategy.ALL)//本地缓存
                .crossFade()//渐变动画
                .into(music_cover);
    }

    @Override
    public void setMediaPlayerBtnResource(int resource) {
        // Lets the presenter set the play button icon directly.
        media_play.setBackgroundResource(resource);
    }

    @Override
    public void setBackgroundDeficiency(int position) {
        //更新背景图片
        MusicListView musicListView = TemporaryMusicPlaybackList.getMusicList().get(position);
        // An empty cover, the literal text "null", or a real null all fall back to the default
        // icon. The equals calls come first, but "".equals(null) is simply false, so the null
        // check after them is still reached. Either way the image is blurred with radius 50.
        // position must be a valid index into the temporary play list.
        if ("".equals(musicListView.getCover())
                || "null".equals(musicListView.getCover())
                || musicListView.getCover() == null) {
            Glide.with(this).load(R.mipmap.icon_default_music)
                    .bitmapTransform(new BlurTransformation(MediaPlayerActivity.this, 50))
                    .into(bg);
        } else {
            Glide.with(this).load(musicListView.getCover())
                    .bitmapTransform(new BlurTransformation(MediaPlayerActivity.this, 50))
                    .into(bg);
        }
    }

    @Override
    public void setCollectStateRed(boolean collected) {
        if (collected) {    //收藏
            // The filled icon marks a collected track and the plain one an uncollected track.
            collect.setBackgroundResource(R.drawable.icon_media_collect_complete);
        } else {      //未收藏
            collect.setBackgroundResource(R.drawable.icon_media_collect);
        }
    }

    //启动滚动字幕
    @Override
    public void setMusicScrollText(Barrage barrage) {
        // Each call adds one item to the scrolling comment view.
        barrageView.addBarrage(barrage);
    }

    //停止滚动字幕
    public void clearMusicScrollText() {
        // Clears every comment currently shown.
        barrageView.destroy();
    }

    //设置字幕滚动播放事件
    @SuppressWarnings("UnusedDeclaration")
    public void startMusicScrollText(int musicId) {
        // The same request the arm and skip handlers make, for a given track id.
        mPresenter.getScrollText(musicId);
    }

    /**
     * A non-static inner class, so it can reach the presenter, the views and the animators of this
     * activity.
     */
    public class PlayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action names are rebuilt the same way as in registerPlayStateReceiver; if the
            // two differed, nothing would match.
            String updateState = "updateState" + getHttpInterface.getBroadcastSuffix();
            String finishActivity = "finish" + getHttpInterface.getBroadcastSuffix();
            if (updateState.equals(action)) {
                // The play state is read from the presenter, not from the intent, so the broadcast
                // only serves as a trigger.
                if (mPresenter.isPlaying()) {
                    media_play.setBackgroundResource(R.drawable.icon_media_playback_pause);
                    updateCoverImage(true, "resume");
                } else {
                    media_play.setBackgroundResource(R.drawable.icon_media_playback_play);
                    // "clear" only pauses a running spin, so a pause broadcast while already
                    // paused does nothing more than reset the icon.
                    updateCoverImage(true, "clear");
                }
            } else if (finishActivity.equals(action)) {
                finish();
            }
        }
    }

    /*
    * 按钮事件
    * */
    public void onClose(@SuppressWarnings("unused") View view) {
        // Closes the screen through finish, which applies the slide-down animation.
        finish();
    }

    public void onPlay(@SuppressWarnings("unused") View view) {
        // The presenter decides whether to play or pause; the icon and cover follow through the
        // updateState broadcast.
        mPresenter.onPlay();
    }

    public void onForward(@SuppressWarnings("unused") View view) {
        // After skipping, old comments are cleared and new ones fetched for whatever track the
        // presenter reports as current at that point.
        mPresenter.onForward();

        //如果启动滚动则启动歌词滚动事件
        if (musicScrollText) {
            clearMusicScrollText();
            MusicListView musicListView = mPresenter.currentPositionMusic();
            mPresenter.getScrollText(musicListView.getId());
        }
    }

    public void onBackward(@SuppressWarnings("unused") View view) {
        // Same comment refresh as onForward, after stepping back.
        mPresenter.onBackward();

        //如果启动滚动则启动歌词滚动事件
        if (musicScrollText) {
            clearMusicScrollText();
            MusicListView musicListView = mPresenter.currentPositionMusic();
            mPresenter.getScrollText(musicListView.getId());
        }
    }

    public void onCollect(@SuppressWarnings("unused") View view) {
        // The presenter handles collecting the current track; setCollectStateRed is the callback
        // that redraws the icon.
        mPresenter.collect();
    }

    public void onComment(@SuppressWarnings("unused") View view) {
        MusicListView musicListView = mPresenter.currentPositionMusic();
        // An id of -1 means no track is loaded, so a toast is shown instead of opening comments.
        if (musicListView.getId() != -1) {
            Intent intent = new Intent(this, CommentActivity.class);
            //传输来源标记
            intent.putExtra("fromMediaPlaybackInterface", true);
            //传输音乐id
            intent.putExtra("music_id", String.valueOf(musicListView.getId()));
            //传输音乐标题
            intent.putExtra("music_name", musicListView.getText());
            //传输音乐封面
            intent.putExtra("music_cover", musicListView.getCover());
            startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.str_no_track_is_currently_playing), Toast.LENGTH_SHORT).show();
        }
    }

    public void onSwitchPlayMode(@SuppressWarnings("unused") View view) {
        // Cycles the mode through 1, 2, 3, 4, 5 and back to 1. For example, a stored 5 sends 1 to
        // the presenter and shows the mode1 icon. An unknown stored value changes nothing.
        int playMode = checkPlayMode();
        switch (playMode) {
            case 1:
                mPresenter.onSwitchPlayMode(2);
                switch_play_mode.setBackgroundResource(R.drawable.icon_media_mode2);
                break;
            case 2:
                mPresenter.onSwitchPlayMode(3);
                switch_play_mode.setBackgroundResource(R.drawable.icon_media_mode3);
                break;
            case 3:
                mPresenter.onSwitchPlayMode(4);
                switch_play_mode.setBackgroundResource(R.drawable.icon_media_mode4);
                break;
            case 4:
                mPresenter.onSwitchPlayMode(5);
                switch_play_mode.setBackgroundResource(R.drawable.icon_media_mode5);
                break;
            case 5:
                mPresenter.onSwitchPlayMode(1);
                switch_play_mode.setBackgroundResource(R.drawable.icon_media_mode1);
                break;
        }
    }

    public void onAddToSongList(@SuppressWarnings("unused") View view) {
        MusicListView musicListView = mPresenter.currentPositionMusic();
        if (musicListView.getId() != -1) {
            Intent intent = new Intent(this, BrowserActivity.class);
            // Builds the add-to-list page path with an "id" parameter. The Serializable cast
            // selects that putExtra overload.
            intent.putExtra("url", (Serializable) PathConstant.generateLegalPath(
					"file:///android_asset/mySongList/add_to_song_list.html",
                    new String[]{"id", String.valueOf(musicListView.getId())}));
            intent.putExtra("option", false);
            startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.str_no_track_is_currently_playing), Toast.LENGTH_SHORT).show();
        }
    }

    public void onDownload(@SuppressWarnings("unused") View view) {
        // Does nothing while the position is -1, meaning no track is loaded.
        if (mPresenter.currentPosition() != -1) {
            final SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);

            final String uid = userInfo.getString("uid", null);
            String user_level = userInfo.getString("level", "Lv0");

            // Users who are not logged in are sent to the login screen, with "loginAndFinish" set
            // to true.
            if (uid == null) {
                final Intent intent = new Intent(MediaPlayerActivity.this, LoginActivity.class);
                intent.putExtra("loginAndFinish", true);
                startActivity(intent);
            } else {
                // Strips the level text down to its digits; for example, "Lv3" becomes "3" and
                // parses to 3. A result with no digits becomes 0.
                String levelMatch = Pattern.compile("[^(0-9)]").matcher(user_level).replaceAll("").trim();
                final int playerLevel = Integer.parseInt(levelMatch.equals("") ? "0" : levelMatch);
                final MusicListView musicListView = mPresenter.currentPositionMusic();
                // The download is allowed when the user level is at least the track's level. For
                // example, Lv2 against a level-3 track shows the toast with the title and the
                // required level instead.
                if (playerLevel >= musicListView.getLevel()) {
                    mPresenter.checkDownload();
                } else {
                    Toast.makeText(this,
                            String.format(getString(R.string.str_can_not_play), musicListView.getText(), musicListView.getLevel()),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void onShare(@SuppressWarnings("unused") View view) {
        // Without a current track (id -1), nothing is shown and no toast appears.
        final MusicListView musicListView = mPresenter.currentPositionMusic();
        if (musicListView.getId() != -1) {
            new BottomDialog(MediaPlayerActivity.this)
                    .title("分享到")
                    .layout(1)
                    .orientation(LinearLayout.VERTICAL)
                    .inflateMenu(R.menu.menu_share)
                    .itemClick(new OnItemClickListener() {
                        @Override
                        public void click(Item item) {
                            // Maps each menu item to the platform key the presenter expects; other
                            // items are ignored.
                            switch (item.getId()) {
                                case R.id.share_to_qq:
                                    mPresenter.createShareLink("qq", musicListView);
                                    break;
                                case R.id.share_to_qzone:
                                    mPresenter.createShareLink("qzone", musicListView);
                                    break;
                                case R.id.share_to_link:
                                    mPresenter.createShareLink("copy_link", musicListView);
                                    break;
                            }
                        }
                    })
                    .show();
        }
    }

    public void onShowTemporaryList(@SuppressWarnings("unused") View view) {
        // The extra tells the list screen that it was opened from this player.
        final Intent intent = new Intent(MediaPlayerActivity.this, MusicTemporaryList.class);
        //通知 TemporaryList 此 Activity 为 MediaPlaybackInterface
        intent.putExtra("fromMediaPlaybackInterface", true);

        MediaPlayerActivity.this.startActivity(intent);

        //startActivity()动画设置
        overridePendingTransition(R.anim.activity_slip_bottom_show, 0);
    }

    /**
     * Both actions share one filter. Registration happens last in onCreate, after the cover
     * animator exists, since onReceive drives updateCoverImage.
     */
    private void registerPlayStateReceiver() {
        //注册广播接收器
        playStateReceiver = new PlayStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateState" + getHttpInterface.getBroadcastSuffix());
        intentFilter.addAction("finish" + getHttpInterface.getBroadcastSuffix());
        registerReceiver(playStateReceiver, intentFilter);
    }

    @Override
    public Activity getActivity() {
        // Gives the presenter this activity wherever it needs an Activity rather than the view
        // interface.
        return this;
    }
}
