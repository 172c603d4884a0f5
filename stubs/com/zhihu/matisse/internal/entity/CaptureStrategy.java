// Stand-in for com.zhihu.matisse.internal.entity.CaptureStrategy of the Matisse image picker
// (not served here).
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
