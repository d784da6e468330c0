/*
 * Fills and clears the eight @BindView fields of LocalMusicActivity. The constructor looks up each
 * id inside source (by default the window's decor view) using findRequiredViewAsType, which throws
 * an error naming the field if the view is missing or has the wrong type. unbind sets every field
 * back to null and can run only once; a second call throws IllegalStateException.
 */
package cn.welvalor.lightmusic.activity.LocalMusicActivity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class LocalMusicActivity_ViewBinding implements Unbinder {
  private LocalMusicActivity target;

  public LocalMusicActivity_ViewBinding(LocalMusicActivity target) {
    // Uses the decor view, so the activity's layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public LocalMusicActivity_ViewBinding(LocalMusicActivity target, View source) {
    this.target = target;

    target.title_text = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title_text'", TextView.class);
    target.empty_cue = Utils.findRequiredViewAsType(source, R.id.empty_cue, "field 'empty_cue'", TextView.class);
    target.search_music = Utils.findRequiredViewAsType(source, R.id.search_music, "field 'search_music'", EditText.class);
    target.local_list = Utils.findRequiredViewAsType(source, R.id.local_list, "field 'local_list'", ListView.class);
    target.media_play = Utils.findRequiredViewAsType(source, R.id.media_play, "field 'media_play'", ImageView.class);
    target.media_music_name = Utils.findRequiredViewAsType(source, R.id.media_music_name, "field 'media_music_name'", TextView.class);
    target.media_music_cover = Utils.findRequiredViewAsType(source, R.id.media_music_cover, "field 'media_music_cover'", CircleImageView.class);
    target.media_player_mode = Utils.findRequiredViewAsType(source, R.id.media_player_mode, "field 'media_player_mode'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LocalMusicActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields lets a later unbind detect that the bindings are already
    // gone.
    this.target = null;

    target.title_text = null;
    target.empty_cue = null;
    target.search_music = null;
    target.local_list = null;
    target.media_play = null;
    target.media_music_name = null;
    target.media_music_cover = null;
    target.media_player_mode = null;
  }
}
