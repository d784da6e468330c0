/*
 * Binds the activity's annotated view fields in ButterKnife's style: the constructor looks up each
 * id under a root view and assigns the result, and unbind sets the fields back to null. The
 * activity's fields have package access, which this same-package class needs in order to assign
 * them directly.
 */
package cn.welvalor.lightmusic.activity.ChangePasswordActivity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
    private ChangePasswordActivity target;

    /**
     * Uses the window's decor view as the root, so any id in the activity's window can be found.
     */
    public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target, View source) {
        this.target = target;

        // Each lookup casts to the given type and fails, naming the quoted field, if the id is
        // missing or the view has another type.
        target.performChangePassword = Utils.findRequiredViewAsType(source, R.id.perform_change_password, "field 'performChangePassword'", Button.class);
        target.title_text = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title_text'", TextView.class);
        target.oldPasswordEditText = Utils.findRequiredViewAsType(source, R.id.old_password, "field 'oldPasswordEditText'", EditText.class);
        target.newPasswordEditText = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'newPasswordEditText'", EditText.class);
        target.newPassword2EditText = Utils.findRequiredViewAsType(source, R.id.new_password2, "field 'newPassword2EditText'", EditText.class);
        target.vcode = Utils.findRequiredViewAsType(source, R.id.vcode, "field 'vcode'", EditText.class);
        target.vcode_image = Utils.findRequiredViewAsType(source, R.id.vcode_image, "field 'vcode_image'", ImageView.class);
    }

    @Override
    public void unbind() {
        ChangePasswordActivity target = this.target;
        // A second unbind throws; target is cleared before the fields, so this instance cannot
        // unbind again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.performChangePassword = null;
        target.title_text = null;
        target.oldPasswordEditText = null;
        target.newPasswordEditText = null;
        target.newPassword2EditText = null;
        target.vcode = null;
        target.vcode_image = null;
    }
}
