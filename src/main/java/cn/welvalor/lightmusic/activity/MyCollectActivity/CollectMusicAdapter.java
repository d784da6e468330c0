/*
 * Turns a list of MusicListView items into rows that show a one-based number and the item's text.
 * Recycled rows are reused through a holder stored in the view's tag.
 */
package cn.welvalor.lightmusic.activity.MyCollectActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.R;

import java.util.List;

public class CollectMusicAdapter extends ArrayAdapter<MusicListView> {

    /**
     * The layout inflated for every new row; it must contain rec_music_sort and rec_music_name.
     */
    private final int resourceId;

    private static class ViewHolder{
        TextView recMusicSort;
        TextView recMusicName;
    }

    public CollectMusicAdapter(Context context, int textViewResourceId, List<MusicListView> objects) {
        super(context, textViewResourceId, objects);
        this.resourceId = textViewResourceId;
    }

    // 重写getView
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MusicListView recMusicListView = getItem(position);
        View view;
        ViewHolder holder;
        // A recycled view already carries its holder in the tag, so the findViewById lookups run
        // only for freshly inflated rows.
        if(convertView == null){
            view = LayoutInflater.from(getContext()).inflate(resourceId,parent,false);
            holder = new ViewHolder();
            holder.recMusicSort = view.findViewById(R.id.rec_music_sort);
            holder.recMusicName = view.findViewById(R.id.rec_music_name);
            view.setTag(holder);
        }else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // 设置内容
        holder.recMusicSort.setText(String.valueOf(position + 1));
        // The number shown is position plus one, so the first row reads 1; the name comes from the
        // item's getText().
        holder.recMusicName.setText(recMusicListView.getText());
        return view;
    }
}
