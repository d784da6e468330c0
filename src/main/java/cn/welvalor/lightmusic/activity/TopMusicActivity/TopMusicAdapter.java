/*
 * Builds the rows of the top-chart list, each showing the rank, the track name and its play count.
 * Each row's menu button opens RecommendListMenu with the track's fields as extras. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package cn.welvalor.lightmusic.activity.TopMusicActivity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.menu.RecommendListMenu.RecommendListMenu;

import java.util.List;

public class TopMusicAdapter extends ArrayAdapter<MusicListView> {
    private final int resourceId;

    public TopMusicAdapter(Context context, int textViewResourceId, List<MusicListView> objects) {
        super(context, textViewResourceId, objects);
        // Kept so getView can inflate the same row layout that the superclass received.
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MusicListView musicListView = getItem(position); //获取当前项的实例
        final View row;
        ViewHolder viewHolder;

        if (convertView == null) {
            // Passing parent with attachToRoot false applies the parent's layout params without
            // adding the row; the ListView adds the row itself.
            row = LayoutInflater.from(getContext()).inflate(resourceId, parent,false);
            viewHolder = new ViewHolder();
            viewHolder.recMusicSort = row.findViewById(R.id.rec_music_sort);
            viewHolder.recMusicName = row.findViewById(R.id.rec_music_name);
            viewHolder.recPlayCount =  row.findViewById(R.id.rec_play_count);
            viewHolder.recMusicMenu = row.findViewById(R.id.rec_music_menu);
            row.setTag(viewHolder);
        } else {
            row = convertView;
            viewHolder = (ViewHolder) row.getTag();
        }
        // The rank is the 1-based position: position 0 shows "1" and position 49 shows "50".
        viewHolder.recMusicSort.setText(String.valueOf(position + 1));
        viewHolder.recMusicName.setText(musicListView.getText());
        viewHolder.recPlayCount.setText(String.valueOf(musicListView.getPlayCount()));
        // The listener is set on every bind, so a recycled row's button opens the menu for the
        // item now shown, not the one the row was created for.
        viewHolder.recMusicMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(row.getContext(), RecommendListMenu.class);
                intent.putExtra("music_id",musicListView.getId());
                intent.putExtra("music_name",musicListView.getText());
                intent.putExtra("music_cover",musicListView.getCover());
                intent.putExtra("music_path",musicListView.getPath());
                intent.putExtra("music_md5",musicListView.getMd5());
                intent.putExtra("music_filesize",musicListView.getFileSize());
                intent.putExtra("music_level",musicListView.getLevel());
                intent.putExtra("music_is_download",musicListView.getIsDownload());
                intent.putExtra("music_is_copyright",musicListView.getIsCopyright());
                row.getContext().startActivity(intent);
            }
        });
        return row;
    }

    /**
     * Holds the four child views found once at inflation, so reused rows skip findViewById.
     */
    private static class ViewHolder {
        TextView recMusicSort;
        TextView recMusicName;
        TextView recPlayCount;
        ImageButton recMusicMenu;
    }
}
