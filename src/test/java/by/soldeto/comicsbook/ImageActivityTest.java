/*
 * Tests ImageActivity against the servers the run starts. The cases cover choosing a section from
 * the dialog shown at start, paging by swipes and by the page selector, the refresh buttons,
 * saving and sharing, the offline dialog and zoom. Images and pages load on other threads, so the
 * helpers wait on the activity's public fields and on its title text. Swipes reuse
 * OfflineActivityTest.touch: a drag to the left means next and a drag to the right means previous.
 */
package by.soldeto.comicsbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {
	private ImageActivity comics;

	@Before
	public void online() {
		Device.mountStorage();
		// Every test starts with storage mounted and Wi-Fi connected; offline cases switch the
		// network off before calling open.
		Device.connect(true);
	}

	private void open() {
		// An ACTION_MAIN intent with no extras opens the screen without a group.
		comics = Robolectric.buildActivity(ImageActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	private String text(int id) {
		return ((TextView) comics.findViewById(id)).getText().toString();
	}

	/** Picks the section and waits for its first image. */
	private void choose(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// The wait ends once the activity's CurrentImage field is no longer null, meaning the
		// section's first image has arrived.
		Device.waitFor(() -> comics.CurrentImage != null);
	}

	private void waitForTitle(String title) {
		// The title is shown in quotes with a trailing space, so the wait compares against that
		// exact form.
		Device.waitFor(() -> text(R.id.Trollfacename).equals("\"" + title + "\" "));
	}

	private void swipe(float downX, float upX) {
		OfflineActivityTest.touch(comics.findViewById(R.id.TrollfaceSwipeViewer), downX, upX);
	}

	private static String page(String address) throws Exception {
		try (Scanner in = new Scanner(new URL(address).openStream(), "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// page as one token.
			return in.useDelimiter("\\A").next();
		}
	}

	@Test
	public void aChosenSectionShowsItsFirstImageWithTitleAndLikes() throws Exception {
		open();
		ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.Button000).getParent();
		// All 47 section buttons share one parent, and every tag must be a section address ending
		// in a slash.
		assertEquals(47, buttons.getChildCount());
		for (int b = 0; b < buttons.getChildCount(); b++)
			assertTrue(buttons.getChildAt(b).getTag().toString().matches("http://troll-face\\.ru/\\w+/"));
		choose(R.id.Button000);
		// The swipe viewer must show the very Bitmap object held in CurrentImage.
		assertEquals(comics.CurrentImage, ((BitmapDrawable) ((ImageView) comics.findViewById(R.id.TrollfaceSwipeViewer)).getDrawable()).getBitmap());
		waitForTitle("Комикс 1, страница 1");
		String html = page("http://troll-face.ru/all/1/");
		// The like count is checked against the first vote_score marker on the same page, fetched
		// directly. The marker's index must equal the index of the marker followed by the count,
		// so the count is that element's text.
		assertEquals(html.indexOf("vote_score"), html.indexOf("vote_score\">" + text(R.id.Trollfacelikenumber) + "<"));
		assertEquals("1", text(R.id.Trollfacepagebtn));
		assertEquals("Все комиксы", text(R.id.Trollfacecatname));
		assertTrue(Device.showsBanner(comics.findViewById(R.id.TrollfacemainLayout)));
	}

	@Test
	public void swipesCrossPagesAndStopAfterTheLastPage() {
		open();
		choose(R.id.Button00);
		// Going back from the first comic on page 1 only gives a toast and leaves page at 1.
		swipe(100, 250);
		assertEquals("Это первый комикс.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, comics.page);
		// Example: in this section page 1 holds comics 1 to 6. The next swipe after comic 6 goes
		// to comic 1 of page 2, and back from there returns to comic 6 of page 1.
		for (int k = 2; k <= 6; k++) {
			swipe(300, 150);
			waitForTitle("Комикс " + k + ", страница 1");
		}
		swipe(300, 150);
		waitForTitle("Комикс 1, страница 2");
		assertEquals("2", text(R.id.Trollfacepagebtn));
		swipe(100, 250);
		waitForTitle("Комикс 6, страница 1");
		assertEquals("1", text(R.id.Trollfacepagebtn));

		comics.findViewById(R.id.Trollfacepagebtn).performClick();
		Dialog selector = ShadowDialog.getLatestDialog();
		EditText field = (EditText) selector.findViewById(R.id.pageedit);
		// An empty entry is set back to 1 and the selector stays open instead of loading.
		field.setText("");
		selector.findViewById(R.id.btnload).performClick();
		assertEquals("1", field.getText().toString());
		assertTrue(selector.isShowing());
		field.setText("3");
		selector.findViewById(R.id.btnload).performClick();
		waitForTitle("Комикс 1, страница 3");
		for (int k = 2; k <= 4; k++) {
			swipe(300, 150);
			waitForTitle("Комикс " + k + ", страница 3");
		}
		// On page 3 the last comic is number 4 and pagelast is set. A further next swipe changes
		// neither page nor i, and the viewer stays visible.
		assertTrue(comics.pagelast);
		swipe(300, 150);
		assertEquals(3, comics.page);
		assertEquals(4, comics.i);
		assertEquals(View.VISIBLE, comics.findViewById(R.id.TrollfaceSwipeViewer).getVisibility());
		swipe(100, 250);
		waitForTitle("Комикс 3, страница 3");
	}

	@Test
	public void aLostConnectionOrAMissingPageShowsTheInternetOffDialog() throws Exception {
		open();
		choose(R.id.Button000);
		Dialog sections = ShadowDialog.getLatestDialog();
		// The servers stop after the first image and before the next swipe, so that fetch fails
		// and a new dialog replaces the section one. finally restarts them even if the wait times
		// out.
		Device.servers("stop");
		try {
			swipe(300, 150);
			Device.waitFor(() -> ShadowDialog.getLatestDialog() != sections);
		} finally {
			Device.servers("start");
		}
		// Refresh in the offline dialog retries the same move and lands on comic 2.
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonrefrash).performClick();
		waitForTitle("Комикс 2, страница 1");

		comics.findViewById(R.id.Trollfacepagebtn).performClick();
		Dialog selector = ShadowDialog.getLatestDialog();
		((EditText) selector.findViewById(R.id.pageedit)).setText("9");
		selector.findViewById(R.id.btnload).performClick();
		Device.waitFor(() -> ShadowDialog.getLatestDialog() != selector);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.buttonrefrash) != null);
		assertEquals(View.INVISIBLE, comics.findViewById(R.id.Trollfaceloading).getVisibility());
	}

	@Test
	public void refreshesReloadThePageAndTheSectionButtonReopensTheDialog() {
		open();
		choose(R.id.Button01);
		// Both refresh buttons are tried in turn, and each must reload the image yet land on the
		// same first comic.
		for (int button : new int[] { R.id.Trollfacerefreshbtn, R.id.Trollfacecatrefbtn }) {
			Bitmap before = comics.CurrentImage;
			comics.findViewById(button).performClick();
			// References are compared: a reload gives a different Bitmap object even for the same
			// picture.
			Device.waitFor(() -> comics.CurrentImage != before);
			waitForTitle("Комикс 1, страница 1");
		}
		Dialog sections = ShadowDialog.getLatestDialog();
		comics.findViewById(R.id.Trollfacecatbtn).performClick();
		assertTrue(ShadowDialog.getLatestDialog() != sections);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.Button45) != null);
	}

	@Test
	public void savesAndSharesTheShownImage() {
		open();
		// Before any section is chosen there is no image, so save and share only show a toast.
		comics.findViewById(R.id.Trollfacesavebutton).performClick();
		assertEquals("Изображение не найдено!", ShadowToast.getTextOfLatestToast());
		comics.findViewById(R.id.Trollfacesharebutton).performClick();
		assertEquals("Нечего отправить!", ShadowToast.getTextOfLatestToast());

		choose(R.id.Button000);
		comics.findViewById(R.id.Trollfacesavebutton).performClick();
		File saved = new File(Environment.getExternalStorageDirectory() + "/Comicsbook/Cache/", "all-1-1.jpg.jpg");
		assertTrue(saved.exists());
		assertEquals("Сохранено в: " + saved.getPath(), ShadowToast.getTextOfLatestToast());
		// A saved image lands in the cache folder and is also passed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
		comics.findViewById(R.id.Trollfacesharebutton).performClick();
		// Sharing writes a separate shared.jpg in the same folder and sends that file, not the
		// saved one.
		File shared = new File(Environment.getExternalStorageDirectory() + "/Comicsbook/Cache/", "shared.jpg");
		assertTrue(shared.exists());
		Intent share = shadowOf(comics).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(shared.getPath(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

		// Menu item 2 opens the store page and item 3 ends the process; that exit also removes
		// shared.jpg.
		shadowOf(comics).clickMenuItem(2);
		assertEquals("market://details?id=by.soldeto.comicsbook", shadowOf(comics).getNextStartedActivity().getData().toString());
		assertTrue(Device.exits(() -> shadowOf(comics).clickMenuItem(3)));
		assertFalse(shared.exists());
		saved.delete();
		saved.getParentFile().delete(); // the cache folder is gone
		// With the cache folder deleted, sharing cannot write shared.jpg and shows the save-error
		// toast.
		comics.findViewById(R.id.Trollfacesharebutton).performClick();
		assertEquals("Ошибка сохранения!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineTheInternetOffDialogOffersRefreshWifiAndExit() {
		// The network is disconnected before open, so the first dialog is the offline one instead
		// of the sections.
		Device.connect(false);
		open();
		Dialog off = ShadowDialog.getLatestDialog();
		assertEquals(comics.getString(R.string.inetoff), ((TextView) off.findViewById(R.id.text)).getText().toString());
		off.findViewById(R.id.buttonwifi).performClick();
		// The Wi-Fi button opens the system Wi-Fi settings screen, identified by class name.
		assertEquals("com.android.settings.wifi.WifiSettings",
				shadowOf(comics).getNextStartedActivity().getComponent().getClassName());
		off.findViewById(R.id.buttonrefrash).performClick();
		// Refresh opens the section dialog even though the network entries still report no
		// connection.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.Button000) != null);
		assertTrue(Device.exits(() -> off.findViewById(R.id.inetexit).performClick()));
	}

	@Test
	public void aTapZoomsBackBringsThePanelsAndThenEnds() {
		open();
		choose(R.id.Button000);
		// A drag that starts and ends at the same x is a tap. It opens the zoom viewer with the
		// current bitmap and hides the bottom panel.
		swipe(200, 200);
		ImageView viewer = (ImageView) comics.findViewById(R.id.TrollfaceViewer);
		assertEquals(View.VISIBLE, viewer.getVisibility());
		assertEquals(comics.CurrentImage, ((BitmapDrawable) viewer.getDrawable()).getBitmap());
		assertEquals(View.GONE, comics.findViewById(R.id.TrollfacePanelBottom).getVisibility());
		back();
		assertEquals(View.VISIBLE, comics.findViewById(R.id.TrollfacePanelBottom).getVisibility());
		assertEquals(View.GONE, viewer.getVisibility());
		// A second Back, with no zoom open, ends the process.
		assertTrue(Device.exits(this::back));
	}

	private void back() {
		comics.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
