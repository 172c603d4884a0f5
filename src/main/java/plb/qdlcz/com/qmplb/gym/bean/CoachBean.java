/*
 * Plain holder for one coach record: an integer coach_id; text for logo, name, sign, intro, phone
 * and header image; a favor count kept as a String; and an integer is_favor flag. The fields are
 * public, and the accessors only read or assign them.
 */
package plb.qdlcz.com.qmplb.gym.bean;

public class CoachBean {
    public int coach_id;
    public String coach_logo;
    public String coach_name;
    public String coach_sign;
    public String coach_intro;
    /**
     * Kept as text, so a caller that wants to do arithmetic on the count must parse it first; a
     * null or non-numeric value passes through unchanged.
     */
    public String favor_num;
    public String coach_tel;
    public String header_img;
    /**
     * Stored as an int rather than a boolean, so callers compare it against numbers; nothing here
     * limits which values it may hold.
     */
    public int is_favor;

    public int getCoach_id() {
        return coach_id;
    }

    public void setCoach_id(int coach_id) {
        this.coach_id = coach_id;
    }

    public String getCoach_logo() {
        return coach_logo;
    }

    public void setCoach_logo(String coach_logo) {
        this.coach_logo = coach_logo;
    }

    public String getCoach_name() {
        return coach_name;
    }

    public void setCoach_name(String coach_name) {
        this.coach_name = coach_name;
    }

    public String getCoach_sign() {
        return coach_sign;
    }

    public void setCoach_sign(String coach_sign) {
        this.coach_sign = coach_sign;
    }

    public String getCoach_intro() {
        return coach_intro;
    }

    public void setCoach_intro(String coach_intro) {
        this.coach_intro = coach_intro;
    }

    public String getFavor_num() {
        return favor_num;
    }

    public void setFavor_num(String favor_num) {
        this.favor_num = favor_num;
    }

    public String getCoach_tel() {
        return coach_tel;
    }

    public void setCoach_tel(String coach_tel) {
        this.coach_tel = coach_tel;
    }

    public String getHeader_img() {
        return header_img;
    }

    public void setHeader_img(String header_img) {
        this.header_img = header_img;
    }

    public int getIs_favor() {
        return is_favor;
    }

    public void setIs_favor(int is_favor) {
        this.is_favor = is_favor;
    }
}
