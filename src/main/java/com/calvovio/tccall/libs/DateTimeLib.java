/*
 * Static date helpers built on SimpleDateFormat: they format the current time in several patterns,
 * parse fixed-pattern strings into Date, and turn dates and durations into short display labels
 * relative to now. The relative labels compare yyyy-MM-dd and yyyy strings from
 * convertToDateString and convertToYearString.
 */
package com.calvovio.tccall.libs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeLib {

	
	public static String getCurrentDate() {

    	Calendar mCal = Calendar.getInstance();
        // Each call builds its own formatter, which uses the device's default time zone and
        // locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        return dateFormat.format(mCal.getTime());  	
    	
    }
	
	public static String getCurrentDateTime() {

    	Calendar mCal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return dateFormat.format(mCal.getTime());  	
    	
    }

    public static String getCurrentTime() {

        Calendar mCal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

        return dateFormat.format(mCal.getTime());

    }
	
    public static String getPureCurrentDate() {

    	Calendar mCal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

        return dateFormat.format(mCal.getTime());  	
    	
    }
    
    public static String getPureCurrentDateTime() {

    	Calendar mCal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        return dateFormat.format(mCal.getTime());  	
    	
    }
    
    public static Date convertPureDateTime(String pureDateTime) {

    	SimpleDateFormat transFormat = new SimpleDateFormat ("yyyyMMddHHmmss");
    	// Text that does not match the pattern makes parse throw ParseException; it is printed and
    	// null is returned, so callers must check for null.
    	Date to = null;
    	try {
    		to = transFormat.parse(pureDateTime);
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
    	
    	return to;

    }
	   
	public static Date convertToDateTime(String fromDate) {

    	SimpleDateFormat transFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
    	Date to = null;
    	try {
    		to = transFormat.parse(fromDate);
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
    	
    	return to;

    }

	public static String convertToDateTimeString(Date fromDate) {

		// A null date gives "" rather than an exception.
		if( fromDate == null)
			return "";

		SimpleDateFormat transFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");

		return transFormat.format(fromDate);

	}
    
    public static String convertToDateString(Date fromDate) {

    	
    	SimpleDateFormat transFormat = new SimpleDateFormat ("yyyy-MM-dd");
    	
    	return transFormat.format(fromDate);

    }
    
    public static String convertToYearString(Date fromDate) {

    	
    	SimpleDateFormat transFormat = new SimpleDateFormat ("yyyy");
    	
    	return transFormat.format(fromDate);

    }

    public static Date convertToPureDate(String fromDate) {

    	SimpleDateFormat transFormat = new SimpleDateFormat ("yyyyMMdd");
    	Date to = null;
    	try {
    		to = transFormat.parse(fromDate);
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
    	
    	return to;

    }

    public static Date convertTimestampToDate(long fromDate) {


        // Zero or negative timestamps map to null, and convertTimestampToString checks the same
        // range first, so it never passes null on.
        if( fromDate <= 0)
            return null;

    	return new Date(fromDate);

    }

    public static String convertTimestampToString(long timestamp) {

        if( timestamp <= 0)
            return "";

        Date date = convertTimestampToDate(timestamp);

        return convertToDateTimeString(date);

    }
    
    public static String reSimplizeDatetime(Date inputDate) {
    	
    	String retDate = "";
    	Date curDate = new Date();
    	
    	Calendar mCal = Calendar.getInstance();

    	mCal.setTime(curDate);
    	// onehourAgo and yesterday are both derived from the same curDate, so every comparison
    	// below uses one instant.
    	mCal.add(Calendar.MINUTE, -60);
    	Date onehourAgo = mCal.getTime();
    	
    	mCal.setTime(curDate);
    	mCal.add(Calendar.DATE, -1);
    	Date yesterday = mCal.getTime();
    	
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        
		if( inputDate.after(onehourAgo) ) {
			
			long diff = curDate.getTime() - inputDate.getTime(); 
			// The minute count is truncated: an input 5 min 30 s old gives diff 330000 ms and 5,
			// shown as "05분전"; under one minute gives 0 and "방금전".
			int diffMinute = (int) (diff / (60*1000) );
			
			if(diffMinute == 0) {
				retDate = "방금전";
			}
			else
				retDate = String.format("%02d분전", diffMinute);
		}
		else {

			// Older than an hour: the same calendar day shows HH:mm (e.g. "09:15"), the previous
			// day adds the "어제 " prefix, the same year shows month and day, and earlier years show
			// yy/MM/dd.
			if( convertToDateString(inputDate).equals( convertToDateString(curDate) ) ) {
				
				retDate = dateFormat.format(inputDate);
			} 					
			else if( convertToDateString(inputDate).equals( convertToDateString(yesterday) ) ) {
				retDate = "어제 " + dateFormat.format(inputDate);
			} 					
			else if( convertToYearString(inputDate).equals( convertToYearString(curDate) ) ) {
			
				dateFormat = new SimpleDateFormat("M월 d일");
				retDate = dateFormat.format(inputDate);
			}
			else {
			
				dateFormat = new SimpleDateFormat("yy/MM/dd");
				retDate = dateFormat.format(inputDate);
			}
		}

    	
    	return retDate;

    }
    
    public static String reSimplizeDate(Date inputDate) {
    	
    	String retDate = "";
    	Date curDate = new Date();
    	
    	Calendar mCal = Calendar.getInstance();

    	mCal.setTime(curDate);
    	mCal.add(Calendar.DATE, -1);
    	Date yesterday = mCal.getTime();
    	
    	SimpleDateFormat dateFormat;
        

		// Same cascade as reSimplizeDatetime but without the one-hour branch, so any time today
		// gives "오늘".
		if( convertToDateString(inputDate).equals( convertToDateString(curDate) ) ) {
				
			retDate = "오늘";
		} 					
		else if( convertToDateString(inputDate).equals( convertToDateString(yesterday) ) ) {
			retDate = "어제";
		} 					
		else if( convertToYearString(inputDate).equals( convertToYearString(curDate) ) ) {
			
			dateFormat = new SimpleDateFormat("M월 d일");
			retDate = dateFormat.format(inputDate);
		}
		else {
			
			dateFormat = new SimpleDateFormat("yy/MM/dd");
			retDate = dateFormat.format(inputDate);
		}

    	
    	return retDate;

    }
    
    public static String reSimplizeTime(Date inputDate) {
    	
    	String retDate = "";
    	
        // HH is the 24-hour field, so 15:30 becomes "오후 15:30", with the AM/PM word first and the
        // leading space in the pattern separating it.
        SimpleDateFormat dateFormat = new SimpleDateFormat(" HH:mm");

        Calendar mCal = Calendar.getInstance();
        mCal.setTime(inputDate);
        
        String ampm;
        if( mCal.get(Calendar.AM_PM) == Calendar.AM) {
        	ampm = "오전";
        }
        else
        	ampm = "오후";	
        		
        retDate = ampm + dateFormat.format(inputDate);   			

    	
    	return retDate;

    }
    
    public static String reSimplizeDatetime(String fromDateTime) {
    	
    	// Text that does not parse gives an empty string, as a missing date does in the lists.
    	Date date = convertToDateTime(fromDateTime);
    	return date == null ? "" : reSimplizeDatetime( date );
    	
    }


    /**
     * 경과된 초 시간을 보기쉬운 00:00 시간 표기로 바꿔주기 - 시간은 옵션
     */
    public static String wellKnownSecondsTime(final int SecondValue){

        final int SecondInMinute = 60;
        final int SecondInHour = SecondInMinute * 60;
        int remain = 0;

        String durTime = "";

        // Examples: 59 gives "00:59", 125 gives "02:05", and 3725 gives hour 1 and remain 125, so
        // "1H 02:05"; the hour appears only from 3600 seconds up.
        if(SecondValue == 0){
            durTime = "00:00";
        }
        else if(SecondValue < SecondInMinute){
            durTime = String.format("00:%02d", SecondValue);
        }
        else if(SecondValue >= SecondInHour){
            int hour = (int) Math.floor(SecondValue / SecondInHour);
            remain = SecondValue - (hour * SecondInHour);

            int minute = (int) Math.floor(remain / SecondInMinute);
            int second = remain % SecondInMinute;

            durTime = String.format("%dH %02d:%02d", hour, minute, second);
        }
        else{
            int minute = (int) Math.floor(SecondValue / SecondInMinute);
            int second = SecondValue % SecondInMinute;

            durTime = String.format("%02d:%02d", minute, second);
        }

        return durTime;
    }

    public static long getCurDatetimeMilliseconds(){

        // Milliseconds since the epoch, the same value as System.currentTimeMillis().
        return Calendar.getInstance().getTime().getTime();
    }

    public static String getCurrentTimestamp(){

        // Whole seconds since the epoch as text; the division truncates, so 1999 ms gives "1".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
    
}
