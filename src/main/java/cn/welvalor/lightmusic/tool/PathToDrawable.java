/*
 * Loads an image file from a path and wraps the decoded bitmap in a Drawable.
 */
package cn.welvalor.lightmusic.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PathToDrawable {
    /**
     * The stream is closed right after decodeStream has read it. When the file cannot be opened,
     * the stack trace is printed and decoding goes ahead with a null stream.
     */
    public static Drawable stringToDrawable(String filePath) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(fis);
        try {
            if (fis != null) fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new BitmapDrawable(bitmap);
    }
}
