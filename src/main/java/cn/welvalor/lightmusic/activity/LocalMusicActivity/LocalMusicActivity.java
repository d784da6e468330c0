/*
 * Shows the songs saved in the local music table, lets the user search them and open a menu for
 * each song, and runs a small player bar at the bottom of the screen. onCreate sets the title,
 * then builds the presenter, which loads the list and hands back the adapter and menu hook through
 * the IView methods. It then registers a receiver for the finish broadcast and sets up
 * BottomMusicPlayerUtils, whose listener rebinds row clicks and refreshes the bar. The presenter
 * and the row click handler share TemporaryMusicPlaybackList, so a row's position is also its
 * index in that list.
 */
package cn.welvalor.lightmusic.activity.LocalMusicActivity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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
import cn.welvalor.lightmusic.menu.LocalMusicListMenu.LocalMusicListMenu;
import cn.welvalor.lightmusic.menu.MusicTemporaryList.MusicTemporaryList;
import cn.welvalor.lightmusic.service.TemporaryMusicPlaybackList;
import cn.welvalor.lightmusic.tool.BottomMusicPlayerUtils;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Objects;

/**
 * The ViewReference annotation names the layout, and onCreate uses bound views right after
 * super.onCreate, so they must already be bound by then.
 */
@ViewReference(layout = R.layout.activity_local_music)
public class LocalMusicActivity extends BaseActivity implements LocalMusicActivityContract.IView {

    /**
     * Set once in initPresenter and used later by the search key listener and by onActivityResult.
     */
    LocalMusicActivityContract.IPresenter mPresenter;

    @BindView(R.id.title_text) TextView title_text;
    @BindView(R.id.empty_cue) TextView empty_cue;
    @BindView(R.id.search_music) EditText search_music;
    @BindView(R.id.local_list) ListView local_list;

    @BindView(R.id.media_play) ImageView media_play;
    @BindView(R.id.media_music_name) TextView media_music_name;
    @BindView(R.id.media_music_cover) CircleImageView media_music_cover;
    @BindView(R.id.media_player_mode) LinearLayout media_player_mode;

    BottomMusicPlayerUtils bottomMusicPlayerUtils;

    /**
     * The song whose menu was opened most recently, kept so onActivityResult knows which song to
     * delete; it stays null until a menu is opened.
     */
    private MusicListView current;
    private PlayStateReceiver playStateReceiver;

    /**
     * Request code that links the menu started in onClickItemMenuListener to its result in
     * onActivityResult.
     */
    private static final int MENU_AFTER_IMPLEMENT = 0x65;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title_text.setText(getString(R.string.str_local_music));

