/*
 * Shows the user's collected songs, with a mini player at the bottom and a swipe menu on each row.
 * onCreate reads uid and android_token from the user_info preferences and has the presenter load
 * the list, which is delivered through setAdapter. It then sets up BottomMusicPlayerUtils, whose
 * callbacks install the row tap handler and refresh the mini player. Swipe actions move or delete
 * a row through the presenter using the stored credentials. A broadcast receiver, registered in
 * onCreate and removed in onDestroy, hides the mini player when playback finishes.
 */
package cn.welvalor.lightmusic.activity.MyCollectActivity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.service.TemporaryMusicPlaybackList;
import cn.welvalor.lightmusic.tool.BottomMusicPlayerUtils;
import cn.welvalor.lightmusic.tool.DensityUtils;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Objects;

/**
 * No setContentView call appears in this class; the layout is supplied only through this
 * annotation. The bound views must be set by the time super.onCreate returns, because onCreate
 * uses title_text right after it.
 */
@ViewReference(layout = R.layout.activity_my_collect)
public class MyCollectActivity extends BaseActivity implements MyCollectActivityContract.IView{

    /**
     * Supplies the broadcast action suffix and the notification id used by the receiver.
     */
    private final GetHttpInterface getHttpInterface = new GetHttpInterface();
    /**
     * Read from user_info in onCreate; either one is null when its key is absent and is passed on
     * to the presenter as is.
     */
    String uid, androidToken;
    @BindView(R.id.collect_list)
    SwipeMenuListView collectList;
    @BindView(R.id.empty_cue)
    TextView emptyCue;
    @BindView(R.id.media_play)
    ImageView media_play;
    @BindView(R.id.media_music_cover)
    CircleImageView media_music_cover;
    @BindView(R.id.media_music_name)
    TextView media_music_name;
    @BindView(R.id.media_player_mode)
    LinearLayout media_player_mode;

    @BindView(R.id.title_text)
    TextView title_text;

    /**
     * Created in onCreate after the presenter; onResume and onDestroy forward to it, so both rely
     * on onCreate having run.
     */
    BottomMusicPlayerUtils bottomMusicPlayerUtils;

    // 播放状态广播接收器
    private PlayStateReceiver playStateReceiver;

    /**
     * Created in initPresenter with this activity as its view; the swipe menu handlers call it.
     */
    MyCollectActivityContract.IPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置title
        title_text.setText(getString(R.string.str_my_collect));

        // 注册一个广播，接收播放完毕
        registerPlayStateReceiver();

        // 读取共享参数文件中的账户参数
        SharedPreferences pref = getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        uid = pref.getString("uid",null);
        androidToken = pref.getString("android_token", null);

        // 初始化界面
        initPresenter();

