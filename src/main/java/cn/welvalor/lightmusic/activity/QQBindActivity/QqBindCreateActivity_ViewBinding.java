/*
 * Looks up QqBindCreateActivity's five view fields by id in the given root view and sets them back
 * to null on unbind; the one-argument constructor searches the activity window's decor view.
 */
package cn.welvalor.lightmusic.activity.QQBindActivity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

public class QqBindCreateActivity_ViewBinding implements Unbinder {
  private QqBindCreateActivity target;

  public QqBindCreateActivity_ViewBinding(QqBindCreateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public QqBindCreateActivity_ViewBinding(QqBindCreateActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing in source or the view is not of the expected class,
    // and the quoted field name goes into that error.
    target.loginBox = Utils.findRequiredViewAsType(source, R.id.login_box, "field 'loginBox'", RelativeLayout.class);
    target.bindCreateButton = Utils.findRequiredViewAsType(source, R.id.bind_create, "field 'bindCreateButton'", Button.class);
    target.usernameEditText = Utils.findRequiredViewAsType(source, R.id.username, "field 'usernameEditText'", EditText.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordEditText'", EditText.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
  }

  @Override
  public void unbind() {
    QqBindCreateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a repeated unbind hits the check above and throws.
    this.target = null;

    target.loginBox = null;
    target.bindCreateButton = null;
    target.usernameEditText = null;
    target.passwordEditText = null;
    target.titleText = null;
  }
}
