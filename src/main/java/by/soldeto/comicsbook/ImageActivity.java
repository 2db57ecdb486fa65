/*
 * Browses comic images scraped from a site's category pages. A category picked in a dialog sets a
 * base address, GrabURL fetches a page's HTML on a background task, and start() cuts the image
 * links, titles and like counts out of it with plain string searches; loadimageAndAdd then
 * downloads the current image and ShowImage puts it on SwipeViewer. All position state lives in
 * shared fields: i indexes the parsed arrays from 1, page numbers the fetched page, and memcount
 * marks the last parsed index. A swipe animates the image out, waits animDuratoin milliseconds
 * through the HideWallImage handler, then calls onClickNext or onClickBack, which load another
 * item of the same page or fetch the neighbouring page. Hiding the panels switches to the zoomable
 * Viewer, and the shown bitmap can be saved or shared from external storage.
 */
package by.soldeto.comicsbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageActivity extends Activity 
{
	/**
	 * Ad unit id handed to the banner AdView built in admob().
	 */
	private static final String BANER_ID = "YOUR_ADMOB_PUBLISHER_ID";
	/**
	 * Highest index that parsememlinks filled on the current page. onClickNext stops advancing
	 * within the page at this index, and start() uses it to open a page on its last item. Starts
	 * at 6 and keeps its earlier value when a page yields no links.
	 */
	int memcount = 6;
	/**
	 * Length in milliseconds of every swipe animation, and also the delay before the HideWallImage
	 * handler acts on a swipe.
	 */
	int animDuratoin = 300;
	/**
	 * Direction flags read by the HideWallImage handler after a swipe animation: a true flag makes
	 * it call onClickNext or onClickBack. ShowImage clears both once an image arrives. NextSwipe
	 * starts out true.
	 */
	Boolean NextSwipe = true;
	Boolean BackSwipe = false;
	/**
	 * next gates onRightToLeftSwipe; back is recomputed on every left-to-right swipe from i and
	 * page.
	 */
	Boolean next = true;
	Boolean back = false;
	/**
	 * Select the entry animation in ShowImage. FirstAnimation fades in the very first image and is
	 * then cleared; NextAnimation and BackAnimation are set by the swipe handlers and cleared
	 * after each image.
	 */
	Boolean FirstAnimation = true;
	Boolean NextAnimation = false;
	Boolean BackAnimation = false;
	RelativeLayout PanelBottom;
	RelativeLayout PanelTop;
	RelativeLayout PanelName;
	Button PageButton;
	Button CatButton;
	Button RefreshButton;
	Button CatRefreshButton;
	Button SaveButton;
	// Кнопка для Сохранения комикса.
	ImageView LikeButton;
	// Кнопка для Лайка комикса на сайте.;
	Button ShareButton;
	// Кнопка для шаринга комикса.;
	ProgressBar Loading;
	TextView LikeNumber;
	TextView Name;
	TextView CatName;
	/**
	 * Viewer is the zoomable view, shown only while the panels are hidden. SwipeViewer shows the
	 * image while browsing and receives the swipe gestures.
	 */
	ImageViewTouch Viewer;
	ImageView SwipeViewer;
	ActivitySwipeDetector activitySwipeDetector;
	protected int mPos;
	protected String mSelection;
	/**
	 * Base address of the chosen category, taken from a button tag; a page address is this plus
	 * the page number and a slash. It stays null until a category is chosen, and the navigation
	 * handlers check it first.
	 */
	String URL = null;
	//Текущий раздел комиксов.
	String PreURL = "http://troll-face.ru";
	//Базовый адрес комиксов.
	String[] memlikes;
	String[] memtitles;
	/**
	 * Eleven empty entries until the first page is parsed; navigation waits for URL to be set
	 * before reading them.
	 */
	String[] memlinks={"","","","","","","","","","",""};
	/**
	 * Text cut after the pagination marker by parseLastPageNumber, or null when a marker is
	 * missing.
	 */
	String LastPage;
	/**
	 * File name cut from the current link in ShowImage and used by onClickSave.
	 */
	String ImgName;
	String ImgAN;
	/**
	 * Runs from 1 to memcount while browsing. onClickBack sets it to 0 to ask start() for the last
	 * item of the page it is about to fetch.
	 */
	int i = 1;
	//Текущий номер комикса.
	int mempos = 1;
	//Текущая позиция в списке комиксов.
	int page = 1;
	
	// Конструкция для запуска экрана заставки
	private final Context context = this;
	private ImageView splash;
	private static final long SPLASHTIME = 1000;
	/**
	 * pagelast becomes true when the parsed page held fewer than six links, which stops
	 * onClickNext from fetching the next page.
	 */
	boolean pagefirst = false;
	boolean pagelast= false;
	boolean stop = false;
	
	// Добавление рекламы Admob
	public void admob()
	{
        // Adds a banner AdView to the top of the main layout and asks it to load an ad. The layout
        // must already be inflated, so onCreate calls this only after setContentView.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.TrollfacemainLayout);
        AdView adView = new AdView(this, AdSize.BANNER, BANER_ID);
        
        RelativeLayout.LayoutParams params1 =new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // For a parent-alignment rule, any nonzero value switches the rule on; the layout's id
        // serves as that value.
        params1.addRule(RelativeLayout.ALIGN_PARENT_TOP,layout.getId());
        layout.addView(adView,params1);
        AdRequest request = new AdRequest();
        adView.loadAd(request);
	}
	
	/**
	 * Disables the save, like, share and page buttons while a load runs, leaving the category and
	 * refresh buttons clickable. UnBlockAllButtons re-enables exactly these four.
	 */
	public void BlockAllButtons()
	{
 		SaveButton.setClickable(false);
 		LikeButton.setClickable(false);
		ShareButton.setClickable(false);
		PageButton.setClickable(false);
	}
	
	/**
	 * Shows the category dialog. Every button wired below does the same thing: reset page and i to
	 * 1, take the category base address from the button's tag, show the button text as the
	 * category name, fetch page 1 and close the dialog. Example: a tag of base/ fetches base/1/.
	 * Only the first button also selects CatName straight away.
	 */
	public void ChCat()
	{
		// Диалолговое окно с выбором раздела комиксов.
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.chcat);
		dialog.setTitle(getResources().getText(R.string.catcheck));
		
		final Button Button000= (Button) dialog.findViewById(R.id.Button000);
		Button000.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button000.getTag().toString();
				CatName.setText(Button000.getText());
				CatName.setSelected(true);
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button00= (Button) dialog.findViewById(R.id.Button00);
		Button00.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button00.getTag().toString();
				CatName.setText(Button00.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button01= (Button) dialog.findViewById(R.id.Button01);
		Button01.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button01.getTag().toString();
				CatName.setText(Button01.getText());
 				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button02= (Button) dialog.findViewById(R.id.Button02);
		Button02.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button02.getTag().toString();
				CatName.setText(Button02.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});

		final Button Button03= (Button) dialog.findViewById(R.id.Button03);
		Button03.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button03.getTag().toString();
				CatName.setText(Button03.getText());
 				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button04= (Button) dialog.findViewById(R.id.Button04);
		Button04.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button04.getTag().toString();
				CatName.setText(Button04.getText());
 				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button05= (Button) dialog.findViewById(R.id.Button05);
		Button05.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button05.getTag().toString();
				CatName.setText(Button05.getText());
 				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button06= (Button) dialog.findViewById(R.id.Button06);
		Button06.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button06.getTag().toString();
				CatName.setText(Button06.getText());
 				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button07= (Button) dialog.findViewById(R.id.Button07);
		Button07.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button07.getTag().toString();
				CatName.setText(Button07.getText());
 				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});

		final Button Button08= (Button) dialog.findViewById(R.id.Button08);
		Button08.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button08.getTag().toString();
				CatName.setText(Button08.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button09= (Button) dialog.findViewById(R.id.Button09);
		Button09.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button09.getTag().toString();
				CatName.setText(Button09.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});

		final Button Button10= (Button) dialog.findViewById(R.id.Button10);
		Button10.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button10.getTag().toString();
				CatName.setText(Button10.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});

		final Button Button11= (Button) dialog.findViewById(R.id.Button11);
		Button11.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button11.getTag().toString();
				CatName.setText(Button11.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});

		final Button Button12= (Button) dialog.findViewById(R.id.Button12);
		Button12.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button12.getTag().toString();
				CatName.setText(Button12.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});

		final Button Button13= (Button) dialog.findViewById(R.id.Button13);
		Button13.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button13.getTag().toString();
				CatName.setText(Button13.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button14= (Button) dialog.findViewById(R.id.Button14);
		Button14.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button14.getTag().toString();
				CatName.setText(Button14.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});

		final Button Button15= (Button) dialog.findViewById(R.id.Button15);
		Button15.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button15.getTag().toString();
				CatName.setText(Button15.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button16= (Button) dialog.findViewById(R.id.Button16);
		Button16.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button16.getTag().toString();
				CatName.setText(Button16.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button17= (Button) dialog.findViewById(R.id.Button17);
		Button17.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button17.getTag().toString();
				CatName.setText(Button17.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});

		final Button Button18= (Button) dialog.findViewById(R.id.Button18);
		Button18.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button18.getTag().toString();
				CatName.setText(Button18.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button19= (Button) dialog.findViewById(R.id.Button19);
		Button19.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button19.getTag().toString();
				CatName.setText(Button19.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});

		final Button Button20= (Button) dialog.findViewById(R.id.Button20);
		Button20.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button20.getTag().toString();
				CatName.setText(Button20.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});

		final Button Button21= (Button) dialog.findViewById(R.id.Button21);
		Button21.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button21.getTag().toString();
				CatName.setText(Button21.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});

		final Button Button22= (Button) dialog.findViewById(R.id.Button22);
		Button22.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button22.getTag().toString();
				CatName.setText(Button22.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button23= (Button) dialog.findViewById(R.id.Button23);
		Button23.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button23.getTag().toString();
				CatName.setText(Button23.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});

		final Button Button24= (Button) dialog.findViewById(R.id.Button24);
		Button24.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button24.getTag().toString();
				CatName.setText(Button24.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button25= (Button) dialog.findViewById(R.id.Button25);
		Button25.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button25.getTag().toString();
				CatName.setText(Button25.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});

		final Button Button26= (Button) dialog.findViewById(R.id.Button26);
		Button26.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button26.getTag().toString();
				CatName.setText(Button26.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button27= (Button) dialog.findViewById(R.id.Button27);
		Button27.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button27.getTag().toString();
				CatName.setText(Button27.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button28= (Button) dialog.findViewById(R.id.Button28);
		Button28.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button28.getTag().toString();
				CatName.setText(Button28.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button29= (Button) dialog.findViewById(R.id.Button29);
		Button29.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button29.getTag().toString();
				CatName.setText(Button29.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button30= (Button) dialog.findViewById(R.id.Button30);
		Button30.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button30.getTag().toString();
				CatName.setText(Button30.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});

		final Button Button31= (Button) dialog.findViewById(R.id.Button31);
		Button31.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button31.getTag().toString();
				CatName.setText(Button31.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button32= (Button) dialog.findViewById(R.id.Button32);
		Button32.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button32.getTag().toString();
				CatName.setText(Button32.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button33= (Button) dialog.findViewById(R.id.Button33);
		Button33.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button33.getTag().toString();
				CatName.setText(Button33.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button34= (Button) dialog.findViewById(R.id.Button34);
		Button34.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button34.getTag().toString();
				CatName.setText(Button34.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button35= (Button) dialog.findViewById(R.id.Button35);
		Button35.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button35.getTag().toString();
				CatName.setText(Button35.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button36= (Button) dialog.findViewById(R.id.Button36);
		Button36.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button36.getTag().toString();
				CatName.setText(Button36.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button37= (Button) dialog.findViewById(R.id.Button37);
		Button37.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button37.getTag().toString();
				CatName.setText(Button37.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button38= (Button) dialog.findViewById(R.id.Button38);
		Button38.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button38.getTag().toString();
				CatName.setText(Button38.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button39= (Button) dialog.findViewById(R.id.Button39);
		Button39.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button39.getTag().toString();
				CatName.setText(Button39.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button40= (Button) dialog.findViewById(R.id.Button40);
		Button40.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button40.getTag().toString();
				CatName.setText(Button40.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button41= (Button) dialog.findViewById(R.id.Button41);
		Button41.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button41.getTag().toString();
				CatName.setText(Button41.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button42= (Button) dialog.findViewById(R.id.Button42);
		Button42.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button42.getTag().toString();
				CatName.setText(Button42.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button43= (Button) dialog.findViewById(R.id.Button43);
		Button43.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button43.getTag().toString();
				CatName.setText(Button43.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button44= (Button) dialog.findViewById(R.id.Button44);
		Button44.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button44.getTag().toString();
				CatName.setText(Button44.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		
		final Button Button45= (Button) dialog.findViewById(R.id.Button45);
		Button45.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
 				page = 1;
 				i = 1;
 				URL = Button45.getTag().toString();
				CatName.setText(Button45.getText());
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
			}
		});
		// Nothing is fetched until a button is tapped; closing the dialog any other way leaves
		// URL, page and i unchanged.
		dialog.show();
    }
	
	/**
	 * Removes a file from the cache folder on external storage. The folder name comes from a
	 * string resource appended to the storage root. Exit paths use it to delete the shared image.
	 */
	public void DeleteFile(String filename)
	{
        File sdcard = Environment.getExternalStorageDirectory();
    	File file = new File(sdcard + (String)getResources().getText(R.string.Cachefolder), filename);
        file.delete();
	}
	
	/**
	 * Fetches and decodes an image on the calling thread, which is the loadimageAndAdd worker.
	 * Failures are reported on the UI thread: an offline dialog for a bad address or an I/O error,
	 * a toast when memory runs out. The method returns null in those cases, and also when
	 * BitmapFactory cannot decode the data.
	 */
	public Bitmap downloadImage(String iUrl) 
	{
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		BufferedInputStream buf_stream = null;
		try 
		{
			conn = (HttpURLConnection) new URL(iUrl).openConnection();
			conn.setDoInput(true);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.connect();

            // Retrieve the response from server into an InputStream
            buf_stream = new BufferedInputStream(conn.getInputStream(), 8192);
            bitmap = BitmapFactory.decodeStream(buf_stream);
            buf_stream.close();
            conn.disconnect();
		} 
		catch (MalformedURLException e) 
		{
			runOnUiThread(new Runnable() { public void run() { ShowInternetOffDialog(); } });
			return null;
		} 
		catch (IOException e) 
		{
			// This runs on the download task's worker thread, so the dialog is shown on the UI thread.
			runOnUiThread(new Runnable() { public void run() { ShowInternetOffDialog(); } });
			// Returns whatever was decoded before the failure, which is null unless the error came
			// after decodeStream finished.
			return bitmap;
		}
		catch(OutOfMemoryError err) 
		{
			runOnUiThread(new Runnable() { public void run() { showToast("Ошибка!"); } });
			return null;
		}finally 
		{
			// The stream and connection are closed here on every path, including the success path
			// that has already closed them.
			if (buf_stream != null) 
			{
				try 
				{
					buf_stream.close();
				} catch (IOException ex) 
				{
				}
			}
			if (conn != null) 
			{
				conn.disconnect();
			}
		}
		return bitmap;
	}
	
	/**
	 * Returns the text between the first start and the first end in txt. end is searched from the
	 * beginning of txt, not from after start. Example: for a<b>c</b> with start <b> and end </b>,
	 * the cut runs from 1+3=4 to 5 and gives c.
	 */
	public String findbeetwen(String txt, String start, String end)
	{
		String temp = txt.substring(txt.indexOf(start) + start.length(), txt.indexOf(end));
		return temp;
	}
	
	/**
	 * Skips past the first occurrence of first, then returns the rest from the next space onward,
	 * space included. Example: with txt x=ab cd and first x=, the text becomes ab cd and the
	 * result is cd with its leading space.
	 */
	public String findstart(String txt, String first)
	{
		String temp = txt.substring(txt.indexOf(first) + first.length());
		String temp1 = temp.substring(temp.indexOf(" "));
		return temp1;
	}
	
	/**
	 * Returns everything after the first occurrence of first. The parse loops feed each result
	 * back into the next call, so every call moves past one more marker.
	 */
	public String findstartwithout(String txt, String first)
	{
		// When first is absent the cut throws, which ends the looping callers.
		if (txt.indexOf(first) < 0) throw new IndexOutOfBoundsException(first);
		String temp = txt.substring(txt.indexOf(first) + first.length());
		return temp;
	}
	
	/**
	 * Starts a GrabURL task for the given page address and hides the refresh button when a network
	 * is connected; otherwise it shows the offline dialog. The task's onPreExecute runs inside
	 * execute on this thread, so the spinner is already visible when this returns, and the
	 * HideWallImage handler relies on that.
	 */
	public void grabURL(String url)
	{
		// функция которая определит скачивать данные или вывести экран помощи по включению интернета.
		if(hasInternetConnection()==true)
		{
			RefreshButton.setVisibility(View.INVISIBLE);
			new GrabURL().execute(url);
		}
		else
		{
			ShowInternetOffDialog();
		}
 	}
	
	/**
	 * Returns true as soon as any network whose type name is WIFI or MOBILE reports itself
	 * connected. It returns false when the service or the list is missing, or when every such
	 * network is disconnected.
	 */
	public boolean hasInternetConnection() //Посмотреть включён ли интернет.
	{
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null)
		{
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			if (netInfo != null)
				for (NetworkInfo ni: netInfo) 
				{
					if ((ni.getTypeName().equalsIgnoreCase("WIFI"))
							&& (ni.isConnected())) return true;
					if ((ni.getTypeName().equalsIgnoreCase("MOBILE"))
							&& (ni.isConnected())) return true;
				}
		}
		return result;
	} 
	
	/**
	 * Switches to full-screen viewing. The panels slide away, the swipe view is removed, and the
	 * current bitmap goes into the zoomable Viewer fitted to the screen, with a toast saying that
	 * back returns. 300 ms later the HideAnimatedBottomPanel handler sets the bottom panel GONE
	 * once more.
	 */
	public void HideAnimatedBottomPanel()
	{
		HideBottomPanel();
		SwipeViewer.setVisibility(View.GONE);
		Viewer.setVisibility(View.VISIBLE);
		Viewer.setFitToScreen(true);
		Viewer.setImageBitmap(CurrentImage, true, null, 5.0f);
		showToast("Что бы вернуться, нажмите назад.");
		Message msg = new Message();
		msg.what = STOPSPLASH;
		HideAnimatedBottomPanel.sendMessageDelayed(msg, 300);
	}
	
	/**
	 * Starts 500 ms exit animations on the three panels and sets the top and bottom panels GONE
	 * right away. The name panel only gets the animation; its visibility is left as it was.
	 */
	public void HideBottomPanel()
	{	
		Animation topAnim = AnimationFactory.outToTop();
		topAnim.setDuration(500);
		PanelTop.startAnimation(topAnim);
		
		Animation bottomAnim = AnimationFactory.outToBottom();
		bottomAnim.setDuration(500);
		PanelBottom.startAnimation(bottomAnim);
		
		Animation nameAnim = AnimationFactory.outToTop1();
		nameAnim.setDuration(500);
		PanelName.startAnimation(nameAnim);
	
		PanelTop.setVisibility(View.GONE);
		PanelBottom.setVisibility(View.GONE);
	}
	
	/**
	 * Posts STOPSPLASH to the HideWallImage handler after AfterMS milliseconds. That handler hides
	 * SwipeViewer and carries out the pending swipe.
	 */
	public void HideWallImage(int AfterMS) 
	{
		Message msg = new Message();
		msg.what = STOPSPLASH;
		HideWallImage.sendMessageDelayed(msg, AfterMS);
	}
	
	/**
	 * Shows the spinner, which also blocks the four action buttons, and downloads Link on a
	 * loadimageAndAdd task; offline it shows the dialog instead. The spinner stays until the
	 * task's onPostExecute.
	 */
	public void LoadImageAndAdd(String Link)
	{
		if(hasInternetConnection()==true)
		{	
			StartSpiner();
			new loadimageAndAdd().execute(Link);
		}
		else
		{
			ShowInternetOffDialog();
		}
	}

	/**
	 * Steps one item back. Within a page it decrements i and loads that link; at the page's first
	 * item it fetches the previous page with i set to 0. Example: on page 3 at i 1, page becomes
	 * 2, and start() then sets i to that page's memcount. BackSwipe stays true until ShowImage
	 * clears it. The page-1 guard lives in onLeftToRightSwipe, not here.
	 */
	public void onClickBack(View view)
	{
		if(URL != null)
		{
			if(hasInternetConnection()==true)
			{
				BackSwipe= true;
				if (i > 1) 
				{
					i=i - 1;
			   		try
			   		{
						LoadImageAndAdd(memlinks[i]);
					} 
			   		catch (Exception e) 
					{e.printStackTrace();}
					if(page==1)
					{
					}
				} 
				else 
				{
					// 0 tells start() to open the previous page on its own last item.
					i=0;
					page = page -1;
					grabURL(URL + Integer.toString(page) + "/");
				}
			}
			else
			{
				ShowInternetOffDialog();
			}
		}
	}
	
	/**
	 * Opens the category dialog only while a network is connected.
	 */
	public void onClickCat(View view)
	{
		if(hasInternetConnection()==true)
		{
			ChCat();
		}
		else { ShowInternetOffDialog(); }
	}

	/**
	 * Fetches the current page of the current category again, or opens the category dialog when no
	 * category has been chosen yet.
	 */
	public void onClickCatRefresh(View view)
	{
		if(URL != null)
		{
		if(hasInternetConnection()==true)
		{
			grabURL(URL + Integer.toString(page) + "/");
		}
		else
		{
			ShowInternetOffDialog();
		}
		} else { ChCat(); }
	}
	
	public void onClickLike(View view)
	{
	}
	
	public void onClickName(View view)
	{
		CatName.setSelected(true);
	}
	
	/**
	 * Steps one item forward. Within the page it increments i and loads that link; past memcount
	 * it fetches the next page at i 1, unless the page was marked last. Example: with memcount 10,
	 * i 10 on page 2 leads to page 3 item 1. With memcount 4, pagelast is true and nothing loads,
	 * though NextSwipe is still set.
	 */
	public void onClickNext(View view)
	{	
		if(URL != null)
		{
			if(hasInternetConnection()==true)
			{
				NextSwipe = true;
				if (i<memcount) 
				{
					i = i +1;
			   		try 
					{
						LoadImageAndAdd(memlinks[i]);
					} catch (Exception e) 
					{ e.printStackTrace(); }
				}
				else if (!pagelast)
				{
					page = page +1;
					i=1;
					grabURL(URL + Integer.toString(page) + "/");
				}

			}
			else { ShowInternetOffDialog(); }
		}
	}
	
	/**
	 * Opens the page-number dialog once a category is chosen, and the category dialog before that.
	 */
	public void OnClickPageBtn(View view)
	{
		if(hasInternetConnection()==true)
		{
			if(URL != null)
			{
				ShowPageSelectorDialog();
			}
			else ChCat();
		}
		else ShowInternetOffDialog();

	}

	/**
	 * Same outcome as onClickCatRefresh, but the network is checked before the category, so
	 * offline the dialog shows even when no category is chosen.
	 */
	public void onClickRefresh(View view)
	{
		if(hasInternetConnection()==true)
		{
			if(URL != null)
			{
				grabURL(URL + Integer.toString(page) + "/");
			}
			else
			{
				ChCat();
			}
		}
		else ShowInternetOffDialog();
	}
	
	/**
	 * Saves CurrentImage into the cache folder as ImgName plus .jpg, then toasts the returned path
	 * and has the media scanner index it. It needs external storage and an image on screen; each
	 * missing piece gets its own toast.
	 */
	public void onClickSave(View view)
	{
		if(Functions.isExternalStorageAvailable()==true)
		{
			if(CurrentImage!= null)
			{
        		String savedbitmappatch = BitmapSaver.saveBitmapIfExistDeleteBefore(CurrentImage, (String)getResources().getText(R.string.Cachefolder), ImgName + ".jpg");
        		if(savedbitmappatch!= null)
        		{
        			showToast(getResources().getText(R.string.savedin) + savedbitmappatch);
        			RescanImages(savedbitmappatch);
        		}
        		else
        		{
        			showToast((String)getResources().getText(R.string.errsave));
        		}
			}
			else
			{
				showToast((String)getResources().getText(R.string.cantfindimg));
			}
		}
		else
		{
			showToast("SD карта отсутствует!");
		}
	}
	
	/**
	 * Shares CurrentImage by saving it under the fixed shared-file name and sending it, with the
	 * same storage and image checks as saving.
	 */
	public void onClickShare(View view)
	{
		if(Functions.isExternalStorageAvailable()==true)
		{
			if(CurrentImage != null)
			{
				SaveAndShare(CurrentImage);
			}
			else
			{
				showToast((String)getResources().getText(R.string.notoshare));
			}
		}
		else
		{
		showToast("SD карта отсустствует!");
		}
	}

	/**
	 * Toggles between browsing, with panels and the swipe view, and full-screen zoom; PanelTop's
	 * visibility decides which mode is current. A tap on the swipe view and the back key both end
	 * up here.
	 */
	public void onClickShowHide(View view)
	{
		if (PanelTop.getVisibility()!=View.GONE) 
		{
			HideAnimatedBottomPanel();
		}
		else
		{
			ShowBottomPanel();
		}
	}
	
	@Override
	public void onContentChanged() 
	{
		super.onContentChanged();
	}
	
	/**
	 * Sets up a full-screen window with no title, binds the views, creates the cache folder,
	 * attaches the swipe detector to SwipeViewer and restores i, page and URL from saved state. It
	 * then adds the ad banner, shows the change log on first run, and opens the category dialog
	 * when online. The refresh and page buttons use the restored URL until a category is picked
	 * again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trollfacemain);
		PanelBottom = (RelativeLayout) findViewById(R.id.TrollfacePanelBottom);
		PanelTop = (RelativeLayout) findViewById(R.id.TrollfacePanelTop);
		PanelName = (RelativeLayout) findViewById(R.id.TrollfacePanelName);
		PageButton = (Button) findViewById(R.id.Trollfacepagebtn);
		CatRefreshButton = (Button) findViewById(R.id.Trollfacecatrefbtn);
		RefreshButton = (Button) findViewById(R.id.Trollfacerefreshbtn);
		CatName =  (TextView) findViewById(R.id.Trollfacecatname);
		CatButton =  (Button) findViewById(R.id.Trollfacecatbtn);
		SaveButton =  (Button) findViewById(R.id.Trollfacesavebutton);
		LikeButton =  (ImageView) findViewById(R.id.Trollfacelikebutton);
		ShareButton =  (Button) findViewById(R.id.Trollfacesharebutton);
		Loading =  (ProgressBar) findViewById(R.id.Trollfaceloading);
		Name =  (TextView) findViewById(R.id.Trollfacename);
		LikeNumber = (TextView) findViewById(R.id.Trollfacelikenumber);
		Viewer = (ImageViewTouch) findViewById(R.id.TrollfaceViewer);
		// The zoom view stays hidden while browsing; ShowBottomPanel and HideAnimatedBottomPanel
		// swap it with SwipeViewer.
		Viewer.setVisibility(View.INVISIBLE);
		BitmapSaver.mkDir((String)getResources().getText(R.string.Cachefolder));
		SwipeViewer = (ImageView) findViewById(R.id.TrollfaceSwipeViewer);
		activitySwipeDetector = new ActivitySwipeDetector(this);
        SwipeViewer.setOnTouchListener(activitySwipeDetector);
		onLoadInstanceState(savedInstanceState);
		Name.setSelected(false);
		AppRater.app_launched(context); //Добавляем оценку
		ChangeLog cl = new ChangeLog(context);
		admob();
        if (cl.firstRun())
        {
        	cl.getLogDialog().show();
        }
        if(hasInternetConnection()==true)
		{
			ChCat();
			// The refresh button stays visible until grabURL hides it when a fetch starts.
			RefreshButton.setVisibility(View.VISIBLE);
		}
		else
		{
	       	ShowInternetOffDialog();
		}	
	}

	/**
	 * Adds exit under id 3 and rating under id 2; onOptionsItemSelected switches on these ids.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
    {
		menu.add(0,3,0,getResources().getText(R.string.exit));
		menu.add(0,2,0,getResources().getText(R.string.ocen));
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * With the panels hidden, the back key brings them back; with the panels shown, it ends the
	 * process. Repeats from a held key are ignored. The method returns false for every key and
	 * never calls the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
		{
			if (PanelBottom.getVisibility()==View.GONE) 
			{
				onClickShowHide(null);
			}
			else
			{
				System.exit(0);
	        }
		}
		return false;
	}

	/**
	 * Restores what onSaveInstanceState stored. With no saved state, the fields keep their initial
	 * values: i and page 1, URL null.
	 */
	protected void onLoadInstanceState(Bundle inState)
	{
		if (inState != null) 
		{
			i = inState.getInt("imgnum");
			page = inState.getInt("pagenum");
			URL = inState.getString("url");
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
    {
        // The ids match onCreateOptionsMenu: 2 is the rating entry and 3 is the exit entry, which
        // deletes the shared file and ends the process, as the exit dialog does.
        switch (item.getItemId()) 
        	{
        		case 2:
        			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        			break;
        	
        		case 3:
        			DeleteFile((String)getResources().getText(R.string.sharedfile));
        			System.exit(0);
        			break;
        	
        		default:
        			break;
        }
        return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Stores only the position and the category. The parsed arrays and the bitmap are not kept, so
	 * they come back only by fetching again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		outState.putInt("imgnum", i);
		outState.putInt("pagenum", page);
		outState.putString("url", URL);
	}
	
	/**
	 * Opens the system Wi-Fi settings screen in a new task by naming its activity component
	 * directly.
	 */
	public void OpenWiFiSettings() 
	{
		Intent intent  = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName cn =new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
		intent.setComponent(cn);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	/**
	 * Reads the pagination text: after the threedots marker and the next href, the text between
	 * the following > and <. A missing marker or a misplaced bracket makes a cut throw; the
	 * exception is swallowed and the result stays null. Example: href="x">57</a> gives 57.
	 */
	public String parseLastPageNumber(String htmltext) 
	{
		String linkhtmltext = htmltext;
		String lastpage = null;
		try {
		linkhtmltext = findstartwithout(linkhtmltext,"threedots");
		linkhtmltext = findstartwithout(linkhtmltext,"href");
		lastpage = linkhtmltext.substring(linkhtmltext.indexOf(">")+1, linkhtmltext.indexOf("<"));
		} 
		catch (Exception e1) 
		{
		}
		return lastpage;
	}
	
	/**
	 * Collects like counts. For each vote-counter marker it moves to the next vote_score and takes
	 * the text between the following > and <. Example: vote_score">12</span> yields 12. The first
	 * failed search ends the loop.
	 */
	public String[] parsememlikes(String htmltext) 
	{
		// 43 slots with index 0 unused, so at most 42 values fit. A 43rd match writes past the
		// end, and the resulting exception ends the loop the same way a missing marker does.
		String[] likes = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
		// The local i and stop shadow the activity's fields, so parsing never moves the current
		// position.
		int i = 1;
		boolean stop = false;
		String linkhtmltext = htmltext;
		String like;
		while (stop!=true) 
		{
		try {
	 	// Здесь вытаскивается число лайков из строки
	 	linkhtmltext = findstartwithout(linkhtmltext,"vote-counter");
	 	linkhtmltext = findstartwithout(linkhtmltext,"vote_score");
		like = linkhtmltext.substring(linkhtmltext.indexOf(">")+1, linkhtmltext.indexOf("<"));
		likes[i] = like;
		i = i + 1;
		} 
		catch (Exception e1) 
		{
			stop = true;
		}
		}
		return likes;
	}
	
	/**
	 * Collects image links. After each class="strip" marker, it takes the text from just past the
	 * next src=" up to three characters past the next dot, prefixed with PreURL. This cut relies
	 * on a three-letter extension and no dot between the marker and the link. Example:
	 * src="/img/a.jpg" gives start 5 and end 11+4=15, which yields /img/a.jpg.
	 */
	public String[] parsememlinks(String htmltext) 
	{
		String[] links = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
		int i = 1;
		boolean stop = false;
		String linkhtmltext = htmltext;
		String link;
		while (stop!=true) 
		{
		try {
	 	// В общем здесь вытаскивается ссылка из строки
	 	linkhtmltext = findstartwithout(linkhtmltext,"class=\"strip\"");
		link = linkhtmltext.substring(linkhtmltext.indexOf("src=\"")+5, linkhtmltext.indexOf(".")+4);
		links[i] = PreURL + link;
		// Written on every match, so after the loop it equals the number of links found; with no
		// match it keeps its previous value.
		memcount = i;
		i = i + 1;
		} 
		catch (Exception e1) 
		{
			stop = true;
		}
		}
		return links;
	}
	
	/**
	 * Collects titles. After each strip marker, it takes the text from 7 characters past the next
	 * title, which skips title=", up to the next alt. It removes &quot; and puts a quote mark in
	 * front. Example: title="Cat" alt= gives the cut 7 to 12, so the entry is "Cat" followed by a
	 * space.
	 */
	public String[] parsememtitle(String htmltext) 
	{
		String[] titles = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
		int i = 1;
		boolean stop = false;
		String linkhtmltext = htmltext;
		String title;
		while (stop!=true) 
		{
		try {
	 	// Здесь вытаскивается заголовок из строки
	 	linkhtmltext = findstartwithout(linkhtmltext,"class=\"strip\"");
		title = linkhtmltext.substring(linkhtmltext.indexOf("title")+7, linkhtmltext.indexOf("alt"));
		try
		{
		title = title.replace("&quot;", "");
		}
		catch (Exception e)
		{
			stop = true;
		}
		titles[i] = "\"" + title;
		i = i + 1;
		} 
		catch (Exception e1) 
		{
			stop = true;
		}
		}
		return titles;
	}
	
	public void RescanImages(String patch)
	{
		// The media scanner picks up the saved picture. Apps may not send ACTION_MEDIA_MOUNTED.
		MediaScannerConnection.scanFile(this, new String[] { patch }, null, null);
	}

	/**
	 * Saves the image under the fixed shared-file name in the cache folder and hands the resulting
	 * path to ShareImg; the path is null if saving failed.
	 */
	public void SaveAndShare(Bitmap image)
	{
		ShareImg(BitmapSaver.saveBitmapIfExistDeleteBefore(image, (String)getResources().getText(R.string.Cachefolder), (String)getResources().getText(R.string.sharedfile)));
	}
	
	/**
	 * Sends the saved file through a send intent typed image/jpeg with a file Uri, so any app that
	 * accepts that type can receive it.
	 */
	public void ShareImg(String filepatch)
	{
		if (filepatch == null) { showToast((String)getResources().getText(R.string.errsave)); return; } // не сохранилось
	    Intent picMessageIntent = new Intent(android.content.Intent.ACTION_SEND);
	    picMessageIntent.setType("image/jpeg");
	    picMessageIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filepatch)));
	    startActivity(picMessageIntent);
	}
	
	/**
	 * Reverse of HideBottomPanel: slides the panels in over 500 ms, with one animation object
	 * shared by the top and name panels, and swaps the zoom view back for the swipe view.
	 */
	public void ShowBottomPanel()
	{
		Animation topAnim = AnimationFactory.inFromTop();
		topAnim.setDuration(500);
		PanelTop.startAnimation(topAnim);
		PanelName.startAnimation(topAnim);
		
		Animation bottomAnim = AnimationFactory.inFromBottom();
		bottomAnim.setDuration(500);
		PanelBottom.startAnimation(bottomAnim);

		Viewer.setVisibility(View.GONE);
		SwipeViewer.setVisibility(View.VISIBLE);
		
		PanelTop.setVisibility(View.VISIBLE);
		PanelBottom.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Dialog with three store-page buttons, a button to keep viewing, and an exit that deletes the
	 * shared image file and ends the process.
	 */
	public void ShowExitDialog()
	{
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.exit);
		dialog.setTitle(R.string.app_name);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(getResources().getText(R.string.exittext));
		ImageView image = (ImageView) dialog.findViewById(R.id.image);
		image.setImageResource(R.drawable.ic_launcher);
		final Button ocenka = (Button) dialog.findViewById(R.id.btnocenit);
		ocenka.setOnClickListener(new View.OnClickListener() 
		{
        @Override
        public void onClick(View v) 
        	{
        	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        	}
		});
		final Button moreapp = (Button) dialog.findViewById(R.id.btnmoreapp);
		moreapp.setOnClickListener(new View.OnClickListener() 
		{
			        @Override
			        public void onClick(View v) 
			        	{
			        	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SoldeTo")));
			        	}
		});
		final Button backtosee= (Button) dialog.findViewById(R.id.btnbacktosee);
		backtosee.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		final Button buy= (Button) dialog.findViewById(R.id.btnbuy);
		buy.setOnClickListener(new View.OnClickListener() 
		{
        @Override
        public void onClick(View v) 
        	{
        	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=by.soldeto.trollfacepaid")));
        	}
		});
		final Button exit= (Button) dialog.findViewById(R.id.btnexit);
		exit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Удаление файла кеша с расшаренной картинкой.
				DeleteFile((String)getResources().getText(R.string.sharedfile));
				System.exit(0);
			}
		});
		dialog.show();
    }
	
	public void showImage(Bitmap image)
	{
	}
	
	/**
	 * Displays a downloaded bitmap. It stores the bitmap as CurrentImage, derives ImgName from the
	 * current link, plays the entry animation the last swipe chose, and updates the like count,
	 * title and buttons. Each animation branch schedules ShowWallImage, which shows SwipeViewer
	 * again and reattaches the swipe listener after the animation. memlinks, memlikes and
	 * memtitles must already hold entry i.
	 */
	public void ShowImage(Bitmap image)
	{
		// Clearing both flags means the next HideWallImage message acts only on a swipe made after
		// this image.
		NextSwipe = false;
		BackSwipe = false;
		CurrentImage=image;
		ImgName = memlinks[i];
		// Builds the file name from the link. It drops everything through static/, then peels off
		// leading path segments one at a time. Once no slash is left, indexOf gives -1 and the cut
		// starts at 0, so the extra steps change nothing. Example: x/y/name.jpg becomes
		// y/name.jpg, then name.jpg.
		ImgName = ImgName.substring(ImgName.indexOf("static/")+7);
		try
		{
		ImgName = ImgName.substring(ImgName.indexOf("/")+1);
		ImgName = ImgName.substring(ImgName.indexOf("/")+1);
		ImgName = ImgName.substring(ImgName.indexOf("/")+1);
		ImgName = ImgName.substring(ImgName.indexOf("/")+1);
		ImgName = ImgName.substring(ImgName.indexOf("/")+1);
		ImgName = ImgName.substring(ImgName.indexOf("/")+1);
		ImgName = ImgName.substring(ImgName.indexOf("/")+1);
		ImgName = ImgName.substring(ImgName.indexOf("/")+1);
		} catch (Exception e)
		{
		}
		// Keeps the text up to three characters past the first dot, so name.jpg stays name.jpg and
		// name.jpg?v=1 becomes name.jpg.
		ImgName = ImgName.substring(ImgName.indexOf("/")+1, ImgName.indexOf(".")+4);
		SwipeViewer.setImageBitmap(CurrentImage);
 		if(NextAnimation==true)
		{
		Animation inFromRight = AnimationFactory.inFromRight();
		inFromRight.setDuration(animDuratoin);
		ShowWallImage(animDuratoin);
		SwipeViewer.startAnimation(inFromRight);
		}
 		if(BackAnimation==true)
		{
		Animation inFromLeft = AnimationFactory.inFromLeft();
		inFromLeft.setDuration(animDuratoin);
		ShowWallImage(animDuratoin);
		SwipeViewer.startAnimation(inFromLeft);
		}
		if(FirstAnimation==true)
		{
		Animation firstAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		SwipeViewer.setAnimation(firstAnim);
		ShowWallImage(animDuratoin);
		FirstAnimation=false;
		}
		NextAnimation = false;
		BackAnimation = false;
		UnBlockAllButtons();
		LikeNumber.setText(memlikes[i]);
		Name.setText(memtitles[i]);
		Name.setSelected(true);
		CatName.setSelected(true);
    }

	/**
	 * Puts the screen into a stopped state, with buttons blocked, spinner hidden and refresh
	 * visible, and offers retry, Wi-Fi settings or exit. Retry fetches the current page again, or
	 * opens the category dialog if none is chosen. Each call builds a new dialog.
	 */
	public void ShowInternetOffDialog()
	{
		BlockAllButtons();
		RefreshButton.setVisibility(View.VISIBLE);
		Loading.setVisibility(View.INVISIBLE);
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.inetoff);
		dialog.setTitle(R.string.app_name);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(getResources().getText(R.string.inetoff));
		ImageView image = (ImageView) dialog.findViewById(R.id.image);
		image.setImageResource(R.drawable.ic_launcher);
		Button dialogButton = (Button) dialog.findViewById(R.id.buttonrefrash);
		dialogButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				if(URL != null)
				{
					grabURL(URL + Integer.toString(page) + "/");
				}
				else
				{
					ChCat();
				}
				dialog.dismiss();
			}
		});
		final Button dialogWFButton = (Button) dialog.findViewById(R.id.buttonwifi);
		dialogWFButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				OpenWiFiSettings();
			}
		});
		final Button inetexit= (Button) dialog.findViewById(R.id.inetexit);
		inetexit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				System.exit(0);
			}
		});
		dialog.show();
    }
	
	/**
	 * Lets the user type a page number for the current category; a valid number resets i to 1 and
	 * fetches that page.
	 */
	public void ShowPageSelectorDialog()
	{
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.pageselector);
		dialog.setTitle(getResources().getText(R.string.pagech));
		final EditText PageEdit = (EditText) dialog.findViewById(R.id.pageedit);
		final Button Load = (Button) dialog.findViewById(R.id.btnload);
		Load.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// parseInt throws NumberFormatException for an empty or non-numeric entry, which
				// puts "1" in the field and leaves i and page as they were.
				try
				{
				page = Integer.parseInt(PageEdit.getText().toString());
 				i = 1;
				grabURL(URL + Integer.toString(page) + "/");
				dialog.dismiss();
				}
				catch (NumberFormatException e) {PageEdit.setText("1");}
			}
		});

		final Button cancel= (Button) dialog.findViewById(R.id.btncancel);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		dialog.show();
    }
	
	private void showToast(String text)
    {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

	/**
	 * Posts STOPSHOWBUTTONS to the HideWallImage handler after AfterMS milliseconds, which makes
	 * SwipeViewer visible and listening for swipes again. HideWallImage is its counterpart and
	 * posts STOPSPLASH.
	 */
	public void ShowWallImage(int AfterMS)
	{
		Message msg = new Message();
		msg.what = STOPSHOWBUTTONS;
		HideWallImage.sendMessageDelayed(msg, AfterMS);
	}
	
	/**
	 * Turns fetched page HTML into the parsed arrays and loads the current item. Order matters
	 * here: parsememlinks sets memcount before the i of 0 left by onClickBack becomes memcount,
	 * and that has to happen before memlinks[i] is read. Null HTML only shows a page-not-found
	 * toast.
	 */
	public void start(String HTML) 
	{ 
		pagelast = false;
		pagefirst = true;
		if(HTML != null)
		{
			if(hasInternetConnection()==true)
			{
				UnBlockAllButtons();
				memlinks=null;
				memtitles=null;
				memlinks=parsememlinks(HTML);
				memtitles=parsememtitle(HTML);
				memlikes=parsememlikes(HTML);
				if (i == 0) i = memcount; //назад со страницы: её последний комикс
				LastPage=parseLastPageNumber(HTML);
				LoadImageAndAdd(memlinks[i]);
				// Example: a page yielding 4 links sets memcount to 4 and pagelast to true, so
				// onClickNext stops at i 4 and never fetches the next page.
				if (memcount<6){pagelast=true;}
				PageButton.setText(Integer.toString(page));
			}
			else
			{
				ShowInternetOffDialog();
			}
		}
		else
		{
			showToast("Страницы не существует!");
		}
	}
	
	/**
	 * Shows the progress bar and blocks the action buttons. StopSpiner only hides the bar;
	 * ShowImage or start unblocks the buttons.
	 */
	public void StartSpiner()
	{
		Loading.setVisibility(View.VISIBLE);
		BlockAllButtons();
 	}
	
	public void StopSpiner()
	{
		Loading.setVisibility(View.INVISIBLE);
	}
	
	public void UnBlockAllButtons()	
	{
 		SaveButton.setClickable(true);
 		LikeButton.setClickable(true);
		ShareButton.setClickable(true);
		PageButton.setClickable(true);
		if(page==1)
		{
		}
	}
	
	/**
	 * Touch listener on SwipeViewer that turns a horizontal drag of more than MIN_DISTANCE pixels
	 * into a next or back swipe, and a release at the same x as the press into a panel toggle. It
	 * reads and writes the activity's navigation fields directly.
	 */
	public class ActivitySwipeDetector implements View.OnTouchListener
		{

	    static final String logTag = "ActivitySwipeDetector";
	    private Activity activity;
	    static final int MIN_DISTANCE = 100;
	    private float downX, downY, upX, upY;

	    public ActivitySwipeDetector(Activity activity)
	    	{
	        this.activity = activity;
    		}

	    /**
	     * Animates the image out to the left and detaches this listener, so no second swipe starts
	     * mid-animation. HideWallImage then moves to the next item after animDuratoin ms.
	     */
	    public void onRightToLeftSwipe()
	    	{
	        if (next==true) 
		        {
	        	NextAnimation = true;
				Animation outtoleft = AnimationFactory.outToLeft();
				outtoleft.setDuration(animDuratoin);
		        SwipeViewer.setOnTouchListener(null);
				SwipeViewer.startAnimation(outtoleft);
				NextSwipe = true;
				HideWallImage(animDuratoin);
		        }
	    	}

	    public void onLeftToRightSwipe()
	    	{
	    	// Going back is refused only on the first item (i below 2) of page 1 and allowed
	    	// everywhere else.
	    	if (i<2) 
	    		if (page==1)
	    			{
	    			back=false;
	    			showToast("Это первый комикс.");
	    			}
	    			else
	    			{
	    			back=true;
	    			}
	    	else
	    	{
	    		back=true;
	    	}
	    	// Mirrors the forward swipe, with BackSwipe set so the handler calls onClickBack.
	    	if (back==true)
	    		{
	        	BackAnimation = true;
				Animation outtoright = AnimationFactory.outToRight();
				outtoright.setDuration(animDuratoin);
		        SwipeViewer.setOnTouchListener(null);
				SwipeViewer.startAnimation(outtoright);
				BackSwipe =true;
				HideWallImage(animDuratoin);
	    		}
	    	}

	    public void onTopToBottomSwipe()
	    {
	    }

	    public void onBottomToTopSwipe()
	    {
	    }

	    /**
	     * ACTION_DOWN returns true so the view keeps delivering this gesture, including the
	     * ACTION_UP that decides it. Every other action returns false.
	     */
	    public boolean onTouch(View v, MotionEvent event) 
	    {
	        switch(event.getAction())
	        	{
            case MotionEvent.ACTION_DOWN:
            	{
                downX = event.getX();
                downY = event.getY();
                return true;
            	}
	            
            case MotionEvent.ACTION_UP:
	            {
	            upX = event.getX();
	            upY = event.getY();

	            // A positive deltaX means the finger moved left. Example: down at 300 and up at
	            // 150 gives 150, above 100, so the next item. Down at 100 and up at 250 gives
	            // -150, so back. A 40-pixel drag does nothing.
	            float deltaX = downX - upX;
	            float deltaY = downY - upY;
	            // Only an exact zero counts as a tap. It toggles the panels and then falls through
	            // to the distance check, which returns false.
	            if (Math.abs(deltaX)==0) 
		            {
		            onClickShowHide(null);
		            }
	            if (Math.abs(deltaX) > MIN_DISTANCE)
		            {
	                // left or right
	                if (deltaX < 0) 
		                { 
		                onLeftToRightSwipe(); 
		                return true;
		                }
	                if(deltaX > 0) 
	                	{ 
	                	onRightToLeftSwipe(); 
	                	return true; 
	                	}
	            	}
	            else 
	            	{
	                Log.i(logTag, "Swipe was only " + Math.abs(deltaX) + " long, need at least " + MIN_DISTANCE);
	                return false; // We don't consume the event
	            	}
	            if (Math.abs(deltaY) > MIN_DISTANCE)
		            {
	                // top or down
	                if (deltaY < 0) 
		                { 
		                onTopToBottomSwipe(); 
	                	return true; 
	                	}
	                if (deltaY > 0) 
		                { 
		                onBottomToTopSwipe(); 
		                return true; 
		                }
		            }
	            else 
		            {
	                Log.i(logTag, "Swipe was only " + Math.abs(deltaY) + " long, need at least " + MIN_DISTANCE);
	                return false; // We don't consume the event
		            }
	            return true;
	        	}
    		}
    		return false;
		}
		}

	/**
	 * Downloads a page's HTML as a string on a background thread and hands it to start() on the UI
	 * thread. Each task creates its own HTTP client.
	 */
	private class GrabURL extends AsyncTask<String, Void, Void> 
	{
	        private final HttpClient Client = new DefaultHttpClient();
	        private String Content;
	        private String Error = null;
	        
	        protected void onPreExecute() 
	        {
	        	StartSpiner();
	        }
	        
	        // Call after onPreExecute method
	        protected Void doInBackground(String... urls) 
	        {
	        	try 
	        	{
	        		// Call long running operations here (perform background computation)
	        		// NOTE: Don't call UI Element here.
	                // Server url call by GET method
	                HttpGet httpget = new HttpGet(urls[0]);
	                // BasicResponseHandler returns the body as a string and throws
	                // HttpResponseException, a ClientProtocolException, for status 300 and up, so
	                // error pages take the cancel path.
	                ResponseHandler<String> responseHandler = new BasicResponseHandler();
	                Content = Client.execute(httpget, responseHandler);
	        	} 
	        	catch (ClientProtocolException e) 
	        	{
	        		Error = e.getMessage();
		        	cancel(true);
	        	} 
	        	catch (IOException e) 
	        	{
		        	Error = e.getMessage();
		        	cancel(true);
	        	}
	 			return null; 
	        }
	 
	        // cancel(true) above skips onPostExecute, so a failed request shows its dialog here.
	        protected void onCancelled() 
	        {
	        	ShowInternetOffDialog();
	        }
	 
	        /**
	         * With no content the offline dialog appears. Error is then null, so the else branch
	         * still calls start(null), which adds the page-not-found toast.
	         */
	        protected void onPostExecute(Void unused) 
	        {
	        	//Call after doInBackground method
	        	if (!(Content!=null))
	        		{
	        		ShowInternetOffDialog();
	        		}
	        	if (Error!= null) 
		        	{
		        	ShowInternetOffDialog();
		        	}
	        	else 
	        	{
	        	start(Content);
	        	}
	        }

	}
	
	/**
	 * Downloads one bitmap in the background. onPostExecute hides the spinner and shows the image
	 * only when the download produced one, so a failed download leaves the previous image on
	 * screen and the buttons blocked.
	 */
	private class loadimageAndAdd extends AsyncTask<String,Void, Void>
	{
	    private Bitmap image;
		
		@Override
		protected Void doInBackground(String... params) 
		{
    		try 
    		{
				image=downloadImage(params[0]);
			} 
    		catch (Exception e) 
    		{
    			// downloadImage handles its own I/O and memory errors. This catch covers anything
    			// else, such as a runtime exception, and reports it on the UI thread.
    			runOnUiThread(new Runnable() { public void run() {
    			RefreshButton.setVisibility(View.VISIBLE);
    			Loading.setVisibility(View.INVISIBLE);
    			ShowInternetOffDialog();
    			} });
		    e.printStackTrace();
    		}
			return null;
		}
		 
        @Override
        protected void onPostExecute(final Void result) 
        {
            super.onPostExecute(result);
            StopSpiner();
            if (image != null) 
                    {
                    ShowImage(image);
                    }
        }
		 
		 @Override
		 protected void onPreExecute() 
		 {
		         super.onPreExecute();
		 }
		   
	}
	
	/**
	 * Message codes: STOPSPLASH, 0, finishes a swipe or a panel hide; STOPSHOWBUTTONS, 1, shows
	 * SwipeViewer again.
	 */
	private static final int STOPSPLASH = 0;
	/**
	 * Created with the activity on the UI thread, so its messages run there. STOPSPLASH ends a
	 * swipe by hiding SwipeViewer and navigating by the direction flag. STOPSHOWBUTTONS brings
	 * SwipeViewer back with its touch listener.
	 */
	private Handler HideWallImage = new Handler() 
	{
        @Override
        public void handleMessage(Message msg)
        {
                switch (msg.what)
                {
                case STOPSPLASH:
                	SwipeViewer.setVisibility(View.GONE);
                	if (NextSwipe==true)
                		{
                    	onClickNext(null);
                		}
                	if (BackSwipe==true)
                		{
                		onClickBack(null);
                		}
                	// Nothing loads past the last item or offline, so the view and its swipes come back.
                	if (Loading.getVisibility() != View.VISIBLE) ShowWallImage(0);
                	break;
                case STOPSHOWBUTTONS:
            		SwipeViewer.setVisibility(View.VISIBLE);
            		SwipeViewer.setOnTouchListener(activitySwipeDetector);
                        break;
                default:
                        break;
                }
                super.handleMessage(msg);
        }};
		private static final int STOPSHOWBUTTONS = 1;
		
		/**
		 * Handles the delayed STOPSPLASH posted by HideAnimatedBottomPanel by setting the bottom
		 * panel GONE.
		 */
		private Handler HideAnimatedBottomPanel = new Handler() 
		{
            @Override
            public void handleMessage(Message msg)
            {
                    switch (msg.what)
                    {
                    case STOPSPLASH:
                    	PanelBottom.setVisibility(View.GONE);
                            break;
                    default:
                            break;
                    }
                    super.handleMessage(msg);
            }
		};
	
		/**
		 * The bitmap on screen, set by ShowImage and used by save, share and the zoom view; null
		 * until the first image loads.
		 */
		Bitmap CurrentImage = null;
}
