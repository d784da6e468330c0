/*
 * Shows the signed-in user's own comments in a swipeable list and pages more in when the list is
 * scrolled fully to its bottom. onCreate reads uid and android_token from the stored user info and
 * creates the presenter, which fetches page "1" only when a uid exists. The presenter owns the
 * comment list and its adapter and calls back into this screen through the contract's view
 * methods. The swipe-delete, tap, long-press and scroll listeners are attached in bindOptionEvent,
 * which the presenter calls after each parsed reply, so none of them exist before data arrives.
 */
package cn.welvalor.lightmusic.activity.MyCommentActivity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.welvalor.lightmusic.MyCommentListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.activity.CommentActivity.CommentActivity;
import cn.welvalor.lightmusic.tool.DensityUtils;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

@ViewReference(layout = R.layout.activity_my_comment)
public class MyCommentActivity extends BaseActivity implements MyCommentActivityContract.IView{

    /**
     * Tags the delayed message that hides the "continue loading" text one second after a
     * bottom-of-list load starts.
     */
    private static final int
            UPDATE_CONTINUE_LOADING_TEXT = 1;

    /**
     * page is the last requested page as a decimal string; it starts at "1" and only grows, by one
     * per bottom-reach load. A null uid means no request is ever sent from this screen.
     */
    private String
            page = "1",
            uid,
            androidToken;

    /**
     * bottomLock keeps repeated onScroll callbacks at the bottom from sending more than one page
     * request. loadingComplete stops bottom loads for good; the shown presenter only ever sets it
     * to true.
     */
    private boolean
            bottomLock = false,
            loadingComplete = false;

    @BindView(R.id.title_text)
    TextView title_text;

    @BindView(R.id.comment_list)
    SwipeMenuListView commentList;

    @BindView(R.id.continue_loading)
    TextView continueLoadingText;

    @BindView(R.id.empty_cue)
    TextView emptyCue;

    MyCommentActivityContract.IPresenter mPresenter;

    /**
     * Built during construction on the main thread, so handleMessage runs there and may change
     * views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_CONTINUE_LOADING_TEXT) {
                continueLoadingText.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.title_text.setText(getString(R.string.str_my_comment));
        SharedPreferences sharedPreferences = super.getUserInfo();
        // A missing key gives null rather than an exception, and a null uid disables every request
        // below.
        this.uid = sharedPreferences.getString("uid", null);
        this.androidToken = sharedPreferences.getString("android_token", null);
        initPresenter();
    }

    private void initPresenter() {
        mPresenter = new MyCommentActivityPresenter(this);
        //请求MyComment数据后，绑定ListView相应的方法
        if(this.uid != null) {
            // false marks a first load, so the presenter builds a new adapter instead of notifying
            // an existing one.
            mPresenter.getMyComment(this.uid, this.androidToken, this.page, false);
        }
    }

    /**
     * Gives every row one 60dp red delete item; tapping it removes that row's comment by list
     * position.
     */
    private void addLeftSlideMenu() {

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        MyCommentActivity.this);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(DensityUtils.dip2px(MyCommentActivity.this, 60));
                deleteItem.setTitle(getString(R.string.str_delete));
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        commentList.setMenuCreator(creator);
        commentList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only item the creator adds, so it is always the delete item.
                switch (index) {
                    case 0:
                        // position can index the presenter's list directly because the adapter was
                        // built on that same list object, so removing from it and notifying
                        // updates the rows.
                        MyCommentListView selectedListView = mPresenter.getCommentTempLists().get(position);
                        //从服务器删除该评论
                        if(uid != null) {
                            // The server request is asynchronous; the row below is removed locally
                            // at once without waiting for its reply.
                            mPresenter.deleteComment(selectedListView.getId(), uid, androidToken, page);
                        }
                        mPresenter.getCommentTempLists().remove(position);
                        //更新ListView
                        mPresenter.getMyCommentAdapter().notifyDataSetChanged();
                        commentList.setAdapter(mPresenter.getMyCommentAdapter());
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
    }

