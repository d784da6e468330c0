/*
 * Wires LocalMusicListMenu's view fields to their layout views by id and clears them again on
 * unbind. Each lookup goes through Utils.findRequiredViewAsType, which fails when a view is
 * missing or has the wrong type, and the quoted field name is used in that error. The
 * single-argument constructor uses the activity window's decor view as the search root.
 */
package cn.welvalor.lightmusic.menu.LocalMusicListMenu;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.welvalor.lightmusic.R;

public class LocalMusicListMenu_ViewBinding implements Unbinder {
    private LocalMusicListMenu target;

    public LocalMusicListMenu_ViewBinding(LocalMusicListMenu target) {
        // The decor view is the root of the whole window, so any id in the activity's layout can
        // be found.
        this(target, target.getWindow().getDecorView());
    }

    public LocalMusicListMenu_ViewBinding(LocalMusicListMenu target, View source) {
        this.target = target;

        target.music_name = Utils.findRequiredViewAsType(source, R.id.music_name, "field 'music_name'", TextView.class);
        target.list_menu = Utils.findRequiredViewAsType(source, R.id.list_menu, "field 'list_menu'", ListView.class);
        target.local_menu_option = Utils.findRequiredViewAsType(source, R.id.local_menu_option, "field 'local_menu_option'", LinearLayout.class);
        target.ring_tone = Utils.findRequiredViewAsType(source, R.id.ring_tone, "field 'ring_tone'", RelativeLayout.class);
        target.ringtone_type = Utils.findRequiredViewAsType(source, R.id.ringtone_type, "field 'ringtone_type'", RelativeLayout.class);
        target.set_telephone = Utils.findRequiredViewAsType(source, R.id.set_telephone, "field 'set_telephone'", Button.class);
        target.set_notification = Utils.findRequiredViewAsType(source, R.id.set_notification, "field 'set_notification'", Button.class);
        // The field name differs from the id (select_telephone), and the error string names the
        // field.
        target.selectPhone = Utils.findRequiredViewAsType(source, R.id.select_telephone, "field 'selectPhone'", CheckBox.class);
        target.selectNotification = Utils.findRequiredViewAsType(source, R.id.select_notification, "field 'selectNotification'", CheckBox.class);
        target.selectAlarmClock = Utils.findRequiredViewAsType(source, R.id.select_alarm_clock, "field 'selectAlarmClock'", CheckBox.class);
        target.set_alarm_clock = Utils.findRequiredViewAsType(source, R.id.set_alarm_clock, "field 'set_alarm_clock'", Button.class);
    }

    @Override
    public void unbind() {
        LocalMusicListMenu target = this.target;
        // A second unbind throws instead of failing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so any later unbind sees null and throws.
        this.target = null;

        target.music_name = null;
        target.list_menu = null;
        target.local_menu_option = null;
        target.ring_tone = null;
        target.ringtone_type = null;
        target.set_telephone = null;
        target.set_notification = null;
        target.selectPhone = null;
        target.selectNotification = null;
        target.selectAlarmClock = null;
        target.set_alarm_clock = null;
    }
}
