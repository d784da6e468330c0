/*
 * Connects RecentlyPlayedActivity's view fields to views in its layout. The constructor looks up
 * each id in the source view and assigns the typed result to the matching field. unbind sets those
 * fields back to null and can run only once.
 */
package cn.welvalor.lightmusic.activity.RecentlyPlayedActivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import de.hdodenhof.circleimageview.CircleImageView;

public class RecentlyPlayedActivity_ViewBinding implements Unbinder {
  private RecentlyPlayedActivity target;

  /**
   * Without an explicit root, it searches the window's decor view, which holds the whole content
   * layout.
   */
  public RecentlyPlayedActivity_ViewBinding(RecentlyPlayedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RecentlyPlayedActivity_ViewBinding(RecentlyPlayedActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or has the wrong type; the quoted field
    // name is used in that error message.
    target.title_text = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title_text'", TextView.class);
    target.recentlyList = Utils.findRequiredViewAsType(source, R.id.recently_list, "field 'recentlyList'", SwipeMenuListView.class);
    target.empty_cue = Utils.findRequiredViewAsType(source, R.id.empty_cue, "field 'empty_cue'", TextView.class);
    target.media_play = Utils.findRequiredViewAsType(source, R.id.media_play, "field 'media_play'", ImageView.class);
    target.media_music_name = Utils.findRequiredViewAsType(source, R.id.media_music_name, "field 'media_music_name'", TextView.class);
    target.media_music_cover = Utils.findRequiredViewAsType(source, R.id.media_music_cover, "field 'media_music_cover'", CircleImageView.class);
    target.media_player_mode = Utils.findRequiredViewAsType(source, R.id.media_player_mode, "field 'media_player_mode'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    RecentlyPlayedActivity target = this.target;
    // A second unbind throws, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding no longer refers to the activity.
    this.target = null;

    target.title_text = null;
    target.recentlyList = null;
    target.empty_cue = null;
    target.media_play = null;
    target.media_music_name = null;
    target.media_music_cover = null;
    target.media_player_mode = null;
  }
}
