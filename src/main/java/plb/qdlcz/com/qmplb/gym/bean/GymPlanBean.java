/*
 * Adds progress to a PlanBean's duration and dates: a completion fraction and the hours trained so
 * far.
 */
package plb.qdlcz.com.qmplb.gym.bean;

/** 一个计划及其完成情况 */
public class GymPlanBean extends PlanBean {

    /**
     * For example, 0.25 is a quarter done; nothing clamps it to that range.
     */
    public float completion;// 完成度 0-1
    public String duration_finish;// 已健身时长(小时)

    public float getCompletion() {
        return completion;
    }

    public void setCompletion(float completion) {
        this.completion = completion;
    }

    public String getDuration_finish() {
        return duration_finish;
    }

    public void setDuration_finish(String duration_finish) {
        this.duration_finish = duration_finish;
    }
}
