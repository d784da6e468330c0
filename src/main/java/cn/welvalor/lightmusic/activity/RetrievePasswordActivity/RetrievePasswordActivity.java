/*
 * Runs a two-step password reset screen and leaves every check and network call to
 * RetrievePasswordActivityPresenter. The user enters an email and taps send. When the presenter
 * reports success, showResetPasswordState locks the email, reveals the code and both password
 * fields with the reset button, and hides the send button. The reset button then passes all four
 * texts to the presenter, which either re-enables a button through the two setters or finishes the
 * screen.
 */
package cn.welvalor.lightmusic.activity.RetrievePasswordActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.BaseActivity;

@ViewReference(layout = R.layout.activity_retrieve_password)
public class RetrievePasswordActivity extends BaseActivity implements RetrievePasswordActivityContract.IView {
    /**
     * RetrievePasswordActivity_ViewBinding assigns these fields by looking up each id below.
     */
    @BindView(R.id.title_text)
    TextView titleText;
    @BindView(R.id.email)
    EditText emailEdit;
    @BindView(R.id.vcode)
    EditText vcodeEdit;
    @BindView(R.id.password)
    EditText passwordEdit;
    @BindView(R.id.password2)
    EditText password2Edit;
    @BindView(R.id.send_email)
    Button sendEmailBtn;
    @BindView(R.id.reset_password)
    Button resetPasswordBtn;
    RetrievePasswordActivityContract.IPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText(getString(R.string.str_retrieve_password_title));    //设置标题
        // Both click listeners call mPresenter, so it is created before either can fire.
        initPresenter();
        sendEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** 点击发送验证码按钮干的事*/
                sendEmailBtn.setEnabled(false); //点击禁用该按钮
                // The presenter turns this button back on for a bad address, a network error, an
                // unreadable reply or a code other than "1". On success the button is hidden instead.
                mPresenter.sendEmail(emailEdit.getText().toString());  //发送邮箱的操作
            }
        });
        resetPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** 点击重置密码按钮干的事*/
                String email = emailEdit.getText().toString();
                String vcode = vcodeEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                String password2 = password2Edit.getText().toString();
                mPresenter.resetPassword(email, vcode, password, password2);  //开始执行重置密码
            }
        });
    }

    private void initPresenter() {
        mPresenter = new RetrievePasswordActivityPresenter(this);
    }

    /**
     * Takes a View so it can serve as a click handler; it only closes the screen.
     */
    public void onBack(View view) {    //返回按钮逻辑
        finish();
    }

    @Override
    public String getLanguage(int id) {
        return getString(id);
    }

    @Override
    public void showResetPasswordState() {
        // Locking the email keeps the address that resetPassword reads the same as the one
        // sendEmail posted.
        emailEdit.setEnabled(false);
        vcodeEdit.setVisibility(View.VISIBLE);
        passwordEdit.setVisibility((View.VISIBLE));
        password2Edit.setVisibility((View.VISIBLE));
        resetPasswordBtn.setVisibility(View.VISIBLE);
        sendEmailBtn.setVisibility(View.GONE);
    }

    @Override
    public void setResetPasswordBtn(boolean state) {
        resetPasswordBtn.setEnabled(state);
    }

    @Override
    public void setSendEmailBtn(boolean state) {
        sendEmailBtn.setEnabled(state);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
