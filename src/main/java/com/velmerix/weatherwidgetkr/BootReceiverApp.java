package com.velmerix.weatherwidgetkr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiverApp extends BroadcastReceiver {

  // launch the background service when the OS has been booted/re-booted.
  @Override
  public void onReceive(Context context, Intent bootintent)
  {
    // Implicit intent matched by action string only; the service's manifest filter must declare
    // this exact action or nothing starts.
    Intent mServiceIntent = new Intent();        
    mServiceIntent.setAction("com.velmerix.weatherwidgetkr.BootService");
    context.startService(mServiceIntent);
  }
  
}
