/*
 * Exercises OfflineActivity, the viewer for images on external storage, opened from the second row
 * of the start screen after three images of different widths are written to the cache folder.
 * Paging is checked through the counter button's text, such as 2/3, driven by synthetic touches
 * and by the page selector dialog. Other tests cover deletion, favourites, sharing and the zoom
 * viewer. The folder paths and background are shared with ImagePagerActivityTest.
 */
package by.soldeto.comicsbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OfflineActivityTest {
	/**
	 * Relative to the external storage root and joined by plain concatenation, so both slashes are
	 * needed.
	 */
	static final String CACHE = "/Comicsbook/Cache/";
	static final String FAVORITES = "/Comicsbook/Favorite/";
	private GroupSelector screen;
	private OfflineActivity downloaded;
	/**
	 * File.list gives no fixed order, so tests refer to names[i]; the counters asserted below
	 * assume the activity orders the files the same way.
	 */
	private String[] names;

	@Before
	public void fillTheCache() {
		Device.mountStorage();
		// The start screen exists before the images are written, but OfflineActivity is built only
		// in open, after them.
		screen = Robolectric.buildActivity(GroupSelector.class).setup().get();
		Device.image(CACHE, "a.jpg", 40, 30);
		Device.image(CACHE, "b.jpg", 50, 30);
		Device.image(CACHE, "c.jpg", 60, 30);
		names = new File(Environment.getExternalStorageDirectory() + CACHE).list();
	}

	/** From the start screen's "Загруженные" row. */
	private void open() {
		ViewGroup rows = (ViewGroup) screen.findViewById(R.id.listMenu);
		Device.waitFor(() -> rows.getChildCount() == 3);
		rows.getChildAt(1).findViewById(R.id.mainMenuTextView).performClick();
		// Each call builds a new OfflineActivity from the intent the row click started, so the
		// folder is read afresh.
		downloaded = Robolectric.buildActivity(OfflineActivity.class, shadowOf(screen).getNextStartedActivity())
				.setup().get();
	}

	private String page() {
		return ((Button) downloaded.findViewById(R.id.OfflinePageButton)).getText().toString();
	}

	/**
	 * A down and an up 100 ms apart at height 200, where upX minus downX decides the gesture: −150
	 * pages forward, +150 pages back, −50 does not page and 0 is a tap; the 400 ms idle runs what
	 * the view posted with a delay.
	 */
	static void touch(View view, float downX, float upX) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, downX, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, upX, 200, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	private void swipe(float downX, float upX) {
		touch(downloaded.findViewById(R.id.OfflineSwipeViewer), downX, upX);
	}

	/**
	 * The dialog closes only when the typed value is kept: with three pages, 3 is kept and closes,
	 * while 7 becomes 3 and both empty and 0 become 1, leaving the dialog open.
	 */
	static void pageSelector(View pageButton, String typed, String fieldAfter) {
		pageButton.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText field = (EditText) dialog.findViewById(R.id.pageedit);
		field.setText(typed);
		dialog.findViewById(R.id.btnload).performClick();
		assertEquals(fieldAfter, field.getText().toString());
		assertEquals(fieldAfter.equals(typed), !dialog.isShowing());
	}

	@Test
	public void opensOnTheLastFavouriteAndPagesBySwipesAndTheSelector() {
		// A favourite with the second name makes the activity open on 2/3.
		Device.image(FAVORITES, names[1], 10, 10);
		open();
		assertTrue(Device.showsBanner(downloaded.findViewById(R.id.offlineLayout)));
		assertEquals("2/3", page());
		swipe(300, 150);
		assertEquals("3/3", page());
		swipe(300, 150);
		assertEquals("Это последнее изображение.", ShadowToast.getTextOfLatestToast());
		swipe(100, 250);
		swipe(100, 250);
		assertEquals("1/3", page());
		swipe(100, 250);
		assertEquals("Это первое изображение.", ShadowToast.getTextOfLatestToast());
		swipe(300, 250);
		assertEquals("a swipe of 50 px does not page", "1/3", page());

		View pageButton = downloaded.findViewById(R.id.OfflinePageButton);
		pageSelector(pageButton, "3", "3");
		assertEquals("3/3", page());
		pageSelector(pageButton, "7", "3");
		pageSelector(pageButton, "", "1");
		pageSelector(pageButton, "0", "1");
		// Still on 3/3 after the three rejected entries, so one swipe back shows 2/3.
		swipe(100, 250);
		assertEquals("2/3", page());
	}

	@Test
	public void opensOnTheFirstImageWithoutFavourites() {
		open();
		assertEquals("1/3", page());
	}

	/** Deletes the given files from the folder. */
	static void empty(String folder, String[] names) {
		for (String name : names)
			new File(Environment.getExternalStorageDirectory() + folder, name).delete();
	}

	/** A file that is no image, with a short extension. */
	static void shortExtension(String folder) {
		try {
			Files.write(new File(Environment.getExternalStorageDirectory() + folder, "x.b").toPath(),
					"no image".getBytes());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void anEmptyFolderKeepsThePanelOnATapAndAShortExtensionOpens() {
		empty(CACHE, names);
		open();
		// Equal x is a tap; with no image it must not hide the bottom panel.
		swipe(200, 200);
		assertEquals(View.VISIBLE, downloaded.findViewById(R.id.OfflinePanelBottom).getVisibility());
		// Named x.b with text content, yet it still counts as one page.
		shortExtension(CACHE);
		open();
		assertEquals("1/1", page());
	}

	@Test
	public void deletesTheShownImageThenAll() {
		open();
		// The first shown image, names[0], is deleted and the counter drops to 1/2.
		downloaded.findViewById(R.id.Offlinedelbutton).performClick();
		assertEquals("Изображение удалено!", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory() + CACHE, names[0]).exists());
		assertEquals("1/2", page());
		assertTrue(Device.exits(() -> downloaded.findViewById(R.id.Offlinedelallbutton).performClick()));
		// Deleting all leaves the cache folder with no files.
		assertEquals(0, new File(Environment.getExternalStorageDirectory() + CACHE).list().length);
	}

	static int background(View button) {
		// Robolectric's drawable shadow keeps the resource id a drawable was inflated from, which
		// the tests compare with R.drawable ids.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	@Test
	public void starCopiesToFavouritesOrRemovesAndShareSendsTheFile() {
		open();
		View star = downloaded.findViewById(R.id.OfflineStarButton);
		File favorite = new File(Environment.getExternalStorageDirectory() + FAVORITES, names[0]);
		star.performClick();
		assertTrue(favorite.exists());
		assertEquals(R.drawable.staronbtn, background(star));
		star.performClick();
		assertFalse(favorite.exists());
		assertEquals(R.drawable.starbtn, background(star));

		downloaded.findViewById(R.id.OfflineShareButton).performClick();
		Intent share = shadowOf(downloaded).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Share sends the cache file itself, whose path is the storage root, CACHE and the shown
		// name.
		assertEquals(Environment.getExternalStorageDirectory() + CACHE + names[0],
				((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void aTapShowsTheZoomViewerTallImagesAtHalfSizeAndBackReturns() {
		// Only the tall image remains, so it is the one shown.
		for (String name : names)
			new File(Environment.getExternalStorageDirectory() + CACHE, name).delete();
		Device.image(CACHE, "tall.jpg", 100, 3000);
		open();
		touch(downloaded.findViewById(R.id.OfflineSwipeViewer), 200, 200);
		ImageView viewer = (ImageView) downloaded.findViewById(R.id.OfflineViewer);
		assertEquals(View.VISIBLE, viewer.getVisibility());
		assertEquals(View.GONE, downloaded.findViewById(R.id.OfflinePanelBottom).getVisibility());
		// 3000 px tall becomes 1500 px in the viewer, so tall images are halved.
		assertEquals(1500, ((BitmapDrawable) viewer.getDrawable()).getBitmap().getHeight());
		// Back first closes the viewer and brings back the panel, rather than leaving the
		// activity.
		downloaded.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, downloaded.findViewById(R.id.OfflinePanelBottom).getVisibility());
		assertEquals(View.GONE, viewer.getVisibility());
	}
}
