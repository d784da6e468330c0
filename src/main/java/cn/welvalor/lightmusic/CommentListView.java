/*
 * Holds one comment's data as an immutable value: the constructor sets all eight final fields once
 * and each getter returns one of them unchanged, so an instance never changes after it is built
 * and there is no setter.
 */
package cn.welvalor.lightmusic;

public class CommentListView {
    private final int id;
    private final String text;
    private final String userName;
    private final String headPortrait;
    private final int sendTime;
    private final int show;
    private final int uid;
    private final int agree;

    /**
     * Stores each argument as given, with no check for null text, name or portrait strings.
     */
    public CommentListView(int id, String text, String userName, String headPortrait, int sendTime, int show, int uid, int agree) {
        this.id = id;
        this.text = text;
        this.userName = userName;
        this.headPortrait = headPortrait;
        this.sendTime = sendTime;
        this.show = show;
        this.uid = uid;
        this.agree = agree;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public int getSendTime() {
        return sendTime;
    }

    public int getShow() {
        return show;
    }

    public int getUid() {
        return uid;
    }

    public int getAgree() {
        return agree;
    }
}
