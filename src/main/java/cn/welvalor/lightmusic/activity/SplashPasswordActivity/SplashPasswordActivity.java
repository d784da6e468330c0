/*
 * Activity for the access-password gate. On start it sends the presenter the saved password, or an
 * empty string when none is saved, and later it sends whatever the user types. The presenter
 * chooses the next screen, and this view supplies it with screen starts, strings, the
 * access_password preferences and this Activity.
 */
package cn.welvalor.lightmusic.activity.SplashPasswordActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import cn.welvalor.lightmusic.ActivityCollector;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.BaseActivity;

@ViewReference(layout = R.layout.activity_splash_password)
public class SplashPasswordActivity extends BaseActivity implements SplashPasswordActivityContract.IView {

    @BindView(R.id.access_password)
    EditText accessPassword;

    SplashPasswordActivityContract.IPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before the check below. Its constructor also takes the
        // access_password editor from this view.
        initPresenter();
        // A password saved by an earlier check with code 1 is shown in the field and checked again
        // at once. With none saved, an empty string is checked, so the server is asked on every
        // launch.
        String password = getSharedPreferencesInfo("access_password").getString("password", null);
        if (password != null) {
            accessPassword.setText(password);
            mPresenter.checkAccessPassword(password);
        } else {
            mPresenter.checkAccessPassword("");
        }
    }

    private void initPresenter() {
        mPresenter = new SplashPasswordActivityPresenter(this);
    }

    public void onDetermine(View view) {
        // Sends the field's text as typed, without trimming it or checking for empty.
        String password = accessPassword.getText().toString();
        mPresenter.checkAccessPassword(password);
    }

    public void onExitApp(View view) {
        // Finishes every tracked activity, then kills this process.
        ActivityCollector.finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void mStartActivity(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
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
    public SharedPreferences getSharedPreferencesInfo(String name) {
        return getSharedPreferences(name, MODE_PRIVATE);
    }

    @Override
    public SharedPreferences.Editor getSharedPreferencesEditor(String name) {
        // Each call returns a new editor for the named preferences in private mode.
        return getSharedPreferences(name, MODE_PRIVATE).edit();
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
