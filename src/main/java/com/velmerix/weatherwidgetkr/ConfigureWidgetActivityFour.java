/*
 * Sets up a newly placed four-slot weather widget. When it is launched with a valid widget id, it
 * draws the widget without weather data, starts WeatherReader, and returns RESULT_OK with that id.
 * The static updateAppWidget takes parallel temperature and drawable arrays and picks one of the
 * four four-slot layouts from the saved color choice. It fills the four temperature and icon slots
 * only when the first drawable id is nonzero, and in that case it also stops WeatherReader. It
 * then makes a tap open WeatherView, updates the WeatherWidgetProviderFour widgets, and arms a
 * one-shot WidgetUpdateReceiverFour broadcast.
 */
package com.velmerix.weatherwidgetkr;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;

public class ConfigureWidgetActivityFour  extends Activity {
    private static String tag = "ConfigureWidgetActivityFour";
    /**
     * This is static and getPref rewrites it on every update, so the latest saved choice picks the
     * layout.
     */
    private static int colorWidget = 1; 

    /**
     * Stays 0 without extras, which equals INVALID_APPWIDGET_ID and so takes the logging branch.
     */
    private int         mAppWidgetId = 0; 
    private static RemoteViews views;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, 
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Log.d(tag, "invalid app widget id");
        } else {

            // By default the widget should be blank
            
            int[] i = new int[2];

            // A new int[2] holds zeros, so cartoonDrawableID[0] is 0 and the fill step is skipped.
            // The null string arrays are never read on this path.
            updateAppWidget(this, AppWidgetManager.getInstance(this), null, null, i);

            // populate widget with real content
            getWeatherHTML();

            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            // The widget host keeps the new widget only when it gets RESULT_OK with its id.
            setResult(RESULT_OK, resultValue);
            finish();
        }
    } 

    public static void updateAppWidget(Context context, 
            AppWidgetManager appWidgetManager, 
            String dayDesc[],
            String temperature[], 
            int cartoonDrawableID[]) {

        // color info
        getPref(context);
        

        // Color values outside 1 to 4 keep this first layout.
        int widgetLayout = R.layout.weather_widget_four_1;

        if (colorWidget == 1) {
            widgetLayout = R.layout.weather_widget_four_1;
        }
        else if (colorWidget == 2) {
            widgetLayout = R.layout.weather_widget_four_2;
        }
        else if (colorWidget == 3) {
            widgetLayout = R.layout.weather_widget_four_3;
        }
        else if (colorWidget == 4) {
            widgetLayout = R.layout.weather_widget_four_4;
        }

        views = new RemoteViews(context.getPackageName(), widgetLayout);

                
        // Index 0 alone gates the fill. Once it is nonzero, indexes 0 through 3 of both arrays are
        // read, so each array must hold at least four entries.
        if (cartoonDrawableID[0] != 0) {
        
            // The degree Celsius sign is appended to each value, so "18" is shown as 18 followed
            // by that sign.
            views.setTextViewText(R.id.tvTemp1, temperature[0] + "\u2103");
            views.setImageViewResource(R.id.imgWeather1, cartoonDrawableID[0]);
            
            views.setTextViewText(R.id.tvTemp2, temperature[1] + "\u2103");
            views.setImageViewResource(R.id.imgWeather2, cartoonDrawableID[1]);
            
            views.setTextViewText(R.id.tvTemp3, temperature[2] + "\u2103");
            views.setImageViewResource(R.id.imgWeather3, cartoonDrawableID[2]);
            
            views.setTextViewText(R.id.tvTemp4, temperature[3] + "\u2103");
            views.setImageViewResource(R.id.imgWeather4, cartoonDrawableID[3]);
            
            // stop the service as job is done
            context.stopService(new Intent(context, WeatherReader.class));
        }
        
        // When user clicks on widget, run the WeatherView activity
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        
        ComponentName cn = new ComponentName("com.velmerix.weatherwidgetkr", 
                                             "com.velmerix.weatherwidgetkr.WeatherView"); 
        intent.setComponent(cn);        
        
        // This flag is needed because the launch comes from outside any activity task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        // Request code 0 with an equal intent gives back the existing PendingIntent on each
        // update.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* no reqCode */, 
                intent, 0 /* flags */);
        
        views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
        
        ComponentName thisWidget = new ComponentName(context, 
                                                     WeatherWidgetProviderFour.class);
        
        // The update goes to every widget of WeatherWidgetProviderFour, not only to mAppWidgetId.
        appWidgetManager.updateAppWidget(thisWidget, views);
        
        // reset alarm for auto refresh
        createAlarm(context);
    }


    public void getWeatherHTML() {

        // This will run in the background and updates the View when done
        Intent intent = new Intent(this, WeatherReader.class);
        
        startService(intent);
    }

    public static void getPref(Context context) {
        SharedPreferences mySharedPreferences = 
            context.getSharedPreferences("myPrefs", Activity.MODE_PRIVATE);

        // Falls back to 1 when the key was never saved.
        colorWidget = mySharedPreferences.getInt("colorwidget", 1);      
            
    }


    // alarm for refresh widget 
    private static void createAlarm(Context context) {
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // 1200 seconds, so the refresh is due in 20 minutes.
        Calendar alarmCal = Util.getTimeAfterInSecs(1200);

        Intent alarmIntent = new Intent(context, WidgetUpdateReceiverFour.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 
                                                      1, 
                                                      alarmIntent,
                                                      PendingIntent.FLAG_ONE_SHOT);

        // An RTC alarm runs on wall-clock time and does not wake the device.
        am.set(AlarmManager.RTC, alarmCal.getTimeInMillis(), pi);
    }

}