    private void addScrollListener() {
        commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //这条分支语句能够判断当前是否已经滑动到listview的最底部
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // All items being in view is not enough: the last child's bottom edge must sit
                    // exactly at the list's height, meaning it is scrolled fully down. Example: 20
                    // items, first visible 14, 6 visible gives 14 + 6 = 20, but a load starts only
                    // once that last row is flush.
                    View lastItemView = commentList.getChildAt(commentList.getChildCount() - 1);
                    if (lastItemView != null && lastItemView.getBottom() == commentList.getHeight() && !loadingComplete) {
                        if(bottomLock==false) {
                            // Set before requesting so the further onScroll calls that follow at
                            // the same position send nothing more.
                            bottomLock = true;
                            continueLoadingText.setVisibility(View.VISIBLE);
                            handler.sendEmptyMessageDelayed(UPDATE_CONTINUE_LOADING_TEXT, 1000);
                            if (MyCommentActivity.this.uid != null) {
                                // Example: page "1" becomes "2", and that new value is what the
                                // presenter is sent.
                                int tempPage = Integer.parseInt(MyCommentActivity.this.page);
                                tempPage++;
                                MyCommentActivity.this.page = String.valueOf(tempPage);
                                mPresenter.getMyComment(MyCommentActivity.this.uid, MyCommentActivity.this.androidToken,
                                        MyCommentActivity.this.page, true);
                            }
                        }
                    } else {
                        // Reached when the last row is visible but not flush, or loading is
                        // complete. Scrolling back down passes through this partly visible state
                        // before becoming flush, which unlocks the next load.
                        bottomLock = false;
                    }
                }
            }
        });
    }

    private void addClickListener() {
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MyCommentListView mCommentListView = mPresenter.getCommentTempLists().get(i);
                //该代码避免内容为空时putExtra报错
                if(mCommentListView.getId()!=0) {
                    // Tells the comment screen it was opened from here and passes the comment's
                    // song fields; music_id is sent as a String.
                    Intent intent = new Intent(MyCommentActivity.this, CommentActivity.class);
                    intent.putExtra("fromMyCommentActivity", true);
                    intent.putExtra("music_id", String.valueOf(mCommentListView.getMusicId()));
                    intent.putExtra("music_name", mCommentListView.getMusicName());
                    intent.putExtra("music_cover", mCommentListView.getMusicCover());
                    intent.putExtra("music_src", mCommentListView.getMusicSrc());
                    intent.putExtra("music_md5", mCommentListView.getMusicMd5());
                    intent.putExtra("music_file_size", mCommentListView.getMusicFileSize());
                    intent.putExtra("music_level", mCommentListView.getMusicLevel());
                    intent.putExtra("music_is_download", mCommentListView.getMusicIsDownload());
                    intent.putExtra("music_is_copyright", mCommentListView.getMusicIsCopyright());
                    startActivity(intent);
                }
            }
        });
        commentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Copies the text shown in the pressed row's view, not the list data, with no clip
                // label.
                TextView commentContent = view.findViewById(R.id.comment_content);
                ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText(null, commentContent.getText());
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                Toast.makeText(MyCommentActivity.this, getString(R.string.str_copy_successfully),
                        Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so the release does not also count as
                // an item click that opens the comment screen.
                return true;
            }
        });
    }

    /**
     * Each setter below replaces the list's previous listener or creator, so repeated calls from
     * the presenter leave exactly one of each.
     */
    @Override
    public void bindOptionEvent() {
        addLeftSlideMenu();
        addScrollListener();
        addClickListener();
    }

    /**
     * The presenter calls this only on a first load; later pages notify the same adapter.
     */
    @Override
    public void setAdapter(MyCommentAdapter myCommentAdapter) {
        commentList.setAdapter(myCommentAdapter);
    }

    @Override
    public void mStartActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    @Override
    public void mStartActivity(Intent intent) {
        startActivity(intent);
    }

    /**
     * Lets the presenter turn a string resource id into text through this screen.
     */
    @Override
    public String getLanguage(int language) {
        return getString(language);
    }

    /**
     * The presenter uses this as the Context for toasts and for building the adapter.
     */
    @Override
    public Activity getActivity() {
        return MyCommentActivity.this;
    }

    @Override
    public void setLoadingComplete(boolean flag) {
        loadingComplete = flag;
    }

    /**
     * visibility is a View visibility constant. A null text keeps the current text.
     */
    @Override
    public void setShowEmptyCue(int visibility, String emptyCueString) {
        // Applied before the text so a null text only changes visibility.
        emptyCue.setVisibility(visibility);
        if(emptyCueString!=null){
            emptyCue.setText(emptyCueString);
        }
    }

    /**
     * Takes a View so it fits a layout onClick handler; it closes this screen.
     */
    public void onBack(View view){
        this.finish();
    }

}
