package cn.welvalor.lightmusic;

/**
 * One entry of a music menu: a drawable resource id and its label.
 */
public class LocalMusicMenuView {
    private final int icon;
    private final String text;

    public LocalMusicMenuView(int icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
