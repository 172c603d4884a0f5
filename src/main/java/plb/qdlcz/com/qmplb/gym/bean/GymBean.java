/*
 * Holds one business record: an integer id, a float score, and everything else as strings,
 * including prices, coordinates, distance and creation time. The fields are public, and the
 * accessors only read or assign them, so values leave exactly as they were set, with no parsing,
 * rounding or null handling.
 */
package plb.qdlcz.com.qmplb.gym.bean;

public class GymBean {
    public int business_id;
    public String business_logo;
    public String business_name;
    public String business_sale;
    public String business_adress;
    /**
     * Prices stay as text, so sorting or summing them needs parsing by the caller, and an empty or
     * non-numeric string is kept as it is.
     */
    public String business_price;//训练馆单价
    public String business_top_price;//包场价格
    /**
     * A float holds a value like 4.5 exactly but most other decimals only approximately, so
     * display code may need to round.
     */
    public float business_score;//分数

    /**
     * A String rather than a boolean, so checks against it are text comparisons; nothing here
     * restricts its values.
     */
    public String is_gold;

    /**
     * These accessors sit above the field's declaration; Java allows members in any order, so this
     * has no effect on behavior.
     */
    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String distance;

    /**
     * The field is spelled businss_lat, while its accessors below are getBusiness_lat and
     * setBusiness_lat, so anything that matches by field name and anything that matches by
     * accessor name see different keys for the same value.
     */
    public String businss_lat;
    public String business_lng;

    /**
     * Uses camelCase while the fields around it use snake_case, so any mapping by name must use
     * this exact spelling.
     */
    public String createdAt;
    public String business_tel;//电话
    public String business_shower;
    public String business_hour;
    public String business_intro;
    public String business_hold;

    public String getBusiness_top_price() {
        return business_top_price;
    }

    public void setBusiness_top_price(String business_top_price) {
        this.business_top_price = business_top_price;
    }

    public String getIs_gold() {
        return is_gold;
    }

    public void setIs_gold(String is_gold) {
        this.is_gold = is_gold;
    }

    public String getBusiness_logo() {
        return business_logo;
    }

    public void setBusiness_logo(String business_logo) {
        this.business_logo = business_logo;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getBusiness_price() {
        return business_price;
    }

    public void setBusiness_price(String business_price) {
        this.business_price = business_price;
    }

    public int getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(int business_id) {
        this.business_id = business_id;
    }

    public String getBusiness_hour() {
        return business_hour;
    }

    public void setBusiness_hour(String business_hour) {
        this.business_hour = business_hour;
    }

    public String getBusiness_sale() {
        return business_sale;
    }

    public void setBusiness_sale(String business_sale) {
        this.business_sale = business_sale;
    }

    public String getBusiness_lng() {
        return business_lng;
    }

    public void setBusiness_lng(String business_lng) {
        this.business_lng = business_lng;
    }

    public String getBusiness_intro() {
        return business_intro;
    }

    public void setBusiness_intro(String business_intro) {
        this.business_intro = business_intro;
    }

    public String getBusiness_adress() {
        return business_adress;
    }

    public void setBusiness_adress(String business_adress) {
        this.business_adress = business_adress;
    }

    public String getBusiness_hold() {
        return business_hold;
    }

    public void setBusiness_hold(String business_hold) {
        this.business_hold = business_hold;
    }

    public String getBusiness_tel() {
        return business_tel;
    }

    public void setBusiness_tel(String business_tel) {
        this.business_tel = business_tel;
    }

    public String getBusiness_shower() {
        return business_shower;
    }

    public void setBusiness_shower(String business_shower) {
        this.business_shower = business_shower;
    }

    public String getBusiness_lat() {
        return businss_lat;
    }

    public void setBusiness_lat(String business_lat) {
        this.businss_lat = business_lat;
    }

    public float getBusiness_score() {
        return business_score;
    }

    public void setBusiness_score(float business_score) {
        this.business_score = business_score;
    }
}
