/*
 * Settings screen that loads saved preferences from the "system_info" store into its switches and
 * labels, then saves each change as the user taps. onCreate runs in a fixed order: it creates the
 * presenter, readSystemConfig fills the views, and onClickListener attaches handlers that all
 * share one editor on that same store. Update checks go through the presenter. Language and
 * privacy changes restart the main screen in a cleared task, and night mode is applied through
 * AppCompatDelegate. Feedback needs a stored uid; without one, login is started for a result and
 * onActivityResult opens feedback when login succeeds.
 */
package cn.welvalor.lightmusic.activity.SystemActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindView;

import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.activity.BrowserActivity.BrowserActivity;
import cn.welvalor.lightmusic.activity.FeedbackActivity.FeedbackActivity;
import cn.welvalor.lightmusic.activity.FragmentMainActivity.FragmentMainActivity;
import cn.welvalor.lightmusic.activity.LoginActivity.LoginActivity;
import cn.welvalor.lightmusic.dialog.AlertWindowActivity;
import cn.welvalor.lightmusic.tool.ApkVersionCodeUtils;
import cn.welvalor.lightmusic.tool.CacheManagerUtils;
import cn.refactor.lib.colordialog.ColorDialog;
import cn.refactor.lib.colordialog.PromptDialog;

import com.airsaid.pickerviewlibrary.OptionsPickerView;

import java.util.ArrayList;
import java.util.Calendar;

import static androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
import static androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO;
import static androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES;
import static androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode;

/**
 * The annotation names the layout resource for this screen; the ids in the bound fields below
 * refer to views in that layout.
 */
@ViewReference(layout = R.layout.activity_system)
public class SystemActivity extends BaseActivity implements SystemActivityContract.IView {

    /**
     * Assigned in initPresenter during onCreate, before any click handler exists; only the
     * update-check paths call it.
     */
    SystemActivityContract.IPresenter mPresenter;

    /**
     * Request code matched in onRequestPermissionsResult; a grant under it starts the same update
     * check as the check-update item.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Request code for the login started from the feedback item; onActivityResult uses it to open
     * feedback once login returns RESULT_OK.
     */
    private static final int RESET_START_FEEDBACK = 101;

    @BindView(R.id.title_text)
    TextView titleText;

    // 清理缓存
    @BindView(R.id.cache_size)
    TextView cacheSize;
    @BindView(R.id.clear_cache)
    LinearLayout clearCache;
    /**
     * Unlike clearCache, this item only opens the blank browser page with clear set; it does not
     * call CacheManagerUtils.
     */
    @BindView(R.id.clear_web_cache)
    LinearLayout clearWebCache;

    // 后台播放
    @BindView(R.id.backstage_play_switch)
    Switch backstagePlaySwitch;

    // 检查自动更新
    @BindView(R.id.check_auto_update_switch)
    Switch checkAutoUpdateSwitch;

    // 搜索框歌词滚动
    @BindView(R.id.music_scroll_text)
    Switch musicScrollTextSwitch;

    // 屏蔽隐私协议
    @BindView(R.id.disabled_support)
    Switch disabledSupportSwitch;

    // 语言选择
    @BindView(R.id.language_switch)
    LinearLayout languageSwitch;
    /**
     * Shows the label for the stored appLanguage index 0 to 4; a stored value outside that range
     * leaves the layout's own text in place.
     */
    @BindView(R.id.language_show)
    TextView languageShow;

    // 夜间模式
    @BindView(R.id.night_switch)
    LinearLayout nightSwitch;
    /**
     * Shows the label for appNight, where 0 follows the system, 1 is the light mode and 2 is the
     * dark mode.
     */
    @BindView(R.id.night_show)
    TextView nightShow;

    // 检查更新
    @BindView(R.id.check_update)
    LinearLayout checkUpdate;

    // 意见反馈
    @BindView(R.id.feedback)
    LinearLayout feedback;

    // 关于软件
    @BindView(R.id.about_software)
    LinearLayout aboutSoftware;

    // 用户协议按钮
    @BindView(R.id.user_agreement_btn)
    TextView userAgreementBtn;

    // 隐私协议
    @BindView(R.id.privacy_policy_btn)
    TextView privacyPolicyBtn;

    // 关于我们
    @BindView(R.id.about_text)
    TextView aboutText;
    /**
     * Filled in onClickListener with "V " followed by the version name.
     */
    @BindView(R.id.version_code)
    TextView versionCode;
    @BindView(R.id.version)
    TextView version;

