/*
 * Builds the start screen as a launch would, from the package manager's launch intent, and writes
 * its rows to standard output; JUnit only runs it, and it asserts nothing.
 */
package by.soldeto.comicsbook;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's start command. It starts the app from its launcher activity, on
 * mounted storage and a connected network, with the stand-in servers running, and prints the
 * start screen's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void start() {
		Device.mountStorage();
		Device.connect(true);
		// The launch intent names the launcher activity declared for the package, which is the
		// class name printed below.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		GroupSelector screen = Robolectric.buildActivity(GroupSelector.class, launch).setup().get();
		// Drains the main looper so work posted during setup has run before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) screen.findViewById(R.id.listMenu);
		System.out.println("Started " + launch.getComponent().getClassName() + ", rows:");
		// A ListView holds only its attached rows, so only those are printed.
		for (int i = 0; i < rows.getChildCount(); i++)
			System.out.println("  " + ((TextView) rows.getChildAt(i).findViewById(R.id.mainMenuTextView)).getText());
	}
}