        initPresenter();
        registerPlayStateReceiver();
        // Keeps the soft keyboard hidden when the screen opens, even though the search box is an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        addSearchMusicKeyListener();
        // Runs last; rows cannot be clicked until BottomMusicPlayerUtils calls
        // onBindListenerToListView, because that is the only place a click listener is set on the
        // list.
        initMusicService();
    }

    private void initPresenter() {
        mPresenter = new LocalMusicActivityPresenter(this);
        mPresenter.initList();
    }

    private void addSearchMusicKeyListener() {
        SpannableString spannableString = new SpannableString(getString(R.string.str_search_local_songs));
        // The true flag makes 16 a size in density-independent pixels rather than raw pixels, and
        // the span covers the whole hint text.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(16,true);
        spannableString.setSpan(sizeSpan, 0,spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString spanText = new SpannedString(spannableString);
        search_music.setHint(spanText);

        search_music.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // One key press sends both a down and an up event, so checking only ACTION_UP runs
                // the search once per Enter press.
                if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    String keyword = search_music.getText().toString();
                    // checkFormat returns false for a blank keyword and reloads the full list
                    // itself, so a search runs only on text that has something besides spaces.
                    if(mPresenter.checkFormat(keyword)){
                        mPresenter.getSearchResult(keyword);
                    }
                }
                // Returning false lets the EditText handle the key as well.
                return false;
            }
        });
    }

    private void initMusicService() {
        bottomMusicPlayerUtils = new BottomMusicPlayerUtils(this);
        bottomMusicPlayerUtils.initMusicService();

        bottomMusicPlayerUtils.setOnMusicPlayerListener(new BottomMusicPlayerUtils.OnMusicPlayerListener() {
            @Override
            public void onBindListenerToListView(final int musicId, final boolean isPlaying, final int playPosition) {
                // Each callback replaces the click handler, so musicId, isPlaying and playPosition
                // always come from the latest call.
                local_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                        // The temp list is unlocked and copied into the play list before the
                        // lookup, so position picks the same song the adapter shows at that row.
                        TemporaryMusicPlaybackList.unLock();
                        TemporaryMusicPlaybackList.copyTempListToList();
                        MusicListView musicListView = TemporaryMusicPlaybackList.getMusicList().get(position);
                        bottomMusicPlayerUtils.setCurrentPlayMusic(musicListView.getId());

                        // Example: song 7 is playing at position 2. Tapping row 2 opens the player
                        // screen. Tapping row 2 while song 7 is paused calls playNewMusic(2).
                        // Tapping a row with any other song also calls playNewMusic.
                        if(musicListView.getId() == musicId) {
                            if(playPosition != position) {
                                bottomMusicPlayerUtils.playNewMusic(position);
                            } else if(isPlaying) {
                                // 跳转到音乐性播放器详细界面
                                startActivity(new Intent(LocalMusicActivity.this, MediaPlayerActivity.class));
                                overridePendingTransition(R.anim.activity_slip_bottom_show,0);
                            } else{
                                bottomMusicPlayerUtils.playNewMusic(position);
                            }
                        } else {
                            bottomMusicPlayerUtils.playNewMusic(position);
                        }

                        // Shows the bar after every row tap, whichever branch ran above.
                        media_player_mode.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onUpdatePlayState(boolean isMediaPlay, String musicName, String musicCover, boolean isMusicPlay) {
                // When isMediaPlay is false the bar is left exactly as it was.
                if(isMediaPlay) {
                    // The name is set, and the view selected, only when it changes, so repeated
                    // state updates leave the current text view alone.
                    if(!Objects.equals(musicName, media_music_name.getText().toString())) {
                        media_music_name.setText(musicName);
                        media_music_name.setSelected(true);
                    }

                    // A null cover URL falls back to the bundled default music icon.
                    if(musicCover != null) {
                        Glide.with(LocalMusicActivity.this).load(musicCover).asBitmap().into(media_music_cover);
                    } else {
                        Glide.with(LocalMusicActivity.this).load(R.mipmap.icon_default_music).asBitmap().into(media_music_cover);
                    }

                    // Only the playing case makes the bar visible; a paused state swaps the icon
                    // and leaves the visibility unchanged.
                    if(isMusicPlay) {
                        media_play.setImageResource(R.drawable.icon_media_pause);
                        media_player_mode.setVisibility(View.VISIBLE);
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
        // Hands the resume event on so the bottom player can refresh its state.
        bottomMusicPlayerUtils.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bottomMusicPlayerUtils.onDestroy();
        // The receiver is registered once in onCreate, so it is unregistered once here.
        unregisterReceiver(playStateReceiver);
    }

    @Override
    public void showVisibility(int visibility) {
        empty_cue.setVisibility(visibility);
    }

    @Override
    public void setAdapter(LocalMusicAdapter localMusicAdapter) {
        local_list.setAdapter(localMusicAdapter);
    }

    @Override
    public void onClickItemMenuListener(LocalMusicAdapter localMusicAdapter, final List<MusicListView> localLists) {
        localMusicAdapter.setOnMenuClickListener(new LocalMusicAdapter.onItemClickListener() {
            @Override
            public void onMenuItemClick(int position) {
                // The loop does the same as localLists.get(position) but skips any position
                // outside the list, so such a tap opens no menu.
                for (int i = 0; i < localLists.size(); i++) {
                    MusicListView musicListView = localLists.get(i);
                    if (position == i) {
                        current = musicListView;

                        Intent intent = new Intent(LocalMusicActivity.this, LocalMusicListMenu.class);
                        // The menu gets the song's id and name and reports back through a boolean
                        // "delete" extra.
                        intent.putExtra("music_id", musicListView.getId());
                        intent.putExtra("music_name",musicListView.getText());
                        startActivityForResult(intent, MENU_AFTER_IMPLEMENT);
                        overridePendingTransition(R.anim.activity_slip_bottom_show,0);
                        break;
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled results are ignored; a missing "delete" extra counts
        // as false.
        if(requestCode == MENU_AFTER_IMPLEMENT && resultCode == RESULT_OK) {
            boolean delete = data.getBooleanExtra("delete",false);
            if(delete){
                mPresenter.deleteItem(current);
            }
        }
    }

    /**
     * 返回事件
     * @param v 事件控点
     */
    public void onBack(View v) {
        finish();
    }

    /**
     * 打开播放首页
     * @param v 事件控点
     */
    public void onShowPlaybackInterface(View v) {
        startActivity(new Intent(this, MediaPlayerActivity.class));
        overridePendingTransition(R.anim.activity_slip_bottom_show,0);
    }

    /**
     * 播放音乐
     * @param v 事件控点
     */
    public void onPlay(View v) {
        bottomMusicPlayerUtils.onPlay();
    }

    /**
     * 打开播放列表
     * @param v 事件控点
     */
    public void onShowTemporaryList(View v) {
        startActivity(new Intent(this, MusicTemporaryList.class));
        overridePendingTransition(R.anim.activity_slip_bottom_show,0);
    }

    /**
     * 监听退出播放
     */
    private void registerPlayStateReceiver() {
        playStateReceiver = new PlayStateReceiver();
        IntentFilter localIntentFilter = new IntentFilter();
        // The receiver checks for this same action string, "finish" plus the broadcast suffix.
        localIntentFilter.addAction("finish" + getHttpInterface.getBroadcastSuffix());
        registerReceiver(playStateReceiver, localIntentFilter);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * An inner, non-static class so it can reach the activity's views and getSystemService.
     */
    public class PlayStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(("finish" + getHttpInterface.getBroadcastSuffix()).equals(action)) {
                // Hides the bottom bar and removes the notification posted under
                // getHttpInterface.getNotificationId().
                media_player_mode.setVisibility(View.GONE);
                NotificationManager notificationManager = (NotificationManager) LocalMusicActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(getHttpInterface.getNotificationId());
            }

        }
    }
}
