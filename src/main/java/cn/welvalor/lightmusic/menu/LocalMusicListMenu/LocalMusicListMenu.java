/*
 * Shows a menu of actions for one local song, named by the "music_id" and "music_name" intent
 * extras, and switches between three panels: the action list, a quick ringtone panel and a custom
 * ringtone panel with checkboxes. LocalMusicListMenuAdapter draws the action rows and, by row
 * position, calls back into addCollect, showRingTone and deleteItem here. Every ringtone request
 * ends in applyForWriteSettings, which checks the write-settings permission, copies the song's mp3
 * into a "ringtone" directory and hands it to RingtoneSetting with a numeric type code. Deletion
 * is reported to the launching screen through setResult with a "delete" flag.
 */
package cn.welvalor.lightmusic.menu.LocalMusicListMenu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.welvalor.lightmusic.LocalMusicMenuView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.activity.LoginActivity.LoginActivity;
import cn.welvalor.lightmusic.sql.SqlLocalMusic;
import cn.welvalor.lightmusic.tool.CollectUtils;
import cn.welvalor.lightmusic.tool.Download;
import cn.welvalor.lightmusic.tool.FileOperation;
import cn.welvalor.lightmusic.tool.RingtoneSetting;
import cn.refactor.lib.colordialog.PromptDialog;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

@ViewReference(layout = R.layout.menu_local_music_list)
public class LocalMusicListMenu extends BaseActivity {
    private static final String TAG = "【LocalMusicListMenu】";
    /**
     * 歌曲名称，不带.mp3
     */
    @BindView(R.id.music_name)
    TextView music_name;
    /**
     * 菜单列表
     */
    @BindView(R.id.list_menu)
    ListView list_menu;
    /**
     * Holds the action list. It is hidden while the ringtone panel is open and shown again on
     * cancel or when the write-settings permission is missing.
     */
    @BindView(R.id.local_menu_option)
    LinearLayout local_menu_option;
    /**
     * Quick ringtone panel, whose fixed buttons map to type codes 0 to 3.
     */
    @BindView(R.id.ring_tone)
    RelativeLayout ring_tone;
    /**
     * Custom ringtone panel holding the three type checkboxes, read by onSetRingtoneType.
     */
    @BindView(R.id.ringtone_type)
    RelativeLayout ringtone_type;
    @BindView(R.id.set_telephone)
    Button set_telephone;
    @BindView(R.id.set_notification)
    Button set_notification;
    @BindView(R.id.select_telephone)
    CheckBox selectPhone;
    @BindView(R.id.select_notification)
    CheckBox selectNotification;
    @BindView(R.id.select_alarm_clock)
    CheckBox selectAlarmClock;
    @BindView(R.id.set_alarm_clock)
    Button set_alarm_clock;

