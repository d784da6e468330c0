/*
 * Binds QqBindActivity's five view fields by id and clears them again on unbind. The one-argument
 * constructor uses the window's decor view as the search root, so it must run after the layout is
 * set.
 */
package cn.welvalor.lightmusic.activity.QQBindActivity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

public class QqBindActivity_ViewBinding implements Unbinder {
  private QqBindActivity target;

  public QqBindActivity_ViewBinding(QqBindActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public QqBindActivity_ViewBinding(QqBindActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view has another type,
    // and names the field in the message.
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
    target.logoView = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logoView'", ImageView.class);
    target.nickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'nickname'", TextView.class);
    target.bindLocalAccount = Utils.findRequiredViewAsType(source, R.id.bind_local_account, "field 'bindLocalAccount'", Button.class);
    target.createAccount = Utils.findRequiredViewAsType(source, R.id.create_account, "field 'createAccount'", Button.class);
  }

  @Override
  public void unbind() {
    QqBindActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
    target.logoView = null;
    target.nickname = null;
    target.bindLocalAccount = null;
    target.createAccount = null;
  }
}
