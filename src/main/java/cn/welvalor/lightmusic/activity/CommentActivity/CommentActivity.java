/*
 * Shows the comments of one song passed in through the intent, and lets the user sort them, page
 * through them, copy them and post new ones. The activity is the view half of a view/presenter
 * pair. It builds a CommentActivityPresenter and asks it for pages, and the presenter calls back
 * setAdapter, addScrollListener, addClickListener and the small setters. The current page number
 * lives here, while the loaded list and the end-of-data flag live in the presenter, so a sort
 * change must reset all three together. The activity also starts and binds MusicPlayerService, so
 * the play button on the cover can hand the song to the player and open the player screen.
 */
package cn.welvalor.lightmusic.activity.CommentActivity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.activity.LoginActivity.LoginActivity;
import cn.welvalor.lightmusic.activity.MediaPlayerActivity.MediaPlayerActivity;
import cn.welvalor.lightmusic.commonAdapter.CommentAdapter;
import cn.welvalor.lightmusic.control.GlideRoundTransform;
import cn.welvalor.lightmusic.service.MusicPlayerService;
import cn.welvalor.lightmusic.service.TemporaryMusicPlaybackList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.List;

/*************
 *
 * 【评论界面】
 *
 * ***********/
@ViewReference(layout = R.layout.activity_comment)
public class CommentActivity extends BaseActivity implements CommentActivityContract.IView {

    private static final String TAG = "【activity/CommentActivity】";
    /**
     * Message code sent to the handler one second after a further page is requested; it hides the
     * "continue loading" text again.
     */
    private static final int UPDATE_CONTINUE_LOADING_TEXT = 1;
    /**
     * Request code for the login screen; onActivityResult only reacts to results under this code.
     */
    private static final int CHECK_AFTER_LOGIN = 101;

    @BindView(R.id.title_text)
    TextView titleText;
    @BindView(R.id.music_cover_play)
    ImageView musicCoverPlay;
    @BindView(R.id.music_cover)
    ImageView musicCover;
    @BindView(R.id.music_name)
    TextView musicName;
    @BindView(R.id.newest)
    TextView newest;
    @BindView(R.id.hottest)
    TextView hottest;
    @BindView(R.id.low_ranking)
    TextView lowRanking;
    @BindView(R.id.comment_list)
    ListView commentLists;
    @BindView(R.id.continue_loading)
    TextView continueLoadingText;
    @BindView(R.id.comment_edit_text)
    EditText commentEditText;
    @BindView(R.id.send_comment)
    ImageButton sendComment;
    @BindView(R.id.empty_cue)
    TextView emptyCue;
    @BindView(R.id.comment_bottom)
    LinearLayout commentBottom;
    @BindView(R.id.login_block)
    LinearLayout loginBlock;

    /**
     * Kept so onDestroy can unbind the same connection that onCreate bound.
     */
    private MyConnection connection;
    /**
     * Stays null until onServiceConnected runs, so every use must allow for the service not being
     * bound yet.
     */
    private MusicPlayerService.MyBinder musicControl;
    /**
     * Page number held as a decimal string; sort tabs reset it to "1", and the scroll listener
     * parses it, adds one and stores it back before asking for the next page.
     */
    private String page = "1";
    /**
     * Set when a bottom-of-list load is fired and cleared only by a later scroll event that is not
     * flush at the bottom, so one drag fires at most one request.
     */
    private boolean bottomLock = false;

    //该View的处理器
    CommentActivityContract.IPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bound views are used straight after this call, so they must be in place once it
        // returns.
        super.onCreate(savedInstanceState);

        titleText.setText(getString(R.string.str_comment));

        // Must run before getFromMusicInfo, which calls mPresenter.getComment; the presenter also
        // reads the user_info preferences here, which sendComment needs later.
        initPresenter();

        // A missing uid means the user is not logged in: the input row is hidden and the login
        // block is shown instead, until a successful login result reverses this.
        String uid = super.getUserInfo().getString("uid",null);
        if(uid == null){
            commentBottom.setVisibility(View.GONE);
            loginBlock.setVisibility(View.VISIBLE);
        }

