package org.ralvavel.excel2010;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String LESSONS = "file:///android_asset/www/lessons/";

	@Before
	public void runTasksInOrder() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void resetTasks() {
		ShadowPausedAsyncTask.reset();
	}

	private MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void startShowsLessonOne() {
		MainActivity activity = start();
		assertEquals("1. Getting Around", ((Button)activity.findViewById(R.id.lessonbtn)).getText().toString());
		WebView web = activity.findViewById(R.id.webViewLessons);
		assertEquals(LESSONS + "1.html", shadowOf(web).getLastLoadedUrl());
	}
}
