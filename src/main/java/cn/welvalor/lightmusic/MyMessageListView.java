/*
 * Holds one message row as an immutable value: the constructor sets all seven final fields once
 * and each getter returns one unchanged.
 */
package cn.welvalor.lightmusic;

public class MyMessageListView {
    private final int id;
    private final String text;
    private final int commentResult;
    private final int unread;
    private final int state;
    private final int time;
    private final int show;

    /**
     * After text come five int parameters in a row, commentResult through show, so a swapped pair
     * still compiles and lands in the wrong fields.
     */
    public MyMessageListView(int id, String text, int commentResult, int unread, int state, int time, int show) {
        this.id = id;
        this.text = text;
        this.commentResult = commentResult;
        this.unread = unread;
        this.state = state;
        this.time = time;
        this.show = show;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getCommentResult() {
        return commentResult;
    }

    public int getUnread() {
        return unread;
    }

    public int getState() {
        return state;
    }

    public int getTime() {
        return time;
    }

    public int getShow() {
        return show;
    }
}
