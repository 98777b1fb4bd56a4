/*
 * Starts MainActivity, prints the lesson button's caption and the page it loaded, then draws the
 * whole window into a bitmap and writes it as a PNG under target/. Native graphics mode is what
 * makes draw() paint real pixels.
 */
package org.ralvavel.excel2010;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, the stand-in for a phone: mvn -B -q test -Dtest=Launch
 * MainActivity is created, started and resumed, its start-up tasks run, and its window is saved
 * to target/MainActivity.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTest {
	@Test
	public void launch() throws Exception {
		MainActivity activity = start();
		Button lessonBtn = activity.findViewById(R.id.lessonbtn);
		System.out.println("Showing lesson \"" + lessonBtn.getText() + "\" from " + shown(activity));

		View window = activity.getWindow().getDecorView();
		// Uses the decor view's size after setup; a zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/MainActivity.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window saved to target/MainActivity.png");
	}
}
