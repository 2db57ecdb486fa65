/*
 * Drives ImagePagerActivity under Robolectric. The activity is opened from the first row of the
 * GroupSelector start screen with Vkontakte logged out, so every test starts at the login dialog.
 * Tests sign in by handing an OAuth redirect address straight to that dialog's WebViewClient. They
 * then move the ViewPager with swipeTo, which first waits for the wall to load far enough and then
 * for that page's image. Pages are matched to adapter positions through ViewPager's own
 * bookkeeping, so buttons and counters are read from the right child. OfflineActivityTest supplies
 * the storage paths and the background check.
 */
package by.soldeto.comicsbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {
	/**
	 * Kept so rotationKeepsThePostsAndThePage can recreate the activity; wall is then reassigned
	 * to the new instance.
	 */
	private ActivityController<ImagePagerActivity> controller;
	private ImagePagerActivity wall;
	/**
	 * The same singleton the activity uses, so its token and authorization state can be checked
	 * after a redirect.
	 */
	private Vkontakte vk;

	@Before
	public void openTheGroupRow() {
		Device.mountStorage();
		Device.connect(true);
		vk = Vkontakte.getInstance(RuntimeEnvironment.getApplication());
		// Clears any token, so the pager opens unauthorized and shows the VkDialog the tests log
		// in through.
		vk.logOut();
		GroupSelector screen = Robolectric.buildActivity(GroupSelector.class).setup().get();
		// The rows fill in after setup; clicking row 0 before all three exist would hit a null
		// child.
		Device.waitFor(() -> ((ViewGroup) screen.findViewById(R.id.listMenu)).getChildCount() == 3);
		((ViewGroup) screen.findViewById(R.id.listMenu)).getChildAt(0).findViewById(R.id.mainMenuTextView).performClick();
		// Robolectric records the started intent instead of launching it; building the pager from
		// it keeps whatever extras the row click put there.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		controller = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup();
		wall = controller.get();
	}

	/**
	 * Searches the whole decor view, since the WebView sits somewhere inside the dialog's layout;
	 * gives null when there is none, which would make redirect fail.
	 */
	static WebView webView(Dialog dialog) {
		return find((ViewGroup) dialog.getWindow().getDecorView());
	}

	/**
	 * Depth first in child order: the first WebView found wins, and a branch without one yields
	 * null so the loop goes on to the next child.
	 */
	private static WebView find(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof WebView)
				return (WebView) child;
			WebView inside = child instanceof ViewGroup ? find((ViewGroup) child) : null;
			if (inside != null)
				return inside;
		}
		return null;
	}

	/**
	 * Acts on the latest dialog only, so it reaches the login page only while no newer dialog has
	 * been shown; calling onPageStarted directly makes the dialog react as if its page had
	 * navigated to the address, with no page loading.
	 */
	static void redirect(String address) {
		WebView web = webView(ShadowDialog.getLatestDialog());
		shadowOf(web).getWebViewClient().onPageStarted(web, address, null);
	}

	static String login() {
		// nanoTime makes each token new, so the equality check in
		// loginKeepsTheTokenAndLoadsTheFirstPost cannot pass on a token left from an earlier run.
		String token = "token" + System.nanoTime();
		// The token travels in the fragment after #, with expires_in 86400 seconds and user_id 1.
		redirect("http://oauth.vk.com/blank.html#access_token=" + token + "&expires_in=86400&user_id=1");
		return token;
	}

	/**
	 * The pager's children are not kept in position order, and only pages near the current one are
	 * attached, so each child is mapped through ViewPager's private infoForChild, whose ItemInfo
	 * holds its adapter position; gives null when that page is not attached.
	 */
	private View page(int position) {
		ViewPager pager = (ViewPager) wall.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			Object info = ReflectionHelpers.callInstanceMethod(pager, "infoForChild",
					ReflectionHelpers.ClassParameter.from(View.class, pager.getChildAt(i)));
			if (info != null && (Integer) ReflectionHelpers.getField(info, "position") == position)
				return pager.getChildAt(i);
		}
		return null;
	}

	/**
	 * A page counts as shown once its image view has a drawable; before that, or while the page is
	 * detached, this is false.
	 */
	private boolean shown(int position) {
		View page = page(position);
		return page != null && ((ImageView) page.findViewById(R.id.image)).getDrawable() != null;
	}

	/**
	 * Looked up on every call so that after recreate it reads the new activity's pager; the
	 * waitFor lambdas re-run it on each check.
	 */
	private ViewPager pager() {
		return (ViewPager) wall.findViewById(R.id.pager);
	}

	/** Swipes to the page, as far as the wall has loaded, and waits until its image shows. */
	private View swipeTo(int position) {
		// ViewPager clamps setCurrentItem to the last item, so first wait until the wall has posts
		// up to this position.
		Device.waitFor(() -> pager().getAdapter().getCount() > position);
		// Without smooth scrolling the page becomes current at once rather than after an
		// animation.
		pager().setCurrentItem(position, false);
		Device.waitFor(() -> shown(position));
		return page(position);
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the drawable resource the view's background was made from, for comparison with
	 * R.drawable ids.
	 */
	private static int background(View page, int id) {
		return OfflineActivityTest.background(page.findViewById(id));
	}

	private File favorite(String name) {
		return new File(Environment.getExternalStorageDirectory() + OfflineActivityTest.FAVORITES, name);
	}

	@Test
	public void loginKeepsTheTokenAndLoadsTheFirstPost() {
		// Setup leaves the login dialog open, pointed at the OAuth authorize page.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof VkDialog && dialog.isShowing());
		assertTrue(shadowOf(webView(dialog)).getLastLoadedUrl().startsWith("http://oauth.vk.com/authorize?"));
		String token = login();
		assertTrue(vk.isAuthorized());
		assertEquals(token, vk._accessToken);
		// A successful redirect must also dismiss the dialog.
		assertFalse(dialog.isShowing());
		View first = swipeTo(0);
		assertTrue(Device.showsBanner(wall.findViewById(R.id.pagerlayout)));
		assertEquals("http://pp.vk.me/c1/wall3000.jpg", wall.imageUrls.get(0));
		// The counters on page 0 come from index 0 of the activity's lists, the same index as the
		// first image URL.
		assertEquals(wall.PhotoLikesCount.get(0), text(first, R.id.textlikes));
		assertEquals(wall.ComentsCount.get(0), text(first, R.id.textcoments));
	}

	@Test
	public void anErrorRedirectLeavesTheUserSignedOut() {
		// An error in the fragment instead of a token: nothing is stored, the dialog still closes,
		// and no wall request fills imageUrls.
		redirect("http://oauth.vk.com/blank.html#error=access_denied&error_reason=user_denied");
		assertFalse(vk.isAuthorized());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, wall.imageUrls.size());
	}

	@Test
	public void pagesSkipPostsWithoutAPhotoOrWithTheSamePhotoAndEndWithTheWall() {
		login();
		// Ids run down from 3000, so offsets 4, 7 and 9 are 2996, 2993 and 2991, the three gaps in
		// the list below; each swipe also waits for the adapter to grow, pulling in further posts.
		for (int position = 0; position < 8; position++)
			swipeTo(position);
		// Offsets 4 and 9 have no photo; offset 7 repeats the photo of offset 6.
		assertEquals("[3000, 2999, 2998, 2997, 2995, 2994, 2992, 2990]",
				wall.Wall_id.subList(0, 8).toString());
		// 30 posts: six without a photo, one repeat.
		for (int position = 8; position < 23; position++)
			swipeTo(position);
		// After the last page, wallpos is sampled twice, a second apart; a change would mean the
		// activity still requests past the end of the wall.
		Device.runFor(2000);
		int end = wall.wallpos;
		Device.runFor(1000);
		assertEquals(end, wall.wallpos);
		// 30 − 6 − 1 = 23, the positions 0 to 22 walked above.
		assertEquals(23, wall.imageUrls.size());
	}

	@Test
	public void aFailedImageIsTriedAgain() throws Exception {
		login();
		swipeTo(0);
		// Page 1's image must already show and page 2 must exist before the servers stop.
		Device.waitFor(() -> pager().getAdapter().getCount() > 2 && shown(1));
		Device.servers("stop");
		try {
			// The move to page 1 happens while the servers are stopped, so a neighbouring image
			// requested then fails; shown(2) after the restart needs it to be fetched again.
			pager().setCurrentItem(1, false);
			// Real time, not looper time, during which requests sent to the stopped servers fail.
			Thread.sleep(1000);
		} finally {
			// Restarts the servers even if the sleep is interrupted, so later tests find them
			// running.
			Device.servers("start");
		}
		Device.waitFor(() -> shown(2));
	}

	@Test
	public void rotationKeepsThePostsAndThePage() {
		login();
		swipeTo(2);
		List<String> urls = new ArrayList<>(wall.imageUrls);
		// recreate destroys and rebuilds the activity as on rotation, so the test must switch to
		// the new instance.
		wall = controller.recreate().get();
		// Compared as a prefix because the new activity may already have loaded more posts than
		// before.
		assertEquals(urls, wall.imageUrls.subList(0, urls.size()));
		assertEquals(2, pager().getCurrentItem());
		Device.waitFor(() -> shown(2));
	}

	@Test
	public void offlineTheRequestIsRetriedAfterSevenSeconds() {
		// The network is down when the login redirect arrives, so the first wall request fails and
		// nothing loads.
		Device.connect(false);
		login();
		assertEquals(0, wall.imageUrls.size());
		Device.connect(false, true); // mobile data, Wi-Fi on but not connected
		// Advances the main looper's clock seven seconds, which runs a retry posted with that
		// delay; swipeTo(0) then succeeds only if the retry fetched the wall.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		swipeTo(0);
	}

	@Test
	public void likeAndUnlikeShowTheRepliedCountAndLikingStarsTheImage() {
		login();
		View page = swipeTo(0);
		// The count before liking, parsed from the page, is the base for the +1 and for the later
		// return to it.
		int before = Integer.parseInt(text(page, R.id.textlikes));
		page.findViewById(R.id.likebutton).performClick();
		Device.waitFor(() -> text(page, R.id.textlikes).equals(Integer.toString(before + 1)));
		// Liking also turns the star on and writes the image into favourites, so a like implies a
		// save.
		assertEquals(R.drawable.lilkedbtn, background(page, R.id.likebutton));
		assertEquals(R.drawable.staronbtn, background(page, R.id.savebutton));
		assertTrue(favorite("wall3000.jpg").exists());
		page.findViewById(R.id.likebutton).performClick();
		Device.waitFor(() -> text(page, R.id.textlikes).equals(Integer.toString(before)));
		assertEquals(R.drawable.likebtn, background(page, R.id.likebutton));
	}

	@Test
	public void anErrorReplyShowsItsToast() {
		login();
		View page = swipeTo(0);
		// Changes the id the like request is sent with, so the reply is an error instead of a
		// count.
		wall.Wall_id.set(0, "1"); // a post that is no longer on the wall
		page.findViewById(R.id.likebutton).performClick();
		Device.waitFor(() -> "Ошибка...".equals(ShadowToast.getTextOfLatestToast()));
		// After the error the button keeps its unliked look and can be pressed again.
		assertEquals(R.drawable.likebtn, background(page, R.id.likebutton));
		assertTrue(page.findViewById(R.id.likebutton).isClickable());
	}

	@Test
	public void starSavesTheImageToFavouritesAndRemovesIt() {
		login();
		View page = swipeTo(0);
		page.findViewById(R.id.savebutton).performClick();
		assertTrue(favorite("wall3000.jpg").exists());
		assertEquals(R.drawable.staronbtn, background(page, R.id.savebutton));
		page.findViewById(R.id.savebutton).performClick();
		assertFalse(favorite("wall3000.jpg").exists());
		assertEquals(R.drawable.starbtn, background(page, R.id.savebutton));
		// File.delete removes a directory only when it is empty, so this relies on the second star
		// click having left nothing in the folder; saving then fails with the toast.
		favorite("").delete(); // the favourites folder is gone
		page.findViewById(R.id.savebutton).performClick();
		assertEquals("Ошибка добавления в избранные!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareDialogRepostsAndSendsTheImageOrItsLink() {
		login();
		View page = swipeTo(0);
		page.findViewById(R.id.sharebutton).performClick();
		// Each share click opens a new dialog, so its buttons are always taken from the latest
		// one.
		ShadowDialog.getLatestDialog().findViewById(R.id.ButtonRepost).performClick();
		Device.waitFor(() -> "Пост отправлен на вашу страницу...".equals(ShadowToast.getTextOfLatestToast()));

		page.findViewById(R.id.sharebutton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ButtonShare).performClick();
		// Sharing the image first writes it into the cache folder and sends that file rather than
		// the URL.
		File cached = new File(Environment.getExternalStorageDirectory() + OfflineActivityTest.CACHE, "wall3000.jpg");
		assertTrue(cached.exists());
		Intent image = shadowOf(wall).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, image.getAction());
		assertEquals("image/jpeg", image.getType());
		assertEquals(cached.getPath(), ((android.net.Uri) image.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

		page.findViewById(R.id.sharebutton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ButtonShareLink).performClick();
		// The link goes out through a chooser whose EXTRA_INTENT holds the text/plain intent,
		// while the image intent above is started directly.
		Intent link = (Intent) shadowOf(wall).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", link.getType());
		assertEquals("http://pp.vk.me/c1/wall3000.jpg", link.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void commentsOpenThePostsPage() {
		login();
		swipeTo(0).findViewById(R.id.comentsbutton).performClick();
		Dialog comments = ShadowDialog.getLatestDialog();
		assertTrue(comments instanceof VkDialog && comments.isShowing());
		assertEquals("http://m.vk.com/wall-32563297_3000", shadowOf(webView(comments)).getLastLoadedUrl());
	}

	@Test
	public void tappingTheImageZoomsItUntilATapOrBack() {
		login();
		View page = swipeTo(0);
		page.findViewById(R.id.image).performClick();
		ImageView zoom = (ImageView) wall.findViewById(R.id.TouchImage);
		assertEquals(View.VISIBLE, zoom.getVisibility());
		assertEquals(((BitmapDrawable) ((ImageView) page.findViewById(R.id.image)).getDrawable()).getBitmap(),
				((BitmapDrawable) zoom.getDrawable()).getBitmap());
		// The zoom view's tap is fired through its listener at the centre, and that tap is what
		// closes the zoom.
		wall.Touch.getOnPhotoTapListener().onPhotoTap(zoom, 0.5f, 0.5f);
		assertEquals(View.GONE, zoom.getVisibility());
		// Opens the zoom again so that back, rather than a tap, is what closes it this time.
		page.findViewById(R.id.image).performClick();
		back();
		assertEquals(View.GONE, zoom.getVisibility());
	}

	private void back() {
		// Calls the handler directly, so only the activity's onKeyDown decides what back does.
		wall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void menuExitAndBackOpenTheExitDialogAndVkExitLogsOut() {
		login();
		swipeTo(0);
		shadowOf(wall).clickMenuItem(R.id.item_Exit);
		Dialog exit = ShadowDialog.getLatestDialog();
		// When signed in, the exit dialog shows the log-out button and hides btnystore.
		assertEquals(View.VISIBLE, exit.findViewById(R.id.btnlogout).getVisibility());
		assertEquals(View.GONE, exit.findViewById(R.id.btnystore).getVisibility());
		exit.findViewById(R.id.btnbacktosee).performClick();
		// btnbacktosee closes the first dialog; back must then build a new exit dialog, so the
		// latest dialog is a different instance that is showing.
		back();
		assertTrue(ShadowDialog.getLatestDialog() != exit && ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnlogout));
		shadowOf(wall).clickMenuItem(R.id.item_VK_Exit);
		assertFalse(vk.isAuthorized());
		// Logging out of VK hides the pager and opens a fresh login dialog.
		assertEquals(View.GONE, pager().getVisibility());
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login instanceof VkDialog && login.isShowing());
	}
}
