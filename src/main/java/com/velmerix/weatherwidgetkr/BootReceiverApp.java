package com.velmerix.weatherwidgetkr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiverApp extends BroadcastReceiver {

  // launch the background service when the OS has been booted/re-booted.
  @Override
  public void onReceive(Context context, Intent bootintent)
  {
    // Matched by action string within this package; the service's manifest filter must declare
    // this exact action or nothing starts.
    Intent mServiceIntent = new Intent();        
    mServiceIntent.setAction("com.velmerix.weatherwidgetkr.BootService");
    mServiceIntent.setPackage(context.getPackageName());
    context.startService(mServiceIntent);
  }
  
}