    /**
     * Filled in onCreate in the order phone, notification, alarm. onSetRingtoneType depends on
     * this order so that each combination of ticks gives exactly one of its case strings.
     */
    private final List<CheckBox> checkBoxList = new ArrayList<>();
    /**
     * Key for every SqlLocalMusic lookup in this screen and in the adapter; -1 means the extra was
     * absent.
     */
    private int musicId;
    /**
     * Row order is the position the adapter switches on: 0 collect, 1 comments, 2 ringtone, 3
     * delete. Reordering these rows without changing the adapter would trigger the wrong action.
     */
    private final List<LocalMusicMenuView> localMusicMenuLists = new ArrayList<>();
    LocalMusicListMenuAdapter localMusicListMenuAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 沉浸式状态栏
        super.setTransparentNotificationBar();
        Intent intent = getIntent();
        // -1 is the fallback when the caller passed no id, and it is checked just below.
        musicId = intent.getIntExtra("music_id", -1);
        String musicName = intent.getStringExtra("music_name");
        if (musicId == -1) {
            Toast.makeText(this, getString(R.string.str_media_player_music_name),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
        music_name.setText(musicName);
        music_name.setSelected(true);
        localMusicMenuLists.add(new LocalMusicMenuView
                (R.drawable.icon_local_music_menu_collect,
                        getString(R.string.str_add_to_collection)));
        localMusicMenuLists.add(new LocalMusicMenuView
                (R.drawable.icon_local_music_menu_comment,
                        getString(R.string.str_view_comments)));
        localMusicMenuLists.add(new LocalMusicMenuView
                (R.drawable.icon_local_music_menu_ringtone,
                        getString(R.string.str_set_as_ringtone)));
        localMusicMenuLists.add(new LocalMusicMenuView
                (R.drawable.icon_local_music_menu_delete,
                        getString(R.string.str_delete_local_songs)));
        // The adapter gets the same musicId so its click handlers look up the same song row.
        localMusicListMenuAdapter = new LocalMusicListMenuAdapter(LocalMusicListMenu.this
                , R.layout.menu_local_music_horizontal_list, localMusicMenuLists, musicId);
        list_menu.setAdapter(localMusicListMenuAdapter);
        // Order matters here; see checkBoxList.
        checkBoxList.add(selectPhone);
        checkBoxList.add(selectNotification);
        checkBoxList.add(selectAlarmClock);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so every close path, including the ones in dialogs and
        // callbacks, uses no enter animation and the slide-to-bottom close animation.
        overridePendingTransition(0, R.anim.activity_slip_bottom_close);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called by the adapter once the file and database rows are removed. It returns RESULT_OK with
     * "delete" set to true so the launching screen can drop the song, then closes.
     */
    public void deleteItem() {
        Intent intent = new Intent();
        intent.putExtra("delete", true);
        setResult(RESULT_OK, intent);
        LocalMusicListMenu.this.finish();
    }

    /**
     * Re-queries the song by music_id on every call, takes the first match and resolves
     * "<name>.mp3" through Download's "music" location. For a name "Song" it returns [path of
     * Song.mp3, "Song"] when returnName is true, otherwise only [path]. A null path is the
     * caller's signal that the file was not found.
     */
    private String[] getThisPath(boolean returnName) {
        List<SqlLocalMusic> sqlLocalMusic = DataSupport.where("music_id = ?", String.valueOf
                (musicId)).find(SqlLocalMusic.class);
        Download download = new Download(null, null, "music");
        if (returnName) {
            return new String[]{download
                    .getSDcardPathFile(sqlLocalMusic.get(0).getMusic_name() + ".mp3")
                    , sqlLocalMusic.get(0).getMusic_name()};
        } else {
            return new String[]{download
                    .getSDcardPathFile(sqlLocalMusic.get(0).getMusic_name() + ".mp3")};
        }
    }

    /**
     * 显示彩铃设置界面
     */
    public void showRingTone() {
        // Hides the action list so only the ringtone panel is visible.
        ring_tone.setVisibility(View.VISIBLE);
        local_menu_option.setVisibility(View.GONE);
    }

    /**
     * 检查修改系统设置的权限，有权限时把歌曲设为指定类型的铃声
     */
    public void applyForWriteSettings(int ringType) {
        // WRITE_SETTINGS is a special permission granted from a system page, not a runtime prompt,
        // so without it the user is sent to that page instead.
        if (!android.provider.Settings.System.canWrite(LocalMusicListMenu.this)) {
            new PromptDialog(this).setDialogType(PromptDialog.DIALOG_TYPE_WRONG)
                    .setAnimationEnable(true)
                    .setTitleText(getString(R.string.str_insufficient_permissions_reminder))
                    .setContentText
                            (getString(R.string.str_insufficient_permissions_content_reminder))
                    .setPositiveListener(getString(R.string.str_go_delegating), new
                            PromptDialog.OnPositiveListener() {
                                @Override
                                public void onClick(PromptDialog dialog) {
                                    // Opens the system page for this package's write-settings
                                    // grant, and the menu closes behind it.
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                            Uri.parse("package:" + getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    LocalMusicListMenu.this.finish();
                                    dialog.dismiss();
                                }
                            }).show();
            // 重新显示菜单选项
            local_menu_option.setVisibility(View.VISIBLE);
        } else {
            // No resolved file means nothing to copy, so only the failure toast is shown.
            if (getThisPath(false)[0] == null) {
                Toast.makeText(this, getString(R.string.str_set_audio_failed),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Target is "<ringtone dir>/<name>.mp3", with the directory created first.
                String ringtonePath = new Download
                        ("ringtone").createSDcardDir().getSDcardDirPath()
                        + "/" + getThisPath(true)[1] + ".mp3";
                FileOperation.Copy(getThisPath(true)[0], ringtonePath);
                Log.v(TAG, "文件从" + getThisPath(true)[0] + " 拷贝到 " + ringtonePath);
                // The path is passed through a static setter before setting() is called with the
                // title and type.
                RingtoneSetting.setmUrl(ringtonePath);
                // Type codes as the callers pass them: 0 phone, 1 notification, 2 alarm, 3 all, 4
                // phone and notification, 5 phone and alarm, 6 notification and alarm.
                RingtoneSetting.setting(this, getThisPath(true)[1], ringType);
                FileOperation.Copy(getThisPath(true)[0], ringtonePath);
            }
            // Closes the menu whether the ringtone was set or the failure toast was shown.
            LocalMusicListMenu.this.finish();
        }
    }

    /**
     * 取消列表
     */
    public void onClose(View v) {
        LocalMusicListMenu.this.finish();
    }

    /**
     * 取消彩铃设置
     */
    public void onCloseRingTone(View v) {
        // Hides both ringtone panels so either one can be cancelled with this same handler.
        ring_tone.setVisibility(View.GONE);
        ringtone_type.setVisibility(View.GONE);
        local_menu_option.setVisibility(View.VISIBLE);
    }

    /**
     * 设置来电铃声
     */
    public void onSetTelephone(View view) {
        // Code 0 sets the incoming-call ringtone only.
        applyForWriteSettings(0);
        ring_tone.setVisibility(View.GONE);
    }

    /**
     * 设置通知提示音
     */
    public void onSetNotification(View view) {
        // Code 1 sets the notification sound only.
        applyForWriteSettings(1);
        ring_tone.setVisibility(View.GONE);
    }

    /**
     * 设置闹铃
     */
    public void onSetAlarm(View view) {
        // Code 2 sets the alarm sound only.
        applyForWriteSettings(2);
        ring_tone.setVisibility(View.GONE);
    }

    /**
     * 设置所有铃声
     */
    public void onSetAll(View view) {
        // Code 3 sets all three types at once.
        applyForWriteSettings(3);
        ring_tone.setVisibility(View.GONE);
    }

    /**
     * 显示自定义选项
     */
    public void onCustomSetting(View view) {
        // Replaces the quick panel with the checkbox panel.
        ring_tone.setVisibility(View.GONE);
        ringtone_type.setVisibility(View.VISIBLE);
    }

    /**
     * 按勾选的类型设置铃声
     */
    public void onSetRingtoneType(View view) {
        // Tags are added in checkBoxList order, so the list is always a subsequence of [phone,
        // notification, alarm].
        List<String> list = new ArrayList<>();
        for (CheckBox checkBox : checkBoxList) {
            if (checkBox.isChecked()) {
                switch (checkBox.getId()) {
                    case R.id.select_telephone:
                        list.add("phone");
                        break;
                    case R.id.select_notification:
                        list.add("notification");
                        break;
                    case R.id.select_alarm_clock:
                        list.add("alarm");
                        break;
                }
            }
        }
        boolean typeSelected = true;
        // ArrayList.toString joins the items with ", " inside brackets. For example, ticking phone
        // and alarm gives "[phone, alarm]", which maps to code 5. With nothing ticked the result
        // is "[]", which falls to the default case.
        switch (list.toString()) {
            case "[phone]":
                applyForWriteSettings(0);
                break;
            case "[notification]":
                applyForWriteSettings(1);
                break;
            case "[alarm]":
                applyForWriteSettings(2);
                break;
            case "[phone, notification]":
                applyForWriteSettings(4);
                break;
            case "[phone, alarm]":
                applyForWriteSettings(5);
                break;
            case "[notification, alarm]":
                applyForWriteSettings(6);
                break;
            case "[phone, notification, alarm]":
                applyForWriteSettings(3);
                break;
            default:
                // 未选择任意一项
                typeSelected = false;
                Toast.makeText(this, getString(R.string.str_no_ringtone_type_selected),
                        Toast.LENGTH_SHORT).show();
                break;
        }
        // With nothing ticked the panel stays open so the user can choose.
        if (typeSelected) {
            ringtone_type.setVisibility(View.GONE);
        }
    }

    /**
     * 跳转声音设置界面
     */
    public void onGoAudioSetting(View view) {
        // Opens the system sound settings without closing this menu.
        Intent intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
        startActivity(intent);
    }

    /**
     * 添加到收藏列表
     */
    public void addCollect(int musicId) {
        CollectUtils collectUtils = new CollectUtils(this);
        collectUtils.selectCollectState(musicId);
        collectUtils.setOnCollectStateListener(new CollectUtils.OnCollectListener() {
            @Override
            public void onCollectState(boolean isCollect) {
                if (isCollect) {
                    Toast.makeText(LocalMusicListMenu.this,
                            getString(R.string.str_collect_failed), Toast.LENGTH_SHORT).show();
                    LocalMusicListMenu.this.finish();
                } else {
                    collectUtils.collect(musicId);
                }
            }

            @Override
            public void onNotLanded() {
                Intent intent = new Intent(LocalMusicListMenu.this, LoginActivity.class);
                intent.putExtra("loginAndFinish", true);
                startActivityForResult(intent, 1);
            }
        });
        collectUtils.setOnAddCollectStateListener(new CollectUtils.OnAddCollectListener() {
            @Override
            public void onCollect(boolean haveCollected) {
                // A false result shows nothing and leaves the menu open.
                if (haveCollected) {
                    Toast.makeText(LocalMusicListMenu.this,
                            getString(R.string.str_collection_successful), Toast.LENGTH_SHORT)
                            .show();
                    LocalMusicListMenu.this.finish();
                }
            }

            @Override
            public void onNotLanded() {

            }
        });
    }

}
