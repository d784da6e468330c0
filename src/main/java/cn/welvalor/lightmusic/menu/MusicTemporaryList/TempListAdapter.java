/*
 * Draws each playback-list row with its title and a delete button, reusing rows through a
 * ViewHolder kept in the view's tag. currentPosition chooses the highlighted row, drawn red while
 * the others turn grey. internalCurrentPosition records the index last drawn highlighted; the
 * activity reads and shifts it when a row above the playing one is removed.
 */
package cn.welvalor.lightmusic.menu.MusicTemporaryList;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.R;

import java.util.List;

public class TempListAdapter extends ArrayAdapter<MusicListView> {
    private onItemDeleteListener xmOnItemDeleteListener;
    private final int resourceId;
    private int currentPosition = -1;
    private int internalCurrentPosition = -1;

    public TempListAdapter(final Context context, final int resource, final List<MusicListView> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final MusicListView musicListView = getItem(position); // 获取当前项的实例
        final View view;
        final ViewHolder viewHolder;
        if (convertView == null) {
           view = LayoutInflater.from(getContext()).inflate(resourceId, parent,false);
            viewHolder = new ViewHolder();
            viewHolder.recMusicName = view.findViewById(R.id.rec_music_name);
            viewHolder.rec_music_delete = view.findViewById(R.id.rec_music_delete);
            view.setTag(viewHolder); // 将ViewHolder存储在View中
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag(); // 重新获取ViewHolder
        }
        viewHolder.recMusicName.setText(musicListView.getText());
        // With no current position (-1) the text colour is left as is, so a recycled row keeps the
        // colour from its last use.
        if (getCurrentPosition() != -1) {
            if (getCurrentPosition() == position) {
                // Remembers the highlighted index as it is drawn.
                internalCurrentPosition = position;
                viewHolder.recMusicName.setTextColor(Color.rgb(197, 19, 19));
            } else {
                viewHolder.recMusicName.setTextColor(Color.rgb(128, 128, 128));
            }
        }
        // A new listener is set on each bind because a recycled row may now stand for a different
        // position; setXmOnItemDeleteListener must be called before any delete button is tapped.
        viewHolder.rec_music_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                xmOnItemDeleteListener.onDeleteClick(position);
            }
        });
        return view;
    }

    public void setXmOnItemDeleteListener(final onItemDeleteListener xmOnItemDeleteListener) {
        this.xmOnItemDeleteListener = xmOnItemDeleteListener;
    }

    public void setCurrentPosition(final int currentPosition) {
        this.currentPosition = currentPosition;
    }

    private int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Moves both the internal and the highlight position, so the next redraw highlights the new
     * index.
     */
    public void setInternalCurrentPosition(final int internalCurrentPosition) {
        this.internalCurrentPosition = internalCurrentPosition;
        currentPosition = internalCurrentPosition;
    }

    public int getInternalCurrentPosition() {
        return internalCurrentPosition;
    }

    private static class ViewHolder {
        TextView recMusicName;
        ImageButton rec_music_delete;
    }

    public interface onItemDeleteListener {
        void onDeleteClick(int position);
    }
}
