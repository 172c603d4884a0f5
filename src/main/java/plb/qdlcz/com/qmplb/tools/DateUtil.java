/*
 * Static date helpers built on SimpleDateFormat and Calendar in the device time zone.
 * getTimeDifference measures the elapsed time since a timestamp. getCurWeekList steps a Calendar
 * back to this week's Monday, using the offset from getWeekOfDate, and then forward one day at a
 * time.
 */
package plb.qdlcz.com.qmplb.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtil {

    /**
     * 从开始时间(yyyy-MM-dd HH:mm:ss)到现在经过的时间, 格式 HH:mm:ss, 小时可超过24
     */
    public static String getTimeDifference(String startTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long seconds = 0;
        try {
            Date start = format.parse(startTime);
            // A start time in the future is clamped to 0. A parse failure also leaves 0, so both
            // cases give "00:00:00".
            seconds = Math.max(0, (System.currentTimeMillis() - start.getTime()) / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Hours are not wrapped. 90061 seconds gives 25 hours, 1 minute and 1 second, shown as
        // "25:01:01".
        return String.format(Locale.CHINA, "%02d:%02d:%02d",
                seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * 本周周一到周日的日期(yyyy-MM-dd), 共7天
     */
    public static List<String> getCurWeekList() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        // Moves back to Monday. On a Wednesday the offset is 2, so the first entry is two days
        // earlier.
        calendar.add(Calendar.DAY_OF_MONTH, -getWeekOfDate());
        List<String> weekList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            weekList.add(format.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return weekList;
    }

    /**
     * 今天是本周的第几天: 周一为0, 周日为6
     */
    public static int getWeekOfDate() {
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK counts Sunday as 1 through Saturday as 7. Adding 5 and taking the remainder
        // by 7 maps Monday (2) to 0, Saturday (7) to 5 and Sunday (1) to 6.
        return (dayOfWeek + 5) % 7;
    }
}
