/*
 * Keeps a bottom player view in step with MusicPlayerService by binding to the service and pushing
 * its state to an OnMusicPlayerListener. initMusicService starts and binds the service and may
 * register a broadcast receiver. Once onServiceConnected stores the binder, the handler polls it
 * every 500 ms and calls the listener's two methods with the current id, title, cover, position
 * and playing flag. setOnMusicPlayerListener must be called before binding, since every update
 * path calls the listener without a null check. onDestroy unbinds, unregisters and clears queued
 * messages, which ends the polling loops.
 */
package cn.welvalor.lightmusic.tool;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.service.MusicPlayerService;

/**
 * 底部播放器控制
 */
public class BottomMusicPlayerUtils extends BaseActivity {
    private final Context context;
    /**
     * Binder set in onServiceConnected and null until then, so onPlay, playNewMusic and
     * UPDATE_PLAY_STATE need the service bound first.
     */
    private MusicPlayerService.MyBinder musicControl;
    private MyConnection connection;
    private final Handler handler = new musicPlayerHandler();
    /**
     * Last music id seen by CHECK_CURRENT_MUSIC, compared with the service's id to detect a track
     * change.
     */
    private int currentPlayMusic = 0;
    private static final int CHECK_CURRENT_MUSIC = 2;
    private static final int CHECK_ASYNC = 0;
    private static final int UPDATE_PLAY_STATE = 1;
    private OnMusicPlayerListener onMusicPlayerListener;
    private PlayStateReceiver playStateReceiver;

    public BottomMusicPlayerUtils(Context context) {
        this.context = context;
    }

    //启动MusicService
    public void initMusicService() {
        initMusicService(true);
    }

    /**
     * A non-null connection means binding already happened, so repeated calls start nothing. With
     * checkState false the receiver is skipped, and play state then changes only through polling
     * and direct calls.
     */
    public void initMusicService(boolean checkState) {
        if (connection == null) {
            Intent intent = new Intent(context, MusicPlayerService.class);
            connection = new MyConnection();
            context.startService(intent);
            context.bindService(intent, connection, BIND_AUTO_CREATE);
            if (checkState) {
                registerPlayStateReceiver();
            }
        }
    }

    //更新service提供的播放进度
    private void checkAsync() {
        // Schedules one delayed poll; the CHECK_ASYNC case reschedules it until the player is
        // active.
        this.handler.sendEmptyMessageDelayed(CHECK_ASYNC, 500);
    }

    //检查当前播放音频的id
    private void checkCurrentMusic() {
        this.handler.sendEmptyMessageDelayed(CHECK_CURRENT_MUSIC, 500);
    }

    public void onPlay() {
        if (musicControl.getActivatePlayer()) {
            musicControl.play();
            this.handler.sendEmptyMessage(UPDATE_PLAY_STATE);
        }
    }

    //更新当前播放的音乐id
    public void setCurrentPlayMusic(int currentPlayMusic) {
        // Refreshes now and again after 3 and 6 seconds; each refresh reads whatever the service
        // reports at that moment.
        this.currentPlayMusic = currentPlayMusic;
        this.handler.sendEmptyMessage(UPDATE_PLAY_STATE);
        this.handler.sendEmptyMessageDelayed(UPDATE_PLAY_STATE, 3000);
        this.handler.sendEmptyMessageDelayed(UPDATE_PLAY_STATE, 6000);
    }

    public void playNewMusic(int position) {
        // The listener is updated directly right after preparingForMusic, and UPDATE_PLAY_STATE
        // queues one more refresh that runs after this method returns.
        musicControl.preparingForMusic(position);
        this.onMusicPlayerListener.onBindListenerToListView(musicControl.getMusicId(), musicControl.isPlaying(), musicControl.getPlayPosition());
        this.onMusicPlayerListener.onUpdatePlayState(musicControl.getActivatePlayer(), musicControl.getMusicTitle(), musicControl.getMusicCover(), musicControl.isPlaying());
        this.handler.sendEmptyMessage(UPDATE_PLAY_STATE);
    }

