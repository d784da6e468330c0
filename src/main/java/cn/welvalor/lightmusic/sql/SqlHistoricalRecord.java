/*
 * A LitePal model for one played song, stored as a row of its id, name, network and cover sources,
 * file checksum and the play_more counter. DataSupport supplies saving and querying, and the
 * accessors here only copy values in and out of the fields.
 */
package cn.welvalor.lightmusic.sql;

import org.litepal.crud.DataSupport;

/**
 * 最近播放记录，一首音乐一行。play_more is a global counter: the row played last holds the
 * largest value, so ordering by it gives the most recent first.
 */
public class SqlHistoricalRecord extends DataSupport {
    private int music_id;
    private String music_name;
    private String music_network_src;
    private String cover_network_src;
    private String file_md5;
    /**
     * Only a setter exists, so code writes this counter but never reads it back through the
     * object; it is still a mapped column, so queries can order rows by it.
     */
    private int play_more;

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

    public String getFile_md5() {
        return file_md5;
    }

    public void setFile_md5(String file_md5) {
        this.file_md5 = file_md5;
    }

    public void setPlay_more(int play_more) {
        this.play_more = play_more;
    }
}
