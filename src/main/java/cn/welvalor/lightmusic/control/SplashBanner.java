/*
 * Sizes an image view so its background drawable covers the whole offered area while keeping the
 * drawable's aspect ratio. Each constructor caches the background, and onMeasure reads it again
 * before working out the size.
 */
package cn.welvalor.lightmusic.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 启动页图片控件
 * <p>
 * 按背景图比例铺满控件
 */
public class SplashBanner extends ImageView {

    /**
     * Read again when measuring, so a background set after construction is used.
     */
    private Drawable background;

    public SplashBanner(Context context) {
        super(context);

        background = getBackground();

    }

    public SplashBanner(Context context, AttributeSet attrs) {
        super(context, attrs);

        background = getBackground();

    }

    public SplashBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        background = getBackground();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        background = getBackground();
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int imageWidth, imageHeight;

        // Fit the width exactly first and scale the height by the drawable's ratio, with integer
        // division truncating. For example, a 1080-wide slot and a 720x1280 drawable give
        // 1280*1080/720 = 1920.
        imageWidth = widthSize;
        imageHeight = background.getIntrinsicHeight() * imageWidth / background.getIntrinsicWidth();

        // If the scaled height falls short of the slot, fit the height instead and let the width
        // overflow. A 1000x1000 drawable in a 1080x1920 slot first gives 1080 tall, so it becomes
        // 1920x1920.
        if (imageHeight < heightSize) {
            imageHeight = heightSize;
            imageWidth = background.getIntrinsicWidth() * imageHeight / background.getIntrinsicHeight();
        }

        setMeasuredDimension(imageWidth, imageHeight);

    }

}
