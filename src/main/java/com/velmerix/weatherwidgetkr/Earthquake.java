/*
 * Shows earthquake events that EarthquakeReader downloads. onStart starts the reader service. The
 * reader fills WeatherData.vEarthquakeData and posts REC_REDRAW to the static myHandler. On that
 * message the activity copies the shared list into vEvents, rebuilds the ListView adapter and
 * stops the service. In the English layout, a year spinner writes WeatherData.yearSelected and
 * starts a new fetch when the year changes. myHandler is assigned in onCreate, before onStart
 * starts the service; the reader posts only while it is non-null.
 */
package com.velmerix.weatherwidgetkr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Earthquake extends Activity {
	private static final String TAG = "Earthquake";
	
	/**
	 * Static so the reader service can post to the current activity; each onCreate replaces it
	 * with a handler bound to the new instance.
	 */
	static public MyHandler myHandler = null;

	LinearLayout eventArea;
	ListView lvEvent;
	ClickableEventListAdapter clickableEventListAdapter;
	Vector<EventItem> vEvents = new Vector<EventItem>();

	Spinner spinnerYear;
	/**
	 * Replaced in onCreate by Util.getYear(); createSpinnerYear uses it to pick the year array.
	 */
	int curYear = 2012;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
	    
	    curYear = Util.getYear();
	    
	    // Set before the first fetch so that fetch uses the current year, and so the reader's year
	    // check has a value to compare against.
	    WeatherData.yearSelected = String.valueOf(curYear);

	    myHandler = new MyHandler();
	    
	    getAndStorePref();

	    if( Global.language == Global.ENG ) {
	    	setContentView(R.layout.earthquake_eng);
        } else {
    	    setContentView(R.layout.earthquake);
        }
	    
	    getView();
	    
	    if( Global.language == Global.ENG ) {
	    	createSpinnerYear();
	    }
	    
	}

	private void getView() {
	    eventArea = (LinearLayout)findViewById(R.id.eventArea);
	    
		// Built in code rather than the layout; showEventList attaches it to eventArea on each
		// redraw.
		lvEvent = new ListView(this);
		lvEvent.setDividerHeight(1);
		
		TextView footerView = new TextView(this);
		footerView.setBackgroundColor(Color.WHITE);
		footerView.setLines(0);
		
		TextView footerView1 = new TextView(this);
		footerView1.setBackgroundColor(Color.WHITE);
		footerView1.setLines(1);
		
		lvEvent.addFooterView(footerView, null, true);
		// This second footer is one line tall and not selectable, so a blank row sits below the
		// last event.
		lvEvent.addFooterView(footerView1, null, false);
		lvEvent.setFooterDividersEnabled(true);
		
        if( Global.language == Global.ENG ) {
    	    spinnerYear = (Spinner)findViewById(R.id.spinnerYear);
        }
	}
	
	private void showEventList() {
		// The ListView is removed here and added back at the end; adding a view that still has a
		// parent throws IllegalStateException.
		eventArea.removeAllViews();

		getEvents();

		// Only the time string is bound to each row; the adapter also gets vEvents, whose items
		// carry scale and location.
		ArrayList<HashMap<String, String>> eventList = new ArrayList<HashMap<String, String>>();

		int numEvents = vEvents.size();
		for( int i=0; i<numEvents; i++ ) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("time", vEvents.get(i).eventTime );
			eventList.add(map);
		}

		clickableEventListAdapter= new ClickableEventListAdapter(this, eventList, R.layout.list_item,
		new String[] {"time"}, new int[] { R.id.time}, vEvents);

		lvEvent.setAdapter(clickableEventListAdapter);

		eventArea.addView(lvEvent);

	}
	
	/**
	 * Copies references from the shared WeatherData list into vEvents.
	 */
	private void getEvents() {
        vEvents.clear();
        
        // A fetch replaces the shared list while holding it, so the copy never sees half of it.
        synchronized( WeatherData.vEarthquakeData ) {
        // Copies references to the same EventItem objects, not copies of them.
        for(int i=0; i<WeatherData.vEarthquakeData.size(); i++){
    		vEvents.add(WeatherData.vEarthquakeData.get(i));
    	}
        }
	}

	
	@Override
	protected void onStart(){
		Log.v(TAG, "on Start");
		super.onStart();
		
		// Every start, including a return from another screen, begins a new fetch.
		getEarthquakeHTML();
	}

	public void getEarthquakeHTML() {
	    Intent intent = new Intent(this, EarthquakeReader.class);
	    startService(intent);
	}
	
    public void createSpinnerYear() {
    	// Any year other than 2013 shows the year_2012 array.
    	int yearArray = R.array.year_2012;
    	
    	if( curYear == 2013 ) {
    		yearArray = R.array.year_2013;
    	}
    	
    	ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getApplicationContext(), yearArray, android.R.layout.simple_spinner_item);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinnerYear.setAdapter(adapter);
    	spinnerYear.setPrompt("Select Year");
    	spinnerYear.setOnItemSelectedListener(new OnItemSelectedListener()
		       {
						@Override
						public void onItemSelected(
								AdapterView<?> parentView, View siv,
								int position, long id) {
							
							//Retrieving the currently selected item from the spinner
				            String sSelectYear = parentView.getItemAtPosition(position).toString();
				            
				            // A fetch starts only when the chosen year differs from the stored
				            // one. If the spinner's first reported selection matches the year set
				            // in onCreate, no second fetch runs.
				            if( !WeatherData.yearSelected.equals(sSelectYear) ){
				            	WeatherData.yearSelected = sSelectYear;
				            	getEarthquakeHTML();
				            }
							
						}

						@Override
						public void onNothingSelected(AdapterView<?> parentView) {
							
						}
		       });
    	
    }
    
    /**
     * Empty; onCreate calls it before the layout is set.
     */
    public void getAndStorePref(){
    }
    
 // handle the message from EarthquakeReader
 class MyHandler extends Handler {
 	public MyHandler () { }

 	@Override
 	public void handleMessage (Message msg) {
 		Log.v(TAG,"rec msg " + msg.what);
		switch(msg.what) {

			// Sent by EarthquakeReader when a fetch has finished.
			case Global.REC_REDRAW:
				// Only EARTHQUAKE_YES redraws; EARTHQUAKE_NO and any other state keep the list as
				// it is, and the service is stopped in every case.
				if( WeatherData.Earthquake_State == WeatherData.EARTHQUAKE_YES ) {
					showEventList();
				} else if( WeatherData.Earthquake_State == WeatherData.EARTHQUAKE_NO ) {
		    		//do nothing
				}
				
				//stop the service 
				stopService(new Intent(Earthquake.this, EarthquakeReader.class));

				break;
						
			default:
				break;
		}

		super.handleMessage(msg);
	}
 };

	
}
