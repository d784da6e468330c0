/*
 * Declares the two sides of the login screen's MVP pair: IPresenter, which LoginActivity calls at
 * startup and on clicks and back presses, and IView, through which LoginActivityPresenter reaches
 * widgets, strings, preferences and navigation. It also holds emptyView, an IView that does
 * nothing.
 */
package cn.welvalor.lightmusic.activity.LoginActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.MvpView;

public class LoginActivityContract {

    /**
     * initFrom must run before authorized, postLogin, backFunction and the button methods, because
     * they all branch on the flags it reads from the Intent.
     */
    interface IPresenter extends MvpView {
        void initFrom(Intent intent);
        void postLogin(String username, String password);
        void authorized();
        void backFunction();
        void authorizedButton();
        void cancelAuthorizedButton();
    }

    interface IView extends MvpView {
        void setAuthorizedType(String text);
        void setAuthorizedTextInfo(String authorizedTextInfo);
        void setUserHeadPortrait(String headPortraitPath);
        void setPasswordPrompt(String prompt);
        void showForgetPassword();
        void mSetResult();
        void showAuthorizedView(String username);
        void mStartActivity(Class<?> cls);
        void mStartActivity(Intent intent);
        String getLanguage(int res);
        SharedPreferences getSharedPreferences(String name);
        SharedPreferences.Editor getSharedPreferencesEditor(String name);
        Activity getActivity();
    }

    /**
     * Every method is a no-op and every getter returns null, getActivity included; the presenter
     * hands it out from getEmptyView, so code that reaches it must handle null results.
     */
    static IView emptyView = new IView() {
        @Override
        public void setAuthorizedType(String text) {

        }

        @Override
        public void setAuthorizedTextInfo(String authorizedTextInfo) {

        }

        @Override
        public void setUserHeadPortrait(String headPortraitPath) {

        }

        @Override
        public void setPasswordPrompt(String prompt) {

        }

        @Override
        public void showForgetPassword() {

        }

        @Override
        public void mSetResult() {

        }

        @Override
        public void showAuthorizedView(String username) {

        }

        @Override
        public void mStartActivity(Class<?> cls) {

        }

        @Override
        public void mStartActivity(Intent intent) {

        }

        @Override
        public String getLanguage(int res) {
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
