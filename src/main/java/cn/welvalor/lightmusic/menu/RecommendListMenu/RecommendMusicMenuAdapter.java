/*
 * Shows the menu rows that RecommendListMenu supplies and turns a tap on a row into a call on that
 * activity, chosen by the row's position. Rows inflate the layout passed to the constructor, and
 * recycled views reuse the holder stored in their tag instead of searching for their children
 * again. setActivity must be called before any row is tapped, because the click handler calls the
 * stored activity directly.
 */
package cn.welvalor.lightmusic.menu.RecommendListMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvalor.lightmusic.LocalMusicMenuView;
import cn.welvalor.lightmusic.R;

import java.util.List;

public class RecommendMusicMenuAdapter extends ArrayAdapter<LocalMusicMenuView> {

    private final int resourceId;
    private RecommendListMenu activity;

    public RecommendMusicMenuAdapter(Context context, int resource, List<LocalMusicMenuView>
            lists) {
        super(context, resource, lists);
        resourceId = resource;
    }

    public void setActivity(RecommendListMenu activity) {
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LocalMusicMenuView item = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.item = convertView.findViewById(R.id.item);
            viewHolder.item_icon = convertView.findViewById(R.id.item_icon);
            viewHolder.item_text = convertView.findViewById(R.id.item_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.item_icon.setImageResource(item.getIcon());
        viewHolder.item_text.setText(item.getText());
        // A fresh listener is attached on every bind, so a recycled view always acts for its
        // current position.
        viewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions follow the order in which the activity adds rows: 0 collect, 1 song
                // list, 2 download, 3 comment and 4 share.
                switch (position) {
                    case 0:
                        activity.addCollect();
                        break;
                    case 1:
                        activity.addSongList();
                        break;
                    case 2:
                        activity.onDownload();
                        break;
                    case 3:
                        activity.startComment();
                        break;
                    case 4:
                        activity.onClickAudioShare();
                    default:
                        break;
                }
            }
        });
        return convertView;
    }

    /**
     * Caches a row's three child views so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        LinearLayout item;
        ImageView item_icon;
        TextView item_text;
    }
}
