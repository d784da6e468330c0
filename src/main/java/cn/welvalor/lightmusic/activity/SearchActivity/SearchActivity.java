/*
 * Shows a song search screen with a bottom mini-player. A search runs from the "search_text" extra
 * when the screen opens, or on each Enter key release, if the text holds anything besides spaces.
 * SearchActivityPresenter fetches the results, fills the temporary playback list and hands back an
 * adapter through setAdapter. BottomMusicPlayerUtils reports the player state; each report updates
 * the bar and rebinds the item clicks, and a tapped row copies the temporary list into the
 * playback list before it plays or opens that track. A "finish" broadcast hides the bar, and
 * onDestroy unregisters its receiver.
 */
package cn.welvalor.lightmusic.activity.SearchActivity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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

import java.util.List;
import java.util.Objects;

@ViewReference(layout = R.layout.activity_search)
public class SearchActivity extends BaseActivity implements SearchActivityContract.IView {
    @BindView(R.id.title_text)
    TextView title_text;
    @BindView(R.id.search_key)
    EditText search_key;
    @BindView(R.id.search_list)
    ListView searchList;
    //底部音乐播放器控件
    @BindView(R.id.media_player_mode)
    LinearLayout media_player_mode;
    @BindView(R.id.media_play)
    ImageView media_play;
    @BindView(R.id.media_music_name)
    TextView media_music_name;
    @BindView(R.id.media_music_cover)
    CircleImageView media_music_cover;

    /**
     * Holds the last key that was searched or read from the intent; the key listener reuses it.
     */
    String inputKey;
    SearchActivityContract.IPresenter mPresenter;
    /**
     * Registered in onCreate and unregistered in onDestroy. The two must stay paired, because
     * unregisterReceiver throws for a receiver that was never registered.
     */
    private PlayStateReceiver playStateReceiver;  //结束播放广播接收器
    BottomMusicPlayerUtils bottomMusicPlayerUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title_text.setText(getString(R.string.str_song_search));

        registerPlayStateReceiver();

        initPresenter();

