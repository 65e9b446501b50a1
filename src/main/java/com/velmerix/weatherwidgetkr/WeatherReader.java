/*
 * Runs as a started service whose worker thread downloads an eight-day forecast page for the saved
 * city, splits it into table rows and fills the static arrays in WeatherData. The worker calls
 * getPref before getForecastHTML because getURL chooses the address from Global.cityID, which
 * getPref sets. getForecastHTML raises the shared bRedraw flag only when all eight days parse
 * without an exception. The worker then sets WeatherData.bWeatherAvail, and it either posts a
 * redraw message to WeatherView and passes the data to the widget providers, or passes them empty
 * values.
 */
package com.velmerix.weatherwidgetkr;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class WeatherReader extends Service {  

	  public static final String TAG = "WeatherReader"; 
	  private ThreadGroup myThreads = new ThreadGroup("ServiceWorker"); 
	  /**
	   * Shared between the service and its worker threads. run clears it, and getForecastHTML sets
	   * it only after the whole eight-day loop finishes.
	   */
	  boolean bRedraw = false;
	  
	  @Override 
	  public void onCreate() { 
	    super.onCreate(); 
	    Log.v(TAG, "in onCreate()"); 
	  } 
	    
	  @Override 
	  public int onStartCommand(Intent intent, int flags, int startId) { 
	    super.onStartCommand(intent, flags, startId);
	    int counter = 1;
	    Log.v(TAG, "in onStartCommand"); 
	    // Each start command adds another worker to the same thread group, so onDestroy can
	    // interrupt all of them with one call.
	    new Thread(myThreads, new ServiceWorker(counter), TAG).start(); 
	    // START_STICKY asks the system to recreate the service if it is killed. WeatherView stops
	    // it after handling the redraw message.
	    return Service.START_STICKY;        
	  } 

	  // Worker that fetches the forecast and updates the view and widgets
	  class ServiceWorker implements Runnable { 
	    private int counter = -1; 
	    
	    
	    // constructor 
	    public ServiceWorker(int counter) { 
	      this.counter = counter; 
	    } 


	    @Override
	    public void run() { 
	      getPref();
	      
	      bRedraw = false;
	      
	      //Try to get Weather HTML, if success, update bRedraw
	      getForecastHTML();
	      
	      if (bRedraw) {
	    	  //Data is available
	    	  WeatherData.bWeatherAvail = true;
	    	  // bWeatherAvail is set before the message is posted, because markWeather checks it
	    	  // before drawing the arrays.
	    	  sendRedrawMsg();
	          //update widgets
	          Context context = getApplicationContext();
		      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	          // Push update for this widget to the home screen		      
	          ConfigureWidgetActivity.updateAppWidget(context, appWidgetManager,WeatherData.aDayOfWeek[0], WeatherData.aTempRange[0], WeatherData.aCartoon[0]);
	          // Unlike the single-day widget above, which receives only day 0, these three
	          // providers receive the whole arrays.
	          ConfigureWidgetActivityTwo.updateAppWidget(context, appWidgetManager, WeatherData.aDayOfWeek, WeatherData.aTempRange, WeatherData.aCartoon);
	          ConfigureWidgetActivityThree.updateAppWidget(context, appWidgetManager, WeatherData.aDayOfWeek, WeatherData.aTempRange, WeatherData.aCartoon);
	          ConfigureWidgetActivityFour.updateAppWidget(context, appWidgetManager, WeatherData.aDayOfWeek, WeatherData.aTempRange, WeatherData.aCartoon);
	      } else {
		      //Data is NOT available
	    	  WeatherData.bWeatherAvail = false;
	          //update widgets
	          Context context = getApplicationContext();
		      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		      // Push update for this widget to the home screen		      
	          ConfigureWidgetActivity.updateAppWidget(context, appWidgetManager,null, null, 0);
	          // On failure each provider gets null text, and the multi-day providers get a
	          // one-element image array holding 0 instead of null.
	          ConfigureWidgetActivityTwo.updateAppWidget(context, appWidgetManager, null, null, new int[1]);
	          ConfigureWidgetActivityThree.updateAppWidget(context, appWidgetManager, null, null, new int[1]);
	          ConfigureWidgetActivityFour.updateAppWidget(context, appWidgetManager, null, null, new int[1]);
	          
	      } 	      
	    } 
	  }
	  
	
	public void sendRedrawMsg() {
		//send redraw message to the weather view
		Message m = new Message();
		m.what = Global.REC_REDRAW;
		// If WeatherView has not created its handler yet, the message is dropped, but the caller
		// still updates the widgets.
		if (WeatherView.myHandler != null)
			WeatherView.myHandler.sendMessage(m);
	}

	public void getForecastHTML() {
		BufferedReader in = null;
		try {
			//Read URL to input stream
			URL url = new URL(getURL());
			in = new BufferedReader(
			new InputStreamReader(url.openStream()));
			StringBuilder total = new StringBuilder();
	    
			//Store data to buffer
			String line;
			while ((line = in.readLine()) != null) {
				total.append(line);
			}
			String buffer = total.toString();
			// An empty page returns before WeatherData is touched, so bRedraw stays false; the
			// finally block still closes the stream.
			if (buffer == null || buffer.length() == 0)
				return;
	    
			// The lines were appended without separators, so splitting on the row end tag yields
			// one string per row. Rows 2 to 9 hold the eight days.
			String[] lines = buffer.split("</tr>");
	    
			//Store day data
			WeatherData.aDayOfWeek[0] = "Today";
			WeatherData.aDayOfWeek[1] = "Tomor";
			
			//Store weather data for 8 days
			for (int i = 0; i < 8; i++) {
				// If a marker is missing, indexOf returns -1, or the split array is too short, and
				// the resulting exception is caught below with bRedraw still false. Days already
				// processed keep their new values.
				String wrk = lines[i+2];
				int idxDay = wrk.indexOf("<h5>");
				int idxImg = wrk.indexOf("msn.com/as/wea3/i/en/saw/");
				// The cartoon text lies between the end of the 25-character image-path marker and
				// ".gif".
				int idxGif = wrk.indexOf(".gif");
				int idxHi = wrk.indexOf("Hi:");
				int idxLo = wrk.indexOf("Lo:");
	            
				//for 3rd day onward, set day labels
				if (i > 1) {
					// Takes the three characters after the four-character h5 tag, so
					// "<h5>Wednesday" yields "Wed".
					WeatherData.aDayOfWeek[i] = wrk.substring(idxDay + 4, idxDay + 7);
				}

				//store cartoon number in WeatherData
				getCartoon(i, wrk.substring(idxImg+25, idxGif));

				//store temperatures in WeatherData
				String strHi = wrk.substring(idxHi, idxLo);
				// The high chunk runs from "Hi:" up to "Lo:", and the low chunk runs from "Lo:" to
				// the end of the row, so getTemp can find the first closing span tag in each.
				String strLo = wrk.substring(idxLo);
				getTemp(i, strHi, strLo);

			}
			bRedraw = true;
	      
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			//Close input stream, also after an early return or a failure
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void getCartoon(int iDay, String cartoonNum) {
		try {
			// Text that is not a number makes parseInt throw, and this day's cartoon is then left
			// unchanged.
			int iCartoonNum = Integer.parseInt(cartoonNum);
	    
			WeatherData.setWeatherCartoon(iDay, iCartoonNum);
		} catch (Exception e) {
			//ignore
		}
	}

	private void getTemp(int iDay, String strHi, String strLo) {
		try {
			//keep low - high style
			String sHi = strHi.substring(23, strHi.indexOf("</span>")-6);
			// Both values are cut at the same fixed offsets, and the range is stored low first,
			// for example "3 - 11".
			String sLo = strLo.substring(23, strLo.indexOf("</span>")-6);
	    
			WeatherData.aTempRange[iDay] = sLo + " - " + sHi;
		} catch (Exception e) {
		    // No temperature rather than the one from an earlier fetch
		    WeatherData.aTempRange[iDay] = "";
		}
	}

	@Override 
	public void onDestroy() { 
    	Log.v(TAG, "in onDestroy()"); 
		myThreads.interrupt();     
		super.onDestroy(); 
	} 
	  
    
	@Override 
	public IBinder onBind(Intent intent) { 
		Log.v(TAG, "in onBind()"); 
		return null;      
	}


	public void getPref() {
		SharedPreferences myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		// Defaults to index 0 when no city has been stored. The index selects the name in
		// Global.cities_ENG and the case in getURL.
		int idxCity = myPrefs.getInt("city", 0);
	   
		Global.cityID = idxCity; 
		Global.city = Global.cities_ENG[idxCity];
	}

	
	private String getURL() {
		String sURL = "";
		switch (Global.cityID) {
			case 0: //Seoul
				sURL = "http://weather.sg.msn.com/tenday.aspx?wealocations=wc:KSXX0037&q=Seoul%2c+KOR+forecast:tenday";
				break;
			case 1: //Busan
				sURL = "http://weather.sg.msn.com/tenday.aspx?wealocations=wc:KSXX0050&q=Busan%2c+KOR+forecast:tenday";
				break;
			case 2: //Incheon
				sURL = "http://weather.sg.msn.com/tenday.aspx?wealocations=wc:KSXX0009&q=Incheon%2c+KOR+forecast:tenday";
				break;
			case 3: //Daegu
				sURL = "http://weather.sg.msn.com/tenday.aspx?wealocations=wc:KSXX0026&q=Daegu%2c+KOR+forecast:tenday";
				break;
			case 4: //Daejeon
				sURL = "http://weather.sg.msn.com/tenday.aspx?wealocations=wc:KSXX0027&q=Daejeon%2c+KOR+forecast:tenday";
				break;
			case 5: //Gwangju
				sURL = "http://weather.sg.msn.com/tenday.aspx?wealocations=wc:KSXX0014&q=Gwangju%2c+KOR+forecast:tenday";
				break;
			case 6: //Ulsan
				sURL = "http://weather.sg.msn.com/tenday.aspx?wealocations=wc:KSXX0029&q=Ulsan%2c+KOR+forecast:tenday";
				break;
			case 7: //Suwon
				sURL = "http://weather.sg.msn.com/tenday.aspx?wealocations=wc:KSXX0025&q=Suwon%2c+KOR+forecast:tenday";
				break;
			case 8: //Changwon
				sURL = "http://weather.sg.msn.com/tenday.aspx?wealocations=wc:KSXX0003&q=Changwon%2c+KOR+forecast:tenday";
				break;
			case 9: //Seongnam
				sURL = "http://weather.sg.msn.com/tenday.aspx?wealocations=wc:KSXX0024&q=Seongnam%2c+KOR+forecast:tenday";
				break;
		}
		return sURL;
	}
}
