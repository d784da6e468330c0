/*
 * Runs the login and authorized-login logic behind LoginActivity. initFrom reads Intent flags
 * once, and they decide what follows a successful postLogin, what back does and what the authorize
 * and cancel buttons do. A successful login writes the account into the "user_info" preferences,
 * and each later request reads uid and android_token from there, so authorization needs a stored
 * login. Authorization requests go through generateAuthorizationCode with type 1 to fetch a code
 * for the web redirect, 2 to confirm a unified request and 3 to cancel it. Server calls are
 * asynchronous and their callbacks parse a JSON reply keyed by "code".
 */
package cn.welvalor.lightmusic.activity.LoginActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.FragmentMainActivity;
import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.presenter.BaseMvpPresenter;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.network_tools.PokemonNetworking;
import cn.welvalor.lightmusic.tool.SHA1;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivityPresenter extends BaseMvpPresenter<LoginActivityContract.IView> implements LoginActivityContract.IPresenter{

    /**
     * When true, a successful login returns RESULT_OK to the caller instead of opening the main
     * screen.
     */
    private boolean loginAndFinish;
    /**
     * Web-redirect mode: login leads back to the authorized panel, and confirming opens a browser
     * URL.
     */
    private boolean formUrlAuthorized;
    /**
     * Unified mode: confirm and cancel are sent to the server as types 2 and 3.
     */
    private boolean formGeneralAuthorized;
    /**
     * Token from the Intent, sent as authorization_code when a unified request is confirmed.
     */
    private String generalAuthorizedToken = null;
    private String androidAuthorizationType = null;
    /**
     * Filled only by a successful type-1 request; authorizedButton refuses web-redirect
     * confirmation while it is null.
     */
    private String androidAuthorizationCode = null;

    private final GetHttpInterface getHttpInterface = new GetHttpInterface();

    /**
     * Java runs these initializers after super(view) returns, so getView() is called once the base
     * constructor is done; the one editor is reused by every login reply.
     */
    private final SharedPreferences userInfo = getView().getSharedPreferences("user_info");
    private final SharedPreferences.Editor userEditor = getView().getSharedPreferencesEditor("user_info");
    /**
     * Holds the password placed in the web-redirect URL under "pwd".
     */
    private final SharedPreferences accessPasswordInfo = getView().getSharedPreferences("access_password");

    public LoginActivityPresenter(LoginActivityContract.IView view) {
        super(view);
    }

    @Override
    public void initFrom(Intent intent) {

        // Missing extras default to false for the flags and null for the strings.
        loginAndFinish = intent.getBooleanExtra("loginAndFinish", false);
        formUrlAuthorized = intent.getBooleanExtra("formUrlAuthorized", false);
        formGeneralAuthorized = intent.getBooleanExtra("formGeneralAuthorized", false);
        generalAuthorizedToken = intent.getStringExtra("generalAuthorizedToken");
        androidAuthorizationType = intent.getStringExtra("androidAuthorizationType");
    }

    @Override
    public void postLogin(String username, String password) {

        // Per-login token: SHA1 of the username followed by the current epoch milliseconds, so
        // name "bob" at time 12345 hashes "bob12345"; it is stored only if the server accepts the
        // login.
        final String android_token = SHA1.stringSHA1(username + new Date().getTime());

        PokemonNetworking pokemonNetworking = new PokemonNetworking();
        pokemonNetworking.postAsync(
                getHttpInterface.getLogin(),
                new String[]{"username", username, "password", password, "android_token", android_token},
                new PokemonNetworking.OnPokemonNetworkCallback() {
                    @Override
                    public void onSuccess(String result, Call call, Response response) throws IOException {
                        try {
                            JSONObject jsonRoot = new JSONObject(result);
                            String code = jsonRoot.getString("code");
                            // Code "1" is success and "0" a rejection; any other code does
                            // nothing.
                            if ("1".equals(code)) {
                                userEditor.putString("android_token", android_token);
                                userEditor.putString("uid", jsonRoot.getString("uid"));
                                userEditor.putString("username", jsonRoot.getString("user_name"));
                                userEditor.putString("register_ip", jsonRoot.getString("register_ip"));
                                userEditor.putString("register_time", jsonRoot.getString("register_time"));
                                userEditor.putString("email", jsonRoot.getString("email"));
                                userEditor.putString("v_email", jsonRoot.getString("v_email"));
                                userEditor.putString("head_portrait", jsonRoot.getString("head_portrait"));
                                userEditor.putString("level", jsonRoot.getString("level"));
                                // apply runs only after every field has been read, so a reply
                                // missing one lands in the JSONException catch before the save;
                                // the following null check matches emptyView, whose getActivity
                                // returns null.
                                userEditor.apply();
                                // 登录界面已关闭时只保存账号，不再提示或跳转
                                if (getView().getActivity() == null) {
                                    return;
                                }
                                Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_login_successful), Toast.LENGTH_SHORT).show();

                                // Priority order: return to the caller, else redisplay the
                                // authorized panel now that uid and token are stored, else open
                                // the main screen and close this one.
                                if (loginAndFinish) {
                                    getView().mSetResult();
                                } else if(formUrlAuthorized) {
                                    authorized();
                                } else {
                                    getView().mStartActivity(FragmentMainActivity.class);
                                    getView().getActivity().finish();
                                }
                            } else if ("0".equals(code) && getView().getActivity() != null) {
                                Toast.makeText(getView().getActivity(), jsonRoot.getString("msg"), Toast.LENGTH_SHORT).show();
                                // Type "password" also shows the server's hint unless it is "" or
                                // the text "null"; type "user" shows only the retrieve link.
                                if ("password".equals(jsonRoot.getString("type"))) {

                                    getView().showForgetPassword();
                                    if (!"".equals(jsonRoot.getString("tips")) && !"null".equals(jsonRoot.getString("tips"))) {
                                        getView().setPasswordPrompt(String.format(getView().getLanguage(R.string.str_password_reminder_dynamic), jsonRoot.getString("tips")));
                                    }
                                } else if ("user".equals(jsonRoot.getString("type"))) {

                                    getView().showForgetPassword();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e) {
                        // The toast is skipped when no activity is available.
                        if (getView().getActivity() != null) {
                            Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_network_connection_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    @Override
    public void authorized() {
        // Outside both authorization modes this does nothing, leaving the login form visible.
        if (formUrlAuthorized || formGeneralAuthorized) {
            String uid = userInfo.getString("uid", null);
            String username = userInfo.getString("username", null);
            String android_token = userInfo.getString("android_token", null);

            // Without a stored uid and token the panel stays hidden, so the user logs in first; in
            // web-redirect mode postLogin then calls this again, which also requests the avatar.
            if (uid != null && android_token != null) {

                getView().showAuthorizedView(username);

                if (formUrlAuthorized) {
                    getView().setAuthorizedType(getView().getLanguage(R.string.str_type_token));
                    getView().setAuthorizedTextInfo(getView().getLanguage(R.string.str_mobile_request_login));
                    // 授权类型 1：网页跳转授权
                    generateAuthorizationCode(1);
                } else if (formGeneralAuthorized) {

                    getView().setAuthorizedType(getView().getLanguage(R.string.str_type_unified));

                    // Values other than "PC" and "MOBILE" leave the info text unset.
                    if (androidAuthorizationType.equals("PC")) {
                        getView().setAuthorizedTextInfo(getView().getLanguage(R.string.str_pc_request_login));
                    } else if (androidAuthorizationType.equals("MOBILE")) {
                        getView().setAuthorizedTextInfo(getView().getLanguage(R.string.str_mobile_request_login));
                    }
                }

                /* 用户头像设置 */
                getUserInfo();

            }
        }

    }

    /**
     * Types 1 and 3 send an empty authorization_code.
     */
    public void generateAuthorizationCode(int authorizationType) {
        generateAuthorizationCode(authorizationType, "");
    }

    public void generateAuthorizationCode(int authorizationType, String authorizationCode) {

        String uid = userInfo.getString("uid", null);
        String androidToken = userInfo.getString("android_token", null);

        // Without stored credentials no request is sent and nothing changes on screen.
        if (uid != null && androidToken != null) {
            PokemonNetworking pokemonNetworking = new PokemonNetworking();
            pokemonNetworking.postAsync(
                    getHttpInterface.generateAuthorizationCode(),
                    new String[]{"uid", uid, "android_token", androidToken, "authorization_type", String.valueOf(authorizationType), "authorization_code", authorizationCode},
                    new PokemonNetworking.OnPokemonNetworkCallback() {
                        @Override
                        public void onSuccess(String result, Call call, Response response) throws IOException {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String code = jsonObject.getString("code");
                                if (code.equals("1")) {
                                    // Type 1 keeps the returned code for authorizedButton and
                                    // leaves the screen open; other types close it on success.
                                    if (authorizationType == 1) {
                                        androidAuthorizationCode = jsonObject.getString("android_authorization_code");
                                    } else {
                                        // 类型 2、3：统一授权已确认或取消，关闭授权界面
                                        getView().getActivity().finish();
                                    }
                                } else {
                                    // A code other than "1" shows the server message and closes
                                    // the screen whatever the type.
                                    Toast.makeText(getView().getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                    getView().getActivity().finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, IOException e) {
                            // On network failure the screen stays open, so the user can press
                            // again.
                            Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_network_connection_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Starts an avatar request and returns the user_info preferences at once, before any reply
     * arrives.
     */
    public SharedPreferences getUserInfo() {

        final String uid = userInfo.getString("uid", null);
        final String androidToken = userInfo.getString("android_token", null);

        if (uid != null && androidToken != null) {
            PokemonNetworking pokemonNetworking = new PokemonNetworking();
            pokemonNetworking.postAsync(
                    getHttpInterface.getUserInfo(),
                    new String[]{"uid", uid, "android_token", androidToken},
                    new PokemonNetworking.OnPokemonNetworkCallback() {
                        @Override
                        public void onSuccess(String result, Call call, Response response) throws IOException {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // "data" holds a nested JSON string parsed in a second step; an
                                // empty head_portrait keeps the current avatar.
                                final String data = jsonObject.getString("data");
                                jsonObject = new JSONObject(data);
                                String head_portrait = jsonObject.getString("head_portrait");
                                if(!head_portrait.equals("")){
                                    getView().setUserHeadPortrait(head_portrait);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, IOException e) {
                            Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_network_connection_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        return userInfo;
    }


    @Override
    public void backFunction() {
        // In unified mode back does not close directly; the screen closes when the type-3 reply
        // arrives, accepted or rejected.
        if (formGeneralAuthorized) {
            // 授权类型 3：取消授权
            generateAuthorizationCode(3);
        } else {
            // In web-redirect mode back opens the main screen before closing.
            if (formUrlAuthorized) {
                getView().mStartActivity(FragmentMainActivity.class);
            }
            getView().getActivity().finish();
        }
    }

    @Override
    public void authorizedButton() {
        // Web-redirect confirmation waits for the type-1 code; unified mode needs none.
        if (androidAuthorizationCode == null && !formGeneralAuthorized) {
            Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_wait_app_get_token), Toast.LENGTH_SHORT).show();
        } else {

            if (formUrlAuthorized) {

                // Empty when no access password is stored, giving "pwd=" in the URL.
                final String password = accessPasswordInfo.getString("password", "");

                // Builds home?pwd=...&token=...; only the password is encoded, so "a b&c" becomes
                // "a%20b%26c", while the token is appended as received.
                Uri uri = Uri.parse(getHttpInterface.getHttpHome() + "?" + "pwd=" + Uri.encode(password) + "&" + "token=" + androidAuthorizationCode);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                getView().mStartActivity(intent);

                getView().getActivity().finish();

            } else if (formGeneralAuthorized) {
                // 授权类型 2：确认统一授权
                generateAuthorizationCode(2, generalAuthorizedToken);
            }
        }
    }

    /**
     * In unified mode this matches back; otherwise it closes without opening the main screen,
     * unlike back in web-redirect mode.
     */
    @Override
    public void cancelAuthorizedButton() {
        if (formGeneralAuthorized) {
            generateAuthorizationCode(3);
        } else {
            getView().getActivity().finish();
        }
    }

    @Override
    public MvpController getMvpController() {
        return null;
    }

    /**
     * Supplies LoginActivityContract.emptyView to the base class.
     */
    @Override
    protected LoginActivityContract.IView getEmptyView() {
        return LoginActivityContract.emptyView;
    }
}
