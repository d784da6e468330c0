/*
 * Connects BrowserActivity's view fields to views in its layout, and detaches them again. The
 * constructor looks up each id under source with Utils.findRequiredViewAsType, which fails when a
 * view is missing or has another type. unbind sets every field back to null and can run only once.
 */
package cn.welvalor.lightmusic.activity.BrowserActivity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class BrowserActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null means the bindings are already cleared.
   */
  private BrowserActivity target;

  public BrowserActivity_ViewBinding(BrowserActivity target) {
    // Searches the whole window's decor view, so the activity's content view must be set before
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  public BrowserActivity_ViewBinding(BrowserActivity target, View source) {
    this.target = target;

    // The quoted field name is used only in the error message when the lookup fails.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'topBar'", LinearLayout.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'textView'", TextView.class);
    target.emptyCue = Utils.findRequiredViewAsType(source, R.id.empty_cue, "field 'emptyCue'", RelativeLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
    target.sharePanel = Utils.findRequiredViewAsType(source, R.id.share_panel, "field 'sharePanel'", RelativeLayout.class);
    target.browserOption = Utils.findRequiredViewAsType(source, R.id.browser_option, "field 'browserOption'", RelativeLayout.class);
    target.media_play = Utils.findRequiredViewAsType(source, R.id.media_play, "field 'media_play'", ImageView.class);
    target.media_music_name = Utils.findRequiredViewAsType(source, R.id.media_music_name, "field 'media_music_name'", TextView.class);
    target.media_music_cover = Utils.findRequiredViewAsType(source, R.id.media_music_cover, "field 'media_music_cover'", CircleImageView.class);
    target.media_player_mode = Utils.findRequiredViewAsType(source, R.id.media_player_mode, "field 'media_player_mode'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BrowserActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later unbind sees the cleared state.
    this.target = null;

    // Nulling the fields drops the activity's references to its views after unbinding.
    target.topBar = null;
    target.textView = null;
    target.emptyCue = null;
    target.webView = null;
    target.progressBar = null;
    target.sharePanel = null;
    target.browserOption = null;
    target.media_play = null;
    target.media_music_name = null;
    target.media_music_cover = null;
    target.media_player_mode = null;
  }
}
