// Stand-in for com.youth.banner.listener.OnBannerListener of the youth banner library 1.x
// (not served here).
package com.youth.banner.listener;

public interface OnBannerListener {

    /** position is 0-based. */
    void OnBannerClick(int position);
}
