/*
 * Exercises the options menu. The title-bar button and the hardware menu key open the same four
 * items. The Settings radio buttons change the lesson text colour by loading a javascript: URL and
 * store the choice in the lesson record file. Info and Share start outside activities. The colour
 * is checked through the last URL the WebView loaded.
 */
package org.ralvavel.excel2010;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.RadioButton;

import java.io.IOException;

import org.junit.Test;

public class MenuTest extends AppTest {
	/**
	 * The script that the white-text radio button loads; BLACK_TEXT is the one the black-text
	 * button loads.
	 */
	private static final String WHITE_TEXT = "javascript:setStyles('lessonBlack','#000000')";
	private static final String BLACK_TEXT = "javascript:setStyles('lessonWhite','#FFFFFF')";

	private static String titles(Menu menu) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) titles.append(menu.getItem(i).getTitle()).append(' ');
		// Joins the titles with single spaces and trims the trailing one.
		return titles.toString().trim();
	}

	private static void finishLoading(MainActivity activity) {
		// Reports the current page as finished, which is when the app reapplies the saved colour.
		shadowOf(web(activity)).getWebViewClient().onPageFinished(web(activity), shown(activity));
	}

	@Test
	public void menuButtonAndMenuKeyShowTheOptions() {
		MainActivity activity = start();
		// No options menu exists until it is first opened.
		assertNull(shadowOf(activity).getOptionsMenu());
		activity.findViewById(R.id.menubtn).performClick();
		assertEquals("Settings Info Share Reminder", titles(shadowOf(activity).getOptionsMenu()));

		MainActivity other = start();
		other.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		other.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals("Settings Info Share Reminder", titles(shadowOf(other).getOptionsMenu()));
	}

	@Test
	public void textColourAppliesAtOnceAfterEveryLoadAndAfterRestart() throws IOException {
		MainActivity activity = start();
		Dialog settings = choose(activity, R.id.settings_options_menu_item);
		settings.findViewById(R.id.radio_white_text).performClick();
		assertEquals(WHITE_TEXT, shown(activity));
		// After white is chosen, the second field of the record becomes 1.
		assertEquals("1X1X0X0", read(R.string.LessonLogFile));
		activity.LoadURL(1);
		// Reloading the second lesson and finishing the load applies the white script again.
		finishLoading(activity);
		assertEquals(WHITE_TEXT, shown(activity));

		settings.findViewById(R.id.radio_black_text).performClick();
		assertEquals(BLACK_TEXT, shown(activity));
		// Leaves white as the saved choice so the restart below reads it.
		settings.findViewById(R.id.radio_white_text).performClick();

		MainActivity restarted = start();
		finishLoading(restarted);
		assertEquals(WHITE_TEXT, shown(restarted));
	}

	@Test
	public void savedColourIsReadBackAndOnlyWhiteIsReappliedOnLoad() throws IOException {
		// A second field of 0 means black: nothing is reapplied, so the last URL stays the page.
		save(R.string.LessonLogFile, "1X0X0X0");
		MainActivity black = start();
		finishLoading(black);
		assertEquals(LESSONS + "1.html", shown(black));
		assertTrue(((RadioButton)choose(black, R.id.settings_options_menu_item).findViewById(R.id.radio_black_text)).isChecked());

		// A second field of 7 is read back as white, the same as 1.
		save(R.string.LessonLogFile, "1X7X0X0");
		MainActivity other = start();
		finishLoading(other);
		assertEquals(WHITE_TEXT, shown(other));
		assertTrue(((RadioButton)choose(other, R.id.settings_options_menu_item).findViewById(R.id.radio_white_text)).isChecked());
	}

	@Test
	public void infoStoreButtonOpensTheStoreLink() {
		MainActivity activity = start();
		choose(activity, R.id.info_options_menu_item).findViewById(R.id.store).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link uses the market scheme with the app's package name.
		assertEquals("market://details?id=org.ralvavel.excel2010", store.getDataString());
	}

	@Test
	public void shareSendsTheAddressesThroughTheChooser() {
		MainActivity activity = start();
		choose(activity, R.id.share_options_menu_item);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text must contain the app name and both addresses from the string resources.
		for (int resource : new int[] {R.string.app_name, R.string.gcf_store, R.string.gcf_web}) {
			assertTrue(text, text.contains(activity.getString(resource)));
		}
	}
}
