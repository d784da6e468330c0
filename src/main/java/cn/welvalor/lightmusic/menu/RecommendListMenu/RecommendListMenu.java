/*
 * Shows an options sheet for one song passed in through the launching intent, and turns each sheet
 * row into an action: collect, add to a song list, download, comment or share. onCreate copies the
 * intent extras into the musicListView field, which every action method later reads, and then
 * fills five menu rows whose position the adapter maps back to these methods. It also starts and
 * binds the player service, but only to show whether this song or another is playing or paused
 * once the connection arrives. Downloads pass a login check, a level check and a storage
 * permission check, and the permission answer may return through onRequestPermissionsResult.
 * Sharing asks a server for a link before handing it to QQ, Qzone or the clipboard.
 */
package cn.welvalor.lightmusic.menu.RecommendListMenu;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;

import cn.welvalor.lightmusic.LocalMusicMenuView;
import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.ViewReference;
import cn.welvalor.lightmusic.activity.BaseActivity;
import cn.welvalor.lightmusic.activity.BrowserActivity.BrowserActivity;
import cn.welvalor.lightmusic.activity.CommentActivity.CommentActivity;
import cn.welvalor.lightmusic.activity.LoginActivity.LoginActivity;
import cn.welvalor.lightmusic.activity.QQBindActivity.QQIUiListener;
import cn.welvalor.lightmusic.control.GlideRoundTransform;
import cn.welvalor.lightmusic.network_tools.DownloadMusicUtils;
import cn.welvalor.lightmusic.network_tools.PokemonNetworking;
import cn.welvalor.lightmusic.service.MusicPlayerService;
import cn.welvalor.lightmusic.service.TemporaryMusicPlaybackList;
import cn.welvalor.lightmusic.sql.SqlLocalMusic;
import cn.welvalor.lightmusic.tool.CheckNetwork;
import cn.welvalor.lightmusic.tool.CollectUtils;
import cn.welvalor.lightmusic.tool.DeleteFile;
import cn.welvalor.lightmusic.tool.PathConstant;
import cn.refactor.lib.colordialog.ColorDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.curzbin.library.BottomDialog;
import me.curzbin.library.Item;
import me.curzbin.library.OnItemClickListener;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

@ViewReference(layout = R.layout.menu_recommend_music)
public class RecommendListMenu extends BaseActivity {
    @BindView(R.id.music_name)
    TextView music_name;
    @BindView(R.id.list_menu)
    ListView list_menu;
    @BindView(R.id.icon_option_image)
    ImageView icon_option_image;
    @BindView(R.id.current_play_text)
    TextView current_play_text;
    @BindView(R.id.current_play_icon)
    ImageView current_play_icon;
    /**
     * The song this menu acts on. It is filled once in onCreate from intent extras and read by
     * every action method, so it must be set before any of them run.
     */
    private final MusicListView musicListView = new MusicListView();
    /**
     * Menu rows in a fixed order. The adapter dispatches taps by index, so reordering the adds
     * changes which action each row fires.
     */
    private final List<LocalMusicMenuView> recommendMusicMenuLists = new ArrayList<>();
    /**
     * Kept so that onDestroy can unbind the same connection that was passed to bindService.
     */
    private MyConnection connection;
    /**
     * A null uid means no login. addSongList and onDownload send the user to the login screen on
     * it, and createShareLink sends it as it stands.
     */
    private String uid;
    /**
     * Raw user level text from preferences. onDownload overwrites it with only its digits before
     * parsing it.
     */
    private String level;
    /**
     * Request code shared by the permission request in onDownload and the check in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * One helper for the activity's whole life. The permission listener set in onDownload stays on
     * it, and deleteMusic reads its path, which depends on setMusicInfo having been called first.
     */
    private final DownloadMusicUtils downloadMusicUtils = new DownloadMusicUtils(this);
    private Tencent mTencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentNotificationBar();
        // Login state is read only here. uid and level are not reassigned if the user logs in
        // later from this screen, except that onDownload rewrites level.
        SharedPreferences sharedPreferences = getUserInfo();
        uid = sharedPreferences.getString("uid", null);
        level = sharedPreferences.getString("level", null);

        if (mTencent == null) {
            // The instance is created only when absent and is used later by shareToQQ.
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
        }

