/*
 * Shows a first-run dialog with a region spinner; pressing OK hands off to InitDialogListener,
 * which saves the choice. spinnerRegion is a static field that show assigns before
 * createSpinnerRegion and setSpinnerRegionPos use it, so those methods rely on show having run
 * first. show always uses ENG, so its Chinese branch is not taken.
 */
package com.velmerix.weatherwidgetkr;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class InitDialog {
	private static final String TAG = "InitDialog";
	
	public static Spinner spinnerRegion;
	
	public static void show(Context context)
	{
		// Fixed to ENG rather than read from Global.language, so the English title, layout and
		// region list are used.
		int defaultLang = Global.ENG;
		LayoutInflater li = LayoutInflater.from(context);
		
		String title;
		String OKbuttonText;
		
		View view;
		

		if ( defaultLang==Global.ENG ) {
			title = "Initial Setup";
			OKbuttonText = "OK";
			view = li.inflate(R.layout.initdialog_layout, null);
			
		} else {
			title = "首次設置";
			OKbuttonText = "確定";
			view = li.inflate(R.layout.initdialog_layout_chn, null);
				
		}

		//===========================Spinners Setup==============================

		spinnerRegion = (Spinner) view.findViewById(R.id.spinnerRegion);
		createSpinnerRegion(defaultLang, context);
		setSpinnerRegionPos( defaultLang );
        //===========================Dialog Setup================================
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(view);
        
        // The listener finds the spinner from the same view itself, so it does not depend on the
        // static field.
        InitDialogListener pl = new InitDialogListener(view, context,defaultLang);
        
        builder.setPositiveButton(OKbuttonText, pl);
        AlertDialog ad = builder.create();
        ad.show();
	}
	
	public static void createSpinnerRegion(int defaultLang, Context context) {
	
		int regionArray;
	   	// Any value other than ENG or SCH falls through to the traditional Chinese list.
	   	if ( defaultLang == Global.ENG ) {
	   		 regionArray = R.array.region;		
		} else if( defaultLang == Global.SCH ) {
			regionArray = R.array.region_sch;		
		} else {
			//defaultLang == Global.CHN
			regionArray = R.array.region_chn;	
			
		}

	   	ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,regionArray , android.R.layout.simple_spinner_item);
	   	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	   	spinnerRegion.setAdapter(adapter);
	
	   	if( defaultLang == Global.ENG ) {
		   	spinnerRegion.setPrompt("Select Region");
	   	} else if( defaultLang == Global.SCH ) {
	   		spinnerRegion.setPrompt("选择地区");
	   	} else {
	   		//defaultLang == Global.CHN
		    spinnerRegion.setPrompt("選擇地區");
	   	}
	}
	private static void setSpinnerRegionPos( int lang ) {
		// Always selects position 0, whatever lang is.
		spinnerRegion.setSelection(0);
	 }


}
