/*
 * Compares the version name stored in the default preferences with the installed one. The
 * constructor reads the old value and then overwrites it, so a second ChangeLog made in the same
 * run already reports false from firstRun. getLogDialog reads the raw changelog text line by line
 * and uses it as the dialog's message.
 */
package by.soldeto.comicsbook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Tells whether this is the first run of the installed version, and shows what is new in it
 * (res/raw/changelog). The version seen is stored at once, so the next run is not a first run.
 */
public class ChangeLog {
	private static final String VERSION_KEY = "PREFS_VERSION_KEY";
	private final Context context;
	private final String lastVersion;
	private final String thisVersion;

	public ChangeLog(Context context) {
		this.context = context;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The empty default makes a fresh install differ from any non-empty installed version
		// name, so it counts as a first run.
		lastVersion = prefs.getString(VERSION_KEY, "");
		String version;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Without package info the name "?" is used; it is compared and stored like any other
			// version name.
			version = "?";
		}
		thisVersion = version;
		prefs.edit().putString(VERSION_KEY, thisVersion).commit();
	}

	public boolean firstRun() {
		return !lastVersion.equals(thisVersion);
	}

	public AlertDialog getLogDialog() {
		return new AlertDialog.Builder(context)
				.setTitle(R.string.changelog_title)
				.setMessage(readLog())
				.setPositiveButton(R.string.changelog_ok_button, null)
				.create();
	}

	private String readLog() {
		StringBuilder log = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.changelog), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null)
				log.append(line).append('\n');
			reader.close();
		} catch (IOException e) {
		}
		return log.toString();
	}
}
