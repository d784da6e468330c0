/*
 * Holds one track's data as a mutable object that can be filled through a constructor or field by
 * field. The setters for id, text, path, cover, md5 and fileSize return this so calls can be
 * chained, while the setters for level, playCount, albumName, isDownload and isCopyright return
 * void, so one of them can only end a chain.
 */
package cn.welvalor.lightmusic;

public class MusicListView {
    private int id;
    private String text;
    private String path;
    private String cover;
    private String md5;
    private int fileSize;
    private int level;
    private int playCount;
    private String albumName;
    private int isDownload;
    private int isCopyright;

    /**
     * Leaves isDownload and isCopyright at 0; playCount stays 0 and albumName null, since no
     * constructor sets those two.
     */
    public MusicListView(int id, String text, String path, String cover, String md5, int fileSize, int level) {
        this.id = id;
        this.text = text;
        this.path = path;
        this.cover = cover;
        this.md5 = md5;
        this.fileSize = fileSize;
        this.level = level;
    }

    /**
     * Adds isDownload and isCopyright to the seven-argument form; playCount and albumName still
     * keep their defaults.
     */
    public MusicListView(int id, String text, String path, String cover, String md5, int fileSize, int level, int isDownload, int isCopyright) {
        this.id = id;
        this.text = text;
        this.path = path;
        this.cover = cover;
        this.md5 = md5;
        this.fileSize = fileSize;
        this.level = level;
        this.isDownload = isDownload;
        this.isCopyright = isCopyright;
    }

    /**
     * Leaves every field at 0 or null until the setters fill it.
     */
    public MusicListView() {
    }

    public int getId() {
        return id;
    }

    /**
     * Returns this, so calls chain, as in new MusicListView().setId(7).setPath(p).
     */
    public MusicListView setId(int id) {
        this.id = id;
        return this;
    }

    public String getText() {
        return text;
    }

    public MusicListView setText(String text) {
        this.text = text;
        return this;
    }

    public String getPath() {
        return path;
    }

    public MusicListView setPath(String path) {
        this.path = path;
        return this;
    }

    public String getCover() {
        return cover;
    }

    public MusicListView setCover(String cover) {
        this.cover = cover;
        return this;
    }

    public String getMd5() {
        return md5;
    }

    public MusicListView setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public int getFileSize() {
        return fileSize;
    }

    public MusicListView setFileSize(int fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Returns void, unlike the chained setters above, so a chain has to stop here.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public int getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(int isDownload) {
        this.isDownload = isDownload;
    }

    public int getIsCopyright() {
        return isCopyright;
    }

    public void setIsCopyright(int isCopyright) {
        this.isCopyright = isCopyright;
    }
}
