/*
 * Shows the user's recently played tracks, with a mini-player bar at the bottom. In onCreate the
 * activity creates its presenter and asks it for the history. The presenter then calls back into
 * setAdapter and addMenuItemListener, or into showEmptyVisibility when there is no history.
 * BottomMusicPlayerUtils drives the bottom bar, and its listener re-attaches the list's click
 * handler with the current track id, play state and play position. A broadcast receiver lives from
 * onCreate to onDestroy; on its "finish" action it hides the bar and cancels a notification.
 */
package cn.welvalor.lightmusic.activity.RecentlyPlayedActivity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.activity.MediaPlayerActivity.MediaPlayerActivity;
import cn.welvalor.lightmusic.menu.MusicTemporaryList.MusicTemporaryList;
import cn.welvalor.lightmusic.service.TemporaryMusicPlaybackList;
import cn.welvalor.lightmusic.sql.SqlHistoricalRecord;
import cn.welvalor.lightmusic.tool.BottomMusicPlayerUtils;
import cn.welvalor.lightmusic.tool.DensityUtils;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Objects;

import org.litepal.crud.DataSupport;

//最近播放
@ViewReference(layout = R.layout.activity_recently_played)
public class RecentlyPlayedActivity extends BaseActivity implements RecentlyPlayedActivityContract.IView {


    /**
     * Created in onCreate after the history is loaded, and used again in onResume, onDestroy and
     * onPlay, so those rely on onCreate having run first.
     */
    BottomMusicPlayerUtils bottomMusicPlayerUtils;

    @BindView(R.id.title_text)
    TextView title_text;

    @BindView(R.id.recently_list)
    SwipeMenuListView recentlyList;
    @BindView(R.id.empty_cue)
    TextView empty_cue;
    @BindView(R.id.media_play)
    ImageView media_play;
    @BindView(R.id.media_music_name)
    TextView media_music_name;
    @BindView(R.id.media_music_cover)
    CircleImageView media_music_cover;
    @BindView(R.id.media_player_mode)
    LinearLayout media_player_mode;

    RecentlyPlayedActivityContract.IPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bound views are used right after super.onCreate, so they must already be bound by
        // then.
        title_text.setText(getString(R.string.str_recently_played));

        // Must run before getHistoricalRecord below, which calls through mPresenter.
        initPresenter();

        registerPlayStateReceiver();    //注册广播接收器

        // Fills the list or shows the empty hint, and also refills TemporaryMusicPlaybackList's
        // temp list in the same order as the displayed rows.
        mPresenter.getHistoricalRecord();

        bottomMusicPlayerUtils = new BottomMusicPlayerUtils(this);
        bottomMusicPlayerUtils.initMusicService();

