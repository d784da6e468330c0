/*
 * Binds QqBindLocalActivity's five view fields through findRequiredViewAsType and releases them on
 * unbind. When only the activity is given, its window's decor view is the lookup root.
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

public class QqBindLocalActivity_ViewBinding implements Unbinder {
  private QqBindLocalActivity target;

  public QqBindLocalActivity_ViewBinding(QqBindLocalActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public QqBindLocalActivity_ViewBinding(QqBindLocalActivity target, View source) {
    this.target = target;

    // A missing id or a view of a different class throws, with the quoted field name in the
    // message.
    target.loginBox = Utils.findRequiredViewAsType(source, R.id.login_box, "field 'loginBox'", RelativeLayout.class);
    target.bindButton = Utils.findRequiredViewAsType(source, R.id.bind, "field 'bindButton'", Button.class);
    target.usernameEditText = Utils.findRequiredViewAsType(source, R.id.username, "field 'usernameEditText'", EditText.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordEditText'", EditText.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
  }

  @Override
  public void unbind() {
    QqBindLocalActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields means a second unbind fails the check above with
    // IllegalStateException.
    this.target = null;

    target.loginBox = null;
    target.bindButton = null;
    target.usernameEditText = null;
    target.passwordEditText = null;
    target.titleText = null;
  }
}
