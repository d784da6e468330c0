/*
 * Checks the username, the password and an optional email in a fixed order. On the first rule that
 * fails it shows a short Toast with the matching string resource and returns false. A true result
 * means every check passed. The shorter overload passes a null email, which skips the email
 * checks.
 */
package cn.welvalor.lightmusic.tool;

import android.content.Context;
import android.widget.Toast;

import cn.welvalor.lightmusic.R;

/**
 * 用户数据处理工具类
 * 检查数据是否合法
 * */
public class UserTools {

    /**
     * For forms without an email field; it delegates with a null email.
     */
    public boolean checkFormat(Context context, String username, String password) {
        return checkFormat(context, username, password,null);
    }

    /**
     * The username and password must not be null, since their methods are called directly. Both
     * are checked for blankness before spaces or length, so "  " as a username gets the "input
     * username" message.
     */
    public boolean checkFormat(Context context, String username, String password, String email) {

        // Only space characters are removed, so "   " counts as empty but a string of tabs does
        // not.
        if (username.replace(" ", "").equals("")) {
            //如果值为空或者只有空格
            Toast.makeText(context, context.getString(R.string.str_input_username), Toast.LENGTH_SHORT).show();
            return false;

        } else if (password.replace(" ", "").equals("")) {
            //密码框是否为空
            Toast.makeText(context, context.getString(R.string.str_input_password), Toast.LENGTH_SHORT).show();
            return false;

        } else if (username.contains(" ")) {
            //用户名中是否有空格
            Toast.makeText(context, context.getString(R.string.str_username_cannot_spaces), Toast.LENGTH_SHORT).show();
            return false;

        } else if (username.length() < 4) {
            //用户名是否小于4位
            Toast.makeText(context, context.getString(R.string.str_username_less_then_4), Toast.LENGTH_SHORT).show();
            return false;

        } else if (password.contains(" ")) {
            //密码框是否有空格
            Toast.makeText(context, context.getString(R.string.str_password_cannot_spaces), Toast.LENGTH_SHORT).show();
            return false;

        } else if (password.length() < 4) {
            //密码框是否小于4位
            Toast.makeText(context, context.getString(R.string.str_password_less_then_4), Toast.LENGTH_SHORT).show();
            return false;
        } else if(email != null){
            if (email.replace(" ", "").equals("")) {
                //邮箱是否为空
                Toast.makeText(context, context.getString(R.string.str_enter_email_address), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (email.contains(" ")){
                //邮箱中是否有空格
                Toast.makeText(context, context.getString(R.string.str_email_cannot_spaces), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // Reached only when no earlier branch returned false.
        return true;
    }

}
