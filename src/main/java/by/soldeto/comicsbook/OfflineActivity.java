/*
 * A full-screen offline viewer for images saved in a cache folder on external storage, with an
 * optional favorites folder beside it. Both folders are listed as plain file names into
 * CachePatches and FavoritPatches, and imagenum indexes the cache list; every navigation path
 * loads the file at that index and calls ShowImage, which clamps the index, updates the page label
 * and the star state, and plays an entry animation. A horizontal swipe plays an exit animation and
 * posts a delayed Handler message; the handler then moves one image forward or back, so the order
 * is swipe flags, then the message, then load and show. Tapping switches between a swipe view with
 * a bottom panel and a zoomable view without it.
 */
package by.soldeto.comicsbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.util.ArrayList;

public class OfflineActivity extends Activity {
	private final static String BANER_ID = "YOUR_ADMOB_PUBLISHER_ID";
	/**
	 * Length in milliseconds of every panel and image animation; the Handler delays are built from
	 * it so that each view change happens after its animation ends.
	 */
	int animDuratoin = 150;
	RelativeLayout PanelBottom;
	Button DelAllButton, ShareButton, DelButton, StarButton, ImageSelector;
	ImageViewTouch Viewer;
	ImageView SwipeViewer;
	ActivitySwipeDetector activitySwipeDetector;
	/**
	 * Plain file names (directories end in "/") of the cache and favorites folders, rebuilt by
	 * RescanCache and RescanFavorit; each full path is external storage + folder resource + name.
	 */
	ArrayList<String> CachePatches, FavoritPatches;
	/**
	 * NextSwipe/BackSwipe tell the HideWallImage handler which way to move,
	 * NextAnimation/BackAnimation tell ShowImage which entry animation to play, and FirstAnimation
	 * makes the first ShowImage fade in once; ShowImage clears the others after each use.
	 */
	Boolean NextSwipe = true, BackSwipe = false, next = true, back = false,
			CurrentFavorit, FirstAnimation = true, NextAnimation = false,
			BackAnimation = false;
	private final Context context = this;
	/**
	 * Index into CachePatches of the shown image; ShowImage clamps it to 0..size-1.
	 */
	int imagenum = 0;
	Bitmap CurrentImage = null;
	/**
	 * Name of the last loaded file, set by loadImageFromSD; ShowImage compares it with the
	 * favorites list and SaveToFavorit saves under it.
	 */
	String ImgName;
	private static final int STOPSHOWBUTTONS = 1;

