/*
 * Shared base for the app's Robolectric tests. It makes background tasks run inline, drains the
 * main looper after each action, and offers helpers that start MainActivity, drive its options
 * menu, read the URL the lesson WebView last loaded, launch whatever activity an intent resolves
 * to, and write or read the app's private record files. Subclasses call start() or launch() first,
 * then drive the UI and let idle() finish posted work before asserting.
 */
package org.ralvavel.excel2010;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the app's AsyncTasks in the order they are started, as its single background thread would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Base of the bundled lesson pages; tests append "N.html", where lessons are numbered from 1.
	 */
	static final String LESSONS = "file:///android_asset/www/lessons/";
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void runTasksInOrder() {
		// With Runnable::run each task's background work runs synchronously inside execute(), so
		// tasks finish in the order they were started.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void resetTasks() {
		// Clears the executor override so it does not carry into the next test.
		ShadowPausedAsyncTask.reset();
	}

	static void idle() {
		// Runs everything queued on the main looper, including callbacks posted by the tasks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MainActivity start() {
		// setup() takes the activity through create, start and resume, and idle() then runs the
		// work those steps posted. Every call builds a new activity on the same Application and
		// files, so a record written by an earlier activity is read by the next one.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	/** Opens the options menu from the title bar's menu button and picks an item. */
	static Dialog choose(MainActivity activity, int item) {
		activity.findViewById(R.id.menubtn).performClick();
		// The click only opens the menu, and this line dispatches the item as a tap would. The
		// returned dialog is simply the latest one, which is an older dialog if the item showed
		// none.
		shadowOf(activity).getOptionsMenu().performIdentifierAction(item, 0);
		idle();
		return ShadowDialog.getLatestDialog();
	}

	static WebView web(Activity activity) {
		return activity.findViewById(R.id.webViewLessons);
	}

	static String shown(Activity activity) {
		// Records every loadUrl call, including javascript: URLs, so after a style script runs
		// this returns the script and not the page.
		return shadowOf(web(activity)).getLastLoadedUrl();
	}

	/** Starts the activity that the manifest resolves the intent to, as the system would. */
	Activity launch(Intent intent) throws ClassNotFoundException {
		// resolveActivity returns null when no manifest entry matches, and this line then throws a
		// NullPointerException.
		String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		// Only create() runs, so the activity is never started or resumed.
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).create().get();
		idle();
		return activity;
	}

	void save(int file, String record) throws IOException {
		// Mode 0 is MODE_PRIVATE, which replaces any earlier contents. The file name comes from
		// the string resource.
		try (FileOutputStream out = app.openFileOutput(app.getString(file), 0)) {
			out.write(record.getBytes());
		}
	}

	String read(int file) throws IOException {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(app.openFileInput(app.getString(file))))) {
			// Only the first line is returned; every record is a single line.
			return in.readLine();
		}
	}
}
