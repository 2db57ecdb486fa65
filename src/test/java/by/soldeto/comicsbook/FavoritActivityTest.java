/*
 * Exercises FavoritActivity over a favourites folder that holds two JPEGs written by Device.image.
 * It reuses OfflineActivityTest's helpers for swipes, the page selector, the star's background and
 * preparing the folder. The screen is opened from the start screen's third row, so it receives the
 * same intent the app would give it. The tests cover paging, the empty folder, the star toggle,
 * sharing, zoom and deleting all.
 */
package by.soldeto.comicsbook;

import static by.soldeto.comicsbook.OfflineActivityTest.FAVORITES;
import static by.soldeto.comicsbook.OfflineActivityTest.background;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FavoritActivityTest {
	private FavoritActivity favorites;
	private String[] names;

	/** Two favourites, opened from the start screen's "Избранные" row. */
	@Before
	public void open() {
		Device.mountStorage();
		// The start screen is built before the images are written, so the favourites folder they
		// go into already exists.
		GroupSelector screen = Robolectric.buildActivity(GroupSelector.class).setup().get();
		Device.image(FAVORITES, "a.jpg", 40, 30);
		Device.image(FAVORITES, "b.jpg", 50, 30);
		// names keeps the folder's own listing order; the tests rely on names[0] being the image
		// shown first.
		names = new File(Environment.getExternalStorageDirectory() + FAVORITES).list();
		ListView rows = (ListView) screen.findViewById(R.id.listMenu);
		Device.waitFor(() -> rows.getChildCount() == 3);
		// performItemClick takes the row view, its position and its id; position 2 is the
		// Избранные row.
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		favorites = Robolectric.buildActivity(FavoritActivity.class, shadowOf(screen).getNextStartedActivity())
				.setup().get();
	}

	private String page() {
		return ((Button) favorites.findViewById(R.id.FavoritPageButton)).getText().toString();
	}

	@Test
	public void pagesBySwipesAndTheSelector() {
		View swipeViewer = favorites.findViewById(R.id.FavoritSwipeViewer);
		assertTrue(Device.showsBanner(favorites.findViewById(R.id.FavoritLayout)));
		assertEquals("1/2", page());
		// Example: a drag from x=100 to x=250 moves right, toward the previous image, which on
		// page 1 only gives the first-image toast. A drag from 300 to 150 moves left, to the next
		// image.
		OfflineActivityTest.touch(swipeViewer, 100, 250);
		assertEquals("Это первое изображение.", ShadowToast.getTextOfLatestToast());
		OfflineActivityTest.touch(swipeViewer, 300, 150);
		assertEquals("2/2", page());
		OfflineActivityTest.touch(swipeViewer, 300, 150);
		assertEquals("Это последнее изображение.", ShadowToast.getTextOfLatestToast());
		View pageButton = favorites.findViewById(R.id.FavoritPageButton);
		OfflineActivityTest.pageSelector(pageButton, "1", "1");
		assertEquals("1/2", page());
		// Entries past the last page, an empty entry and zero are tried after a valid one. The
		// closing swipe shows the screen is back on page 1.
		OfflineActivityTest.pageSelector(pageButton, "5", "2");
		OfflineActivityTest.pageSelector(pageButton, "", "1");
		OfflineActivityTest.pageSelector(pageButton, "0", "1");
		OfflineActivityTest.touch(swipeViewer, 100, 250);
		assertEquals("Это первое изображение.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyFolderKeepsThePanelOnATapAndAShortExtensionOpens() {
		OfflineActivityTest.empty(FAVORITES, names);
		// The activity is rebuilt after each change to the folder, so it opens with the new
		// contents.
		favorites = Robolectric.buildActivity(FavoritActivity.class).setup().get();
		OfflineActivityTest.touch(favorites.findViewById(R.id.FavoritSwipeViewer), 200, 200);
		// On an empty folder a tap leaves the bottom panel shown, unlike the zoom tap in
		// sharesZoomsAndDeletesAll.
		assertEquals(View.VISIBLE, favorites.findViewById(R.id.FavoritPanelBottom).getVisibility());
		OfflineActivityTest.shortExtension(FAVORITES);
		favorites = Robolectric.buildActivity(FavoritActivity.class).setup().get();
		// After shortExtension the rebuilt screen counts exactly one image.
		assertEquals("1/1", page());
	}

	@Test
	public void starRemovesTheShownImageAndASecondTapAddsItBack() {
		View star = favorites.findViewById(R.id.FavoritStarButton);
		File shown = new File(Environment.getExternalStorageDirectory() + FAVORITES, names[0]);
		assertEquals(R.drawable.staronbtn, background(star));
		// The star's background follows whether the shown file exists: removing deletes it at
		// once, and the second tap writes it back.
		star.performClick();
		assertFalse(shown.exists());
		assertEquals(R.drawable.starbtn, background(star));
		star.performClick();
		assertTrue(shown.exists());
		assertEquals(R.drawable.staronbtn, background(star));
	}

	@Test
	public void sharesZoomsAndDeletesAll() {
		favorites.findViewById(R.id.FavoritShareButton).performClick();
		Intent share = shadowOf(favorites).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The stream shared is the favourite file itself, at its own path, and it is the first
		// listed name.
		assertEquals(Environment.getExternalStorageDirectory() + FAVORITES + names[0],
				((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

		OfflineActivityTest.touch(favorites.findViewById(R.id.FavoritSwipeViewer), 200, 200);
		ImageView viewer = (ImageView) favorites.findViewById(R.id.FavoritViewer);
		assertEquals(View.VISIBLE, viewer.getVisibility());
		assertEquals(View.GONE, favorites.findViewById(R.id.FavoritPanelBottom).getVisibility());
		// The first Back only leaves the zoom view; the screen itself stays open.
		favorites.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, favorites.findViewById(R.id.FavoritPanelBottom).getVisibility());

		// Deleting all ends the process, so it runs inside exits. The folder remains afterwards
		// but is empty.
		assertTrue(Device.exits(() -> favorites.findViewById(R.id.Favoritdelallbutton).performClick()));
		assertEquals(0, new File(Environment.getExternalStorageDirectory() + FAVORITES).list().length);
	}
}
