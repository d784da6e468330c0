/*
 * Loads the user's messages from the server, turns the JSON reply into list rows and hands them to
 * the view; it also sends delete requests for single messages. Both requests post uid and
 * android_token, read from the user_info preferences at call time. One list instance,
 * messageTempLists, is shared by the adapter and the view's listeners, so rows the activity
 * removes also leave the adapter's data. The load callbacks and the delete error callback check
 * getView().getActivity() for null before touching the screen.
 */
package cn.welvalor.lightmusic.activity.MyMessageActivity;

import android.content.SharedPreferences;
import android.widget.Toast;

import cn.welvalor.lightmusic.MyMessageListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.mvp.presenter.BaseMvpPresenter;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.network_tools.PokemonNetworking;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息-控制器
 */

public class MyMessageActivityPresenter extends BaseMvpPresenter<MyMessageActivityContract.IView> implements MyMessageActivityContract.IPresenter {
    //ListView的数据适配器
    private MyMessageAdapter myMessageAdapter;
    //消息对象
    private MyMessageListView myMessageListView;
    // 包装集合
    private final List<MyMessageListView> messageTempLists = new ArrayList<>();
    // get请求类
    private final GetHttpInterface getHttpInterface = new GetHttpInterface();
    //id
    private final SharedPreferences userInfo;

    /**
     * The preferences are fetched once here through the view, so getView() must return the real
     * activity at construction; the stored values are read again on each request.
     */
    public MyMessageActivityPresenter(MyMessageActivityContract.IView v) {
        super(v);
        userInfo = getView().getSharedPreferences("user_info");
    }

    @Override
    public void getMyMessage() {
        // A missing uid or token is passed as null inside the parameter array, which lists names
        // and values in turn.
        String uid = userInfo.getString("uid",null);
        String androidToken = userInfo.getString("android_token",null);
        PokemonNetworking networking = new PokemonNetworking();
        networking.postAsync(getHttpInterface.getSystemMessages(),
                new String[]{"uid",uid,"android_token",androidToken},
                new PokemonNetworking.OnPokemonNetworkCallback() {
            @Override
            public void onSuccess(String requestBack, Call call, Response response) throws IOException {
                // The screen was left before the reply came: there is no list to fill.
                if (getView().getActivity() == null) {
                    return;
                }
                try {
                    // The reply must be a JSON array of objects. A missing key or a non-int value
                    // throws and ends the loop. Rows already added stay in the list, no adapter is
                    // set, and a toast tells the user.
                    JSONArray jsonArray = new JSONArray(requestBack);
                    // An empty array adds no rows but still sets an empty adapter and attaches the
                    // listeners.
                    for (int i = 0;i < jsonArray.length();i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        //存入消息集合
                        myMessageListView = new MyMessageListView(jsonObject.getInt("id"),
                                jsonObject.getString("content"),
                                jsonObject.getInt("comment_result"),
                                jsonObject.getInt("unread"),
                                jsonObject.getInt("state"),
                                jsonObject.getInt("time"),
                                jsonObject.getInt("show")
                        );
                        messageTempLists.add(myMessageListView);
                    }

                    //实例化ListView的数据适配器
                    myMessageAdapter = new MyMessageAdapter(getView().getActivity(),R.layout.message_horizontal_list, messageTempLists);
                    //为ListView设置适配器
                    getView().setAdapter(myMessageAdapter);

                    // The listeners get the same list and adapter, so a delete through the swipe
                    // menu changes what the adapter shows.
                    getView().addLeftSlideMenu(myMessageAdapter,messageTempLists);
                    getView().addClickListener(messageTempLists);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_unknown_mistake), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                // With the screen gone, a failed load is dropped silently.
                if (getView().getActivity() != null) {
                    Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_network_connection_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void deleteNotification(int id) {
        // The id is turned into text for deleteMyComment; uid and token go in the same name-value
        // array as the load request.
        final String uid = userInfo.getString("uid",null);
        final String androidToken = userInfo.getString("android_token",null);
        PokemonNetworking networking = new PokemonNetworking();
        networking.postAsync(getHttpInterface.deleteMyComment(String.valueOf(id)),
                new String[]{"uid",uid,"android_token",androidToken},
                new PokemonNetworking.OnPokemonNetworkCallback() {
                    @Override
                    public void onSuccess(String requestBack, Call call, Response response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(requestBack);
                            String code = jsonObject.getString("code");
                            // A code of "1" shows the server's msg; any other code shows the
                            // generic error text. A reply that fails to parse or lacks code or msg
                            // only prints a stack trace and shows nothing.
                            if ("1".equals(code)){
                                Toast.makeText(getView().getActivity(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_unknown_mistake), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The row is already gone from the list, so a failed delete must say so.
                    @Override
                    public void onError(Call call, IOException e) {
                        if (getView().getActivity() != null) {
                            Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_network_connection_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected MyMessageActivityContract.IView getEmptyView() {
        // Supplies the contract's do-nothing view to the base presenter.
        return MyMessageActivityContract.emptyView;
    }

}
