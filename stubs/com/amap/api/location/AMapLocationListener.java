// Stand-in for com.amap.api.location.AMapLocationListener of the AMap location SDK (it delivers no
// location in this host).
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
