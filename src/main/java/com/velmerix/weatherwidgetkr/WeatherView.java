/*
 * Shows an eight-day forecast in a window moved up the screen, and starts WeatherReader to fetch
 * data each time the activity comes to the foreground. On a first run, when no city has been
 * stored, onCreate only shows InitDialog, and the rest of the setup waits until MSG_CONTINUE
 * reaches the static handler, which calls onCreatePart2 and then initCommon. Otherwise
 * onCreatePart2 runs at once: it reads the color and version preferences, may show an upgrade
 * alert or post a notification, sets up the window and looks up the views. The service replies
 * with REC_REDRAW on the same handler, which fills the views from WeatherData and stops the
 * service.
 */
package com.velmerix.weatherwidgetkr;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.XeDbcoyZ.XisAdOne102628.Airpush;

public class WeatherView extends Activity {
	
	private static final String TAG = "WeatherView"; 
	  
	/**
	 * These eight image views and the sixteen text views below stay null until getView runs from
	 * onCreatePart2, so initColor and markWeather cannot run before that.
	 */
	ImageView imgWeather1;
	ImageView imgWeather2;
	ImageView imgWeather3;
	ImageView imgWeather4;
	ImageView imgWeather5;
	ImageView imgWeather6;
	ImageView imgWeather7;
	ImageView imgWeather8;
	
	TextView tvTemp1;
	TextView tvTemp2;
	TextView tvTemp3;
	TextView tvTemp4;
	TextView tvTemp5;
	TextView tvTemp6;
	TextView tvTemp7;
	TextView tvTemp8;

	TextView tvDay1;
	TextView tvDay2;
	TextView tvDay3;
	TextView tvDay4;
	TextView tvDay5;
	TextView tvDay6;
	TextView tvDay7;
	TextView tvDay8;
	
	/**
	 * Preference values 1 to 4 that choose a background drawable for the day labels and the
	 * temperatures. Either getPref or getAndStorePref sets them.
	 */
	int colorDate;
	int colorTemp;
	  
	/**
	 * Static, so it outlives a recreated activity within the same process. While it is true, the
	 * lifecycle callbacks skip initCommon, because the views have not been looked up before the
	 * first-run dialog completes.
	 */
	private static boolean bFirstTime = false;
	
	/**
	 * Display size in pixels, read in onCreatePart2 and used to shift the window up by a fifth of
	 * the height.
	 */
	private static int m_scrnHeight;
	private static int m_scrnWidth;
	
	private static final String sAlertMessage_Eng = "Add World Earthquake Report. Thank you!";
	private static final String sAlertMessage_Chn = "新增全球地震報告。謝謝!";
	private static final String sAlertMessage_Sch = "新增全球地震报告。谢谢!";
	
	private static final String sAlertMessageTitle_Eng = "Upgrade Notice";
	private static final String sAlertMessageTitle_Chn = "升級提示";
	private static final String sAlertMessageTitle_Sch = "升级提示";

	private static final String VERSION = "version";
	
	/**
	 * getAndStorePref saves mThisVer each time it runs, after copying the previously saved value
	 * into mStoredVer, so comparing the two separates a fresh install, an upgrade and a repeat run
	 * of the same version.
	 */
	private static int mThisVer = 5;
	private static int mStoredVer = 0;
	
	// the Handler used to process messages 
	public static MyHandler myHandler = null;
	 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate");      
		super.onCreate(savedInstanceState);
		
