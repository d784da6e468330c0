/*
 * Holds one comment together with its sender and the track it is attached to, as an immutable
 * value: the constructor sets all sixteen final fields once and each getter returns one unchanged.
 * The music fields carry the same kinds of data that the nine-argument MusicListView constructor
 * takes: id, name, source path, cover, md5, file size, level and the two flags.
 */
package cn.welvalor.lightmusic;

public class MyCommentListView {
    private final int id;
    private final String text;
    private final int state;
    private final String userName;
    private final String headPortrait;
    private final String musicName;
    private final String musicCover;
    private final int musicId;
    private final String musicSrc;
    private final int musicLevel;
    private final String musicMd5;
    private final int musicFileSize;
    private final int musicIsDownload;
    private final int musicIsCopyright;
    private final int sendTime;
    private final int show;

    /**
     * Takes musicMd5 before musicLevel and musicLevel before musicFileSize, which differs from the
     * field declarations and from MusicListView, where fileSize comes before level. From
     * musicLevel to show there are six int parameters in a row, so swapping two of them still
     * compiles and silently stores the values in the wrong fields.
     */
    public MyCommentListView(int id, String text, int state, String userName, String headPortrait, String musicName, String musicCover, int musicId, String musicSrc, String musicMd5, int musicLevel, int musicFileSize, int musicIsDownload, int musicIsCopyright, int sendTime, int show) {
        this.id = id;
        this.text = text;
        this.state = state;
        this.userName = userName;
        this.headPortrait = headPortrait;
        this.musicName = musicName;
        this.musicCover = musicCover;
        this.musicId = musicId;
        this.musicSrc = musicSrc;
        this.musicLevel = musicLevel;
        this.musicMd5 = musicMd5;
        this.musicFileSize = musicFileSize;
        this.musicIsDownload = musicIsDownload;
        this.musicIsCopyright = musicIsCopyright;
        this.sendTime = sendTime;
        this.show = show;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getState() {
        return state;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getMusicCover() {
        return musicCover;
    }

    public int getMusicId() {
        return musicId;
    }

    public String getMusicSrc() {
        return musicSrc;
    }

    public String getMusicMd5() {
        return musicMd5;
    }

    public int getMusicLevel() {
        return musicLevel;
    }

    public int getMusicFileSize() {
        return musicFileSize;
    }

    public int getMusicIsDownload() {
        return musicIsDownload;
    }

    public int getMusicIsCopyright() {
        return musicIsCopyright;
    }

    public int getSendTime() {
        return sendTime;
    }

    public int getShow() {
        return show;
    }
}
