/*
 * Registers an audio file with MediaStore and makes it the default sound for one or more of
 * ringtone, notification and alarm, then shows a toast naming the song and the kind of sound. The
 * file path is static state: setmUrl must be called before setting, which reads it and also stores
 * the context in a static field. Each call removes any earlier row for the same path (on API
 * levels up to Q), inserts a fresh row and points the chosen defaults at the new row's URI.
 */
package cn.welvalor.lightmusic.tool;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import cn.welvalor.lightmusic.R;

import java.io.File;

public class RingtoneSetting {
    /**
     * Overwritten on every call to setting with the context passed in.
     */
    private static Context mContext;
    /**
     * Path of the audio file; setting builds a File from it, so it has to be set first.
     */
    private static String mUrl;

    public static void setmUrl(String url) {
        mUrl = url;
    }

    /**
     *
     * @param context 上下文
     * @param name 歌名
     * @param type 类型，分别为来电、通知、闹钟、系统、来电+通知、来电+闹钟、通知+闹钟
     */
    public static void setting(Context context, String name, int type) {
        mContext = context;
        File oldFile = new File(mUrl);
        String destPath = oldFile.getAbsolutePath();
        ContentValues values = new ContentValues();
        // DATA holds the absolute path, which is also the match value for the delete below.
        values.put(MediaStore.MediaColumns.DATA, oldFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, oldFile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        // All four flags are set whatever the type, so the row is listed as ringtone,
        // notification, alarm and music even when only one default changes.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        // getContentUriForPath picks the internal or external audio table from the storage volume
        // the path lies on.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(destPath);
        String key = MediaStore.MediaColumns.DATA + "=?";
        // Deleting a prior row with the same DATA path means repeated calls for one file replace
        // its row instead of adding another; on later API levels this delete is skipped.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            mContext.getContentResolver().delete(uri, key, new String[]{oldFile.getAbsolutePath()});
        }
        // ringtoneUri is passed on unchecked even if the insert returns null. Writing default sounds
        // needs the WRITE_SETTINGS grant.
        Uri ringtoneUri = mContext.getContentResolver().insert(uri, values);
        // Type maps as: 0 ringtone, 1 notification, 2 alarm, 3 all three, 4 ringtone and
        // notification, 5 ringtone and alarm, 6 notification and alarm. Any other value still
        // inserts the row but changes no default and shows no toast.
        switch (type) {
            case 0:
                RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE,
                        ringtoneUri);
                // Every case uses the same format string with the song name and a label for the
                // kind of sound; only the label differs between cases.
                Toast.makeText(context, String.format(mContext.getString(R.string.str_set_ringtone),
                        name, mContext.getString(R.string.str_ringtone_telephone)),
                        Toast.LENGTH_SHORT).show();
                break;
            case 1:
                RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_NOTIFICATION, ringtoneUri);
                Toast.makeText(context, String.format(mContext.getString(R.string.str_set_ringtone),
                        name, mContext.getString(R.string.str_ringtone_notification)),
                        Toast.LENGTH_SHORT).show();
                break;
            case 2:
                RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_ALARM, ringtoneUri);
                Toast.makeText(context, String.format(mContext.getString(R.string.str_set_ringtone),
                        name, mContext.getString(R.string.str_ringtone_alarm_clock)),
                        Toast.LENGTH_SHORT).show();
                break;
            case 3:
                RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_RINGTONE, ringtoneUri);
                RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_NOTIFICATION, ringtoneUri);
                RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_ALARM, ringtoneUri);
                // Setting all three defaults is reported with the system-default label.
                Toast.makeText(context, String.format(mContext.getString(R.string.str_set_ringtone),
                        name,
                        mContext.getString(R.string.str_ringtone_system_default)),
                        Toast.LENGTH_SHORT).show();
                break;
            case 4:
                RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_RINGTONE, ringtoneUri);
                RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_NOTIFICATION, ringtoneUri);
                Toast.makeText(context, String.format(mContext.getString(R.string.str_set_ringtone),
                        name,
                        mContext.getString(R.string.str_ringtone_tel_notification)),
                        Toast.LENGTH_SHORT).show();
                break;
            case 5:
                RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_RINGTONE, ringtoneUri);
                RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_ALARM, ringtoneUri);
                Toast.makeText(context, String.format(mContext.getString(R.string.str_set_ringtone),
                        name, mContext.getString(R.string.str_ringtone_tel_clock)),
                        Toast.LENGTH_SHORT).show();
                break;
            case 6:
                RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_NOTIFICATION, ringtoneUri);
                RingtoneManager.setActualDefaultRingtoneUri(mContext,
                        RingtoneManager.TYPE_ALARM, ringtoneUri);
                Toast.makeText(context, String.format(mContext.getString(R.string.str_set_ringtone),
                        name,
                        mContext.getString(R.string.str_ringtone_notification_alarm_clock)),
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
