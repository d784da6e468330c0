/*
 * Holds one list row built through one of six constructors, each of which sets the final text plus
 * a different subset of the other fields. A field that a constructor doesn't set keeps Java's
 * default, 0 for the ints and null for the strings, so callers should read only the fields their
 * constructor filled.
 */
package cn.welvalor.lightmusic;

public class CustomListView {
    private final String text;
    private int id;
    private String url;
    private String drawableId;
    private int imageId;
    private String brief;
    private String type;

    public CustomListView(String text) {
        this.text = text;
    }

    public CustomListView(String text, int imageId) {
        this.text = text;
        this.imageId = imageId;
    }

    public CustomListView(String text, String drawableId) {
        this.text = text;
        this.drawableId = drawableId;
    }

    public CustomListView(String text, String drawableId, int id, String type, String brief) {
        this.text = text;
        this.drawableId = drawableId;
        this.id = id;
        this.type = type;
        this.brief = brief;
    }

    public CustomListView(String text, String drawableId, String url) {
        this.text = text;
        this.drawableId = drawableId;
        this.url = url;
    }

    /**
     * Takes the int id first, which sets it apart from the three-string overload above even though
     * both take a drawableId and text.
     */
    public CustomListView(int id, String drawableId, String text) {
        this.id = id;
        this.drawableId = drawableId;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public int getImageId() {
        return imageId;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the same drawableId field as getDrawableId.
     */
    public String getNetworkImageId() {
        return drawableId;
    }

    public String getUrl() {
        return url;
    }

    public String getDrawableId() {
        return drawableId;
    }

    public String getType() { return type; }

    public String getBrief() { return brief; }
}
