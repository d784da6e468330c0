/*
 * Shows the Top50 chart screen: a presenter fills the list, and BottomMusicPlayerUtils drives the
 * bottom player bar and reports clicks and playback changes back to this screen. The item click
 * listener is attached only when that helper calls onBindListenerToListView. Each click resets the
 * shared TemporaryMusicPlaybackList and then either plays a track or opens MediaPlayerActivity. A
 * broadcast receiver is registered in onCreate and removed in onDestroy; when playback finishes,
 * it hides the bar and cancels the player notification.
 */
package cn.welvalor.lightmusic.activity.TopMusicActivity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.activity.MediaPlayerActivity.MediaPlayerActivity;
import cn.welvalor.lightmusic.menu.MusicTemporaryList.MusicTemporaryList;
import cn.welvalor.lightmusic.service.TemporaryMusicPlaybackList;
import cn.welvalor.lightmusic.tool.BottomMusicPlayerUtils;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Objects;

@ViewReference(layout = R.layout.activity_top_music)
public class TopMusicActivity extends BaseActivity implements TopMusicActivityContract.IView {

    @BindView(R.id.title_text)
    TextView title_text;
    @BindView(R.id.top_list)
    ListView topList;
    @BindView(R.id.media_play)
    ImageView media_play;
    @BindView(R.id.media_music_name)
    TextView media_music_name;
    @BindView(R.id.media_music_cover)
    CircleImageView media_music_cover;
    @BindView(R.id.media_player_mode)
    LinearLayout media_player_mode;

    TopMusicActivityContract.IPresenter mPresenter;

    BottomMusicPlayerUtils bottomMusicPlayerUtils;

    private PlayStateReceiver playStateReceiver;

    /**
     * The bound view fields are used right after super.onCreate, so the views must be bound by the
     * time it returns.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title_text.setText("Top50");
        registerPlayStateReceiver();

        initPresenter();

        //设置底部控制器
        bottomMusicPlayerUtils = new BottomMusicPlayerUtils(this);
        bottomMusicPlayerUtils.initMusicService();

        bottomMusicPlayerUtils.setOnMusicPlayerListener(new BottomMusicPlayerUtils.OnMusicPlayerListener() {
            // musicId, isPlaying and playPosition are captured when the listener is bound, so
            // every click compares against that state until the helper binds a new listener.
            public void onBindListenerToListView(final int musicId, final boolean isPlaying, final int playPosition) {
                topList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The list is unlocked and the temporary list copied over before get(i),
                        // so i indexes the copy just made.
                        TemporaryMusicPlaybackList.unLock();
                        TemporaryMusicPlaybackList.copyTempListToList();

                        MusicListView music = TemporaryMusicPlaybackList.getMusicList().get(i);
                        bottomMusicPlayerUtils.setCurrentPlayMusic(music.getId());

                        // Worked cases: if track 7 is playing at row 3, tapping row 3 opens the
                        // player screen, and if it is paused there, tapping row 3 goes through
                        // playNewMusic. Tapping a row with another id, or the same id at another
                        // row, plays that row.
                        if (music.getId() == musicId) {
                            if (playPosition != i) {
                                bottomMusicPlayerUtils.playNewMusic(i);
                            } else {
                                if (isPlaying) {
                                    Intent mediaIntent = new Intent(TopMusicActivity.this, MediaPlayerActivity.class);
                                    startActivity(mediaIntent);
                                    overridePendingTransition(R.anim.activity_slip_bottom_show, 0);
                                } else {
                                    bottomMusicPlayerUtils.playNewMusic(i);
                                }
                            }
                        } else {
                            bottomMusicPlayerUtils.playNewMusic(i);
                        }
                        // The bar is shown on every click, including one that only opens the
                        // player screen.
                        media_player_mode.setVisibility(View.VISIBLE);
                    }
                });
            }


            // Nothing changes while isActive is false; when paused, only the button icon changes
            // and the bar's visibility is left as it was.
            public void onUpdatePlayState(boolean isActive, String musicName, String coverUrl, boolean isPlaying) {
                if (isActive) {
                    // Setting the name only when it differs leaves an unchanged title untouched
                    // across repeated updates.
                    if (!Objects.equals(musicName, media_music_name.getText().toString())) {
                        media_music_name.setText(musicName);
                        media_music_name.setSelected(true);
                    }
                    // 显示音乐封面或默认封面
                    if (coverUrl != null) {
                        Glide.with(TopMusicActivity.this)
                                .load(coverUrl)
                                .asBitmap()
                                .into(media_music_cover);
                    } else {
                        Glide.with(TopMusicActivity.this)
                                .load(R.mipmap.icon_default_music)
                                .asBitmap()
                                .into(media_music_cover);
                    }
                    if (isPlaying) {
                        media_play.setImageResource(R.drawable.icon_media_pause);
                        media_player_mode.setVisibility(View.VISIBLE);
                    } else {
                        media_play.setImageResource(R.drawable.icon_media_play);
                    }
                }
            }
        });
    }

    private void initPresenter() {
        mPresenter = new TopMusicActivityPresenter(this);
        mPresenter.initGetTopList();
    }

    @Override
    public void setAdapter(TopMusicAdapter adapter) {
        topList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bottomMusicPlayerUtils.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bottomMusicPlayerUtils.onDestroy();
        // Pairs with registerPlayStateReceiver in onCreate; unregistering a receiver that was
        // never registered throws, so the two calls must stay together.
        unregisterReceiver(playStateReceiver);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * These public methods take a View, the signature required for handlers named by an onClick
     * attribute in a layout.
     */
    public void onBack(View view){
        finish();
    }

    public void onPlay(View view) {
        bottomMusicPlayerUtils.onPlay();
    }

    public void onShowTemporaryList(View view) {
        Intent temporaryListIntent = new Intent(this, MusicTemporaryList.class);
        // Request code 100 tags the result coming back from the temporary list screen.
        startActivityForResult(temporaryListIntent, 100);
    }

    public void onShowPlaybackInterface(View view) {
        Intent mediaIntent = new Intent(TopMusicActivity.this, MediaPlayerActivity.class);
        startActivity(mediaIntent);
        overridePendingTransition(R.anim.activity_slip_bottom_show, 0);
    }

    private void registerPlayStateReceiver() {
        playStateReceiver = new PlayStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The action is "finish" plus a suffix from getHttpInterface, so a sender must build the
        // same string for its broadcast to reach this receiver.
        intentFilter.addAction("finish" + getHttpInterface.getBroadcastSuffix());
        registerReceiver(playStateReceiver, intentFilter);
    }

    /**
     * Declared as an inner class so it can reach the activity's views and getSystemService.
     */
    public class PlayStateReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Checks the action again even though the filter admits only this one.
            if (("finish" + getHttpInterface.getBroadcastSuffix()).equals(action)) {
                media_player_mode.setVisibility(View.GONE);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Cancels the notification whose id is getNotificationId().
                notificationManager.cancel(getHttpInterface.getNotificationId());
            }
        }
    }
}
