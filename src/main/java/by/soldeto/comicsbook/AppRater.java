/*
 * Keeps a launch counter and a never-ask flag in the private "apprater" preferences. app_launched
 * raises the count on each call and shows a three-button dialog once the count reaches the
 * threshold. Each of the dialog's handlers rewrites those same preferences, so the answer decides
 * every later call.
 */
package by.soldeto.comicsbook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches and, once there are enough of them, asks the user to rate the app. "Later"
 * starts the count again; rating or "never" stops the question for good.
 */
public class AppRater {
	private final static int LAUNCHES_UNTIL_PROMPT = 5;

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false))
			return;
		// Example: the fifth call stores 5 and prompts. If the dialog is closed without a button,
		// later calls store 6, 7 and so on and prompt each time, because the test is >= rather
		// than ==.
		int launchCount = prefs.getInt("launch_count", 0) + 1;
		// The count is written before the prompt, so a launch counts even if the dialog is never
		// answered.
		prefs.edit().putInt("launch_count", launchCount).commit();
		if (launchCount >= LAUNCHES_UNTIL_PROMPT)
			showRateDialog(context, prefs);
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.app_name))
				.setMessage("Если вам нравится приложение, пожалуйста, оцените его. Спасибо за поддержку!")
				.setPositiveButton("Оценить", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("dontshowagain", true).commit();
						// The flag is set before the store intent starts, so the question is not
						// asked again even if that intent cannot be handled.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
								+ context.getPackageName())));
					}
				})
				.setNeutralButton("Позже", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putInt("launch_count", 0).commit();
					}
				})
				.setNegativeButton("Никогда", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("dontshowagain", true).commit();
					}
				})
				.show();
	}
}
