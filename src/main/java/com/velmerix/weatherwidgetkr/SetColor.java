/*
 * Settings screen where the user picks one of four options for each of three background colours
 * (date, temperature and widget) and a region, all saved as ints in the private "myPrefs"
 * preferences. Each time the screen starts, restarts or resumes, the saved values are reloaded,
 * the matching radio buttons are checked, the labels are set, and the region spinner is rebuilt
 * and positioned. Saving copies the checked buttons and the spinner position back, writes them,
 * starts the WeatherReader service and closes the screen; cancelling closes without writing. The
 * region index and the language live in Global's static fields, which the rest of the app shares.
 */
package com.velmerix.weatherwidgetkr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

public class SetColor extends Activity {
	
	private static final String TAG = "SetColor";
	
	/**
	 * Each colour holds a choice from 1 to 4 that matches the numbered radio buttons; 0 is only
	 * the value before getPref has run.
	 */
	int colorDate = 0;
	int colorTemp = 0;
	int colorWidget = 0;
	RadioButton dateRbtn1, dateRbtn2, dateRbtn3, dateRbtn4; 
	RadioButton tempRbtn1, tempRbtn2, tempRbtn3,tempRbtn4;
	RadioButton widgetRbtn1, widgetRbtn2, widgetRbtn3, widgetRbtn4;
	
	TextView tvSettingLabel, tvColorLabel, tvDateColorLabel, tvTempColorLabel, tvWidgetColorLabel;
	TextView tvRegion;
	Spinner spinnerRegion;
	Button btnFinish, btnCancel;
	
    /**
     * getPref must run before the spinner is built, because it sets Global.language, which
     * createSpinnerRegion reads to choose the region list; getView must run before any method that
     * touches the view fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.setcolor);
        getPref();
        
        getView();
        createSpinnerRegion(Global.language);
        
    }
    
    /**
     * On first launch Android calls onCreate, onStart and then onResume, so initCommon runs twice;
     * when the screen comes back from the background, onRestart, onStart and onResume all run it.
     * Each reload resets any radio choices that were made but not saved.
     */
    @Override
    protected void onStart() {
         Log.v(TAG,"on Start");
         super.onStart();
         initCommon();
    }
    
    @Override
    protected void onRestart() {
         Log.v(TAG,"on Start");
         super.onRestart();
         initCommon();
    }
    
    @Override
    protected void onResume() {
         Log.v(TAG,"on Start");
         super.onResume();
         initCommon();
    }
    
    /**
     * The order matters: the fields must be reloaded before the buttons are checked, and
     * initDisplay rebuilds the spinner adapter before it selects the saved region.
     */
    private void initCommon() {
        getPref();
        initRadioButton();
        initDisplay();
    }
    
	/**
	 * Caches every widget reference that the later methods read, so it must run after
	 * setContentView and before initCommon.
	 */
	public void getView() {
		
        widgetRbtn1 = (RadioButton)findViewById(R.id.widgetColor1RBtn);
        widgetRbtn2 = (RadioButton)findViewById(R.id.widgetColor2RBtn);
        widgetRbtn3 = (RadioButton)findViewById(R.id.widgetColor3RBtn);
        widgetRbtn4 = (RadioButton)findViewById(R.id.widgetColor4RBtn);
        
        dateRbtn1 = (RadioButton)findViewById(R.id.dateColor1RBtn);
        dateRbtn2 = (RadioButton)findViewById(R.id.dateColor2RBtn);
        dateRbtn3 = (RadioButton)findViewById(R.id.dateColor3RBtn);
        dateRbtn4 = (RadioButton)findViewById(R.id.dateColor4RBtn);
        
        tempRbtn1 = (RadioButton)findViewById(R.id.tempColor1RBtn);
        tempRbtn2 = (RadioButton)findViewById(R.id.tempColor2RBtn);
        tempRbtn3 = (RadioButton)findViewById(R.id.tempColor3RBtn);
        tempRbtn4 = (RadioButton)findViewById(R.id.tempColor4RBtn);
        tvSettingLabel = (TextView)findViewById(R.id.tvSettingLabel);
        tvColorLabel = (TextView)findViewById(R.id.tvColorLabel);
        tvDateColorLabel = (TextView)findViewById(R.id.tvDateColorLabel);
        tvTempColorLabel = (TextView)findViewById(R.id.tvTempColorLabel);
        tvWidgetColorLabel = (TextView)findViewById(R.id.tvWidgetColorLabel);
        btnFinish = (Button)findViewById(R.id.btnFinish);
        btnCancel = (Button)findViewById(R.id.btnCancel);
        
        tvRegion = (TextView)findViewById(R.id.tvRegion);
        spinnerRegion = (Spinner)findViewById(R.id.spinnerRegion);
         
	}
	
