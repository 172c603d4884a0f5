/*
 * Formats today's date and compares two day strings, both using the yyyy-MM-dd pattern and a fixed
 * China locale, so the device's locale does not change the text.
 */
package plb.qdlcz.com.qmplb.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeCenter {

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    // 当前日期 yyyy-MM-dd
    public static String getCurrenceDate() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(new Date());
    }

    /**
     * 比较两个日期(yyyy-MM-dd)
     * @return 1 date1在date2之后, -1 date1在date2之前, 0 同一天或无法解析
     */
    public static int compare_date(String date1, String date2) {
        // Each call makes its own formatter, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
        try {
            Date d1 = format.parse(date1);
            Date d2 = format.parse(date2);
            // Millisecond values are compared, so two strings for the same day give equal times
            // and fall through to the final return.
            if (d1.getTime() > d2.getTime()) {
                return 1;
            } else if (d1.getTime() < d2.getTime()) {
                return -1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
