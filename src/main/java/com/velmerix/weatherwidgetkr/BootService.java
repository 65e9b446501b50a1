/*
 * Waits two minutes on a Timer thread after being started, then starts WeatherReader once and
 * shuts itself down. onCreate builds the timer and task that onStart schedules; the task's run
 * cancels the timer and calls stopSelf, so one start of the service leads to one fetch.
 */
package com.velmerix.weatherwidgetkr;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class BootService extends Service {

    private Timer     mTimer;
    private LogTask   mLogTask;
    private final long mDelay = 1000*120;            // wait 2 min after booted
    private final long mPeriod = 1000 * 60 * 30;     // every 30 minutes 
    private final String TAG = "BootService";
    

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is returned.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "created");
        mTimer = new Timer();
        mLogTask = new LogTask();
    }

    @Override
    public void onStart( Intent intent, int startId ) {
        super.onStart(intent, startId);
        Log.i(TAG, "started");
        // This is a single delayed run, 120000 ms from this call, not a repeating one.
        mTimer.schedule(mLogTask, mDelay);
    }

    
    // read weather info, then exit
    private class LogTask extends TimerTask {
        @Override
        public void run() {
            Log.i(TAG,"LogTask started");
            Intent intent = new Intent(BootService.this, WeatherReader.class);
            BootService.this.startService(intent);
            // Its one run is done: end the timer's thread and this service.
            mTimer.cancel();
            stopSelf();
        }
    }


}
