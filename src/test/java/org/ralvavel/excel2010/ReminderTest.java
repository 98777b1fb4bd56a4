/*
 * Tests reminders end to end. The Reminder dialog schedules an RTC_WAKEUP alarm and writes the
 * alarm record, and reopening it shows or deletes that reminder. A fired alarm starts
 * DisplayNotification, which posts a notification and moves a repeating reminder forward. A boot
 * broadcast leads to AlarmNotification, which re-arms the saved reminder. Records are X-separated
 * fields: an active flag, the repeat kind (0 once, 1 daily, 2 weekly, 3 monthly), year, zero-based
 * month, day, hour, minute and a final 0.
 */
package org.ralvavel.excel2010;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class ReminderTest extends AppTest {
	/**
	 * Next year, so every date set with it is in the future whenever the tests run.
	 */
	private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE));
	}

	private static Dialog openReminder(MainActivity activity) {
		return choose(activity, R.id.alarm_options_menu_item);
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	/** Starts what the alarm's intent names, through the manifest. */
	private Object fire(ScheduledAlarm alarm) throws Exception {
		return launch(shadowOf(alarm.operation).getSavedIntent());
	}

	private static String record(Calendar when, int repeat) {
		// The month is Calendar's zero-based month, so 4 is May.
		return String.format("1X%dX%dX%dX%dX%dX%dX0", repeat, when.get(Calendar.YEAR), when.get(Calendar.MONTH),
				when.get(Calendar.DATE), when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
	}

	private static Calendar parse(String record) {
		String[] fields = record.split("X");
		// The final field, always 0 here, becomes the seconds.
		return new GregorianCalendar(Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]),
				Integer.parseInt(fields[5]), Integer.parseInt(fields[6]), Integer.parseInt(fields[7]));
	}

	@Test
	public void setShowAndDeleteAReminder() throws Exception {
		MainActivity activity = start();
		Dialog dialog = openReminder(activity);
		((DatePicker)dialog.findViewById(R.id.datePicker)).updateDate(YEAR, 4, 17);
		TimePicker time = dialog.findViewById(R.id.timePicker);
		// With a year and month 4, this gives the 17th of May at 14:05.
		time.setCurrentHour(14);
		time.setCurrentMinute(5);
		// Ticking repeat reveals the interval boxes, and weekly stores repeat kind 2.
		click(dialog, R.id.repeatCheck);
		click(dialog, R.id.weeklyCheck);
		click(dialog, R.id.btnSetAlarm);

		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// Compared in whole seconds, so leftover milliseconds do not matter.
		assertEquals(new GregorianCalendar(YEAR, 4, 17, 14, 5).getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
		assertEquals(app.getString(R.string.PKG_DisplayNotif), shadowOf(alarm.operation).getSavedIntent().getAction());
		// Active flag 1, weekly 2, then year, month 4, day 17, 14:05 and the final 0.
		assertEquals("1X2X" + YEAR + "X4X17X14X5X0", read(R.string.AlarmLogFile));

		Dialog reopened = openReminder(activity);
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.repeatLinear).getVisibility());
		String shown = ((TextView)reopened.findViewById(R.id.repeatInfo)).getText().toString();
		// Shown in 12-hour time with a month counted from 1: 14:05 becomes "2:05 PM", and month 4
		// becomes "5-17-".
		assertTrue(shown, shown.contains("2:05 PM") && shown.contains("5-17-" + YEAR) && shown.contains("Weekly"));

		click(reopened, R.id.btnCancelRepeat);
		assertNull(alarms().peekNextScheduledAlarm());
		// Deleting cancels the alarm and zeroes the active flag and the repeat kind.
		assertTrue(read(R.string.AlarmLogFile).startsWith("0X0X"));
	}

	@Test
	public void untickedRepeatSetsAOneShotReminder() throws Exception {
		MainActivity activity = start();
		Dialog dialog = openReminder(activity);
		click(dialog, R.id.repeatCheck);
		// A second click turns repeat off, which hides the intervals and unticks all three boxes.
		click(dialog, R.id.repeatCheck);
		assertEquals(View.GONE, dialog.findViewById(R.id.intervalLinear).getVisibility());
		for (int box : new int[] {R.id.dailyCheck, R.id.weeklyCheck, R.id.monthlyCheck}) {
			assertFalse(((CheckBox)dialog.findViewById(box)).isChecked());
		}
		click(dialog, R.id.btnSetAlarm);
		// A one-shot reminder is stored with repeat kind 0.
		assertTrue(read(R.string.AlarmLogFile).startsWith("1X0X"));
		String shown = ((TextView)openReminder(activity).findViewById(R.id.repeatInfo)).getText().toString();
		assertFalse(shown, shown.contains("repeats"));
	}

	@Test
	public void notificationOpensTheAppAndRepeatingReminderMovesOn() throws Exception {
		Calendar lastWeek = Calendar.getInstance();
		lastWeek.add(Calendar.DATE, -7);
		// A weekly reminder dated a week ago, so it is already due.
		save(R.string.AlarmLogFile, record(lastWeek, 2));
		launch(new Intent(app.getString(R.string.PKG_AlarmNotif)));
		// AlarmNotification scheduled the saved reminder, and starting what that alarm names runs
		// DisplayNotification.
		Object display = fire(alarms().getNextScheduledAlarm());
		assertTrue(display instanceof DisplayNotification);

		// The notification is posted with id 1.
		Notification notification = shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals(app.getString(R.string.notif_title), shadowOf(notification).getContentTitle().toString());
		assertTrue(shadowOf(notification).getContentText().toString().contains(app.getString(R.string.app_name)));
		assertTrue(launch(shadowOf(notification.contentIntent).getSavedIntent()) instanceof MainActivity);

		// Firing moved the weekly reminder to a future time and scheduled an alarm for exactly
		// that time.
		Calendar next = parse(read(R.string.AlarmLogFile));
		assertTrue(next.after(Calendar.getInstance()));
		assertEquals(next.getTimeInMillis() / 1000, alarms().getNextScheduledAlarm().triggerAtTime / 1000);
	}

	@Test
	public void eachRepeatMovesAPastReminderIntoTheFutureAndAOneShotIsCleared() throws Exception {
		Intent due = new Intent(app.getString(R.string.PKG_DisplayNotif)).putExtra(app.getString(R.string.PKG_NotifID), 1);
		// Each row is a repeat kind, the Calendar field it steps and the step size: 1 day, 7 days
		// or 1 month.
		int[][] steps = {{1, Calendar.DATE, 1}, {2, Calendar.DATE, 7}, {3, Calendar.MONTH, 1}};
		for (int[] step : steps) {
			Calendar past = Calendar.getInstance();
			past.add(Calendar.YEAR, -1);
			// Seconds are zeroed because the record keeps only minutes.
			past.set(Calendar.SECOND, 0);
			save(R.string.AlarmLogFile, record(past, step[0]));
			launch(due);
			Calendar next = parse(read(R.string.AlarmLogFile));
			Calendar previous = (Calendar)next.clone();
			previous.add(step[1], -step[2]);
			// The new time must be the first step after now: it is in the future, and one step
			// earlier is not. So a year-old daily reminder moves ahead by many days, not by just
			// one.
			assertTrue(next.after(Calendar.getInstance()) && !previous.after(Calendar.getInstance()));
			// Stepping keeps the minute of day.
			assertEquals(past.get(Calendar.MINUTE), next.get(Calendar.MINUTE));
			assertEquals(next.getTimeInMillis() / 1000, alarms().getNextScheduledAlarm().triggerAtTime / 1000);
		}

		// A one-shot reminder that fires clears the whole record to zeros and leaves no alarm.
		save(R.string.AlarmLogFile, record(Calendar.getInstance(), 0));
		launch(due);
		assertEquals("0X0X0X0X0X0X0X0", read(R.string.AlarmLogFile));
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void bootSchedulesTheSavedReminderAgain() throws Exception {
		Calendar when = new GregorianCalendar(YEAR, 2, 3, 8, 30);
		save(R.string.AlarmLogFile, record(when, 0));
		// idle() delivers the broadcast to the boot receiver.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		ScheduledAlarm boot = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, boot.type);
		// The boot receiver does not schedule the reminder itself. It schedules an
		// elapsed-realtime alarm 15000 ms out, and the exact equality relies on the test clock not
		// moving in between.
		assertEquals(SystemClock.elapsedRealtime() + 15000, boot.triggerAtTime);

		// Firing that alarm starts AlarmNotification, which schedules the saved reminder at its
		// stored time.
		assertTrue(fire(boot) instanceof AlarmNotification);
		ScheduledAlarm reminder = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, reminder.type);
		assertEquals(when.getTimeInMillis() / 1000, reminder.triggerAtTime / 1000);
		assertEquals(app.getString(R.string.PKG_DisplayNotif), shadowOf(reminder.operation).getSavedIntent().getAction());
	}

	@Test
	public void missingSaveFileMeansNoReminder() throws Exception {
		// With no alarm record, AlarmNotification schedules nothing, and the dialog hides the
		// saved-reminder section.
		launch(new Intent(app.getString(R.string.PKG_AlarmNotif)));
		assertNull(alarms().peekNextScheduledAlarm());
		Dialog dialog = openReminder(start());
		assertEquals(View.GONE, dialog.findViewById(R.id.repeatLinear).getVisibility());
	}
}
