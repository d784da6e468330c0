/*
 * Runs the QQ sign-in chain for the account screen and stores the account it yields. qqLogin
 * starts the SDK login, and the activity forwards the result to qqListener. On success that
 * listener sets the token, fetches the QQ profile, then the union id, and checkQQUnionID posts the
 * open and union ids to the server. A reply with code "1" saves the account to user_info and then
 * returns a result or opens the main page, depending on mFromActivity. A reply with code "0" shows
 * the server message and, unless its type is "password", opens QqBindActivity with the QQ profile.
 * The Tencent instance, the editor and mFromActivity are shared along this chain.
 */
package cn.welvalor.lightmusic.activity.AccountNumberActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.FragmentMainActivity;
import cn.welvalor.lightmusic.activity.QQBindActivity.QQIUiListener;
import cn.welvalor.lightmusic.activity.QQBindActivity.QqBindActivity;
import cn.welvalor.lightmusic.mvp.MvpController;
import cn.welvalor.lightmusic.mvp.presenter.BaseMvpPresenter;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.network_tools.PokemonNetworking;

import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountNumberActivityPresenter extends BaseMvpPresenter<AccountNumberActivityContract.IView> implements AccountNumberActivityContract.IPresenter {

    /**
     * Supplies the checkQQBind address that checkQQUnionID posts to.
     */
    private final GetHttpInterface getHttpInterface = new GetHttpInterface();

    /**
     * Editor for user_info, set by initPresenter; null until then, and the success branch of
     * checkQQUnionID writes the account through it.
     */
    private SharedPreferences.Editor userEditor;

    private UserInfo qqInfo;
    private Tencent mTencent;
    /**
     * Simple class name of the screen that began the login, set by qqLogin; only "LoginActivity"
     * or "AccountNumberActivity" lead anywhere after a successful login.
     */
    private String mFromActivity;

    public AccountNumberActivityPresenter(AccountNumberActivityContract.IView iView) {
        super(iView);
    }

    @Override
    public void initPresenter() {
        userEditor = getView().getSharedPreferencesEditor("user_info");
    }

    @Override
    public void initTencent() {
        if (mTencent == null){
            // Created once and reused; later calls keep the instance bound to the first activity.
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getView().getActivity());
        }
    }

    @Override
    public void qqLogin(String cla_name) {
        mFromActivity = cla_name;
        // Requests the get_user_info scope; the result arrives through the activity's
        // onActivityResult, which passes it to qqListener.
        mTencent.login(getView().getActivity(), "get_user_info", qqListener);
    }

    /*
     *   QQ第三方登录过程
     *
     * */
    private final IUiListener qqListener = new QQIUiListener(){
        @Override
        protected void doComplete(JSONObject json){
            try {
                // Only ret 0 continues; any other value ends the chain silently, and a missing key
                // is only printed.
                if(json.getInt("ret") == 0){
                    String access_token = json.getString("access_token"),
                            expires_in = json.getString("expires_in"),
                            open_id = json.getString("openid");
                    // The open id and token are set before getQQToken is read, because the
                    // UserInfo built next takes its credentials from that token.
                    mTencent.setOpenId(open_id);
                    mTencent.setAccessToken(access_token, expires_in);
                    qqInfo = new UserInfo(getView().getActivity(), mTencent.getQQToken());
                    qqInfo.getUserInfo(new IUiListener(){
                        @Override
                        public void onComplete(Object obj) {
                            Log.v("【是否进入】", "进入了");
                            try{
                                JSONObject QQInfo = (JSONObject) obj;
                                String open_id = mTencent.getOpenId();
                                //拉取用户信息成功，继续获取Union ID
                                checkQQOpenID(open_id, QQInfo);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // Profile errors, cancels and warnings are ignored, so the chain simply
                        // stops.
                        @Override
                        public void onError(UiError uiError) {

                        }
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onWarning(int code) {

                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public IUiListener getQqListener() {
        return qqListener;
    }
    /*
     *   获取Union_ID后检查绑定
     *
     * */
    private void checkQQOpenID(final String openID, final JSONObject QQInfo) {
        UnionInfo unionInfo = new UnionInfo(getView().getActivity(), mTencent.getQQToken());
        unionInfo.getUnionId(new IUiListener(){

            @Override
            public void onComplete(Object o) {
                // A null reply and a reply without "unionid" both end with the same "no union id"
                // toast.
                if (o != null){
                    @SuppressWarnings("ConstantConditions")
                    JSONObject jsonObject = (JSONObject) o;
                    try {
                        String union_id = jsonObject.getString("unionid");
                        checkQQUnionID(union_id, openID, QQInfo);
                    } catch (Exception e){
                        Toast.makeText(getView().getActivity(), "no union id",
                                Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(getView().getActivity(), "no union id",
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(UiError e) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onWarning(int code) {

            }
        });
    }

    /*
     *   检查Union ID是否已经存在数据库
     *
     * */
    private void checkQQUnionID(String union_id, String open_id, JSONObject QQInfo) {
        Log.v("【UNION_ID】", union_id);
        Log.v("【OPEN_ID】", open_id);
        Log.v("【QQ_INFO】", String.valueOf(QQInfo));
        // Parameters are given as alternating names and values: qq_open_id, then its value, then
        // qq_union_id, then its value.
        new PokemonNetworking().postAsync(getHttpInterface.checkQQBind(),
                        new String[]{"qq_open_id", open_id, "qq_union_id", union_id},
                        new PokemonNetworking.OnPokemonNetworkCallback(){

                    @Override
                    public void onSuccess(String body, Call call, Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            // code is compared as a string; a reply with any value other than "1"
                            // or "0" does nothing.
                            if ("1".equals(jsonObject.getString("code"))){
                                //登陆成功
                                // A page left before the reply has no Activity: the account is still
                                // saved, but nothing is shown or opened.
                                if (getView().getActivity() != null){
                                    Toast.makeText(getView().getActivity(),
                                            getView().getLanguage(R.string.str_login_successful),
                                            Toast.LENGTH_SHORT).show();
                                }

                                // Stored as android_token together with uid and username, the
                                // three keys the account screen checks for automatic login on its
                                // next start.
                                userEditor.putString("android_token", jsonObject.getString("android_login_token"));

                                userEditor.putString("uid", jsonObject.getString("uid"));
                                userEditor.putString("username", jsonObject.getString("user_name"));
                                userEditor.putString("register_ip", jsonObject.getString("register_ip"));
                                userEditor.putString("register_time", jsonObject.getString("register_time"));
                                userEditor.putString("email", jsonObject.getString("email"));
                                userEditor.putString("v_email", jsonObject.getString("v_email"));
                                userEditor.putString("head_portrait", jsonObject.getString("head_portrait"));
                                userEditor.putString("level", jsonObject.getString("level"));
                                // If any of these fields is missing, getString throws before
                                // apply, and the catch below shows the connection-failed message.
                                userEditor.apply();

                                // Started from LoginActivity, the view returns RESULT_OK; started
                                // from this screen, it opens the main page and finishes so Back
                                // does not come here; any other name only saves the account.
                                if (mFromActivity.equals("LoginActivity")){
                                    getView().mSetResult();
                                } else if (mFromActivity.equals("AccountNumberActivity") && getView().getActivity() != null){
                                    getView().mStartActivity(FragmentMainActivity.class);
                                    getView().getActivity().finish();
                                }
                            } else if ("0".equals(jsonObject.getString("code")) && getView().getActivity() != null){
                                Toast.makeText(getView().getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                //登陆失败
                                if (!"password".equals(jsonObject.getString("type"))){
                                    String qq_image = QQInfo.getString("figureurl_2"), qq_nickname = QQInfo.getString("nickname");

                                    Intent intent = new Intent(getView().getActivity(), QqBindActivity.class);
                                    intent.putExtra("qq_image", qq_image);
                                    intent.putExtra("qq_nickname", qq_nickname);
                                    intent.putExtra("qq_open_id", mTencent.getOpenId());
                                    intent.putExtra("qq_union_id", union_id);
                                    getView().mStartActivity(intent);
                                }
                            }

                        } catch (JSONException e) {
                            // A JSON error here also covers a well-formed reply missing an
                            // expected key, and the user sees it as a connection failure.
                            e.printStackTrace();
                            if (getView().getActivity() != null){
                                Toast.makeText(getView().getActivity(),
                                        getView().getLanguage(R.string.str_network_connection_failed),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e) {
                        if (getView().getActivity() != null){
                            Toast.makeText(getView().getActivity(),
                                    getView().getLanguage(R.string.str_network_connection_failed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected AccountNumberActivityContract.IView getEmptyView() {
        return AccountNumberActivityContract.emptyView;
    }

    @Override
    public MvpController getMvpController() {
        return null;
    }

}
