/*
 * Binds a RecyclerView of forum posts, each an image and a title, and opens a post's detail page
 * when its image is tapped. The detail page is the bundled asset detail.html, shown in
 * BrowserActivity, with the post id attached through PathConstant.generateLegalPath. Images follow
 * the same rule as the other list adapters here. A null network id shows a local drawable;
 * otherwise Glide loads the image with center-crop and rounded corners.
 */
package cn.welvalor.lightmusic.activity.FragmentMainActivity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.welvalor.lightmusic.CustomListView;
import cn.welvalor.lightmusic.R;
import cn.welvalor.lightmusic.activity.BrowserActivity.BrowserActivity;
import cn.welvalor.lightmusic.control.GlideRoundTransform;
import cn.welvalor.lightmusic.tool.PathConstant;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.io.Serializable;
import java.util.List;

public class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.ViewHolder> {
    private final List<CustomListView> mItemList;
    private final int layout;
    private final Activity activity;

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView itemImage;
        TextView itemText;
        View rowView;

        ViewHolder(View view) {
            super(view);
            rowView = view;
            itemImage = view.findViewById(R.id.icon_option_image);
            itemText = view.findViewById(R.id.icon_option_text);
        }
    }

    public PostListAdapter(List<CustomListView> itemList, int layout, Activity activity) {
        mItemList = itemList;
        this.layout = layout;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        CustomListView item = mItemList.get(position);
        holder.itemImage.setContentDescription("焦点辅助");
        holder.itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-read at click time using the position captured at bind. Only its id is used.
                CustomListView customListView = mItemList.get(position);
                Intent intent = new Intent(activity, BrowserActivity.class);
                // The parameters go in as a flat array of key then value, here "id" and the post
                // id as text. The cast to Serializable selects that overload of putExtra.
                intent.putExtra("url", (Serializable) PathConstant.generateLegalPath("file:///android_asset/bbs/detail.html", new String[]{"id", String.valueOf(customListView.getId())}));
                intent.putExtra("option", false);
                activity.startActivity(intent);
            }
        });
        // A null network id selects the bundled drawable.
        if (item.getNetworkImageId() == null) {
            holder.itemImage.setImageResource(item.getImageId());
        } else {
            // CenterCrop runs first, then GlideRoundTransform with 12 as its argument. Both the
            // source and the result are cached on disk, and the image fades in.
            Glide.with(holder.rowView.getContext())
                    .load(item.getNetworkImageId())
                    .transform(new CenterCrop(holder.rowView.getContext()), new GlideRoundTransform(holder.rowView.getContext(), 12))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(holder.itemImage);
        }
        holder.itemText.setText(item.getText());
        // The row itself has no click handler; only the image reacts to taps.
        holder.rowView.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }
}
