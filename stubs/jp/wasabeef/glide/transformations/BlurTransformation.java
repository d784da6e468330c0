package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/*
 * Stand-in for glide-transformations' BlurTransformation (jp.wasabeef 2.x for Glide 3; no registry here
 * serves that line). A Glide 3 transformation that blurs the bitmap in plain Java: three box blurs of
 * the given radius across and down, close to a Gaussian blur.
 */
public class BlurTransformation extends BitmapTransformation {

    private final int radius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth(), height = toTransform.getHeight();
        int[] pixels = new int[width * height], swap = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            blurRows(pixels, swap, width, height);
            blurRows(swap, pixels, height, width);
        }
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    // Averages each pixel of each row with the radius pixels on either side (edges repeated), writing the
    // result transposed, so that a second call does the columns and turns the image back.
    private void blurRows(int[] in, int[] out, int width, int height) {
        int span = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + Math.max(0, Math.min(i, width - 1))];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = (a / span) << 24 | (r / span) << 16 | (g / span) << 8 | b / span;
                int leaving = in[row + Math.max(0, x - radius)];
                int coming = in[row + Math.min(width - 1, x + radius + 1)];
                a += (coming >>> 24) - (leaving >>> 24);
                r += ((coming >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((coming >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (coming & 0xff) - (leaving & 0xff);
            }
        }
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + radius + ")";
    }
}
