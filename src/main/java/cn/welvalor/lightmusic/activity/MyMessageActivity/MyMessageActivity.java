/*
 * Shows the user's messages in a swipeable list and wires each row's actions. onCreate sets the
 * title, builds the presenter, and asks it to load messages only when a uid is stored. Once the
 * reply is parsed, the presenter calls setAdapter, addLeftSlideMenu and addClickListener. It
 * passes them the same list that backs the adapter, so the swipe and tap handlers read rows by
 * list position. A swipe either opens the detail screen or removes the row locally while the
 * presenter sends the delete request.
 */
package cn.welvalor.lightmusic.activity.MyMessageActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;

import cn.welvalor.lightmusic.MyMessageListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.dialog.MessageDetailActivity;
import cn.welvalor.lightmusic.tool.DensityUtils;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.List;

/**
 * 我的消息
 */

@ViewReference(layout = R.layout.activity_my_message)
public class MyMessageActivity extends BaseActivity implements MyMessageActivityContract.IView{
    /**
     * These three fields are filled by MyMessageActivity_ViewBinding and set back to null by its
     * unbind.
     */
    @BindView(R.id.title_text) TextView title_text;
    @BindView(R.id.message_list) SwipeMenuListView messageList;
    @BindView(R.id.empty_cue) TextView emptyCue;

    // 接口
    MyMessageActivityContract.IPresenter mPresenter;
    //id
    String uid,androidToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bound views are used right after super.onCreate, so binding must already have run by
        // this point.
        title_text.setText(getString(R.string.str_my_message));
        //获得控制器对象
        initPresenter();

        // The presenter reads uid and token again from the user_info preferences on each request,
        // so these fields only decide whether loading starts; with no uid stored, no request is
        // made and the list stays empty.
        SharedPreferences userInfo = super.getUserInfo();
        uid = userInfo.getString("uid",null);
        androidToken = userInfo.getString("android_token",null);
        if (uid != null) {
            mPresenter.getMyMessage();
        }
    }

    /**
     * Must run before getMyMessage, because the presenter's constructor asks this activity for the
     * user_info preferences through getSharedPreferences(String).
     */
    private void initPresenter(){
        // 绑定我实现的接口
        this.mPresenter = new MyMessageActivityPresenter(this);
    }

    /**
     * 接口方法
     */

    @Override
    public void setAdapter(MyMessageAdapter adapter) {
        messageList.setAdapter(adapter);
    }

    @Override
    public String getLanguage(int resId) {
        return getString(resId);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name) {
        // The two-argument call resolves to the Context method, not back into this one, so there
        // is no recursion; MODE_PRIVATE keeps the file to this app.
        return getSharedPreferences(name,MODE_PRIVATE);
    }

    /**
     * Called by the presenter after the list is filled; messageTempLists is the very list the
     * adapter shows, so a swipe position is also an index into it.
     */
    @Override
    public void addLeftSlideMenu(final MyMessageAdapter myMessageAdapter,final List<MyMessageListView> messageTempLists) {
        //将左滑菜单设置到listView上
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            // The order in which items are added fixes the index passed to onMenuItemClick:
            // details is added first and gets index 0, delete second and gets index 1.
            @Override
            public void create(SwipeMenu menu) {
                //创建一个菜单item
                SwipeMenuItem messageDetails = new SwipeMenuItem(MyMessageActivity.this);
                //设置item背景颜色
                messageDetails.setBackground(new ColorDrawable(Color.rgb(255,158, 2)));
                //设置菜单item长度
                messageDetails.setWidth(DensityUtils.dip2px(MyMessageActivity.this,90));
                //设置item文字
                messageDetails.setTitle(getString(R.string.str_details));
                //设置item文字大小
                messageDetails.setTitleSize(14);
                //设置item文字颜色
                messageDetails.setTitleColor(Color.WHITE);
                //将创建好的item添加到菜单
                menu.addMenuItem(messageDetails);

                //创建一个菜单item
                SwipeMenuItem deleteMessage = new SwipeMenuItem(MyMessageActivity.this);
                //设置item背景颜色
                deleteMessage.setBackground(new ColorDrawable(Color.rgb(249,63,37)));
                //设置菜单item长度
                deleteMessage.setWidth(DensityUtils.dip2px(MyMessageActivity.this,60));
                //设置item文字
                deleteMessage.setTitle(getString(R.string.str_delete));
                //设置item文字大小
                deleteMessage.setTitleSize(14);
                //设置item文字颜色
                deleteMessage.setTitleColor(Color.WHITE);
                //将创建好的item添加到菜单
                menu.addMenuItem(deleteMessage);
            }
        };
        //将这个菜单按照之前的编写方式设置到listView
        messageList.setMenuCreator(creator);

        // 菜单的点击事件
        messageList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                MyMessageListView myMessageListView = messageTempLists.get(position);
                switch (index){
                    case 0:
                        //跳转到详情页
                        Intent intent = new Intent(MyMessageActivity.this,MessageDetailActivity.class);
                        // These three extras match the ones sent from addClickListener; change
                        // both paths together so the detail screen gets the same input either way.
                        intent.putExtra("time",myMessageListView.getTime());
                        intent.putExtra("comment_result",myMessageListView.getCommentResult());
                        intent.putExtra("show",myMessageListView.getShow()); // 显示控制
                        startActivity(intent);
                        break;
                    case 1:
                        //删除选中消息
                        mPresenter.deleteNotification(myMessageListView.getId());

                        // Removing from the shared list and notifying the adapter renumbers the
                        // rows, since the adapter shows position + 1: deleting position 1 of three
                        // rows leaves rows numbered 1 and 2.
                        messageTempLists.remove(position);
                        // 数据更新
                        myMessageAdapter.notifyDataSetChanged();
                        // Setting the adapter again makes the list rebuild its rows from the
                        // changed list.
                        messageList.setAdapter(myMessageAdapter);

                        break;
                }
                //false : 关闭菜单 true : 销毁菜单并且不设置恢复界面显示
                return false;
            }
        });
    }

    /**
     * A plain tap opens the same detail screen as the swipe menu's first item; pos indexes the
     * shared list.
     */
    @Override
    public void addClickListener(final List<MyMessageListView> messageTempLists) {
        //给列表项设置点击监听
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                MyMessageListView myMessageListView = messageTempLists.get(pos);

                Intent intent = new Intent(MyMessageActivity.this,MessageDetailActivity.class);
                intent.putExtra("time",myMessageListView.getTime());
                intent.putExtra("comment_result",myMessageListView.getCommentResult());
                intent.putExtra("show",myMessageListView.getShow()); // 显示控制
                startActivity(intent);
            }
        });
    }

    /**
     * 页面改变
     */

    public void setShowEmptyCue(String cue){
        // The cue is made visible even when cue is null, in which case its text is left as it was.
        emptyCue.setVisibility(View.VISIBLE);
        if (cue != null){
            emptyCue.setText(cue);
        }
    }

    /**
     * 按钮点击事件
     */

    public void onBack(View view){
        finish();
    }

    @Override
    public Activity getActivity() {
        // The presenter takes a null here to mean the view is gone, so the activity returns itself
        // while the contract's empty view returns null.
        return this;
    }
}
