/*
 * Background service that downloads an earthquake listing page, parses it into EventItems and
 * publishes them to WeatherData for the Earthquake screen. Each onStartCommand runs a
 * ServiceWorker thread that calls getEarthquakeHTML and then sendRedrawMsg. In English mode it
 * reads a page for the selected year with one event per ">Magnitude" line. Otherwise it reads a
 * fixed table page where each row after the first spans a fixed number of lines.
 */
package com.velmerix.weatherwidgetkr;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

public class EarthquakeReader  extends Service {
	public final static String TAG = "EarthquakeReader";
	
	/**
	 * Holds all worker threads so onDestroy can interrupt them together.
	 */
	private ThreadGroup myThreads = new ThreadGroup("ServiceWorker");

	@Override
	 public void onCreate() {
		super.onCreate();
		Log.v(TAG, "in onCreate()");
	 }
	 
	 @Override
	 public int onStartCommand(Intent intent, int flags, int startId) {
	     super.onStartCommand(intent, flags, startId);
	     
		 Log.v(TAG, "in onStartCommand");
	     
	     int counter = 1;
	 	 // Each start command starts a new thread; several fetches can run at the same time.
	 	 new Thread(myThreads, new ServiceWorker(counter), TAG).start();
	     
	 	 // START_STICKY asks the system to recreate the service if it is killed while started.
	 	 return START_STICKY;
	 }
	 
    public void sendRedrawMsg(){
        Message m = new Message();
        m.what = Global.REC_REDRAW;
        
        if( Earthquake.myHandler != null )
        	Earthquake.myHandler.sendMessage(m);
        
    }
	 
	public void getEarthquakeHTML(){
		URL url = null;
		String line = null;
		String sURL;
		// This fetch's year, rows and state are its own until the end, where they replace the
		// shared ones at once, so that fetches running together and the screen never mix rows.
		String sYear = WeatherData.yearSelected;
		Vector<EventItem> vEvents = null;
		BufferedReader in = null;
		
		// Stays EARTHQUAKE_NA if the page cannot be read or no event line is found. It is still
		// written to the shared state, and the screen then skips the redraw.
		int state = WeatherData.EARTHQUAKE_NA;
		
		try {
			
			if( Global.language == Global.ENG ) { //English
				
				sURL = "http://earthquake.usgs.gov/earthquakes/eqinthenews/" + sYear + "/";
				
			} else {
				//Chinese
				sURL ="http://www.cwb.gov.tw/V7/modules/MOD_EC_GLOBAL.htm";
			}
			
			url = new URL(sURL);

			in = new BufferedReader(new InputStreamReader(url.openStream()));
			
			// The list is replaced only after the stream opens, so a failed connection keeps the
			// old data.
			vEvents = new Vector<EventItem>();
			
			if( Global.language == Global.ENG ) { //English
		    
				while ((line = in.readLine()) != null) {
			
					if( line.contains(">Magnitude") ) {

						state = WeatherData.EARTHQUAKE_YES;
						
						decodeEarthquakeEng(line, vEvents);
					}
					
				}
			} else {
				//Chinese
				
				boolean bSkip = true;
				String sLine1, sLine2, sLine3;
				
				while( (line=in.readLine())!=null ) {
					
					// The first matching row is the table header, which bSkip skips once.
					if( line.contains("<tr>") || line.contains("<tr class") ) {
						
						if( bSkip ) {
							bSkip = false;
							continue;
						}
						
						state = WeatherData.EARTHQUAKE_YES;
						
						// Each row is read as time, scale, two ignored lines, then location. If
						// the stream ends early, decoding throws inside the try, and the rows
						// already decoded are still published.
						sLine1 = in.readLine();
						sLine2 = in.readLine();
						in.readLine(); //skip
						in.readLine(); //skip
						sLine3 = in.readLine();
						
						decodeEarthquake(sLine1, sLine2, sLine3, vEvents);
					}		
					
				}
				
			}
		    
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if( in != null )
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// A fetch for a year that is no longer selected leaves the list to the fetch for that year.
		synchronized( WeatherData.vEarthquakeData ) {
			// Only the fetch whose year is still selected may publish, under the same lock the
			// activity copies with.
			if( sYear.equals(WeatherData.yearSelected) ) {
				WeatherData.Earthquake_State = state;
				if( vEvents != null ) {
					WeatherData.vEarthquakeData.clear();
					WeatherData.vEarthquakeData.addAll(vEvents);
				}
			}
		}
		
	}
	
	
	private void decodeEarthquake( String line1, String line2, String line3, Vector<EventItem> vEvents ) {
		int k;
		int end;

		EventItem ev = new EventItem();

		k = line1.indexOf("</td>");
		// The time is the 11 characters ending 4 characters before the first "</td>"; for example,
		// k = 50 takes substring(35, 46).
		ev.eventTime = line1.substring(k-15, k-4);
		
		k = line2.indexOf("<td>");
		end = line2.indexOf("</td>");
		ev.eventScale = line2.substring(k+4, end);
		
		k = line3.indexOf("blank");
		end = line3.indexOf("</td>");
		// k+7 skips "blank" and the two characters after it; end-4 drops the four characters
		// before "</td>".
		ev.eventLocation = line3.substring(k+7, end-4);
		
		vEvents.add(ev);
	}
	
	private void decodeEarthquakeEng( String line, Vector<EventItem> vEvents ) {
		int k;
		int end;

		EventItem ev = new EventItem();

		k = line.indexOf("Magnitude");
		end = line.indexOf("</a>");
		// k+10 skips "Magnitude" and one more character, leaving "<scale> <location> <date>" up to
		// the first "</a>".
		String segMag = line.substring(k+10, end);

		k = segMag.indexOf(" ");
		
		ev.eventScale = segMag.substring(0, k);
		
		String segLoc = segMag.substring(k+1);
		
		// Drops the last 9 characters and takes the last space before them. For example, "Honshu,
		// Japan March 25, 2012" gives the location "Honshu, Japan" and sTime "March 25, 2012".
		int iMonthIdx = segLoc.substring(0, segLoc.length()-9).lastIndexOf(" ");

     	ev.eventLocation = segLoc.substring(0, iMonthIdx);
     	
     	String sTime = segLoc.substring(iMonthIdx+1);
     	
     	// The first 3 characters plus characters length-8 to length-6; "March 25, 2012" gives
     	// "Mar25".
     	ev.eventTime = sTime.substring(0, 3) + sTime.substring(sTime.length()-8, sTime.length()-6);
		
		vEvents.add(ev);
	}

	 @Override
	 public void onDestroy() {
		Log.v(TAG, "in onDestroy()");
		// Interrupts the workers; the fetch code does not check the interrupt flag.
		myThreads.interrupt();
		super.onDestroy();
	 }
	 
	 @Override
	 public IBinder onBind(Intent intent) {
		 Log.v(TAG, "in onBind()");
		 // Returning null means clients cannot bind; the service runs only through startService.
		 return null;
	 }

	 class ServiceWorker implements Runnable {
		 
		 private int counter = -1;
		 public ServiceWorker(int counter) {
			 this.counter = counter;
		 }
	  
		 public void run() {
	  
			 // The redraw message is sent even when the fetch failed; the screen decides from
			 // Earthquake_State.
			 getEarthquakeHTML();
			 
			 sendRedrawMsg();
			 
		 }
	 }

}
