/*
 * Binds RecommendActivity's view fields to views found by id under a root view, and clears them
 * again on unbind. The one-argument constructor uses the activity window's decor view as that
 * root. Unbind may run once per binding; afterwards the activity's fields hold null.
 */
package cn.welvalor.lightmusic.activity.RecommendActivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class RecommendActivity_ViewBinding implements Unbinder {
  private RecommendActivity target;

  public RecommendActivity_ViewBinding(RecommendActivity target) {
    // The decor view is the top of the activity's window, so every id in the inflated layout is
    // reachable from it. The lookups below fail if the layout is not yet set on the window.
    this(target, target.getWindow().getDecorView());
  }

  public RecommendActivity_ViewBinding(RecommendActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or if the view is not of the given class.
    // The quoted text names the field in that error message.
    target.content_refresh = Utils.findRequiredViewAsType(source, R.id.content_refresh, "field 'content_refresh'", SwipeRefreshLayout.class);
    target.rec_banner = Utils.findRequiredViewAsType(source, R.id.rec_banner, "field 'rec_banner'", ImageView.class);
    target.rec_brief = Utils.findRequiredViewAsType(source, R.id.rec_brief, "field 'rec_brief'", TextView.class);
    target.title_text = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title_text'", TextView.class);
    target.albumList = Utils.findRequiredViewAsType(source, R.id.album_list, "field 'albumList'", ListView.class);
    target.media_play = Utils.findRequiredViewAsType(source, R.id.media_play, "field 'media_play'", ImageView.class);
    target.media_music_name = Utils.findRequiredViewAsType(source, R.id.media_music_name, "field 'media_music_name'", TextView.class);
    target.media_music_cover = Utils.findRequiredViewAsType(source, R.id.media_music_cover, "field 'media_music_cover'", CircleImageView.class);
    target.media_player_mode = Utils.findRequiredViewAsType(source, R.id.media_player_mode, "field 'media_player_mode'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    RecommendActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target before the fields means a second unbind call hits the exception above
    // instead of touching the activity again.
    this.target = null;

    target.content_refresh = null;
    target.rec_banner = null;
    target.rec_brief = null;
    target.title_text = null;
    target.albumList = null;
    target.media_play = null;
    target.media_music_name = null;
    target.media_music_cover = null;
    target.media_player_mode = null;
  }
}
