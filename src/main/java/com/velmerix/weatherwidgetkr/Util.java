/*
 * Static date and time helpers built on Calendar with the device's default time zone and locale.
 * They convert between day-of-year numbers, packed YYYYMMDD ints and formatted strings, pack and
 * format times of day as HHMM ints, build Calendars for scheduling, and pick English or Chinese
 * text. Methods that take only a day of year, or a day and a month, fill in the current year, so
 * their results shift when the year changes. Every call creates a fresh Calendar or formatter, so
 * no state is shared between calls.
 */
package com.velmerix.weatherwidgetkr;

import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Util {
    /**
     * Formats today's date through convDate, so the pattern follows the device language as bEng
     * reports it.
     */
    public static String getToday () {
        return convDate(getDayOfYear());
    } 
    
    /**
     * Packs today's date as an int; 5 March, for example, gives year*10000 + 305.
     */
    public static int getTodayYYYYMMDD() {
        return convDayOfYearToYYYYMMDD (getDayOfYear());
    }
    
    // Returns the current time as HHMM on a 24 hr clock.
    public static int getCurTimeHHMM() {
        Calendar ca1 = Calendar.getInstance();
        int hour = ca1.get(Calendar.HOUR_OF_DAY);
        int minute = ca1.get(Calendar.MINUTE);
        
        // At 14:05 this gives 14*100 + 5 = 1405; minutes stay below 100, so the last two digits
        // are always the minutes.
        return hour*100 + minute; 
     }
    
    /**
     * Returns a zero-padded 24-hour string that includes seconds, such as "14:05:09".
     */
    public static String getCurTime() {
       SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
       return sdf.format(new Date());
    }
     
    public static int getMonth () {
        Calendar ca1 = Calendar.getInstance();
        // Calendar months start at 0, so one is added to make January 1.
        int month = ca1.get(Calendar.MONTH)+1;
        return month;
    } 
    
    public static int getYear () {
        Calendar ca1 = Calendar.getInstance();
        int year = ca1.get(Calendar.YEAR);
        return year;
    }
    
    public static int getHour () {
        Calendar ca1 = Calendar.getInstance();
        int hour = ca1.get(Calendar.HOUR_OF_DAY);
        return hour;
    }
    
    /**
     * Day 1 is 1 January, and 31 December is 365, or 366 in a leap year.
     */
    public static int getDayOfYear() {
        Calendar ca1 = Calendar.getInstance();
        int dayOfYear = ca1.get(Calendar.DAY_OF_YEAR);
        return dayOfYear;
    }
    
    public static int getDayOfMonth() {
       Calendar ca1 = Calendar.getInstance();
       int dayOfMonth = ca1.get(Calendar.DAY_OF_MONTH);
       return dayOfMonth;
    }
    
    /**
     * Only the day of year is set, so the year is the current one; because Calendar is lenient by
     * default, a number past the end of the year rolls into the next year. Day 32, for example,
     * gives month 2 and day 1, so the result is year*10000 + 201.
     */
    public static int convDayOfYearToYYYYMMDD (int dayOfYear) {
        Calendar ca1 = Calendar.getInstance();
        ca1.set(Calendar.DAY_OF_YEAR, dayOfYear);
        int year = ca1.get(Calendar.YEAR);
        int month = ca1.get(Calendar.MONTH)+1;
        int day = ca1.get(Calendar.DAY_OF_MONTH);
        int YYYYMMDD = year*10000 + month*100 + day;
        return YYYYMMDD;
    }

    /**
     * Unpacks the fields with division and remainder, and subtracts one from the month for
     * Calendar's zero-based months. A value ending in 0301 gives day 1 and month index 2, so the
     * result is 60 in a common year or 61 in a leap year. The time-of-day fields still hold the
     * current time, which does not change the result.
     */
    public static int convYYYYMMDDToDayOfYear (int YYYYMMDD) {
        int day = YYYYMMDD%100;
        int month = (YYYYMMDD/100)%100 - 1;
        int year = YYYYMMDD/10000;
        
        Calendar ca1 = Calendar.getInstance();
        ca1.set(Calendar.YEAR, year);
        ca1.set(Calendar.MONTH, month);
        ca1.set(Calendar.DAY_OF_MONTH, day);
        int dayOfYear = ca1.get(Calendar.DAY_OF_YEAR);
        
        return dayOfYear;
    }
    
    /**
     * The month is 1-based and the year is always the current one; day 1 of month 3 gives 60, or
     * 61 in a leap year.
     */
    public static int convDayOfYear (int day, int month) {
      Calendar ca1 = Calendar.getInstance();
      int year = ca1.get(Calendar.YEAR);
      
      ca1.set(year, month-1, day);
      int dayOfYear = ca1.get(Calendar.DAY_OF_YEAR);
      
      return dayOfYear;
    }
    
    @SuppressWarnings("deprecation")
    public static String convDate(int dayOfYear) {
        Calendar ca1 = Calendar.getInstance();
        ca1.set(Calendar.DAY_OF_YEAR, dayOfYear);
        DateFormat dateFormat ;
    
        if (bEng())
            dateFormat = new SimpleDateFormat("EEE, d MMM yyyy");
        else
            dateFormat = new SimpleDateFormat("EEE, yyyy年M月d日");
        
        int day = ca1.get(Calendar.DAY_OF_MONTH);
        int month = ca1.get(Calendar.MONTH);
        int year = ca1.get(Calendar.YEAR) - 1900;
        
        java.util.Date date = new Date(year, month, day);
                
        return (dateFormat.format(date));
    }
    
    /**
     * Maps Calendar.DAY_OF_WEEK to a Chinese weekday name; the empty default is reached only for a
     * value outside SUNDAY to SATURDAY.
     */
    public static String convDateToChnDayOfWeek(Calendar ca1) {
        String day;
        int dayOfWeek = ca1.get(Calendar.DAY_OF_WEEK) ;
        
        switch (dayOfWeek) {
            case Calendar.SUNDAY : day = "星期日"; break;
            case Calendar.MONDAY : day = "星期一"; break;
            case Calendar.TUESDAY: day = "星期二"; break;
            case Calendar.WEDNESDAY : day = "星期三"; break;
            case Calendar.THURSDAY : day = "星期四"; break;
            case Calendar.FRIDAY : day = "星期五"; break;
            case Calendar.SATURDAY : day = "星期六"; break;
            default: day = "";
        }
        return day;
    }
    
    /**
     * Returns fixed English three-letter names whatever the device locale is.
     */
    public static String convDateToEngDayOfWeek(Calendar ca1) {
        String day;
        int dayOfWeek = ca1.get(Calendar.DAY_OF_WEEK) ;
        
        switch (dayOfWeek) {
            case Calendar.SUNDAY : day = "Sun"; break;
            case Calendar.MONDAY : day = "Mon"; break;
            case Calendar.TUESDAY: day = "Tue"; break;
            case Calendar.WEDNESDAY : day = "Wed"; break;
            case Calendar.THURSDAY : day = "Thu"; break;
            case Calendar.FRIDAY : day = "Fri"; break;
            case Calendar.SATURDAY : day = "Sat"; break;
            default: day = "";
        }
        return day;
    }
    
   /**
    * Unpacks the fields the same way as convYYYYMMDDToDayOfYear and adds the 1900 offset for the
    * Date constructor. The pattern ends with a space, and the weekday and month names follow the
    * default locale.
    */
   public static String formatDateFromYYYYMMDD(int YYYYMMDD) {
      DateFormat dateFormat ;
      dateFormat = new SimpleDateFormat("EEE, d MMM yyyy ");
      int day = YYYYMMDD%100;
      int month = (YYYYMMDD/100)%100 - 1;
      int year = YYYYMMDD/10000 - 1900;
      
      java.util.Date date = new Date(year, month, day);
      return dateFormat.format(date);
  }
   
  /**
   * The day is zero-padded: in an English locale, a value ending in 0305 gives "05-Mar-" followed
   * by the year.
   */
  public static String convYYYYMMDDtoddMMMyyyy(int YYYYMMDD) {
      DateFormat dateFormat ;
      dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
      int day = YYYYMMDD%100;
      int month = (YYYYMMDD/100)%100 - 1;
      int year = YYYYMMDD/10000 - 1900;
      
      java.util.Date date = new Date(year, month, day);
      return dateFormat.format(date);
  }
  
  /**
   * Turns a packed HHMM into 12-hour text. For 1405, hh is 14, which is over 11, so the suffix is
   * pm and hh becomes 2; 205 is padded to "0205", giving "02:05pm". For 0030, hh 0 becomes 12,
   * giving "12:30am", and 1200 gives "12:00pm".
   */
  public static String formatTime(int iTime) {
      int hh = iTime/100;
      int mm =  iTime%100;
      String ampm;
      if (hh > 11) {
          ampm = "pm";
          hh = hh-12;
      }
      else
          ampm = "am";
      
      if (hh == 0)
          hh = 12;
      
      
      // Prepending zeros and keeping the last four characters pads the number to four digits.
      String sTime = "0000" + String.valueOf(hh*100 + mm);
      sTime = sTime.substring(sTime.length() - 4);
        
      return sTime.substring(0, 2) + ":" + sTime.substring(2, 4) + ampm;
  }
  
  /**
   * Adding one day lets Calendar roll over the ends of months and years. clear() zeroes the
   * milliseconds and the other fields before the date and time are set, so the result is exact to
   * the second.
   */
  public static Calendar getTomorrow() {
      Calendar calTomorrow = Calendar.getInstance();
      
      calTomorrow.add(Calendar.DAY_OF_MONTH, 1);
      
      int year = calTomorrow.get(Calendar.YEAR);
      int month = calTomorrow.get(Calendar.MONTH);
      int day = calTomorrow.get(Calendar.DAY_OF_MONTH);
      
      Calendar cal= Calendar.getInstance();
      cal.clear();
      // set the time at 00:00:20 a little bit after midnight
      cal.set(year, month, day, 0, 0, 20);
      
      return cal;
  }
  
  /**
   * A negative secs gives a time in the past.
   */
  public static Calendar getTimeAfterInSecs(int secs) {
      Calendar cal = Calendar.getInstance();
      cal.add(Calendar.SECOND, secs);
      
      return cal;
  }
  
  /**
   * True for API level 8 and above.
   */
  public static boolean osAbove21() {
      // Android 2.1 is API level 7
      return Build.VERSION.SDK_INT > 7;
  }
  
  /**
   * getDisplayLanguage names the language in the default locale's own language, so an English
   * locale yields "English" and matches, while other languages return their own names and give
   * false.
   */
  public static boolean bEng() {
      String lang = Locale.getDefault().getDisplayLanguage();
      
      return lang.toLowerCase().contains("english");
  }
  
  /**
   * Returns sEng for Global.ENG, sChn for Global.CHN, and sSch for any other language value.
   */
  public static String selLang(String sEng, String sChn, String sSch) {
      String sSelectedLang = sEng;
      
      if (Global.language != Global.ENG) {
          if (Global.language == Global.CHN) { sSelectedLang = sChn; }
          else sSelectedLang = sSch;
      }
      
      return sSelectedLang;
  }
  
}
