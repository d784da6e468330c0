/*
 * Draws each action row as an icon and text, and binds a click handler chosen by row position. Row
 * 0 collects the song through the activity, and row 1 opens CommentActivity with the song's id,
 * name and cover read from SqlLocalMusic. Row 2 shows the activity's ringtone panel, and row 3
 * asks for confirmation, then deletes the mp3 file and the song's database rows before calling
 * deleteItem. The Context is cast to LocalMusicListMenu, so the adapter works only when built by
 * that activity.
 */
package cn.welvalor.lightmusic.menu.LocalMusicListMenu;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.welvalor.lightmusic.LocalMusicMenuView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.activity.CommentActivity.CommentActivity;
import cn.welvalor.lightmusic.sql.SqlLocalMusic;
import cn.welvalor.lightmusic.tool.DeleteFile;
import cn.welvalor.lightmusic.tool.Download;
import cn.refactor.lib.colordialog.ColorDialog;

import java.util.List;

import org.litepal.crud.DataSupport;

public class LocalMusicListMenuAdapter extends ArrayAdapter<LocalMusicMenuView> {
    /**
     * The hosting activity, used for callbacks and for string lookups.
     */
    private LocalMusicListMenu mActivity;
    private final int mResourceId;
    /**
     * Song key used by every lookup in the click handlers, passed in from the activity.
     */
    private int mMusicId = -1;

    public LocalMusicListMenuAdapter(Context context, int textViewResourceId
            , List<LocalMusicMenuView> object, int musicId) {
        super(context, textViewResourceId, object);
        // The cast throws ClassCastException for any other Context.
        this.mActivity = (LocalMusicListMenu) context;
        this.mResourceId = textViewResourceId;
        this.mMusicId = musicId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LocalMusicMenuView localMusicMenuView = getItem(position);
        final ViewHolder viewHolder;
        // A new row is inflated against the parent without being attached, and its child views are
        // cached in a ViewHolder tag. Recycled rows read the tag back instead of calling
        // findViewById again.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mResourceId
                    , parent, false);
            viewHolder = new ViewHolder();
            viewHolder.item = convertView.findViewById(R.id.item);
            viewHolder.item_icon = convertView.findViewById(R.id.item_icon);
            viewHolder.item_text = convertView.findViewById(R.id.item_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.item_icon.setImageResource(localMusicMenuView.getIcon());
        viewHolder.item_text.setText(localMusicMenuView.getText());
        // The listener is replaced on every bind, so a recycled row always acts on its current
        // position.
        viewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions follow the row order built in LocalMusicListMenu.onCreate.
                switch (position) {
                    case 0:
                        mActivity.addCollect(mMusicId);
                        break;
                    case 1:
                        // Uses the first matching row. The id goes out as a String, and
                        // "fromMediaPlaybackInterface" is set to true.
                        List<SqlLocalMusic> sqlLocalMusic = DataSupport.where("music_id = ?",
                                String.valueOf(mMusicId )).find(SqlLocalMusic.class);
                        Intent intent = new Intent(getContext(), CommentActivity.class);
                        intent.putExtra("fromMediaPlaybackInterface", true);
                        intent.putExtra("music_id", String.valueOf(sqlLocalMusic.get(0).getMusic_id
                                ()));
                        intent.putExtra("music_name", sqlLocalMusic.get(0)
                                .getMusic_name());
                        intent.putExtra("music_cover", sqlLocalMusic.get(0).getCover_network_src
                                ());
                        getContext().startActivity(intent);
                        break;
                    case 2:
                        mActivity.showRingTone();
                        break;
                    case 3:
                        // Confirmation dialog. Only the positive button deletes, and the negative
                        // one just dismisses.
                        ColorDialog colorDialog = new ColorDialog(v.getContext());
                        colorDialog.setTitle(mActivity.getString(R
                                .string.str_reminder_title));
                        colorDialog.setContentText(mActivity.getString(R
                                .string.str_remove_and_delete_music));
                        colorDialog.setColor("#ff7171");
                        colorDialog.setPositiveListener("删除", new ColorDialog
                                .OnPositiveListener() {
                            @Override
                            public void onClick(ColorDialog dialog) {
                                List<SqlLocalMusic> sqlLocalMusic = DataSupport.where("music_id = ?",
                                        String.valueOf(mMusicId)).find(SqlLocalMusic.class);
                                // The path is resolved the same way as in the activity's
                                // getThisPath. When it is null only the database rows are removed.
                                String path = new Download(null, null, "music")
                                        .getSDcardPathFile(sqlLocalMusic
                                        .get(0).getMusic_name() + ".mp3");
                                if (path != null) {
                                    DeleteFile deleteFile = new DeleteFile(path);
                                    deleteFile.delete();
                                }
                                // Removes every row with this music_id, not only the first.
                                DataSupport.deleteAll(SqlLocalMusic.class, "music_id = ?",
                                        String.valueOf(mMusicId));
                                Toast.makeText(v.getContext(), mActivity.getString(R
                                        .string.str_delete_success), Toast.LENGTH_SHORT)
                                        .show();
                                dialog.dismiss();
                                // The dialog is dismissed first; deleteItem then sets the "delete"
                                // result and closes the activity.
                                mActivity.deleteItem();
                            }
                        }).setNegativeListener("取消", new ColorDialog.OnNegativeListener() {
                            @Override
                            public void onClick(ColorDialog dialog) {
                                dialog.dismiss();
                            }
                        }).show();
                        break;
                    default:
                        break;
                }
            }
        });
        return convertView;
    }

    /**
     * Per-row cache of the three child views, kept as the row's tag.
     */
    private static class ViewHolder {
        LinearLayout item;
        ImageView item_icon;
        TextView item_text;
    }
}
