/*
 * Holds one discover article's data as public fields with getters and setters, read by
 * DiscoverAdapter for title, favour count, image URI and creation time.
 */
package plb.qdlcz.com.qmplb.discover.bean;

public class DiscoverBean {
    public int artical_id;
    public String artical_title;
    public int favor_num;
    public String artical_img;
    public String artical_url;
    /**
     * Kept as a string and passed unchanged to FriendTime.friendly_time by the adapter when a row
     * is drawn.
     */
    public String created_at;

    public String getArtical_title() {
        return artical_title;
    }

    public void setArtical_title(String artical_title) {
        this.artical_title = artical_title;
    }

    public int getFavor_num() {
        return favor_num;
    }

    public void setFavor_num(int favor_num) {
        this.favor_num = favor_num;
    }

    public int getArtical_id() {
        return artical_id;
    }

    public void setArtical_id(int artical_id) {
        this.artical_id = artical_id;
    }


    public String getArtical_img() {
        return artical_img;
    }

    public void setArtical_img(String artical_img) {
        this.artical_img = artical_img;
    }

    public String getArtical_url() {

        return artical_url;
    }

    public void setArtical_url(String artical_url) {
        this.artical_url = artical_url;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