    /**
     * getPref sets Global.language to ENG, so whenever this follows getPref, as it does in
     * initCommon, the English branch runs. Either branch replaces the spinner adapter.
     */
    public void initDisplay() {
        
        if (Global.language == Global.ENG) {
            
            tvSettingLabel.setText("Settings");
            tvColorLabel.setText("Color");
            tvDateColorLabel.setText("Date Background Color");
            tvTempColorLabel.setText("Temperature Background Color");
            tvWidgetColorLabel.setText("Widget Background Color");
            
            btnFinish.setText("Save");
            btnCancel.setText("Cancel");
            
            tvRegion.setText("Region");
            
            createSpinnerRegion(Global.ENG);
           
        }
        else {
            tvSettingLabel.setText("設置");
            tvColorLabel.setText("顏色");
            tvDateColorLabel.setText("日期背景顏色");
            tvTempColorLabel.setText("氣溫背景顏色");
            tvWidgetColorLabel.setText("Widget背景顏色");
            
            btnFinish.setText("儲存");
            btnCancel.setText("取消");
            tvRegion.setText("地區");
            
            createSpinnerRegion(Global.CHN);
        }
        
        // Setting a new adapter resets the selection, so the saved position is applied afterwards;
        // Global.cityID is an index into the region array and is 0 when nothing is stored.
        spinnerRegion.setSelection(Global.cityID);
        
    }
	
	
	/**
	 * Checks the button that matches each saved number; a value outside 1 to 4 checks nothing, and
	 * that group stays as it was.
	 */
	public void initRadioButton() {
	    
        if (colorDate == 1)
            dateRbtn1.setChecked(true);
        else if (colorDate == 2)
            dateRbtn2.setChecked(true);
        else if (colorDate == 3)
            dateRbtn3.setChecked(true);
        else if (colorDate == 4)
            dateRbtn4.setChecked(true);
        

        if (colorTemp == 1)
            tempRbtn1.setChecked(true);
        else if (colorTemp == 2)
            tempRbtn2.setChecked(true);
        else if (colorTemp == 3)
            tempRbtn3.setChecked(true);
        else if (colorTemp == 4)
            tempRbtn4.setChecked(true);
        
        
        if (colorWidget == 1)
            widgetRbtn1.setChecked(true);
        else if (colorWidget == 2)
            widgetRbtn2.setChecked(true);
        else if (colorWidget == 3)
            widgetRbtn3.setChecked(true);
        else if (colorWidget == 4)
            widgetRbtn4.setChecked(true);
	    
	}
	
	/**
	 * Takes the clicked view, the signature that layout onClick handlers need. In each group the
	 * first checked button sets the value; if none is checked, the value loaded by getPref is
	 * kept. The preferences are committed before the WeatherReader service is started.
	 */
	public void doFinish(View target) {
        
        if (dateRbtn1.isChecked())
            colorDate = 1;
        else if (dateRbtn2.isChecked())
            colorDate = 2;
        else if (dateRbtn3.isChecked())
            colorDate = 3;
        else if (dateRbtn4.isChecked())
            colorDate = 4;
        
        if (tempRbtn1.isChecked())
            colorTemp = 1;
        else if (tempRbtn2.isChecked())
            colorTemp = 2;
        else if (tempRbtn3.isChecked())
            colorTemp = 3;
        else if (tempRbtn4.isChecked())
            colorTemp = 4;
        
        if (widgetRbtn1.isChecked())
            colorWidget = 1;
        else if (widgetRbtn2.isChecked())
            colorWidget = 2;
        else if (widgetRbtn3.isChecked())
            colorWidget = 3;
        else if (widgetRbtn4.isChecked())
            colorWidget = 4;
        
        Global.cityID = spinnerRegion.getSelectedItemPosition();
        
        storePref();
        getWeatherHTML();
        finish();
        
    }
    
    /**
     * Closes without storing, so the next time the screen opens it shows the stored values again.
     */
    public void doCancel(View target) {
        finish();
    }
    
    /**
     * Missing keys fall back to defaults: date colour 1, temperature colour 2, widget colour 1 and
     * region 0. Global.language is set to ENG on every call, whatever else is stored.
     */
    public void getPref() { 
        SharedPreferences myPrefs = getSharedPreferences ("myPrefs", 
                Context.MODE_PRIVATE);
        
        colorDate = myPrefs.getInt("colordate", 1);
        colorTemp = myPrefs.getInt("colortemp", 2);
        colorWidget = myPrefs.getInt("colorwidget", 1);
        Global.cityID = myPrefs.getInt("city", 0);
        
        Global.language = Global.ENG;
        
    } 
    
    /**
     * Uses the same file name and keys as getPref, so a save followed by a load restores the same
     * values; commit writes synchronously before it returns.
     */
    public void storePref() { 
        SharedPreferences myPrefs = getSharedPreferences ("myPrefs", 
                                                    Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        
        editor.putInt("colordate", colorDate);
        editor.putInt("colortemp", colorTemp);
        editor.putInt("colorwidget", colorWidget);
        editor.putInt("city", Global.cityID);
        
        editor.commit();
    } 

    /**
     * Starts WeatherReader with an explicit intent and no extras; if the service is already
     * running, Android delivers another start request to it rather than creating a second
     * instance.
     */
    public void getWeatherHTML() {
        Intent intent = new Intent(this, WeatherReader.class);
        startService(intent);
    }
    
    /**
     * The list and the prompt are chosen from Global.language: R.array.region for ENG and
     * R.array.region_chn otherwise. A stored index therefore means the same region only if both
     * arrays list the regions in the same order.
     */
    public void createSpinnerRegion(int defaultLang) {
                   
       int regionArray;
       if (Global.language == Global.ENG)
           regionArray = R.array.region;
       else
           regionArray = R.array.region_chn;
       
       ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
               regionArray, android.R.layout.simple_spinner_item);

       // Specify the layout to use when the list of choices appears
       adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

       spinnerRegion.setAdapter(adapter);
       
       if (Global.language == Global.ENG)
       spinnerRegion.setPrompt("Select Region");
       else
           spinnerRegion.setPrompt("選擇地區");
          
   }
	
}
