/*
 * Plain holder for one album entry: an integer album_id, an image URL string, an intro string and
 * an integer business_id. The fields are public, and each getter or setter only reads or assigns a
 * field, with no checks for null or range.
 */
package plb.qdlcz.com.qmplb.gym.bean;

public class Album {
    public int album_id;
    public String album_url;
    public String album_intro;
    public int business_id;

    public int getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public String getAlbum_url() {
        return album_url;
    }

    public void setAlbum_url(String album_url) {
        this.album_url = album_url;
    }

    public String getAlbum_intro() {
        return album_intro;
    }

    public void setAlbum_intro(String album_intro) {
        this.album_intro = album_intro;
    }

    public int getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(int business_id) {
        this.business_id = business_id;
    }
}
