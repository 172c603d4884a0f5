/*
 * Holds a plan's duration and date range as public strings with accessors; GymPlanBean extends it
 * with progress.
 */
package plb.qdlcz.com.qmplb.gym.bean;

public class PlanBean {

    /**
     * A String, so hours must be parsed before use in sums.
     */
    public String duration;// 计划时长(小时)
    public String start_date;// 开始日期
    public String end_date;// 结束日期

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }
}
