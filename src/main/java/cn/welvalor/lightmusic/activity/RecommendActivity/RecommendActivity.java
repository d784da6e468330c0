/*
 * Shows one recommended song list chosen by the "id" and "title_text" extras, with a banner, a
 * short brief, the songs and a bottom mini player. onCreate reads the extras and hands the id to a
 * RecommendActivityPresenter, which loads the banner, brief and songs and calls back through the
 * IView methods here. It then registers a broadcast receiver and sets up BottomMusicPlayerUtils.
 * The song rows and the mini player share TemporaryMusicPlaybackList: a tap copies the temporary
 * list into the play list and picks the clicked entry by position. A "finish" broadcast hides the
 * mini player and cancels the app's notification.
 */
package cn.welvalor.lightmusic.activity.RecommendActivity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.activity.BrowserActivity.BrowserActivity;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.adapter.MainTab3ClassMusicAdapter;
import cn.welvalor.lightmusic.activity.MediaPlayerActivity.MediaPlayerActivity;
import cn.welvalor.lightmusic.menu.MusicTemporaryList.MusicTemporaryList;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.service.TemporaryMusicPlaybackList;
import cn.welvalor.lightmusic.tool.BottomMusicPlayerUtils;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Objects;

/**
 * title_text is set right after super.onCreate, so the layout named here and the BindView fields
 * must be in place once BaseActivity.onCreate returns.
 */
@ViewReference(layout = R.layout.activity_recommend)
public class RecommendActivity extends BaseActivity implements RecommendActivityContract.IView {

    private final static String TAG = "【activity/RecommendActivity】";

    @BindView(R.id.album_list)
    ListView albumList;

    @BindView(R.id.rec_banner)
    ImageView rec_banner;

    @BindView(R.id.rec_brief)
    TextView rec_brief;

    @BindView(R.id.content_refresh)
    SwipeRefreshLayout content_refresh;

    /**
     * Used only for the broadcast action suffix and the notification id, both of which the
     * receiver below reads.
     */
    private final GetHttpInterface getHttpInterface = new GetHttpInterface();

    @BindView(R.id.title_text)
    TextView title_text;

    @BindView(R.id.media_player_mode)
    LinearLayout media_player_mode;
    @BindView(R.id.media_music_cover)
    CircleImageView media_music_cover;
    @BindView(R.id.media_music_name)
    TextView media_music_name;
    @BindView(R.id.media_play)
    ImageView media_play;

    private PlayStateReceiver playStateReceiver;

    /**
     * Set in initBottomMusicView, and onResume, onDestroy and onPlay call through it, so they rely
     * on onCreate having finished.
     */
    BottomMusicPlayerUtils bottomMusicPlayerUtils;

    /**
     * albumName stays null and list_id stays 0 when the starting intent lacks the "title_text" or
     * "id" extra.
     */
    private String albumName = null;
    private int list_id;

    RecommendActivityContract.IPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTransparentNotificationBar();
        Intent intent = getIntent();
        albumName = intent.getStringExtra("title_text");
        list_id = intent.getIntExtra("id", 0);
        title_text.setText(albumName);

