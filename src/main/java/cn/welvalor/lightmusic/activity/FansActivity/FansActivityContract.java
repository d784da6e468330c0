package cn.welvalor.lightmusic.activity.FansActivity;

import android.app.Activity;
import android.content.SharedPreferences;

import cn.welvalor.lightmusic.mvp.LifeCycle;
import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.MvpView;

public class FansActivityContract {

    interface IView extends MvpView {
        void setFocusAndFansNum(String focus, String fans);

        void setChatBubble(String chatNum, int visibility);

        void setNotificationBubble(String notificationNum, int visibility);

        String getLanguage(int id);

        SharedPreferences getSharedPreferences(String key);

        SharedPreferences.Editor getSharedPreferencesEditor(String key);

        Activity getActivity();
    }

    interface IPresenter extends LifeCycle {
        void initGetUserInfo(String uid, String androidToken);

        void getBubbleNum(String uid);
    }

    static IView emptyView = new IView() {
        @Override
        public MvpController getMvpController() {
            return null;
        }

        @Override
        public void setFocusAndFansNum(String focus, String fans) {

        }

        @Override
        public void setChatBubble(String chatNum, int visibility) {

        }

        @Override
        public void setNotificationBubble(String notificationNum, int visibility) {

        }

        @Override
        public String getLanguage(int id) {
            return null;
        }

        @Override
        public SharedPreferences getSharedPreferences(String key) {
            return null;
        }

        @Override
        public SharedPreferences.Editor getSharedPreferencesEditor(String key) {
            return null;
        }

        @Override
        public Activity getActivity() {
            return null;
        }
    };
}
