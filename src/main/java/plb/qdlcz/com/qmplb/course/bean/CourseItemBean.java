/*
 * Holds one course as listed, together with its business name and location, a distance string, the
 * coach's name and logo and a creation time, all as mutable properties with one plain getter and
 * setter each. Unlike CourseInfoBean, its two prices are Double rather than BigDecimal. It adds
 * businessName, businessLongti, businessLati, distance, createdAt, coachLogo and coachName, and
 * leaves out the intro, image list, detail and initiator fields. Values moved between the two
 * beans need that price conversion, for example BigDecimal.valueOf on the Double. No field is
 * checked or derived from another, and all start null.
 */
package plb.qdlcz.com.qmplb.course.bean;

/**
 * 课程item的实体类
 */

public class CourseItemBean {

    /**
     * courseId 课程id
     * businessId 商家id
     * coachId    教练id
     * courseName 课程名字
     * businessName 商家名字
     * courseMainImg 课程主图
     * courseType 课程类型
     * courseSigns 课程特征
     * coursePrice 课程价格
     * courseOriginalPrice  课程原价
     * hourType  课程时长类型
     * hourNum  时长类型的具体数值
     * courseState 课程状态
     * reason 未通过原因
     * coursePeople 可约人数
     * joinNum 参与人数
     * businessLongti  商家经度
     * businessLati 商家纬度
     * distance 商家距离
     * courseTime 课程有效期
     */

    private Integer courseId;
    private String  courseName;
    private Integer coursePeople;
    private String  reason;
    private String  courseType;
    /**
     * distance is stored as a String and is never computed here from businessLongti and
     * businessLati; it holds whatever text the setter was given.
     */
    private String  distance;
    private Integer joinNum;
    private String  courseSigns;
    private Integer businessId;
    private String  businessName;
    private Integer coachId;
    /**
     * Coordinates are boxed Doubles, so a missing location reads as null rather than 0.0.
     */
    private Double  businessLongti;
    private Double  businessLati;
    private String  courseMainImg;
    /**
     * createdAt is not in the field list above; it is a String, so ordering by date needs parsing
     * first.
     */
    private String  createdAt;
    private Double  courseOriginalPrice;
    private Integer hourNum;
    private Integer courseState;
    /**
     * Prices here are binary Double values, so sums can drift: 0.1 + 0.2 gives
     * 0.30000000000000004. Round or convert before showing totals.
     */
    private Double  coursePrice;
    private String  hourType;
    private String  courseTime;
    /**
     * coachLogo and coachName sit alongside coachId and are set independently, and the bean does
     * not check them against each other.
     */
    private String  coachLogo;
    private String  coachName;

    public Integer getCourseId() {
        return courseId;
    }

    public void setCourseId(Integer courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public Integer getCoursePeople() {
        return coursePeople;
    }

    public void setCoursePeople(Integer coursePeople) {
        this.coursePeople = coursePeople;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Like coursePeople, joinNum may be null, so compare the two only after checking both; for
     * example, 10 and 7 leave 3 places.
     */
    public Integer getJoinNum() {
        return joinNum;
    }

    public void setJoinNum(Integer joinNum) {
        this.joinNum = joinNum;
    }

    public String getCourseSigns() {
        return courseSigns;
    }

    public void setCourseSigns(String courseSigns) {
        this.courseSigns = courseSigns;
    }

    public Integer getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Integer businessId) {
        this.businessId = businessId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public Integer getCoachId() {
        return coachId;
    }

    public void setCoachId(Integer coachId) {
        this.coachId = coachId;
    }

    public Double getBusinessLongti() {
        return businessLongti;
    }

    public void setBusinessLongti(Double businessLongti) {
        this.businessLongti = businessLongti;
    }

    public Double getBusinessLati() {
        return businessLati;
    }

    public void setBusinessLati(Double businessLati) {
        this.businessLati = businessLati;
    }

    public String getCourseMainImg() {
        return courseMainImg;
    }

    public void setCourseMainImg(String courseMainImg) {
        this.courseMainImg = courseMainImg;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public Double getCourseOriginalPrice() {
        return courseOriginalPrice;
    }

    public void setCourseOriginalPrice(Double courseOriginalPrice) {
        this.courseOriginalPrice = courseOriginalPrice;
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

    /**
     * Returns the stored price unchanged, so a null result unboxed to double throws
     * NullPointerException.
     */
    public Double getCoursePrice() {
        return coursePrice;
    }

    public void setCoursePrice(Double coursePrice) {
        this.coursePrice = coursePrice;
    }

    public String getHourType() {
        return hourType;
    }

    public void setHourType(String hourType) {
        this.hourType = hourType;
    }

    public String getCourseTime() {
        return courseTime;
    }

    public void setCourseTime(String courseTime) {
        this.courseTime = courseTime;
    }

    public String getCoachLogo() {
        return coachLogo;
    }

    public void setCoachLogo(String coachLogo) {
        this.coachLogo = coachLogo;
    }

    public String getCoachName() {
        return coachName;
    }

    public void setCoachName(String coachName) {
        this.coachName = coachName;
    }
}
