/*
 * Turns a list of MusicListView items into numbered rows that show song and album names, each with
 * a menu button. getView reuses recycled rows through a ViewHolder kept in the row's tag. The menu
 * button opens RecommendListMenu with the item's fields passed as intent extras.
 */
package cn.welvalor.lightmusic.activity.SearchActivity;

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

public class SearchAdapter extends ArrayAdapter<MusicListView> {
    /**
     * Layout inflated for every new row; it must contain the four ids looked up in getView.
     */
    private final int resourceId;

    /**
     * Caches a row's child views so that recycled rows skip the findViewById calls.
     */
    private static class ViewHolder{
        TextView recMusicSort;
        TextView recAlbumName;
        TextView recMusicName;
        ImageButton recMusicMenu;
    }

    public SearchAdapter(Context context, int textViewResourceId, List<MusicListView> object) {
        super(context, textViewResourceId, object);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MusicListView musicListView = getItem(position);
        View view;
        final ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a new row is inflated without
        // attaching it to parent and its holder is stored as the tag. Otherwise the tag from the
        // earlier inflation is read back.
        if(convertView == null){
            view = LayoutInflater.from(getContext()).inflate(resourceId,parent,false);
            viewHolder = new ViewHolder();
            viewHolder.recMusicSort = view.findViewById(R.id.rec_music_sort);
            viewHolder.recAlbumName = view.findViewById(R.id.rec_album_name);
            viewHolder.recMusicName = view.findViewById(R.id.rec_music_name);
            viewHolder.recMusicMenu = view.findViewById(R.id.rec_music_menu);
            view.setTag(viewHolder);
        }else {
            view = convertView;
            viewHolder= (ViewHolder) view.getTag();
        }
        // Rows are numbered from one: position 0 shows "1" and position 4 shows "5".
        viewHolder.recMusicSort.setText(String.valueOf(position+1));
        viewHolder.recMusicName.setText(musicListView.getText());
        viewHolder.recAlbumName.setText(musicListView.getAlbumName());
        // The listener is set on every call and replaces any listener left on a recycled row, so a
        // tap reports the item now at this position.
        viewHolder.recMusicMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent menu = new Intent(view.getContext(), RecommendListMenu.class);
                menu.putExtra("music_id", musicListView.getId());
                menu.putExtra("music_name", musicListView.getText());
                menu.putExtra("music_cover", musicListView.getCover());
                menu.putExtra("music_path", musicListView.getPath());
                menu.putExtra("music_md5", musicListView.getMd5());
                menu.putExtra("music_filesize", musicListView.getFileSize());
                menu.putExtra("music_level", musicListView.getLevel());
                menu.putExtra("music_is_download", musicListView.getIsDownload());
                menu.putExtra("music_is_copyright", musicListView.getIsCopyright());
                view.getContext().startActivity(menu);
            }
        });
        return view;
    }
}
