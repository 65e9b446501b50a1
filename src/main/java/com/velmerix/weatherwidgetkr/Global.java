/*
 * App-wide constants and mutable static state: language codes, preference keys, handler message
 * codes, the current language and city, and a drawable lookup by name.
 */
package com.velmerix.weatherwidgetkr;

import java.lang.reflect.Field;

public class Global {	
	
	public static final int ENG = 0;
	public static final int CHN = 1;
	public static final int SCH = 2;
	
	public static final String CITY= "city";
	public static final String COLORWIDGET = "colorwidget";
	public static final String COLORDATE = "colordate";
	public static final String COLORTEMP = "colortemp";
	
	public static final String[] cities_ENG = {"Seoul", "Busan", "Incheon", "Daegu", "Daejeon", "Gwangju", "Ulsan", "Suwon", "Changwon", "Seongnam"};
	
	public static final int REC_REDRAW = 1;
	public static final int MSG_CONTINUE = 2;

	/**
	 * Defaults to ENG; screens read it to choose layouts and source URLs.
	 */
	public static int language = ENG;
	public static int cityID;
	public static String city;
	
	static public int getCartoonDrawableID( int cartoon)
	{
		int drawableID = 0;
		String id = "pic"+ cartoon;

		try
		{
			// Reflection finds the field "pic" + cartoon in R.drawable, so 3 looks up "pic3". A
			// missing field is caught and 0 is returned.
			Class<?> cls = Class.forName("com.velmerix.weatherwidgetkr.R$drawable");
			Field field = cls.getField(id);
			drawableID = field.getInt(field);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		    
		return drawableID;
	}
	
}
