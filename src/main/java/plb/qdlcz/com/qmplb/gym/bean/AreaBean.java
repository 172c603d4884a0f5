/*
 * Holds one area name in a public field, also reachable by getter and setter.
 */
package plb.qdlcz.com.qmplb.gym.bean;

public class AreaBean {

    public String area;// 区域名

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