    private class MyConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicControl = (MusicPlayerService.MyBinder) service;
            onMusicPlayerListener.onBindListenerToListView(musicControl.getMusicId(), musicControl.isPlaying(), musicControl.getPlayPosition());
            onMusicPlayerListener.onUpdatePlayState(musicControl.getActivatePlayer(), musicControl.getMusicTitle(), musicControl.getMusicCover(), musicControl.isPlaying());
            // Starts the CHECK_CURRENT_MUSIC loop, which reschedules itself every 500 ms for as
            // long as the handler keeps its messages.
            checkCurrentMusic();
            if (musicControl.getActivatePlayer()) {
                handler.sendEmptyMessage(UPDATE_PLAY_STATE);
            } else {
                checkAsync();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    @Override
    public void onResume() {
        // Restarts the CHECK_ASYNC poll, which ends once the player is active, the connection is
        // gone or the binder is unset.
        checkAsync();
    }

    @Override
    public void onDestroy() {
        if (connection != null) {
            context.unbindService(connection);
            if (playStateReceiver != null) {
                context.unregisterReceiver(playStateReceiver);
                playStateReceiver = null;
            }
            connection = null;
        }
        // Passing null removes every pending message, which stops both the CHECK_ASYNC and
        // CHECK_CURRENT_MUSIC loops.
        this.handler.removeCallbacksAndMessages(null);
    }

    private class musicPlayerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_ASYNC:
                    // With no connection or binder the loop stops here without rescheduling.
                    if (connection != null && musicControl != null) {
                        if (musicControl.getActivatePlayer()) {
                            onMusicPlayerListener.onBindListenerToListView(musicControl.getMusicId(), musicControl.isPlaying(), musicControl.getPlayPosition());
                            onMusicPlayerListener.onUpdatePlayState(musicControl.getActivatePlayer(), musicControl.getMusicTitle(), musicControl.getMusicCover(), musicControl.isPlaying());
                        } else {
                            checkAsync();
                        }
                    }
                    break;

                case UPDATE_PLAY_STATE:
                    onMusicPlayerListener.onBindListenerToListView(musicControl.getMusicId(), musicControl.isPlaying(), musicControl.getPlayPosition());
                    onMusicPlayerListener.onUpdatePlayState(musicControl.getActivatePlayer(), musicControl.getMusicTitle(), musicControl.getMusicCover(), musicControl.isPlaying());
                    break;

                case CHECK_CURRENT_MUSIC:
                    // Example: with currentPlayMusic 3, service id 5 and an active player, this
                    // triggers a refresh and stores 5, so the next poll with id 5 does nothing. An
                    // inactive player never counts as a change.
                    if (musicControl.getActivatePlayer() && currentPlayMusic != musicControl.getMusicId()) {
                        handler.sendEmptyMessage(UPDATE_PLAY_STATE);
                        currentPlayMusic = musicControl.getMusicId();
                        onMusicPlayerListener.onUpdatePlayState(musicControl.getActivatePlayer(), musicControl.getMusicTitle(), musicControl.getMusicCover(), musicControl.isPlaying());
                    }
                    checkCurrentMusic();
                    break;
            }
        }
    }

    public void setOnMusicPlayerListener(OnMusicPlayerListener onMusicPlayerListener) {
        this.onMusicPlayerListener = onMusicPlayerListener;
    }

    public interface OnMusicPlayerListener {
        void onBindListenerToListView(final int musicId, final boolean isPlaying, final int position);
        void onUpdatePlayState(boolean isActive, String musicTitle, String musicCover, boolean isPlaying);
    }

    private void registerPlayStateReceiver() {
        playStateReceiver = new PlayStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The action ends with getHttpInterface.getBroadcastSuffix(), and a sender must build the same
        // string. onReceive compares the action again.
        intentFilter.addAction("updateState" + getHttpInterface.getBroadcastSuffix());
        context.registerReceiver(playStateReceiver, intentFilter);
    }

    public class PlayStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Refreshes only the title, cover and playing state; the list-binding callback is not
            // called here.
            if (("updateState" + getHttpInterface.getBroadcastSuffix()).equals(action)) {
                onMusicPlayerListener.onUpdatePlayState(musicControl.getActivatePlayer(), musicControl.getMusicTitle(), musicControl.getMusicCover(), musicControl.isPlaying());
            }
        }
    }
}
