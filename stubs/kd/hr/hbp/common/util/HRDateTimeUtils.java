/*
 * Stand-in for the HR base date helper.
 */
package kd.hr.hbp.common.util;

import java.util.Calendar;
import java.util.Date;

public class HRDateTimeUtils {

    /** The date at midnight. */
    public static Date truncateDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** Whole units ("yyyy" years, "MM" months, "dd" days) from start to end. */
    public static long dateDiff(String unit, Date start, Date end) {
        Calendar a = Calendar.getInstance();
        a.setTime(start);
        Calendar b = Calendar.getInstance();
        b.setTime(end);
        if ("dd".equals(unit)) {
            return (truncateDate(end).getTime() - truncateDate(start).getTime()) / 86400000L;
        }
        long months = (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12L + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
        if (b.get(Calendar.DAY_OF_MONTH) < a.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        return "yyyy".equals(unit) ? months / 12 : months;
    }
}
