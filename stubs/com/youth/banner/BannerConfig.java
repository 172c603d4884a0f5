// Stand-in for com.youth.banner.BannerConfig of the youth banner library 1.x (not served here).
package com.youth.banner;

public class BannerConfig {
    /** setBannerStyle: a row of dots. */
    public static final int CIRCLE_INDICATOR = 1;
    /** setIndicatorGravity values. */
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;
    /** Default delay between pages, ms. */
    public static final int TIME = 2000;
}