	public void admob() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.offlineLayout);
		AdView adView = new AdView(this, AdSize.BANNER, BANER_ID);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, PanelBottom.getId());
		layout.addView(adView, params1);
		AdRequest request = new AdRequest();
		adView.loadAd(request);
	}

	public void DeleteFileFromCache(String filename) {
		File sdcard = Environment.getExternalStorageDirectory();
		File file = new File(sdcard + (String) getResources().getText(R.string.Cachefolder), filename);
		file.delete();
	}

	public void DeleteFileFromFavorit(String filename) {
		File sdcard = Environment.getExternalStorageDirectory();
		File file = new File(sdcard + (String) getResources().getText(R.string.Favoritefolder), filename);
		file.delete();
	}

	/**
	 * Returns only names, in the order listFiles gives them, with no sorting or filtering by type.
	 */
	private ArrayList<String> getDirImageNames(String dirPath) {
		ArrayList<String> item = new ArrayList<String>();
		ArrayList<String> path = new ArrayList<String>();
		File f = new File(dirPath);
		File[] files = f.listFiles();
		// Missing or unreadable folder: no images
		if (files == null)
			return item;
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			path.add(file.getPath());
			if (file.isDirectory())
				item.add(file.getName() + "/");
			else
				item.add(file.getName());
		}
		return item;
	}

	public String getImageName(String Link) {
		String imagename = Link;
		// Drops everything through the first "static/", which is 7 characters long.
		imagename = imagename.substring(imagename.indexOf("static/") + 7);
		try {
			// Each step cuts one leading folder; once no "/" is left, indexOf gives -1 and
			// substring(0) keeps the string, so "a/b/c.jpg" becomes "c.jpg" after two steps and
			// stays so.
			imagename = imagename.substring(imagename.indexOf("/") + 1);
			imagename = imagename.substring(imagename.indexOf("/") + 1);
			imagename = imagename.substring(imagename.indexOf("/") + 1);
			imagename = imagename.substring(imagename.indexOf("/") + 1);
			imagename = imagename.substring(imagename.indexOf("/") + 1);
			imagename = imagename.substring(imagename.indexOf("/") + 1);
			imagename = imagename.substring(imagename.indexOf("/") + 1);
			imagename = imagename.substring(imagename.indexOf("/") + 1);
		} catch (Exception e) {
		}
		// The result runs up to the first dot plus four characters, i.e. the dot and a
		// three-letter extension. For example, "page12.jpg" gives start 0 and end 6 + 4 = 10, so
		// the whole "page12.jpg" is returned. A name without a dot, or with a shorter extension,
		// stays whole.
		if (imagename.indexOf(".") < 0)
			return imagename;
		return imagename.substring(imagename.indexOf("/") + 1,
				Math.min(imagename.indexOf(".") + 4, imagename.length()));
	}

	/**
	 * The panel slides out first, and the message sent after animDuratoin + 10 ms (160 ms)
	 * switches to the zoom viewer once the slide has ended.
	 */
	public void HideAnimatedBottomPanel() {
		HideBottomPanel();
		showToast("Что бы вернуться, нажмите назад.");
		Message msg = new Message();
		msg.what = 0;
		HideAnimatedBottomPanel.sendMessageDelayed(msg, animDuratoin + 10);
	}

	public void HideBottomPanel() {
		Animation outToTop = AnimationFactory.outToTop();
		outToTop.setDuration(animDuratoin);
		Animation tobot = AnimationFactory.outToBottom();
		tobot.setDuration(animDuratoin);
		PanelBottom.startAnimation(tobot);

	}

	public void HideWallImage(int AfterMS) {
		Message msg = new Message();
		msg.what = 0;
		HideWallImage.sendMessageDelayed(msg, AfterMS);
	}

	/**
	 * What 0 does: after the exit animation it hides the swipe view and moves one image. What 1
	 * does: after the entry animation it shows the view again and reattaches the touch listener
	 * that the swipe removed. Only one move happens, because ShowImage clears both swipe flags.
	 */
	private Handler HideWallImage = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SwipeViewer.setVisibility(View.GONE);
				if (NextSwipe) {
					onClickNext(null);
				}
				if (BackSwipe) {
					onClickBack(null);
				}
				break;
			case 1:
				SwipeViewer.setVisibility(View.VISIBLE);
				SwipeViewer.setOnTouchListener(activitySwipeDetector);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private Handler HideAnimatedBottomPanel = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SwipeViewer.setVisibility(View.GONE);
				Viewer.setVisibility(View.VISIBLE);
				Viewer.setFitToScreen(true);
				// Very tall images are shown at half size
				if (CurrentImage.getHeight() > 2500) {
					Bitmap SmallCurrentImage = Bitmap.createScaledBitmap(CurrentImage,
							(int) (CurrentImage.getWidth() * 0.5),
							(int) (CurrentImage.getHeight() * 0.5), false);
					Viewer.setImageBitmap(SmallCurrentImage, true, null, 10.0f);
				} else {
					Viewer.setImageBitmap(CurrentImage, true, null, 5.0f);
				}
				// The panel is made GONE only here, after its slide-out has run; onClickShowHide
				// and onKeyDown read this state.
				PanelBottom.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private Handler TempShowControlButtons = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOPSHOWBUTTONS:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public Bitmap loadImageFromSD(String Patch) {
		// Decodes the whole file at full size; a null result is passed on to ShowImage as is.
		Bitmap image = BitmapFactory.decodeFile(Patch);
		ImgName = getImageName(Patch);
		return image;
	}

	/**
	 * Called by the swipe handler and moves back one image; onLeftToRightSwipe refuses when
	 * imagenum is 0.
	 */
	public void onClickBack(View view) {
		imagenum--;
		CurrentImage = loadImageFromSD(Environment.getExternalStorageDirectory()
				.toString()
				+ getResources().getText(R.string.Cachefolder)
				+ CachePatches.get(imagenum));
		ShowImage(CurrentImage);

	}

	public void onClickDel(View view) {
		try {
			DeleteFileFromCache(CachePatches.get(imagenum));
			RescanCache();
			showToast("Изображение удалено!");
		} catch (Exception e) {
			showToast("Ошибка удаления!");
		}
		// If the last image was deleted, the index moves back one, e.g. 3 images with index 2
		// leave 2 images and index 1.
		if (CachePatches.size() - 1 < imagenum)
			imagenum--;
		if (CachePatches.size() > 0) {
			if (imagenum < 1)
				imagenum = 0;
			CurrentImage = loadImageFromSD(Environment
					.getExternalStorageDirectory().toString()
					+ getResources().getText(R.string.Cachefolder)
					+ CachePatches.get(imagenum));
			ShowImage(CurrentImage);
		} else {
			showToast("Изображения отсутсвуют!");
			// With no images left, the process ends instead of showing an empty viewer.
			System.exit(0);
		}

	}

	public void onClickDelAll(View view) {
		// Deletes every listed name, then ends the process whatever the outcome of each deletion.
		for (int w = 0; w < CachePatches.size(); w++) {
			try {
				DeleteFileFromCache(CachePatches.get(w));
			} catch (Exception e) {
				showToast("Ошибка удаления!");
			}
		}
		showToast("Изображения удалены!");
		System.exit(0);
	}

	/**
	 * Called by the swipe handler and the page dialog; onRightToLeftSwipe refuses on the last
	 * image.
	 */
	public void onClickNext(View view) {
		imagenum++;
		CurrentImage = loadImageFromSD(Environment.getExternalStorageDirectory()
				.toString()
				+ getResources().getText(R.string.Cachefolder)
				+ CachePatches.get(imagenum));
		ShowImage(CurrentImage);

	}

	public void OnClickPageBtn(View view) {
		// The folder is listed again so that the dialog checks against the current image count.
		RescanCache();
		ShowPageSelectorDialog();
	}

	public void onClickShare(View view) {
		if (CurrentImage != null)
			ShareImg(Environment.getExternalStorageDirectory().toString()
					+ getResources().getText(R.string.Cachefolder)
					+ CachePatches.get(imagenum));
		else
			showToast((String) getResources().getText(R.string.notoshare));
	}

	public void onClickShowHide(View view) {
		// A visible panel means the swipe view is showing, so a tap goes to the zoom view;
		// otherwise the panel comes back.
		if (PanelBottom.getVisibility() != View.GONE) {
			if (CurrentImage != null) // without an image there is nothing to zoom
				HideAnimatedBottomPanel();
		} else {
			ShowBottomPanel();
		}
	}

	public void onClickStar(View view) {
		if (CurrentImage != null) {
			// CurrentFavorit was set by the last ShowImage; the second ShowImage call here only
			// refreshes the star icon and that flag against the rescanned favorites, since no
			// animation flag is set.
			if (CurrentFavorit) {
				DeleteFileFromFavorit(CachePatches.get(imagenum));
				RescanFavorit();
				ShowImage(CurrentImage);
				showToast((String) getResources().getText(R.string.delfromfavorit));
			} else {
				SaveToFavorit(CurrentImage);
				RescanFavorit();
				ShowImage(CurrentImage);
				showToast((String) getResources().getText(R.string.addedtofavorit));
			}
		} else {
			showToast((String) getResources().getText(R.string.cantfindimg));
		}
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android refuses window
		// features once content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.offline);
		PanelBottom = (RelativeLayout) findViewById(R.id.OfflinePanelBottom);
		DelAllButton = (Button) findViewById(R.id.Offlinedelallbutton);
		DelButton = (Button) findViewById(R.id.Offlinedelbutton);
		StarButton = (Button) findViewById(R.id.OfflineStarButton);
		ShareButton = (Button) findViewById(R.id.OfflineShareButton);
		ImageSelector = (Button) findViewById(R.id.OfflinePageButton);
		Viewer = (ImageViewTouch) findViewById(R.id.OfflineViewer);
		Viewer.setVisibility(View.INVISIBLE);
		SwipeViewer = (ImageView) findViewById(R.id.OfflineSwipeViewer);

		activitySwipeDetector = new ActivitySwipeDetector(this);
		SwipeViewer.setOnTouchListener(activitySwipeDetector);

		if (Functions.isExternalStorageAvailable()) {
			RescanFavorit();
			RescanCache();
			if (CachePatches.size() > 0) {
				imagenum = 0;
				// Starts on the cache image whose name equals the favorites listing's last entry;
				// if none matches, it starts at 0.
				if (FavoritPatches.size() > 0) {
					for (int w = 0; w < CachePatches.size(); w++) {
						String inCache = CachePatches.get(w);
						String lastFavorit = FavoritPatches.get(
								FavoritPatches.size() - 1);
						if (inCache.equals(lastFavorit)) {
							imagenum = w;
							break;
						}
					}
				}
				// A saved index from a previous instance overrides that start.
				onLoadInstanceState(savedInstanceState);
				CurrentImage = loadImageFromSD(Environment
						.getExternalStorageDirectory().toString()
						+ getResources().getText(R.string.Cachefolder)
						+ CachePatches.get(imagenum));
				ShowImage(CurrentImage);
				// Posts a STOPSHOWBUTTONS message after 2500 ms to TempShowControlButtons, which
				// has no action for it.
				ShowBTNtemp();
			} else {
				showToast("Изображения отсутсвуют!");
				DelAllButton.setClickable(false);
				DelButton.setClickable(false);
				StarButton.setClickable(false);
				ShareButton.setClickable(false);
				ImageSelector.setClickable(false);
			}
		} else {
			DelAllButton.setClickable(false);
			DelButton.setClickable(false);
			StarButton.setClickable(false);
			ShareButton.setClickable(false);
			ImageSelector.setClickable(false);
			showToast("SD карта отсутствует!");
		}
		admob();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// With the panel visible, Back keeps its default handling; in the zoom view it only
			// brings the panel back.
			if (PanelBottom.getVisibility() != View.GONE)
				return super.onKeyDown(keyCode, event);
			else
				onClickShowHide(null);
		}
		return false;
	}

	protected void onLoadInstanceState(Bundle inState) {
		if (inState != null) {
			imagenum = inState.getInt("imgnum");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored under the same "imgnum" key that onLoadInstanceState reads in onCreate.
		outState.putInt("imgnum", imagenum);
	}

	public void RescanFavorit() {
		if (Functions.isExternalStorageAvailable())
			FavoritPatches = getDirImageNames(Environment
					.getExternalStorageDirectory().toString()
					+ getResources().getText(R.string.Favoritefolder));
	}

	public void RescanCache() {
		if (Functions.isExternalStorageAvailable())
			CachePatches = getDirImageNames(Environment
					.getExternalStorageDirectory().toString()
					+ getResources().getText(R.string.Cachefolder));
	}

	public void SaveToFavorit(Bitmap Image) {
		// Saved under ImgName, so a file of that name already in favorites is kept.
		BitmapSaver.saveBitmapDoNothingIfExist(Image,
				(String) getResources().getText(R.string.Favoritefolder), ImgName);
	}

	public void ShareImg(String filepatch) {
		// Sends the cached file to any app that accepts ACTION_SEND, always declaring it as JPEG.
		Intent picMessageIntent = new Intent(android.content.Intent.ACTION_SEND);
		picMessageIntent.setType("image/jpeg");
		picMessageIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(filepatch)));
		startActivity(picMessageIntent);
	}

	public void ShowBottomPanel() {
		Animation inbot = AnimationFactory.inFromBottom();
		inbot.setDuration(animDuratoin);
		PanelBottom.startAnimation(inbot);
		// Reverses HideAnimatedBottomPanel: the zoom viewer goes away and the swipe view returns.
		Viewer.setVisibility(View.GONE);
		SwipeViewer.setVisibility(View.VISIBLE);
		PanelBottom.setVisibility(View.VISIBLE);
	}

	public void ShowBTNtemp() {
		Message msg = new Message();
		msg.what = STOPSHOWBUTTONS;
		TempShowControlButtons.sendMessageDelayed(msg, 2500);
	}

	public void ShowImage(Bitmap Image) {
		// Keeps the index in range, e.g. 5 images and imagenum 7 give 4 and the label "5/5".
		if (imagenum <= 0)
			imagenum = 0;
		if (imagenum >= CachePatches.size() - 1)
			imagenum = CachePatches.size() - 1;
		String num = Integer.toString(imagenum + 1);
		String size = Integer.toString(CachePatches.size());
		ImageSelector.setText(num + "/" + size);
		StarButton.setBackgroundResource(R.drawable.starbtn);
		CurrentFavorit = false;
		for (int w = 0; w < FavoritPatches.size(); w++) {
			String Patch = FavoritPatches.get(w);
			// The star shows the current image as a favorite when its name is among the favorites
			// folder names.
			if (ImgName.equals(Patch)) {
				StarButton.setBackgroundResource(R.drawable.staronbtn);
				CurrentFavorit = true;
				break;
			}
		}
		NextSwipe = false;
		BackSwipe = false;
		CurrentImage = Image;
		SwipeViewer.setImageBitmap(CurrentImage);
		// The entry animation depends on the flags the swipe detector set; ShowWallImage makes the
		// view visible and touchable again once it ends.
		if (NextAnimation) {
			Animation infromright = AnimationFactory.inFromRight();
			infromright.setDuration(animDuratoin);
			ShowWallImage(animDuratoin);
			SwipeViewer.startAnimation(infromright);
		}
		if (BackAnimation) {
			Animation infromleft = AnimationFactory.inFromLeft();
			infromleft.setDuration(animDuratoin);
			ShowWallImage(animDuratoin);
			SwipeViewer.startAnimation(infromleft);
		}
		if (FirstAnimation) {
			SwipeViewer.setAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.fade_in));
			ShowWallImage(animDuratoin);
			FirstAnimation = false;
		}
		NextAnimation = false;
		BackAnimation = false;
	}

	public void ShowPageSelectorDialog() {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.pageselector);
		dialog.setTitle(getResources().getText(R.string.imgselector));
		final EditText PageEdit = (EditText) dialog.findViewById(R.id.pageedit);
		Button Load = (Button) dialog.findViewById(R.id.btnload);
		Load.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String edittext = PageEdit.getText().toString();
				String size = Integer.toString(CachePatches.size());
				int sizei = Integer.parseInt(size);
				// i is an exclusive upper bound, so valid pages are 1..size.
				int i = sizei + 1;
				try {
					int edittexti = Integer.parseInt(edittext);
					if (edittexti > 0 && edittexti < i) {
						// Set two below the page so that onClickNext adds one and lands on page -
						// 1; e.g. page 4 of 10 gives index 2, then 3, labelled "4/10", and page 1
						// gives -1 then 0.
						imagenum = edittexti - 2;
						onClickNext(null);
						dialog.dismiss();
					}
					// A number above the image count is replaced in the field by the count. Input
					// that is not a number, or below 1, resets the field to "1".
					if (edittexti > sizei) {
						PageEdit.setText(size);
					}
					if (edittexti < 1)
						PageEdit.setText("1");
				} catch (Exception e) {
					PageEdit.setText("1");
				}
			}
		});
		Button cancel = (Button) dialog.findViewById(R.id.btncancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public class ActivitySwipeDetector implements View.OnTouchListener {
		static final String logTag = "ActivitySwipeDetector";
		private Activity activity;
		static final int MIN_DISTANCE = 100;
		private float downX, upX;

		private float downY, upY;

		public ActivitySwipeDetector(Activity activity) {
			this.activity = activity;
		}

		public void onBottomToTopSwipe() {
		}

		public void onLeftToRightSwipe() {
			if (imagenum == 0) {
				back = false;
				showToast("Это первое изображение.");
			} else
				back = true;
			if (back) {
				BackAnimation = true;
				Animation outtoright = AnimationFactory.outToRight();
				outtoright.setDuration(animDuratoin);
				SwipeViewer.setOnTouchListener(null);
				SwipeViewer.startAnimation(outtoright);
				BackSwipe = true;
				HideWallImage(animDuratoin + 15);
			}
		}

		public void onRightToLeftSwipe() {
			// On the last image, e.g. index 4 of 5 images (4 > 3), there is no next image.
			if (imagenum > CachePatches.size() - 2) {
				next = false;
				showToast("Это последнее изображение.");
			} else
				next = true;
			if (next) {
				NextAnimation = true;
				Animation outtoleft = AnimationFactory.outToLeft();
				outtoleft.setDuration(animDuratoin);
				// Touch is off while the exit animation runs, so a second swipe can't start
				// another move; message 1 from ShowWallImage turns it back on.
				SwipeViewer.setOnTouchListener(null);
				SwipeViewer.startAnimation(outtoleft);
				NextSwipe = true;
				// Sent 15 ms after the exit animation ends, so the swipe view is hidden only after
				// it has slid out.
				HideWallImage(animDuratoin + 15);
			}
		}

		public void onTopToBottomSwipe() {
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downX = event.getX();
				downY = event.getY();
				return true;
			}
			case MotionEvent.ACTION_UP: {
				upX = event.getX();
				upY = event.getY();
				// deltaX is start minus end, so a finger moving right gives a negative value and
				// means back.
				float deltaX = downX - upX;
				float deltaY = downY - upY;
				// A tap without horizontal movement toggles the panel
				if (Math.abs(deltaX) == 0.0)
					onClickShowHide(null);
				// Movements of 100 px or less are not swipes; for example a 60 px drag does
				// nothing.
				if (Math.abs(deltaX) > MIN_DISTANCE) {
					if (deltaX < 0) {
						onLeftToRightSwipe();
						return true;
					}
					if (deltaX > 0) {
						onRightToLeftSwipe();
						return true;
					}
				} else {
					Log.i(logTag, "Swipe was only " + Math.abs(deltaX)
							+ " long, need at least " + MIN_DISTANCE);
					return false;
				}
				if (Math.abs(deltaY) > MIN_DISTANCE) {
					if (deltaY < 0) {
						onTopToBottomSwipe();
						return true;
					}
					if (deltaY > 0) {
						onBottomToTopSwipe();
						return true;
					}
				} else {
					Log.i(logTag, "Swipe was only " + Math.abs(deltaY)
							+ " long, need at least " + MIN_DISTANCE);
					return false;
				}

				return true;
			}
			}
			return false;
		}
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Posts message 1 to the same handler that HideWallImage uses, to bring the swipe view back
	 * after AfterMS.
	 */
	public void ShowWallImage(int AfterMS) {
		Message msg = new Message();
		msg.what = 1;
		HideWallImage.sendMessageDelayed(msg, AfterMS);
	}
}
