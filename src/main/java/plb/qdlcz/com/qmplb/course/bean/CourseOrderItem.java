/*
 * Carries one course order: the order's id, number, state, money, discount, payment way and time,
 * the receiving user, and a copy of course fields such as name, image, type, duration, prices,
 * state and valid date. Every field is a mutable property with one getter and setter that store
 * and return the value unchanged, so no amount is derived here. orderMoney, orderOriginMoney and
 * reduceMoney are each set separately and never checked against one another. Money is held as
 * Double, matching CourseItemBean and unlike the BigDecimal in CourseInfoBean. All fields start
 * null because none is primitive and no constructor is declared.
 */
package plb.qdlcz.com.qmplb.course.bean;

/**
 * Describe:课程订单
 * orderId 订单id
 * orderState 订单状态
 * courseId 课程id
 * coachId 教练id
 * businessId 商家id
 * hourNum  时长
 * hourType  时长类型
 * courseType 课程类型
 * orderOriginMoney 订单原价
 * orderMoney  订单现价
 * orderNum 订单编号
 * payTime 支付时间
 * coursePeople 自己设置的参与人数
 * courseOriginalPrice 课程原价
 * courseMainImg 课程主图
 * courseSigns 课程特征
 * createdAt 订单创建的时间
 * courseName 课程名字
 */

public class CourseOrderItem {

    /**
     * payWay 支付方式
     * payTime 支付时间
     * reduceMoney 减去的钱数
     * receiverId 用户id
     * isComment 状态评论判断
     * courseState 课程状态
     * courseTime 课程有效日期
     * coursePrice 课程现价
     */

    private Integer orderId;
    /**
     * orderState is a String while courseState is an Integer, so one is tested by string equality
     * and the other by an unboxed int, and neither is checked here.
     */
    private String  orderState;
    private Integer coachId;
    private String  courseTime;
    /**
     * coursePeople is a String here but an Integer in the course beans, so copying between them
     * needs Integer.parseInt or String.valueOf. parseInt throws NumberFormatException on
     * non-numeric or null text.
     */
    private String  coursePeople;
    private Double  orderMoney;
    private Double  orderOriginMoney;
    private Double  coursePrice;
    private String  courseName;
    /**
     * isComment is a String rather than a boolean, so tests on it are string comparisons, and a
     * null value must be handled before calling equals on it.
     */
    private String  isComment;
    private Integer businessId;
    private Double  courseOriginalPrice;
    private String  createdAt;
    private Integer courseId;
    private String  courseMainImg;
    private String  courseSigns;
    private Integer hourNum;
    private Integer courseState;
    /**
     * reduceMoney is stored on its own: orderOriginMoney 100.0 and orderMoney 80.0 do not make it
     * 20.0 unless a caller sets it.
     */
    private Double  reduceMoney;
    private String  courseType;
    /**
     * reason is not in either field list above and is passed through as given.
     */
    private String  reason;
    private String  hourType;
    private String  orderNum;
    private String  payWay;
    private Integer receiverId;
    /**
     * payTime and createdAt are plain Strings and the bean does no date parsing, so ordering by
     * time needs parsing first.
     */
    private String  payTime;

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

    public String getCourseTime() {
        return courseTime;
    }

    public void setCourseTime(String courseTime) {
        this.courseTime = courseTime;
    }

    public String getCoursePeople() {
        return coursePeople;
    }

    public void setCoursePeople(String coursePeople) {
        this.coursePeople = coursePeople;
    }

    /**
     * Returns the stored amount as is, so unboxing a null result to double throws
     * NullPointerException.
     */
    public Double getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(Double orderMoney) {
        this.orderMoney = orderMoney;
    }

    public Double getOrderOriginMoney() {
        return orderOriginMoney;
    }

    public void setOrderOriginMoney(Double orderOriginMoney) {
        this.orderOriginMoney = orderOriginMoney;
    }

    public Double getCoursePrice() {
        return coursePrice;
    }

    public void setCoursePrice(Double coursePrice) {
        this.coursePrice = coursePrice;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getIsComment() {
        return isComment;
    }

    public void setIsComment(String isComment) {
        this.isComment = isComment;
    }

    public Integer getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Integer businessId) {
        this.businessId = businessId;
    }

    public Double getCourseOriginalPrice() {
        return courseOriginalPrice;
    }

    public void setCourseOriginalPrice(Double courseOriginalPrice) {
        this.courseOriginalPrice = courseOriginalPrice;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public Integer getCourseId() {
        return courseId;
    }

    public void setCourseId(Integer courseId) {
        this.courseId = courseId;
    }

    public String getCourseMainImg() {
        return courseMainImg;
    }

    public void setCourseMainImg(String courseMainImg) {
        this.courseMainImg = courseMainImg;
    }

    public String getCourseSigns() {
        return courseSigns;
    }

    public void setCourseSigns(String courseSigns) {
        this.courseSigns = courseSigns;
    }

    public Integer getCoachId() {
        return coachId;
    }

    public void setCoachId(Integer coachId) {
        this.coachId = coachId;
    }

    public Integer getHourNum() {
        return hourNum;
    }

    public void setHourNum(Integer hourNum) {
        this.hourNum = hourNum;
    }

    public Integer getCourseState() {
        return courseState;
    }

    public void setCourseState(Integer courseState) {
        this.courseState = courseState;
    }

    public Double getReduceMoney() {
        return reduceMoney;
    }

    public void setReduceMoney(Double reduceMoney) {
        this.reduceMoney = reduceMoney;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getHourType() {
        return hourType;
    }

    public void setHourType(String hourType) {
        this.hourType = hourType;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public Integer getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(Integer receiverId) {
        this.receiverId = receiverId;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }
}
