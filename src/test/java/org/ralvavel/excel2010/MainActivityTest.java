/*
 * Checks MainActivity's lesson navigation: the lesson shown at start, picks from the lesson list
 * (also after rotation), horizontal swipes on the WebView that step forward or back and wrap
 * around, how the WebViewClient routes lesson, http and other URLs, and the offer to resume a
 * saved lesson. Page names count from 1, while LoadURL and list positions count from 0, so
 * LoadURL(2) and item 2 both show 3.html.
 */
package org.ralvavel.excel2010;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebViewClient;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends AppTest {

	/**
	 * The button's caption names the lesson currently shown.
	 */
	private static String lessonButton(MainActivity activity) {
		return ((Button)activity.findViewById(R.id.lessonbtn)).getText().toString();
	}

	private static void swipe(MainActivity activity, int fromX, int toX, int toY, long millis) {
		// Robolectric's WebView keeps a zero size through layout; a phone lays it out at least this big.
		ReflectionHelpers.setField(web(activity), "mRight", 320);
		ReflectionHelpers.setField(web(activity), "mBottom", 480);
		// Both events share one down time, and the up event is stamped millis later, so millis is
		// the swipe's duration. The down point is always at y=100, so toY adds vertical travel.
		long down = SystemClock.uptimeMillis();
		web(activity).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		web(activity).dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	@Test
	public void startShowsLessonOne() {
		MainActivity activity = start();
		assertEquals("1. Getting Around", lessonButton(activity));
		assertEquals(LESSONS + "1.html", shown(activity));
	}

	@Test
	public void lessonListLoadsPickAndIsRebuiltOnRotation() {
		// The controller is kept so a configuration change can be applied later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		MainActivity activity = controller.get();
		activity.findViewById(R.id.lessonbtn).performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.app_name), shadowOf(list).getTitle().toString());
		// Three lessons, which is also why swipes wrap at 3.html.
		assertEquals(3, list.getListView().getAdapter().getCount());

		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Rotation dismisses the open list and shows a new one, so the pick must go to the rebuilt
		// dialog.
		controller.configurationChange(landscape);
		AlertDialog rebuilt = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(list.isShowing());
		assertNotSame(list, rebuilt);
		assertTrue(rebuilt.isShowing());

		// Position 2 counts from 0, so it picks the third lesson.
		shadowOf(rebuilt).clickOnItem(2);
		assertEquals("3. Simple Formulas", lessonButton(activity));
		assertEquals(LESSONS + "3.html", shown(activity));
	}

	@Test
	public void quickLeftSwipeGoesToNextLesson() {
		MainActivity activity = start();
		// Moves 280 pixels right to left in 100 ms with no vertical travel, which advances from
		// lesson 1 to lesson 2.
		swipe(activity, 300, 20, 100, 100);
		assertEquals(LESSONS + "2.html", shown(activity));
		assertEquals("2. Entering Data", lessonButton(activity));
	}

	@Test
	public void swipesWrapAtBothEndsAndSlowOrVerticalMovesAreIgnored() {
		MainActivity activity = start();
		// A left-to-right swipe on lesson 1 wraps back to lesson 3, and the next right-to-left
		// swipe wraps from 3 to 1.
		swipe(activity, 20, 300, 100, 100);
		assertEquals(LESSONS + "3.html", shown(activity));
		swipe(activity, 300, 20, 100, 100);
		assertEquals(LESSONS + "1.html", shown(activity));

		// The same horizontal move over 500 ms is ignored. The next one also drops 200 pixels (y
		// 100 to 300) and is ignored too, so lesson 1 stays.
		swipe(activity, 300, 20, 100, 500);
		swipe(activity, 300, 20, 300, 100);
		assertEquals(LESSONS + "1.html", shown(activity));
	}

	@Test
	public void lessonLinksStayInTheAppAndWebLinksOpenOutside() {
		MainActivity activity = start();
		WebViewClient client = shadowOf(web(activity)).getWebViewClient();
		// Returning true means the app handled the URL: it loaded the lesson into the same WebView
		// and updated the button.
		assertTrue(client.shouldOverrideUrlLoading(web(activity), LESSONS + "2.html"));
		assertEquals(LESSONS + "2.html", shown(activity));
		assertEquals("2. Entering Data", lessonButton(activity));

		// An http link is handled as well, but by starting an ACTION_VIEW intent outside the app.
		assertTrue(client.shouldOverrideUrlLoading(web(activity), "http://www.example.org"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.org", browser.getDataString());
	}

	@Test
	public void otherUrlsAreLeftToTheWebView() {
		MainActivity activity = start();
		WebViewClient client = shadowOf(web(activity)).getWebViewClient();
		// An https URL returns false, which leaves it to the WebView. Nothing is started and no
		// lesson is loaded.
		assertFalse(client.shouldOverrideUrlLoading(web(activity), "https://example.org/page"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(LESSONS + "1.html", shown(activity));
	}

	@Test
	public void laterStartOffersToContinueTheSavedLesson() {
		MainActivity first = start();
		// Shows the third lesson, and idle() lets that position be saved before the next start.
		first.LoadURL(2);
		idle();

		MainActivity again = start();
		// The new activity already shows the saved 3.html while asking. The positive button keeps
		// that lesson and updates the button caption.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.loadlessontitle), shadowOf(prompt).getTitle().toString());
		assertEquals(LESSONS + "3.html", shown(again));
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("3. Simple Formulas", lessonButton(again));

		MainActivity third = start();
		// The saved lesson is still 3, so the prompt appears again, and its negative button
		// returns to lesson 1.
		Button restart = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Start at First Lesson", restart.getText().toString());
		restart.performClick();
		idle();
		assertEquals(LESSONS + "1.html", shown(third));
		assertEquals("1. Getting Around", lessonButton(third));
	}
}
