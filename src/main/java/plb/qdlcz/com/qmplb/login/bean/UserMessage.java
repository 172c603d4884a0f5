/*
 * Holds a user's profile as private fields with a getter and setter each; no value is validated or
 * formatted, and every getter returns null until set.
 */
package plb.qdlcz.com.qmplb.login.bean;

/**
 * 个人信息
 */

public class UserMessage {

    private String user_logo;// 用户头像
    private String nick_name;// 用户昵称
    /**
     * Free text; no set of gender values is enforced.
     */
    private String gender;// 性别
    /**
     * Phone and id card numbers are strings, so leading zeros and letters survive.
     */
    private String user_phone;// 手机号
    private String id_card;// 身份证号
    private String wechat;// 微信号
    private String alipay;// 支付宝账号
    /**
     * An Integer, so a user without an agent number can hold null; unboxing it to int would then
     * throw.
     */
    private Integer agentId;// 代理编号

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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public Integer getAgentId() {
        return agentId;
    }

    public void setAgentId(Integer agentId) {
        this.agentId = agentId;
    }
}
