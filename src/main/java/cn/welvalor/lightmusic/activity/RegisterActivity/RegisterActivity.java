/*
 * Registration screen that shows a drawn captcha and checks the typed code against it. It then
 * validates the username, password and email, hashes the password and hands the three values to
 * the presenter for the network call. Fields can be prefilled from the launching intent. Leaving
 * by back key, by onBack or by a successful registration returns the current field contents as a
 * RESULT_OK intent. The presenter calls back through getActivity, getLanguage, syncEditText and
 * finish.
 */
package cn.welvalor.lightmusic.activity.RegisterActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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
import cn.welvalor.lightmusic.tool.UserTools;

@ViewReference(layout = R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements RegisterActivityContract.IView, View.OnClickListener {
    @BindView(R.id.perform_register)
    Button           registerButton;
    @BindView(R.id.username)
    EditText         usernameEditText;
    @BindView(R.id.password)
    EditText         passwordEditText;
    @BindView(R.id.email)
    EditText         emailEditText;
    @BindView(R.id.vcode)
    EditText         vcode;
    @BindView(R.id.vcode_image)
    ImageView        vcode_image;
    @BindView(R.id.title_text)
    TextView         titleText;
    RegisterActivityContract.IPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText(getString(R.string.str_register));
        vcode_image.setImageBitmap(CodeUtils.getInstance().createBitmap());
        // The description is built from getCode() read right after createBitmap(), the same
        // pairing used in onClick and onRefresh.
        vcode_image.setContentDescription("验证码为：" + CodeUtils.getInstance().getCode().toLowerCase() + "，点击立即刷新");
        Intent intent = getIntent();
        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");
        String email = intent.getStringExtra("email");
        // Each extra is optional; a missing one leaves its field as the layout defines it.
        if (username != null) usernameEditText.setText(username);
        if (password != null) passwordEditText.setText(password);
        if (email != null) emailEditText.setText(email);
        //初始化Presenter层
        initPresenter();

        // The listener is set after initPresenter, so a click always finds mPresenter assigned.
        registerButton.setOnClickListener(RegisterActivity.this);
    }

    private void initPresenter(){
        mPresenter = new RegisterActivityPresenter(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.perform_register){
            // Both sides are lowercased, so the match ignores case: typed "aB3x" passes against a
            // code of "Ab3X".
            String vcodeInput = vcode.getText().toString().toLowerCase();
            String code = CodeUtils.getInstance().getCode().toLowerCase();
            if (code.equals(vcodeInput)) {
                // A new captcha is drawn as soon as the code matches, before the format check, so
                // the next attempt must use the new code.
                vcode_image.setImageBitmap(CodeUtils.getInstance().createBitmap());
                vcode_image.setContentDescription("验证码为：" + CodeUtils.getInstance().getCode().toLowerCase() + "，点击立即刷新");
                String username = usernameEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                String email = emailEditText.getText().toString();
                if (checkFormat(username, password, email)) {
                    try {
                        // The MD5 digest string is fed into SHA1, so the presenter receives the
                        // SHA1 of the MD5 output.
                        password = MD5.stringMD5(password);
                        password = SHA1.stringSHA1(password);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mPresenter.postRegister(username,password,email);
                }
            } else {
                Toast.makeText(this, getString(R.string.str_verification_code_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here; repeats from a held key fall through to the
        // default handling. Returning true consumes the event after the result is set.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            syncEditText();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean checkFormat(String username, String password, String email) {
        return new UserTools().checkFormat(this, username, password, email);
    }
    public void syncEditText() {
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String email = emailEditText.getText().toString();
        Intent result = new Intent(RegisterActivity.this, RegisterActivity.class);
        // A field goes into the result only if it is non-empty and has no space; for any other
        // field the caller sees no extra.
        if (!username.equals("") && !username.contains(" ")) result.putExtra("username", username);
        if (!password.equals("") && !password.contains(" ")) result.putExtra("password", password);
        if (!email.equals("") && !email.contains(" ")) result.putExtra("email", email);
        setResult(RESULT_OK, result);
    }

    /**
     * Public with a single View argument, the signature Android accepts for click handlers named
     * in a layout; it takes the same exit path as the back key.
     */
    public void onBack(View view) {
        syncEditText();
        finish();
    }

    public void onRefresh(View view) {
        vcode_image.setImageBitmap(CodeUtils.getInstance().createBitmap());
        vcode_image.setContentDescription("验证码为：" + CodeUtils.getInstance().getCode().toLowerCase() + "，点击立即刷新");
    }
    @Override
    public String getLanguage(int stringId){
        return getString(stringId);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
