/*
 * Persists the logged-in user's id, name, nickname, avatar and agent id in the private "user_data"
 * preferences, and rebuilds them into an object on demand. SaveUserInfo writes the profile from a
 * UserTemp, and saveAgentInfo writes the agent id on its own. EmptyUser resets every key to the
 * values that a never-written store yields.
 */
package plb.qdlcz.com.qmplb.login.bean;

import android.content.Context;
import android.content.SharedPreferences;

public class UserBean {


    private int user_id;// 用户编号
    private String gender;// 用户性别
    private String user_name;// 用户名
    private String user_logo;// 用户头像
    private String nick_name;// 用户昵称
    private Integer agent_id;// 代理编号

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_logo() {
        return user_logo;
    }

    public void setUser_logo(String user_logo) {
        this.user_logo = user_logo;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public Integer getAgent_id() {
        return agent_id;
    }

    public void setAgent_id(Integer agent_id) {
        this.agent_id = agent_id;
    }



    /**
     * Missing keys read as 0 for the ids and as the literal text "null" for the strings. To detect
     * a logged-out user, compare against that text, not against a null reference.
     */
    public UserBean(Context context) {
        SharedPreferences shared = context.getSharedPreferences("user_data", 0);
        user_id = shared.getInt("user_id", 0);
        user_logo = shared.getString("user_logo", "null");
        nick_name = shared.getString("nick_name", "null");
        user_name = shared.getString("user_name", "null");
        agent_id = shared.getInt("agent_id", 0);
    }

    //存储代理编号
    public static void saveAgentInfo(Context context,Integer agentId) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_data", 0).edit();

        editor.putInt("agent_id", agentId);
        editor.commit();
    }
    // 存储用户信息
    public static void SaveUserInfo(Context context, UserTemp userTemp) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_data", 0).edit();

        editor.putInt("user_id", userTemp.getUser_id());
        editor.putString("user_name", userTemp.getUser_name());
        editor.putString("nick_name", userTemp.getNick_name());
        editor.putString("user_logo", userTemp.getUser_logo());
        editor.commit();
    }

    // 清空用户信息
    public static void EmptyUser(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_data", 0).edit();
        editor.putInt("user_id", 0);
        editor.putString("user_name", "null");
        editor.putString("nick_name", "null");
        editor.putString("user_logo", "null");
        editor.putInt("agent_id", 0);
        editor.commit();

    }

}
