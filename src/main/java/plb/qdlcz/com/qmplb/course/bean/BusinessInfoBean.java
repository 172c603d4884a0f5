/*
 * Holds a business's name, logo and address as plain strings with getters and setters; each field
 * is null until set.
 */
package plb.qdlcz.com.qmplb.course.bean;

/**
 * 商家信息的实体类
 */

public class BusinessInfoBean {

    private String businessName;// 商家名字
    /**
     * The logo is stored as a string only; nothing here loads or checks it.
     */
    private String businessLogo;// 商家logo
    private String businessAdress;// 商家地址

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getBusinessLogo() {
        return businessLogo;
    }

    public void setBusinessLogo(String businessLogo) {
        this.businessLogo = businessLogo;
    }

    public String getBusinessAdress() {
        return businessAdress;
    }

    public void setBusinessAdress(String businessAdress) {
        this.businessAdress = businessAdress;
    }
}
