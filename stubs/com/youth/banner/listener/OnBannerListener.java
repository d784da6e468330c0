package com.youth.banner.listener;

/*
 * Stand-in for Banner's OnBannerListener (com.youth.banner 1.4.10, not served by any registry here):
 * told which page (0-based, in the order of the images) was tapped.
 */
public interface OnBannerListener {

    void OnBannerClick(int position);
}