        // The presenter needs list_id, so the extras are read before this call; initPresenter also
        // starts the first load.
        initPresenter();
        registerPlayStateReceiver();
        initBottomMusicView();
    }

    /**
     * 初始化 Presenter
     * @return void
     **/
    private void initPresenter() {
        // The order matters: initPresenter opens the "recommend_info" preferences, setListId
        // stores the id, and initGetNetwork reads both to choose between cache and network.
        mPresenter = new RecommendActivityPresenter(this);
        mPresenter.initPresenter();
        mPresenter.setListId(list_id);
        mPresenter.initGetNetwork();
    }

    /**
     * 初始化底部播放框
     * @return void
     **/
    private void initBottomMusicView() {
        bottomMusicPlayerUtils = new BottomMusicPlayerUtils(this);
        bottomMusicPlayerUtils.initMusicService();
        // Each call of onBindListenerToListView replaces the list's click listener, so the handler
        // always sees the latest musicId, isPlaying and playPosition.
        bottomMusicPlayerUtils.setOnMusicPlayerListener(new BottomMusicPlayerUtils.OnMusicPlayerListener() {
            /**
             * 绑定到软件自己列表的点击后动作
             * @return void
             **/
            @Override
            public void onBindListenerToListView(final int musicId, final boolean isPlaying, final int playPosition) {
                albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Unlock and copy move the temporary list into the play list before the
                        // clicked entry is looked up, so position indexes the list the presenter
                        // filled.
                        TemporaryMusicPlaybackList.unLock();
                        TemporaryMusicPlaybackList.copyTempListToList();
                        List<MusicListView> temporaryMusicLists = TemporaryMusicPlaybackList.getMusicList();
                        // When the list is empty, the tap is ignored.
                        if(temporaryMusicLists.size() != 0) {
                            MusicListView musicListView = temporaryMusicLists.get(position); //获取点击项的对象
                            bottomMusicPlayerUtils.setCurrentPlayMusic(musicListView.getId());
                            // Example: song 12 is current at playPosition 3. Tapping row 3 while
                            // it plays opens MediaPlayerActivity. Tapping row 3 while it is
                            // paused, or row 5 holding the same id, calls playNewMusic. A row with
                            // another id plays that song and shows the mini player.
                            if(musicListView.getId() == musicId) {
                                if (playPosition != position) {
                                    bottomMusicPlayerUtils.playNewMusic(position);
                                } else if (isPlaying) {
                                    startActivity(new Intent(RecommendActivity.this, MediaPlayerActivity.class));
                                    overridePendingTransition(R.anim.activity_slip_bottom_show, 0);
                                } else {
                                    bottomMusicPlayerUtils.playNewMusic(position);
                                }
                            } else {
                                bottomMusicPlayerUtils.playNewMusic(position);
                                //设置不同音乐
                                setMediaPlayerShow();
                            }
                        }
                    }
                });
            }

            @Override
            public void onUpdatePlayState(boolean isActive, String musicName, String music_cover, boolean isPlaying) {
                // Updates are applied only while the player is active.
                if(isActive) {
                    //这个判断是为了保护文字不会一直跑
                    if (!Objects.equals(musicName, media_music_name.getText().toString())) {
                        media_music_name.setText(musicName);
                        media_music_name.setSelected(true);
                    }
                    // A null cover falls back to the bundled default icon.
                    if (music_cover != null) {
                        Glide.with(RecommendActivity.this)
                                .load(music_cover)
                                .asBitmap()
                                .into(media_music_cover);
                    } else {
                        Glide.with(RecommendActivity.this)
                                .load(R.mipmap.icon_default_music)
                                .asBitmap()
                                .into(media_music_cover);
                    }
                    // Only the playing state forces the mini player visible; a paused state
                    // changes the icon and leaves visibility as it was.
                    if (isPlaying) {
                        media_play.setImageResource(R.drawable.icon_media_pause);
                        setMediaPlayerShow();
                    } else {
                        media_play.setImageResource(R.drawable.icon_media_play);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        bottomMusicPlayerUtils.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that registerPlayStateReceiver added in onCreate, one to one.
        bottomMusicPlayerUtils.onDestroy();
        unregisterReceiver(playStateReceiver);
    }

    /**
     * 设置播放时显示
     * @return void
     **/
    public void setMediaPlayerShow() {
        media_player_mode.setVisibility(View.VISIBLE);
    }

    /**
     * 设置播放器隐藏
     * @return void
     **/
    public void setMediaPlayerHidden() {
        media_player_mode.setVisibility(View.GONE);
    }

    /**
     * 开始猜歌游戏
     * @return void
     **/
    public void onGameGuessSong(View view) {
        // Opens the guessing game page in BrowserActivity and passes the list id and album name so
        // the page can work on this list.
        Intent intent = new Intent(RecommendActivity.this, BrowserActivity.class);
        intent.putExtra("url", "file:///android_asset/gameGuess/game_guess_song.html");
        intent.putExtra("option", false); //右上角选项使能
        intent.putExtra("rec_id", list_id);
        intent.putExtra("album_name", albumName);
        intent.putExtra("title", getString(R.string.str_guessing_songs));
        startActivity(intent);
    }

    /**
     * 退出当前活动
     * @return void
     **/
    public void onBack(View view) {
        finish();
    }

    /**
     * 底部播放按钮
     * @return void
     **/
    public void onPlay(View view) {
        bottomMusicPlayerUtils.onPlay();
    }

    /**
     * 显示临时播放列表
     * @return void
     **/
    public void onShowTemporaryList(View view) {
        Intent intent = new Intent(this, MusicTemporaryList.class);
        startActivityForResult(intent, 100);
    }

    /**
     * 显示活动播放界面
     * @return void
     **/
    public void onShowPlaybackInterface(View view) {
        startActivity(new Intent(RecommendActivity.this, MediaPlayerActivity.class));
        overridePendingTransition(R.anim.activity_slip_bottom_show, 0);
    }

    /**
     * 设置 banner
     * @return void
     **/
    @Override
    public void setBannerBackground(Drawable drawable) {
        // The banner is drawn as the view background; the int overload below is used for the
        // bundled default banner.
        rec_banner.setBackground(drawable);
    }

    /**
     * 设置 banner
     * @return void
     **/
    public void setBannerBackground(int source) {
        rec_banner.setBackgroundResource(source);
    }

    /**
     * 设置描述语
     * @return void
     **/
    public void setBannerText(String text) {
        rec_brief.setText(text);
    }

    /**
     * 绑定刷新到 swipe
     * @return void
     **/
    public void bindOnRefresh(final List<MusicListView> recommendLists) {
        // The refresh listener repeats what initGetNetwork does on the first visit of a day: it
        // downloads the banner again (isDownNew true) and reloads the songs from the network.
        content_refresh = findViewById(R.id.content_refresh);
        content_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.getAlbumCache(list_id, true);
                // The adapter wraps the presenter's shared list and is cleared before
                // getListContent adds new entries. It is never attached to albumList, which gets a
                // fresh adapter when the reply arrives.
                MainTab3ClassMusicAdapter adapter = new MainTab3ClassMusicAdapter(RecommendActivity.this, R.layout.music_horizontal_list, recommendLists);
                adapter.clear();
                mPresenter.getListContent(list_id);
            }
        });
    }

    public void setAdapter(MainTab3ClassMusicAdapter adapter) {
        albumList.setAdapter(adapter);
    }

    /**
     * 跳转活动
     * @return void
     **/
    public void mStartActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void mStartActivity(Intent intent) {
        startActivity(intent);
    }

    /**
     * Resolves a string resource for the presenter, which has no Context of its own.
     */
    public String getLanguage(int res) {
        return  getString(res);
    }

    /**
     * Every preference file is opened in MODE_PRIVATE; the presenter uses this for
     * "recommend_info".
     */
    public SharedPreferences getSharedPreferences (String name) {
        return getSharedPreferences(name, MODE_PRIVATE);
    }

    public SharedPreferences.Editor getSharedPreferencesEditor(String name) {
        return getSharedPreferences(name, MODE_PRIVATE).edit();
    }

    /**
     * 注册广播接收器
     * @return void
     **/
    private void registerPlayStateReceiver() {
        playStateReceiver = new PlayStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The action is "finish" plus a suffix from GetHttpInterface, the same string onReceive
        // checks.
        intentFilter.addAction("finish" + getHttpInterface.getBroadcastSuffix());
        registerReceiver(playStateReceiver, intentFilter);
    }

    public class PlayStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the "finish" action is handled; the mini player is hidden and the notification
            // with GetHttpInterface's id is cancelled.
            if(("finish" + getHttpInterface.getBroadcastSuffix()).equals(action)) {
                media_player_mode.setVisibility(View.GONE);
                ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(getHttpInterface.getNotificationId());
            }
        }
    }

    /**
     * Gives the presenter access to Context, views and runOnUiThread; the empty view returns null
     * here instead.
     */
    public Activity getActivity() {
        return this;
    }
}