    @Override
    protected void onCreate(Bundle savedState) {
        // This has to come first, since titleText and the other bound views are used right after
        // it.
        super.onCreate(savedState);
        titleText.setText(getString(R.string.str_system_setting));
        // Created before the handlers are attached, so the update-check handlers always find a
        // presenter.
        initPresenter();
        // Views are filled before any listener exists; the listeners are click listeners, so these
        // setChecked calls never save anything back.
        readSystemConfig();
        // 监听点击事件
        onClickListener();
    }

    private void initPresenter() {
        this.mPresenter = new SystemActivityPresenter(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 is handled; any other code does nothing.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // An empty result array, which Android delivers when the request is interrupted,
                // counts as a denial; only the first permission's result is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //版本检测
                    Intent intent = new Intent(SystemActivity.this, AlertWindowActivity.class);
                    // Loading type 1 and the "checking" text tell AlertWindowActivity what to show
                    // while the presenter looks for an update.
                    intent.putExtra("loading_type", 1);
                    intent.putExtra("loading_text", getString(R.string.str_checking));
                    startActivity(intent);
                    // The "check completed" text is handed to the presenter before getAppUpdate
                    // starts the check.
                    mPresenter.setNotUpdatedTextToast(getString(R.string.str_checking_completed));
                    mPresenter.getAppUpdate();
                } else {
                    // On denial, the toast joins the permission reminder and the download-failed
                    // text with a space.
                    Toast.makeText(SystemActivity.this, getString(R.string.str_insufficient_permissions_reminder) + " " + getString(R.string.str_download_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESET_START_FEEDBACK is handled; a cancelled login returns a code other than
        // RESULT_OK, and nothing opens.
        switch (requestCode) {
            case RESET_START_FEEDBACK:
                if (resultCode == RESULT_OK) {
                    startActivity(new Intent(SystemActivity.this, FeedbackActivity.class));
                }
                break;
        }
    }

    /**
     * Copies stored settings into the views, with defaults when a key is missing: background play,
     * auto update and lyric scrolling on, privacy blocking off, language and night mode at index
     * 0.
     */
    private void readSystemConfig() {
        // 设置缓存文件大小
        CacheManagerUtils cacheManagerUtils = new CacheManagerUtils(SystemActivity.this);
        // Size from CacheManagerUtils is shown with an "M" suffix; the clear-cache handler redraws
        // it the same way.
        cacheSize.setText(cacheManagerUtils.getCacheSize() + "M");
        //系统信息
        SharedPreferences sp = getSharedPreferences("system_info", Context.MODE_PRIVATE);
        // 是否开启后台播放
        boolean backstagePlay = sp.getBoolean("backstagePlay", true);
        backstagePlaySwitch.setChecked(backstagePlay);
        // 是否检查自动更新
        boolean checkAutoUpdate = sp.getBoolean("checkAutoUpdate", true);
        checkAutoUpdateSwitch.setChecked(checkAutoUpdate);
        // 是否开启搜索框文字滚动
        boolean musicScrollText = sp.getBoolean("musicScrollText", true);
        musicScrollTextSwitch.setChecked(musicScrollText);
        // 是否开启屏蔽隐私协议
        boolean disabledSupport = sp.getBoolean("disabledSupport", false);
        disabledSupportSwitch.setChecked(disabledSupport);
        // 应用语言
        int appLanguage = sp.getInt("appLanguage", 0);
        // The case order matches languageList in onClickListener, so a stored picker position maps
        // back to the same label; for example, a stored 3 shows the English label.
        switch (appLanguage) {
            case 0:
                languageShow.setText(getString(R.string.str_language_sys));
                break;
            case 1:
                languageShow.setText(getString(R.string.str_language_simplified_chinese));
                break;
            case 2:
                languageShow.setText(getString(R.string.str_language_traditional_chinese));
                break;
            case 3:
                languageShow.setText(getString(R.string.str_language_english));
                break;
            case 4:
                languageShow.setText(getString(R.string.str_language_japan));
                break;
        }
        // 是否启用夜间模式
        int appNight = sp.getInt("appNight", 0);
        // Index 0 reuses the language "system" string; the order matches nightList, so a stored 2
        // shows the night-on label.
        switch (appNight) {
            case 0:
                nightShow.setText(getString(R.string.str_language_sys));
                break;
            case 1:
                nightShow.setText(getString(R.string.str_night_no));
                break;
            case 2:
                nightShow.setText(getString(R.string.str_night_yes));
                break;
        }
    }

    private void onClickListener() {
        // One Editor on system_info is created here and shared by every settings listener below;
        // each apply commits all puts that editor holds.
        SharedPreferences settingSp = getSharedPreferences("system_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor settingEditor = settingSp.edit();

        Calendar c = Calendar.getInstance();

        //设置版本号
        versionCode.setText("V " + ApkVersionCodeUtils.getVerName(SystemActivity.this));
        version.setText("Copyright © " + c.get(Calendar.YEAR) + ApkVersionCodeUtils.getAppName(SystemActivity.this) + ".All Rights Reserved");
        // Shows a fixed info dialog; its only button dismisses it.
        version.setOnClickListener(view -> new PromptDialog(this)
                .setDialogType(PromptDialog.DIALOG_TYPE_INFO)
                .setAnimationEnable(true)
                .setTitleText(getString(R.string.str_about_software))
                .setContentText("本APP具备软件著作权专利，禁止对软件进行非法破解、反编译、数据抓包等行为")
                .setPositiveListener(getString(R.string.str_I_know), new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                    }
                }).show());

        // 清除缓存点击事件
        clearCache.setOnClickListener(view -> {
            // Asks for confirmation before clearing; the negative button only dismisses the
            // dialog.
            ColorDialog dialog = new ColorDialog(this);
            dialog.setTitle(getString(R.string.str_reminder_title));
            dialog.setContentText(getString(R.string.str_clear_cache_reminder));
            dialog.setColor("#ff7171");
            dialog.setPositiveListener("清理", new ColorDialog.OnPositiveListener() {
                @Override
                public void onClick(ColorDialog dialog) {
                    // The app cache is cleared here, then the size is read again so the label
                    // shows what is left.
                    CacheManagerUtils recacheSizeTools = new CacheManagerUtils(SystemActivity.this);
                    recacheSizeTools.clearCache();
                    cacheSize.setText(recacheSizeTools.getCacheSize() + "M");
                    Toast.makeText(SystemActivity.this, getString(R.string.str_clean_success_reminder), Toast.LENGTH_SHORT).show();
                    // The blank browser page with clear set follows the app cache clear, so this
                    // item also does what the web-cache item does.
                    Intent intent = new Intent(SystemActivity.this, BrowserActivity.class);
                    intent.putExtra("url", "about:blank");
                    intent.putExtra("option", false);
                    intent.putExtra("title", getString(R.string.str_cleaning_cache));
                    intent.putExtra("clear", true);
                    startActivity(intent);
                    dialog.dismiss();
                }
            }).setNegativeListener("取消", new ColorDialog.OnNegativeListener() {
                @Override
                public void onClick(ColorDialog dialog) {
                    dialog.dismiss();
                }
            }).show();
        });

        // 清理WebView缓存
        clearWebCache.setOnClickListener(view -> {
            ColorDialog dialog = new ColorDialog(SystemActivity.this);
            dialog.setTitle(getString(R.string.str_reminder_title));
            dialog.setContentText(getString(R.string.str_clear_web_cache_reminder));
            dialog.setColor("#ff7171");
            dialog.setPositiveListener("清理", new ColorDialog.OnPositiveListener() {
                @Override
                public void onClick(ColorDialog dialog) {
                    // Same browser launch as in the cache item, but without CacheManagerUtils, so
                    // the cache size label stays unchanged.
                    Intent intent = new Intent(SystemActivity.this, BrowserActivity.class);
                    intent.putExtra("url", "about:blank");
                    intent.putExtra("option", false);
                    intent.putExtra("title", getString(R.string.str_cleaning_cache));
                    intent.putExtra("clear", true);
                    startActivity(intent);
                    dialog.dismiss();
                }
            }).setNegativeListener("取消", new ColorDialog.OnNegativeListener() {
                @Override
                public void onClick(ColorDialog dialog) {
                    dialog.dismiss();
                }
            }).show();
        });

        // 是否开启后台播放
        backstagePlaySwitch.setOnClickListener(view -> {
            // isChecked is read inside the click handler, after the switch has already toggled, so
            // the new state is stored.
            settingEditor.putBoolean("backstagePlay", backstagePlaySwitch.isChecked());
            settingEditor.apply();
        });

        // 是否自动检查更新
        checkAutoUpdateSwitch.setOnClickListener(view -> {
            settingEditor.putBoolean("checkAutoUpdate", checkAutoUpdateSwitch.isChecked());
            settingEditor.apply();
        });

        // 是否开启搜索框歌词滚动显示
        musicScrollTextSwitch.setOnClickListener(view -> {
            // While privacy blocking is on, scrolling cannot be turned on. For example, with
            // blocking on, a tap that turns scrolling on shows a toast, the switch is set back to
            // off, and the stored musicScrollText is left as it was.
            if (disabledSupportSwitch.isChecked()) {
                Toast.makeText(SystemActivity.this, getString(R.string.str_unable_to_open), Toast.LENGTH_SHORT).show();
                musicScrollTextSwitch.setChecked(false);
            } else {
                settingEditor.putBoolean("musicScrollText", musicScrollTextSwitch.isChecked());
                settingEditor.apply();
            }
        });

        // 是否开启屏蔽隐私协议
        disabledSupportSwitch.setOnClickListener(view -> {
            settingEditor.putBoolean("disabledSupport", disabledSupportSwitch.isChecked());
            // Any toggle of blocking, on or off, also turns scrolling off in both the store and
            // the switch, so the two are never both on.
            settingEditor.putBoolean("musicScrollText", false);
            musicScrollTextSwitch.setChecked(false);
            // One apply commits both puts above.
            settingEditor.apply();
            // The settings are already saved; this dialog only decides whether to restart now.
            ColorDialog dialog = new ColorDialog(SystemActivity.this);
            dialog.setTitle(getString(R.string.str_reminder_title));
            dialog.setContentText(getString(R.string.str_language_take_effect));
            dialog.setColor("#ff7171");
            dialog.setPositiveListener("生效", new ColorDialog.OnPositiveListener() {
                @Override
                public void onClick(ColorDialog dialog) {
                    Intent intent = new Intent(SystemActivity.this, FragmentMainActivity.class);
                    // NEW_TASK with CLEAR_TASK removes every activity in the task, this screen
                    // included, before the main screen starts again.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    dialog.dismiss();
                }
            }).setNegativeListener("取消", new ColorDialog.OnNegativeListener() {
                @Override
                public void onClick(ColorDialog dialog) {
                    dialog.dismiss();
                }
            }).show();
        });

        // 选择应用语言
        ArrayList<String> languageList = new ArrayList<>();
        // The entry order fixes the stored index: 0 system, 1 simplified Chinese, 2 traditional
        // Chinese, 3 English, 4 Japanese, which is the order readSystemConfig expects.
        languageList.add(getString(R.string.str_language_sys));
        languageList.add(getString(R.string.str_language_simplified_chinese));
        languageList.add(getString(R.string.str_language_traditional_chinese));
        languageList.add(getString(R.string.str_language_english));
        languageList.add(getString(R.string.str_language_japan));
        languageSwitch.setOnClickListener(view -> {
            // A new single-column picker is built on each click; only its first index is used.
            OptionsPickerView pvNoLinkOptions = new OptionsPickerView(SystemActivity.this);
            pvNoLinkOptions.setPicker(languageList);
            pvNoLinkOptions.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    //返回的分别是三个级别的选中位置
                    String tx = languageList.get(options1);
                    languageShow.setText(tx);
                    // The index is saved before the dialog appears, so cancelling still keeps the
                    // new value; it takes full effect only after the restart.
                    settingEditor.putInt("appLanguage", options1);
                    settingEditor.apply();
                    ColorDialog dialog = new ColorDialog(SystemActivity.this);
                    dialog.setTitle(getString(R.string.str_reminder_title));
                    dialog.setContentText(getString(R.string.str_language_take_effect));
                    dialog.setColor("#ff7171");
                    dialog.setPositiveListener("生效", new ColorDialog.OnPositiveListener() {
                        @Override
                        public void onClick(ColorDialog dialog) {
                            Intent intent = new Intent(SystemActivity.this, FragmentMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }).setNegativeListener("取消", new ColorDialog.OnNegativeListener() {
                        @Override
                        public void onClick(ColorDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            });
            pvNoLinkOptions.show();
        });

        // 选择夜间模式
        ArrayList<String> nightList = new ArrayList<>();
        // Order gives 0 system, 1 night off, 2 night on, matching readSystemConfig and the mode
        // switch below.
        nightList.add(getString(R.string.str_language_sys));
        nightList.add(getString(R.string.str_night_no));
        nightList.add(getString(R.string.str_night_yes));
        nightSwitch.setOnClickListener(view -> {
            OptionsPickerView pvNoLinkOptions = new OptionsPickerView(SystemActivity.this);
            pvNoLinkOptions.setPicker(nightList);
            pvNoLinkOptions.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    //返回的分别是三个级别的选中位置
                    String tx = nightList.get(options1);
                    nightShow.setText(tx);
                    // As with language, the choice is saved before the user confirms.
                    settingEditor.putInt("appNight", options1);
                    settingEditor.apply();
                    ColorDialog dialog = new ColorDialog(SystemActivity.this);
                    dialog.setTitle(getString(R.string.str_reminder_title));
                    dialog.setContentText(getString(R.string.str_language_take_effect));
                    dialog.setColor("#ff7171");
                    dialog.setPositiveListener("生效", new ColorDialog.OnPositiveListener() {
                        @Override
                        public void onClick(ColorDialog dialog) {
                            // Option 0 follows the system setting, also when it changes later.
                            // Options 1 and 2 set their mode directly.
                            switch (options1) {
                                case 0:
                                    setDefaultNightMode(MODE_NIGHT_FOLLOW_SYSTEM);
                                    break;
                                case 1:
                                    setDefaultNightMode(MODE_NIGHT_NO);
                                    break;
                                case 2:
                                    setDefaultNightMode(MODE_NIGHT_YES);
                                    break;
                            }
                            // After the mode is set, this screen closes. Cancelling keeps the
                            // saved choice, shown the next time the screen opens, but does not
                            // apply the mode now.
                            finish();
                            dialog.dismiss();
                        }
                    }).setNegativeListener("取消", new ColorDialog.OnNegativeListener() {
                        @Override
                        public void onClick(ColorDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            });
            pvNoLinkOptions.show();
        });

        // 检查更新
        checkUpdate.setOnClickListener(view -> {
            //版本检测
            Intent intent = new Intent(SystemActivity.this, AlertWindowActivity.class);
            // Same steps as a granted storage permission in onRequestPermissionsResult.
            intent.putExtra("loading_type", 1);
            intent.putExtra("loading_text", getString(R.string.str_checking));
            startActivity(intent);
            mPresenter.setNotUpdatedTextToast(getString(R.string.str_checking_completed));
            mPresenter.getAppUpdate();
        });

        // 意见反馈，未登录时先登录
        feedback.setOnClickListener(view -> {
            // Login state is judged only by whether user_info holds a non-null uid.
            SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
            String userUid = sharedPreferences.getString("uid", null);
            String android_token = sharedPreferences.getString("android_token", null);
            if (userUid != null) {
                startActivity(new Intent(SystemActivity.this, FeedbackActivity.class));
            } else {
                // Without a uid, login is opened for a result with loginAndFinish set;
                // onActivityResult then opens feedback on RESULT_OK.
                startActivityForResult(new Intent(SystemActivity.this, LoginActivity.class).putExtra("loginAndFinish",true), RESET_START_FEEDBACK);
            }
        });

        // 关于软件
        aboutSoftware.setOnClickListener(view -> new PromptDialog(this)
                .setDialogType(PromptDialog.DIALOG_TYPE_INFO)
                .setAnimationEnable(true)
                .setTitleText(getString(R.string.str_about_software))
                .setContentText(getString(R.string.str_about_software_content))
                .setPositiveListener(getString(R.string.str_I_know), new PromptDialog.OnPositiveListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {
                        dialog.dismiss();
                    }
                }).show());

        // 用户协议点击事件
        userAgreementBtn.setOnClickListener(view -> {
            Intent intent = new Intent(SystemActivity.this, BrowserActivity.class);
            // The URL comes from getHttpInterface; option false and long_click true are passed to
            // BrowserActivity together with the title.
            intent.putExtra("url", getHttpInterface.getUserAgreement());
            intent.putExtra("option", false);
            intent.putExtra("long_click", true);
            intent.putExtra("title", getString(R.string.str_user_agreement));
            startActivity(intent);
        });

        // 隐私协议点击事件
        privacyPolicyBtn.setOnClickListener(view -> {
            Intent intent = new Intent(SystemActivity.this, BrowserActivity.class);
            // Same launch as the user agreement, with the privacy protocol URL and title.
            intent.putExtra("url", getHttpInterface.getUserPrivacyProtocol());
            intent.putExtra("option", false);
            intent.putExtra("long_click", true);
            intent.putExtra("title", getString(R.string.str_privacy_policy));
            startActivity(intent);
        });

    }

    /**
     * Closes the screen; the single View parameter matches the signature a layout onClick handler
     * uses.
     */
    public void onBack(View view) {
        finish();
    }

    @Override
    public void finish() {
        // Passes straight to Activity.finish; this public method also meets the contract's finish.
        super.finish();
    }

    @Override
    public void mStartActivity(Class<?> cls) {
        // Lets the presenter open a screen by class, starting from this activity.
        startActivity(new Intent(SystemActivity.this, cls));
    }

    @Override
    public void mStartActivity(Intent intent) {
        startActivity(intent);
    }

    @Override
    public String getLanguage(int code) {
        // Resolves the string resource id against this activity's current resources.
        return getString(code);
    }

    @Override
    public Activity getActivity() {
        // Returns this activity for presenter code that needs an Activity.
        return this;
    }
}
