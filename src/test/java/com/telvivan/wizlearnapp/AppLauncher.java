package com.telvivan.wizlearnapp;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app the way a launcher does (Robolectric is its host here) and lets it run on its own
 * against the stand-in server, printing each screen it reaches and saving a screenshot of it in
 * target/screens. Run: mvn test -Dtest=AppLauncher (with the stand-in server started).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		AppHost host = new AppHost().start(launcher);
		int count = 0;
		Activity shown = null;
		String texts = null;
		File file = null;
		// The loop runs until 8 s pass without a change. It never stops before a first screen has
		// been seen, because shown starts as null.
		long quiet = 8000;
		long quietUntil = 0;
		while (System.currentTimeMillis() < quietUntil || shown == null) {
			String now = host.screen();
			if (host.current != shown || !now.equals(texts)) {
				if (host.current != shown) {
					shown = host.current;
					// A new activity gets a new numbered file, e.g. 03-MenuActivity.png. A change
					// of text on the same activity overwrites that file.
					file = new File("target/screens", String.format("%02d-%s.png", ++count, shown.getClass().getSimpleName()));
				}
				texts = now;
				System.out.println("SCREEN " + now);
				host.screenshot(file);
				System.out.println("  saved " + file);
				quietUntil = System.currentTimeMillis() + quiet;
			}
			host.run(500);
		}
		// The final shot is taken after the 8 quiet seconds, so it can differ from the last one
		// saved in the loop.
		host.screenshot(file); // the last screen as it settled
	}
}
