/*
 * Plain holder for one banner entry: an integer id and order value, an image string and a jump URL
 * string. Every field is public, and each accessor only reads or assigns its field, with no checks
 * on null or order.
 */
package plb.qdlcz.com.qmplb.gym.bean;

public class BannerBean {
    public int banner_id;
    public int banner_order;
    public String banner_img;
    public String jump_url;

    public int getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(int banner_id) {
        this.banner_id = banner_id;
    }

    public int getBanner_order() {
        return banner_order;
    }

    public void setBanner_order(int banner_order) {
        this.banner_order = banner_order;
    }

    public String getBanner_img() {
        return banner_img;
    }

    public void setBanner_img(String banner_img) {
        this.banner_img = banner_img;
    }

    public String getJump_url() {
        return jump_url;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }
}
