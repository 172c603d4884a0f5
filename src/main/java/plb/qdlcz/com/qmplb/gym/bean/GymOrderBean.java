/*
 * Public-field order record with no accessors; ids and order_type are ints, while money, duration
 * and date stay strings.
 */
package plb.qdlcz.com.qmplb.gym.bean;

public class GymOrderBean {

    public int business_id;
    public String is_comment;
    public String order_single_price;
    public int order_id;
    public int order_type;
    public String duration;
    public String order_money;
    public String business_name;
    public String order_date;
}
