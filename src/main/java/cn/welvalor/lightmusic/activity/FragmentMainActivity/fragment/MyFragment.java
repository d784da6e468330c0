/*
 * Builds the "my" tab of the main screen. The tab has a header that shows either the signed-in
 * user's nickname, avatar and level or a login prompt, a short menu list, and a set of buttons
 * that open bundled HTML pages in BrowserActivity. initMyFragment reads the uid and profile from
 * the SharedPreferences supplied by the MainFrame host and rebuilds the header, menu and click
 * handlers from them; it runs when the view is created, on every resume and after a successful
 * login result. Buttons for member pages send a signed-out user to LoginActivity with a request
 * code naming the page. onActivityResult maps that code back to the page's URL and title and opens
 * it once login succeeds.
 */
package cn.welvalor.lightmusic.activity.FragmentMainActivity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.welvalor.lightmusic.CustomListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.activity.BrowserActivity.BrowserActivity;
import cn.welvalor.lightmusic.activity.FansActivity.FansActivity;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.MainFrame;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.adapter.MyMenuAdapter;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.adapter.RecyclerItemClickExternalListener;
import cn.welvalor.lightmusic.activity.LocalMusicActivity.LocalMusicActivity;
import cn.welvalor.lightmusic.activity.LoginActivity.LoginActivity;
import cn.welvalor.lightmusic.activity.MyCollectActivity.MyCollectActivity;
import cn.welvalor.lightmusic.activity.MyCommentActivity.MyCommentActivity;
import cn.welvalor.lightmusic.activity.RecentlyPlayedActivity.RecentlyPlayedActivity;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class MyFragment extends Fragment {

    /**
     * Inflated root of the tab. Every findViewById in this class goes through it, so no method
     * here may run before onCreateView has set it.
     */
    private View view;

    private TextView titleText;
    private TextView bubble;

    /**
     * Used only to build the URL opened when the level label is tapped.
     */
    private final GetHttpInterface getHttpInterface = new GetHttpInterface();

    /**
     * Backing list for the menu. The same instance is handed to MyMenuAdapter and read by the item
     * click listener, so an adapter position is an index into it.
     */
    private final List<CustomListView> customListViews = new ArrayList<>();

    /**
     * Unread count shown on the bubble. If the host is not a MainFrame it keeps its previous
     * value, which starts at 0.
     */
    private int bubbleNum = 0;

    /**
     * Request codes for activities started through the host. The 10x codes each name a page to
     * open after login; onActivityResult tells them apart and rebuilds the header for
     * REFRESH_MY_INFO.
     */
    private final static int REFRESH_MY_INFO = 201;
    private final static int APP_THEME_SWITCH = 202;
    private final static int EXIT_LOGIN = 2;
    private final static int LOGIN_AND_REFRESH_SIGN_IN = 101;
    private final static int LOGIN_AND_REFRESH_POINTS_STORE = 102;
    private final static int LOGIN_AND_REFRESH_ATLAS = 103;
    private final static int LOGIN_AND_REFRESH_COMICS = 104;
    private final static int LOGIN_AND_REFRESH_MY_SONG_LIST = 105;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_my, container, false);
        initMyFragment();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // These lookups sit in onStart, which runs before onResume, so bubble is already set when
        // onResume writes to it.
        titleText = view.findViewById(R.id.title_text);
        bubble = view.findViewById(R.id.bubble);
        titleText.setText(getActivity().getString(R.string.str_main_tab_my));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainFrame) {
            bubbleNum = ((MainFrame) getActivity()).getMainBubbleNum();
        }
        // A count of 3 shows "3" and makes the bubble visible; 0 or less hides it but still writes
        // the text.
        if (bubbleNum > 0) {
            bubble.setText(String.valueOf(bubbleNum));
            bubble.setVisibility(View.VISIBLE);
        } else {
            bubble.setText(String.valueOf(bubbleNum));
            bubble.setVisibility(View.GONE);
        }
        // Rebuilding on every resume picks up a login or logout done in another screen when the
        // user comes back to this tab.
        initMyFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Defaults for a page opened after login. long_click is true unless a case clears it, and
        // a browser is opened unless a case sets jumpBrowser to false.
        boolean isLogin = true;
        boolean jumpBrowser = true;
        String url = "";
        int title = 0;
        switch (requestCode) {
            case REFRESH_MY_INFO:
                // The header is rebuilt only after a confirmed login.
                if (resultCode == Activity.RESULT_OK) {
                    initMyFragment();
                }
                jumpBrowser = false;
                break;
            case LOGIN_AND_REFRESH_SIGN_IN:
                title = R.string.str_pokemon_sign_in;
                url = "file:///android_asset/signIn/signIn.html";
                break;
            case LOGIN_AND_REFRESH_ATLAS:
                title = R.string.str_pokemon_atlas;
                // The atlas button's direct path omits long_click, so false here makes the
                // after-login launch match it.
                isLogin = false;
                url = "file:///android_asset/pokemonAtlas/pokemon_atlas.html";
                break;
            case LOGIN_AND_REFRESH_COMICS:
                title = R.string.str_pokemon_cartoon;
                url = "file:///android_asset/pokemonCartoon/pokemon_cartoon.html";
                break;
            case LOGIN_AND_REFRESH_POINTS_STORE:
                title = R.string.str_pokemon_points_store;
                url = "file:///android_asset/pointsStore/points_store.html";
                break;
            case LOGIN_AND_REFRESH_MY_SONG_LIST:
                title = R.string.str_my_song_list;
                url = "file:///android_asset/mySongList/my_song_list.html";
                break;
            // Any other code, including APP_THEME_SWITCH and EXIT_LOGIN, opens nothing here.
            default: jumpBrowser = false;
        }
        // The fragment is refreshed first so its buttons pick up the new uid. Then the page the
        // user asked for before being sent to log in is opened, only after a confirmed login. A
        // cancelled login opens nothing.
        if (jumpBrowser && resultCode == Activity.RESULT_OK) {
            initMyFragment();
            Intent browserIntent = new Intent(getActivity(), BrowserActivity.class);
            browserIntent.putExtra("url", url);
            browserIntent.putExtra("option", false);
            browserIntent.putExtra("long_click", isLogin);
            // title is the string resource set by the matching case; the jumpBrowser guard means
            // the 0 default never reaches getString.
            browserIntent.putExtra("title", getActivity().getString(title));
            getActivity().startActivity(browserIntent);
        }
    }

    /**
     * Rebuilds the whole tab from the stored profile. It can run many times, and
     * setOnClickListener replaces each button's previous handler, so the handlers always reflect
     * the uid read on the latest call.
     */
    public void initMyFragment() {
        List<String> menuTitle = new ArrayList<>();
        List<Integer> menuIcon = new ArrayList<>();

        SharedPreferences userInfo = null;
        // userInfo comes only from a MainFrame host and stays null for any other host.
        if (getActivity() instanceof MainFrame) userInfo = ((MainFrame) getActivity()).getFragmentUserInfo();
        // The presence of a "uid" entry is the sign-in test. A missing key yields null and takes
        // the signed-out branch.
        String uid = userInfo.getString("uid", null);
        if (null != uid) {
            RelativeLayout subPage2Top = view.findViewById(R.id.subpage_02_top);
            subPage2Top.setVisibility(View.VISIBLE);
            subPage2Top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent userDetailsIntent = new Intent(getActivity(), BrowserActivity.class);
                    userDetailsIntent.putExtra("url", "file:///android_asset/userDetails/user_details.html");
                    userDetailsIntent.putExtra("option", false);
                    // The user details page is opened without a network check, unlike the default
                    // behaviour for pages that do not pass this extra.
                    userDetailsIntent.putExtra("check_network", false);
                    userDetailsIntent.putExtra("long_click", true);
                    userDetailsIntent.putExtra("title", getActivity().getString(R.string.str_personal_center));
                    getActivity().startActivityForResult(userDetailsIntent, EXIT_LOGIN);
                }
            });

            TextView nickname = view.findViewById(R.id.nickname);
            String user = userInfo.getString("username", null);
            nickname.setText(user);

            String headPortraitUrl = userInfo.getString("head_portrait", null);
            // An empty URL skips loading, so user_head keeps whatever image it already had.
            if (!headPortraitUrl.equals("")) {
                ImageView userHead = view.findViewById(R.id.user_head);
                Glide.with(getActivity()).load(headPortraitUrl).asBitmap().into(userHead);
            }

            String level = userInfo.getString("level", null);
            // The level text and its click target are set separately. The click handler captures
            // this uid to build its URL.
            updateUserLevel(level);
            bindClickExperience(uid);

            // Five entries for a signed-in user. Titles and icons are added in the same order
            // because the loop below pairs them by index.
            menuTitle.add(getActivity().getString(R.string.str_local_music));
            menuTitle.add(getActivity().getString(R.string.str_recently_played));
            menuTitle.add(getActivity().getString(R.string.str_my_collect));
            menuTitle.add(getActivity().getString(R.string.str_my_comment));
            menuTitle.add(getActivity().getString(R.string.str_personal_business_card));
            menuIcon.add(R.drawable.icon_view02_local_music);
            menuIcon.add(R.drawable.icon_view02_recently_played);
            menuIcon.add(R.drawable.icon_view02_my_collect);
            menuIcon.add(R.drawable.icon_view02_my_comment);
            menuIcon.add(R.drawable.icon_view02_personal_card);

            RelativeLayout subPage2TopNotLanded = view.findViewById(R.id.subpage_02_top_not_landed);
            subPage2TopNotLanded.setVisibility(View.GONE);
        } else {
            // Signed out, also after a logout elsewhere: the signed-in header goes and the login
            // prompt shows again.
            view.findViewById(R.id.subpage_02_top).setVisibility(View.GONE);
            view.findViewById(R.id.subpage_02_top_not_landed).setVisibility(View.VISIBLE);
            // A signed-out user gets only the first two entries, and their positions match the
            // signed-in list.
            menuTitle.add(getActivity().getString(R.string.str_local_music));
            menuTitle.add(getActivity().getString(R.string.str_recently_played));
            menuIcon.add(R.drawable.icon_view02_local_music);
            menuIcon.add(R.drawable.icon_view02_recently_played);

            bindLoginButton();
        }

        RecyclerView myMenu = view.findViewById(R.id.my_menu);
        // Cleared before refilling so repeated rebuilds do not stack entries. Two resumes while
        // signed in still leave 5 items, not 10.
        customListViews.clear();
        for (int i = 0; i < menuTitle.size(); ++i) {
            CustomListView menuCommon = new CustomListView(menuTitle.get(i), menuIcon.get(i));
            customListViews.add(menuCommon);
        }
        // Vertical scrolling is turned off for this list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        myMenu.setLayoutManager(linearLayoutManager);

        // Child views cannot take focus.
        myMenu.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        MyMenuAdapter myMenuAdapter = new MyMenuAdapter(customListViews, R.layout.control_image_text_horizontal, getActivity());
        myMenu.setAdapter(myMenuAdapter);

        myMenu.addOnItemTouchListener(new RecyclerItemClickExternalListener(getActivity(), new RecyclerItemClickExternalListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CustomListView custom = customListViews.get(position);
                // The tapped item is matched by its label against the string resources rather than
                // by position, so the order of the menu lists does not affect which screen opens.
                if (custom.getText().equals(getActivity().getString(R.string.str_local_music))) {
                    getActivity().startActivity(new Intent(getActivity(), LocalMusicActivity.class));
                } else if (custom.getText().equals(getActivity().getString(R.string.str_recently_played))) {
                    getActivity().startActivity(new Intent(getActivity(), RecentlyPlayedActivity.class));
                } else if (custom.getText().equals(getActivity().getString(R.string.str_my_collect))) {
                    getActivity().startActivity(new Intent(getActivity(), MyCollectActivity.class));
                } else if (custom.getText().equals(getActivity().getString(R.string.str_my_comment))) {
                    getActivity().startActivity(new Intent(getActivity(), MyCommentActivity.class));
                } else if (custom.getText().equals(getActivity().getString(R.string.str_personal_business_card))) {
                    getActivity().startActivity(new Intent(getActivity(), FansActivity.class));
                }
            }
        }));

        // One login intent is shared by every member-only button. The request code each button
        // passes tells onActivityResult which page to open after login.
        final Intent login_intent = new Intent(getActivity(), LoginActivity.class);
        login_intent.putExtra("loginAndFinish", true);

        LinearLayout pokemon_bbs_btn = view.findViewById(R.id.pokemon_bbs);
        pokemon_bbs_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent bbs_intent = new Intent(getActivity(), BrowserActivity.class);
                bbs_intent.putExtra("url", "file:///android_asset/bbs/bbs.html");
                bbs_intent.putExtra("option", false);
                bbs_intent.putExtra("title", getActivity().getString(R.string.str_pokemon_bbs));
                // The forum page needs no login and is started with the APP_THEME_SWITCH request
                // code.
                getActivity().startActivityForResult(bbs_intent, APP_THEME_SWITCH);
            }
        });
        LinearLayout public_song_list_btn = view.findViewById(R.id.public_song_list);
        public_song_list_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent public_song_list_intent = new Intent(getActivity(), BrowserActivity.class);
                public_song_list_intent.putExtra("url", "file:///android_asset/publicSongList/song_list.html");
                public_song_list_intent.putExtra("option", false);
                public_song_list_intent.putExtra("long_click", true);
                public_song_list_intent.putExtra("title", getActivity().getString(R.string.str_public_song_list));
                getActivity().startActivity(public_song_list_intent);
            }
        });
        LinearLayout my_song_list_btn = view.findViewById(R.id.my_song_list);
        my_song_list_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uid is the value captured when this listener was bound, which is why
                // onActivityResult rebuilds the fragment after a login.
                if (uid != null) {
                    Intent my_song_list_intent = new Intent(getActivity(), BrowserActivity.class);
                    my_song_list_intent.putExtra("url", "file:///android_asset/mySongList/my_song_list.html");
                    my_song_list_intent.putExtra("option", false);
                    my_song_list_intent.putExtra("long_click", true);
                    my_song_list_intent.putExtra("title", getActivity().getString(R.string.str_my_song_list));
                    getActivity().startActivity(my_song_list_intent);
                } else {
                    // A signed-out tap goes to login with the song-list code, and onActivityResult
                    // then opens the same page.
                    getActivity().startActivityForResult(login_intent, LOGIN_AND_REFRESH_MY_SONG_LIST);
                }
            }
        });
        LinearLayout pokemon_theatre_btn = view.findViewById(R.id.pokemon_theatre);
        pokemon_theatre_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The theatre page is open to everyone and skips the network check.
                Intent theatre_intent = new Intent(getActivity(), BrowserActivity.class);
                theatre_intent.putExtra("url", "file:///android_asset/pokemonTheatre/pokemon_theatre.html");
                theatre_intent.putExtra("option", false);
                theatre_intent.putExtra("long_click", true);
                theatre_intent.putExtra("check_network", false);
                theatre_intent.putExtra("title", getActivity().getString(R.string.str_pokemon_theatre));
                getActivity().startActivityForResult(theatre_intent, APP_THEME_SWITCH);
            }
        });
        LinearLayout pokemon_cartoon_btn = view.findViewById(R.id.pokemon_cartoon);
        pokemon_cartoon_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Member-only: signed-in users go straight to the comics page, and others log in
                // first under LOGIN_AND_REFRESH_COMICS.
                if (uid != null) {
                    Intent cartoon_intent = new Intent(getActivity(), BrowserActivity.class);
                    cartoon_intent.putExtra("url", "file:///android_asset/pokemonCartoon/pokemon_cartoon.html");
                    cartoon_intent.putExtra("option", false);
                    cartoon_intent.putExtra("long_click", true);
                    cartoon_intent.putExtra("title", getActivity().getString(R.string.str_pokemon_cartoon));
                    getActivity().startActivity(cartoon_intent);
                } else {
                    getActivity().startActivityForResult(login_intent, LOGIN_AND_REFRESH_COMICS);
                }
            }
        });
        LinearLayout pokemon_atlas_btn = view.findViewById(R.id.pokemon_atlas);
        pokemon_atlas_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uid != null) {
                    // Unlike the other member pages, the atlas is opened without the long_click
                    // extra.
                    Intent atlas_intent = new Intent(getActivity(), BrowserActivity.class);
                    atlas_intent.putExtra("url", "file:///android_asset/pokemonAtlas/pokemon_atlas.html");
                    atlas_intent.putExtra("option", false);
                    atlas_intent.putExtra("title", getActivity().getString(R.string.str_pokemon_atlas));
                    getActivity().startActivity(atlas_intent);
                } else {
                    getActivity().startActivityForResult(login_intent, LOGIN_AND_REFRESH_ATLAS);
                }
            }
        });
        LinearLayout pokemon_sign_in_btn = view.findViewById(R.id.pokemon_sign_in);
        pokemon_sign_in_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-in page follows the same pattern, with LOGIN_AND_REFRESH_SIGN_IN
                // routing back to it after login.
                if (uid != null) {
                    Intent signIn_intent = new Intent(getActivity(), BrowserActivity.class);
                    signIn_intent.putExtra("url", "file:///android_asset/signIn/signIn.html");
                    signIn_intent.putExtra("option", false);
                    signIn_intent.putExtra("long_click", true);
                    signIn_intent.putExtra("title", getActivity().getString(R.string.str_pokemon_sign_in));
                    getActivity().startActivity(signIn_intent);
                } else {
                    getActivity().startActivityForResult(login_intent, LOGIN_AND_REFRESH_SIGN_IN);
                }
            }
        });
        LinearLayout pokemon_points_store_btn = view.findViewById(R.id.pokemon_points_store);
        pokemon_points_store_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The points store uses LOGIN_AND_REFRESH_POINTS_STORE for its after-login launch.
                if (uid != null) {
                    Intent pointsStore_intent= new Intent(getActivity(), BrowserActivity.class);
                    pointsStore_intent.putExtra("url", "file:///android_asset/pointsStore/points_store.html");
                    pointsStore_intent.putExtra("option", false);
                    pointsStore_intent.putExtra("long_click", true);
                    pointsStore_intent.putExtra("title", getActivity().getString(R.string.str_pokemon_points_store));
                    getActivity().startActivity(pointsStore_intent);
                } else {
                    getActivity().startActivityForResult(login_intent, LOGIN_AND_REFRESH_POINTS_STORE);
                }
            }
        });
    }

    /**
     * Writes the stored level string into the label unchanged.
     */
    public void updateUserLevel(String level) {
        TextView userLevelText = view.findViewById(R.id.user_level);
        userLevelText.setText(level);
    }

    /**
     * The experience URL is built when the label is tapped, from the uid captured here. A later
     * rebuild replaces this handler with one holding the newer uid.
     */
    public void bindClickExperience(String uid) {
        TextView userLevelText = view.findViewById(R.id.user_level);
        userLevelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent experienceIntent = new Intent(getActivity(), BrowserActivity.class);
                experienceIntent.putExtra("url", getHttpInterface.getExperience(uid));
                experienceIntent.putExtra("option", false);
                getActivity().startActivity(experienceIntent);
            }
        });
    }

    /**
     * Used only in the signed-out header. Its login result comes back as REFRESH_MY_INFO, which
     * only rebuilds the tab and opens no page.
     */
    private void bindLoginButton() {
        Button loginButton = view.findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the shared login intent, this passes loginAndFinish as true.
                getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class).putExtra("loginAndFinish", true), REFRESH_MY_INFO);
            }
        });
    }
}
