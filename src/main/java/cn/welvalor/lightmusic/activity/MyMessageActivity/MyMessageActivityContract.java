/*
 * Declares the view and presenter contracts for the message screen, plus a view whose methods do
 * nothing or return null. The presenter hands emptyView to its base class through getEmptyView.
 * Callers of getActivity treat a null result as the sign that the real screen is no longer there.
 */
package cn.welvalor.lightmusic.activity.MyMessageActivity;

import android.app.Activity;
import android.content.SharedPreferences;

import cn.welvalor.lightmusic.MyMessageListView;
import cn.welvalor.lightmusic.mvp.LifeCycle;
import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.MvpView;

import java.util.List;

/**
 * 我的消息-接口
 */

public class MyMessageActivityContract {
    //实现View层接口的空对象(为了防止出现空指针异常)：
    static IView emptyView = new IView() {
        @Override
        public void setAdapter(MyMessageAdapter adapter) {

        }

        @Override
        public String getLanguage(int resId) {
            return null;
        }

        @Override
        public SharedPreferences getSharedPreferences(String name) {
            return null;
        }

        @Override
        public Activity getActivity() {
            return null;
        }

        @Override
        public void addLeftSlideMenu(MyMessageAdapter adapter,List<MyMessageListView> messageTempLists) {

        }

        @Override
        public void addClickListener(List<MyMessageListView> messageTempLists) {

        }

        @Override
        public MvpController getMvpController() {
            return null;
        }
    };

    /**
     * Implemented by MyMessageActivity; the presenter drives it by setting the adapter and then
     * attaching the swipe menu and the click listener.
     */
    interface IView extends MvpView {
        void setAdapter(MyMessageAdapter adapter);
        Activity getActivity();
        void addLeftSlideMenu(MyMessageAdapter adapter,List<MyMessageListView> messageTempLists);
        void addClickListener(List<MyMessageListView> messageTempLists);
        String getLanguage(int resId);
        SharedPreferences getSharedPreferences(String key);
    }

    /**
     * getMyMessage loads and shows the list; deleteNotification sends a delete request for one
     * message id.
     */
    interface IPresenter extends LifeCycle {
        void getMyMessage();
        void deleteNotification(int id);
    }
}
