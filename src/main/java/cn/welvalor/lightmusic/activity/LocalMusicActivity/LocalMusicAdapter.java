/*
 * ArrayAdapter that shows each song as a row with a number counting from one, the song name and a
 * menu button. Rows are reused through a ViewHolder kept in each view's tag. A tap on a menu
 * button is passed by position to the listener given to setOnMenuClickListener, which the activity
 * sets in onClickItemMenuListener.
 */
package cn.welvalor.lightmusic.activity.LocalMusicActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.R;

import java.util.List;

public class LocalMusicAdapter extends ArrayAdapter<MusicListView> {
    /**
     * Kept so getView can inflate rows from the same layout given to the ArrayAdapter constructor.
     */
    private final int resourceId;
    private onItemClickListener onMenuClickListener;

    public LocalMusicAdapter(Context context, int textViewResourceId,
                             List<MusicListView> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MusicListView musicListView = getItem(position);
        View view;
        ViewHolder viewHolder;
        // A new row is inflated with attachToRoot false so the ListView attaches it; its holder
        // goes in the tag, so recycled rows skip the findViewById calls.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.recMusicSort = view.findViewById(R.id.rec_music_sort);
            viewHolder.recMusicName = view.findViewById(R.id.rec_music_name);
            viewHolder.recMusicMenu = view.findViewById(R.id.rec_music_menu);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // Numbering counts from one, so position 0 shows "1".
        viewHolder.recMusicSort.setText(String.valueOf(position + 1));
        viewHolder.recMusicName.setText(musicListView.getText());
        // The click listener is replaced on every bind, so a recycled row reports its current
        // position and not the one it had before.
        viewHolder.recMusicMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnMenuClickListener must have been called before any menu button is
                // tapped.
                onMenuClickListener.onMenuItemClick(position);
            }
        });

        return view;
    }

    /**
     * Caches the three child views of one row.
     */
    private static class ViewHolder {
        TextView recMusicSort;
        TextView recMusicName;
        ImageButton recMusicMenu;
    }

    public interface onItemClickListener {
        void onMenuItemClick(int position);
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setOnMenuClickListener(onItemClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }
}
