/*
 * Checks a server for a newer app version and walks the user through getting it. getAppUpdate
 * fetches the update offer asynchronously, stores the download URL and file name in fields, and
 * posts the checksum, version and notes to a Handler with a one-second delay. The Handler asks the
 * view to start AlertWindowActivity and then calls updateAppContent, which compares dotted
 * versions and shows a prompt. Accepting the prompt either offers to install a local APK whose MD5
 * matches the offer, or goes through applySDcardPower, which requests storage write permission or,
 * once it is held, starts downloadAppUpdate.
 */
package cn.welvalor.lightmusic.activity.SystemActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.dialog.AlertWindowActivity;
import cn.welvalor.lightmusic.mvp.presenter.BaseMvpPresenter;
import cn.welvalor.lightmusic.network_tools.GetHttpInterface;
import cn.welvalor.lightmusic.network_tools.PokemonNetworking;
import cn.welvalor.lightmusic.tool.ApkVersionCodeUtils;
import cn.welvalor.lightmusic.tool.Download;
import cn.welvalor.lightmusic.tool.DownloadUtils;
import cn.welvalor.lightmusic.tool.MD5;
import cn.refactor.lib.colordialog.PromptDialog;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemActivityPresenter extends BaseMvpPresenter<SystemActivityContract.IView> implements SystemActivityContract.IPresenter {

    private static final String TAG = "【SystemActivityPresenter】";
    /**
     * Message code the handler acts on; messages with any other what value are ignored.
     */
    private static final int COUNT_DOWN = 1;
    private DownloadUtils downloadUtils;//下载工具类
    /**
     * Written from the server response in getAppUpdate and read later by the handler and by
     * applySDcardPower, so those later steps use the most recently processed offer.
     */
    private String downloadUrl; // 下载地址
    private String downloadFileName; // 下载文件名
    /**
     * Text shown as a toast when the installed version is already current; while it is null, an
     * up-to-date check stays silent.
     */
    private String notUpdatedTextToast = null;
    private final GetHttpInterface getHttpInterface = new GetHttpInterface();

    // 延迟弹出更新对话框
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if(msg.what == COUNT_DOWN){
                // If the view returns no activity, the message is dropped and no update prompt is
                // shown.
                if(getView().getActivity() != null){
                    // 开启Activity
                    Intent translucentIntent = new Intent(getView().getActivity(), AlertWindowActivity.class);
                    translucentIntent.putExtra("loading_type", 0);
                    getView().mStartActivity(translucentIntent);
                    // The URL and file name come from the fields rather than the message, so they
                    // reflect the last response processed.
                    updateAppContent(downloadUrl, downloadFileName
                            ,msg.getData().getString("downloadMd5")
                            , Objects.requireNonNull(msg.getData().getString("downloadVersion"))
                            ,msg.getData().getString("downloadContent"));
                }
            }
        }
    };

    public SystemActivityPresenter(SystemActivityContract.IView view) {
        super(view);
    }

    @Override
    public void setNotUpdatedTextToast(String notUpdatedTextToast) {
        this.notUpdatedTextToast = notUpdatedTextToast;
    }

    @Override
    public void getAppUpdate() {
        // 获取最新的APP版本
        new PokemonNetworking().
                getAsync(getHttpInterface.getAppUpdate(), new PokemonNetworking.OnPokemonNetworkCallback(){
                    @Override
                    public void onSuccess(String response, Call call, Response okResponse) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a response whose code field is the string "1" is treated as an
                            // update offer; any other code ends the check with no dialog and no
                            // toast.
                            if("1".equals(jsonObject.getString("code"))){
                                String version = null, md5 = null, content = null;
                                try {
                                    downloadUrl = jsonObject.getString("url");
                                    downloadFileName = jsonObject.getString("name");
                                    md5 = jsonObject.getString("md5");
                                    version = jsonObject.getString("version");
                                    content = jsonObject.getString("content");
                                } catch (JSONException e) {
                                    // An offer that lacks a field is no offer: no update dialog follows.
                                    e.printStackTrace();
                                    return;
                                }
                                // Only the checksum, version and notes travel in the message; the
                                // URL and file name were already written to the fields above.
                                Message msg = new Message();
                                msg.what = COUNT_DOWN;
                                Bundle data = new Bundle();
                                data.putString("downloadMd5", md5);
                                data.putString("downloadVersion", version);
                                data.putString("downloadContent", content);
                                msg.setData(data);
                                // The dialog work is not done here but handed to the handler with
                                // a 1000 ms delay.
                                handler.sendMessageDelayed(msg, 1000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e) {}
                });
    }

    // 检测更新
    public void updateAppContent(String downloadUrl, String downloadFileName
            ,String downloadMd5, String downloadVersion, String downloadContent){
        // 获取当前应用程序的版本号
        String verName = ApkVersionCodeUtils.getVerName(getView().getActivity());
        // Both versions must have at least three dot-separated integer parts; fewer parts throw
        // ArrayIndexOutOfBoundsException and a non-numeric part throws NumberFormatException,
        // while parts beyond the third are ignored.
        String[] my_version = verName.split("\\.");
        String[] new_version = downloadVersion.split("\\.");
        int my_big_version = Integer.parseInt(my_version[0]);
        int my_middle_version = Integer.parseInt(my_version[1]);
        int my_small_version = Integer.parseInt(my_version[2]);
        int new_big_version = Integer.parseInt(new_version[0]);
        int new_middle_version = Integer.parseInt(new_version[1]);
        int new_small_version = Integer.parseInt(new_version[2]);
        // Compares major, then minor, then patch, and the first strictly greater part decides.
        // Example: installed 1.2.9 and offered 1.3.0 have equal majors and 3 > 2, so need_update
        // becomes true; installed 2.0.0 and offered 1.9.9 fail the first test and both equal-major
        // tests, so it stays false, as it does for equal versions.
        boolean need_update = false;
        if(new_big_version > my_big_version){
            need_update = true;
        }else if(new_big_version == my_big_version && new_middle_version > my_middle_version){
            need_update = true;
        }else if(new_big_version == my_big_version && new_middle_version == my_middle_version && new_small_version > my_small_version){
            need_update = true;
        }
        if(need_update){
            new PromptDialog(getView().getActivity())
                    .setDialogType(PromptDialog.DIALOG_TYPE_INFO)
                    .setAnimationEnable(true)
                    .setTitleText(getView().getLanguage(R.string.str_software_update_detected))
                    .setContentText(getView().getLanguage(R.string.str_update_content) + "\n" + downloadContent)
                    .setPositiveListener(getView().getLanguage(R.string.str_download_updates), updateDialog -> {
                        // Looks for an already downloaded copy of the named file; a null result
                        // means no local copy, and the flow falls through to a download.
                        String file = new Download(getView().getActivity(),
                                downloadUrl, "update").getDownloadFile(downloadFileName);
                        Log.d(TAG, "【file】 " + file);
                        Log.d(TAG, "【md5】 " + MD5.fileMD5(file));
                        // A local copy is offered for installation only when its MD5 equals the
                        // server's checksum, compared case-insensitively; a missing file, a
                        // missing checksum or a mismatch all lead to applySDcardPower.
                        if(file != null && downloadMd5 != null){
                            if(downloadMd5.equalsIgnoreCase(MD5.fileMD5(file))){
                                new PromptDialog(getView().getActivity())
                                        .setDialogType(PromptDialog.DIALOG_TYPE_INFO)
                                        .setAnimationEnable(true)
                                        .setTitleText(getView().getLanguage(R.string.str_check_download_updates))
                                        .setContentText(getView().getLanguage(R.string.str_direct_installation))
                                        .setPositiveListener("安装", installDialog -> {
                                            installAPK(downloadFileName);
                                            installDialog.dismiss();
                                        }).show();
                            }else{
                                applySDcardPower();
                            }
                        }else{
                            applySDcardPower();
                        }
                        // The update prompt closes after the choice is handled in every branch.
                        updateDialog.dismiss();
                    })
                    .show();
        }else{
            if(notUpdatedTextToast != null){
                Toast.makeText(getView().getActivity(), notUpdatedTextToast, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void applySDcardPower(){
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(getView().getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without write permission this only requests it, with request code 1, and returns; the
        // download does not start in that branch.
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            //没有写SD卡的权限，去申请写SD卡的权限
            ActivityCompat.requestPermissions(getView().getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        else{
            // 获取权限后进入下载流程
            downloadAppUpdate(downloadUrl, downloadFileName);
        }
    }

    /*
     * 应用下载更新
     */
    public void downloadAppUpdate(String url, String downloadFileName) {
        // A new DownloadUtils is created on each call and kept in the field, replacing any earlier
        // one.
        downloadUtils =new DownloadUtils(getView().getActivity());
        downloadUtils.setDownloadPath(Environment.DIRECTORY_DOWNLOADS);//相对地址
        downloadUtils.setDownloadFileName(downloadFileName);
        downloadUtils.setNotificationTitle(downloadFileName);
        downloadUtils.setNotificationContent("宝可梦之音" + getView().getLanguage(R.string.str_updating));
        downloadUtils.downloadAPK(url);
        // The toast appears right after downloadAPK returns and points the user to the
        // notification bar.
        Toast.makeText(getView().getActivity(), getView().getLanguage(R.string.str_please_check_the_notification_bar), Toast.LENGTH_LONG).show();
    }

    /*
     * 安装下载完成后的APK
     *
     * param DownloadFileName        APK文件名
     */
    private void installAPK(String DownloadFileName) {
        // Path is the external storage root plus the Downloads folder plus the file name, the same
        // folder and name downloadAppUpdate hands to DownloadUtils.
        File fileApk = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + DownloadFileName);//需要获取读写权限


        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //设置包名，保证file_paths.xml与Android.manifest中android:authorities相同
        Uri apkUri = FileProvider.getUriForFile(getView().getActivity(), "cn.welvalor.lightmusic", fileApk);
        // addFlags keeps FLAG_ACTIVITY_NEW_TASK from above; setFlags would replace it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这句，注意这个FLAG不是intent.setFlags
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        getView().mStartActivity(intent);//安装
    }

    @Override
    protected SystemActivityContract.IView getEmptyView() {
        return SystemActivityContract.emptyView;
    }

}
