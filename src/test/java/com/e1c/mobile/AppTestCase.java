/*
 * Base for the Robolectric tests. Before each test it clears NativeCore.log and takes a new App
 * through create, start and resume, keeping the App in app and its controller for later lifecycle
 * steps. idle runs queued main-looper work, and nativeCalls filters the log by prefix.
 */
package com.e1c.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import nativecore.NativeCore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts App as Android would, with an empty log of the native core's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected ActivityController<App> controller;
	protected App app;

	@Before
	public void startApp() {
		// The log is static, so without this it would carry calls from the previous test.
		NativeCore.log.clear();
		controller = Robolectric.buildActivity(App.class).setup();
		app = controller.get();
	}

	protected static void idle() {
		// Broadcasts and posted work run only when the main looper is idled; this runs everything
		// that is due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The calls that reached native whose text starts with prefix. */
	protected static List<String> nativeCalls(String prefix) {
		List<String> calls = new ArrayList<>();
		synchronized (NativeCore.class) {
			for (String call : NativeCore.log)
				if (call.startsWith(prefix))
					calls.add(call);
		}
		return calls;
	}
}
