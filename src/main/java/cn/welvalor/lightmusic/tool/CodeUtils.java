/*
 * Makes a picture captcha: createBitmap first picks four random characters and stores them in
 * code, then draws each one in its own dark color, tilt and height on a light gray 200 by 80
 * bitmap and crosses the picture with four random lines. The single instance and its Random are
 * shared by every caller.
 */
package cn.welvalor.lightmusic.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图片验证码：one shared instance. Each createBitmap draws a new random code, and getCode returns
 * the code of the last bitmap drawn. Letters may be upper or lower case.
 */
public class CodeUtils {
    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static final int CODE_LENGTH = 4;
    private static final int WIDTH = 200;
    private static final int HEIGHT = 80;
    private static final int LINE_NUMBER = 4;
    private static CodeUtils codeUtils;
    private final Random random = new Random();
    private String code;

    public static CodeUtils getInstance() {
        if (codeUtils == null) {
            codeUtils = new CodeUtils();
        }
        return codeUtils;
    }

    public Bitmap createBitmap() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            builder.append(CHARS[random.nextInt(CHARS.length)]);
        }
        // The code is stored before any drawing, so getCode already matches this picture when the
        // bitmap is returned.
        code = builder.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        // 每个字符随机颜色、倾斜和上下位置
        int step = WIDTH / (CODE_LENGTH + 1);
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(randomColor());
            paint.setTextSkewX(random.nextFloat() - 0.5f);
            canvas.drawText(String.valueOf(code.charAt(i)), step * (i + 0.5f) + random.nextInt(step / 2),
                    HEIGHT * 0.6f + random.nextInt(HEIGHT / 4), paint);
        }
        // 干扰线
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINE_NUMBER; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }

    /**
     * Each channel is 0 to 159, well below the 238 gray of the background, so text and lines stay
     * visible.
     */
    private int randomColor() {
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
