package com.youth.banner;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/*
 * Stand-in for Banner's Transformer (com.youth.banner 1.4.10, not served by any registry here): the
 * page animations Banner.setBannerAnimation takes, of which the app uses ZoomOutSlide.
 */
public class Transformer {

    public static final Class<? extends ViewPager.PageTransformer> ZoomOutSlide = ZoomOutSlideTransformer.class;

    // Pages leaving the centre shrink to 85 % and fade to half, sliding in towards it.
    public static class ZoomOutSlideTransformer implements ViewPager.PageTransformer {

        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View page, float position) {
            if (position < -1 || position > 1) {
                page.setAlpha(0f);
                return;
            }
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = page.getHeight() * (1 - scale) / 2;
            float horzMargin = page.getWidth() * (1 - scale) / 2;
            page.setTranslationX(position < 0 ? horzMargin - vertMargin / 2 : -horzMargin + vertMargin / 2);
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}
