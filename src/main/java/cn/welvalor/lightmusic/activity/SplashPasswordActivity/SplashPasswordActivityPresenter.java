/*
 * Posts a password to the check endpoint and acts on the code in the JSON reply. Code 1 saves the
 * password under access_password and opens the account screen, code 2 opens the main screen
 * without saving, and any other code shows a validation-failed toast. Unreadable replies and
 * network errors show a connection-failed toast. Both success branches start the next screen and
 * then finish the current Activity.
 */
package cn.welvalor.lightmusic.activity.SplashPasswordActivity;

import android.content.SharedPreferences;
import android.widget.Toast;

import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.activity.AccountNumberActivity.AccountNumberActivity;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.FragmentMainActivity;
import cn.welvalor.lightmusic.mvp.presenter.BaseMvpPresenter;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.network_tools.PokemonNetworking;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class SplashPasswordActivityPresenter extends BaseMvpPresenter<SplashPasswordActivityContract.IView> implements SplashPasswordActivityContract.IPresenter {
    private final GetHttpInterface getHttpInterface = new GetHttpInterface();
    /**
     * Taken from the view when the presenter is built, after super(mvpView) has run. The Activity
     * reads the password key from this same file on start.
     */
    private final SharedPreferences.Editor accessPasswordEditor = getView().getSharedPreferencesEditor("access_password");

    public SplashPasswordActivityPresenter(SplashPasswordActivityContract.IView mvpView) {
        super(mvpView);
    }

    @Override
    public void checkAccessPassword(String password) {
        PokemonNetworking networking = new PokemonNetworking();
        // The password is sent as the pwd form field. An empty string is sent unchanged.
        networking.postAsync(getHttpInterface.checkAccessPassword(), new String[]{"pwd", password}, new PokemonNetworking.OnPokemonNetworkCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) throws IOException {
                try {
                    JSONObject js = new JSONObject(body);
                    String code = js.getString("code");
                    if ("1".equals(code)) {
                        // Only a code 1 reply stores the password, so the next launch sends it
                        // automatically.
                        accessPasswordEditor.putString("password", password);
                        accessPasswordEditor.apply();
                        startNextActivity(AccountNumberActivity.class);
                    } else if ("2".equals(code)) {
                        // Code 2 moves on without storing anything.
                        startNextActivity(FragmentMainActivity.class);
                    } else {
                        Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_validation_failed), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A bad or incomplete reply is reported as a connection failure. The toast
                    // shows only while the view still has an Activity.
                    if (getView().getActivity() != null) {
                        Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_network_connection_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_network_connection_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startNextActivity(Class<?> clazz) {
        //开启下一个界面
        getView().mStartActivity(clazz);
        //销毁此Activity
        getView().getActivity().finish();
    }

    @Override
    protected SplashPasswordActivityContract.IView getEmptyView() {
        return SplashPasswordActivityContract.emptyView;
    }
}
