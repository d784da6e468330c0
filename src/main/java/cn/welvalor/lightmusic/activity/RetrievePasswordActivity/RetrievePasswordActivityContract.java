/*
 * Declares the view and presenter roles of the password reset screen, plus a do-nothing view.
 * emptyView answers every call without effect and returns null from getMvpController, getActivity
 * and getLanguage; RetrievePasswordActivityPresenter hands it out from getEmptyView.
 */
package cn.welvalor.lightmusic.activity.RetrievePasswordActivity;

import android.app.Activity;

import cn.welvalor.lightmusic.mvp.LifeCycle;
import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.MvpView;

public class RetrievePasswordActivityContract {
    static IView emptyView = new IView() {
        @Override
        public void showResetPasswordState() {

        }

        @Override
        public MvpController getMvpController() {
            return null;
        }

        @Override
        public void setResetPasswordBtn(boolean state) {

        }

        @Override
        public void setSendEmailBtn(boolean state) {

        }

        @Override
        public Activity getActivity() {
            return null;
        }

        @Override
        public String getLanguage(int id) {
            return null;
        }
    };

    /**
     * Implemented by RetrievePasswordActivity; both set methods take true to enable a button and
     * false to disable it.
     */
    interface IView extends MvpView {
        void showResetPasswordState();

        void setResetPasswordBtn(boolean state);

        void setSendEmailBtn(boolean state);

        Activity getActivity();

        String getLanguage(int id);
    }

    interface IPresenter extends LifeCycle {
        void sendEmail(String email);

        void resetPassword(String email, String vcode, String newPassword, String newPassword2);
    }
}
