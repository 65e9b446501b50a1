/*
 * Static fields that any part of the app can read and write: eight-slot arrays of temperature
 * ranges, day labels and drawable IDs, plus the earthquake status and event list. initCartoon
 * clears the drawable slots, and setWeatherCartoon fills one slot through Global's lookup, so an
 * index must be from 0 to 7.
 */
package com.velmerix.weatherwidgetkr;

import java.util.Vector;

public class WeatherData {
    
    // Holds the shared weather data.
    
    public static boolean bWeatherAvail = false;
    
    public static String[] aTempRange = new String[8];
    public static String[] aDayOfWeek = new String[8];
    public static int[] aCartoon = new int[8];
    
    
    public static int EARTHQUAKE_NA = 0; 
    public static int EARTHQUAKE_YES = 1; 
    public static int EARTHQUAKE_NO = 2;
    public static int Earthquake_State = EARTHQUAKE_NA;

    public static Vector<EventItem> vEarthquakeData = new Vector<EventItem>(); 
    
    public static String yearSelected = "2012";
 
    /**
     * A lookup result of 0 leaves the slot untouched, so a cleared slot stays 0 and an older ID is
     * kept.
     */
    public static void setWeatherCartoon(int iWeatherIndex, int resID) {
        int newResID = Global.getCartoonDrawableID(resID);
        if ((newResID != 0))
                aCartoon[iWeatherIndex] = newResID;
    }
    
    public static void initCartoon() {
        for (int i=0; i<aCartoon.length; i++) {
            aCartoon[i] = 0;
        }
    }
    
}
