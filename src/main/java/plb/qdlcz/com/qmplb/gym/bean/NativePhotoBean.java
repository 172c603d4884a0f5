/*
 * Holds one image path string, exposed both as a public field and through a plain getter and
 * setter.
 */
package plb.qdlcz.com.qmplb.gym.bean;

public class NativePhotoBean {
    public String img_path;

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }
}
