/*
 * Runs the change-password screen. It shows an image captcha and checks the typed code without
 * regard to case. It then hashes the old password and passes all three password fields to the
 * presenter, which makes the server calls and handles navigation. The presenter is built and given
 * its preferences in onCreate before the button listener is set, so a click never reaches it
 * unprepared. The remaining overrides let the presenter reach this activity's context, strings,
 * preferences and navigation through the contract's IView.
 */
package cn.welvalor.lightmusic.activity.ChangePasswordActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.tool.CodeUtils;
import cn.welvalor.lightmusic.tool.MD5;
import cn.welvalor.lightmusic.tool.SHA1;

/**
 * The layout is chosen through this annotation; nothing in this class calls setContentView.
 */
@ViewReference(layout = R.layout.activity_change_password)
public class ChangePasswordActivity extends BaseActivity implements ChangePasswordActivityContract.IView, View.OnClickListener {

    @BindView(R.id.title_text)
    TextView title_text;
    @BindView(R.id.old_password)
    EditText oldPasswordEditText;
    @BindView(R.id.new_password)
    EditText newPasswordEditText;
    @BindView(R.id.new_password2)
    EditText newPassword2EditText;
    @BindView(R.id.perform_change_password)
    Button performChangePassword;
    @BindView(R.id.vcode_image)
    ImageView vcode_image;
    @BindView(R.id.vcode)
    EditText vcode;

    ChangePasswordActivityContract.IPresenter mPresenter;

    String oldPassword;
    String newPassword;
    String newPassword2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are used straight after super.onCreate, so they must already be bound by the time
        // it returns.
        title_text.setText(getString(R.string.str_change_password));
        vcode_image.setImageBitmap(CodeUtils.getInstance().createBitmap());
        // Spells out the current code in lowercase for screen readers; it is read after
        // createBitmap, so it reflects the code held once the new image is drawn.
        vcode_image.setContentDescription("验证码为：" + CodeUtils.getInstance().getCode().toLowerCase() + "，点击立即刷新");

        initPresenter();
        performChangePassword.setOnClickListener(this);
    }

    private void initPresenter() {
        mPresenter = new ChangePasswordActivityPresenter(this);
        mPresenter.initPresenter();
    }

    public void onBack(View view) {
        finish();
    }

    public void onRefresh(View view) {
        vcode_image.setImageBitmap(CodeUtils.getInstance().createBitmap());
        vcode_image.setContentDescription("验证码为：" + CodeUtils.getInstance().getCode().toLowerCase() + "，点击立即刷新");
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void mStartActivity(Class<?> activityName) {
        startActivity(new Intent(this, activityName));
    }

    @Override
    public void mStartActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    public String getLanguage(int id) {
        return getString(id);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name) {
        // Delegates to the two-argument framework overload, not to itself, passing MODE_PRIVATE.
        return getSharedPreferences(name, MODE_PRIVATE);
    }

    @Override
    public SharedPreferences.Editor getSharedPreferencesEditor(String name) {
        return getSharedPreferences(name, MODE_PRIVATE).edit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.perform_change_password) {
            // Both sides are lowercased, so case never matters: a code "aB3x" and an input "AB3X"
            // both become "ab3x" and match.
            String vcodeInput = vcode.getText().toString().toLowerCase();
            if (CodeUtils.getInstance().getCode().toLowerCase().equals(vcodeInput)) {
                // A new captcha is drawn only after a correct entry, so each accepted submit needs
                // a fresh code, while a wrong guess keeps the same image.
                vcode_image.setImageBitmap(CodeUtils.getInstance().createBitmap());
                vcode_image.setContentDescription("验证码为：" + CodeUtils.getInstance().getCode().toLowerCase() + "，点击立即刷新");
                oldPassword = oldPasswordEditText.getText().toString();
                newPassword = newPasswordEditText.getText().toString();
                newPassword2 = newPassword2EditText.getText().toString();

                try {
                    // MD5 first, then SHA1 over its output; the presenter applies the same chain
                    // to the new password before sending it.
                    oldPassword = SHA1.stringSHA1(MD5.stringMD5(oldPassword));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mPresenter.passwordVerification(oldPassword, newPassword, newPassword2);
            } else {
                Toast.makeText(this, getString(R.string.str_verification_code_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public Activity getActivity() {
        return ChangePasswordActivity.this;
    }
}
