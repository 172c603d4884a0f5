// Stand-in for com.amap.api.location.AMapLocation of the AMap location SDK (not served here): the
// device's location with the city the Geocoder found, or an error code with its message.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private int errorCode;
    private String errorInfo = "success";
    private String city = "";

    AMapLocation(Location location) {
        super(location);
    }

    /** A failed answer: no location, only the error. */
    AMapLocation(int errorCode, String errorInfo) {
        super("");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** The city name, "" when unknown. */
    public String getCity() {
        return city;
    }

    void setCity(String city) {
        this.city = city;
    }
}
