/*
 * Holds one coach's record as six mutable fields, each read and written through its own getter and
 * setter, with no checks or conversion.
 */
package plb.qdlcz.com.qmplb.course.bean;

/**
 * Describe:教练信息的实体类
 */

public class CoachInfoBean {

    /**
     * coachId 教练id
     * coachName 教练名字
     * coachSign 教练工作年限
     * coachIntro 教练简介
     * coachLogo 教练头像
     */

    private Integer coachId;
    private String  coachName;
    /**
     * coachSign is kept as text, so ordering or arithmetic on it needs parsing first; the setter
     * stores whatever string it gets, null included.
     */
    private String  coachSign;
    private String  coachIntro;
    private String  coachLogo;
    private String  coachTel;

    /**
     * Returns null until setCoachId runs, so unboxing the result into an int throws
     * NullPointerException.
     */
    public Integer getCoachId() {
        return coachId;
    }

    public void setCoachId(Integer coachId) {
        this.coachId = coachId;
    }

    public String getCoachName() {
        return coachName;
    }

    public void setCoachName(String coachName) {
        this.coachName = coachName;
    }

    public String getCoachSign() {
        return coachSign;
    }

    public void setCoachSign(String coachSign) {
        this.coachSign = coachSign;
    }

    public String getCoachIntro() {
        return coachIntro;
    }

    public void setCoachIntro(String coachIntro) {
        this.coachIntro = coachIntro;
    }

    public String getCoachLogo() {
        return coachLogo;
    }

    public void setCoachLogo(String coachLogo) {
        this.coachLogo = coachLogo;
    }

    public String getCoachTel() {
        return coachTel;
    }

    public void setCoachTel(String coachTel) {
        this.coachTel = coachTel;
    }
}
