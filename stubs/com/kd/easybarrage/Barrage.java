package com.kd.easybarrage;

/*
 * Stand-in for EasyBarrage's Barrage (com.kd.easybarrage; only its R.java is in the tree, the library
 * is served by no registry here): one text for a BarrageView, in its own colour (a colour resource,
 * black unless given), optionally highlighted with a border.
 */
public class Barrage {

    final String content;
    final int colorRes;
    final boolean showBorder;

    public Barrage(String content) {
        this(content, false);
    }

    public Barrage(String content, boolean showBorder) {
        this.content = content;
        this.colorRes = R.color.black;
        this.showBorder = showBorder;
    }
}
