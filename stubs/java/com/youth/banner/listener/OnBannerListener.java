/*
 * Stand-in for the banner library's com.youth.banner.listener.OnBannerListener (1.4 API):
 * told the index of the banner page that was tapped.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
