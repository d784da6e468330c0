package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

/*
 * Stand-in for Banner's ImageLoaderInterface (com.youth.banner 1.4.10, not served by any registry
 * here): makes the view of a page and shows one image (whatever object was given for it) in it.
 */
public interface ImageLoaderInterface<T extends View> extends Serializable {

    void displayImage(Context context, Object path, T view);

    T createImageView(Context context);
}
