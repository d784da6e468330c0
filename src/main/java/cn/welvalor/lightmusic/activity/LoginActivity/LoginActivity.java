/*
 * Runs the sign-in screen: a name-and-password login gated by a locally drawn captcha, QQ login,
 * hand-offs to registration and password retrieval, and an authorized-login panel that replaces
 * the login form. The activity implements both LoginActivityContract.IView and
 * AccountNumberActivityContract.IView, so LoginActivityPresenter and
 * AccountNumberActivityPresenter drive its widgets, preferences and navigation through it.
 * onCreate must create the presenters, and LoginActivityPresenter must read the launching Intent,
 * before authorized() is called, because the Intent flags decide whether the authorized panel
 * appears. Registration is a round trip keyed by REGISTER_RETURN, and its result refills the form.
 */
package cn.welvalor.lightmusic.activity.LoginActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.AccountNumberActivity.AccountNumberActivityContract;
import cn.welvalor.lightmusic.activity.AccountNumberActivity.AccountNumberActivityPresenter;
import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.activity.RegisterActivity.RegisterActivity;
import cn.welvalor.lightmusic.activity.RetrievePasswordActivity.RetrievePasswordActivity;
import cn.welvalor.lightmusic.tool.CodeUtils;
import cn.welvalor.lightmusic.tool.MD5;
import cn.welvalor.lightmusic.tool.SHA1;
import cn.welvalor.lightmusic.tool.UserTools;

import com.bumptech.glide.Glide;
import com.tencent.tauth.Tencent;

import java.util.Objects;

