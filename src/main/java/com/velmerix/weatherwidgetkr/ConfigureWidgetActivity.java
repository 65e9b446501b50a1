/*
 * Sets up a newly placed single-day weather widget. When it is launched with a valid widget id, it
 * draws the widget without weather data, starts WeatherReader to fetch data, and returns RESULT_OK
 * with that id. The static updateAppWidget reads the saved color choice into colorWidget and picks
 * one of four layouts from it. It fills in the temperature and icon only when the drawable id is
 * nonzero, and in that case it also stops WeatherReader. It then makes a tap open WeatherView,
 * pushes the views to the WeatherWidgetProvider widgets, and schedules a one-shot refresh
 * broadcast.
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

public class ConfigureWidgetActivity  extends Activity {
    private static String tag = "ConfigureWidgetActivity";
    /**
     * This is static and getPref rewrites it on each update, so the most recently saved color
     * choice decides the layout.
     */
    private static int colorWidget = 1; 

    /**
     * Stays 0 when no extras arrive. 0 is the value of INVALID_APPWIDGET_ID, so that case falls
     * into the invalid branch below.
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
            updateAppWidget(this, AppWidgetManager.getInstance(this), null, null, 0);

            // populate widget with real content
            getWeatherHTML();

            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            // The widget host needs RESULT_OK with this id to keep the new widget.
            setResult(RESULT_OK, resultValue);
            finish();
        }
    } 

    public static void updateAppWidget(Context context, 
            AppWidgetManager appWidgetManager, 
            String dayDesc,
            String temperature, 
            int cartoonDrawableID) {

        // color info
        getPref(context);

        // Color values other than 1 to 4 keep this first layout.
        int widgetLayout = R.layout.weather_widget1;

        if (colorWidget == 1) {
            widgetLayout = R.layout.weather_widget1;
        }
        else if (colorWidget == 2) {
            widgetLayout = R.layout.weather_widget2;
        }
        else if (colorWidget == 3) {
            widgetLayout = R.layout.weather_widget3;
        }
        else if (colorWidget == 4) {
            widgetLayout = R.layout.weather_widget4;
        }

        views = new RemoteViews(context.getPackageName(), widgetLayout);

        if (cartoonDrawableID != 0) {
            // The degree Celsius sign is appended, so "23" is shown as 23 followed by that sign.
            views.setTextViewText(R.id.tvTemp, temperature + "\u2103");
            views.setImageViewResource(R.id.imgWeather, cartoonDrawableID);
            
            // stop the service as job is done
            context.stopService(new Intent(context, WeatherReader.class));
        }
        
        // When user clicks on widget, run the WeatherView activity
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        
        ComponentName cn = new ComponentName("com.velmerix.weatherwidgetkr", 
                                             "com.velmerix.weatherwidgetkr.WeatherView"); 
        intent.setComponent(cn);        
        
        // This flag is required because the activity is started from outside any activity task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        // The same request code with an equal intent returns the existing PendingIntent, so
        // repeated updates reuse one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* no reqCode */, 
                intent, 0 /* flags */);
        
        views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);
        
        ComponentName thisWidget = new ComponentName(context, 
                                                     WeatherWidgetProvider.class);
        // Updating by ComponentName applies these views to every widget of this provider, not only
        // to mAppWidgetId.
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
        // 1200 seconds, so the refresh broadcast is due 20 minutes from now.
        Calendar alarmCal = Util.getTimeAfterInSecs(1200);

        Intent alarmIntent = new Intent(context, WidgetUpdateReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 
                                                      1, 
                                                      alarmIntent,
                                                      PendingIntent.FLAG_ONE_SHOT);

        // RTC uses wall-clock time and does not wake a sleeping device, so the broadcast waits
        // until the device next wakes.
        am.set(AlarmManager.RTC, alarmCal.getTimeInMillis(), pi);
    }

}
