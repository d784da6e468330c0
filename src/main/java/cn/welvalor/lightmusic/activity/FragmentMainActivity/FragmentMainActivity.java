/*
 * Runs the app's main screen: three tabs swapped inside one frame by showing and hiding fragments,
 * a side drawer whose header and menu switch between logged-in and logged-out forms, and a bottom
 * mini player bar that slides away after three idle seconds. onCreate reads the login state,
 * builds the presenter, binds views and opens the home tab, then starts the music helper,
 * registers the stop broadcast receiver and arms the hide timer. onResume rereads the login state
 * and rebuilds the drawer. The handler and the bar click methods share animMediaModeInBottom and
 * lockMediaAnimCountDownTimer. Two presenters call back into this activity through the contract
 * methods it implements.
 */
package cn.welvalor.lightmusic.activity.FragmentMainActivity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import cn.welvalor.lightmusic.ActivityCollector;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.AccountNumberActivity.AccountNumberActivity;
import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.activity.BrowserActivity.BrowserActivity;
import cn.welvalor.lightmusic.activity.ChangePasswordActivity.ChangePasswordActivity;
import cn.welvalor.lightmusic.activity.FansActivity.FansActivity;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.fragment.BbsFragment;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.fragment.HomeFragment;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.fragment.MyFragment;
import cn.welvalor.lightmusic.activity.LoginActivity.LoginActivity;
import cn.welvalor.lightmusic.activity.MediaPlayerActivity.MediaPlayerActivity;
import cn.welvalor.lightmusic.activity.MyMessageActivity.MyMessageActivity;
import cn.welvalor.lightmusic.activity.SearchActivity.SearchActivity;
import cn.welvalor.lightmusic.activity.SystemActivity.SystemActivity;
import cn.welvalor.lightmusic.activity.SystemActivity.SystemActivityContract;
import cn.welvalor.lightmusic.activity.SystemActivity.SystemActivityPresenter;
import cn.welvalor.lightmusic.menu.MusicTemporaryList.MusicTemporaryList;
import cn.welvalor.lightmusic.tool.BottomMusicPlayerUtils;
import cn.welvalor.lightmusic.tool.DensityUtils;
import cn.welvalor.lightmusic.tool.PathConstant;
import cn.refactor.lib.colordialog.ColorDialog;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.Objects;
import java.util.TimerTask;

@ViewReference(layout = R.layout.activity_fragment_main)
public class FragmentMainActivity extends BaseActivity implements FragmentMainActivityContract.IView, MainFrame, View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, SystemActivityContract.IView {
    /**
     * Used as the log tag in onDestroyBefore.
     */
    private static final String TAG = "【FragmentMainActivity】";
    /**
     * 退出登录标识码
     */
    private static final int EXIT_LOGIN = 2;
    /**
     * 主题切换标识码
     */
    private static final int NIGHT_MODEL_SWITCH = 3;
    /**
     * 搜索返回重装分类数据
     */
    private static final int BACK_RELOAD_CLASSIFICATION = 201;
    /**
     * 隐藏媒体播放模式UI
     */
    private static final int HIDDEN_MEDIA_MODE = 500;
    /**
     * 显示媒体播放模式UI
     */
    private static final int SHOW_MEDIA_MODE = 501;
    /**
     * 隐藏媒体查看UI倒计时
     */
    private static final int TIMER_HIDDEN_MEDIA_MODE = 502;
    /**
     * 当前底部导航栏激活颜色
     */
    private int bottomTarBarActiveColor;
    /**
     * 音乐播放服务连接器
     */
    BottomMusicPlayerUtils bottomMusicPlayerUtils;

    /**
     * 请求中心
     */
    FragmentMainActivityContract.IPresenter mPresenter;
    /**
     * The drawer's NavigationView; initSystemConfig takes header view 0 and the menu from it, so
     * the header fields below stay null until then.
     */
    @BindView(R.id.general_menu)
    NavigationView generalMenu;