        Intent intent = getIntent();
        // -1 marks a missing music_id, and the check below closes the menu on it.
        musicListView.setId(intent.getIntExtra("music_id", -1));
        musicListView.setText(intent.getStringExtra("music_name"));
        musicListView.setPath(intent.getStringExtra("music_path"));
        musicListView.setCover(intent.getStringExtra("music_cover"));
        musicListView.setMd5(intent.getStringExtra("music_md5"));
        // Numeric extras default to 0, so a song without music_level passes the download level
        // check for any user level of 0 or more.
        musicListView.setFileSize(intent.getIntExtra("music_filesize", 0));
        musicListView.setLevel(intent.getIntExtra("music_level", 0));
        musicListView.setIsDownload(intent.getIntExtra("music_is_download", 0));
        musicListView.setIsCopyright(intent.getIntExtra("music_is_copyright", 0));
        // finish only schedules the close, so the rest of onCreate still runs after it.
        if (musicListView.getId() == -1) {
            Toast.makeText(this, getString(R.string.str_media_player_music_name), Toast.LENGTH_SHORT).show();
            finish();
        }
        getMusicCover();
        music_name.setText(musicListView.getText());
        // Marks the title as selected, which a TextView with marquee ellipsizing needs before a
        // long name scrolls.
        music_name.setSelected(true);

        // Order matters here because the adapter maps a tap by the row's position, not by its text
        // or icon.
        recommendMusicMenuLists.add(new LocalMusicMenuView(R.drawable.icon_local_music_menu_collect, getString(R.string.str_add_to_collection)));
        recommendMusicMenuLists.add(new LocalMusicMenuView(R.drawable.icon_local_music_menu_song_list, getString(R.string.str_add_to_song_list)));
        recommendMusicMenuLists.add(new LocalMusicMenuView(R.drawable.icon_local_music_menu_download, getString(R.string.str_download)));
        recommendMusicMenuLists.add(new LocalMusicMenuView(R.drawable.icon_local_music_menu_comment, getString(R.string.str_comment)));
        recommendMusicMenuLists.add(new LocalMusicMenuView(R.drawable.icon_local_music_menu_share, getString(R.string.str_share)));

        RecommendMusicMenuAdapter adapter = new RecommendMusicMenuAdapter(this, R.layout.menu_local_music_horizontal_list, recommendMusicMenuLists);
        // Row clicks call back into this activity, so it is handed over before the list can be
        // tapped.
        adapter.setActivity(this);
        list_menu.setAdapter(adapter);

