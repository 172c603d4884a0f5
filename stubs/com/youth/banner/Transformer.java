// Stand-in for com.youth.banner.Transformer of the youth banner library 1.x (not served here).
package com.youth.banner;

import android.support.v4.view.ViewPager.PageTransformer;

import com.youth.banner.transformer.ZoomOutSlideTransformer;

public class Transformer {
    public static Class<? extends PageTransformer> ZoomOutSlide = ZoomOutSlideTransformer.class;
}
