/*
 * Drives DownloaderActivity, opened as the start screen's side button opens it and then logged in,
 * against the servers the run starts. The tests check several things: the chosen number of images
 * is written to the cache folder and scanned before the process exits, a failed fetch is retried,
 * and the count is capped at ten. They also check which toast refuses a start.
 */
package by.soldeto.comicsbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloaderActivityTest {
	private DownloaderActivity downloader;
	private SeekBar count;
	private final File cache = new File(Environment.getExternalStorageDirectory() + "/Comicsbook/Cache/");

	/** From the start screen's side button, then the login. */
	@Before
	public void open() {
		Device.mountStorage();
		Device.connect(true);
		// Logging out first keeps a token from an earlier test out of this login.
		Vkontakte.getInstance(RuntimeEnvironment.getApplication()).logOut();
		GroupSelector screen = Robolectric.buildActivity(GroupSelector.class).setup().get();
		ViewGroup rows = (ViewGroup) screen.findViewById(R.id.listMenu);
		// The start list fills on other threads, so the test waits for its three rows before
		// clicking the first row's button.
		Device.waitFor(() -> rows.getChildCount() == 3);
		rows.getChildAt(0).findViewById(R.id.mainMenuButton).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		downloader = Robolectric.buildActivity(DownloaderActivity.class, intent).setup().get();
		ImagePagerActivityTest.login();
		count = (SeekBar) downloader.findViewById(R.id.SaveCount);
	}

	private String text(int id) {
		return ((TextView) downloader.findViewById(id)).getText().toString();
	}

	@Test
	public void startSavesTheChosenNumberOfImagesThenEnds() {
		Device.connect(false, true); // Wi-Fi on but not connected, mobile data connected
		count.setProgress(3);
		cache.delete(); // nothing can be saved until it is back
		// The whole run sits inside exits because the activity ends the process when it finishes.
		// The final wait polls the exited flag.
		assertTrue(Device.exits(() -> {
			downloader.findViewById(R.id.Start).performClick();
			Device.runFor(2000);
			// Two seconds without the cache folder must show no count yet. Once the folder exists
			// again, saving goes on to 3 of 3.
			assertEquals("", text(R.id.SavedCount));
			cache.mkdirs();
			Device.waitFor(() -> text(R.id.SavedCount).equals("3/3"));
			Device.waitFor(() -> Device.exited);
		}));
		String[] saved = cache.list();
		Arrays.sort(saved);
		// Sorting removes any dependence on the folder's listing order before the names are
		// compared.
		assertEquals("[wall2998.jpg, wall2999.jpg, wall3000.jpg]", Arrays.toString(saved));
		for (String name : saved)
			assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(cache, name).getPath()));
	}

	@Test
	public void anImageThatCannotBeFetchedIsTriedAgain() throws Exception {
		count.setProgress(1);
		downloader.findViewById(R.id.Start).performClick();
		Thread.sleep(2000); // the wall's reply waits on the main looper
		// The servers stop after the wall reply has arrived but before the looper asks for the
		// image, so only the image fetch fails. finally restarts them so later tests are
		// unaffected.
		Device.servers("stop");
		try {
			shadowOf(Looper.getMainLooper()).idle(); // asks for the image
			Thread.sleep(1000);
		} finally {
			Device.servers("start");
		}
		// Only a retry made after the restart can finish the run, so an exit with exactly one file
		// shows the image was fetched again.
		assertTrue(Device.exits(() -> Device.waitFor(() -> Device.exited)));
		assertEquals(1, cache.list().length);
	}

	@Test
	public void theCountIsCappedAtTenWithTheFreeVersionToast() {
		count.setProgress(25);
		// setProgress(25) is held at 10, and the label shows 10 over the bar's maximum. The toast
		// appears only when tracking stops.
		assertEquals(10, count.getProgress());
		assertEquals("10/" + count.getMax(), text(R.id.ImagesForSaveText));
		shadowOf(count).getOnSeekBarChangeListener().onStopTrackingTouch(count);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ограничение бесплатной версии!"));
	}

	private void assertStartRefused(String toast) {
		downloader.findViewById(R.id.Start).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, downloader.findViewById(R.id.Start).getVisibility());
		assertEquals(0, cache.list().length);
	}

	@Test
	public void startRefusesZeroNoStorageAndNoNetwork() {
		assertStartRefused("Выбирите значение больше чем 0!");
		count.setProgress(2);
		Device.connect(false);
		assertStartRefused("Отсустствует подключение к сети интернет!");
		// The network is still off at this point, so this toast shows that storage is checked
		// before the network.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertStartRefused("SD карта отсутствует!");
	}

	@Test
	public void backCancelsByEndingTheProcess() {
		// Back is sent straight to onKeyDown, and the cancel can only be observed as a trapped
		// System.exit.
		assertTrue(Device.exits(() -> downloader.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
	}
}