    @BindView(R.id.fragment_windows)
    FrameLayout fragmentWindows;
    /**
     * The three bottom tabs; clicks reach onClick, which maps them to fragment codes 1, 2 and 3.
     */
    @BindView(R.id.find_bottom_button)
    RelativeLayout findBottomButton;
    @BindView(R.id.pokemon_bbs_bottom_button)
    RelativeLayout pokemonBbsBottomButton;
    @BindView(R.id.my_bottom_button)
    RelativeLayout myBottomButton;

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.find_img)
    ImageView findImg;
    @BindView(R.id.bbs_img)
    ImageView bbsImg;
    @BindView(R.id.my_img)
    ImageView myImg;
    @BindView(R.id.my_text)
    TextView myText;
    @BindView(R.id.bbs_text)
    TextView bbsText;
    @BindView(R.id.find_text)
    TextView findText;
    /**
     * The unread badge on the bottom bar; the presenter sets its visibility through
     * setBubbleVisible.
     */
    @BindView(R.id.bubble)
    TextView bubble;

    //媒体播放器UI
    @BindView(R.id.media_player_box)
    RelativeLayout media_player_box;
    @BindView(R.id.media_music_cover)
    CircleImageView media_music_cover;
    @BindView(R.id.media_music_name)
    TextView media_music_name;
    @BindView(R.id.media_play)
    ImageView media_play;
    /**
     * The clickable mini player bar; the "finish" broadcast hides it and onUpdateMediaState shows
     * it again when playback runs.
     */
    @BindView(R.id.media_player_mode)
    LinearLayout media_player_mode;
    /**
     * Replaced by a new 100 ms animator on every show or hide message, so only the latest
     * animation is referenced.
     */
    ObjectAnimator mediaPlayerMove;

    /**
     * Header view of the drawer, looked up once in initSystemConfig; every header field up to
     * leftNavMenuView is found inside it.
     */
    View leftNavView;
    RelativeLayout notLoggedBlockView;
    RelativeLayout loggedBlockView;
    ImageView headPortraitView;
    TextView userCenterInView;
    TextView userPersonalCard;
    LinearLayout userFocusBoxView;
    TextView userFocusView;
    LinearLayout userFansBoxView;
    TextView userFansView;
    LinearLayout pointsNumBoxView;
    TextView pointsNumView;
    TextView userLevelView;
    /**
     * The drawer menu, whose items bindLeftNavClickListener shows or hides by login state.
     */
    Menu leftNavMenuView;

    /**
     * Each tab fragment is created on first need and kept, so switchFragment can hide the ones not
     * selected; null means that tab was never opened.
     */
    HomeFragment homeFragment;
    BbsFragment bbsFragment;
    MyFragment myFragment;
    /**
     * Both come from BaseActivity and are fetched again in onActivityResult, since a child
     * activity may have rewritten them.
     */
    SharedPreferences systemInfo;
    SharedPreferences userInfo;
    /**
     * A null uid marks the user as logged out; it picks the drawer layout and guards the level
     * link.
     */
    String uid = null;
    String androidToken = null;
    /**
     * Created only when automatic update checking is enabled, so it may stay null.
     */
    SystemActivityContract.IPresenter systemPresenter;
    private PlayStateReceiver playStateReceiver;

    /**
     * Message count stored for the presenter through setMainBubbleNum and read back through
     * getMainBubbleNum.
     */
    private int myBubbleNum = 0;

    //记录退出时间
    private long mExitTime;

    //当前显示的fragment的标记
    private int currentFragmentCode = 1;
    /**
     * Set together with currentFragmentCode in switchFragment; it receives forwarded activity
     * results and, on tab 2, the back key.
     */
    private Fragment currentFragment;
    /**
     * True once the bar has been slid away; the click methods then use the first tap to bring the
     * bar back instead of acting.
     */
    private boolean animMediaModeInBottom = false;
    /**
     * True while a delayed hide message is pending, so repeated timer requests don't stack more
     * hides.
     */
    private boolean lockMediaAnimCountDownTimer = false;
    /**
     * Read from the disabledSupport setting; when true, taps on the bar act at once even while it
     * is slid away.
     */
    boolean disabledSupportState = false;

    //分类和搜索
    public boolean classificationIsLoad = false;
    /**
     * Set when the search page opens; getClassificationLoaded reports true only when this and
     * classificationIsLoad are both true.
     */
    public boolean searchIsStart = false;


    /**
     * Created on the main thread, so its messages run there and may touch views. HIDDEN and SHOW
     * animate the bar and clear the lock; TIMER schedules a hide.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDDEN_MEDIA_MODE:
                    // Hiding starts the box 54 dp (converted to pixels) up and moves it down to
                    // its layout position.
                    float hiddenValues = DensityUtils.dip2px(FragmentMainActivity.this, 54f);
                    mediaPlayerMove = ObjectAnimator.ofFloat(media_player_box, "translationY", -hiddenValues, 0);
                    mediaPlayerMove.setDuration(100);
                    mediaPlayerMove.start();
                    animMediaModeInBottom = true;
                    lockMediaAnimCountDownTimer = false;
                    break;
                case SHOW_MEDIA_MODE:
                    float showValues = DensityUtils.dip2px(FragmentMainActivity.this, 54f);
                    // Showing does the reverse, lifting the box 54 dp from its layout position.
                    mediaPlayerMove = ObjectAnimator.ofFloat(media_player_box, "translationY", 0, -showValues);
                    mediaPlayerMove.setDuration(100);
                    mediaPlayerMove.start();
                    animMediaModeInBottom = false;
                    lockMediaAnimCountDownTimer = false;
                    break;
                case TIMER_HIDDEN_MEDIA_MODE:
                    // Only a shown bar with no hide pending gets a new hide 3000 ms later.
                    // Example: a tap at t=0 schedules the hide for t=3000; a tap at t=1000 finds
                    // the lock set, so the hide still runs at t=3000.
                    if (!animMediaModeInBottom && !lockMediaAnimCountDownTimer) {
                        lockMediaAnimCountDownTimer = true;
                        handler.sendEmptyMessageDelayed(HIDDEN_MEDIA_MODE, 3000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initSystemConfig binds the drawer views that onResume's
        // bindLeftNavClickListener uses, and startMusicService creates the helper that onResume
        // and onDestroy call.
        super.onCreate(savedInstanceState);
        systemInfo = super.getSystemInfo();
        userInfo = super.getUserInfo();
        uid = userInfo.getString("uid", null);
        androidToken = userInfo.getString("android_token", null);
        initPresenter();
        initSystemConfig();
        startMusicService();
        registerPlayStateReceiver();
        //准备普通隐藏播放模式
        handler.sendEmptyMessage(TIMER_HIDDEN_MEDIA_MODE);
    }

    /**
     * 初始化请求中心
     */
    private void initPresenter() {
        // The presenter gets this activity as its view, so its results come back through the
        // contract methods below.
        mPresenter = new FragmentMainActivityPresenter(this);
        mPresenter.initPresenter();
    }

    /**
     * 活动重回时刷新
     */
    @Override
    public void onResume() {
        super.onResume();
        //动态加载播放器
        bottomMusicPlayerUtils.onResume();
        uid = userInfo.getString("uid", null);
        androidToken = userInfo.getString("android_token", null);
        // Rebuilds the drawer for the current uid and then asks the presenter for the badge count.
        bindLeftNavClickListener();
        mPresenter.getBubbleNum();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the music helper and the receiver that onCreate set up.
        bottomMusicPlayerUtils.onDestroy();
        unregisterReceiver(playStateReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back is always consumed. Tab 2 passes it to BbsFragment with the backstagePlay flag.
        // Elsewhere, with background play on (the default), it first closes the drawer and
        // otherwise sends the task to the background so playback can continue.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean backstagePlay = systemInfo.getBoolean("backstagePlay", true);
            if (currentFragmentCode == 2) {
                if (currentFragment != null) {
                    // This cast holds because switchFragment sets code 2 only together with
                    // bbsFragment as currentFragment.
                    BbsFragment bbsFragment = (BbsFragment) currentFragment;
                    bbsFragment.onKeyDownChild(keyCode, event, backstagePlay);
                }
            } else {
                if (backstagePlay) {
                    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        moveTaskToBack(false);
                    }
                } else {
                    // With background play off, exit needs two presses within 2000 ms. Example: a
                    // press at 10000 ms with mExitTime 0 shows the toast and stores 10000; a press
                    // at 11500 gives a gap of 1500, so the app exits.
                    if ((System.currentTimeMillis() - mExitTime) > 2000) {
                        Toast.makeText(this, getString(R.string.str_again_exit_program), Toast.LENGTH_SHORT).show();
                        mExitTime = System.currentTimeMillis();
                    } else {
                        onDestroyBefore();
                    }
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The current fragment gets every result first, before this activity handles its own
        // request codes.
        Fragment fragment = currentFragment;
        systemInfo = super.getSystemInfo();
        userInfo = super.getUserInfo();
        uid = userInfo.getString("uid", null);
        androidToken = userInfo.getString("android_token", null);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            // Result of the personal center page opened with EXIT_LOGIN; RESULT_OK from it logs
            // the user out by clearing user_info and returning to the account screen.
            case EXIT_LOGIN:
                if (resultCode == RESULT_OK) {
                    SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
                    SharedPreferences.Editor editor = userInfo.edit();
                    editor.clear();
                    editor.apply();
                    Toast.makeText(this, getString(R.string.str_sign_up_completed), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, AccountNumberActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case NIGHT_MODEL_SWITCH:
                // Restarts this activity with its own launch intent so the new theme is applied.
                if (resultCode == RESULT_OK) {
                    Toast.makeText(this, getString(R.string.str_processing), Toast.LENGTH_SHORT).show();
                    Intent self = getIntent();
                    startActivity(self);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击事件分拣器，处理底部按钮、媒体播放模式及侧边栏的单击事件
     * @param view 按钮ID
     */
    @Override
    public  void onClick(View view) {
        // Built up front for the cases that open BrowserActivity; each of those cases fills in its
        // own extras.
        Intent intent = new Intent(this, BrowserActivity.class);
        switch (view.getId()) {
            case R.id.media_player_mode:
                // A tap on the slid-away bar only brings it back into view.
                if (animMediaModeInBottom) {
                    handler.sendEmptyMessage(SHOW_MEDIA_MODE);
                }
                break;
            case R.id.find_bottom_button:
                // Tapping home also reloads its content, even when home is already showing.
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                }
                switchFragment(homeFragment, 1);
                switchIcon(findImg, findText);
                reEnterHomeFragment(homeFragment);
                break;
            case R.id.pokemon_bbs_bottom_button:
                if (bbsFragment == null) {
                    bbsFragment = new BbsFragment();
                }
                switchFragment(bbsFragment, 2);
                switchIcon(bbsImg, bbsText);
                break;
            case R.id.my_bottom_button:
                if (myFragment == null) {
                    myFragment = new MyFragment();
                }
                switchFragment(myFragment, 3);
                switchIcon(myImg, myText);
                break;
            case R.id.not_logged_in:
                // loginAndFinish is also set by the drawer's login entries.
                Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.putExtra("loginAndFinish", true);
                startActivity(loginIntent);
                break;
            // The avatar and the user center link open the same page; it is started for EXIT_LOGIN
            // so that page can trigger a logout.
            case R.id.icon_image:
            case R.id.user_center_in:
                intent.putExtra("url", "file:///android_asset/userDetails/user_details.html");
                intent.putExtra("option", false);
                intent.putExtra("check_network", false);
                intent.putExtra("long_click", true);
                intent.putExtra("title", getString(R.string.str_personal_center));
                startActivityForResult(intent, EXIT_LOGIN);
                break;
            case R.id.user_personal_card:
                startActivity(new Intent(this, FansActivity.class));
                break;
            case R.id.user_level:
                // Skips the request when logged out, since getExperience needs a uid.
                if (uid != null) {
                    intent.putExtra("url", getHttpInterface.getExperience(uid));
                    intent.putExtra("option", false);
                    startActivity(intent);
                }
                break;
            case R.id.user_focus_box:
                // The focus and fans pages share one asset page and differ only in the type value
                // passed with the uid.
                intent.putExtra("url", (Serializable) PathConstant.generateLegalPath("file:///android_asset/personalCard/my_focus.html", new String[]{"uid", uid, "type", "focus"}));
                intent.putExtra("option", false);
                intent.putExtra("title", getString(R.string.str_focus));
                startActivity(intent);
                break;
            case R.id.user_fans_box:
                intent.putExtra("url", (Serializable) PathConstant.generateLegalPath("file:///android_asset/personalCard/my_focus.html", new String[]{"uid", uid, "type", "fans"}));
                intent.putExtra("option", false);
                intent.putExtra("title", getString(R.string.str_fans));
                startActivity(intent);
                break;
            case R.id.user_num_points_box:
                intent.putExtra("url", "file:///android_asset/signIn/signIn.html");
                intent.putExtra("option", false);
                intent.putExtra("long_click", true);
                intent.putExtra("title", getString(R.string.str_pokemon_sign_in));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 重新加载首页内容
     *
     * @param targetFragment 元素
     */
    private void reEnterHomeFragment(HomeFragment targetFragment) {
        if (targetFragment != null) {
            targetFragment.reloadToView();
        }
    }

    /**
     * 单击侧边菜单列表事件
     *
     * @param item 菜单ID
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The chosen action runs 300 ms later, while closeDrawer below runs at once, so the drawer
        // starts closing before the next screen or dialog appears. TimerTask is used here only as
        // a Runnable.
        handler.postDelayed(new TimerTask() {
            @Override
            public void run() {
                Intent intent;
                switch (item.getItemId()) {
                    case R.id.nav_message:
                        intent = new Intent(FragmentMainActivity.this, MyMessageActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.nav_change_password:
                        intent = new Intent(FragmentMainActivity.this, ChangePasswordActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.nav_switch_account:
                        // The dialog offers either a full logout to the account screen or opening
                        // the login screen while keeping the current session.
                        final ColorDialog colorDialog = new ColorDialog(FragmentMainActivity.this);
                        colorDialog.setTitle(getString(R.string.str_reminder_title));
                        colorDialog.setContentText(getString(R.string.str_sign_up_reminder));
                        colorDialog.setPositiveListener("退出账号", new ColorDialog.OnPositiveListener() {
                            @Override
                            public void onClick(ColorDialog dialog) {
                                SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);
                                SharedPreferences.Editor editor = userInfo.edit();
                                editor.clear();
                                editor.apply();
                                Toast.makeText(FragmentMainActivity.this, getString(R.string.str_sign_up_completed), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(FragmentMainActivity.this, AccountNumberActivity.class);
                                startActivity(intent);
                                finish();
                                dialog.dismiss();
                            }
                        }).setNegativeListener("登录账号", new ColorDialog.OnNegativeListener() {
                            @Override
                            public void onClick(ColorDialog dialog) {
                                Intent intent = new Intent(FragmentMainActivity.this, LoginActivity.class);
                                intent.putExtra("loginAndFinish", true);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }).show();
                        break;
                    case R.id.nav_exit:
                        onDestroyBefore();
                        break;
                    case R.id.nav_login:
                        intent = new Intent(FragmentMainActivity.this, LoginActivity.class);
                        intent.putExtra("loginAndFinish", true);
                        startActivity(intent);
                        break;
                    case R.id.nav_system:
                        startActivity(new Intent(FragmentMainActivity.this, SystemActivity.class));
                        break;
                    default:
                        break;
                }
            }
        }, 300);
        drawerLayout.closeDrawer(GravityCompat.START);
        // Returning true tells NavigationView to treat the item as selected.
        return true;
    }

    /**
     * 初始化系统配置
     */
    private void initSystemConfig() {
        // Read from system_info by name rather than through the systemInfo field.
        disabledSupportState = getSharedPreferences("system_info", MODE_PRIVATE).getBoolean("disabledSupport", false);
        //选择底部选择颜色
        if (isNightMode(FragmentMainActivity.this)) {
            bottomTarBarActiveColor = Color.WHITE;
        } else {
            bottomTarBarActiveColor = Color.RED;
        }
        //检查应用更新
        boolean checkAutoUpdate = systemInfo.getBoolean("checkAutoUpdate", true);
        if (checkAutoUpdate) {
            systemPresenter = new SystemActivityPresenter(this);
            systemPresenter.getAppUpdate();
        }
        int appNightCueDefault = systemInfo.getInt("appNightCueDefault", 0);
        int appNight = systemInfo.getInt("appNight", 0);
        //检查首次使用黑夜模式提醒对话框(0:未提醒、1:已提醒)
        if (appNightCueDefault == 0 && appNight == 0) {
            final SharedPreferences.Editor system_info = getSharedPreferences("system_info", MODE_PRIVATE).edit();
            if (isNightMode(this)) {
                final ColorDialog dialog = new ColorDialog(this);
                dialog.setTitle(getString(R.string.str_reminder_title));
                dialog.setContentText(getString(R.string.str_night_check));
                dialog.setColor("#ff7171");
                dialog.setPositiveListener("切换", new ColorDialog.OnPositiveListener() {
                    @Override
                    public void onClick(ColorDialog dialog) {
                        //用户选择使用黑夜模式（跟随系统）
                        system_info.putInt("appNight", 0);
                        system_info.putInt("appNightCueDefault", 1);
                        system_info.apply();
                        dialog.dismiss();
                    }
                }).setNegativeListener("取消", new ColorDialog.OnNegativeListener() {
                    @Override
                    public void onClick(ColorDialog dialog) {
                        //用户选择不使用黑夜模式
                        system_info.putInt("appNight", 1);
                        system_info.putInt("appNightCueDefault", 1);
                        system_info.apply();
                        setAppNight(false);
                        //重启活动
                        Intent self = getIntent();
                        startActivity(self);
                        finish();
                        dialog.dismiss();
                    }
                }).show();
            }
        }
        // isAppNight comes from BaseActivity; this toast only reports the dark theme.
        if (isAppNight) {
            Toast.makeText(this, getString(R.string.str_check_dark_mode), Toast.LENGTH_SHORT).show();
        }
        //设置媒体播放模式点击事件
        media_player_mode.setOnClickListener(this);
        //设置按钮点击事件
        findBottomButton.setOnClickListener(this);
        pokemonBbsBottomButton.setOnClickListener(this);
        myBottomButton.setOnClickListener(this);
        // Home is the starting tab, so a new HomeFragment is made here on every create.
        homeFragment = new HomeFragment();
        switchFragment(homeFragment, 1);
        switchIcon(findImg, findText);
        //侧边栏获取视图
        leftNavView = generalMenu.getHeaderView(0);
        //侧边栏获取菜单列表
        leftNavMenuView = generalMenu.getMenu();
        //侧边栏模块绑定
        notLoggedBlockView = leftNavView.findViewById(R.id.not_logged_block);
        // These lookups must finish before onResume, which reads them in bindLeftNavClickListener.
        loggedBlockView = leftNavView.findViewById(R.id.logged_block);
        headPortraitView = leftNavView.findViewById(R.id.icon_image);
        userCenterInView = leftNavView.findViewById(R.id.user_center_in);
        userPersonalCard = leftNavView.findViewById(R.id.user_personal_card);
        userLevelView = leftNavView.findViewById(R.id.user_level);
        userFocusBoxView = leftNavView.findViewById(R.id.user_focus_box);
        userFansBoxView = leftNavView.findViewById(R.id.user_fans_box);
        pointsNumBoxView = leftNavView.findViewById(R.id.user_num_points_box);
        userFocusView = leftNavView.findViewById(R.id.user_focus);
        userFansView = leftNavView.findViewById(R.id.user_fans);
        pointsNumView = leftNavView.findViewById(R.id.user_num_points);
    }

    /**
     * 根据选择的按钮实现视图切换
     *
     * @param switching         切换的目标视图
     * @param fragmentCode      切换方式
     */
    private void switchFragment(Fragment switching, int fragmentCode) {
        // The code is stored first, and the switch below uses it to pick which other tabs to hide;
        // an unknown code just shows the target and hides nothing.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        currentFragmentCode = fragmentCode;
        currentFragment = switching;
        // A fragment shown for the first time is added first. Either way the other two tabs are
        // hidden, so the new one never shows over the last one.
        if (!switching.isAdded()) {
            transaction.add(R.id.fragment_windows, switching);
        }
        switch (currentFragmentCode) {
            case 1:
                if (bbsFragment != null) {
                    transaction.hide(bbsFragment);
                }
                if (myFragment != null) {
                    transaction.hide(myFragment);
                }
                transaction.show(switching);
                break;
            case 2:
                if (homeFragment != null) {
                    transaction.hide(homeFragment);
                }
                if (myFragment != null) {
                    transaction.hide(myFragment);
                }
                transaction.show(switching);
                break;
            case 3:
                if (homeFragment != null) {
                    transaction.hide(homeFragment);
                }
                if (bbsFragment != null) {
                    transaction.hide(bbsFragment);
                }
                transaction.show(switching);
                break;
            default:
                transaction.show(switching);
                break;
        }
        // commit schedules the transaction, so the change lands on a later pass of the main
        // thread.
        transaction.commit();
    }

    /**
     * 切换底部导航栏图标高亮
     *
     * @param img  点击图片
     * @param text 点击文本
     */
    private void switchIcon(ImageView img, TextView text) {
        //灰色图标
        findImg.setColorFilter(Color.GRAY);
        // All three tabs are greyed first, so exactly one ends up highlighted whatever was active
        // before.
        findText.setTextColor(Color.GRAY);
        bbsImg.setColorFilter(Color.GRAY);
        bbsText.setTextColor(Color.GRAY);
        myImg.setColorFilter(Color.GRAY);
        myText.setTextColor(Color.GRAY);
        //亮色图标
        img.setColorFilter(bottomTarBarActiveColor);
        text.setTextColor(bottomTarBarActiveColor);
    }

    /**
     * 左边导航栏事件
     */
    private void bindLeftNavClickListener() {
        // A logged-out user gets only the login entry and the not-logged-in header, whose image is
        // looked up again on each call.
        if (uid == null) {
            //按登录状态显示或隐藏菜单项
            leftNavMenuView.findItem(R.id.nav_login).setVisible(true);
            leftNavMenuView.findItem(R.id.nav_message).setVisible(false);
            leftNavMenuView.findItem(R.id.nav_change_password).setVisible(false);
            leftNavMenuView.findItem(R.id.nav_switch_account).setVisible(false);
            leftNavMenuView.findItem(R.id.nav_message).setVisible(false);
            //显示未登录模块
            notLoggedBlockView.setVisibility(View.VISIBLE);
            loggedBlockView.setVisibility(View.GONE);
            ImageView imgNotLoggedIn = leftNavView.findViewById(R.id.not_logged_in);
            //单击事件绑定
            imgNotLoggedIn.setOnClickListener(this);
        } else {
            // A logged-in user gets the account entries and the logged-in header with all its
            // click targets.
            leftNavMenuView.findItem(R.id.nav_login).setVisible(false);
            leftNavMenuView.findItem(R.id.nav_message).setVisible(true);
            leftNavMenuView.findItem(R.id.nav_change_password).setVisible(true);
            leftNavMenuView.findItem(R.id.nav_switch_account).setVisible(true);
            leftNavMenuView.findItem(R.id.nav_message).setVisible(true);
            notLoggedBlockView.setVisibility(View.GONE);
            loggedBlockView.setVisibility(View.VISIBLE);
            //单击监听器
            headPortraitView.setOnClickListener(this);
            userCenterInView.setOnClickListener(this);
            userPersonalCard.setOnClickListener(this);
            userLevelView.setOnClickListener(this);
            userFocusBoxView.setOnClickListener(this);
            userFansBoxView.setOnClickListener(this);
            pointsNumBoxView.setOnClickListener(this);
            // The account check is requested only when a uid is present.
            mPresenter.authenticateUsers();
        }
        // The item listener is set again on every resume; setting it once more just replaces it.
        generalMenu.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onDestroyBefore() {
        // A full exit: it cancels the player notification, drops the receiver and any pending bar
        // animations, finishes every activity in ActivityCollector and then kills the process.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(getHttpInterface.getNotificationId());
        unregisterReceiver(playStateReceiver);
        handler.removeCallbacksAndMessages(null);
        ActivityCollector.finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
        Log.v(TAG, "程序已退出");
    }

    @Override
    public void setNightState(boolean nightState) {
        setAppNight(nightState);
    }

    @Override
    public boolean getNightState() {
        // appNight 0 follows the system night mode, 1 keeps night off and 2 forces it on; any
        // other value counts as off.
        int appNight = systemInfo.getInt("appNight", 0);
        boolean state = false;
        switch (appNight) {
            case 0:
                state = isNightMode(FragmentMainActivity.this);
                break;
            case 1:
                break;
            case 2:
                state = true;
                break;
            default:
                break;
        }
        return state;
    }

    @Override
    public NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * 获取消息提示数字
     *
     * @return 数值
     */
    @Override
    public int getMainBubbleNum() {
        return myBubbleNum;
    }

    @Override
    public SharedPreferences getSharedPreferences(String name) {
        // Private-mode preference helpers for the presenters, so they don't need a Context.
        return getSharedPreferences(name, MODE_PRIVATE);
    }

    @Override
    public SharedPreferences.Editor getSharedPreferencesEditor(String name) {
        return getSharedPreferences(name, MODE_PRIVATE).edit();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setMainBubbleNum(int bubbleNum) {
        myBubbleNum = bubbleNum;
    }

    @Override
    public void mStartActivity(Class<?> targetActivity) {
        startActivity(new Intent(this, targetActivity));
    }

    @Override
    public void mStartActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    public String getLanguage(int resId) {
        return getString(resId);
    }

    /**
     * 开启音乐播放服务
     */
    private void startMusicService() {
        // The helper is built and its service started before the listener is set; each playback
        // state update is forwarded to onUpdateMediaState, and the list binding callback is left
        // empty.
        bottomMusicPlayerUtils = new BottomMusicPlayerUtils(this);
        bottomMusicPlayerUtils.initMusicService();
        bottomMusicPlayerUtils.setOnMusicPlayerListener(new BottomMusicPlayerUtils.OnMusicPlayerListener() {
            @Override
            public void onUpdatePlayState(boolean show, String name, String cover, boolean playState) {
                onUpdateMediaState(show, name, cover, playState);
            }

            @Override
            public void onBindListenerToListView(int targetId, boolean targetVisible, int targetPoint) {

            }
        });
    }

    /**
     * 跳转播放界面
     *
     * @param view 点击视图
     */
    public void onShowPlaybackInterface(View view) {
        // With the bar in view, or with disabledSupport on, the tap opens the player screen with a
        // slide-in animation; a slid-away bar is only brought back. In both cases the hide timer
        // is armed again.
        if (!animMediaModeInBottom || disabledSupportState) {
            startActivity(new Intent(this, MediaPlayerActivity.class));
            overridePendingTransition(R.anim.activity_slip_bottom_show, 0);
        } else {
            handler.sendEmptyMessage(SHOW_MEDIA_MODE);
        }
        handler.sendEmptyMessage(TIMER_HIDDEN_MEDIA_MODE);
    }

    /**
     * 弹出侧拉菜单
     *
     * @param view 点击视图
     */
    public void onShowGeneralMenu(View view) {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * 弹出播放临时列表
     *
     * @param view 点击视图
     */
    public void onShowTemporaryList(View view) {
        // Same rule as onShowPlaybackInterface, but the target is the temporary play list screen.
        if (!animMediaModeInBottom || disabledSupportState) {
            startActivity(new Intent(this, MusicTemporaryList.class));
            overridePendingTransition(R.anim.activity_slip_bottom_show, 0);
        } else {
            handler.sendEmptyMessage(SHOW_MEDIA_MODE);
        }
        handler.sendEmptyMessage(TIMER_HIDDEN_MEDIA_MODE);
    }

    /**
     * 播放按钮
     *
     * @param view 点击视图
     */
    public void onPlay(View view) {
        // The same rule from the other side: a slid-away bar absorbs the tap, otherwise play or
        // pause goes to the music helper.
        if (animMediaModeInBottom && !disabledSupportState) {
            handler.sendEmptyMessage(SHOW_MEDIA_MODE);
        } else {
            bottomMusicPlayerUtils.onPlay();
        }
        handler.sendEmptyMessage(TIMER_HIDDEN_MEDIA_MODE);
    }

    /**
     * 搜索事件按钮
     *
     * @param view 点击视图
     */
    public void onSearchClick(View view) {
        // Started for BACK_RELOAD_CLASSIFICATION; the flag is set so getClassificationLoaded can
        // tell a search is open.
        startActivityForResult(new Intent(this, SearchActivity.class), BACK_RELOAD_CLASSIFICATION);
        searchIsStart = true;
    }

    @Override
    public void setClassificationLoaded(boolean classificationLoaded, boolean searchStart) {
        // Lets the presenter set or reset both the classification and search flags at once.
        classificationIsLoad = classificationLoaded;
        searchIsStart = searchStart;
    }

    @Override
    public boolean getClassificationLoaded() {
        return searchIsStart && classificationIsLoad;
    }

    /**
     * 音乐播放
     *
     * @param musicId 播放音乐ID
     */
    @Override
    public void setMusicListener(int musicId) {
        // Selects the track with musicId, then starts it.
        bottomMusicPlayerUtils.setCurrentPlayMusic(musicId);
        bottomMusicPlayerUtils.playNewMusic(0);
    }

    /**
     * 播放器活动实时监听播放状态
     */
    public class PlayStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            // The action name is "finish" plus the suffix from getHttpInterface, matching the
            // filter in registerPlayStateReceiver; that broadcast hides the bar and removes the
            // player notification.
            String action = intent.getAction();
            if (("finish" + getHttpInterface.getBroadcastSuffix()).equals(action)) {
                media_player_mode.setVisibility(View.GONE);
                //取消播放器通知
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(getHttpInterface.getNotificationId());
            }
        }
    }

    @Override
    public SharedPreferences getFragmentUserInfo() {
        return getUserInfo();
    }

    @Override
    public void onUpdateMediaState(boolean show, String name, String cover, boolean playState) {
        // Updates with show false change nothing. A new title is set only when it differs, since
        // setting the same text again would restart the marquee that setSelected(true) turns on.
        if (show) {

            //如果名字一致则不重载
            if (!Objects.equals(name, media_music_name.getText().toString())) {
                media_music_name.setText(name);
                media_music_name.setSelected(true);
            }
            //加载封面
            if (cover != null) {
                // A null cover falls back to the bundled default music icon.
                Glide.with(this).load(cover).asBitmap().into(media_music_cover);
            } else {
                Glide.with(this).load(R.mipmap.icon_default_music).asBitmap().into(media_music_cover);
            }
            //判断播放状态
            if (playState) {
                // Only a playing state makes the bar visible again; a paused state just swaps the
                // icon and leaves the bar as it is.
                media_play.setImageResource(R.drawable.icon_media_pause);
                media_player_mode.setVisibility(View.VISIBLE);
            } else {
                media_play.setImageResource(R.drawable.icon_media_play);
            }
        }
    }

    /**
     * 注册播放器状态监听广播
     */
    private void registerPlayStateReceiver() {
        // The receiver is registered here and unregistered in onDestroy and in onDestroyBefore.
        playStateReceiver = new PlayStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish" + getHttpInterface.getBroadcastSuffix());
        registerReceiver(playStateReceiver, filter);
    }

    @Override
    public void setBubbleVisible(int visibility) {
        bubble.setVisibility(visibility);
    }

    @Override
    public void updateLeftNavUserInfo(String nickName, String focus, String fans, String points, String level, String head) {
        // The username view is looked up on each call, while the other header views were bound in
        // initSystemConfig; the avatar loads from the head value through Glide.
        TextView sideBarUserName = leftNavView.findViewById(R.id.sidebar_username);
        sideBarUserName.setText(nickName);
        userFocusView.setText(focus);
        userFansView.setText(fans);
        pointsNumView.setText(points);
        userLevelView.setText(level);
        Glide.with(this).load(head).asBitmap().into(headPortraitView);
    }

}
