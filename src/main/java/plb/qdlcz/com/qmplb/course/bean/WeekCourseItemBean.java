/*
 * Holds one course slot of a gym's week as plain fields with getters and setters;
 * WeekCourseItemAdapter reads them to fill a row.
 */
package plb.qdlcz.com.qmplb.course.bean;

/**
 * 健身房一周课程item的实体类
 */

public class WeekCourseItemBean {

    private Integer courseId;// 课程id
    private String courseName;// 课程名字
    /**
     * WeekCourseItemAdapter passes this string straight to the row's image view as its URI.
     */
    private String courseMainImg;// 课程主图
    private String courseDate;// 上课日期,与DateUtil.getCurWeekList()的格式一致
    /**
     * Shown in the row exactly as stored.
     */
    private String courseTime;// 上课时间
    private String coachName;// 教练名字
    /**
     * A Double wrapper, so it starts null; the adapter compares it with 0, which needs a value set
     * first, and 0.0 displays as 免费.
     */
    private Double coursePrice;// 课程价格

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

    public String getCourseMainImg() {
        return courseMainImg;
    }

    public void setCourseMainImg(String courseMainImg) {
        this.courseMainImg = courseMainImg;
    }

    public String getCourseDate() {
        return courseDate;
    }

    public void setCourseDate(String courseDate) {
        this.courseDate = courseDate;
    }

    public String getCourseTime() {
        return courseTime;
    }

    public void setCourseTime(String courseTime) {
        this.courseTime = courseTime;
    }

    public String getCoachName() {
        return coachName;
    }

    public void setCoachName(String coachName) {
        this.coachName = coachName;
    }

    public Double getCoursePrice() {
        return coursePrice;
    }

    public void setCoursePrice(Double coursePrice) {
        this.coursePrice = coursePrice;
    }
}
