/*
 * Sends the registration request and turns the server's reply into view actions. postRegister
 * posts the three values asynchronously to the register address. The callback reads a JSON code
 * field: on success it closes the screen, otherwise it shows a message. The view is fetched
 * through getView() at callback time, and emptyView is what getEmptyView supplies to the base
 * class.
 */
package cn.welvalor.lightmusic.activity.RegisterActivity;

import android.widget.Toast;

import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.mvp.presenter.BaseMvpPresenter;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.network_tools.PokemonNetworking;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivityPresenter extends BaseMvpPresenter<RegisterActivityContract.IView> implements RegisterActivityContract.IPresenter{
    private final GetHttpInterface getHttpInterface = new GetHttpInterface();

    public RegisterActivityPresenter(RegisterActivityContract.IView view) {
        super(view);
    }

    public void postRegister(String username, String password, String email){
        PokemonNetworking pokemonNetworking = new PokemonNetworking();
        // The parameters are a flat array of name, value pairs: three names, each followed by its
        // value.
        pokemonNetworking.postAsync(getHttpInterface.getRegister(), new String[]{
                        "username", username,
                        "password", password,
                        "email", email},
                new PokemonNetworking.OnPokemonNetworkCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) throws IOException {
                        try {
                            JSONObject codeJson = new JSONObject(body);
                            // "1" means success: a long toast, the field contents copied into the
                            // activity result, then finish. "0" shows the server's msg text. Any
                            // other code gives no feedback, and a body without these JSON keys
                            // only prints a stack trace.
                            if ("1".equals(codeJson.getString("code"))) {
                                Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_register_successful), Toast.LENGTH_LONG).show();
                                getView().syncEditText();
                                getView().finish();
                            } else if ("0".equals(codeJson.getString("code"))) {
                                Toast.makeText(getView().getActivity(), codeJson.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e) {
                        // The null check skips the toast when getView() yields a view without an
                        // activity, such as emptyView.
                        if (getView().getActivity() != null) {
                            Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_network_connection_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected RegisterActivityContract.IView getEmptyView() {
        return RegisterActivityContract.emptyView;
    }
}
