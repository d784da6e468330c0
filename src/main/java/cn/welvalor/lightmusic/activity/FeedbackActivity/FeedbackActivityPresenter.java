/*
 * Sends the user's feedback to a server and reacts to the reply. initPresenter must run first,
 * since it loads the "user_info" preferences from which sendFeedback reads the uid and
 * android_token. Those two values and the text are posted asynchronously, and the callbacks show a
 * toast through the view and, on success, close the activity.
 */
package cn.welvalor.lightmusic.activity.FeedbackActivity;

import android.content.SharedPreferences;
import android.widget.Toast;

import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.mvp.presenter.BaseMvpPresenter;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.network_tools.PokemonNetworking;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class FeedbackActivityPresenter extends BaseMvpPresenter<FeedbackActivityContract.IView> implements FeedbackActivityContract.IPresenter{
    private SharedPreferences userInfo;
    private final GetHttpInterface getHttpInterface = new GetHttpInterface();

    public FeedbackActivityPresenter(FeedbackActivityContract.IView iView) {
        super(iView);
    }

    @Override
    public void initPresenter() {
        userInfo = getView().getSharedPreferences("user_info");
    }

    @Override
    public void sendFeedback(String content) {
        // A missing key yields null, which is still placed into the request array.
        String uid = userInfo.getString("uid", null);
        String android_token = userInfo.getString("android_token", null);

        PokemonNetworking pokemonNetworking = new PokemonNetworking();
        // The array alternates field names and values, so each name must sit directly before its
        // value.
        pokemonNetworking.postAsync(getHttpInterface.feedback(), new String[]{"uid", uid, "android_token", android_token, "content", content}, new PokemonNetworking.OnPokemonNetworkCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    // Only a code of "1" counts as success: the server's msg is shown and the
                    // screen closes, while any other code shows the generic unknown-mistake text.
                    // Malformed JSON or a missing field throws, and the catch only prints the
                    // trace, so the user sees no message.
                    if("1".equals(code)){
                        Toast.makeText(getView().getActivity(), jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                        getView().getActivity().finish();
                    }else {
                        Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_unknown_mistake),Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // A network failure is reported, unless the screen was left meanwhile (no activity).
            @Override
            public void onError(Call call, IOException e) {
                if (getView().getActivity() != null) {
                    Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_network_connection_failed),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected FeedbackActivityContract.IView getEmptyView() {
        return FeedbackActivityContract.emptyView;
    }
}
