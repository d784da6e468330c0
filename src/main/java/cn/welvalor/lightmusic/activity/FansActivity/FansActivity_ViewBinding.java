package cn.welvalor.lightmusic.activity.FansActivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

public class FansActivity_ViewBinding implements Unbinder {
  private FansActivity target;

  public FansActivity_ViewBinding(FansActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FansActivity_ViewBinding(FansActivity target, View source) {
    this.target = target;

    target.title_text = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title_text'", TextView.class);
    target.iconImage = Utils.findRequiredViewAsType(source, R.id.icon_image, "field 'iconImage'", ImageView.class);
    target.chatList = Utils.findRequiredViewAsType(source, R.id.chat_list, "field 'chatList'", LinearLayout.class);
    target.chatBubble = Utils.findRequiredViewAsType(source, R.id.chat_bubble, "field 'chatBubble'", TextView.class);
    target.notificationBubble = Utils.findRequiredViewAsType(source, R.id.notification_bubble, "field 'notificationBubble'", TextView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.focusNum = Utils.findRequiredViewAsType(source, R.id.focus_num, "field 'focusNum'", TextView.class);
    target.fansNum = Utils.findRequiredViewAsType(source, R.id.fans_num, "field 'fansNum'", TextView.class);
    target.openMyPost = Utils.findRequiredViewAsType(source, R.id.open_my_post, "field 'openMyPost'", LinearLayout.class);
    target.newMessage = Utils.findRequiredViewAsType(source, R.id.new_message, "field 'newMessage'", LinearLayout.class);
    target.openMyComment = Utils.findRequiredViewAsType(source, R.id.open_my_comment, "field 'openMyComment'", LinearLayout.class);
    target.openMyCollectPost = Utils.findRequiredViewAsType(source, R.id.open_my_collect_post, "field 'openMyCollectPost'", LinearLayout.class);
    target.openMyProps = Utils.findRequiredViewAsType(source, R.id.open_my_props, "field 'openMyProps'", LinearLayout.class);
    target.openMyBlacklist = Utils.findRequiredViewAsType(source, R.id.open_my_blacklist, "field 'openMyBlacklist'", LinearLayout.class);
    target.openSearchUser = Utils.findRequiredViewAsType(source, R.id.open_search_user, "field 'openSearchUser'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FansActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title_text = null;
    target.iconImage = null;
    target.chatList = null;
    target.chatBubble = null;
    target.notificationBubble = null;
    target.userName = null;
    target.focusNum = null;
    target.fansNum = null;
    target.openMyPost = null;
    target.newMessage = null;
    target.openMyComment = null;
    target.openMyCollectPost = null;
    target.openMyProps = null;
    target.openMyBlacklist = null;
    target.openSearchUser = null;
  }
}
