// Stand-in for the native core, which is not part of this project: Robolectric shadows of the
// native methods that the jobs call. Each call is recorded in one log that tests and the Launcher
// read, and printed.
package nativecore;

import com.e1c.mobile.App;
import com.e1c.mobile.BluetoothConnection;
import com.e1c.mobile.NfcNdefTagManager;
import com.e1c.mobile.PushNotificationService;
import com.e1c.mobile.TelephonyToolsImpl;
import com.e1c.mobile.UIView;
import com.e1c.mobile.Utils;
import com.e1c.mobile.common.NotificationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowView;

/**
 * Robolectric shadows replace static methods of the app's classes, and each replacement passes its
 * name and arguments to record, which formats them as one call string, appends it to the shared
 * log while holding the class lock, and prints it. Most replacements return nothing.
 * NativeCheckNotification returns true only for values in approvedNotifications, and
 * NativeLoadString returns the id it was given.
 */
public final class NativeCore {
	/** Each call as "name(arg, arg, ...)", in order. */
	public static final List<String> log = new ArrayList<>();
	/** The values that NativeCheckNotification approves. */
	public static final Set<String> approvedNotifications = new HashSet<>();

	public static synchronized void record(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0)
				call.append(", ");
			call.append(args[i] instanceof Object[] ? Arrays.toString((Object[]) args[i]) : String.valueOf(args[i]));
		}
		String line = call.append(')').toString();
		log.add(line);
		System.out.println("native: " + line);
	}

	@Implements(App.class)
	public static class ShadowApp extends ShadowActivity {
		@Implementation
		protected static void NativeOnPermission(long nativeCallback, boolean granted) {
			record("NativeOnPermission", nativeCallback, granted);
		}

		@Implementation
		protected static void onDownloadFinished(long id) {
			record("onDownloadFinished", id);
		}
	}

	@Implements(NotificationUtils.class)
	public static class ShadowNotificationUtils {
		@Implementation
		protected static void NativeProcessNotification(String base, String text, String title, String data, boolean local, boolean tapped) {
			record("NativeProcessNotification", base, text, title, data, local, tapped);
		}
	}

	@Implements(PushNotificationService.class)
	public static class ShadowPushNotificationService extends ShadowNotificationUtils {
		@Implementation
		protected static boolean NativeCheckNotification(String value, String base) {
			record("NativeCheckNotification", value, base);
			return approvedNotifications.contains(value);
		}

		@Implementation
		protected static void NativeStoreNotification(String base, String text, String title, String data, boolean local) {
			record("NativeStoreNotification", base, text, title, data, local);
		}
	}

	@Implements(BluetoothConnection.class)
	public static class ShadowBluetoothConnection {
		@Implementation
		protected static void onDeviceFound(long handle, String name, String address) {
			record("onDeviceFound", handle, name, address);
		}
	}

	@Implements(TelephonyToolsImpl.class)
	public static class ShadowTelephonyToolsImpl {
		@Implementation
		protected static void onSmsReceived(long handle, String address, String body, long time) {
			record("onSmsReceived", handle, address, body);
		}

		@Implementation
		protected static void onSmsSent(int id, String text, String[] phones) {
			record("onSmsSent", id, text, phones);
		}

		@Implementation
		protected static void onCallEvent(long handle, String number, int direction, int event, long startTime, long answerTime, long endTime) {
			record("onCallEvent", handle, number, direction, event);
		}
	}

	@Implements(UIView.class)
	public static class ShadowUIView extends ShadowView {
		@Implementation
		protected static void NativeOnAnimationEnd(long handle, boolean ended) {
			record("NativeOnAnimationEnd", handle, ended);
		}
	}

	@Implements(NfcNdefTagManager.class)
	public static class ShadowNfcNdefTagManager {
		@Implementation
		protected static void NativeOnActiveScanningShutDown(long obj) {
			record("NativeOnActiveScanningShutDown", obj);
		}

		@Implementation
		protected static void NativeOnNdefTagScanned(long obj, int size) {
			record("NativeOnNdefTagScanned", obj, size);
		}
	}

	@Implements(Utils.class)
	public static class ShadowUtils {
		@Implementation
		protected static String NativeLoadString(String id) {
			record("NativeLoadString", id);
			return id;
		}
	}
}
