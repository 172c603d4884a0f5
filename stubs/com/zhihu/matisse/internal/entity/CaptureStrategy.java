// Stand-in for com.zhihu.matisse.internal.entity.CaptureStrategy of the Matisse image picker
// (not served here). The system picker takes no photos, so the strategy is not used.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
