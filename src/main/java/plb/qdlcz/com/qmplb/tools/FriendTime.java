/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a relative label. Minutes are checked first. After
 * that the comparison is by calendar day, through daysBetween and startOfDay, so that something
 * posted late last night reads as yesterday rather than as some hours ago.
 */
package plb.qdlcz.com.qmplb.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FriendTime {

    /**
     * 把时间(yyyy-MM-dd HH:mm:ss)转成友好的显示, 如 刚刚, 3分钟前, 2小时前, 昨天, 5天前
     * 超过一个月显示日期, 无法解析时原样返回
     */
    public static String friendly_time(String time) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
        } catch (ParseException e) {
            // Unparseable input is returned as it was given, so the caller always gets something
            // to show.
            return time;
        }
        long diff = System.currentTimeMillis() - date.getTime();
        long minutes = diff / 60000;
        // A timestamp in the future gives a negative difference, which also lands here.
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        // Days are counted between midnights, not by elapsed hours. Posted at 23:30 yesterday and
        // read at 01:00 today, that is 90 minutes but one day, giving "昨天". Posted at 08:00 and
        // read at 13:30 the same day gives "5小时前".
        int days = daysBetween(date, new Date());
        if (days == 0) {
            return minutes / 60 + "小时前";
        }
        if (days == 1) {
            return "昨天";
        }
        if (days == 2) {
            return "前天";
        }
        if (days < 30) {
            return days + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    // 两个时间相差的自然天数
    private static int daysBetween(Date from, Date to) {
        long millis = startOfDay(to).getTimeInMillis() - startOfDay(from).getTimeInMillis();
        // Rounding absorbs days of 23 or 25 hours at daylight-saving changes, which plain integer
        // division would turn into an off-by-one.
        return (int) Math.round(millis / 86400000.0);
    }

    /**
     * Clears every field below the day, so two times on the same date give the same instant.
     */
    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
