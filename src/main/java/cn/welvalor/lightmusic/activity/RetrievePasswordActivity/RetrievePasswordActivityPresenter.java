/*
 * Validates the reset form and talks to the server for the password reset screen. sendEmail checks
 * the address locally, then posts it and reads a JSON reply: "msg" is shown as a toast, and a
 * "code" of "1" moves the view to its reset state. resetPassword checks the two new passwords,
 * then posts email, code and password, and finishes the activity on a "1" reply. The failure paths
 * turn the button that started the request back on.
 */
package cn.welvalor.lightmusic.activity.RetrievePasswordActivity;

import android.widget.Toast;

import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.mvp.presenter.BaseMvpPresenter;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.network_tools.PokemonNetworking;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordActivityPresenter extends BaseMvpPresenter<RetrievePasswordActivityContract.IView> implements RetrievePasswordActivityContract.IPresenter {

    /**
     * Supplies the request URLs for both calls and is held for the presenter's whole life.
     */
    private final GetHttpInterface getHttpInterface = new GetHttpInterface();

    public RetrievePasswordActivityPresenter(RetrievePasswordActivityContract.IView view) {
        super(view);
    }

    @Override
    public void sendEmail(String email) {
        if (checkEmail(email)) {
            // Shown before the request starts, because the reply only arrives later in a callback.
            Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_processing), Toast.LENGTH_LONG).show();
            // The form is given as alternating names and values; here it is a single email field.
            new PokemonNetworking().postAsync(getHttpInterface.retrievePassword(), new String[]{"email", email}, new PokemonNetworking.OnPokemonNetworkCallback() {
                @Override
                public void onSuccess(String body, Call call, Response response) throws IOException {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(body);
                        // "msg" is read before "code", so a reply without "msg" goes straight to
                        // the JSONException branch and re-enables the button without showing a
                        // toast.
                        Toast.makeText(getView().getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        if ("1".equals(jsonObject.getString("code"))) {
                            getView().showResetPasswordState();  //显示重置密码需要的操作框
                        } else {
                            getView().setSendEmailBtn(true);   //重新激活验证码按钮
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getView().setSendEmailBtn(true);    //重新激活验证码按钮
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    getView().setSendEmailBtn(true);    //重新激活验证码按钮
                }
            });
        } else {
            Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_email_format_is_incorrect), Toast.LENGTH_SHORT).show();
            getView().setSendEmailBtn(true);    //重新激活验证码按钮
        }
    }

    @Override
    public void resetPassword(String email, String vcode, String newPassword, String newPassword2) {
        // Disabled first so a second tap cannot send a duplicate request. The mismatch, non-1,
        // unreadable reply and network error paths turn it back on.
        getView().setResetPasswordBtn(false);
        // Examples: "abc" and "abd" fail as unequal; "" and "" are equal but fail as empty; "abc"
        // twice passes. Email and code are posted as typed.
        if (!newPassword.equals(newPassword2) || "".equals(newPassword)) {       //检查新密码格式
            Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_new_password_failed), Toast.LENGTH_SHORT).show();
            getView().setResetPasswordBtn(true);
        } else {
            // Three fields, as name and value pairs: email, code and password. newPassword2 is
            // only used in the check above.
            new PokemonNetworking().postAsync(getHttpInterface.resetPassword(), new String[]{"email", email, "code", vcode, "password", newPassword}, new PokemonNetworking.OnPokemonNetworkCallback() {
                @Override
                public void onSuccess(String body, Call call, Response response) throws IOException {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(body);
                        Toast.makeText(getView().getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        if ("1".equals(jsonObject.getString("code"))) {
                            // A "1" reply closes the screen through the view's activity, so the
                            // button is left disabled.
                            getView().getActivity().finish();     //密码重置成功，关闭密码重置的Activity
                        } else {
                            getView().setResetPasswordBtn(true);   //重新激活重置密码按钮
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getView().setResetPasswordBtn(true);    //重新激活重置密码按钮
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    getView().setResetPasswordBtn(true);    //重新激活重置密码按钮
                }
            });
        }
    }

    /**
     * matches() tests the whole string, so leading or trailing spaces make it fail. The part before
     * "@" is letters and digits, at least two, with single "-", "|" or "." between them; it is
     * written without nested repetition, so a long run that is no address fails at once.
     */
    public boolean checkEmail(String text) {
        String check = "^(?![a-z0-9A-Z]@)[a-z0-9A-Z]+([-|\\.][a-z0-9A-Z]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        // Compiled again on every call.
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(text);
        return matcher.matches();
    }

    @Override
    protected RetrievePasswordActivityContract.IView getEmptyView() {
        return RetrievePasswordActivityContract.emptyView;
    }
}