        //设置搜索框默认文字
        SpannableString ss = new SpannableString(String.format(getString(R.string.str_search_hint), 50));
        // The hint is formatted with 50, and the whole text is sized to 16 dp; the true argument
        // makes the size density-independent.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(16, true);
        ss.setSpan(sizeSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        search_key.setHint(new SpannedString(ss));

        // A caller may pass a key. It is shown in the box and searched at once unless it is blank.
        inputKey = getIntent().getStringExtra("search_text");
        if (inputKey != null) {
            search_key.setText(inputKey);
            if (checkFormat(inputKey)) {
                mPresenter.getSearchResult(inputKey);
            }
        }

        search_key.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //判断是否是回车键
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Only the key release counts, so one Enter press searches once rather than on
                    // both down and up.
                    inputKey = search_key.getText().toString();
                    if (checkFormat(inputKey)) {
                        mPresenter.getSearchResult(inputKey);
                    }
                }
                // Returning false leaves the key event to the EditText's normal handling.
                return false;
            }
        });

        // Connects to the music service and installs the listener that drives the bar and the list
        // clicks.
        initBottomMusicView();
    }

    private void initPresenter() {
        mPresenter = new SearchActivityPresenter(this);
    }

    private void initBottomMusicView() {
        //底部音乐播放器
        bottomMusicPlayerUtils = new BottomMusicPlayerUtils(this);
        bottomMusicPlayerUtils.initMusicService();
        //设置音乐播放监听器
        bottomMusicPlayerUtils.setOnMusicPlayerListener(new BottomMusicPlayerUtils.OnMusicPlayerListener() {
            @Override
            public void onBindListenerToListView(final int musicId, final boolean isPlaying, final int playPosition) {
                // The item listener is replaced each time the player reports, so the click
                // compares against the latest musicId, isPlaying and playPosition.
                searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // The playback list is refreshed from the temporary list on every tap, so
                        // playback follows the latest search results.
                        TemporaryMusicPlaybackList.unLock();  //解锁
                        TemporaryMusicPlaybackList.copyTempListToList(); //复制临时播放列表到播放列表
                        List<MusicListView> list = TemporaryMusicPlaybackList.getMusicList();
                        if (list.size() == 0) return;
                        // position indexes the playback list directly. The presenter adds each
                        // result to the adapter's list and to the temporary list in the same
                        // order.
                        MusicListView musicListView = list.get(position);
                        // Marks the tapped track as current before deciding whether to play it or
                        // open the player.
                        bottomMusicPlayerUtils.setCurrentPlayMusic(musicListView.getId());
                        // The same track at the same position opens the player if isPlaying,
                        // otherwise it is played again. The same id at another position, or any
                        // other track, plays the tapped item.
                        if (musicListView.getId() == musicId) {
                            if (playPosition != position) {
                                //用户每次重新选择音乐播放的判断
                                bottomMusicPlayerUtils.playNewMusic(position);
                            } else {
                                if (isPlaying) {
                                    startActivity(new Intent(SearchActivity.this, MediaPlayerActivity.class));
                                    // The player slides in from the bottom; 0 gives this screen's
                                    // exit no animation.
                                    overridePendingTransition(R.anim.activity_slip_bottom_show, 0);
                                } else {
                                    bottomMusicPlayerUtils.playNewMusic(position);
                                }
                            }
                        } else {
                            bottomMusicPlayerUtils.playNewMusic(position);
                            //显示底部音乐播放器
                            setMediaPlayerShow();
                        }
                    }
                });
            }

            @Override
            public void onUpdatePlayState(boolean isActive, String musicName, String musicCover, boolean isPlaying) {
                // Nothing changes while the player is inactive, so a bar already hidden by the
                // finish broadcast stays hidden.
                if (isActive) {
                    // The text is set only when the name differs, so repeated reports for the same
                    // track leave the label and its selection alone.
                    if (!Objects.equals(musicName, media_music_name.getText().toString())) {
                        media_music_name.setText(musicName);
                        media_music_name.setSelected(true);
                    }
                    // A null cover falls back to the default music icon. Glide decodes either one
                    // into a bitmap for the round image view.
                    if (musicCover != null) {
                        Glide.with(SearchActivity.this).load(musicCover).asBitmap().into(media_music_cover);
                    } else {
                        Glide.with(SearchActivity.this).load(R.mipmap.icon_default_music).asBitmap().into(media_music_cover);
                    }
                    // Playing shows the pause icon and reveals the bar; paused only swaps the icon
                    // and never hides the bar.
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
        // Releases the player helper and the receiver registered in onCreate.
        bottomMusicPlayerUtils.onDestroy();
        unregisterReceiver(playStateReceiver);
    }

    private boolean checkFormat(String inputKey) {
        // Only spaces are removed. "  " becomes "" and is rejected, while a tab or a newline on
        // its own would pass.
        return !inputKey.replace(" ", "").equals("");
    }

    //显示播放器布局
    public void setMediaPlayerShow() {
        // Only ever shows the bar; hiding happens in PlayStateReceiver.
        media_player_mode.setVisibility(View.VISIBLE);
    }

    /*底部音乐播放器控制键开始*/
    public void onPlay(View v) {
        bottomMusicPlayerUtils.onPlay();
    }

    public void onShowTemporaryList(View view) {
        // Request code 100 identifies the result from the temporary list screen.
        startActivityForResult(new Intent(SearchActivity.this, MusicTemporaryList.class), 100);
    }

    public void onShowPlaybackInterface(View view) {
        // Opens with the same slide-up as tapping the playing track in the list.
        startActivity(new Intent(SearchActivity.this, MediaPlayerActivity.class));
        overridePendingTransition(R.anim.activity_slip_bottom_show, 0);
    }
    /*底部音乐播放器控制键结束*/

    public void onBack(View view) {
        finish();
    }

    private void registerPlayStateReceiver() {
        playStateReceiver = new PlayStateReceiver();
        IntentFilter filter = new IntentFilter();
        // The action is "finish" plus the broadcast suffix from getHttpInterface, and the receiver
        // tests the same string.
        filter.addAction("finish" + getHttpInterface.getBroadcastSuffix());
        registerReceiver(playStateReceiver, filter);
    }

    @Override
    public void setAdapter(SearchAdapter adapter) {
        // The presenter calls this after each parsed row, with a new adapter over the same growing
        // list.
        searchList.setAdapter(adapter);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /*广播接收器接收结束播放的广播*/
    public class PlayStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Repeats the filter's check, so only the finish action hides the bar.
            if (("finish" + getHttpInterface.getBroadcastSuffix()).equals(action)) {
                //隐藏底部播放器并清除通知栏通知
                media_player_mode.setVisibility(View.GONE);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancels the notification whose id comes from getNotificationId.
                notificationManager.cancel(getHttpInterface.getNotificationId());
            }
        }
    }
}
