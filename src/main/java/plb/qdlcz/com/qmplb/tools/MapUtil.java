package plb.qdlcz.com.qmplb.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 调起高德, 百度, 腾讯地图导航. 坐标为gcj02(高德坐标), 起点传0和null时从"我的位置"出发
 */
public class MapUtil {

    private static final String PN_GAODE_MAP = "com.autonavi.minimap";
    private static final String PN_BAIDU_MAP = "com.baidu.BaiduMap";
    private static final String PN_TENCENT_MAP = "com.tencent.map";

    public static boolean isGdMapInstalled() {
        return isInstalled(PN_GAODE_MAP);
    }

    public static boolean isBaiduMapInstalled() {
        return isInstalled(PN_BAIDU_MAP);
    }

    public static boolean isTencentMapInstalled() {
        return isInstalled(PN_TENCENT_MAP);
    }

    private static boolean isInstalled(String packageName) {
        try {
            currentApplication().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 调用方不传Context, 从ActivityThread取当前的Application
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean hasStart(double sLat, double sLng) {
        return sLat != 0 || sLng != 0;
    }

    private static String name(String name) {
        return Uri.encode(name == null ? "" : name);
    }

    /**
     * 高德地图路线规划
     */
    public static void openGaoDeNavi(Context context, double sLat, double sLng, String sName,
                                     double dLat, double dLng, String dName) {
        StringBuilder uri = new StringBuilder("amapuri://route/plan/?sourceApplication=")
                .append(context.getPackageName());
        if (hasStart(sLat, sLng)) {
            uri.append("&slat=").append(sLat).append("&slon=").append(sLng)
                    .append("&sname=").append(name(sName));
        }
        uri.append("&dlat=").append(dLat).append("&dlon=").append(dLng)
                .append("&dname=").append(name(dName)).append("&dev=0&t=0");
        startMap(context, PN_GAODE_MAP, uri.toString());
    }

    /**
     * 百度地图路线规划
     */
    public static void openBaiDuNavi(Context context, double sLat, double sLng, String sName,
                                     double dLat, double dLng, String dName) {
        StringBuilder uri = new StringBuilder("baidumap://map/direction?");
        if (hasStart(sLat, sLng)) {
            uri.append("origin=latlng:").append(sLat).append(",").append(sLng)
                    .append("|name:").append(name(sName)).append("&");
        }
        uri.append("destination=latlng:").append(dLat).append(",").append(dLng)
                .append("|name:").append(name(dName))
                .append("&coord_type=gcj02&mode=driving&src=").append(context.getPackageName());
        startMap(context, PN_BAIDU_MAP, uri.toString());
    }

    /**
     * 腾讯地图路线规划
     */
    public static void openTencentMap(Context context, double sLat, double sLng, String sName,
                                      double dLat, double dLng, String dName) {
        StringBuilder uri = new StringBuilder("qqmap://map/routeplan?type=drive");
        if (hasStart(sLat, sLng)) {
            uri.append("&from=").append(name(sName))
                    .append("&fromcoord=").append(sLat).append(",").append(sLng);
        } else {
            uri.append("&from=").append(name("我的位置")).append("&fromcoord=CurrentLocation");
        }
        uri.append("&to=").append(name(dName))
                .append("&tocoord=").append(dLat).append(",").append(dLng)
                .append("&referer=").append(context.getPackageName());
        startMap(context, PN_TENCENT_MAP, uri.toString());
    }

    private static void startMap(Context context, String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(packageName);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);
    }
}
