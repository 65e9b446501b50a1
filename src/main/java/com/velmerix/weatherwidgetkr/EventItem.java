/*
 * Mutable holder for one event's location, time and scale strings.
 */
package com.velmerix.weatherwidgetkr;

public class EventItem {
	public String eventLocation;
	public String eventTime;
	public String eventScale;
	
	public EventItem(){
		
	}
	
}
