package cn.welvalor.lightmusic.activity.FragmentMainActivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import cn.welvalor.lightmusic.ActivityCollector;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.activity.AccountNumberActivity.AccountNumberActivity;
import cn.welvalor.lightmusic.activity.BrowserActivity.BrowserActivity;
import cn.welvalor.lightmusic.activity.FansActivity.FansActivity;
import cn.welvalor.lightmusic.activity.LoginActivity.LoginActivity;
import cn.welvalor.lightmusic.activity.MyCollectActivity.MyCollectActivity;
import cn.welvalor.lightmusic.activity.MyCommentActivity.MyCommentActivity;
import cn.welvalor.lightmusic.activity.MyMessageActivity.MyMessageActivity;
import cn.welvalor.lightmusic.activity.RecommendActivity.RecommendActivity;
import cn.welvalor.lightmusic.activity.SystemActivity.SystemActivity;
import cn.welvalor.lightmusic.mvp.presenter.BaseMvpPresenter;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.network_tools.PokemonNetworking;
import cn.welvalor.lightmusic.tool.PathConstant;

import java.io.IOException;
import java.io.Serializable;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the main screen. It checks the stored login against the server, refreshes the
 * drawer's user info, posts pushed messages as notifications and keeps the unread bubble count.
 */
public class FragmentMainActivityPresenter extends BaseMvpPresenter<FragmentMainActivityContract.IView> implements FragmentMainActivityContract.IPresenter{

    private static final String TAG = "【FragmentMainActivityPresenter】";
    private NotificationManager manager;
    private SharedPreferences.Editor userEditor;
    private SharedPreferences userInfo;
    private final GetHttpInterface getHttpInterface = new GetHttpInterface();
    public FragmentMainActivityPresenter(FragmentMainActivityContract.IView view) {
        super(view);
    }

    /**
     * Must run before any other method here. userInfo, userEditor and manager stay null until this
     * runs. Both prefs come from the same "user_info" file, so the editor writes what userInfo
     * reads.
     */
    @Override
    public void initPresenter() {
        userInfo = getView().getSharedPreferences("user_info");
        userEditor = getView().getSharedPreferencesEditor("user_info");
        manager = getView().getNotificationManager();
    }

