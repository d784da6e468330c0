package cn.welvalor.lightmusic.activity.FansActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.activity.BrowserActivity.BrowserActivity;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.tool.PathConstant;

import com.bumptech.glide.Glide;

import java.io.Serializable;

@ViewReference(layout = R.layout.activity_fans)
public class FansActivity extends BaseActivity implements FansActivityContract.IView, View.OnClickListener {

    private static final String TAG = "【activity/FansActivity】";

    @BindView(R.id.title_text)      TextView title_text;

    @BindView(R.id.icon_image)      ImageView iconImage;
    @BindView(R.id.chat_list)       LinearLayout chatList;

    @BindView(R.id.chat_bubble)         TextView chatBubble;
    @BindView(R.id.notification_bubble) TextView notificationBubble;

    @BindView(R.id.user_name) TextView userName;
    @BindView(R.id.focus_num) TextView focusNum;
    @BindView(R.id.fans_num)  TextView fansNum;

    @BindView(R.id.open_my_post)           LinearLayout openMyPost;
    @BindView(R.id.new_message)            LinearLayout newMessage;
    @BindView(R.id.open_my_comment)        LinearLayout openMyComment;
    @BindView(R.id.open_my_collect_post)   LinearLayout openMyCollectPost;
    @BindView(R.id.open_my_props)          LinearLayout openMyProps;
    @BindView(R.id.open_my_blacklist)      LinearLayout openMyBlacklist;

    @BindView(R.id.open_search_user)     LinearLayout openSearchUser;

    SharedPreferences userInfo;

    private String uid;
    private String androidToken;

    GetHttpInterface getHttpInterface = new GetHttpInterface();

    FansActivityContract.IPresenter mPresenter;

//=============================================================================基本==========================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //沉浸式通知栏处理
        super.setTransparentNotificationBar();

        title_text.setText(getString(R.string.str_personal_business_card));

        //——————获取本地用户信息——————
        userInfo = super.getUserInfo();

        uid = userInfo.getString("uid", null);
        androidToken = userInfo.getString("android_token", null);
        String username = userInfo.getString("username", null);
        String headPortrait = userInfo.getString("head_portrait", null);

        userName.setText(username);
        //如果头像为空，则使用默认头像
        if (headPortrait != null && !headPortrait.equals("")) {
            Glide.with(this)
                    .load(headPortrait)
                    .asBitmap()
                    .into(iconImage);
        }

        //创建presenter
        initPresenter();


        //——————控件监听——————
        chatList.setOnClickListener(this);
        focusNum.setOnClickListener(this);
        fansNum.setOnClickListener(this);
        newMessage.setOnClickListener(this);
        iconImage.setOnClickListener(this);
        openMyPost.setOnClickListener(this);
        openMyComment.setOnClickListener(this);
        openMyCollectPost.setOnClickListener(this);
        openMyProps.setOnClickListener(this);
        openMyBlacklist.setOnClickListener(this);
        openSearchUser.setOnClickListener(this);


    }

    private void initPresenter() {
        mPresenter = new FansActivityPresenter(this);

        //获取各种关注的数量
        mPresenter.initGetUserInfo(uid, androidToken);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取各种消息气泡
        mPresenter.getBubbleNum(uid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("option", false);//界面是否有 工具栏
        intent.putExtra("long_click", true);//网页是否可以长按
        switch (view.getId()) {
            case R.id.chat_list:
                intent.putExtra("url", "file:///android_asset/personalCard/my_chat.html");
                intent.putExtra("title", getString(R.string.str_chat));
                break;
            case R.id.icon_image:
                intent.putExtra("url", "file:///android_asset/userDetails/user_details.html");
                intent.putExtra("check_network", false);
                intent.putExtra("title", getString(R.string.str_personal_center));
                break;

            case R.id.focus_num:
                intent.putExtra("url", (Serializable) PathConstant.generateLegalPath(
                        "file:///android_asset/personalCard/my_focus.html",
                        new String[]{"uid", uid, "type", "focus"}));
                intent.putExtra("title", getString(R.string.str_focus));
                break;
            case R.id.fans_num:
                intent.putExtra("url", (Serializable) PathConstant.generateLegalPath(
                        "file:///android_asset/personalCard/my_focus.html",
                        new String[]{"uid", uid, "type", "fans"}));
                intent.putExtra("title", getString(R.string.str_fans));
                break;
            case R.id.open_my_post:
                intent.putExtra("url", "file:///android_asset/personalCard/my_post.html");
                intent.putExtra("title", getString(R.string.str_my_post));
                break;
            case R.id.new_message:
                intent.putExtra("url", "file:///android_asset/personalCard/my_notification.html");
                intent.putExtra("title", getString(R.string.str_new_news));
                break;
            case R.id.open_my_comment:
                intent.putExtra("url", "file:///android_asset/personalCard/my_comment.html");
                intent.putExtra("title", getString(R.string.str_my_comment));
                break;
            case R.id.open_my_collect_post:
                intent.putExtra("url", "file:///android_asset/personalCard/my_collect_post.html");
                intent.putExtra("title", getString(R.string.str_my_collect));
                break;
            case R.id.open_my_props:
                intent.putExtra("url", getHttpInterface.myProps(uid, androidToken));
                intent.putExtra("title", getString(R.string.str_my_props));
                break;
            case R.id.open_my_blacklist:
                intent.putExtra("url", "file:///android_asset/personalCard/my_blacklist.html");
                intent.putExtra("title", getString(R.string.str_blacklist_management));
                break;
            case R.id.open_search_user:
                intent.putExtra("url", "file:///android_asset/personalCard/search_user.html");
                intent.putExtra("title", getString(R.string.str_search_user));
                break;
            default:
                break;
        }

        if (view.getId() == R.id.icon_image)
            startActivityForResult(intent, 2);
        else
            startActivity(intent);
    }

    @Override
    public void setFocusAndFansNum(String focusNum, String fansNum) {
        this.focusNum.setText(focusNum);
        this.fansNum.setText(fansNum);
    }

    @Override
    public void setChatBubble(String num, int visibility) {
        chatBubble.setText(num);
        chatBubble.setVisibility(visibility);
    }

    @Override
    public void setNotificationBubble(String num, int visibility) {
        notificationBubble.setText(num);
        notificationBubble.setVisibility(visibility);
    }

    @Override
    public String getLanguage(int id) {
        return getString(id);
    }

    @Override
    public SharedPreferences getSharedPreferences(String key) {
        return getSharedPreferences(key, MODE_PRIVATE);
    }

    @Override
    public SharedPreferences.Editor getSharedPreferencesEditor(String key) {
        return getSharedPreferences(key, MODE_PRIVATE).edit();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
