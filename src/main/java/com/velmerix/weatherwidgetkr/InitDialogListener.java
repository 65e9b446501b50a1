/*
 * Handles the first-run dialog's OK button. It stores the selected region position as
 * Global.cityID, saves it under Global.CITY in the "myPrefs" preferences, then sends MSG_CONTINUE
 * to WeatherView.myHandler.
 */
package com.velmerix.weatherwidgetkr;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;

public class InitDialogListener implements DialogInterface.OnClickListener {
	private static final String TAG = "InitDialogListener";
	private Context context;
	private View promptView;
	
	int defaultLang;
	Spinner spinnerRegion;

	public InitDialogListener( View view, Context context, int lang ) {
		this.promptView = view;
		this.context = context;
		defaultLang = lang;
		spinnerRegion = (Spinner)view.findViewById(R.id.spinnerRegion);
	}
	
	@Override
	public void onClick(DialogInterface v, int buttonId) {
		// Other buttons do nothing; InitDialog sets only a positive button.
		if( buttonId ==  DialogInterface.BUTTON_POSITIVE){
			Global.cityID = spinnerRegion.getSelectedItemPosition();

			storePref();	
			// Saved before the message so the preference is already written when WeatherView
			// handles MSG_CONTINUE.
			sendMsg();
			
			Log.v(TAG,"storePref");
		}
		
	}

	public void storePref(){
		
		int city = Global.cityID;

		//Store the values in preferences
		SharedPreferences myPrefs = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = myPrefs.edit();
			
		editor.putInt(Global.CITY, city);
		
		// commit writes synchronously; its boolean result is not checked.
		editor.commit();
			    
	}
	
	private void sendMsg(){
	     Message m = new Message();
	     m.what = Global.MSG_CONTINUE;
	     
	     // Requires WeatherView.myHandler to be set, since there is no null check here.
	     WeatherView.myHandler.sendMessage(m);
	      
	}

}
