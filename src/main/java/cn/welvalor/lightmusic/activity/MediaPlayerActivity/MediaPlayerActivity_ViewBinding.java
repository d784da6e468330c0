/*
 * Binds the player activity's view fields to the views with matching ids and clears them again on
 * unbind. Constructing the binding fills every field at once; unbind nulls them all and may run
 * only once.
 */
package cn.welvalor.lightmusic.activity.MediaPlayerActivity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

import com.kd.easybarrage.BarrageView;

public class MediaPlayerActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; unbind sets it to null, which marks the binding as
   * cleared.
   */
  private MediaPlayerActivity target;

  public MediaPlayerActivity_ViewBinding(MediaPlayerActivity target) {
    // Uses the window's decor view as the search root, so ids anywhere in the activity's view tree
    // are found.
    this(target, target.getWindow().getDecorView());
  }

  public MediaPlayerActivity_ViewBinding(MediaPlayerActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from source or the view is of another
    // type; the quoted field name is used only in that error message.
    target.bg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bg'", ImageView.class);
    target.music_progress = Utils.findRequiredViewAsType(source, R.id.music_progress, "field 'music_progress'", SeekBar.class);
    target.media_play = Utils.findRequiredViewAsType(source, R.id.media_play, "field 'media_play'", ImageButton.class);
    target.media_next = Utils.findRequiredViewAsType(source, R.id.media_next, "field 'media_next'", ImageButton.class);
    target.media_last = Utils.findRequiredViewAsType(source, R.id.media_last, "field 'media_last'", ImageButton.class);
    target.media_music_name_top = Utils.findRequiredViewAsType(source, R.id.media_music_name_top, "field 'media_music_name_top'", TextView.class);
    target.music_cover = Utils.findRequiredViewAsType(source, R.id.music_cover, "field 'music_cover'", ImageView.class);
    target.current_time = Utils.findRequiredViewAsType(source, R.id.current_time, "field 'current_time'", TextView.class);
    target.total_time = Utils.findRequiredViewAsType(source, R.id.total_time, "field 'total_time'", TextView.class);
    target.media_music_magnetic_head = Utils.findRequiredViewAsType(source, R.id.media_music_magnetic_head, "field 'media_music_magnetic_head'", ImageView.class);
    target.barrageView = Utils.findRequiredViewAsType(source, R.id.barrageView, "field 'barrageView'", BarrageView.class);
    target.media_function_download = Utils.findRequiredViewAsType(source, R.id.media_function_download, "field 'media_function_download'", ImageButton.class);
    target.media_function_share = Utils.findRequiredViewAsType(source, R.id.media_function_share, "field 'media_function_share'", ImageButton.class);
    target.switch_play_mode = Utils.findRequiredViewAsType(source, R.id.switch_play_mode, "field 'switch_play_mode'", ImageButton.class);
    target.comment = Utils.findRequiredViewAsType(source, R.id.comment, "field 'comment'", ImageButton.class);
    target.collect = Utils.findRequiredViewAsType(source, R.id.collect, "field 'collect'", ImageButton.class);
  }

  @Override
  public void unbind() {
    MediaPlayerActivity target = this.target;
    // A second unbind finds target null and throws IllegalStateException instead of silently
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding itself drops its reference to the activity.
    this.target = null;

    // Each field is set to null, so the activity holds no view references after unbind; using any
    // of them afterwards throws NullPointerException.
    target.bg = null;
    target.music_progress = null;
    target.media_play = null;
    target.media_next = null;
    target.media_last = null;
    target.media_music_name_top = null;
    target.music_cover = null;
    target.current_time = null;
    target.total_time = null;
    target.media_music_magnetic_head = null;
    target.barrageView = null;
    target.media_function_download = null;
    target.media_function_share = null;
    target.switch_play_mode = null;
    target.comment = null;
    target.collect = null;
  }
}
