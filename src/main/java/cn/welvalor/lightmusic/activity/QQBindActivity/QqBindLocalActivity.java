/*
 * Links a QQ identity to an account that already exists. onCreate takes the QQ open id and union
 * id from the intent. Pressing bind hashes the typed password and calls bindLocalAccount, which
 * posts the username, password, a fresh device token and both ids to the qqBindAccount endpoint. A
 * code of "1" stores the returned profile in user_info, passes it to BaseActivity, calls
 * ActivityCollector.finishAll and opens FragmentMainActivity; any other code shows the server
 * message. Back is blocked by onKeyDown, leaving onBack as the way to close.
 */
package cn.welvalor.lightmusic.activity.QQBindActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.welvalor.lightmusic.ActivityCollector;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.FragmentMainActivity;
import cn.welvalor.lightmusic.network_tools.PokemonNetworking;
import cn.welvalor.lightmusic.tool.MD5;
import cn.welvalor.lightmusic.tool.SHA1;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定本地帐号
 */
@ViewReference(layout = R.layout.activity_qq_bind_local)
public class QqBindLocalActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.login_box)   RelativeLayout loginBox;
    @BindView(R.id.bind)        Button bindButton;
    @BindView(R.id.username)    EditText usernameEditText;
    @BindView(R.id.password)    EditText passwordEditText;
    @BindView(R.id.title_text)  TextView titleText;
    //qq帐号信息
    private String qqOpenId;
    /**
     * Copied from the intent in onCreate and sent as qq_open_id and qq_union_id; null if the extra
     * was not supplied.
     */
    private String qqUnionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText(getString(R.string.str_qq_title));

        Intent intent = getIntent();
        qqOpenId = intent.getStringExtra("qq_open_id");
        qqUnionId = intent.getStringExtra("qq_union_id");

        bindButton.setOnClickListener(this);

    }

    /**
     * 屏蔽物理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming KEYCODE_BACK keeps the screen open on a hardware back press; all other keys
        // fall through to the default.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind: {
                String username = usernameEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                //MD5 + SHA1加密
                try {
                    // Sends the SHA1 of the password's MD5 rather than the typed text, matching
                    // QqBindCreateActivity.
                    password = SHA1.stringSHA1(MD5.stringMD5(password));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //qq绑定本地帐号
                bindLocalAccount(username, password);
                break;
            }
        }
    }

    //绑定帐号
    private void bindLocalAccount(String username, String password) {
        //设备号
        String android_token = SHA1.stringSHA1(username + new Date().getTime());
        // The device token built above hashes the username plus the epoch milliseconds, so "amy"
        // at 42 becomes SHA1 of "amy42" and a retry yields a different token.
        PokemonNetworking networking = new PokemonNetworking();
        // Request fields are one array read as name, value, name, value, with the pairs in this
        // order: username, password, android_token, qq_open_id, qq_union_id.
        networking.postAsync(getHttpInterface.qqBindAccount(),
                new String[] {"username", username, "password", password, "android_token", android_token, "qq_open_id", qqOpenId, "qq_union_id", qqUnionId },
                new PokemonNetworking.OnPokemonNetworkCallback() {
                    @Override
                    public void onSuccess(String content, Call call, Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // Only code "1" counts as bound. Every getString below throws
                            // JSONException on a missing key; the catch skips apply, so no
                            // half-filled profile is saved and no toast appears.
                            if ("1".equals(jsonObject.getString("code"))) {
                                //绑定成功，保存数据到本地
                                SharedPreferences userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = userInfo.edit();
                                editor.putString("head_portrait", jsonObject.getString("head_portrait"));
                                editor.putString("uid", jsonObject.getString("uid"));
                                editor.putString("level", jsonObject.getString("level"));
                                editor.putString("email", jsonObject.getString("email"));
                                editor.putString("v_email", jsonObject.getString("v_email"));
                                editor.putString("register_ip", jsonObject.getString("register_ip"));
                                editor.putString("register_time", jsonObject.getString("register_time"));
                                // The remote key user_name is saved locally as username.
                                editor.putString("username", jsonObject.getString("user_name"));
                                // Keeps the locally generated token rather than anything the
                                // server returns.
                                editor.putString("android_token", android_token);
                                editor.putString("personal_card_sex", jsonObject.getString("personal_card_sex"));
                                editor.putString("personal_card_provinces", jsonObject.getString("personal_card_provinces"));
                                editor.putString("personal_card_cities", jsonObject.getString("personal_card_cities"));
                                editor.putString("personal_card_area", jsonObject.getString("personal_card_area"));
                                editor.putString("personal_card_brief", jsonObject.getString("personal_card_brief"));
                                editor.putString("personal_card_age", jsonObject.getString("personal_card_age"));
                                editor.apply();
                                // After apply the in-memory preferences already hold the edits, so
                                // the fresh getSharedPreferences call passes the new profile to
                                // BaseActivity.
                                QqBindLocalActivity.super.setUserInfo(getSharedPreferences("user_info", Context.MODE_PRIVATE));
                                Toast.makeText(QqBindLocalActivity.this, getString(R.string.str_login_successful), Toast.LENGTH_SHORT).show();
                                // finishAll is called before the new activity starts, and
                                // startActivity still uses this activity as its context.
                                ActivityCollector.finishAll();
                                //跳转到首页
                                Intent intent = new Intent(QqBindLocalActivity.this, FragmentMainActivity.class);
                                startActivity(intent);
                            } else {
                                // A non-success code shows the server's msg, and the entered data
                                // stays for a retry.
                                Toast.makeText(QqBindLocalActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Call call, IOException e) {
                        // A network or IO failure only shows a toast.
                        Toast.makeText(QqBindLocalActivity.this, getString(R.string.str_network_connection_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 返回按钮
     */
    public void onBack(View v) {
        // With the back key swallowed, this is how the user leaves the screen.
        finish();
    }
}