        bottomMusicPlayerUtils.setOnMusicPlayerListener(new BottomMusicPlayerUtils.OnMusicPlayerListener() {
            @Override
            public void onBindListenerToListView(final int musicId, final boolean isPlaying, final int playPosition) {

                // Replaced on every callback, so the captured musicId, isPlaying and playPosition
                // always reflect the latest state reported by the player utility.
                recentlyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                        // After copyTempListToList, the clicked position indexes the playback
                        // list, which relies on that list keeping the same order as the rows shown
                        // here.
                        TemporaryMusicPlaybackList.unLock();
                        TemporaryMusicPlaybackList.copyTempListToList();
                        MusicListView playMusic = TemporaryMusicPlaybackList.getMusicList().get(position);
                        bottomMusicPlayerUtils.setCurrentPlayMusic(playMusic.getId());
                        //点击正在播放的音乐
                        if (playMusic.getId() == musicId) {
                            // For example, if the same track is playing from position 3 and the
                            // user taps it at position 5, playback restarts from position 5. A tap
                            // at position 3 opens the player screen while it plays, or restarts it
                            // while paused.
                            if (playPosition != position) {
                                bottomMusicPlayerUtils.playNewMusic(position);
                            } else if (isPlaying) {
                                //跳转到音乐播放界面
                                Intent musicPlaybackInterface = new Intent(RecentlyPlayedActivity.this, MediaPlayerActivity.class);
                                startActivity(musicPlaybackInterface);
                                overridePendingTransition(R.anim.activity_slip_bottom_show, 0);
                            } else {
                                bottomMusicPlayerUtils.playNewMusic(position);
                            }
                        }
                        //播放新音乐
                        else {
                            bottomMusicPlayerUtils.playNewMusic(position);
                        }
                        // Any tap makes the bottom bar visible, even if it was hidden by the
                        // finish broadcast.
                        media_player_mode.setVisibility(View.VISIBLE);
                    }
                });
            }


            @Override
            public void onUpdatePlayState(boolean isActive, String musicName, String coverSrc, boolean isPlaying) {
                // Updates that arrive while the player is not active leave the bar untouched.
                if (isActive) {
                    // Text is only reset when the name changes, so a repeated update does not redo
                    // setText or setSelected.
                    if (!Objects.equals(musicName, media_music_name.getText().toString())) {
                        media_music_name.setText(musicName);
                        media_music_name.setSelected(true);
                    }

                    // A null cover source falls back to the bundled default icon.
                    if (coverSrc != null) {
                        Glide.with(RecentlyPlayedActivity.this).load(coverSrc).asBitmap().into(media_music_cover);
                    } else {
                        Glide.with(RecentlyPlayedActivity.this).load(R.mipmap.icon_default_music).asBitmap().into(media_music_cover);
                    }

                    // Only the playing state shows the bar; a paused update swaps the icon but
                    // leaves visibility as it was.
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

    //初始化Presenter
    private void initPresenter() {
        mPresenter = new RecentlyPlayedActivityPresenter(this);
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

        // Pairs with registerPlayStateReceiver in onCreate; without it the receiver would outlive
        // the activity.
        unregisterReceiver(playStateReceiver);
    }

    @Override
    public void showEmptyVisibility(int visibility) {
        empty_cue.setVisibility(visibility);
    }

    @Override
    public void setAdapter(RecentlyPlayedMusicAdapter adapter) {
        recentlyList.setAdapter(adapter);
    }


    @Override
    public void addMenuItemListener(final RecentlyPlayedMusicAdapter adapter, final List<MusicListView> recentlyPlayedLists) {
        //设置左滑菜单样式
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(RecentlyPlayedActivity.this);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));//设置菜单项背景
                // Converts 60 dp to pixels for the current screen density.
                deleteItem.setWidth(DensityUtils.dip2px(RecentlyPlayedActivity.this, 60));//设置菜单项宽度
                deleteItem.setTitle(getString(R.string.str_delete));//设置菜单项标题
                deleteItem.setTitleSize(14);//设置标题字体大小
                deleteItem.setTitleColor(Color.WHITE);//设置标题颜色
                // This is the only item added, which is why the click handler checks index 0.
                menu.addMenuItem(deleteItem);//添加菜单项
            }
        };
        //为ListView添加一个Create对象
        recentlyList.setMenuCreator(swipeMenuCreator);

        //右侧按钮点击事件
        recentlyList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            //position为列表项位置，index为菜单项序号
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                if (index == 0) {
                    // The id is read before the removals below, and every history row with that
                    // music id is deleted, not just one.
                    DataSupport.deleteAll(SqlHistoricalRecord.class, "music_id = ?", String.valueOf(recentlyPlayedLists.get(position).getId()));
                    recentlyPlayedLists.remove(position);
                    // Removing the same position from the temp playback list keeps it aligned with
                    // the displayed list, which the item click handler depends on.
                    TemporaryMusicPlaybackList.getMusicTempList().remove(position);
                    adapter.notifyDataSetChanged();
                    recentlyList.setAdapter(adapter);
                }
                //音乐全部删除时，显示空提示
                if (recentlyPlayedLists.size() <= 0) {
                    empty_cue.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
    }

    //点击返回按钮
    public void onBack(View view) {
        finish();
    }

    //	点击音乐播放按钮
    public void onPlay(View view) {
        bottomMusicPlayerUtils.onPlay();
    }

    //点击播放列表按钮
    public void onShowTemporaryList(View view) {
        Intent intent = new Intent(this, MusicTemporaryList.class);
        // Request code 100 identifies this launch if a result comes back.
        startActivityForResult(intent, 100);
    }

    //点击下面音乐播放窗口
    public void onShowPlaybackInterface(View view) {
        //跳转到音乐播放界面
        Intent intent = new Intent(this, MediaPlayerActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_slip_bottom_show, 0);
    }

    //注册广播接受者
    private void registerPlayStateReceiver() {
        playStateReceiver = new PlayStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Builds the same action string that onReceive compares against.
        intentFilter.addAction("finish" + getHttpInterface.getBroadcastSuffix());
        registerReceiver(playStateReceiver, intentFilter);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Assigned in registerPlayStateReceiver and passed to unregisterReceiver in onDestroy.
     */
    private PlayStateReceiver playStateReceiver;

    //广播接收者
    public class PlayStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (("finish" + getHttpInterface.getBroadcastSuffix()).equals(action)) {
                // Hides the bottom bar until a list item is tapped or a playing-state update shows
                // it again.
                media_player_mode.setVisibility(View.GONE);
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Cancels the notification whose id comes from getNotificationId.
                manager.cancel(getHttpInterface.getNotificationId());
            }
        }
    }
}
