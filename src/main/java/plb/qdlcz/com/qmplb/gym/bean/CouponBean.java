/*
 * Holds one coupon record: receiver and coupon ids, two integer money amounts, and start and end
 * times kept as raw strings. Unlike the other beans, its fields are private, so code must go
 * through the getters and setters, which only read or assign.
 */
package plb.qdlcz.com.qmplb.gym.bean;

public class CouponBean {

    private int receiver_id;
    private int coupon_id;
    private int full_money;
    /**
     * Times stay as unparsed text, so any date comparison or formatting has to happen in the
     * caller.
     */
    private String start_time;
    private String end_time;
    private int reduce_money;

    public int getReduce_money() {
        return reduce_money;
    }

    public void setReduce_money(int reduce_money) {
        this.reduce_money = reduce_money;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(int receiver_id) {
        this.receiver_id = receiver_id;
    }

    public int getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(int coupon_id) {
        this.coupon_id = coupon_id;
    }

    public int getFull_money() {
        return full_money;
    }

    public void setFull_money(int full_money) {
        this.full_money = full_money;
    }
}
