/*
 * Keeps two Y/N flags in the private "first_data" preferences: whether the app has been entered
 * before, and whether storage permission was granted. The constructor reads a snapshot of them,
 * and each static updater sets one flag to its final value and commits it.
 */
package plb.qdlcz.com.qmplb.login.bean;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstBean {


    public String is_first;// N 已经进来过不是第一次进入
    public String is_get_permission;// y:开启了存储获取权限   N:未开启

    public String getIs_first() {
        return is_first;
    }

    public void setIs_first(String is_first) {
        this.is_first = is_first;
    }

    public String getIs_get_permission() {
        return is_get_permission;
    }

    public void setIs_get_permission(String is_get_permission) {
        this.is_get_permission = is_get_permission;
    }

    /**
     * Reads with defaults Y and N, so a fresh install reports a first entry and no permission.
     * Later updates do not change an instance that is already built.
     */
    public FirstBean(Context context) {
        SharedPreferences shared = context.getSharedPreferences("first_data", 0);

        is_first = shared.getString("is_first", "Y");
        is_get_permission = shared.getString("is_get_permission", "N");
    }


    // 修改首次进来标识
    public static void updateFirstBean(Context context) {

        SharedPreferences.Editor editor = context.getSharedPreferences("first_data", 0).edit();

        editor.putString("is_first", "N");
        editor.commit();
    }

    // 修改权限开启标识
    public static void updatePermissionBean(Context context) {

        SharedPreferences.Editor editor = context.getSharedPreferences("first_data", 0).edit();

        editor.putString("is_get_permission", "Y");
        editor.commit();
    }

}
