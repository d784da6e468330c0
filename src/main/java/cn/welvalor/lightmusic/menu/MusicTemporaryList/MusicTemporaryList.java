/*
 * Shows the shared temporary playback list and highlights the track the player service is on. It
 * lets the user play, remove or clear tracks and cycle the play mode. onCreate starts and binds
 * MusicPlayerService, but musicControl is set only in onServiceConnected, and every handler that
 * uses it relies on that having happened. The ListView is backed by tempListView, a copy of
 * TemporaryMusicPlaybackList's list, so each removal is applied to both. A Handler loop re-runs
 * checkPositionFocus once a second to move the highlight when the service changes tracks, and
 * onDestroy ends that loop.
 */
package cn.welvalor.lightmusic.menu.MusicTemporaryList;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.activity.MediaPlayerActivity.MediaPlayerActivity;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.service.MusicPlayerService;
import cn.welvalor.lightmusic.service.TemporaryMusicPlaybackList;

import java.util.ArrayList;
import java.util.List;

@ViewReference(layout = R.layout.menu_temporary_music)
public class MusicTemporaryList extends BaseActivity {
    private MyConnection connection;
    @BindView(R.id.temp_list)
    ListView temp_list;
    @BindView(R.id.delete_all)
    ImageButton deleteAll;
    @BindView(R.id.mode_icon)
    ImageView modeIcon;
    @BindView(R.id.mode_text)
    TextView modeText;
    private TempListAdapter tempListAdapter;
    /**
     * Rows shown by the adapter; filled once from TemporaryMusicPlaybackList and edited in step
     * with it on delete or clear.
     */
    private final List<MusicListView> tempListView = new ArrayList<>();
    private MusicPlayerService.MyBinder musicControl;
    /**
     * Last play position pushed to the adapter; it starts at -1, so any real play position differs
     * from it on the first check.
     */
    private int currentPosition = -1;
    private static final int CURRENT_POSITION = 1;
    /**
     * Drives the one-second polling loop: each CURRENT_POSITION message runs checkPositionFocus,
     * which queues the next message.
     */
    private final Handler handler = new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == CURRENT_POSITION) {
                checkPositionFocus();
            }
        }
    };

    private void checkPositionFocus() {
        // The adapter is only touched when the service's position has moved since the last
        // refresh; the update is queued on the list's UI thread.
        if (currentPosition != musicControl.getPlayPosition()) {
            temp_list.post(new Runnable() {
                @Override
                public void run() {
                    tempListAdapter.setCurrentPosition(musicControl.getPlayPosition());
                    tempListAdapter.notifyDataSetChanged();
                    currentPosition = musicControl.getPlayPosition();
                }
            });
        }
        // Rescheduled whether or not anything changed, so once started the loop runs until
        // onDestroy removes the messages.
        handler.sendEmptyMessageDelayed(CURRENT_POSITION, 1000);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When opened from the playback screen, the clear-all button is hidden.
        boolean fromMediaPlaybackInterface = getIntent().getBooleanExtra("fromMediaPlaybackInterface", false);
        if (fromMediaPlaybackInterface) {
            deleteAll.setVisibility(View.GONE);
        }
        final Intent startServiceIntent = new Intent(this, MusicPlayerService.class);
        final Window window = getWindow();
        final View decorView = window.getDecorView();
        // Lets the layout extend under the transparent status bar while keeping insets stable.
        final int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(option);
        window.setStatusBarColor(Color.TRANSPARENT);
        connection = new MyConnection();
        // Starting the service before binding keeps it running after this activity unbinds in
        // onDestroy.
        startService(startServiceIntent);
        bindService(startServiceIntent, connection, BIND_AUTO_CREATE);
        // These run before the service connects; they read only the static list and preferences,
        // and musicControl is used later, inside callbacks.
        renderToList();
        onClickListener();
        checkPlayMode();
    }

    /**
     * 渲染播放列表
     */
    private void renderToList(){
        final List<MusicListView> musicList = TemporaryMusicPlaybackList.getMusicList();
        // The adapter works on this copy, not on the shared list.
        tempListView.addAll(musicList);
        tempListAdapter = new TempListAdapter(MusicTemporaryList.this, R.layout.menu_temp_music_horizontal_list, tempListView);
        tempListAdapter.setXmOnItemDeleteListener(new TempListAdapter.onItemDeleteListener() {
            @Override
            public void onDeleteClick(final int position) {
                // Removes the row at index position; if position is out of range, the list is left
                // untouched.
                for (int i = 0; i < tempListView.size(); i++) {
                    final MusicListView listView = tempListView.get(i);
                    if (position == i) {
                        tempListView.remove(listView);
                        break;
                    }
                }
                // Keeps the shared list aligned with the copy by deleting at the same index.
                TemporaryMusicPlaybackList.deleteListMusic(position);
                // A delete at or after the playing index leaves the playing index valid; when
                // nothing is selected (play position -1), every delete takes this branch.
                if (position >= musicControl.getPlayPosition()) {
                    tempListAdapter.notifyDataSetChanged();
                    if (tempListView.size() >= 1) {
                        if (musicControl.getPlayPosition() == position &&
                                musicControl.isPlaying()) {
                            // Removing the playing track lets the next one slide into its index,
                            // or wraps to row 0 if it was last. Example: three rows, playing 2,
                            // delete 2: size 2, 2 > 1, so row 0 plays; playing 1, delete 1, so the
                            // former row 2, now at 1, plays.
                            if (musicControl.getPlayPosition() > tempListView.size() - 1) {
                                musicControl.preparingForMusic(0);
                            } else {
                                musicControl.preparingForMusic(position);
                            }
                        }
                    } else {
                        // The list is now empty, so the player is deactivated and no track is selected.
                        if (musicControl.isPlaying()) {
                            musicControl.play();
                        }
                        musicControl.stopItActivatePlayer();
                        musicControl.setPlayPosition(-1);
                    }
                } else {
                    // A delete above the playing row shifts that row up, so the highlight and the
                    // service position both drop by one. Example: playing 3, delete 1: both become
                    // 2, and the cached currentPosition still differs, so a running poll pushes 2
                    // again.
                    final int internalCurrentPosition = tempListAdapter.getInternalCurrentPosition();
                    tempListAdapter.setInternalCurrentPosition(internalCurrentPosition - 1);
                    final int playPosition = musicControl.getPlayPosition();
                    musicControl.setPlayPosition(playPosition - 1);
                    tempListAdapter.notifyDataSetChanged();
                }
            }
        });
        temp_list.setAdapter(tempListAdapter);
    }

    /**
     * Returns the on-screen child when the row is visible, else a fresh view from the adapter with
     * no recycling. Example: first visible 5 with 4 children covers 5 to 8, so position 7 maps to
     * child 2.
     */
    private View findView(final int position, final ListView listView) {
        final int firstPosition = listView.getFirstVisiblePosition();
        final int lastPosition = firstPosition + listView.getChildCount() - 1;
        View returnView;
        if (position < firstPosition || position > lastPosition) {
            returnView = listView.getAdapter().getView(position, null, listView);
        } else {
            returnView = listView.getChildAt(position - firstPosition);
        }

        return returnView;
    }

    // 播放列表点击事件
    private void onClickListener(){
        temp_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // A row other than the current one starts that track.
                if (musicControl.getPlayPosition() != position) {
                    musicControl.preparingForMusic(position);
                } else {
                    // Tapping the current track opens the full player if it is playing, otherwise
                    // prepares it again.
                    if (musicControl.isPlaying()) {
                        final Intent intent = new Intent(MusicTemporaryList.this, MediaPlayerActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_slip_bottom_show, 0);
                    } else {
                        musicControl.preparingForMusic(position);
                    }
                }
                // Refreshes the highlight at once and starts the one-second loop if the connection
                // did not.
                checkPositionFocus();
            }
        });
    }

    // 检测播放模式
    private int checkPlayMode() {
        // Reads the stored mode (default 1) and shows its icon and label; values outside 1 to 5
        // leave the views unchanged but are still returned.
        final SharedPreferences playModePreferences = getSharedPreferences("play_mode", Application.MODE_PRIVATE);
        final int playMode = playModePreferences.getInt("mode", 1);
        switch (playMode) {
            case 1:
                modeIcon.setImageResource(R.drawable.icon_media_mode1_gray);
                modeText.setText(getString(R.string.str_play_mode_1));
                break;
            case 2:
                modeIcon.setImageResource(R.drawable.icon_media_mode2_gray);
                modeText.setText(getString(R.string.str_play_mode_2));
                break;
            case 3:
                modeIcon.setImageResource(R.drawable.icon_media_mode3_gray);
                modeText.setText(getString(R.string.str_play_mode_3));
                break;
            case 4:
                modeIcon.setImageResource(R.drawable.icon_media_mode4_gray);
                modeText.setText(getString(R.string.str_play_mode_4));
                break;
            case 5:
                modeIcon.setImageResource(R.drawable.icon_media_mode5_gray);
                modeText.setText(getString(R.string.str_play_mode_5));
                break;
            default:
                break;
        }
        return playMode;
    }

    /**
     * Hands the service binder to musicControl; polling starts here only when the player is active
     * and playing, otherwise a row click starts it.
     */
    private class MyConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            musicControl = (MusicPlayerService.MyBinder) service;
            if (musicControl.getActivatePlayer() && musicControl.isPlaying()) {
                checkPositionFocus();
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all messages ends the polling loop, so it no longer touches the adapter or
        // musicControl after destroy.
        unbindService(connection);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void finish() {
        // Every exit, including onClose and onDeleteTempList, slides the screen out downward.
        super.finish();
        overridePendingTransition(0, R.anim.activity_slip_bottom_close);
    }

    @SuppressWarnings("unused")
    public void onClose(final View view) {
        finish();
    }

    /**
     * 切换播放模式
     */
    @SuppressWarnings("unused")
    public void onSwitchPlayMode(final View view) {
        // The next mode comes from the stored preference, not from the label on screen, and cycles
        // 1 to 5, then back to 1; an unknown stored value does nothing.
        switch (checkPlayMode()) {
            case 1:
                musicControl.setPlayMode(2);
                modeIcon.setImageResource(R.drawable.icon_media_mode2_gray);
                modeText.setText(getString(R.string.str_play_mode_2));
                break;
            case 2:
                musicControl.setPlayMode(3);
                modeIcon.setImageResource(R.drawable.icon_media_mode3_gray);
                modeText.setText(getString(R.string.str_play_mode_3));
                break;
            case 3:
                musicControl.setPlayMode(4);
                modeIcon.setImageResource(R.drawable.icon_media_mode4_gray);
                modeText.setText(getString(R.string.str_play_mode_4));
                break;
            case 4:
                musicControl.setPlayMode(5);
                modeIcon.setImageResource(R.drawable.icon_media_mode5_gray);
                modeText.setText(getString(R.string.str_play_mode_5));
                break;
            case 5:
                musicControl.setPlayMode(1);
                modeIcon.setImageResource(R.drawable.icon_media_mode1_gray);
                modeText.setText(getString(R.string.str_play_mode_1));
                break;
            default:
                break;
        }
    }

    /**
     * 删除整个播放列表，关闭播放器
     */
    @SuppressWarnings("unused")
    public void onDeleteTempList(final View view) {
        // Resets the player (default title, no cover, id -1), then clears both the shared list and
        // its copy, since the adapter sees only the copy.
        musicControl.stopItActivatePlayer();
        musicControl.stopMusic();
        musicControl.setMusicTitle(getString(R.string.str_media_player_music_name));
        musicControl.setMusicCover(null);
        musicControl.setMusicId(-1);
        TemporaryMusicPlaybackList.clearMusicList();
        tempListView.clear();
        tempListAdapter.notifyDataSetChanged();
        final GetHttpInterface getHttpInterface = new GetHttpInterface();
        // Broadcasts an action made of "finish" plus the suffix from GetHttpInterface, then closes
        // this screen.
        sendBroadcast(new Intent("finish" + getHttpInterface.getBroadcastSuffix()));
        finish();
    }
}
