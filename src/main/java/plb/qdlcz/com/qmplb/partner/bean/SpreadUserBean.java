/*
 * Plain holder for one referred user, with the photo address, nickname, phone and sign-up time all
 * kept as strings exactly as received. PartnerIncomeItemAdapter puts each field into its own row
 * view.
 */
package plb.qdlcz.com.qmplb.partner.bean;

/**
 * 推广的用户
 */

public class SpreadUserBean {

    private String userLogo;// 用户头像
    private String nickName;// 用户昵称
    private String userPhone;// 用户手机号
    /**
     * Kept as text, so no date parsing happens here and the row shows the value unchanged.
     */
    private String createdAt;// 注册时间

    public String getUserLogo() {
        return userLogo;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