        Intent bindIntent = new Intent(this, MusicPlayerService.class);
        connection = new MyConnection();
        startService(bindIntent); //如果service还没开启，服务会第一个调用onCreate方法，在onCreate方法执行完后跟着执行onStartCommand方法。如果service已经开启，就不会重新调用onCreate方法，而是直接执行onStartCommand方法。
        // The binding only feeds the status line in MyConnection, and it is released in onDestroy.
        bindService(bindIntent, connection, BIND_AUTO_CREATE); // 绑定服务
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, including the bad-id check and a successful collect, slides out with the
        // bottom-close animation.
        overridePendingTransition(0, R.anim.activity_slip_bottom_close);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connection != null)
            unbindService(connection);
    }

    /**
     * Fills the status line when binding completes. It looks up the service's current entry in the
     * shared temporary playlist and compares its id with this menu's song.
     */
    private class MyConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicPlayerService.MyBinder binder = (MusicPlayerService.MyBinder) service;
            if (binder.getActivatePlayer()) {//播放记录存在时
                if (binder.getPlayPosition() > -1) {
                    // The local variable shadows the activity field, which is why the next line
                    // reaches the menu's own song through RecommendListMenu.this.
                    MusicListView musicListView = TemporaryMusicPlaybackList.getMusicList().get(binder.getPlayPosition());
                    // A matching id shows "playing" whether or not playback is paused, because
                    // isPlaying is checked only for other songs.
                    if (RecommendListMenu.this.musicListView.getId() == musicListView.getId()) {
                        current_play_text.setText(getString(R.string.str_playing));
                    } else if (binder.isPlaying()) {//正在播放
                        current_play_text.setText(getString(R.string.str_playing2) + musicListView.getText());
                    } else {//已暂停
                        current_play_text.setText(getString(R.string.str_paused) + musicListView.getText());
                        // Only the paused case swaps the icon, and the other branches keep the one
                        // the layout provides.
                        current_play_icon.setImageResource(R.drawable.icon_media_pause);
                    }
                } else {
                    // A position of -1 means the service has a player but no selected track.
                    current_play_text.setText(getString(R.string.str_not_played));
                }
            } else {
                current_play_text.setText(getString(R.string.str_not_played));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // An empty result array, which the platform can deliver when the prompt is
            // interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Sets the song on the helper again so that isDownload and the later path refer to
                // this menu's song.
                downloadMusicUtils.setMusicInfo(musicListView);
                if (!downloadMusicUtils.isDownload()) {
                    // Now granted, so the check reports success and takes the normal path: a
                    // cached copy first, and a question before using mobile data.
                    downloadMusicUtils.checkSDcardPermissions();
                } else {
                    // The file already exists. This branch asks with an AlertDialog, while the
                    // same case in onDownload uses a ColorDialog, and both lead to deleteMusic.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(getString(R.string.str_warning));
                    dialog.setMessage(getString(R.string.str_file_exist_delete_it));
                    // The dialog cannot be cancelled, so the user has to pick delete or cancel.
                    // Cancel only closes it.
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteMusic();
                        }
                    });
                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog.show();
                }
            } else {
                Toast.makeText(this, getString(R.string.str_download_music_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 加载歌曲封面
     */
    private void getMusicCover() {
        // Covers stored as the text "null" or as an empty string fall back to the bundled default
        // icon. A Java null matches neither string and goes to the first branch.
        if (!"null".equals(musicListView.getCover()) && !"".equals(musicListView.getCover())) {
            // Both branches apply the same centre crop and then rounded corners with the value 6,
            // so only the image source differs.
            Glide.with(this)
                    .load(musicListView.getCover())
                    .transform(new CenterCrop(this), new GlideRoundTransform(this, 6))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(icon_option_image);
        } else {
            Glide.with(this)
                    .load(R.mipmap.icon_default_music)
                    .transform(new CenterCrop(this), new GlideRoundTransform(this, 6))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(icon_option_image);
        }
    }

    /**
     * A two-step asynchronous flow. It first queries whether the song is already collected, and
     * only when it is not does it send the collect request. Each step reports through its own
     * listener.
     */
    public void addCollect() {
        CollectUtils collectUtils = new CollectUtils(this);
        collectUtils.selectCollectState(musicListView.getId());
        collectUtils.setOnCollectStateListener(new CollectUtils.OnCollectListener() {
            @Override
            public void onCollectState(boolean state) {
                // true means already collected. The menu shows the collect-failed message and
                // closes rather than collecting twice.
                if (state) {
                    Toast.makeText(RecommendListMenu.this, getString(R.string.str_collect_failed), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    collectUtils.collect(musicListView.getId());
                }
            }

            @Override
            public void onNotLanded() {
                Intent intent = new Intent(RecommendListMenu.this, LoginActivity.class);
                intent.putExtra("loginAndFinish", true);
                startActivityForResult(intent, 1);
                Toast.makeText(RecommendListMenu.this, getString(R.string.str_is_not_logged), Toast.LENGTH_SHORT).show();
            }
        });
        collectUtils.setOnAddCollectStateListener(new CollectUtils.OnAddCollectListener() {
            @Override
            public void onCollect(boolean state) {
                // Only success gives feedback. A false result stays silent and leaves the menu
                // open.
                if (state) {//无异常
                    Toast.makeText(RecommendListMenu.this, getString(R.string.str_collection_successful), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onNotLanded() {

            }
        });
    }

    /**
     * Opens the bundled add-to-song-list HTML page in the in-app browser, with the song id
     * attached through generateLegalPath as an id pair. Without a uid it goes to login.
     */
    public void addSongList() {
        if (uid != null) {
            Intent intent = new Intent(RecommendListMenu.this, BrowserActivity.class);
            intent.putExtra("url", (Serializable) PathConstant.generateLegalPath("file:///android_asset/mySongList/add_to_song_list.html", new String[]{"id", String.valueOf(musicListView.getId())}));
            intent.putExtra("option", false);
            startActivity(intent);
        } else {
            Intent intent = new Intent(RecommendListMenu.this, LoginActivity.class);
            intent.putExtra("loginAndFinish", true);
            startActivityForResult(intent, 1);
            Toast.makeText(RecommendListMenu.this, getString(R.string.str_is_not_logged), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Forwards every song field as extras. The id is sent as a string while the other numbers stay
     * ints, and the keys music_src and music_file_size differ from the music_path and
     * music_filesize keys this menu reads.
     */
    public void startComment() {
        Intent intent = new Intent(RecommendListMenu.this, CommentActivity.class);

        intent.putExtra("music_id", String.valueOf(musicListView.getId()));
        intent.putExtra("music_name", musicListView.getText());
        intent.putExtra("music_cover", musicListView.getCover());
        intent.putExtra("music_src", musicListView.getPath());
        intent.putExtra("music_md5", musicListView.getMd5());
        intent.putExtra("music_file_size", musicListView.getFileSize());
        intent.putExtra("music_level", musicListView.getLevel());
        intent.putExtra("music_is_download", musicListView.getIsDownload());
        intent.putExtra("music_is_copyright", musicListView.getIsCopyright());
        startActivity(intent);
    }

    /**
     * The gates run in this order: login, then user level against the song level, then storage
     * permission, then the existing-file, cache and network checks inside success().
     */
    public void onDownload() {
        if (uid == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("loginAndFinish", true);
            // Unlike collect and song list, this starts the login screen without asking for a
            // result.
            startActivity(intent);
        } else {
            // Stays 0 when the level is missing or holds the text "null".
            int user_his_level = 0;

            if (level != null && !level.equals("null")) {
                // The class removes every character except digits and parentheses, so "Lv3"
                // becomes "3" before parseInt.
                Pattern p = Pattern.compile("[^(0-9)]");
                Matcher m = p.matcher(level);
                // The cleaned text replaces the field, so a later tap parses the value that is
                // already stripped.
                level = m.replaceAll("").trim();
                user_his_level = Integer.parseInt(level);
            }
            // A download is allowed only when the user's level is at least the song's. For
            // example, user level 3 against song level 4 shows the refusal toast.
            if (user_his_level < musicListView.getLevel()) {
                Toast.makeText(this, getString(R.string.str_can_not_download), Toast.LENGTH_SHORT).show();
            } else {
                // The listener is registered before the check below runs, because the check
                // reports its answer through this listener.
                downloadMusicUtils.setOnSDcardPermissionsListener(new DownloadMusicUtils.CheckSDcardPermissions() {
                    @Override
                    public void success() {
                        // Binds the helper to this song before isDownload, the cache check and the
                        // download calls read it.
                        downloadMusicUtils.setMusicInfo(musicListView);
                        if (!downloadMusicUtils.isDownload()) {
                            // A cached copy is used first, with no network check at all.
                            if (downloadMusicUtils.isDownloadCache()) {
                                downloadMusicUtils.downloadStartFromCache();
                            } else if (!CheckNetwork.isWifi(RecommendListMenu.this)) {//不是wifi环境且没有文件缓存
                                // On mobile data the download waits for the user to confirm. On
                                // Wi-Fi the else branch starts it at once.
                                final ColorDialog mobileDataDialog = new ColorDialog(RecommendListMenu.this);
                                mobileDataDialog.setTitle(getString(R.string.str_warning));
                                mobileDataDialog.setContentText(getString(R.string.str_using_data_flow_download));
                                mobileDataDialog.setColor("#ff7171");
                                mobileDataDialog.setPositiveListener("继续", new ColorDialog.OnPositiveListener() {
                                    @Override
                                    public void onClick(ColorDialog dialog) {
                                        downloadMusicUtils.downloadStart();
                                        mobileDataDialog.dismiss();
                                    }
                                })
                                        .setNegativeListener("取消", new ColorDialog.OnNegativeListener() {
                                            @Override
                                            public void onClick(ColorDialog dialog) {
                                                mobileDataDialog.dismiss();
                                            }
                                        }).show();
                            } else {
                                downloadMusicUtils.downloadStart();
                            }
                        } else {
                            // The file is already present, so the user is offered a delete instead
                            // of a new download. Deleting does not start a download afterwards.
                            final ColorDialog dialog = new ColorDialog(RecommendListMenu.this);
                            dialog.setTitle(getString(R.string.str_warning));
                            dialog.setContentText(getString(R.string.str_file_exist_delete_it));
                            dialog.setColor("#ff7171");
                            dialog.setPositiveListener("继续", new ColorDialog.OnPositiveListener() {
                                @Override
                                public void onClick(ColorDialog dialog) {
                                    deleteMusic();
                                    dialog.dismiss();
                                }
                            })
                                    .setNegativeListener("取消", new ColorDialog.OnNegativeListener() {
                                        @Override
                                        public void onClick(ColorDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }

                    @Override
                    public void failure() {
                        // The answer arrives in onRequestPermissionsResult under
                        // REQUEST_EXTERNAL_STORAGE.
                        ActivityCompat.requestPermissions(RecommendListMenu.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
                    }
                });
                downloadMusicUtils.checkSDcardPermissions();
            }
        }
    }

    /**
     * Removes the database record by id before touching the file. It removes records again by name
     * only if the file deletion succeeds.
     */
    public void deleteMusic() {
        DataSupport.deleteAll(SqlLocalMusic.class, "music_id = ?", String.valueOf(musicListView.getId()));//不管数据库里记没记录本地音乐数据都删除
        // The path comes from the helper, so setMusicInfo must already have run, and both callers
        // do that first.
        DeleteFile deleteFile = new DeleteFile(downloadMusicUtils.getPath());

        if (deleteFile.delete()) {
            Toast.makeText(RecommendListMenu.this, getString(R.string.str_deleted) + " " + musicListView.getText(), Toast.LENGTH_SHORT).show();
            // This delete matches by name, so it also clears rows for other ids that share this
            // title.
            DataSupport.deleteAll(SqlLocalMusic.class, "music_name = ?", musicListView.getText());
        }
    }

    public void onClose(View view) {
        finish();
    }

    public void onClickAudioShare() {
        // Nothing opens for the -1 id. Otherwise a bottom sheet is built from menu_share, and its
        // item ids pick the type string.
        if (musicListView.getId() != -1) {
            new BottomDialog(this)
                    .title("分享到")
                    .layout(1)
                    .orientation(1)
                    .inflateMenu(R.menu.menu_share).itemClick(
                    new OnItemClickListener() {
                        @Override
                        public void click(Item item) {
                            // These type strings must match the cases in createShareLink, and any
                            // other item is ignored.
                            switch (item.getId()) {
                                case R.id.share_to_qq:
                                    createShareLink("qq");
                                    break;
                                case R.id.share_to_qzone:
                                    createShareLink("qzone");
                                    break;
                                case R.id.share_to_link:
                                    createShareLink("copy_link");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }).show();
        }
    }

    public void createShareLink(final String type) {
        // Posts music_id and uid to the share endpoint. uid is sent as currently held, with no
        // login check here.
        new PokemonNetworking().postAsync(getHttpInterface.createShareMusic(), new String[]{
                "music_id", String.valueOf(musicListView.getId()),
                "uid", uid
        }, new PokemonNetworking.OnPokemonNetworkCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Code "1" means success. The reply must carry title, summary, page_link,
                    // photo_link, share_url and msg as needed, and a missing key throws into the
                    // catch below.
                    if ("1".equals(jsonObject.getString("code"))) {
                        switch (type) {
                            case "qq":
                                // share_url becomes the audio link of the share, while page_link
                                // becomes the link target.
                                shareToQQ(false, jsonObject.getString("title"), jsonObject.getString("summary"), jsonObject.getString("page_link"), jsonObject.getString("photo_link"), jsonObject.getString("share_url"));
                                Toast.makeText(RecommendListMenu.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                break;
                            case "qzone":
                                shareToQQ(true, jsonObject.getString("title"), jsonObject.getString("summary"), jsonObject.getString("page_link"), jsonObject.getString("photo_link"), jsonObject.getString("share_url"));
                                Toast.makeText(RecommendListMenu.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                break;
                            case "copy_link":
                                // Copying needs only page_link, placed on the clipboard with no
                                // label.
                                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setPrimaryClip(ClipData.newPlainText(null, jsonObject.getString("page_link")));
                                Toast.makeText(RecommendListMenu.this, getString(R.string.str_copy_successfully), Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }
                    } else {//其它异常
                        Toast.makeText(RecommendListMenu.this, getString(R.string.str_unknown_mistake), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    // Parse failures are only logged, and the user sees no message.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, IOException e) {

            }
        });
    }

    /**
     * Fills a share bundle for the QQ SDK from the server's fields. shareQzone picks the cflag
     * value, 1 or 2, which is the only field that differs between the two targets.
     */
    public void shareToQQ(boolean shareQzone, String title, String summary, String page_link, String photo_link, String music_link) {
        Bundle params = new Bundle();
        params.putInt("req_type", 2);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", page_link);
        params.putString("imageUrl", photo_link);
        params.putString("audio_url", music_link);
        params.putString("appName", "宝可梦之音");
        if (shareQzone) {//qq空间
            params.putInt("cflag", 1);
        } else {//qq
            params.putInt("cflag", 2);
        }
        // The share result is delivered to a new QQIUiListener instance on each call.
        mTencent.shareToQQ(this, params, new QQIUiListener());
    }
}
