package cn.welvalor.lightmusic.activity.FansActivity;

import android.view.View;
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

public class FansActivityPresenter extends BaseMvpPresenter<FansActivityContract.IView> implements FansActivityContract.IPresenter {


    private final GetHttpInterface getHttpInterface = new GetHttpInterface();
    private int chatNum = 0;
    private int notificationNum = 0;

    public FansActivityPresenter(FansActivityContract.IView view) {
        super(view);
    }

    @Override
    protected FansActivityContract.IView getEmptyView() {
        return FansActivityContract.emptyView;
    }

    @Override
    public void initGetUserInfo(String uid, String androidToken) {
        new PokemonNetworking().postAsync(getHttpInterface.getUserInfo(),
                new String[]{"uid", uid, "android_token", androidToken},
                new PokemonNetworking.OnPokemonNetworkCallback() {
                    @Override
                    public void onSuccess(String responseStr, Call call, Response response) throws IOException {
                        try {
                            JSONObject data = new JSONObject(responseStr);
                            JSONObject userInfo = new JSONObject(data.getString("data"));

                            String personalCardFocus = userInfo.getString("personal_card_focus"); //关注
                            String personalCardFans = userInfo.getString("personal_card_fans"); //粉丝


                            getView().setFocusAndFansNum(
                                    getView().getLanguage(R.string.str_focus) + " " + personalCardFocus,
                                    getView().getLanguage(R.string.str_fans) + " " + personalCardFans
                            );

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

    @Override
    public void getBubbleNum(String uid) {
        //获取各种消息气泡
        if (uid != null) {
            new PokemonNetworking().postAsync(getHttpInterface.getUnreadNum(),
                    new String[]{"uid", uid},
                    new PokemonNetworking.OnPokemonNetworkCallback() {
                        @Override
                        public void onSuccess(String responseStr, Call call, Response response) throws IOException {
                            try {
                                JSONObject data = new JSONObject(responseStr);

                                int code = data.getInt("code");

                                if (code == 1) {
                                    //总的bubble
                                    int num = data.getInt("num");
                                    //聊天bubble
                                    chatNum = data.getInt("chat_num");
                                    //通知bubble
                                    notificationNum = data.getInt("notification_num");


                                    if (chatNum > 0) {
                                        getView().setChatBubble(String.valueOf(chatNum), View.VISIBLE);
                                    } else {
                                        getView().setChatBubble(String.valueOf(chatNum), View.GONE);
                                        chatNum = 0;
                                    }

                                    if (notificationNum > 0) {
                                        getView().setNotificationBubble(String.valueOf(notificationNum), View.VISIBLE);
                                    } else {
                                        getView().setNotificationBubble(String.valueOf(notificationNum), View.GONE);
                                        notificationNum = 0;
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, IOException e) {

                        }
                    });
        }
    }
}
