/*
 * Holds the type code of one user privilege in a public int, 0 until set.
 */
package plb.qdlcz.com.qmplb.gym.bean;

public class UserRightBean {

    public int type;// 特权类型 1新用户 2分享获得

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
