/*
 * Date helpers built on Calendar and SimpleDateFormat in the default time zone: formatting and
 * parsing, finding the next Tuesday or previous Friday from now, reading fields, turning elapsed
 * time into text or numbers, week arithmetic, adding fixed durations and clipping an interval to a
 * window. getElapsedTime takes nanoseconds, while the minute and hour variants take milliseconds.
 */
package latitude.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateUtils{

	public static Date getOriginDate() throws ParseException{
		// Parsed in the default time zone, so this is local midnight, which equals the epoch
		// instant only when that zone is UTC.
		return parseDate("01/01/1970 00", "dd/MM/yyyy HH");
	}
	
	public static String getDateAndTimeForPath() {
		// The pattern has no colons or spaces, so the text can go into a file or folder name.
		return getDateWithFormat("yyyy-MM-dd-HHmmss");
	}

	public static String getDateWithFormat(String format){
		return getDateWithFormat(format, new Date());
	}

	public static String getDateWithFormat(String format, Date date){
		return new SimpleDateFormat(format).format(date);
	}

	public static Date getNextTuesday(){
		int DAY_OF_WEEK = Calendar.TUESDAY;
		
		Calendar calendar = Calendar.getInstance();
	
		// Si on est déjà mardi ou après, on passe à la semaine suivante
		int delta = DAY_OF_WEEK - calendar.get(Calendar.DAY_OF_WEEK); 
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7; on a Saturday delta is 3-7=-4, which
		// becomes 3. The current time of day is kept.
		if (delta <= 0) 
			delta += 7;
		
		calendar.add(Calendar.DATE, delta);
	
		return calendar.getTime();
	}
	
	public static Date getLastFriday(){
		int DAY_OF_WEEK = Calendar.FRIDAY;

		Calendar calendar = Calendar.getInstance();
		int delta = DAY_OF_WEEK - calendar.get(Calendar.DAY_OF_WEEK); 
		// Delta always ends between -7 and -1, so the result is a day before today: on a Friday 0
		// becomes -7, and on a Monday 6-2=4 becomes -3.
		if (delta >= 0) 
			delta -= 7;
		
		calendar.add(Calendar.DATE, delta);
	
		return calendar.getTime();
	}
	
	public static int getDayOfWeek(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DAY_OF_WEEK);
	}
	
	public static int getMonth(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.MONTH)+1;
	}

	/**
	 * Get elapsed time from two nanosecond times
	 */
	public static String getElapsedTime(long startTime, long endTime){
	    long elapsedTime = endTime - startTime;

	    // Nanoseconds become milliseconds, then each unit is taken off by division and remainder;
	    // 3,723,456 ms gives "1 heures, 2 minutes, 3.456 secondes". Zero days, hours or minutes
	    // are left out, but seconds and milliseconds always appear.
	    long diffInMilli = elapsedTime / (1000 * 1000);
	    long secondsInMilli = 1000;
	    long minutesInMilli = secondsInMilli * 60;
	    long hoursInMilli = minutesInMilli * 60;
	    long daysInMilli = hoursInMilli * 24;

	    long elapsedDays = diffInMilli / daysInMilli;
	    diffInMilli = diffInMilli % daysInMilli;

	    long elapsedHours = diffInMilli / hoursInMilli;
	    diffInMilli = diffInMilli % hoursInMilli;

	    long elapsedMinutes = diffInMilli / minutesInMilli;
	    diffInMilli = diffInMilli % minutesInMilli;

	    long elapsedSeconds = diffInMilli / secondsInMilli;
	    diffInMilli = diffInMilli % secondsInMilli;

	    String time = new StringBuilder().append(elapsedDays > 0 ? new StringBuilder().append(elapsedDays).append(" jours, ").toString() : "")
	    	.append(elapsedHours > 0 ? new StringBuilder().append(elapsedHours).append(" heures, ").toString() : "")
	    	.append(elapsedMinutes > 0 ? new StringBuilder().append(elapsedMinutes).append(" minutes, ").toString() : "")
	    	.append(elapsedSeconds).append(".").append(String.format("%03d", diffInMilli)).append(" secondes").toString();
	    
	    return time;
	}

	public static long getElapsedMinutes(long startTime, long endTime){
	    long elapsedTime = endTime - startTime;
	    long secondsInMilli = 1000;
	    long minutesInMilli = secondsInMilli * 60;
	    // Long division truncates, so 119,999 ms gives 1.
	    long elapsedMinutes = elapsedTime / minutesInMilli;
	    
	    return elapsedMinutes;
	}

	public static double getElapsedHours(long startTime, long endTime){
	    double elapsedTime = endTime - startTime;
	    double secondsInMilli = 1000;
	    double hoursInMilli = secondsInMilli * 3600;
	    // Not truncated: 5,400,000 ms gives 1.5.
	    double elapsedHours = elapsedTime / hoursInMilli;
	    
	    return elapsedHours;
	}

	/**
	 * Get a date from a week number and a year
	 */
	public static Date getWeekDate(int week, int year){
		Calendar weekCalendar = Calendar.getInstance();
		// clear() resets every field, so the time is midnight; week rules come from the default
		// locale, not the French ones used by getWeekNumber.
		weekCalendar.clear();
		weekCalendar.set(Calendar.WEEK_OF_YEAR, week);
		weekCalendar.set(Calendar.YEAR, year);
		
		return weekCalendar.getTime();
	}
	
	public static boolean dayIsInWeek(Date weekDate, String dateStr, String dateFormat) throws ParseException {
		Date date = new SimpleDateFormat(dateFormat).parse(dateStr);

		// Rounding absorbs a one-hour daylight-saving shift; the range 0 to 7 spans eight days, so
		// 7.4 days after weekDate counts and 7.6 does not.
		int diff = (int) Math.round((date.getTime() - weekDate.getTime())/(double)86400000);
		if (diff >= 0 && diff <= 7) {
			return true;
		}
		
		return false;
	}
	
	public static int getWeekNumber(Date date) {
		// The French locale gives weeks starting on Monday, with at least four days in week 1.
		Calendar cal= Calendar.getInstance(Locale.FRANCE);
		cal.setTime(date);
		int week_number= cal.get(Calendar.WEEK_OF_YEAR);

		return week_number;
	}

	public static int getYear(Date date) {
		Calendar cal= Calendar.getInstance(Locale.FRANCE);
		cal.setTime(date);
		// This is the calendar year, so a late-December day in week 1 gets a year other than the
		// one its week belongs to.
		int year= cal.get(Calendar.YEAR);

		return year;
	}

	/**
	 * Get the number of days between two dates
	 */
	public static int getNumberOfDaysBetweenTwoDays(Date d, Date e) {
		// Positive when d is after e; rounding counts a 23- or 25-hour daylight-saving day as 1.
		int diff =(int) Math.round((d.getTime() - e.getTime())/(double)86400000);
		
		return diff;
	}

	/**
	 * Parse a date with a dateStr and a format
	 */
	public static Date parseDate(String dateStr, String format) throws ParseException{
		DateFormat dateFormat = new SimpleDateFormat(format);
		Date date = dateFormat.parse(dateStr);

		return date;
	}

	/**
	 * Add seconds to a date. Returns the new date
	 */
	public static Date addSeconds(Date date, long numberOfSeconds){
		long duration = TimeUnit.SECONDS.toMillis(numberOfSeconds);
		
		return new Date(date.getTime()+duration);
	}

	/**
	 * Add hours to a date. Returns the new date
	 */
	public static Date addHours(Date date, long numberOfHours){
		long duration = TimeUnit.HOURS.toMillis(numberOfHours);
		
		return new Date(date.getTime()+duration);
	}

	/**
	 * Add days to a date. Returns the new date
	 */
	public static Date addDays(Date date, long numberOfDays){
		// Each day is a fixed 24 hours, so across a daylight-saving change the local clock time
		// moves by an hour.
		long duration = TimeUnit.DAYS.toMillis(numberOfDays);
		
		return new Date(date.getTime()+duration);
	}

	/**
	 * Check if a date is between two limit dates
	 */
	public static boolean between(Date date, Date minDate, Date maxDate){
		if(date.compareTo(minDate)>=0 && date.compareTo(maxDate)<=0)
			return true;
		else
			return false;
	}
	
	public static double getHours(Date date){
		// Deprecated Date getters read the local time; 13:30:00 gives 13.5.
		return date.getHours()+date.getMinutes()/(double)60+date.getSeconds()/(double)3600;
	}
	
	/**
	 *  Clips two date with a limit. 
	 *  Return null if the dates are completely out limit range. Otherwise, return clipped dates. 
	 */
	public static Date[] clipDates(Date debut, Date fin, Date limitStartDate, Date limitEndDate){
		Date[] dates = null;

		// Cases are tried in order: inside the window, covering it, overlapping its start,
		// overlapping its end. With a window of 08:00–18:00, an interval of 06:00–10:00 becomes
		// 08:00–10:00, and one wholly outside stays null.
		if(between(debut, limitStartDate, limitEndDate) && between(fin, limitStartDate, limitEndDate))
			dates = new Date[]{debut, fin};
		else if(debut.compareTo(limitStartDate)<=0 && fin.compareTo(limitEndDate)>=0)
			dates = new Date[]{limitStartDate, limitEndDate};
		else if(debut.compareTo(limitStartDate)<0 && between(fin, limitStartDate, limitEndDate))
			dates = new Date[]{limitStartDate, fin};
		else if(between(debut, limitStartDate, limitEndDate) && fin.compareTo(limitEndDate)>0)
			dates = new Date[]{debut, limitEndDate};

		return dates;
	}

}
