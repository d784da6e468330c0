/*
 * Declares how the main fragment activity and its presenter talk. The view exposes strings,
 * preferences and their editors, its Activity and notification manager, starts other activities,
 * sets a bubble count and its visibility, and fills the left navigation panel with user data. The
 * presenter initialises, authenticates the user and fetches the bubble number.
 */
package cn.welvalor.lightmusic.activity.FragmentMainActivity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.welvalor.lightmusic.mvp.LifeCycle;
import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.MvpView;

public class FragmentMainActivityContract {

    interface IView extends MvpView {
        String getLanguage(int languageId);
        SharedPreferences getSharedPreferences(String name);
        SharedPreferences.Editor getSharedPreferencesEditor(String name);
        Activity getActivity();
        void setMainBubbleNum(int num);
        void setBubbleVisible(int visibility);
        /**
         * Two ways to open a screen: by class alone, or with a prepared Intent.
         */
        void mStartActivity(Class<?> activityClass);
        void mStartActivity(Intent intent);
        /**
         * Every value, including counts such as fans and points, is taken as a String, so numbers
         * must be passed as text.
         */
        void updateLeftNavUserInfo(String username, String focus, String fans, String points, String level, String head);
        NotificationManager getNotificationManager();
    }

    interface IPresenter extends LifeCycle {
        void initPresenter();
        void authenticateUsers();
        void getBubbleNum();
    }

    /**
     * A shared view whose six getters all return null and whose five void methods do nothing, so
     * any call on it has no effect.
     */
    static IView emptyView = new IView() {
        @Override
        public String getLanguage(int languageId) {
            return null;
        }

        @Override
        public SharedPreferences getSharedPreferences(String name) {
            return null;
        }

        @Override
        public SharedPreferences.Editor getSharedPreferencesEditor(String name) {
            return null;
        }

        @Override
        public Activity getActivity() {
            return null;
        }

        @Override
        public void setMainBubbleNum(int num) {

        }

        @Override
        public void setBubbleVisible(int visibility) {

        }

        @Override
        public void mStartActivity(Class<?> activityClass) {

        }

        @Override
        public void mStartActivity(Intent intent) {

        }

        @Override
        public void updateLeftNavUserInfo(String username, String focus, String fans, String points, String level, String head) {

        }

        @Override
        public NotificationManager getNotificationManager() {
            return null;
        }

        @Override
        public MvpController getMvpController() {
            return null;
        }
    };
}
