/*
 * Binds RegisterActivity's button, three input fields, captcha input, captcha image and title to
 * views found by id, and nulls them on unbind. The one-argument constructor searches the
 * activity's decor view, and a second unbind throws.
 */
package cn.welvalor.lightmusic.activity.RegisterActivity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    // Ids that differ from field names, such as perform_register for registerButton, are mapped
    // here. A missing or mistyped view throws with the quoted field name.
    target.registerButton = Utils.findRequiredViewAsType(source, R.id.perform_register, "field 'registerButton'", Button.class);
    target.usernameEditText = Utils.findRequiredViewAsType(source, R.id.username, "field 'usernameEditText'", EditText.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordEditText'", EditText.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailEditText'", EditText.class);
    target.vcode = Utils.findRequiredViewAsType(source, R.id.vcode, "field 'vcode'", EditText.class);
    target.vcode_image = Utils.findRequiredViewAsType(source, R.id.vcode_image, "field 'vcode_image'", ImageView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulling target first makes any later unbind fail fast instead of clearing the fields twice.
    this.target = null;

    target.registerButton = null;
    target.usernameEditText = null;
    target.passwordEditText = null;
    target.emailEditText = null;
    target.vcode = null;
    target.vcode_image = null;
    target.titleText = null;
  }
}
