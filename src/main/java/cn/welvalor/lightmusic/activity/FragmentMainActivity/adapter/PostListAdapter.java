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

/**
 * Post cards that open a bundled asset page for the post instead of a web URL.
 */
public class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.ViewHolder> {
    private final List<CustomListView> mFruitList;
    private final int layout;
    private final Activity activity;

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView fruitImage;
        TextView fruitName;
        View fruitView;

        ViewHolder(View view) {
            super(view);
            fruitView = view;
            fruitImage = view.findViewById(R.id.icon_option_image);
            fruitName = view.findViewById(R.id.icon_option_text);
        }
    }

    public PostListAdapter(List<CustomListView> fruitList, int layout, Activity activity) {
        mFruitList = fruitList;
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
        CustomListView manList = mFruitList.get(position);
        holder.fruitImage.setContentDescription("焦点辅助");
        holder.fruitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the item at the index captured at bind time, so list changes need a notify
                // to rebind rows.
                CustomListView customListView = mFruitList.get(position);
                Intent intent = new Intent(activity, BrowserActivity.class);
                // Page is bbs/detail.html from assets, with the post id given to generateLegalPath
                // as an "id" name/value pair. The cast selects the putExtra(String, Serializable)
                // overload.
                intent.putExtra("url", (Serializable) PathConstant.generateLegalPath("file:///android_asset/bbs/detail.html", new String[]{"id", String.valueOf(customListView.getId())}));
                // Posts pass option=false to the browser; NewsListAdapter passes no option extra.
                intent.putExtra("option", false);
                activity.startActivity(intent);
            }
        });
        // A null network image means the local drawable id is shown.
        if (manList.getNetworkImageId() == null) {
            holder.fruitImage.setImageResource(manList.getImageId());
        } else {
            // Same center crop, round transform and full disk caching as the other card adapters.
            Glide.with(holder.fruitView.getContext())
                    .load(manList.getNetworkImageId())
                    .transform(new CenterCrop(holder.fruitView.getContext()), new GlideRoundTransform(holder.fruitView.getContext(), 12))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(holder.fruitImage);
        }
        holder.fruitName.setText(manList.getText());
        // Clears any row-level listener so only the image reacts to taps.
        holder.fruitView.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        return mFruitList.size();
    }
}