    /**
     * Does nothing when no uid is stored, so a logged-out user sends no request. android_token may
     * still be null and is posted as it is.
     */
    @Override
    public void authenticateUsers() {
        Log.v(TAG,"验证用户授权信息");
        String uid = userInfo.getString("uid",null);
        String android_token = userInfo.getString("android_token",null);
        String username = userInfo.getString("username",null);
        if(uid != null)
        {
            PokemonNetworking postPokemonNetworking = new PokemonNetworking();
            postPokemonNetworking.postAsync(getHttpInterface.authenticateUsers(),
                    new String[]{"uid",uid,"android_token", android_token}, new PokemonNetworking.OnPokemonNetworkCallback() {
                        @Override
                        public void onSuccess(String response, Call call, Response okResponse) throws IOException {
                            try {
                                JSONObject userToken = new JSONObject(response);
                                // The session is no longer valid. All stored user fields are wiped
                                // before the activity switch, so the account screen starts with no
                                // uid.
                                if("offline".equals(userToken.getString("msg")))
                                {
                                    userEditor.clear();
                                    userEditor.apply();
                                    Toast.makeText(getView().getActivity(),getView().getLanguage(R.string.str_user_verification_expired),Toast.LENGTH_SHORT).show();
                                    ActivityCollector.finishAll();
                                    getView().mStartActivity(AccountNumberActivity.class);
                                }
                                else
                                {
                                    //授权安卓客户端
                                    if(!userToken.getString("pc_token").equals(""))
                                    {
                                        Intent intent = new Intent(getView().getActivity(), LoginActivity.class);
                                        intent.putExtra("formGeneralAuthorized",true);
                                        intent.putExtra("generalAuthorizedToken",userToken.getString("pc_token"));
                                        intent.putExtra("androidAuthorizationType",userToken.getString("android_authorization_type"));
                                        getView().getActivity().overridePendingTransition(R.anim.activity_slip_bottom_show,0);
                                        getView().mStartActivity(intent);
                                    }
                                    //初始化用户的头像
                                    // A fresh editor for this reply, so the puts of a reply that
                                    // breaks off are dropped with it, not applied by a later apply.
                                    SharedPreferences.Editor userEditor = userInfo.edit();
                                    userEditor.putString("head_portrait",userToken.getString("head_portrait"));
                                    userEditor.putString("personal_card_sex",userToken.getString("personal_card_sex"));
                                    userEditor.putString("personal_card_provinces",userToken.getString("personal_card_provinces"));
                                    userEditor.putString("personal_card_cities",userToken.getString("personal_card_cities"));
                                    userEditor.putString("personal_card_area",userToken.getString("personal_card_area"));
                                    userEditor.putString("personal_card_brief",userToken.getString("personal_card_brief"));
                                    userEditor.putString("personal_card_age",userToken.getString("personal_card_age"));
                                    userEditor.putString("is_bind_qq",userToken.getString("is_bind_qq"));
                                    // One apply covers every profile field. If a field is missing,
                                    // getString throws before this line and none of the values are
                                    // applied.
                                    userEditor.apply();
                                    getView().updateLeftNavUserInfo(username,userToken.getString("personal_card_focus"),userToken.getString("personal_card_fans"),userToken.getString("points_num"),userToken.getString("level"),userToken.getString("head_portrait"));

                                    // "message" holds a JSON array encoded as a string, so it is
                                    // parsed a second time. An empty array posts nothing. Each
                                    // entry's index is passed on as i, which keeps the
                                    // notifications in one response apart.
                                    String message = userToken.getString("message");
                                    JSONArray messages = new JSONArray(message);
                                    if(messages.length() > 0)
                                    {
                                        for(int i=0;i<messages.length();i++)
                                        {
                                            JSONObject messageItem =messages.getJSONObject(i);
                                            String title = messageItem.getString("title");
                                            String content = messageItem.getString("content");
                                            String url = messageItem.getString("url");
                                            String push_type = messageItem.getString("push_type");
                                            int browser_option = messageItem.getInt("browser_option");
                                            initNotificationMessagePush(title,content,url,browser_option,push_type,i);
                                        }
                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // A network failure is ignored, and the stored user data stays as it was.
                        @Override
                        public void onError(Call call, IOException error) {

                        }
                    });
        }

    }

    /**
     * Asks for the unread count of the stored uid. Nothing happens without a uid. Only code 1
     * touches the badge; any other code leaves it unchanged.
     */
    @Override
    public void getBubbleNum() {
        String uid = userInfo.getString("uid",null);
        //获取未阅读信息数量
        if(uid != null)
        {
            PokemonNetworking postGetTabUnreadNum = new PokemonNetworking();
            postGetTabUnreadNum.postAsync(
                    getHttpInterface.getUnreadNum(),
                    new String[]{"uid",uid},
                    new PokemonNetworking.OnPokemonNetworkCallback() {
                        @Override
                        public void onSuccess(String response, Call call, Response okResponse) throws IOException {
                            try {
                                JSONObject tabUnreadNum = new JSONObject(response);
                                if(tabUnreadNum.getInt("code")==1)
                                {

                                    int num = tabUnreadNum.getInt("num");
                                    // A count of zero or less resets the number to 0 and hides the
                                    // bubble with GONE, so it takes no layout space.
                                    if(num>0)
                                    {
                                        getView().setMainBubbleNum(num);
                                        getView().setBubbleVisible(View.VISIBLE);
                                    }
                                    else
                                    {
                                        getView().setMainBubbleNum(0);
                                        getView().setBubbleVisible(View.GONE);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, IOException error) {

                        }
                    }
            );
        }
    }

    //初始化消息推送
    public void initNotificationMessagePush(String title,String content,String url,int browser_option,String push_type,int i)
    {
        // Builds the target for one pushed message and posts it as a notification. url is either
        // "ACTION:<name>[:args]" for a screen inside the app or any other string, which is opened
        // in BrowserActivity. The browser option is true only when browser_option is 1.
        PendingIntent pendingIntent ;
        String uid = userInfo.getString("uid",null);
        Intent intent = null;
        // After "ACTION", url needs a name part after the first colon. POST and SONG_LIST_DETAIL
        // also read a third part. RECOMMEND reads a third and a fourth, e.g.
        // "ACTION:RECOMMEND:Daily:12" gives title "Daily" and id 12.
        if (url.startsWith("ACTION"))
        {
            String[] url_split = url.split(":");
            // An unknown name matches no case, so intent stays null and nothing is posted.
            switch (url_split[1]) {
                case "SIGN_IN":
                    intent = new Intent(getView().getActivity(), BrowserActivity.class);
                    intent.putExtra("url", "file:///android_asset/signIn/signIn.html");
                    intent.putExtra("option", false);
                    intent.putExtra("long_click", true);
                    intent.putExtra("title", getView().getLanguage(R.string.str_pokemon_sign_in));
                    break;
                case "POST":
                    intent = new Intent(getView().getActivity(), BrowserActivity.class);
                    intent.putExtra("url", (Serializable) PathConstant.generateLegalPath("file:///android_asset/bbs/detail.html",new String[]{"id",url_split[2]}));
                    intent.putExtra("option", false);
                    break;
                case "MY_DATA_CARD":
                    intent = new Intent(getView().getActivity(), FansActivity.class);
                    break;
                case "CHAT_LIST":
                    intent = new Intent(getView().getActivity(), BrowserActivity.class);
                    intent.putExtra("url", "file:///android_asset/personalCard/my_chat.html");
                    intent.putExtra("option", false);
                    intent.putExtra("long_click", true);
                    intent.putExtra("title", getView().getLanguage(R.string.str_chat));
                    break;
                case "USER_CENTER":
                    intent = new Intent(getView().getActivity(), BrowserActivity.class);
                    intent.putExtra("url", "file:///android_asset/userDetails/user_details.html");
                    intent.putExtra("option", false);
                    intent.putExtra("check_network", false);
                    intent.putExtra("long_click", true);
                    intent.putExtra("title", getView().getLanguage(R.string.str_personal_center));
                    break;
                case "BBS_NES_MESSAGE":
                    intent = new Intent(getView().getActivity(), BrowserActivity.class);
                    intent.putExtra("url", "file:///android_asset/personalCard/my_notification.html");
                    intent.putExtra("option", false);
                    intent.putExtra("title",getView().getLanguage(R.string.str_new_news));
                    intent.putExtra("long_click", true);
                    getView().mStartActivity(intent);
                    // opened directly, no notification is posted
                    intent = null;
                    break;
                case "SONG_LIST":
                    intent = new Intent(getView().getActivity(), BrowserActivity.class);
                    intent.putExtra("url", "file:///android_asset/publicSongList/song_list.html");
                    intent.putExtra("option", false);
                    intent.putExtra("long_click", true);
                    intent.putExtra("title", getView().getLanguage(R.string.str_public_song_list));
                    break;
                case "MY_COLLECT":
                    intent = new Intent(getView().getActivity(), MyCollectActivity.class);
                    break;
                case "MY_COMMENT":
                    intent = new Intent(getView().getActivity(), MyCommentActivity.class);
                    break;
                case "MY_MESSAGE":
                    intent = new Intent(getView().getActivity(), MyMessageActivity.class);
                    break;
                case "MY_FANS":
                    // The fans page path needs the stored uid. Without one, intent stays null and
                    // nothing is posted.
                    if(uid!=null)
                    {
                        intent = new Intent(getView().getActivity(), BrowserActivity.class);
                        intent.putExtra("url", (Serializable) PathConstant.generateLegalPath("file:///android_asset/personalCard/my_focus.html",new String[]{"uid",uid,"type","fans"}));
                        intent.putExtra("option", false);
                        intent.putExtra("title",getView().getLanguage(R.string.str_fans));
                        intent.putExtra("long_click",true);
                    }
                    break;
                case "POKEMON_THEATRE":
                    intent = new Intent(getView().getActivity(),BrowserActivity.class);
                    intent.putExtra("url","file:///android_asset/pokemonTheatre/pokemon_theatre.html");
                    intent.putExtra("option", false);
                    intent.putExtra("long_click", true);
                    intent.putExtra("check_network",false);
                    intent.putExtra("title", getView().getLanguage(R.string.str_pokemon_theatre));
                    break;
                case "RECOMMEND":
                    intent= new Intent(getView().getActivity(),RecommendActivity.class);
                    intent.putExtra("title_text",url_split[2]);
                    // A non-numeric fourth part throws NumberFormatException. That ends up in
                    // authenticateUsers' catch, and the remaining messages in that response are
                    // skipped.
                    intent.putExtra("id",Integer.parseInt(url_split[3]));
                    break;
                case "SYSTEM":
                    intent = new Intent(getView().getActivity(),SystemActivity.class);
                    break;
                case "SONG_LIST_DETAIL":
                    intent = new Intent(getView().getActivity(), BrowserActivity.class);
                    intent.putExtra("url", (Serializable) PathConstant.generateLegalPath("file:///android_asset/publicSongList/song_list_detail.html",new String[]{"song_list",url_split[2]}));
                    intent.putExtra("option", false);
                    intent.putExtra("long_click", true);
                    break;

            }
        }
        else
        {
            intent = new Intent(getView().getActivity(), BrowserActivity.class);
            boolean option = (browser_option==1);
            intent.putExtra("url", url);
            intent.putExtra("option", option);
        }
        // intent is null for an unknown action, for BBS_NES_MESSAGE (already opened) and for
        // MY_FANS without a uid.
        if(intent != null)
        {
            // Request code i keeps the PendingIntents of different messages distinct. When a later
            // batch reuses the same i for the same activity, FLAG_UPDATE_CURRENT replaces the old
            // extras.
            pendingIntent = PendingIntent.getActivity(getView().getActivity(), i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification;
            // From Android O on, sound and importance belong to the channel. The older branch sets
            // priority, lights and sound on the notification itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Called for every message. Creating an existing channel id again does not
                // duplicate it and does not change its sound or importance.
                createNotificationChannel("message_notification", "消息通知", NotificationManager.IMPORTANCE_HIGH);
                Notification.Builder builder = new Notification.Builder(getView().getActivity(), "message_notification");
                builder.setSmallIcon(R.mipmap.icon_notifiaction)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setChannelId("message_notification")
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);
                notification = builder.build();

            }else
            {
                notification = new NotificationCompat.Builder(getView().getActivity())
                        .setSmallIcon(R.mipmap.icon_notifiaction)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setPriority(Notification.PRIORITY_MAX)//设置该通知优先级
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)//将AutoCancel设为true后，当你点击通知栏的notification后，它会自动被取消消失,不设置的话点击消息后，notification不会消失
                        .build();
                notification.defaults = Notification.DEFAULT_LIGHTS;
                // Same resource URI as the channel sound in createNotificationChannel. Change both
                // together.
                Uri uri=Uri.parse("android.resource://"+getView().getActivity().getPackageName()+"/"+R.raw.push_message);
                notification.sound=uri;
            }
            // The id is getNotificationId() + 1000 + i. Messages in one batch get distinct ids, e.g.
            // with a key of 5 the third message (i = 2) gets 1007. A later batch replaces the
            // notification at the same index.
            manager.notify(getHttpInterface.getNotificationId()+1000+i, notification);
        }

    }

    /**
     * Reached only on Android O and above, where NotificationChannel exists.
     */
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        Uri uri = Uri.parse("android.resource://" + getView().getActivity().getPackageName() + "/" + R.raw.push_message);
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setSound(uri,Notification.AUDIO_ATTRIBUTES_DEFAULT);
        manager.createNotificationChannel(channel);
    }

    @Override
    protected FragmentMainActivityContract.IView getEmptyView() {
        return FragmentMainActivityContract.emptyView;
    }
}
