/*
 * Launches the main activity on a freshly installed app with Robolectric's native graphics and
 * lets pending work settle. It then draws the window's decor view into a bitmap and writes that
 * bitmap as a PNG, passing only if the written file is not empty.
 */
package com.braterio.pooplog2;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The README's "start the app" command: launches the app and saves a screenshot of its window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppTestSupport.freshInstall();

		activity_main activity = AppTestSupport.startMain().get();
		AppTestSupport.settle();

		View decor = activity.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so this relies on the window having been
		// laid out by the time settle returns.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));

		File png = new File("target/screenshots/start.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(png.length() > 0);
	}
}
