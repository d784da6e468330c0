/*
 * Groups the change-password screen's MVP pair. IView lists what the presenter may ask of the
 * activity: navigation, strings, preferences and the Activity used for toasts. IPresenter lists
 * the calls the activity makes, with initPresenter coming before passwordVerification.
 */
package cn.welvalor.lightmusic.activity.ChangePasswordActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.welvalor.lightmusic.mvp.LifeCycle;
import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.MvpView;

public class ChangePasswordActivityContract {


    interface IView extends MvpView {
        void finish();

        void mStartActivity(Class<?> activityName);

        void mStartActivity(Intent intent);

        String getLanguage(int id);

        SharedPreferences getSharedPreferences(String name);

        SharedPreferences.Editor getSharedPreferencesEditor(String name);

        Activity getActivity();
    }


    interface IPresenter extends LifeCycle {
        void initPresenter();

        void passwordVerification(String oldPassword, String newPassword, String newPassword2);
    }

    /**
     * No-op IView that the presenter hands to its base class through getEmptyView; each action
     * does nothing and each getter returns null, so anything using it gets null for the Activity,
     * strings, preferences and controller.
     */
    static IView emptyView = new IView() {
        @Override
        public void finish() {
        }

        @Override
        public void mStartActivity(Class<?> activityName) {
        }

        @Override
        public void mStartActivity(Intent intent) {
        }

        @Override
        public String getLanguage(int id) {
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
        public MvpController getMvpController() {
            return null;
        }
    };
}
