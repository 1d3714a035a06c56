/*
 * Converts between millisecond timestamps and display strings. Each call builds a new
 * SimpleDateFormat in the default locale and time zone. parseDateTime reads the colon-separated
 * "yyyy:MM:dd HH:mm:ss" form and falls back to the current time on any failure. getFormatDate
 * labels times from today or the day before as 今天 or 昨天 with HH:mm. Other times get the MM-dd
 * HH:mm form from parseLongTime.
 */
package la.velvirex.baibulibrary.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	public static final String PATTERN_3 = "yyyy-MM-dd";
	/**
	 * The pattern gives month, day, hours and minutes, with no seconds field.
	 */
	public static String MM_dd_HH_mm_ss = "MM-dd HH:mm";
	public static String MM_dd = "MM-dd";
	
	/**
	 * 获取时间戳
	 */
	public static long parseDateTime(String datetime) {
		long time;
		try {
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
			Date date = format1.parse(datetime); 		
			format1.format(date);
			time = date.getTime();
		} catch (Exception e) {	
			// A null string, or one with dashes instead of colons, fails to parse and yields the
			// current time instead of an error.
			time = System.currentTimeMillis();		
		}
		return time;
	} 
	
	/**
	 * 解析带时分的时间 MM-dd HH:mm
	 */
	public static String parseLongTime(long time) {
		SimpleDateFormat sdf=new SimpleDateFormat(MM_dd_HH_mm_ss);
		String result = "";
		try {
			result = sdf.format(time);
		} catch (Exception e) {	
			
		}
		return result;
	} 
	
	/**
	 * 格式化为 MM-dd
	 */
	public static String getMMDD(long time) {
		SimpleDateFormat sdf=new SimpleDateFormat(MM_dd);
		String result = "";
		try {
			result = sdf.format(time);
		} catch (Exception e) {	
			
		}
		return result;
	}
	
	/**
	 * 格式化为 yyyy-MM-dd
	 */
	public static String getYYMMDD(long time) {
		SimpleDateFormat sdf=new SimpleDateFormat(PATTERN_3);
		String result = "";
		try {
			result = sdf.format(time);
		} catch (Exception e) {	
			
		}
		return result;
	}
	
	
	/**
	 * 
	 * 获取时间 昨天/今天 HH:mm
	 */
	public static String getCompareTime(long date) {
		return getFormatDate(date);
	}
	
	/**
	 * 
	 * 获取时间时分 昨天/今天 HH:mm
	 */
	public static String getFormatDate(long date) {
		int localYear = Calendar.getInstance().get(Calendar.YEAR);
		int localMonth = Calendar.getInstance().get(Calendar.MONTH);
		int localDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		
		Calendar timeCal = Calendar.getInstance();
		timeCal.setTimeInMillis(date);
		int timeYear = timeCal.get(Calendar.YEAR);
		int timeMonth = timeCal.get(Calendar.MONTH);
		int timeDay = timeCal.get(Calendar.DAY_OF_MONTH);
		String result;
		// Days are only compared within the same year and month. A time on the last day of the
		// previous month, viewed on the 1st, gets MM-dd HH:mm rather than 昨天.
		if(localYear == timeYear && localMonth == timeMonth){
			//同一年月
			int dayDistance = localDay - timeDay;
			// For example, on day 3 a time from day 3 gives 0 and 今天, and a time from day 2 gives
			// 1 and 昨天. A future day gives a negative value and falls to parseLongTime.
			if(dayDistance == 0){
				SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
				result = "";
				try {
					result = "今天 "+sdf.format(date);
				} catch (Exception e) {	
					
				}
			}else if(dayDistance == 1){
				SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
				result = "";
				try {
					result = "昨天 "+sdf.format(date);
				} catch (Exception e) {	
					
				}
			}else{
				result = parseLongTime(date);
			}
		}else{
			result = parseLongTime(date);
		}
		return result;
		
	}
}
