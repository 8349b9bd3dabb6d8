package com.veldaria.android.speedbrain;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command: launches the app as a phone does, with the brain service stand-in up, and
 * prints the screen it reaches once the splash is over. Not part of the test run.
 */
public class Launch extends AppHarness {

	@Test
	public void launch() throws Exception {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity screen = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class), launcher).setup().get();
		System.out.println("Splash: " + screen.getClass().getSimpleName());
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			next = shadowOf(screen).getNextStartedActivity();
		}
		assertNotNull("no screen after the splash", next);
		screen = open(next);
		TextView title = (TextView) screen.findViewById(R.id.header_title);
		System.out.println("Screen reached: " + screen.getClass().getSimpleName() + " (" + (title != null ? title.getText() : screen.getTitle()) + ")");
	}
}
