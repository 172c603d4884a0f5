/*
 * Carries every field of one course as plain mutable properties: its id, business and coach links,
 * pricing, duration, dates and review state. Each field has exactly one getter and setter that
 * return or store the value unchanged, with no validation and no link between fields. Rules such
 * as joinNum not exceeding coursePeople, or coursePrice not exceeding courseOriginalPrice, are
 * therefore not enforced here. Every field is a boxed or reference type and starts as null, and
 * the class declares no constructor, so Java supplies the no-argument one and callers fill it
 * through the setters.
 */
package plb.qdlcz.com.qmplb.course.bean;

import java.math.BigDecimal;

/**
 * Describe:课程信息
 *
 */

public class CourseInfoBean {

    /**
     *    coursePeople 可约人数
     *    joinNum 已报名人数
     *    courseId 课程id
     *    businessId 商家id
     *    coachId 教练id
     *    courseName 课程名字
     *    courseIntro 课程简介
     *    courseMainImg 课程主图
     *    courseImgs 课程图片
     *    courseType 课程类型
     *    hourType 课程时长类型
     *    hourNum 课程时长
     *    courseOriginalPrice 课程原价
     *    coursePrice 课程优惠价格
     *    courseTime 课程有效日期
     *    courseDetail 课程细节
     *    courseSigns 课程特征
     *    courseInitiator 课程发起方
     *    courseState 课程状态
     *    reason 未通过原因
     */

    private Integer coursePeople;
    /**
     * joinNum and coursePeople are independent Integers, so the caller works out remaining places
     * after checking both for null; for example, coursePeople 10 and joinNum 7 leave 3.
     */
    private Integer joinNum;
    private Integer courseId;
    private Integer businessId;
    private Integer coachId;
    private String  courseName;
    private String  courseIntro;
    private String  courseMainImg;
    /**
     * courseImgs holds all images in one String, and the bean does no splitting of it.
     */
    private String  courseImgs;
    private String  courseType;
    private String  hourType;
    /**
     * hourNum is stored apart from hourType, and the bean never checks the two together.
     */
    private Integer hourNum;
    /**
     * Prices are BigDecimal, so compare them with compareTo, because equals also checks scale and
     * treats 10.0 and 10.00 as unequal.
     */
    private BigDecimal courseOriginalPrice;
    private BigDecimal coursePrice;
    private String  courseTime;
    private String  courseDetail;
    private String  courseSigns;
    private String  courseInitiator;
    /**
     * courseState is an Integer code and reason is a free String, and nothing here ties a reason
     * to any particular state.
     */
    private Integer courseState;
    private String  reason;

    public Integer getCoursePeople() {
        return coursePeople;
    }

    public void setCoursePeople(Integer coursePeople) {
        this.coursePeople = coursePeople;
    }

    public Integer getJoinNum() {
        return joinNum;
    }

    public void setJoinNum(Integer joinNum) {
        this.joinNum = joinNum;
    }

    public Integer getCourseId() {
        return courseId;
    }

    public void setCourseId(Integer courseId) {
        this.courseId = courseId;
    }

    public Integer getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Integer businessId) {
        this.businessId = businessId;
    }

    public Integer getCoachId() {
        return coachId;
    }

    public void setCoachId(Integer coachId) {
        this.coachId = coachId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseIntro() {
        return courseIntro;
    }

    public void setCourseIntro(String courseIntro) {
        this.courseIntro = courseIntro;
    }

    public String getCourseMainImg() {
        return courseMainImg;
    }

    public void setCourseMainImg(String courseMainImg) {
        this.courseMainImg = courseMainImg;
    }

    public String getCourseImgs() {
        return courseImgs;
    }

    public void setCourseImgs(String courseImgs) {
        this.courseImgs = courseImgs;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getHourType() {
        return hourType;
    }

    public void setHourType(String hourType) {
        this.hourType = hourType;
    }

    public Integer getHourNum() {
        return hourNum;
    }

    public void setHourNum(Integer hourNum) {
        this.hourNum = hourNum;
    }

    public BigDecimal getCourseOriginalPrice() {
        return courseOriginalPrice;
    }

    public void setCourseOriginalPrice(BigDecimal courseOriginalPrice) {
        this.courseOriginalPrice = courseOriginalPrice;
    }

    public BigDecimal getCoursePrice() {
        return coursePrice;
    }

    public void setCoursePrice(BigDecimal coursePrice) {
        this.coursePrice = coursePrice;
    }

    public String getCourseTime() {
        return courseTime;
    }

    public void setCourseTime(String courseTime) {
        this.courseTime = courseTime;
    }

    public String getCourseDetail() {
        return courseDetail;
    }

    public void setCourseDetail(String courseDetail) {
        this.courseDetail = courseDetail;
    }

    public String getCourseSigns() {
        return courseSigns;
    }

    public void setCourseSigns(String courseSigns) {
        this.courseSigns = courseSigns;
    }

    public String getCourseInitiator() {
        return courseInitiator;
    }

    public void setCourseInitiator(String courseInitiator) {
        this.courseInitiator = courseInitiator;
    }

    /**
     * Returns null when the state was never set, so a switch or == on an int unboxed from it
     * throws NullPointerException.
     */
    public Integer getCourseState() {
        return courseState;
    }

    public void setCourseState(Integer courseState) {
        this.courseState = courseState;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
