/*
 * Posts the reminder notification when the alarm fires, then schedules the next one. onCreate
 * reads resource strings, starts RepeatCheck in the background, and posts a notification under the
 * incoming id whose tap opens the main action with that same id. Meanwhile CheckAlarmData moves a
 * repeating alarm's saved date past the current time, re-arms it and writes the new date back, or
 * writes the all-zero record when the alarm does not repeat.
 */
package org.ralvavel.excel2010;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;

public class DisplayNotification extends Activity {	
	private Calendar calendarSave = Calendar.getInstance();
	private String NotifID, DispNotif, MainAct, AlarmLogFile;
	
	public void onCreate(Bundle savedInstanceState) {
		//load the resource values
		NotifID = getResources().getString(R.string.PKG_NotifID);
		DispNotif = getResources().getString(R.string.PKG_DisplayNotif);
		MainAct = getResources().getString(R.string.PKG_Main);
		AlarmLogFile = getResources().getString(R.string.AlarmLogFile);
		// The strings must be loaded before RepeatCheck starts, since CheckAlarmData uses the file
		// name, action and extra key from these fields.
		super.onCreate(savedInstanceState);	
		// perform the repeat check in background
		RepeatCheck repeatcheck = new RepeatCheck();
        repeatcheck.execute("check");
        // retrieve the NotifID from the extras
        int notifID = getIntent().getExtras().getInt(NotifID);		
		// launch main when notification is clicked
		Intent i = new Intent(MainAct);
		i.putExtra(NotifID, notifID);		    
	    // The PendingIntent to launch our activity
	    // if the user selects this notification
	    PendingIntent detailsIntent = PendingIntent.getActivity(this, 0, i, 0);
	    NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	    
	    // build the notification
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
	    
	    Resources res = getResources();
	    CharSequence from  = res.getString(R.string.notif_title);
	    CharSequence message =
	    String.format(res.getString(R.string.notif_content),
	    		res.getString(R.string.app_name));
	    builder.setContentIntent(detailsIntent)
	    		.setSmallIcon(R.drawable.small_icon)
	    		.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.icon))
	    		.setTicker("Time to Learn!")
	    		.setWhen(System.currentTimeMillis())
	    		.setAutoCancel(true)
	    		.setContentTitle(from)
	    		.setContentText(message);
	    		
	    Notification n = builder.build();		
		//insert the notification and set the ID
	    nm.notify(notifID, n);
	    //finish this activity
		this.finish();		
		
	}
	private class RepeatCheck extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {        	
        	// check the alarm data asynchronously
        	return CheckAlarmData();
        }
        @Override
        protected void onPostExecute(String result) {
        	// nothing needed for post execute
        }
	}
	// check for repeating alarm
	public String CheckAlarmData() {
		// load saved data from file
		String records = "";
		String FILENAME = AlarmLogFile;

		try {
			FileInputStream fis = openFileInput(FILENAME);
			InputStreamReader in = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(in);
			records = br.readLine();
			br.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			// Falling back to eight zero fields makes the repeat code 0, so the file is rewritten
			// with the default record and no alarm is set.
			records = "0X0X0X0X0X0X0X0";
		} catch (IOException e2) {
			e2.printStackTrace();
			records = "0X0X0X0X0X0X0X0";
		}
		// if nothing was read, use the default record
		if (records == null) records = "0X0X0X0X0X0X0X0";
		// split string at the "X"
		String [] Records = records.split("X");
		// Every field is parsed here, so a line with fewer than eight integers throws on the
		// background thread before anything is written.
		int alarmset = Integer.valueOf(Records[0]);
		int alarmrepeat = Integer.valueOf(Records[1]);
		// restore the saved alarm date
		calendarSave.set(Calendar.YEAR, Integer.valueOf(Records[2]));
		calendarSave.set(Calendar.MONTH, Integer.valueOf(Records[3]));
		calendarSave.set(Calendar.DAY_OF_MONTH, Integer.valueOf(Records[4]));
		calendarSave.set(Calendar.HOUR_OF_DAY, Integer.valueOf(Records[5]));
		calendarSave.set(Calendar.MINUTE, Integer.valueOf(Records[6]));
		calendarSave.set(Calendar.SECOND, Integer.valueOf(Records[7]));
		Calendar currentCal = Calendar.getInstance();
		// advance the date by the repeat interval until it lies in the future
		switch (alarmrepeat) {
			case 1:
				while (calendarSave.before(currentCal) || calendarSave.equals(currentCal)) calendarSave.add(Calendar.DATE, 1);
				break;
			case 2:
				while (calendarSave.before(currentCal) || calendarSave.equals(currentCal)) calendarSave.add(Calendar.DATE, 7);
				break;
			case 3:
				while (calendarSave.before(currentCal) || calendarSave.equals(currentCal)) calendarSave.add(Calendar.MONTH, 1);
				break;
		}
		
		// repeating alarm
		if (alarmrepeat != 0) {
			// store the advanced date
			records = String.format("%dX%dX%dX%dX%dX%dX%dX%d", alarmset, alarmrepeat,
					calendarSave.get(Calendar.YEAR), calendarSave.get(Calendar.MONTH), 
					calendarSave.get(Calendar.DAY_OF_MONTH), calendarSave.get(Calendar.HOUR_OF_DAY), 
					calendarSave.get(Calendar.MINUTE), calendarSave.get(Calendar.SECOND));
			// reset the alarm
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			Intent i = new Intent(DispNotif);
			i.putExtra(NotifID, 1);
			// Same action and request code as in AlarmNotification, so this replaces any alarm set
			// with an equal PendingIntent.
			PendingIntent displayIntent = PendingIntent.getActivity(getBaseContext(), 0, i, 0);
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendarSave.getTimeInMillis(), displayIntent);
		} else {
			// A one-shot alarm is cleared, so later reads see the set flag as 0.
			records = "0X0X0X0X0X0X0X0";
		}
		try {
			// MODE_PRIVATE overwrites the whole file with one line and no newline, which readLine
			// still returns in full.
			FileOutputStream fos = openFileOutput(FILENAME, Context.MODE_PRIVATE);
			fos.write(records.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "loaded";
	}
}
