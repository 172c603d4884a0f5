/*
 * Checks for and launches three map apps, identified by the package constants. Each open method
 * builds that app's own route URI for the destination. startMap then sends the URI as an
 * ACTION_VIEW intent restricted to that package. The install checks look the package up through
 * the application context obtained by currentApplication, so they need no Context argument.
 */
package plb.qdlcz.com.qmplb.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 调起高德, 百度, 腾讯地图导航. 坐标为gcj02(高德坐标), 都从"我的位置"出发, 起点参数不用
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
            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // the exception itself is the "no" answer.
            currentApplication().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 调用方不传Context, 从ActivityThread取当前的Application
    private static Context currentApplication() {
        try {
            // ActivityThread.currentApplication is reached by reflection. Any failure there
            // becomes an IllegalStateException, so the install checks throw rather than answer
            // false.
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String name(String name) {
        // Null becomes an empty string. Uri.encode percent-encodes the name, so spaces, "&" or "|"
        // in it cannot break the query string.
        return Uri.encode(name == null ? "" : name);
    }

    /**
     * 高德地图路线规划
     */
    public static void openGaoDeNavi(Context context, double sLat, double sLng, String sName,
                                     double dLat, double dLng, String dName) {
        startMap(context, PN_GAODE_MAP, "amapuri://route/plan/?sourceApplication=" + context.getPackageName()
                + "&dlat=" + dLat + "&dlon=" + dLng + "&dname=" + name(dName) + "&dev=0&t=0");
    }

    /**
     * 百度地图路线规划
     */
    public static void openBaiDuNavi(Context context, double sLat, double sLng, String sName,
                                     double dLat, double dLng, String dName) {
        // coord_type=gcj02 tells this app which coordinate system the destination uses.
        startMap(context, PN_BAIDU_MAP, "baidumap://map/direction?destination=latlng:" + dLat + "," + dLng
                + "|name:" + name(dName) + "&coord_type=gcj02&mode=driving&src=" + context.getPackageName());
    }

    /**
     * 腾讯地图路线规划
     */
    public static void openTencentMap(Context context, double sLat, double sLng, String sName,
                                      double dLat, double dLng, String dName) {
        // fromcoord=CurrentLocation makes the route start at the device's position, and the from
        // label is only display text.
        startMap(context, PN_TENCENT_MAP, "qqmap://map/routeplan?type=drive&from=" + name("我的位置")
                + "&fromcoord=CurrentLocation&to=" + name(dName) + "&tocoord=" + dLat + "," + dLng
                + "&referer=" + context.getPackageName());
    }

    private static void startMap(Context context, String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // The package restriction means no other app can take the intent. If the app is missing,
        // startActivity throws ActivityNotFoundException, so callers check the install methods
        // first.
        intent.setPackage(packageName);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);
    }
}
