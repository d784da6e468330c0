/*
 * Drives the splash screen: a countdown from 5 that updates a skip label and, when it ends, clicks
 * that label and closes the screen; a dispatcher that maps a view intent's type parameter to the
 * screen to open; a fetch of the remote background image, link and text; and a rotation of the
 * stored device token. The user_info preferences are read when the presenter is built, and both
 * initUriStart and updateToken use them. initUriStart calls updateToken for any launch that is not
 * a view intent. finish and onDestroy both cancel the timer made in initTimer, so they expect
 * initTimer to have run first.
 */
package cn.welvalor.lightmusic.activity.SplashActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import cn.welvalor.lightmusic.ActivityCollector;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.activity.BrowserActivity.BrowserActivity;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.FragmentMainActivity;
import cn.welvalor.lightmusic.activity.LoginActivity.LoginActivity;
import cn.welvalor.lightmusic.activity.RecommendActivity.RecommendActivity;
import cn.welvalor.lightmusic.mvp.presenter.BaseMvpPresenter;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.network_tools.PokemonNetworking;
import cn.welvalor.lightmusic.tool.PathConstant;
import cn.welvalor.lightmusic.tool.SHA1;

import java.io.IOException;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class splashActivityPresenter extends BaseMvpPresenter<SplashActivityContract.IView> implements SplashActivityContract.IPresenter {
    private final GetHttpInterface getHttpInterface = new GetHttpInterface();
    /**
     * Field initializers run after the super(view) call, so the view has already been handed to
     * the base class when these run. The reader and the editor both point at user_info, and
     * updateToken writes the new token through the editor.
     */
    private final SharedPreferences userInfo = getView().getSharedPreferences("user_info");
    private final SharedPreferences.Editor userEditor = getView().getSharedPreferencesEditor("user_info");
    private CustomCountDownTimer timer;

    public splashActivityPresenter(SplashActivityContract.IView view) {
        super(view);
    }

    @Override
    public void initTimer() {
        //倒计时开启
        timer = new CustomCountDownTimer(5, new CustomCountDownTimer.ICountDownHandler() {
            @Override
            public void onTicker(int seconds) {
                // The label shows two less than the tick value. So 5 reads "3 " plus the skip
                // text, 3 reads "1 " plus the skip text, and from 2 down only the skip text shows.
                if (seconds <= 2)
                    getView().rewriteSetText(getView().getLanguage(R.string.str_splash_skip));
                else
                    getView().rewriteSetText((seconds - 2) + " " + getView().getLanguage(R.string.str_splash_skip));
                getView().setRewriteOnClickListener();
            }

            @Override
            public void onFinish() {
                // The end of the countdown acts like a tap on the skip label, then closes the
                // splash.
                getView().rewritePerformClick();
                getView().finish();
            }
        });
        timer.start();
    }

    @Override
    public void initUriStart(Intent intent) {
        // Each stored login value is null when nothing was saved under its key. uid and
        // androidToken decide the user_center branch, and all three are passed on to updateToken.
        final String uid = userInfo.getString("uid", null);
        final String androidToken = userInfo.getString("android_token", null);
        final String username = userInfo.getString("username", null);
        // Only view intents are routed by URI. Any other launch just refreshes the token.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data != null && data.getQueryParameter("type") != null) {
                // requireNonNull cannot fail here, because the same parameter was checked for null
                // on the line above.
                switch (Objects.requireNonNull(data.getQueryParameter("type"))) {
                    case "user_center":
                        // The personal center needs both uid and token. If either is missing, the
                        // user gets a not-logged-in toast and the login screen instead.
                        if (uid != null && androidToken != null) {
                            Intent browserIntent = new Intent(getView().getActivity(), BrowserActivity.class);
                            // Opens the bundled user details page, with the pair exit, no passed
                            // to generateLegalPath.
                            browserIntent.putExtra("url", (Serializable) PathConstant.generateLegalPath("file:///android_asset/userDetails/user_details.html", new String[]{"exit", "no"}));
                            browserIntent.putExtra("option", false);
                            browserIntent.putExtra("check_network", false);
                            browserIntent.putExtra("long_click", true);
                            browserIntent.putExtra("title", getView().getLanguage(R.string.str_personal_center));
                            getView().mStartActivity(browserIntent);
                        } else {
                            Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_is_not_logged), Toast.LENGTH_SHORT).show();
                            getView().mStartActivity(new Intent(getView().getActivity(), LoginActivity.class));
                        }
                        break;
                    case "login":
                        // Opens login with the formUrlAuthorized extra set to true.
                        getView().mStartActivity(new Intent(getView().getActivity(), LoginActivity.class).putExtra("formUrlAuthorized", true));
                        break;
                    case "post": {
                        // id may be null. It is passed to generateLegalPath unchanged.
                        String postId = data.getQueryParameter("id");
                        Intent browserIntent = new Intent(getView().getActivity(), BrowserActivity.class);
                        browserIntent.putExtra("url", (Serializable) PathConstant.generateLegalPath("file:///android_asset/bbs/detail.html", new String[]{"id", postId}));
                        browserIntent.putExtra("option", false);
                        getView().mStartActivity(browserIntent);
                        break;
                    }
                    case "song_rec": {
                        String songId = data.getQueryParameter("id");
                        String songRecText = data.getQueryParameter("title");
                        Intent recommendIntent = new Intent(getView().getActivity(), RecommendActivity.class);
                        recommendIntent.putExtra("title_text", songRecText);
                        try {
                            // The recommend screen takes the id as an int. For example, id=42 is
                            // stored as 42, while id=abc or a missing id lands in the catch.
                            recommendIntent.putExtra("id", Integer.parseInt(songId));
                        } catch (NumberFormatException e) {
                            // A missing or non-numeric id opens nothing, like an unmatched type.
                            break;
                        }
                        getView().mStartActivity(recommendIntent);
                        break;
                    }
                    case "sign_in": {
                        Intent browserIntent = new Intent(getView().getActivity(), BrowserActivity.class);
                        browserIntent.putExtra("url", "file:///android_asset/signIn/signIn.html");
                        browserIntent.putExtra("option", false);
                        browserIntent.putExtra("long_click", true);
                        browserIntent.putExtra("title", getView().getLanguage(R.string.str_pokemon_sign_in));
                        getView().mStartActivity(browserIntent);
                        break;
                    }
                    case "song_list": {
                        String songListId = data.getQueryParameter("id");
                        Intent browserIntent = new Intent(getView().getActivity(), BrowserActivity.class);
                        browserIntent.putExtra("url", (Serializable) PathConstant.generateLegalPath("file:///android_asset/publicSongList/song_list_detail.html", new String[]{"song_list", songListId}));
                        browserIntent.putExtra("option", false);
                        browserIntent.putExtra("long_click", true);
                        getView().mStartActivity(browserIntent);
                        break;
                    }
                    case "music":
                        // Finishes every activity tracked by ActivityCollector before it opens the
                        // main screen.
                        ActivityCollector.finishAll();
                        getView().mStartActivity(FragmentMainActivity.class);
                        break;
                }
            }
            // The splash always closes after a view intent. This includes a null URI, a missing or
            // unmatched type, where nothing new is started.
            getView().finish();
        } else {
            updateToken(uid, androidToken, username);
        }
    }

    @Override
    public void getBackground() {
        // Builds its own GetHttpInterface instead of using the field. The result comes back
        // through the callback.
        GetHttpInterface ghi = new GetHttpInterface();
        PokemonNetworking networking = new PokemonNetworking();
        networking.getAsync(ghi.getSplashBackground(), new PokemonNetworking.OnPokemonNetworkCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) throws IOException {
                try {
                    JSONObject js = new JSONObject(body);
                    // Only code "1" is applied. Any other code leaves the splash as it is.
                    if ("1".equals(js.getString("code"))) {
                        // getString throws when a key is missing, and the catch below swallows it.
                        // So a missing src, url or text key skips every step after it.
                        if (!"".equals(js.getString("src"))) {
                            getView().setBackground(js.getString("src"));
                        }
                        String url = js.getString("url");
                        // A click link is attached only when url is neither empty nor the text
                        // null.
                        if (!url.equals("") && !url.equals("null")) {
                            getView().setBackgroundOnclickListener(url);
                        }
                        getView().setSplashText(js.getString("text"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, IOException e) {
                // The splash closes itself after its countdown, so a late failure finds no Activity.
                if (getView().getActivity() != null) {
                    Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_network_connection_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void updateToken(String uid, String androidToken, String username) {
        if (uid != null && androidToken != null) {
            // The new token is the SHA-1 of the username followed by a random long. For example,
            // alice and 123 hash "alice123". A null username adds the text null.
            long nonce = new SecureRandom().nextLong();
            String newAndroidToken = SHA1.stringSHA1(username + nonce);
            PokemonNetworking networking = new PokemonNetworking();
            // Sends the old and the new token together. The new token is stored only when the
            // server replies with code "1", so any other reply keeps the old token.
            networking.postAsync(getHttpInterface.updateAppToken(), new String[]{"uid", uid, "android_token", androidToken, "new_android_token", newAndroidToken}, new PokemonNetworking.OnPokemonNetworkCallback() {
                @Override
                public void onSuccess(String body, Call call, Response response) throws IOException {
                    try {
                        JSONObject js = new JSONObject(body);
                        String code = js.getString("code");
                        if ("1".equals(code)) {
                            userEditor.putString("android_token", newAndroidToken);
                            userEditor.apply();
                            getView().setNewAndroidTokenText(getView().getLanguage(R.string.str_token_updated));
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, IOException e) {
                    // Skips the toast when the view has no Activity, as the background fetch does.
                    if (getView().getActivity() != null) {
                        Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_network_connection_failed), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void finish() {
        // Cancels the countdown built in initTimer. timer stays null until initTimer runs.
        timer.cancel();
    }

    @Override
    protected SplashActivityContract.IView getEmptyView() {
        // Gives the base class the contract's emptyView.
        return SplashActivityContract.emptyView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown after the base teardown has run, just as finish does.
        timer.cancel();
    }
}