        bottomMusicPlayerUtils = new BottomMusicPlayerUtils(this);
        // 初始化音乐播放
        bottomMusicPlayerUtils.initMusicService();
        bottomMusicPlayerUtils.setOnMusicPlayerListener(new BottomMusicPlayerUtils.OnMusicPlayerListener() {
            // Each call replaces the row click listener. The new listener captures currentPlayId,
            // isPlaying and position as they were at this call, so taps are judged against the
            // latest state reported.
            @Override
            public void onBindListenerToListView(int currentPlayId, boolean isPlaying, int position) {
                // 收藏音乐列表 添加监听，点击了某个进行更新歌曲
                collectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // Unlocks the playback list and copies the temporary list into it before
                    // reading index pos, so a row's position in the collect list must match its
                    // index in the temporary list.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        //初始化播放列表
                        TemporaryMusicPlaybackList.unLock();
                        // 更新播放列表
                        TemporaryMusicPlaybackList.copyTempListToList();
                        // 获取歌曲
                        MusicListView musicListView = TemporaryMusicPlaybackList.getMusicList().get(pos);
                        // 设置当前歌曲的id
                        bottomMusicPlayerUtils.setCurrentPlayMusic(musicListView.getId());
                        // Decides what a tap does. Example: the current song has id 7 at position
                        // 3. Tapping row 3 while it plays opens the player screen, and tapping it
                        // while paused calls playNewMusic(3). A row holding id 7 at index 5 calls
                        // playNewMusic(5), and a row with any other id calls playNewMusic(pos).
                        if(musicListView.getId() == currentPlayId){
                            if(position != pos){
                                // 无论是否还在播放，都更新位置
                                bottomMusicPlayerUtils.playNewMusic(pos);
                            }else {
                                if(isPlaying){
                                    // 切换到播放界面
                                    startActivity(new Intent(MyCollectActivity.this,
                                            MediaPlayerActivity.class));
                                    // 切换到播放界面的动画
                                    overridePendingTransition(R.anim.activity_slip_bottom_show,
                                            0);
                                }else {
                                    // 播放新的音乐
                                    bottomMusicPlayerUtils.playNewMusic(pos);
                                }
                            }
                        }else {
                            bottomMusicPlayerUtils.playNewMusic(pos);
                        }

                        // Every tap makes the mini player visible, whichever branch ran.
                        media_player_mode.setVisibility(View.VISIBLE);

                    }
                });

            }

            @Override
            public void onUpdatePlayState(boolean isActive, String musicName, String musicCover, boolean isPlaying) {
                // When isActive is false, nothing on the mini player changes.
                if(isActive){
                    // Objects.equals tolerates a null name; the text and its selected state are
                    // set only when the name differs from what is shown.
                    if(!Objects.equals(musicName,
                            media_music_name.getText().toString())){
                        media_music_name.setText(musicName);
                        media_music_name.setSelected(true);
                    }
                    // A null cover URL falls back to the default music icon, so the previous
                    // song's cover does not stay.
                    if(musicCover != null){
                        Glide.with(MyCollectActivity.this).load(musicCover).
                                asBitmap().into(media_music_cover);
                    }else {
                        Glide.with(MyCollectActivity.this).load(R.mipmap.icon_default_music).
                                asBitmap().into(media_music_cover);
                    }
                    // Playing shows the pause icon and reveals the mini player; paused only swaps
                    // to the play icon and leaves visibility as it was.
                    if(isPlaying){
                        media_play.setImageResource(R.drawable.icon_media_pause);
                        media_player_mode.setVisibility(View.VISIBLE);
                    }else {
                        media_play.setImageResource(R.drawable.icon_media_play);
                    }
                }

            }
        });

    }

    /**
     * Builds the presenter with this activity as its view, then asks it to load the collect list,
     * whose results come back through IView methods such as setAdapter.
     */
    private void initPresenter(){

        mPresenter = new MyCollectActivityPresenter(this);

        // 初始化 p 层
        mPresenter.initGetCollectList();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // 调用工具的onResume
        bottomMusicPlayerUtils.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onCreate, so registration and removal are paired
        // across the lifecycle.
        super.onDestroy();
        // 调用工具的onDestroy
        bottomMusicPlayerUtils.onDestroy();
        // 关闭播放完毕广播接收器
        unregisterReceiver(playStateReceiver);
    }

    // 左滑菜单：上移、下移、删除
    private void addLeftSlideMenu(){
        // 设置左滑项目
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            // Builds the up, down and delete items in that order; the addMenuItem order sets the
            // index that onMenuItemClick switches on (up 0, down 1, delete 2). Each 70 dp width is
            // converted to pixels for the device density.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        MyCollectActivity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(DensityUtils.dip2px(MyCollectActivity.this,70));
                // set item title
                deleteItem.setTitle(MyCollectActivity.this.getString(R.string.str_delete));
                // set item activity_title font size
                deleteItem.setTitleSize(14);
                // set item activity_title font color
                deleteItem.setTitleColor(Color.WHITE);

                // create "down" item
                SwipeMenuItem downItem = new SwipeMenuItem(
                        MyCollectActivity.this);
                // set item background
                downItem.setBackground(new ColorDrawable(Color.rgb(0xFF,
                        0x9E, 0x02)));
                // set item width
                downItem.setWidth(DensityUtils.dip2px(MyCollectActivity.this,70));
                // set item title
                downItem.setTitle(MyCollectActivity.this.getString(R.string.str_move_down));
                // set item activity_title font size
                downItem.setTitleSize(14);
                // set item activity_title font color
                downItem.setTitleColor(Color.WHITE);

                // create "up" item
                SwipeMenuItem upItem = new SwipeMenuItem(
                        MyCollectActivity.this);
                // set item background
                upItem.setBackground(new ColorDrawable(Color.rgb(0xFF,
                        0x9E, 0x02)));
                // set item width
                upItem.setWidth(DensityUtils.dip2px(MyCollectActivity.this,70));
                // set item title
                upItem.setTitle(MyCollectActivity.this.getString(R.string.str_move_up));
                // set item activity_title font size
                upItem.setTitleSize(14);
                // set item activity_title font color
                upItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(upItem);

                menu.addMenuItem(downItem);

                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        collectList.setMenuCreator(creator);

        // Runs when a swipe menu item is tapped; position is the list row and index is the menu
        // item within it.
        collectList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The indexes follow the add order in create; reordering those addMenuItem calls
                // without changing these cases would swap the actions.
                switch (index){
                    case 0:
                        // 上一个位置
                        mPresenter.moveUp(position, uid, androidToken);
                        break;
                    case 1:
                        // 下一个位置
                        mPresenter.moveDown(position, uid, androidToken);
                        break;
                    // The deleted song's id is read from the temporary list at the row's position,
                    // so that list must be in the same order as the adapter rows.
                    case 2:
                        // 删除
                        MusicListView musicListView =
                                TemporaryMusicPlaybackList.getMusicTempList().get(position);
                        // 更新数据库以及视图
                        mPresenter.deleteCollectMusic(uid, androidToken, musicListView.getId(),
                                position);
                        break;
                }
                return false;
            }
        });
    }

    // 显示歌单为空
    @Override
    public void setShowEmptyCue(String content) {
        // The cue is made visible in every case; a null content keeps whatever text the view
        // already shows.
        emptyCue.setVisibility(View.VISIBLE);
        if(content != null){
            emptyCue.setText(content);
        }
    }

    // 获取数据并显示
    @Override
    public void setAdapter(CollectMusicAdapter collectMusicAdapter) {
        // Each call sets the adapter and then installs the swipe menu creator and its click
        // listener again, replacing the previous ones.
        collectList.setAdapter(collectMusicAdapter);
        // 添加左滑菜单
        addLeftSlideMenu();
    }

    @Override
    public void mStartActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    @Override
    public void mStartActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    public String getLanguage(int id) {
        return getString(id);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name) {
        // Calls the two-argument Context overload, not itself, so there is no recursion; files are
        // always opened with MODE_PRIVATE.
        return getSharedPreferences(name, Context.MODE_PRIVATE);
    }



    @Override
    public SharedPreferences.Editor getSharedPreferencesEditor(String name) {
        // Returns a fresh editor on each call; changes take effect only after the caller commits
        // or applies it.
        return getSharedPreferences(name, Context.MODE_PRIVATE).edit();
    }

    /**
     * 按钮点击事件
     */

    public void onBack(View view){
        finish();
    }

    public void onPlay(View view){
        // Play and pause from the mini player are left entirely to the utility.
        bottomMusicPlayerUtils.onPlay();
    }

    public void onShowTemporaryList(View view){
        startActivityForResult(new Intent(MyCollectActivity.this, MusicTemporaryList.class), 100);
    }

    // 切换到播放界面
    public void onShowPlaybackInterface(View view){
        // Uses the same slide-up transition as a tap on the playing row, so both ways into the
        // player look alike.
        startActivity(new Intent(MyCollectActivity.this, MediaPlayerActivity.class));
        // 切换到播放界面的动画
        overridePendingTransition(R.anim.activity_slip_bottom_show, 0);
    }

    /**
     * 注册一个音乐播放完毕后的广播接收器
     */
    private void registerPlayStateReceiver(){
        // The action string is built the same way in onReceive, so the filter and the check there
        // always agree.
        playStateReceiver = new PlayStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish" + getHttpInterface.getBroadcastSuffix());
        registerReceiver(playStateReceiver, intentFilter);
    }

    /**
     * 音乐播放完毕后的广播接收器，接收是否播放完毕的广播，以及处理
     */
    public class PlayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the finish action hides the mini player and cancels the notification whose id
            // is getNotificationId().
            if(("finish" + getHttpInterface.getBroadcastSuffix()).equals(action)){
                media_player_mode.setVisibility(View.GONE);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(getHttpInterface.getNotificationId());
            }
        }
    }

    @Override
    public Activity getActivity() {
        // Returns the activity itself, so the presenter can use it as a Context.
        return this;
    }
}
