/*
 * Looks up each view field of TopMusicActivity by id in a root view and assigns it, then clears
 * those fields again on unbind. Every lookup is required, so a missing id or a wrong view type
 * fails during binding rather than later.
 */
package cn.welvalor.lightmusic.activity.TopMusicActivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class TopMusicActivity_ViewBinding implements Unbinder {
  private TopMusicActivity target;

  public TopMusicActivity_ViewBinding(TopMusicActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public TopMusicActivity_ViewBinding(TopMusicActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when the view is absent or of another
    // type.
    target.title_text = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title_text'", TextView.class);
    target.topList = Utils.findRequiredViewAsType(source, R.id.top_list, "field 'topList'", ListView.class);
    target.media_play = Utils.findRequiredViewAsType(source, R.id.media_play, "field 'media_play'", ImageView.class);
    target.media_music_name = Utils.findRequiredViewAsType(source, R.id.media_music_name, "field 'media_music_name'", TextView.class);
    target.media_music_cover = Utils.findRequiredViewAsType(source, R.id.media_music_cover, "field 'media_music_cover'", CircleImageView.class);
    target.media_player_mode = Utils.findRequiredViewAsType(source, R.id.media_player_mode, "field 'media_player_mode'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    TopMusicActivity target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title_text = null;
    target.topList = null;
    target.media_play = null;
    target.media_music_name = null;
    target.media_music_cover = null;
    target.media_player_mode = null;
  }
}
