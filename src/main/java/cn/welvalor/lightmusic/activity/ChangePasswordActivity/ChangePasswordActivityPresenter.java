/*
 * Performs a two-step password change for the user whose uid is stored in the "user_info"
 * preferences. passwordVerification posts the uid and the hashed old password. Only a reply whose
 * code is "1" leads on to postChangePassword, which validates the new password locally, hashes it
 * with MD5 then SHA1 and posts it with the saved android_token. initPresenter must run first,
 * because both steps read the preferences it loads. Outcomes are reported through toasts built
 * from the view's Activity and strings.
 */
package cn.welvalor.lightmusic.activity.ChangePasswordActivity;

import android.content.SharedPreferences;
import android.widget.Toast;

import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.activity.AccountNumberActivity.AccountNumberActivity;
import cn.welvalor.lightmusic.mvp.presenter.BaseMvpPresenter;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.network_tools.PokemonNetworking;
import cn.welvalor.lightmusic.tool.MD5;
import cn.welvalor.lightmusic.tool.SHA1;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivityPresenter extends BaseMvpPresenter<ChangePasswordActivityContract.IView> implements ChangePasswordActivityContract.IPresenter {

    private final GetHttpInterface gethttpInterface = new GetHttpInterface();
    /**
     * Loaded once in initPresenter; supplies uid and android_token, while the editor is used only
     * to wipe the whole file.
     */
    private SharedPreferences userInfo;
    private SharedPreferences.Editor userEditor;

    public ChangePasswordActivityPresenter(ChangePasswordActivityContract.IView mView) {
        super(mView);
    }

    @Override
    public void initPresenter() {
        userInfo = getView().getSharedPreferences("user_info");
        userEditor = getView().getSharedPreferencesEditor("user_info");
    }

    @Override
    public void passwordVerification(final String oldPassword, final String newPassword, final String newPassword2) {
        // Null if no uid was saved; it goes into the request array unchanged.
        final String uid = userInfo.getString("uid", null);
        String url = gethttpInterface.getPasswordVerification();
        // The array alternates field names and values: uid, then password.
        new PokemonNetworking().postAsync(url, new String[]{"uid", uid, "password", oldPassword},
                new PokemonNetworking.OnPokemonNetworkCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) throws IOException {
                        try {
                            JSONObject json = new JSONObject(body);
                            // getString converts a numeric code to text, so a reply of 1 also
                            // matches; a reply that is not JSON or lacks "code" lands in the catch
                            // and only prints a trace, with no toast.
                            if ("1".equals(json.getString("code"))) {
                                postChangePassword(uid, newPassword, newPassword2);
                            } else {
                                Toast.makeText(getView().getActivity(),
                                        getView().getLanguage(R.string.str_old_password_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e) {
                        Toast.makeText(getView().getActivity(),
                                getView().getLanguage(R.string.str_network_connection_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Reached only after the server accepts the old password. The format check comes before the
     * equality check, so a badly formed first entry reports its format message even when the two
     * entries differ. A failed format check shows only checkFormat's own toast.
     */
    private void postChangePassword(String uid, String newPassword, String newPassword2) {
        if (checkFormat(newPassword)) {
            if (newPassword.equals(newPassword2)) {
                try {
                    // Hashed only after both checks pass, so the space and length rules apply to
                    // the plain text.
                    newPassword = SHA1.stringSHA1(MD5.stringMD5(newPassword));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String android_token = userInfo.getString("android_token", null);
                String url = gethttpInterface.getChangePassword();
                new PokemonNetworking().postAsync(url, new String[]{"uid", uid, "password", newPassword, "android_token", android_token},
                        new PokemonNetworking.OnPokemonNetworkCallback() {
                            @Override
                            public void onSuccess(String body, Call call, Response response) throws IOException {
                                try {
                                    JSONObject json = new JSONObject(body);
                                    // The server's msg is shown and the screen closes.
                                    if ("1".equals(json.getString("code"))) {//登录有效
                                        Toast.makeText(getView().getActivity(), json.getString("msg"),
                                                Toast.LENGTH_SHORT).show();
                                        getView().finish();
                                    } else {
                                        // Any other code clears every key in user_info, uid and
                                        // token included, then shows msg, opens
                                        // AccountNumberActivity and closes this screen.
                                        userEditor.clear();
                                        userEditor.apply();
                                        Toast.makeText(getView().getActivity(), json.getString("msg"),
                                                Toast.LENGTH_SHORT).show();
                                        getView().mStartActivity(AccountNumberActivity.class);
                                        getView().finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Call call, IOException e) {
                                Toast.makeText(getView().getActivity(),
                                        getView().getLanguage(R.string.str_network_connection_failed),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                Toast.makeText(getView().getActivity(),
                        getView().getLanguage(R.string.str_new_password_failed),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rules apply in order, each with its own toast: "   " is empty once spaces are removed and
     * fails as missing; "ab cd" fails on the space; "abc" fails at length 3; "abcd" passes. Only
     * the space character is checked, not other whitespace.
     */
    private boolean checkFormat(String password) {
        if (password.replace(" ", "").equals("")) {
            Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_input_password), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (password.contains(" ")) {
            Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_password_cannot_spaces), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (password.length() < 4) {
            Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_password_less_then_4), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Hands the base class the contract's no-op view.
     */
    @Override
    protected ChangePasswordActivityContract.IView getEmptyView() {
        return ChangePasswordActivityContract.emptyView;
    }
}
