/*
 * Holds a week number with its start and end date strings, as public fields with matching
 * accessors.
 */
package plb.qdlcz.com.qmplb.gym.bean;

public class WeekInfoBean {

    /**
     * Primitive int, so an unset week reads 0, not null.
     */
    public int week_num;// 第几周
    public String start_date;// 开始日期
    public String end_date;// 结束日期

    public int getWeek_num() {
        return week_num;
    }

    public void setWeek_num(int week_num) {
        this.week_num = week_num;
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
