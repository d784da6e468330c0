/*
 * Pairs the access-password presenter, which has a single check call, with the view it drives. It
 * also supplies emptyView, an IView whose methods do nothing or return null.
 */
package cn.welvalor.lightmusic.activity.SplashPasswordActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.welvalor.lightmusic.mvp.LifeCycle;
import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.MvpView;

public class SplashPasswordActivityContract {
    interface IPresenter extends LifeCycle {
        /**
         * Sends the password for checking. The presenter picks the next screen from the reply.
         */
        void checkAccessPassword(String password);
    }

    interface IView extends MvpView {

        void mStartActivity(final Class<?> clazz);

        void mStartActivity(final Intent intent);

        String getLanguage(int id);

        SharedPreferences getSharedPreferencesInfo(String name);

        SharedPreferences.Editor getSharedPreferencesEditor(String name);

        Activity getActivity();
    }

    /**
     * Each method does nothing or returns null, including getActivity. Callers that test
     * getActivity for null therefore skip their work against it.
     */
    static IView emptyView = new IView() {
        @Override
        public void mStartActivity(Class<?> clazz) {
        }

        @Override
        public void mStartActivity(Intent intent) {
        }

        @Override
        public String getLanguage(int id) {
            return null;
        }

        @Override
        public SharedPreferences getSharedPreferencesInfo(String name) {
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
