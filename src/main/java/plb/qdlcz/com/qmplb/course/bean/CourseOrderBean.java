/*
 * Pairs an order id with its state string, each behind a getter and setter and null until set.
 */
package plb.qdlcz.com.qmplb.course.bean;

/**
 * 课程下单返回的订单
 */

public class CourseOrderBean {

    private Integer orderId;// 订单id
    /**
     * Free text; no set of states is checked here.
     */
    private String orderState;// 订单状态

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }
}
