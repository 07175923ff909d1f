// Stand-in for Android's part in starting the app: Robolectric builds, starts and resumes App, then
// this prints what App shows and what reached the native core. Run: mvn test -Dtest=Launcher
package nativecore;

import android.app.ActionBar;

import com.e1c.mobile.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void launch() {
		App app = Robolectric.buildActivity(App.class).setup().get();
		ActionBar bar = app.getActionBar();
		System.out.println("App running: " + (App.sActivity == app) + ", in the foreground: " + app.isForeground);
		System.out.println("action bar: " + (bar != null && bar.isShowing() ? bar.getTitle() : "none"));
		System.out.println("native calls: " + NativeCore.log);
	}
}
