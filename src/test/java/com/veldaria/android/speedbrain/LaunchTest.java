package com.veldaria.android.speedbrain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class LaunchTest extends AppHarness {

	private Intent waitForNextScreen(Main main) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Intent next = shadowOf(main).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void firstLaunchOpensDidYouKnow() throws Exception {
		Main main = start(Main.class);
		assertEquals(DidYouKnow.class.getName(), waitForNextScreen(main).getComponent().getClassName());
	}
}
