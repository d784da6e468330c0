/*
 * A LitePal model for one cached banner: extending DataSupport maps the class to a table and each
 * of the four string fields to a column, which the inherited save and query calls fill, while
 * callers use the plain getters and setters.
 */
package cn.welvalor.lightmusic.sql;

import org.litepal.crud.DataSupport;

/**
 * 首页Banner缓存，一行一张图。Rows are matched by title.
 */
public class SqlBanner extends DataSupport {
    private String title;
    private String image;
    private String type;
    private String type_value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_value() {
        return type_value;
    }

    public void setType_value(String type_value) {
        this.type_value = type_value;
    }
}
