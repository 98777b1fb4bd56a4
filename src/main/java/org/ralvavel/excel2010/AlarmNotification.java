/*
 * Re-arms a saved alarm without showing a screen: onCreate reads resource strings, starts a Loader
 * and finishes at once, and the Loader reads the alarm log file off the main thread. When the
 * saved record's set flag is 1, its date and time go to the alarm service so that the
 * display-notification action launches at that moment.
 */
package org.ralvavel.excel2010;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;

public class AlarmNotification extends Activity {
	
	/**
	 * Starts at the current time; only year through second are overwritten later, so the
	 * milliseconds of creation stay in the scheduled time.
	 */
	private Calendar calendarSave = Calendar.getInstance();
	public Boolean alarmIsSet = false;	
	private String NotifID, DispNotif, AlarmLogFile;
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		//load any resources needed
		NotifID = getResources().getString(R.string.PKG_NotifID);
		DispNotif = getResources().getString(R.string.PKG_DisplayNotif);
		AlarmLogFile = getResources().getString(R.string.AlarmLogFile);
		
		super.onCreate(savedInstanceState);
		//call async function to load data in background
        Loader loader = new Loader();
        loader.execute("load");
        // The activity finishes right away while the Loader keeps running, so the user sees
        // nothing.
        finish();
	}
	
	private class Loader extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {        	
        	// load the data asynchronously
        	return LoadAlarmData();
        }
        @Override
        protected void onPostExecute(String result) {
        	// nothing needed for post execute
        }
	}
	public String LoadAlarmData() {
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
			// The default record has eight zero fields, so the set flag reads as 0 and nothing is
			// scheduled.
			records = "0X0X0X0X0X0X0X0";
		} catch (IOException e2) {
			e2.printStackTrace();
			records = "0X0X0X0X0X0X0X0";
		}
		// if nothing was read, use the default record
		if (records == null) records = "0X0X0X0X0X0X0X0";
		// split string at the "X"
		String [] Records = records.split("X");
		// The record is eight X-separated integers: set flag, repeat code, year, zero-based
		// Calendar month, day, hour, minute and second. Field 1 is not read here, and only field 0
		// is parsed unless the flag is 1.
		int alarmset = Integer.valueOf(Records[0]);
		// only reschedule when the alarm is set
		if (alarmset == 1) {			
			calendarSave.set(Calendar.YEAR, Integer.valueOf(Records[2]));
			calendarSave.set(Calendar.MONTH, Integer.valueOf(Records[3]));
			calendarSave.set(Calendar.DAY_OF_MONTH, Integer.valueOf(Records[4]));
			calendarSave.set(Calendar.HOUR_OF_DAY, Integer.valueOf(Records[5]));
			calendarSave.set(Calendar.MINUTE, Integer.valueOf(Records[6]));
			calendarSave.set(Calendar.SECOND, Integer.valueOf(Records[7]));
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			Intent i = new Intent(DispNotif);
			i.putExtra(NotifID, 1);
			// Request code 0 with the same action matches the PendingIntent built in
			// DisplayNotification, so setting it replaces any alarm already set with an equal
			// PendingIntent.
			PendingIntent displayIntent = PendingIntent.getActivity(getBaseContext(), 0, i, 0);
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendarSave.getTimeInMillis(), displayIntent);				
		}
		return "loaded";
	}
}
