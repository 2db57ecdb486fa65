/*
 * Checks the start screen GroupSelector: its three rows and the folders it creates, and which
 * screen each row or button opens. It also checks the exit dialog opened by Back and the ChangeLog
 * and AppRater dialogs shown at launch. Each test begins with a fresh activity whose main looper
 * has been idled. Activities built within one test share preferences, which the rater and
 * change-log checks rely on.
 */
package by.soldeto.comicsbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GroupSelectorTest {
	private GroupSelector screen;
	private ListView rows;

	@Before
	public void start() {
		Device.mountStorage();
		screen = Robolectric.buildActivity(GroupSelector.class).setup().get();
		// Idling runs the posted work that fills the list, so the rows exist before the tests read
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		rows = (ListView) screen.findViewById(R.id.listMenu);
	}

	private View row(int position) {
		return rows.getChildAt(position);
	}

	private Intent next() {
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void showsThreeRowsAndMakesTheFolders() {
		assertEquals(3, rows.getChildCount());
		String[] names = { "Comicsbook", "Загруженные", "Избранные" };
		int[] icons = { R.drawable.vkb_active, R.drawable.savedcb_active, R.drawable.starcb_active };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], ((TextView) row(i).findViewById(R.id.mainMenuTextView)).getText().toString());
			ImageView icon = (ImageView) row(i).findViewById(R.id.mainMenuImage);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			// Only the first row shows its side button. The hidden ones are INVISIBLE, so they
			// keep their space.
			assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, row(i).findViewById(R.id.mainMenuButton).getVisibility());
		}
		String root = Environment.getExternalStorageDirectory().toString();
		assertTrue(new File(root + "/Comicsbook/Favorite/").isDirectory());
		assertTrue(new File(root + "/Comicsbook/Cache/").isDirectory());
	}

	@Test
	public void rowsAndTheirTextOpenTheirScreens() {
		Class<?>[] screens = { ImagePagerActivity.class, OfflineActivity.class, FavoritActivity.class };
		for (int i = 0; i < 3; i++) {
			// Each row is opened twice, by an item click and by a click on its text, and both must
			// give the same screen and extra.
			rows.performItemClick(row(i), i, i);
			Intent byRow = next();
			row(i).findViewById(R.id.mainMenuTextView).performClick();
			Intent byText = next();
			for (Intent intent : new Intent[] { byRow, byText }) {
				assertEquals(screens[i].getName(), intent.getComponent().getClassName());
				assertEquals(i == 0 ? "-32563297" : null, intent.getStringExtra("Group_ID"));
			}
		}
		row(0).findViewById(R.id.mainMenuButton).performClick();
		Intent download = next();
		assertEquals(DownloaderActivity.class.getName(), download.getComponent().getClassName());
		assertEquals("-32563297", download.getStringExtra("Group_ID"));
	}

	private Dialog back() {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back is fed to onKeyDown directly, and the dialog it opens is taken as the latest one
		// shown.
		return ShadowDialog.getLatestDialog();
	}

	private void assertOpens(Dialog dialog, int button, String uri) {
		dialog.findViewById(button).performClick();
		assertEquals(uri, next().getData().toString());
	}

	@Test
	public void backOpensTheExitDialog() {
		Dialog dialog = back();
		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, dialog.findViewById(R.id.btnlogout).getVisibility());
		assertOpens(dialog, R.id.btnocenit, "market://details?id=by.soldeto.comicsbook");
		assertOpens(dialog, R.id.btnmoreapp, "market://search?q=pub:ExampleDev");
		assertOpens(dialog, R.id.btnbuy, "market://details?id=com.example.trollfacepaid");
		dialog.findViewById(R.id.btnystore).performClick();
		// The store button opens a second dialog, whose own buttons are checked before the first
		// dialog is used again.
		Dialog store = ShadowDialog.getLatestDialog();
		assertOpens(store, R.id.ystore_get, "http://m.store.yandex.ru/");
		assertOpens(store, R.id.ystore_button_buy, "market://details?id=com.example.trollfacepaid");
		dialog.findViewById(R.id.btnbacktosee).performClick();
		assertFalse(dialog.isShowing());
		// A new Back opens the dialog again, and its exit button ends the process.
		assertTrue(Device.exits(() -> back().findViewById(R.id.btnexit).performClick()));
	}

	@Test
	public void changeLogShowsOnTheFirstRunOnly() {
		// At the first launch the rater's count is 1, below its threshold, so the latest alert can
		// only be the change log.
		AlertDialog log = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(log.isShowing());
		assertTrue(shadowOf(log).getMessage().toString().contains("Версия 1.0"));
		log.dismiss();
		// reset clears the latest-dialog record, so a null afterwards means the second launch
		// showed no alert; the first launch already stored the version.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(GroupSelector.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private AlertDialog launchUntilAsked() {
		// Each pass looks for the rater's message in the latest alert. Otherwise it dismisses that
		// alert and launches once more, so ten passes cover the five launches the rater needs even
		// with the change log in the way.
		for (int launch = 0; launch < 10; launch++) {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			if (latest != null && latest.isShowing()
					&& shadowOf(latest).getMessage().toString().contains("оцените"))
				return latest;
			if (latest != null)
				latest.dismiss();
			Robolectric.buildActivity(GroupSelector.class).setup();
		}
		return null;
	}

	@Test
	public void raterAsksAfterEnoughLaunchesAndKeepsTheAnswer() {
		// Later resets the count to 0, so the very next launch (count 1) shows no alert.
		answer(launchUntilAsked(), DialogInterface.BUTTON_NEUTRAL);
		Robolectric.buildActivity(GroupSelector.class).setup();
		assertNull("later waits for more launches", ShadowAlertDialog.getLatestAlertDialog());
		// The next prompt comes only after five more launches. Rating sets the never-ask flag and
		// opens the store page.
		answer(launchUntilAsked(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=by.soldeto.comicsbook", next().getData().toString());
		// With the flag set, ten further launches show no rater dialog, so the loop returns null.
		assertNull("rated: never asked again", launchUntilAsked());
	}

	@Test
	public void raterNeverAsksAgainAfterNever() {
		answer(launchUntilAsked(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(launchUntilAsked());
	}

	private void answer(AlertDialog rate, int button) {
		rate.getButton(button).performClick();
		// Idling runs whatever the click posted before the dialog record is reset for the next
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.reset();
	}
}
