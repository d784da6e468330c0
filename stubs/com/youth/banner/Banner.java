/*
 * Imitates the library's self-turning image banner. The setters only store settings, and start()
 * builds the indicator dots and the looping pager. schedule() posts the turn runnable, which moves
 * on one page, or jumps back to the middle copy once the last page is reached. Touch, attach and
 * detach cancel or re-post that runnable.
 */
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for Banner (com.youth.banner 1.4.10, not served by any registry here). A looping ViewPager
 * of the images, each shown through the ImageLoader, with the style's title and circle indicator in a
 * bar along the bottom. Once started it turns to the next page every delay (paused while touched and
 * while off the window), and a tap on a page calls the OnBannerListener with that page's index.
 */
public class Banner extends FrameLayout {

    // Each image appears this many times in the pager, so it can go on turning the same way.
    private static final int LOOPS = 200;

    private final ViewPager pager;
    private final LinearLayout bar;
    private final TextView titleView;
    private final LinearLayout indicator;
    private int bannerStyle = 1;
    private int delayTime = 2000;
    private boolean autoPlay = true;
    private boolean started;
    private ImageLoaderInterface imageLoader;
    private List<?> images = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private OnBannerListener listener;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int next = pager.getCurrentItem() + 1;
            if (next < pager.getAdapter().getCount()) {
                pager.setCurrentItem(next);
            } else {
                pager.setCurrentItem(images.size() * LOOPS / 2, false);
            }
            schedule();
        }
    };

    /**
     * This stub reads none of Banner's XML attributes from attrs, unlike the library, which takes
     * settings such as the delay and the indicator size from them; here those come only from the
     * setters or the field defaults.
     */
    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = context.getResources().getDisplayMetrics().density;
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER);
        bar.setPadding((int) (10 * dp), (int) (6 * dp), (int) (10 * dp), (int) (6 * dp));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        indicator = new LinearLayout(context);
        bar.addView(indicator);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position % images.size());
            }
        });
    }

    // 0 nothing, 1 circle indicator, 3 title, 4 and 5 title and circle indicator (the page numbers of
    // styles 2 and 3 are left out: the app uses 5).
    public Banner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images = images;
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            pager.setPageTransformer(true, transformer.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public Banner setBannerTitles(List<String> titles) {
        this.titles = titles;
        return this;
    }

    // Milliseconds a page stays before the next one.
    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    // Where a lone circle indicator sits: 5 left, 6 centre, 7 right.
    public Banner setIndicatorGravity(int gravity) {
        bar.setGravity(Gravity.CENTER_VERTICAL
                | (gravity == 5 ? Gravity.START : gravity == 7 ? Gravity.END : Gravity.CENTER_HORIZONTAL));
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    // Shows the images set so far, from the first one, and starts turning the pages.
    public Banner start() {
        float dp = getResources().getDisplayMetrics().density;
        boolean showTitle = bannerStyle >= 3, showIndicator = bannerStyle == 1 || bannerStyle >= 4;
        titleView.setVisibility(showTitle ? VISIBLE : GONE);
        indicator.setVisibility(showIndicator ? VISIBLE : GONE);
        bar.setBackgroundColor(showTitle ? 0x44000000 : Color.TRANSPARENT);
        indicator.removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (6 * dp), (int) (6 * dp));
            params.setMargins((int) (3 * dp), 0, (int) (3 * dp), 0);
            indicator.addView(dot, params);
        }
        pager.setAdapter(new PageAdapter());
        if (images.size() > 1) {
            pager.setCurrentItem(images.size() * LOOPS / 2, false);
        }
        if (!images.isEmpty()) {
            showPage(0);
        }
        started = true;
        schedule();
        return this;
    }

    private void showPage(int index) {
        titleView.setText(index < titles.size() ? titles.get(index) : "");
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == index ? Color.WHITE : 0x88ffffff);
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    private void schedule() {
        removeCallbacks(turn);
        if (started && autoPlay && images.size() > 1 && isAttachedToWindow()) {
            postDelayed(turn, delayTime);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(turn);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    // Page p shows image p % n; each page's view comes from the ImageLoader.
    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size() > 1 ? images.size() * LOOPS : images.size();
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final int index = position % images.size();
            View view = imageLoader.createImageView(getContext());
            imageLoader.displayImage(getContext(), images.get(index), view);
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.OnBannerClick(index);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
