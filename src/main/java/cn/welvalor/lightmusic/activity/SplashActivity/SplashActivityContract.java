/*
 * Declares the splash screen's MVP contract: IPresenter, which the activity drives, and IView,
 * which the activity implements for the presenter to call back. emptyView is an IView whose
 * methods do nothing with their input and whose getters return null, for use where no real view is
 * attached.
 */
package cn.welvalor.lightmusic.activity.SplashActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.welvalor.lightmusic.mvp.LifeCycle;
import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.MvpView;

public class SplashActivityContract {

    /**
     * Every getter here returns null, so a caller holding this view must check results before
     * using them.
     */
    static IView emptyView = new IView() {
        @Override
        public void mStartActivity(Class<?> cls) { }

        @Override
        public void mStartActivity(Intent intent) { }

        @Override
        public String getLanguage(int i) {
            return null;
        }

        @Override
        public SharedPreferences getSharedPreferences(String str) {
            return null;
        }

        @Override
        public SharedPreferences.Editor getSharedPreferencesEditor(String str) {
            return null;
        }

        @Override
        public void setNewAndroidTokenText(String str) { }

        @Override
        public void setRewriteOnClickListener() {

        }

        @Override
        public void rewriteSetText(String text) {

        }

        @Override
        public void rewritePerformClick() {

        }

        @Override
        public void setSplashText(String text) {

        }

        @Override
        public void finish() {

        }

        @Override
        public void setBackground(String backgroundPath){

        }

        @Override
        public void setBackgroundOnclickListener(final String backgroundURL){

        }

        @Override
        public Activity getActivity() {
            return null;
        }

        // getMvpController comes from MvpView, which IView extends.
        @Override
        public MvpController getMvpController() {
            return null;
        }
    };

    /**
     * Lifecycle hooks come from LifeCycle; the activity calls getBackground, initTimer and
     * initUriStart in that order right after creating the presenter.
     */
    interface IPresenter extends LifeCycle {

        void getBackground();

        void initTimer();

        void updateToken(String uid, String androidToken, String username);

        /**
         * The activity passes the intent it was started with.
         */
        void initUriStart(Intent intent);

        /**
         * Called by the activity's skip click after the activity itself has finished.
         */
        void finish();

    }

    interface IView extends MvpView {

        void mStartActivity(Class<?> cls);

        void mStartActivity(Intent intent);

        String getLanguage(int strId);

        SharedPreferences getSharedPreferences(String str);

        SharedPreferences.Editor getSharedPreferencesEditor(String str);

        void setNewAndroidTokenText(String str);

        /**
         * Installs the skip control's click handler; rewritePerformClick fires whichever handler
         * is set.
         */
        void setRewriteOnClickListener();

        void rewriteSetText(String text);

        void rewritePerformClick();

        void setSplashText(String text);

        void finish();

        void setBackground(String backgroundPath);

        void setBackgroundOnclickListener(final String backgroundURL);

        Activity getActivity();
    }

}
