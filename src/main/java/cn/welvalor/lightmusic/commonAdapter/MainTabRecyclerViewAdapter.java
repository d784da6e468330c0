package cn.welvalor.lightmusic.commonAdapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.welvalor.lightmusic.CustomListView;
import cn.welvalor.lightmusic.R;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Icon and text rows for ShowImageTextList. The icon is the item's network image when it has one,
 * else its drawable id. Clicks are left to the RecyclerView's item listener.
 */
public class MainTabRecyclerViewAdapter extends RecyclerView.Adapter<MainTabRecyclerViewAdapter.ViewHolder> {
    private final List<CustomListView> customListViews;
    private final int layout;
    // 是否显示点击水波纹效果
    private final boolean clickEffect;

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView text;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.icon_option_image);
            text = view.findViewById(R.id.icon_option_text);
        }
    }

    /**
     * firmly is passed by showVertical and is null from showHorizontal. No caller gives it a
     * meaning, so it is not used.
     */
    public MainTabRecyclerViewAdapter(List<CustomListView> customListViews, int layout, boolean clickEffect, String firmly) {
        this.customListViews = customListViews;
        this.layout = layout;
        this.clickEffect = clickEffect;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        if (clickEffect) {
            TypedValue value = new TypedValue();
            parent.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            view.setBackgroundResource(value.resourceId);
            // The press state, and so the ripple, only shows on a clickable view.
            view.setClickable(true);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CustomListView item = customListViews.get(position);
        if (item.getNetworkImageId() == null) {
            holder.image.setImageResource(item.getImageId());
        } else {
            Glide.with(holder.itemView.getContext())
                    .load(item.getNetworkImageId())
                    .asBitmap()
                    .into(holder.image);
        }
        holder.text.setText(item.getText());
    }

    @Override
    public int getItemCount() {
        return customListViews.size();
    }
}
