/*
 * Holds an id, user name, nickname and avatar string with getters and setters.
 */
package plb.qdlcz.com.qmplb.login.bean;

/**
 * 登录返回的用户信息
 */

public class UserTemp {

    /**
     * Primitive int, so an unset id reads 0, unlike the string fields, which stay null.
     */
    private int user_id;// 用户编号
    private String user_name;// 用户名
    private String nick_name;// 用户昵称
    /**
     * The avatar is kept as a string; nothing here loads it.
     */
    private String user_logo;// 用户头像

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getUser_logo() {
        return user_logo;
    }

    public void setUser_logo(String user_logo) {
        this.user_logo = user_logo;
    }
}
