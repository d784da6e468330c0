package cn.welvalor.lightmusic.activity.CommentActivity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

public class CommentActivity_ViewBinding implements Unbinder {
  private CommentActivity target;

  public CommentActivity_ViewBinding(CommentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CommentActivity_ViewBinding(CommentActivity target, View source) {
    this.target = target;

    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
    target.commentEditText = Utils.findRequiredViewAsType(source, R.id.comment_edit_text, "field 'commentEditText'", EditText.class);
    target.sendComment = Utils.findRequiredViewAsType(source, R.id.send_comment, "field 'sendComment'", ImageButton.class);
    target.commentLists = Utils.findRequiredViewAsType(source, R.id.comment_list, "field 'commentLists'", ListView.class);
    target.musicName = Utils.findRequiredViewAsType(source, R.id.music_name, "field 'musicName'", TextView.class);
    target.musicCover = Utils.findRequiredViewAsType(source, R.id.music_cover, "field 'musicCover'", ImageView.class);
    target.musicCoverPlay = Utils.findRequiredViewAsType(source, R.id.music_cover_play, "field 'musicCoverPlay'", ImageView.class);
    target.emptyCue = Utils.findRequiredViewAsType(source, R.id.empty_cue, "field 'emptyCue'", TextView.class);
    target.continueLoadingText = Utils.findRequiredViewAsType(source, R.id.continue_loading, "field 'continueLoadingText'", TextView.class);
    target.commentBottom = Utils.findRequiredViewAsType(source, R.id.comment_bottom, "field 'commentBottom'", LinearLayout.class);
    target.loginBlock = Utils.findRequiredViewAsType(source, R.id.login_block, "field 'loginBlock'", LinearLayout.class);
    target.newest = Utils.findRequiredViewAsType(source, R.id.newest, "field 'newest'", TextView.class);
    target.hottest = Utils.findRequiredViewAsType(source, R.id.hottest, "field 'hottest'", TextView.class);
    target.lowRanking = Utils.findRequiredViewAsType(source, R.id.low_ranking, "field 'lowRanking'", TextView.class);
  }

  @Override
  public void unbind() {
    CommentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
    target.commentEditText = null;
    target.sendComment = null;
    target.commentLists = null;
    target.musicName = null;
    target.musicCover = null;
    target.musicCoverPlay = null;
    target.emptyCue = null;
    target.continueLoadingText = null;
    target.commentBottom = null;
    target.loginBlock = null;
    target.newest = null;
    target.hottest = null;
    target.lowRanking = null;
  }
}
