package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/*
 * Stand-in for Banner's ImageLoader (com.youth.banner 1.4.10, not served by any registry here): an
 * ImageLoaderInterface whose pages are plain ImageViews; subclasses load the image into them.
 */
public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