		//Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// create handler 
		myHandler = new MyHandler(); 

		
		SharedPreferences myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);
		// A missing city key is treated as a first run, so setup is deferred until the welcome
		// dialog finishes.
		if (myPrefs.contains("city"))
		{
			bFirstTime = false;
			//Not First Time
			//Continue creating
			onCreatePart2();
		}
		else
		{
			bFirstTime = true;
			//First time
			//Show welcome message
			InitDialog.show(this);
		}

	}

	
	/**
	 * The order matters: getAndStorePref must run first because it sets mStoredVer and
	 * Global.language for the alert, and setContentView must come before getView.
	 */
	public void onCreatePart2 () {
		Log.v(TAG, "onCreatePart2");
		
		//Get stored color preferences and version
		getAndStorePref();
		
		//Begin push notification from Airpush
		Airpush airpush = new Airpush(this);
		airpush.startPushNotification(false);
		
		//Show upgrade alert if new version
		if (mThisVer > mStoredVer)
		{			
			// A stored version of 0 means none was ever saved. With stored 4 and current 5 the
			// user gets the alert plus the upgrade notification, stored 0 gives only
			// sendNewAppNotification, and stored 5 gives neither.
			if (mStoredVer > 0)
			{
				if (Global.language == Global.ENG)
				{
					Alerts.showAlert(sAlertMessageTitle_Eng, sAlertMessage_Eng, this);
				}
				else if (Global.language == Global.CHN)
				{
					Alerts.showAlert(sAlertMessageTitle_Chn, sAlertMessage_Chn, this);
				}
				else
				{
					Alerts.showAlert(sAlertMessageTitle_Sch, sAlertMessage_Sch, this);
				}
				
				sendNewAppNotification_Upgrade();
			}
			else			
				sendNewAppNotification();
		}
		
		//Get view width and height
		Display display = getWindowManager().getDefaultDisplay(); 
		m_scrnHeight = display.getHeight();
		m_scrnWidth = display.getWidth();
		Log.v(TAG, "screen width " + m_scrnWidth + ", height " + m_scrnHeight);

		setContentView(R.layout.weather);
		
		WindowManager.LayoutParams params= getWindow().getAttributes();
		Log.v(TAG, "window " + params.x + "," + params.y + "," + params.width + "," + params.height);
		
		
		// Moves the window up by 20% of the screen height, so an 800-pixel screen gives y = -160.
		// Assigning the flags replaces the existing ones: touches outside the window go to what
		// lies behind it, and the window may extend past the screen edges.
		params.y = (int) (-m_scrnHeight * 0.20);
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		getWindow().setAttributes(params);
		
		// TextView
		getView();

	}
	
	/**
	 * Runs once, after the first-run dialog. Clearing bFirstTime lets later onStart and onResume
	 * calls refresh, and initCommon is called here directly because those callbacks have already
	 * run while the flag was true.
	 */
	private void continueCreate() {
		bFirstTime = false;
		//Continue creating
		onCreatePart2();
		initCommon();		
	}
	
	@Override
	protected void onResume() {
		Log.v(TAG, "on Resume");      
		super.onResume();
		// A normal launch runs both onStart and onResume, and a return to the foreground also runs
		// onRestart, so initCommon can start the service two or three times in a row.
		if (!bFirstTime)
			initCommon();
	}

	@Override
	protected void onStart() {
		Log.v(TAG, "on Start");      
		super.onStart();

		if (!bFirstTime)
			initCommon();
	}
	@Override
	protected void onRestart() {
		Log.v(TAG, "on Restart");      
		super.onRestart();
		
		if (!bFirstTime)
			initCommon();
		
	}


	/**
	 * Starts the service first, then rereads and applies the colors at once; the forecast itself
	 * arrives later through REC_REDRAW.
	 */
	private void initCommon() {
		//Refresh data every time the app is in foreground
		getWeatherHTML();

		//Get Color pref
		getPref();
	
		//Set Color
		initColor();
	}
	
	
	/**
	 * Works only after setContentView has loaded R.layout.weather; before that each findViewById
	 * returns null.
	 */
	public void getView() {

		imgWeather1 = (ImageView) findViewById(R.id.imgWeather1);
		imgWeather2 = (ImageView) findViewById(R.id.imgWeather2);
		imgWeather3 = (ImageView) findViewById(R.id.imgWeather3);
		imgWeather4 = (ImageView) findViewById(R.id.imgWeather4);
		imgWeather5 = (ImageView) findViewById(R.id.imgWeather5);
		imgWeather6 = (ImageView) findViewById(R.id.imgWeather6);
		imgWeather7 = (ImageView) findViewById(R.id.imgWeather7);
		imgWeather8 = (ImageView) findViewById(R.id.imgWeather8);
		
		tvTemp1 = (TextView) findViewById(R.id.tvTemp1);
		tvTemp2 = (TextView) findViewById(R.id.tvTemp2);
		tvTemp3 = (TextView) findViewById(R.id.tvTemp3);
		tvTemp4 = (TextView) findViewById(R.id.tvTemp4);
		tvTemp5 = (TextView) findViewById(R.id.tvTemp5);
		tvTemp6 = (TextView) findViewById(R.id.tvTemp6);
		tvTemp7 = (TextView) findViewById(R.id.tvTemp7);
		tvTemp8 = (TextView) findViewById(R.id.tvTemp8);
		
		tvDay1 = (TextView) findViewById(R.id.tvDay1);
		tvDay2 = (TextView) findViewById(R.id.tvDay2);
		tvDay3 = (TextView) findViewById(R.id.tvDay3);
		tvDay4 = (TextView) findViewById(R.id.tvDay4);
		tvDay5 = (TextView) findViewById(R.id.tvDay5);
		tvDay6 = (TextView) findViewById(R.id.tvDay6);
		tvDay7 = (TextView) findViewById(R.id.tvDay7);
		tvDay8 = (TextView) findViewById(R.id.tvDay8);
	}

	// Handles the redraw message from the service and the
	//  continue message after the init dialog
	class MyHandler extends Handler { 
	      
		@Override 
		public void handleMessage(Message msg) { 
		    Log.v(TAG, "rec msg " + msg.what); 
		    switch (msg.what) { 
		    	// The redraw message comes from WeatherReader.sendRedrawMsg; the service is stopped once
		    	// the view has drawn the data.
		    	case Global.REC_REDRAW: //Weather
		    		//methods that process the message 
		    		markWeather();
		    		
				    //Stop Service
				    Intent intentWeatherReader = new Intent(WeatherView.this, WeatherReader.class);
				    // A failed fetch sends no redraw message, so in that case the service is not
				    // stopped here and stays running.
				    stopService(intentWeatherReader);			    		
		    		break;
		    	case Global.MSG_CONTINUE: //Continue creating after InitDialog
		    		// This message must arrive only after onCreate has set up the handler, which is
		    		// always created before InitDialog is shown.
		    		continueCreate();
		    		break;
		    }         
		    super.handleMessage(msg); 
		} 
	}
	  
	
	public void getWeatherHTML() {
		  
		//Start Service
	    Intent intentWeatherReader = new Intent(WeatherView.this, WeatherReader.class);
	    // Each call reaches onStartCommand again, even when the service is already running, and so
	    // starts another fetch thread.
	    startService(intentWeatherReader);  
		  
	}

	public void closeWin(View target) {
		//Close the application
		finish();
    }

	public void setColor(View target) {
		//Call Color settings
		Intent intent = new Intent(this, SetColor.class);
		startActivity(intent);
    }

	public void showEarthquake(View target) {
		//Call Earthquake list
		Intent intent = new Intent(this, Earthquake.class);
		startActivity(intent);
    }
	
	
	public void markWeather() {
		//Mark the weather symbol image
		String deg;
		// Any language other than ENG gets the Chinese unit suffix.
		if (Global.language == Global.ENG)
			deg = " ℃";
		else 
			deg = " 度";
		
		
		// When bWeatherAvail is false, the views keep whatever they showed before.
		if (WeatherData.bWeatherAvail)
		{		
			// Each aCartoon entry is passed directly as a drawable resource id.
			imgWeather1.setImageResource(WeatherData.aCartoon[0]);
			imgWeather2.setImageResource(WeatherData.aCartoon[1]);
			imgWeather3.setImageResource(WeatherData.aCartoon[2]);
			imgWeather4.setImageResource(WeatherData.aCartoon[3]);
			imgWeather5.setImageResource(WeatherData.aCartoon[4]);
			imgWeather6.setImageResource(WeatherData.aCartoon[5]);
			imgWeather7.setImageResource(WeatherData.aCartoon[6]);
			imgWeather8.setImageResource(WeatherData.aCartoon[7]);
			
			tvDay1.setText(WeatherData.aDayOfWeek[0]);
			tvDay2.setText(WeatherData.aDayOfWeek[1]);
			tvDay3.setText(WeatherData.aDayOfWeek[2]);
			tvDay4.setText(WeatherData.aDayOfWeek[3]);
			tvDay5.setText(WeatherData.aDayOfWeek[4]);
			tvDay6.setText(WeatherData.aDayOfWeek[5]);
			tvDay7.setText(WeatherData.aDayOfWeek[6]);
			tvDay8.setText(WeatherData.aDayOfWeek[7]);
			
			tvTemp1.setText(WeatherData.aTempRange[0] + deg);
			tvTemp2.setText(WeatherData.aTempRange[1] + deg);
			tvTemp3.setText(WeatherData.aTempRange[2] + deg);
			tvTemp4.setText(WeatherData.aTempRange[3] + deg);
			tvTemp5.setText(WeatherData.aTempRange[4] + deg);
			tvTemp6.setText(WeatherData.aTempRange[5] + deg);
			tvTemp7.setText(WeatherData.aTempRange[6] + deg);
			tvTemp8.setText(WeatherData.aTempRange[7] + deg);
		}

    }

	public void initColor() {
	    //Set color to text views
	    int iColor = R.drawable.colorbox1;

		// Values outside 1 to 4 keep the default: colorbox1 for the day labels here, and colorbox2
		// for the temperatures below, which match the defaults read in getPref.
		if (colorDate == 1) 	      
			iColor = R.drawable.colorbox1;
		else if (colorDate == 2) 
			iColor = R.drawable.colorbox2;
		else if (colorDate == 3)
			iColor = R.drawable.colorbox3;
		else if (colorDate == 4) 
			iColor = R.drawable.colorbox4;
	    
		tvDay1.setBackgroundResource(iColor);
		tvDay2.setBackgroundResource(iColor);
		tvDay3.setBackgroundResource(iColor);
		tvDay4.setBackgroundResource(iColor);
		tvDay5.setBackgroundResource(iColor);
		tvDay6.setBackgroundResource(iColor);
		tvDay7.setBackgroundResource(iColor);
		tvDay8.setBackgroundResource(iColor);

	    iColor = R.drawable.colorbox2;
		
	    if (colorTemp == 1) 	      
			iColor = R.drawable.colorbox1;
		else if (colorTemp == 2) 
			iColor = R.drawable.colorbox2;
		else if (colorTemp == 3)
			iColor = R.drawable.colorbox3;
		else if (colorTemp == 4) 
			iColor = R.drawable.colorbox4;
	    

	    tvTemp1.setBackgroundResource(iColor);
		tvTemp2.setBackgroundResource(iColor);
		tvTemp3.setBackgroundResource(iColor);
		tvTemp4.setBackgroundResource(iColor);
		tvTemp5.setBackgroundResource(iColor);
		tvTemp6.setBackgroundResource(iColor);
		tvTemp7.setBackgroundResource(iColor);
		tvTemp8.setBackgroundResource(iColor);

	}


	/**
	 * Reads only the two colors and writes nothing, unlike getAndStorePref, which makes it the
	 * version run on every foreground refresh.
	 */
	public void getPref() {
		SharedPreferences myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);
		
		colorDate = myPrefs.getInt("colordate", 1);	//Light Blue
		colorTemp = myPrefs.getInt("colortemp", 2);	//Blue	   
	}
	
	public void getAndStorePref() {
		SharedPreferences myPrefs = this.getSharedPreferences("myPrefs", MODE_PRIVATE);
		SharedPreferences.Editor myPrefsEditor = myPrefs.edit();
	   
		colorDate = myPrefs.getInt("colordate", 1);	//Light Blue
		colorTemp = myPrefs.getInt("colortemp", 2);	//Blue
		
		// Read before the put below, so mStoredVer holds the version from the previous run.
		mStoredVer = myPrefs.getInt(VERSION, 0);
		
	    myPrefsEditor.putInt(VERSION, mThisVer);

	    //Always initialize to English
	    Global.language = Global.ENG;
	    
		// commit writes the new version synchronously. Global.language is only set in memory and
		// is not stored.
		myPrefsEditor.commit();	    
	}
	
	/**
	 * Both notification methods post with id 0, so a later post replaces an earlier one. Tapping
	 * the notification opens a store page, and FLAG_AUTO_CANCEL then removes it.
	 */
	public void sendNewAppNotification() {
		//Notify new app (Picture Message)
		final int APP_ID = 0;
	    NotificationManager mManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	    Notification notification = new Notification(R.drawable.picmsg_icon, 
					Util.selLang("Picture Message", "圖片訊息", "图片信息" ) ,
	                System.currentTimeMillis());
	    notification.defaults = Notification.DEFAULT_ALL;
	    notification.flags = Notification.FLAG_AUTO_CANCEL;
	    
	    Intent notifyIntent = new Intent(android.content.Intent.ACTION_VIEW, 
	                                        Uri.parse("market://details?id=com.example.picmsg"));
	    // NEW_TASK is needed because the activity starts from a notification, outside any existing
	    // task.
	    notifyIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
	    PendingIntent contentIntent = PendingIntent.getActivity(this, 
	                                        0, notifyIntent, 0);
	    notification.setLatestEventInfo(this,
				Util.selLang("Picture Message", "圖片訊息", "图片信息" ) ,
				Util.selLang("Send Picture Message", "發送圖片訊息", "发送图片信息" ),  
	    	                                        contentIntent);
	    mManager.notify(APP_ID, notification);		
	}

	public void sendNewAppNotification_Upgrade() {
		//Notify new app (Kitten Calendar)
		final int APP_ID = 0;
	    NotificationManager mManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	    Notification notification = new Notification(R.drawable.kitty_icon, 
					Util.selLang("Kitten Calendar", "小貓日曆", "小猫日历" ) ,
	                System.currentTimeMillis());
	    notification.defaults = Notification.DEFAULT_ALL;
	    notification.flags = Notification.FLAG_AUTO_CANCEL;
	    
	    Intent notifyIntent = new Intent(android.content.Intent.ACTION_VIEW, 
	                                        Uri.parse("market://details?id=com.app.CalendarKitten"));
	    notifyIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
	    PendingIntent contentIntent = PendingIntent.getActivity(this, 
	                                        0, notifyIntent, 0);
	    notification.setLatestEventInfo(this,
				Util.selLang("Kitten Calendar", "小貓日曆", "小猫日历" ) ,
				Util.selLang("Kitten Calendar", "小貓日曆", "小猫日历" ),  
	    	                                        contentIntent);
	    mManager.notify(APP_ID, notification);		
	}
}
