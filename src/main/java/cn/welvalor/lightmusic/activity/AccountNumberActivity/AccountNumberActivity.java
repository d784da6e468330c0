/*
 * Drives the first account screen. It restores the saved privacy-agreement choice into the
 * checkbox. When that box is ticked and a stored uid, username and android_token exist, it goes
 * straight to FragmentMainActivity. Otherwise it routes clicks to password login, QQ login,
 * skipping login or the two agreement pages. Password login runs LoginActivity for a result, QQ
 * login is handed to the presenter, and onActivityResult handles both returns, passing the QQ
 * SDK's result to the presenter's listener. Every way onward except the agreement pages requires
 * the checkbox to be ticked, and the presenter calls back through the IView methods at the end.
 */
package cn.welvalor.lightmusic.activity.AccountNumberActivity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.welvalor.lightmusic.ActivityCollector;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.activity.BrowserActivity.BrowserActivity;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.FragmentMainActivity;
import cn.welvalor.lightmusic.activity.LoginActivity.LoginActivity;

import com.tencent.tauth.Tencent;

@ViewReference(layout = R.layout.activity_account_number)
public class AccountNumberActivity extends BaseActivity implements AccountNumberActivityContract.IView,
            View.OnClickListener{

    /*
     *   登录成功，返回登录界面
     *   跳转主页
     *
     * */
    private static final int LOGIN_AND_GO_MAIN = 1;
    /**
     * Filled in by AccountNumberActivity_ViewBinding, which assigns these fields directly from the
     * same package, so they cannot be made private.
     */
    @BindView(R.id.agree) CheckBox agree;
    @BindView(R.id.user_agreement) TextView userAgreement;
    @BindView(R.id.user_agreement_btn) TextView userAgreementBtn;
    @BindView(R.id.privacy_policy_btn) TextView privacyPolicyBtn;
    @BindView(R.id.login_button) Button loginButton;
    @BindView(R.id.skip_button) TextView skipButton;
    @BindView(R.id.qq_login_button) ImageView qqLoginButton;

    /**
     * Created in initPresenter; onClick uses it for QQ login and onActivityResult takes its QQ
     * listener from it, so it must exist before either runs.
     */
    AccountNumberActivityContract.IPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built first so its user_info editor and Tencent instance are ready
        // before any QQ login or returned result reaches it.
        initPresenter();


        //读取系统配置
        readSystemConfig();
        agree.setOnClickListener(this);
        userAgreement.setOnClickListener(this);
        userAgreementBtn.setOnClickListener(this);
        privacyPolicyBtn.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);

        //判断用户是否已经登录（保持登录状态）
        if (agree.isChecked()){
            SharedPreferences sharedPreferences = super.getUserInfo();
            // password is read, but the auto-login test needs only uid, username and
            // android_token; if any one is missing the user stays on this screen.
            String uid = sharedPreferences.getString("uid", null),
                    username = sharedPreferences.getString("username", null),
                    password = sharedPreferences.getString("password", null),
                    android_token = sharedPreferences.getString("android_token", null);
            if (uid != null && username != null && android_token != null){
                startActivity(new Intent(this, FragmentMainActivity.class));
                // Finishing removes this screen, so Back from the main page does not return here.
                finish();
            }
        }else {
            // Without consent the user gets a prompt whose format string is filled with the two
            // document titles, and this screen stays open.
            Toast.makeText(this, String.format(
                    getString(R.string.str_user_privacy_protocol_confirm),
                    getString(R.string.str_user_agreement),
                    getString(R.string.str_privacy_policy)), Toast.LENGTH_SHORT).show();
        }
        //检查网络状态
        if (checkNetwork(this)){
            //连接的网络不是WIFI
            if (checkNetworkMobile(this)){
                // Shown only when checkNetwork reports a connection and checkNetworkMobile reports
                // it is mobile data.
                Toast.makeText(this, getString(R.string.str_data_flow_network), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.str_network_is_unavailable), Toast.LENGTH_SHORT).show();
        }
    }

    private void initPresenter() {
        mPresenter = new AccountNumberActivityPresenter(this);
        // Fetches the user_info editor through this view; initTencent then creates the QQ SDK
        // instance only if none exists yet, so repeated calls keep the first one.
        mPresenter.initPresenter();
        mPresenter.initTencent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
     *   获取点击返回键事件
     *
     * */
    private long mExitTime;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // Two presses within 2000 ms exit; e.g. a press at t=10000 shows the hint and stores
            // 10000, and a press at 11500 gives 1500, which is not above 2000, so the app exits.
            if (System.currentTimeMillis() - mExitTime > 2000){
                Toast.makeText(this, getString(R.string.str_exit_the_program), Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            }else{
                //真正离开app
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Cancels the app's notification and asks ActivityCollector to finish all
                // activities before the process is killed.
                notificationManager.cancel(getHttpInterface.getNotificationId());
                ActivityCollector.finishAll();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return true;//如果返回true，不再继续执行源代码，否则（返回false）在执行完这个函数代码之后，还会执行父类中的相应代码【结束返回】
        }
        return super.onKeyDown(keyCode, event);
    }
    /*
     *   返回结果暨登录成功，跳转主页
     *
     * */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the password login started from onClick; any result other than RESULT_OK,
            // such as backing out, leaves the user here.
            case LOGIN_AND_GO_MAIN:
                if (resultCode == RESULT_OK) {
                    //正常登录
                    //跳转主页
                    startActivity(new Intent(AccountNumberActivity.this, FragmentMainActivity.class));
                    finish();
                }
                break;
            case com.tencent.connect.common.Constants.REQUEST_LOGIN:
                // The QQ login comes back as an activity result; the SDK hands it to the
                // presenter's listener, which then starts the profile and union-id lookups.
                Tencent.onActivityResultData(requestCode, resultCode, data, mPresenter.getQqListener());
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.agree:
                //记录用户是否同意隐私协议
                SharedPreferences.Editor editor = getSharedPreferences("system_info", MODE_PRIVATE).edit();
                // Saved on every toggle with apply, which writes in the background;
                // readSystemConfig reads the same key on the next start.
                editor.putBoolean("userPrivacyProtocol", agree.isChecked());
                editor.apply();
                break;
            case R.id.login_button:
                if (agree.isChecked()){
                    //同意
                    Intent intent = new Intent(this, LoginActivity.class);
                    // The extra is for LoginActivity; the outcome returns to onActivityResult
                    // under request code LOGIN_AND_GO_MAIN.
                    intent.putExtra("loginAndFinish", true);
                    startActivityForResult(intent, LOGIN_AND_GO_MAIN);
                }else {
                    //不同意
                    Toast.makeText(this, String.format(
                            getString(R.string.str_user_privacy_protocol_confirm),
                            getString(R.string.str_user_agreement),
                            getString(R.string.str_privacy_policy)), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.privacy_policy_btn:
                //隐私协议
                startActivity(
                        new Intent(this, BrowserActivity.class)
                                .putExtra("url", getHttpInterface.getUserPrivacyProtocol())
                                .putExtra("option", false)
                                .putExtra("long_click", true)
                                .putExtra("title", getString(R.string.str_privacy_policy))
                );
                break;
            // The simple class name, AccountNumberActivity, goes to the presenter, which matches
            // it exactly to decide to open the main page after login; renaming this class changes
            // that match.
            case R.id.qq_login_button:
                //QQ登陆
                if (agree.isChecked()){
                    //同意
                    mPresenter.qqLogin(getClass().getSimpleName());
                }else {
                    //不同意
                    Toast.makeText(this, String.format(
                            getString(R.string.str_user_privacy_protocol_confirm),
                            getString(R.string.str_user_agreement),
                            getString(R.string.str_privacy_policy)), Toast.LENGTH_SHORT).show();
                }
                break;
            // Skipping still requires consent, and it opens the main page with no stored account.
            case R.id.skip_button:
                //跳过登录
                if (agree.isChecked()){
                    //同意
                    startActivity(new Intent(this, FragmentMainActivity.class));
                    finish();
                }else {
                    //不同意
                    Toast.makeText(this, String.format(
                            getString(R.string.str_user_privacy_protocol_confirm),
                            getString(R.string.str_user_agreement),
                            getString(R.string.str_privacy_policy)), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.user_agreement_btn:
                //用户协议
                startActivity(
                        new Intent(this, BrowserActivity.class)
                                .putExtra("url", getHttpInterface.getUserAgreement())
                                .putExtra("option", false)
                                .putExtra("long_click", true)
                                .putExtra("title", getString(R.string.str_user_agreement))
                );
                break;
        }
    }

    /*
     *   读系统配置文件
     *
     * */
    private void readSystemConfig(){
        // Consent lives in system_info, apart from the user_info account data, and is false when
        // it was never saved.
        final SharedPreferences systemInfoSP = getSharedPreferences("system_info",
                MODE_PRIVATE);
        final boolean userPrivacyProtocolBoolean = systemInfoSP.getBoolean("userPrivacyProtocol", false);

        //显示用户隐私协议
        agree.setChecked(userPrivacyProtocolBoolean);
        // The consent label uses the same pattern as the prompt: a format string filled with the
        // two document titles.
        userAgreement.setText(
                String.format(
                        getString(R.string.str_user_privacy_protocol_confirm_select),
                        getString(R.string.str_user_agreement),
                        getString(R.string.str_privacy_policy))
        );
        // setPaintFlags replaces the whole flag set with just the underline flag.
        userAgreementBtn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyBtn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void mSetResult() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void mStartActivity(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }

    @Override
    public void mStartActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    public String getLanguage(int res) {
        return getString(res);
    }

    @Override
    public SharedPreferences getSharedPreferences(String s) {
        return getSharedPreferences(s, MODE_PRIVATE);
    }

    @Override
    public SharedPreferences.Editor getSharedPreferencesEditor(String s) {
        return getSharedPreferences(s, MODE_PRIVATE).edit();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
