/*
 * Whenever this receiver gets a broadcast, it schedules the alarm-notification activity to start
 * so that the saved alarm can be re-armed.
 */
package org.ralvavel.excel2010;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class BootReceiver extends BroadcastReceiver{
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	String PKG_AlarmNotif = context.getResources().getString(R.string.PKG_AlarmNotif);
    	
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(PKG_AlarmNotif);
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);

        // The elapsed-realtime clock plus 15000 ms fires 15 seconds from now and wakes the device
        // if it is asleep.
        mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+15000, pi);
    }
}
