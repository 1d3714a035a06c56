/*
 * Converts between timestamps and text: parseDateTime reads a colon-separated date string,
 * parseLongTime formats epoch milliseconds with a given pattern, and getCompareTime builds a
 * relative label from the gap to now. For older times getCompareTime falls back to parseLongTime
 * with the MM-dd pattern. Parse and format failures never throw to the caller: they yield the
 * current time or an empty string instead.
 */
package la.velvirex.baibulibrary.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    public static String  MM_dd_HH_mm_ss = "MM-dd HH:mm";
    public static final String PATTERN_3 = "yyyy-MM-dd";
    public static final String MM_dd = "MM-dd";

    /**
     * Dates must use colons between year, month and day, e.g. "2020:01:02 03:04:05"; a null or
     * mismatched string drops into the catch and yields the current time.
     */
    public static long parseDateTime(String datetime) {
        long time = System.currentTimeMillis();
        try {

            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy:MM:dd HH:mm:ss");
            Date d = sdf.parse(datetime);
            time = d.getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
        return time;
    }
    @SuppressLint("SimpleDateFormat")
    public static String parseLongTime(long time, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String retstr = "";
        try {
            // The long is boxed and formatted as epoch milliseconds; any formatting exception is
            // swallowed, leaving the empty string.
            retstr = sdf.format(time);
        } catch (Exception e) {

        }
        return retstr;
    }

    //获取格式为 1分钟前 2小时前 3天前。。时间
    public static String  getCompareTime(long date) {
        StringBuffer sb = new StringBuffer();
        long minMill = (long) 60 * 1000;
        long hourMill = (long) 60 * 60 * 1000;
        long dayMill = (long) 60 * 60 * 1000 * 24;

        long now = Calendar.getInstance().getTimeInMillis();
        // A future date gives a negative gap, so day, hour and minute are all at most zero and the
        // label falls through to the just-now text.
        long deltime = now - date;

        // Integer division truncates, e.g. a gap of 90 minutes gives day 0 and hour 1, so the
        // hours label reads 1; a gap of 5 days exceeds 3 and shows the MM-dd date instead.
        long day = deltime / dayMill;
        if (day > 0) {
            if (day <= 3) {
                sb.append(day + "天前");
            } else {
                sb.append(parseLongTime(date, MM_dd));
            }
        } else {
            long hour = deltime / hourMill;
            if (hour > 0) {
                sb.append(hour + "小时前");
            } else {
                long minute = deltime / minMill;
                if (minute > 0) {
                    sb.append(minute + "分钟前");
                } else {
                    sb.append("刚刚");
                }
            }
        }
        return sb.toString();
    }
}
