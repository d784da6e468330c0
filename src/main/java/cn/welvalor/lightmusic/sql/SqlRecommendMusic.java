package cn.welvalor.lightmusic.sql;

import org.litepal.crud.DataSupport;

/**
 * 推荐歌单的音乐缓存，按list_id区分歌单，一首音乐一行。
 */
public class SqlRecommendMusic extends DataSupport {
    /**
     * list_id has only a setter, so it is written when rows are saved and read only through
     * queries on the column, never through this object.
     */
    private int list_id;
    private int music_id;
    private String music_name;
    private String music_network_src;
    private String cover_network_src;
    private String md5;
    /**
     * file_size is an int, so a size above Integer.MAX_VALUE, about 2 GiB, cannot be stored.
     */
    private int file_size;
    private int level;
    /**
     * is_download and is_copyright are plain int columns; this class puts no range on their
     * values.
     */
    private int is_download;
    private int is_copyright;

    public void setList_id(int list_id) {
        this.list_id = list_id;
    }

    public int getMusic_id() {
        return music_id;
    }

    public void setMusic_id(int music_id) {
        this.music_id = music_id;
    }

    public String getMusic_name() {
        return music_name;
    }

    public void setMusic_name(String music_name) {
        this.music_name = music_name;
    }

    public String getMusic_network_src() {
        return music_network_src;
    }

    public void setMusic_network_src(String music_network_src) {
        this.music_network_src = music_network_src;
    }

    public String getCover_network_src() {
        return cover_network_src;
    }

    public void setCover_network_src(String cover_network_src) {
        this.cover_network_src = cover_network_src;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getFile_size() {
        return file_size;
    }

    public void setFile_size(int file_size) {
        this.file_size = file_size;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIs_download() {
        return is_download;
    }

    public void setIs_download(int is_download) {
        this.is_download = is_download;
    }

    public int getIs_copyright() {
        return is_copyright;
    }

    public void setIs_copyright(int is_copyright) {
        this.is_copyright = is_copyright;
    }
}
