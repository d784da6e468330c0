/*
 * Defines the two sides of the account screen's view–presenter pair, plus a view that does
 * nothing. The presenter reaches the screen only through IView, while the activity calls
 * IPresenter to set it up, start QQ login and fetch the listener that receives the SDK's result.
 */
package cn.welvalor.lightmusic.activity.AccountNumberActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.MvpView;

import com.tencent.tauth.IUiListener;

public class AccountNumberActivityContract {
    /**
     * Returned by the presenter's getEmptyView; each method does nothing or returns null, so
     * getActivity here yields null, which is what the presenter's getActivity null checks test
     * for.
     */
    static IView emptyView = new IView() {
        @Override
        public void mSetResult() {

        }

        @Override
        public void mStartActivity(Class<?> clazz) {

        }

        @Override
        public String getLanguage(int res) {
            return null;
        }

        @Override
        public SharedPreferences getSharedPreferences(String s) {
            return null;
        }

        @Override
        public SharedPreferences.Editor getSharedPreferencesEditor(String s) {
            return null;
        }

        @Override
        public MvpController getMvpController() {
            return null;
        }

        @Override
        public Activity getActivity() {
            return null;
        }

        @Override
        public void mStartActivity(Intent intent) {

        }
    };

    public interface IView extends MvpView {
        void mSetResult();
        void mStartActivity(Class<?> clazz);
        void mStartActivity(Intent intent);
        String getLanguage(int res);
        SharedPreferences getSharedPreferences(String s);
        SharedPreferences.Editor getSharedPreferencesEditor(String s);
        Activity getActivity();
    }
    /**
     * initPresenter and initTencent must run before qqLogin, because qqLogin uses the Tencent
     * instance that initTencent creates.
     */
    public interface IPresenter extends MvpView {
        void initPresenter();
        void initTencent();
        void qqLogin(String cla_name);
        IUiListener getQqListener();
    }
}
