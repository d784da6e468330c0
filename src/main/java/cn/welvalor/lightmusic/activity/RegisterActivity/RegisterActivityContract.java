/*
 * Declares the view and presenter interfaces of the registration screen, plus emptyView, a no-op
 * view whose getters return null.
 */
package cn.welvalor.lightmusic.activity.RegisterActivity;

import android.app.Activity;

import cn.welvalor.lightmusic.mvp.LifeCycle;
import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.MvpView;

public class RegisterActivityContract {
    interface IView extends MvpView {
        Activity getActivity();
        String getLanguage(int stringId);
        void syncEditText();
        /**
         * RegisterActivity gets finish() from Activity itself; listing it here lets the presenter
         * close the screen.
         */
        void finish();
    }

    interface IPresenter extends LifeCycle {
        void postRegister(String username, String password, String email);
    }

    /**
     * Every method does nothing or returns null, so callers must check getActivity() for null, as
     * the presenter's onError does.
     */
    static IView emptyView = new IView() {
        @Override
        public Activity getActivity() {
            return null;
        }

        @Override
        public String getLanguage(int stringId) {
            return null;
        }

        @Override
        public void syncEditText() {

        }


        @Override
        public void finish() {

        }

        @Override
        public MvpController getMvpController() {
            return null;
        }
    };
}