@ViewReference(layout = R.layout.activity_login)
public class LoginActivity extends BaseActivity implements
                                                LoginActivityContract.IView,
                                                AccountNumberActivityContract.IView,
                                                View.OnClickListener {

    @BindView(R.id.title_text)
    TextView titleText;
    @BindView(R.id.username)
    EditText usernameEditText;
    @BindView(R.id.password)
    EditText passwordEditText;
    @BindView(R.id.password_prompt)
    TextView passwordPrompt;
    @BindView(R.id.retrieve_password)
    TextView retrievePssword;
    @BindView(R.id.perform_login)
    Button loginButton;
    @BindView(R.id.qq_login_button)
    ImageView qqLoginButton;
    @BindView(R.id.perform_register)
    Button registerButton;
    @BindView(R.id.authorized_box)
    RelativeLayout authorizedBox;
    @BindView(R.id.user_head_portrait)
    ImageView userHeadPortrait;
    @BindView(R.id.authorized_user_name)
    TextView authorizedUserName;
    @BindView(R.id.authorized_type)
    TextView authorizedType;
    @BindView(R.id.authorized_text_info)
    TextView authorizedTextInfo;
    @BindView(R.id.authorized_login)
    Button authorizedLogin;
    @BindView(R.id.cancel_authorized_login)
    Button cancelAuthorizedLogin;
    @BindView(R.id.vcode_image)
    ImageView vcode_image;
    @BindView(R.id.vcode)
    EditText vcode;
    @BindView(R.id.login_box)
    RelativeLayout loginBox;

    /**
     * Request code for the registration round trip; onActivityResult copies fields back only when
     * both this code and RESULT_OK arrive.
     */
    private final static int REGISTER_RETURN = 1;

    /**
     * Email returned by an earlier registration, kept only to send back to RegisterActivity on the
     * next trip; it stays null until a registration result carries one.
     */
    private String emailText = null;

    /**
     * Handles password login, back navigation and the authorized-login buttons.
     */
    LoginActivityContract.IPresenter mPresenter;
    /**
     * Handles QQ login; its listener also receives the QQ result in onActivityResult.
     */
    AccountNumberActivityContract.IPresenter accountNumberActivityPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText.setText(getString(R.string.str_sign_in));
        //验证码
        vcode_image.setImageBitmap(CodeUtils.getInstance().createBitmap());
        // The description is built from the lowercased code after createBitmap, the same order
        // used wherever the captcha is redrawn.
        vcode_image.setContentDescription("验证码为：" + CodeUtils.getInstance().getCode().toLowerCase() + "，点击立即刷新");

        // The presenters must exist and have read the Intent before authorized(), which may hide
        // loginBox and show authorizedBox.
        initPresenter();
        mPresenter.authorized();

        loginButton.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        authorizedLogin.setOnClickListener(this);
        cancelAuthorizedLogin.setOnClickListener(this);
    }

    private void initPresenter() {
        // This activity is passed in as the view, and initFrom copies the launching Intent's flags
        // into the presenter.
        mPresenter = new LoginActivityPresenter(this);
        mPresenter.initFrom(getIntent());

        accountNumberActivityPresenter = new AccountNumberActivityPresenter(this);
        accountNumberActivityPresenter.initPresenter();
        accountNumberActivityPresenter.initTencent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to the presenter, which may send a cancel request instead of
        // closing at once when the screen serves unified authorization.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mPresenter.backFunction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,  Intent data) {
        // Each returned extra is applied only when present, so a missing password leaves whatever
        // is already typed.
        if (requestCode == REGISTER_RETURN && resultCode == RESULT_OK) {
            String returnUsername = data.getStringExtra("username");
            String returnPassword = data.getStringExtra("password");
            String returnEmail = data.getStringExtra("email");

            if (returnUsername != null) {
                usernameEditText.setText(returnUsername);
            }
            if (returnPassword != null) {
                passwordEditText.setText(returnPassword);
            }
            if (returnEmail != null) {
                emailText = returnEmail;
            }
        }

        // QQ 登录请求码
        if (requestCode == com.tencent.connect.common.Constants.REQUEST_LOGIN) {
            // This check is separate from the registration branch, so a QQ login result is
            // forwarded to the QQ listener whatever happened above.
            Tencent.onActivityResultData(requestCode, resultCode, data, accountNumberActivityPresenter.getQqListener());
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.perform_login:
                // 校验验证码
                String v_code = vcode.getText().toString().toLowerCase();
                // Both sides are lowercased, so the check ignores case: code "aB3d" typed as
                // "AB3D" gives "ab3d" on both sides and passes.
                if (CodeUtils.getInstance().getCode().toLowerCase().equals(v_code)) {

                    // A new captcha is drawn as soon as the typed one matches, before the format
                    // check, so a retry after a format or server error must use the new image.
                    vcode_image.setImageBitmap(CodeUtils.getInstance().createBitmap());
                    vcode_image.setContentDescription("验证码为：" + CodeUtils.getInstance().getCode().toLowerCase() + "，点击立即刷新");

                    String username = usernameEditText.getText().toString();
                    String password = passwordEditText.getText().toString();

                    if(checkFormat(username, password)){
                        try {
                            // The password is sent as SHA1 applied to the MD5 result; if either
                            // call throws, the stack trace is printed and password keeps its typed
                            // value.
                            password = SHA1.stringSHA1(MD5.stringMD5(password));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                        // When the typed name equals the username saved in user_info by an earlier
                        // successful login, a repeat-operation toast is shown and no request is
                        // sent.
                        if (Objects.equals(username, userInfo.getString("username", null))) {
                            Toast.makeText(this, getString(R.string.str_please_do_not_repeat_the_operation), Toast.LENGTH_SHORT).show();
                        } else {
                            // Reached only after the captcha, format and repeat checks pass; the
                            // reply is handled asynchronously by the presenter.
                            mPresenter.postLogin(username, password);
                        }
                    }

                } else {
                    Toast.makeText(this, getString(R.string.str_verification_code_error), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.perform_register:
                // 携带输入框内容至注册界面
                String usernameRegister = usernameEditText.getText().toString();
                String passwordRegister = passwordEditText.getText().toString();
                Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                // Name and password are forwarded only when non-empty and free of spaces; for
                // example "bob smith" is not passed, so that register field starts empty.
                if (!usernameRegister.equals("") && !usernameRegister.contains(" ")) {
                    registerIntent.putExtra("username", usernameRegister);
                }
                if (!passwordRegister.equals("") && !passwordRegister.contains(" ")) {
                    registerIntent.putExtra("password", passwordRegister);
                }
                if (emailText != null) {
                    registerIntent.putExtra("email", emailText);
                }
                // The result comes back through onActivityResult with REGISTER_RETURN.
                startActivityForResult(registerIntent, REGISTER_RETURN);
                break;
            case R.id.qq_login_button:
                // The simple class name, "LoginActivity", tells the QQ presenter which screen
                // started the login.
                accountNumberActivityPresenter.qqLogin(this.getClass().getSimpleName());
                break;
            case R.id.authorized_login:
                mPresenter.authorizedButton();
                break;
            case R.id.cancel_authorized_login:
                mPresenter.cancelAuthorizedButton();
                break;
        }
    }

    /**
     * Validation is delegated to UserTools with this activity as its context; a false result skips
     * hashing and the request.
     */
    private boolean checkFormat(String username, String password) {
        UserTools userTools = new UserTools();
        return userTools.checkFormat(this, username, password);
    }

    /**
     * Takes the same path as the hardware back key.
     */
    public void onBack(View view) {
        mPresenter.backFunction();
    }

    /**
     * Redraws the captcha and its description together, in the same order as onCreate.
     */
    public void onRefresh(View view) {
        vcode_image.setImageBitmap(CodeUtils.getInstance().createBitmap());
        vcode_image.setContentDescription("验证码为：" + CodeUtils.getInstance().getCode().toLowerCase() + "，点击立即刷新");
    }

    public void onRetrievePassword(View view) {
        Intent intent = new Intent(LoginActivity.this, RetrievePasswordActivity.class);
        startActivity(intent);
    }

    @Override
    public void setAuthorizedType(String text) {
        authorizedType.setText(text);
    }

    @Override
    public void setAuthorizedTextInfo(String authorizedTextInfo) {
        this.authorizedTextInfo.setText(authorizedTextInfo);
    }

    @Override
    public void setUserHeadPortrait(String headPortraitPath) {
        // Glide loads the given path or URL as a bitmap into the avatar view; the presenter calls
        // this when a user-info reply has a non-empty head_portrait.
        Glide.with(this).load(headPortraitPath).asBitmap().into(userHeadPortrait);
    }

    @Override
    public void setPasswordPrompt(String prompt) {
        passwordPrompt.setText(prompt);
    }

    /**
     * Reveals both the prompt text and the retrieve-password link; the presenter calls it after a
     * failed login whose type is password or user.
     */
    @Override
    public void showForgetPassword() {
        passwordPrompt.setVisibility(View.VISIBLE);
        retrievePssword.setVisibility(View.VISIBLE);
    }

    /**
     * Used when the launching Intent set loginAndFinish: reports RESULT_OK with an empty Intent
     * and closes the screen.
     */
    @Override
    public void mSetResult() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Swaps the login form for the authorized panel and retitles the screen; avatar, type and info
     * text are filled by separate calls.
     */
    @Override
    public void showAuthorizedView(String username) {
        titleText.setText(getString(R.string.str_authorized_login));
        authorizedBox.setVisibility(View.VISIBLE);
        loginBox.setVisibility(View.GONE);
        authorizedUserName.setText(username);

    }

    @Override
    public void mStartActivity(Class<?> cls) {
        startActivity(new Intent(LoginActivity.this, cls));
    }

    @Override
    public void mStartActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    public String getLanguage(int res) {
        return getString(res);
    }

    /**
     * Overload taking only a name, used by the presenter; it always opens the file in
     * MODE_PRIVATE.
     */
    @Override
    public SharedPreferences getSharedPreferences(String name) {
        return getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public SharedPreferences.Editor getSharedPreferencesEditor(String name) {
        return getSharedPreferences(name, Context.MODE_PRIVATE).edit();
    }

    /**
     * Gives the presenter this activity for toasts and finish().
     */
    @Override
    public Activity getActivity() {
        return this;
    }

}
