/*
 * Checks that App.sActivity and isForeground follow the activity's lifecycle, and that
 * notification extras in a launching intent reach NativeStoreNotification.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import nativecore.NativeCore;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppTest extends AppTestCase {
	@Test
	public void startsAndFollowsResumeAndPause() {
		assertSame(app, App.sActivity);
		assertTrue(app.isForeground);
		controller.pause();
		assertFalse(app.isForeground);
		controller.resume();
		assertTrue(app.isForeground);
	}

	@Test
	public void handsStartIntentToNative() {
		Intent intent = new Intent(app, App.class).putExtra("local", true).putExtra("text", "Hi").putExtra("base", "b");
		// Drops the calls from the App that the base class started, so only this launch is
		// checked.
		NativeCore.log.clear();
		Robolectric.buildActivity(App.class, intent).setup();
		// A missing title and missing data arrive as empty strings.
		assertEquals("[NativeStoreNotification(b, Hi, , , true)]", nativeCalls("NativeStore").toString());
	}
}
