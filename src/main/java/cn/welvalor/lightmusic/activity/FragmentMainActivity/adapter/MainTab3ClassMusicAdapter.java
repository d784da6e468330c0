/*
 * Fills a list of MusicListView tracks, one row per track showing its 1-based rank, its title and
 * a menu button. getView reuses a recycled row when the list offers one. Otherwise it inflates the
 * layout given to the constructor and caches the three child views in a ViewHolder stored as the
 * view's tag. Tapping the menu button starts RecommendListMenu with the track's fields copied into
 * the intent as extras.
 */
package cn.welvalor.lightmusic.activity.FragmentMainActivity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.welvalor.lightmusic.MusicListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.menu.RecommendListMenu.RecommendListMenu;

import java.util.List;

public class MainTab3ClassMusicAdapter extends ArrayAdapter<MusicListView> {
    /**
     * Layout resource that getView inflates for every new row.
     */
    private final int resourceId;

    public MainTab3ClassMusicAdapter(Context context, int resource, List<MusicListView> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, ViewGroup parent) {
        final MusicListView music = getItem(position); //获取当前项的MusicListView实例
        View view;
        ViewHolder viewHolder;
        // Only a fresh row needs the findViewById lookups. A recycled row already carries its
        // holder in its tag, so the tag must be set before a new row is first returned.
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

        // Positions start at 0, so the shown rank is one higher: position 4 shows "5".
        viewHolder.recMusicSort.setText(String.valueOf(position + 1));
        viewHolder.recMusicName.setText(music.getText());

        final View rowView = view;
        // A new listener replaces the old one on every bind, so a recycled row never keeps the
        // previous track's handler. It captures this row's music object, and all nine extras are
        // read from that object at click time.
        viewHolder.recMusicMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started from the row's own context, the same context the row was
                // inflated with.
                Intent intent = new Intent(rowView.getContext(), RecommendListMenu.class);
                intent.putExtra("music_id", music.getId());
                intent.putExtra("music_name", music.getText());
                intent.putExtra("music_cover", music.getCover());
                intent.putExtra("music_path", music.getPath());
                intent.putExtra("music_md5", music.getMd5());
                intent.putExtra("music_filesize", music.getFileSize());
                intent.putExtra("music_level", music.getLevel());
                intent.putExtra("music_is_download", music.getIsDownload());
                intent.putExtra("music_is_copyright", music.getIsCopyright());
                rowView.getContext().startActivity(intent);
            }
        });
        return view;
    }

    //ViewHolder类优化列表性能
    private static class ViewHolder {
        TextView recMusicSort;
        TextView recMusicName;
        ImageButton recMusicMenu;
    }
}
