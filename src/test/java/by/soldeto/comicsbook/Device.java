/*
 * Static helpers the tests share to put the emulated device into a known state. They mount
 * storage, replace the network entries, write JPEG files into app folders and start or stop the
 * servers the run uses. waitFor and runFor drive the main looper against real time. exits traps
 * System.exit and sets the shared exited flag, which a waitFor condition can poll while the action
 * is still running.
 */
package by.soldeto.comicsbook;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: the device as the app's users have it, and waiting on the app's own threads. */
final class Device {

	static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Wi-Fi and mobile entries with their type names, as on a phone; Wi-Fi connected when online. */
	static void connect(boolean online) {
		connect(online, false);
	}

	/** Both radios on; each connected or not. */
	static void connect(boolean wifi, boolean mobile) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing first makes each call replace the previous network set instead of adding to it.
		shadowOf(manager).clearAllNetworks();
		network(manager, ConnectivityManager.TYPE_WIFI, "WIFI", wifi);
		network(manager, ConnectivityManager.TYPE_MOBILE, "MOBILE", mobile);
	}

	private static void network(ConnectivityManager manager, int type, String name, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
		// newInstance takes no type name, so the name is written straight into the private field.
		ReflectionHelpers.setField(info, "mTypeName", name);
		// type + 100 gives each of the two networks its own id. setNetworkInfo makes the same info
		// come back when it is queried by type.
		shadowOf(manager).addNetwork(ShadowNetwork.newInstance(type + 100), info);
		shadowOf(manager).setNetworkInfo(type, info);
	}

	/**
	 * Stops or starts the stand-in servers: those that the test run started, whose class is
	 * outside Robolectric's class loader.
	 */
	static void servers(String call) throws ReflectiveOperationException {
		// call names a public static method with no arguments; the tests use "stop" and "start",
		// paired in try/finally.
		ClassLoader.getSystemClassLoader().loadClass("stubs.StubServers").getMethod(call).invoke(null);
	}

	/** True when admob() has added the ad stand-in's banner to the screen's layout. */
	static boolean showsBanner(View layout) {
		ViewGroup group = (ViewGroup) layout;
		// Only direct children are checked, so a banner nested deeper is not found.
		for (int i = 0; i < group.getChildCount(); i++)
			if (group.getChildAt(i) instanceof AdView)
				return true;
		return false;
	}

	/** Runs the main looper, its clock going on, until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Each round moves the looper clock on 50 ms and runs the tasks that fall due. It then
			// sleeps 10 ms of real time so other threads can post their results; the overall limit
			// is 15 real seconds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper, its clock going on, for the given real time. */
	static void runFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Example: runFor(2000) keeps idling in 50 ms steps until two real seconds have passed, so
		// looper time usually ends up well ahead of that.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Writes a JPEG of the given size, as the app's savers do. */
	static File image(String folder, String name, int width, int height) {
		File file = new File(Environment.getExternalStorageDirectory() + folder, name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The colour comes from the size, so images of different sizes differ in content as well
		// as in dimensions.
		bitmap.eraseColor(Color.rgb(width % 256, height % 256, 128));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return file;
	}

	static volatile boolean exited;

	/**
	 * True when the action calls System.exit, which is trapped: the call throws, and it counts
	 * even where the app's own code catches what it throws.
	 */
	static boolean exits(Runnable action) {
		SecurityManager before = System.getSecurityManager();
		exited = false;
		// checkPermission allows everything, so neither installing this manager nor restoring the
		// old one is refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				exited = true;
				throw new SecurityException("System.exit(" + status + ")");
			}

			@Override
			public void checkPermission(Permission permission) {
			}
		});
		try {
			action.run();
		} catch (RuntimeException e) {
			// Any other runtime failure is rethrown. One raised after a trapped exit is taken as
			// the exit itself.
			if (!exited)
				throw e;
		} finally {
			// The manager is restored in finally, so a failing action does not leave exits trapped
			// for later tests.
			System.setSecurityManager(before);
		}
		return exited;
	}
}