        // Keeps the keyboard closed when the screen opens, even though the comment box is an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //底部输入框提示字体大小调整
        SpannableString hint = new SpannableString(getString(R.string.str_post_comments));//定义hint的值
        AbsoluteSizeSpan hintSize = new AbsoluteSizeSpan(16, true);//设置字体大小 true表示单位是sp
        // The span covers the whole hint text, from index 0 to its length.
        hint.setSpan(hintSize, 0, hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        commentEditText.setHint(new SpannedString(hint));

        Intent intent = new Intent(CommentActivity.this, MusicPlayerService.class);
        connection = new MyConnection();
        // Starting the service before binding keeps it running after onDestroy unbinds, so
        // playback begun here outlives this screen.
        startService(intent);
        bindService(intent, connection, BIND_AUTO_CREATE);

        getFromMusicInfo();

    }

    /************
     *
     * 获取传送过来音乐信息
     *
     * ************/
    private final void getFromMusicInfo(){

        // Missing string extras come back as null and missing int extras as 0; music_id is read as
        // a string and only parsed to an int when the song is played.
        Intent intent = getIntent();
        final boolean fromMediaPlaybackInterface = intent.getBooleanExtra("fromMediaPlaybackInterface",false);
        final boolean fromMyCommentActivity = intent.getBooleanExtra("fromMyCommentActivity",false);//我的评论界面
        final String music_id = intent.getStringExtra("music_id");
        final String music_name = intent.getStringExtra("music_name");
        final String music_src = intent.getStringExtra("music_src");
        final String music_cover = intent.getStringExtra("music_cover");
        final String music_md5 = intent.getStringExtra("music_md5");
        final int music_file_size = intent.getIntExtra("music_file_size",0);
        final int music_level = intent.getIntExtra("music_level",0);
        final int music_is_download = intent.getIntExtra("music_is_download",0);
        final int music_is_copyright = intent.getIntExtra("music_is_copyright",0);

        musicName.setText(music_name);
        musicName.setSelected(true);
        // Skips loading when the cover is the literal text "null" or empty; the cover view then
        // keeps whatever the layout gives it.
        if(!"null".equals(music_cover) && !"".equals(music_cover)) {
            //加载封面
            Glide.with(CommentActivity.this)
                    .load(music_cover)
                    .transform(new CenterCrop(CommentActivity.this),new GlideRoundTransform(CommentActivity.this,6))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(musicCover);
        }

        // The play overlay is offered only when this screen was not opened from the player screen.
        if(!fromMediaPlaybackInterface){

            musicCoverPlay.setVisibility(View.VISIBLE);
            musicCoverPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Until onServiceConnected has run there is no player to hand the song to, so
                    // the tap is ignored.
                    if(musicControl == null){
                        return;
                    }
                    // Coming from the user's own comments, the temporary list is emptied first, so
                    // the branch below always plays just this one song.
                    if(fromMyCommentActivity){
                        TemporaryMusicPlaybackList.clearMusicTempList();
                    }
                    List<MusicListView> temporaryList = TemporaryMusicPlaybackList.getMusicTempList();
                    // With no temporary list, a one-song list is built from the intent extras,
                    // copied into the playing list and started at index 0.
                    if(temporaryList.size()==0){
                        MusicListView musicTemp = new MusicListView(Integer.parseInt(music_id),music_name,music_src,
                                music_cover,music_md5,music_file_size,music_level,music_is_download,music_is_copyright);
                        TemporaryMusicPlaybackList.unLock();
                        TemporaryMusicPlaybackList.clearMusicTempList();
                        TemporaryMusicPlaybackList.addMusicTempList(musicTemp);
                        TemporaryMusicPlaybackList.copyTempListToList();
                        musicControl.preparingForMusic(0);
                        Log.v(TAG,"播放未赋值列表");
                    }else{
                        // Otherwise the playing list is replaced by the temporary list and the
                        // song is started at each index whose id matches music_id; if none
                        // matches, nothing is started here.
                        TemporaryMusicPlaybackList.unLock();
                        TemporaryMusicPlaybackList.clearMusicList();
                        TemporaryMusicPlaybackList.copyTempListToList();
                        for(int i=0;i<temporaryList.size();i++){
                            if(String.valueOf(temporaryList.get(i).getId()).equals(music_id)){
                                musicControl.preparingForMusic(i);
                            }
                        }
                        Log.v(TAG,"播放已赋值列表");
                    }

                    // The player screen is opened whichever branch ran.
                    Intent intent = new Intent(CommentActivity.this,MediaPlayerActivity.class);
                    startActivity(intent);

                }
            });

        }

        //music_id存在才执行，不然也没有办法分页
        if(music_id != null) {
            // Loads page 1 sorted by newest; continueLoading false makes the presenter build a
            // fresh adapter rather than append.
            mPresenter.getComment(music_id, page, "newest", false);

            // Each sort tab bolds itself, clears the presenter's list, resets the page and the end
            // flag so scrolling can load again, then asks for page 1 as a fresh list.
            newest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    newest.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    hottest.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    lowRanking.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                    mPresenter.clearCommentTempLists();
                    page = "1";
                    mPresenter.setLoadingComplete(false);

                    mPresenter.getComment(music_id, page, "newest", false);
                }
            });

            // Same steps as the newest tab, with the sort key "hottest".
            hottest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    newest.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    hottest.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    lowRanking.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                    mPresenter.clearCommentTempLists();
                    page = "1";
                    mPresenter.setLoadingComplete(false);

                    mPresenter.getComment(music_id, page, "hottest", false);
                }
            });

            // Same steps again, with the sort key "low_ranking".
            lowRanking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    newest.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    hottest.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    lowRanking.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                    mPresenter.clearCommentTempLists();
                    page = "1";
                    mPresenter.setLoadingComplete(false);

                    mPresenter.getComment(music_id, page, "low_ranking", false);
                }
            });
        }

        /************
         *
         * 发布评论
         *
         * ************/
        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击一次就禁用该按钮
                Toast.makeText(CommentActivity.this,getString(R.string.str_please_wait),Toast.LENGTH_SHORT).show();
                // Stays disabled until the presenter re-enables it when the server answers or the
                // request fails. It is re-enabled here only when validation fails.
                sendComment.setEnabled(false);
                String comment_content = commentEditText.getText().toString();
                // Validation shows its own toast on failure, so the button only needs re-enabling
                // here.
                if(checkFormat(comment_content)) {
                    // music_id is passed as read from the intent; the presenter adds the uid and
                    // token it read from user_info.
                    mPresenter.sendComment(music_id,comment_content);
                }else{
                    sendComment.setEnabled(true);
                }
            }
        });

    }

    private void initPresenter() {
        // The presenter keeps this activity as its view, and switches to the contract's empty view
        // when it no longer has one.
        mPresenter = new CommentActivityPresenter(this);
        mPresenter.initPresenter();
    }

    /************
     *
     * @附加说明 登录回调结果
     *
     * **************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code is ignored.
        switch (requestCode){
            case CHECK_AFTER_LOGIN:
                // Only RESULT_OK from the login screen reveals the comment input; a cancelled
                // login leaves the login block showing.
                if(resultCode == Activity.RESULT_OK){
                    commentBottom.setVisibility(View.VISIBLE);
                    loginBlock.setVisibility(View.GONE);
                }
                break;
        }
    }

    /****
     *
     * 销毁
     *
     * *****/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // connection is set in onCreate, so this check only matters if creation stopped before
        // that point.
        if(connection != null){
            unbindService(connection);
        }
    }

    /************
     *
     * 服务连接
     *
     * ************/
    private class MyConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //获取和service的Binder的连接
            musicControl = (MusicPlayerService.MyBinder) service;
        }

        /**
         * Nothing is cleared on disconnect, so musicControl keeps the old binder.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /************
     *
     * 继续加载UI修改Handler
     *
     * ****************/
    private final Handler handler = new Handler(){
        // The Handler is created with the activity's main looper, so this runs on the UI thread
        // one second after the message is posted.
        @Override
        public void handleMessage(Message message) {
            switch (message.what){
                case UPDATE_CONTINUE_LOADING_TEXT:
                    continueLoadingText.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     *
     * 拖拽监听
     *
     *
     * */
    @Override
    public void addScrollListener(final String musicId, final String sort){

        // Called by the presenter after every successful fetch, so the listener is replaced each
        // time and always uses the id and sort of the latest request.
        commentLists.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last adapter item is at least partly on screen.
                if(firstVisibleItem+visibleItemCount == totalItemCount){
                    // The last child's bottom equalling the list height means the list is scrolled
                    // flush to the end; no more loading is done once the presenter reports the
                    // end.
                    View endBottomChild = commentLists.getChildAt(commentLists.getChildCount() - 1);
                    //判断滚动是否到底且加载未到上限
                    if(endBottomChild != null && endBottomChild.getBottom() == commentLists.getHeight()
                            && !mPresenter.getLoadingComplete()){
                        //添加餐锁防止手指按住不放一直执行-->加载其它数据
                        if(!bottomLock){
                            // Without the lock, each further scroll callback while held at the
                            // bottom would fire another request.
                            bottomLock = true;
                            //执行加载逻辑
                            continueLoadingText.setVisibility(View.VISIBLE);
                            // The "loading" text is hidden after a fixed second, not when the
                            // response arrives.
                            handler.sendEmptyMessageDelayed(UPDATE_CONTINUE_LOADING_TEXT,1000);

                            int numberPage = Integer.parseInt(page);
                            // For example "3" becomes "4"; the increment happens before the
                            // request, so it also counts a page that comes back empty.
                            page  = String.valueOf(numberPage +1);//设置为自增性质

                            // continueLoading true makes the presenter append the new items to the
                            // existing list and notify the adapter.
                            mPresenter.getComment(musicId, page, sort, true);

                        }
                    }else{
                        //不到底部
                        bottomLock = false;
                    }
                }
            }
        });

    }

    /**
     *
     * 设置适配器
     *
     *
     * */
    @Override
    public void setAdapter(CommentAdapter commentAdapter){
        // The presenter supplies a new adapter for every fresh first page; continued pages reuse
        // the one set here.
        commentLists.setAdapter(commentAdapter);
    }


    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     *
     * 获取对应语言包
     *
     *
     * */
    @Override
    public String getLanguage(int languageId) {
        return getString(languageId);
    }

    /**
     *
     * 获取SharedPreferences
     *
     *
     * */
    @Override
    public SharedPreferences getSharedPreferences(String name) {
        // Delegates to the two-argument Context method with MODE_PRIVATE, so the one-argument call
        // from the presenter reads this app's own preference file.
        return getSharedPreferences(name,MODE_PRIVATE);
    }

    @Override
    public void setSendCommentEnable(boolean isEnable){
        sendComment.setEnabled(isEnable);
    }

    @Override
    public void setCommentEditText(String s){
        commentEditText.setText(s);
    }

    @Override
    public void setEmptyCueVisible(int visible){
        // Expects a View visibility constant; the presenter only passes View.VISIBLE, when a fetch
        // leaves the list empty.
        emptyCue.setVisibility(visible);
    }

    /**
     *
     * 复制评论
     *
     * */
    @Override
    public void addClickListener(){
        // Registered again after every fetch; a long press copies the row's comment text to the
        // clipboard.
        commentLists.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                TextView text = view.findViewById(R.id.comment_content);
                ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText(null,text.getText());
                manager.setPrimaryClip(data);
                Toast.makeText(CommentActivity.this,getString(R.string.str_copy_successfully),Toast.LENGTH_SHORT).show();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    /************
     *
     * 评论提交检测
     *
     * ****************/
    private final boolean checkFormat(String checkContent){

        // Only plain spaces are stripped for this check, so "   " is rejected while a tab or
        // newline counts as content.
        if(checkContent.replace(" ","").equals("")){
            Toast.makeText(this,getString(R.string.str_content_cannot_be_empty),Toast.LENGTH_SHORT).show();
            return false;
        }

        int minLength = 3;
        // Length is measured on the unstripped text, so "ab" fails the 3-character minimum but "a
        // b" passes.
        if(checkContent.length() < minLength){
            // The string resource is a format pattern that receives the minimum length.
            Toast.makeText(this,String.format(getString(R.string.str_content_cannot_be_less_then),minLength),Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /************
     *
     * 返回键
     *
     * ****************/
    public void onBack(View view) {
        // Closes the screen; the service stays bound until onDestroy unbinds it.
        finish();
    }

    /**
     *
     * 登录
     *
     * */
    public void onLogin(View view){
        final Intent loginIntent = new Intent(this, LoginActivity.class);
        // Tells the login screen to finish after logging in, so its result comes back to
        // onActivityResult under CHECK_AFTER_LOGIN.
        loginIntent.putExtra("loginAndFinish",true);
        startActivityForResult(loginIntent,CHECK_AFTER_LOGIN);
    }

}
