/*
 * Shows the images saved in a favourites folder on external storage one at a time, with swipe
 * paging, a zoomable full-screen view, delete, delete-all, share, a star toggle, a page-number
 * dialog and a top banner ad. onCreate scans the folder into FavoritPatches, loads the file at
 * imagenum and hands it to ShowImage, which updates the counter and star and starts the entry
 * animation. A swipe sets a direction flag, slides the picture out and posts a delayed message
 * whose handler calls onClickNext or onClickBack; ShowImage then posts a second message that makes
 * the view visible again and reattaches the touch listener. imagenum, CurrentImage, ImgName and
 * the animation flags are shared by all of these, so ShowImage must always follow loadImageFromSD.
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
import android.view.ViewGroup;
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

public class FavoritActivity extends Activity
{
	/**
	 * Passed as the ad unit id when admob() builds the banner.
	 */
	private static final String BANER_ID = "YOUR_ADMOB_PUBLISHER_ID";// id акаунта
	RelativeLayout PanelBottom;
    ImageView SwipeViewer;
    Button ImageSelector, ShareButton, StarButton, DelAllButton; //это у нас нижние кнопки
    /**
     * FavoritPatches holds bare names, not paths, as getDirImageNames returns them; every full
     * path is rebuilt as storage root + Favoritefolder resource + name, and imagenum indexes this
     * list.
     */
    ArrayList<String> CachePatches, FavoritPatches;
    /**
     * The zoomable view, visible only while the bottom panel is hidden; SwipeViewer is the view
     * shown the rest of the time.
     */
    ImageViewTouch Viewer;
    ActivitySwipeDetector activitySwipeDetector;
    
    /**
     * Set by ShowImage from whether the shown file exists in the folder; onClickStar reads it to
     * choose delete or save.
     */
    Boolean CurrentFavorit; //поле избранного
    int animDuratoin = 150; //стандартное время анимации
    
    /**
     * Set by the swipe handlers and read by the HideWallImage handler when its message 0 fires;
     * ShowImage clears both, so each swipe navigates once.
     */
    Boolean NextSwipe = true; //флаг листания вперед
    Boolean BackSwipe = false; //флаг листания назад
    Boolean next = true; //проверка справа или слева свайп для анимации
    Boolean back = false; 
    
    /**
     * ShowImage runs the animation for whichever of these flags is set and then clears the next
     * and back flags.
     */
    Boolean FirstAnimation = true;//флаг анимации самого первого изображения!
    Boolean NextAnimation = false; //флаг анимации листание вперед
    Boolean BackAnimation = false; //флаг анимации листание назад
	private static final int STOPSHOWBUTTONS = 1;  //флаг краткой подсказки кнопок
    private final Context context = this; //нужно для окошка ввода страниц
    /**
     * Zero-based index into FavoritPatches; ShowImage clamps it to the list and
     * onSaveInstanceState keeps it across recreation.
     */
    int imagenum = 0; //номер текущего изображения
    Bitmap CurrentImage = null;
	
	public void admob()
	{
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.FavoritLayout);

		// Must run after PanelBottom is assigned, which is why onCreate calls it last.
		AdView adView = new AdView(this, AdSize.BANNER, BANER_ID);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
		        ViewGroup.LayoutParams.FILL_PARENT,
		        ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// For ALIGN_PARENT_TOP only a non-zero value matters, so the panel's id acts as true and
		// pins the banner to the top of the layout.
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, PanelBottom.getId());
		
		layout.addView(adView, params1);

		AdRequest request = new AdRequest(); 
		adView.loadAd(request);				
	}
	
	public void DeleteFileFromFavorit(String filename)
	{
		File sdcard = Environment.getExternalStorageDirectory();
		// The result of delete() is ignored, so a file that is already gone produces no error
		// here.
		File file = new File(sdcard + (String)getResources().getText(R.string.Favoritefolder), filename);
		file.delete();						
	}
	
	 /**
     * @param dirPath - путь до родительской папки
     * @return ArrayList с именами файлов и папок (папки с "/" в конце)
     */
    private ArrayList<String> getDirImageNames(String dirPath){
        // Directory entries get a trailing "/" and names come in the order listFiles returns them,
        // which the platform does not sort.
        ArrayList<String> item = new ArrayList<String>();
        ArrayList<String> path = new ArrayList<String>();
        File f = new File(dirPath);
        File[] files = f.listFiles();
        if (files == null) return item; //папки нет или она недоступна
        for(int i=0; i < files.length; i++){
            File file = files[i];
            path.add(file.getPath());
            
            if(file.isDirectory())
                item.add(file.getName() + "/");
            else
                item.add(file.getName());
        }
        return item;
    }
	
	// Грабим имя файла обрезанием из пути
	public String getImageName(String Link)
	{
		
		String imagename = Link;
		// Without "static/" indexOf gives -1, so this drops the first six characters; each later
		// cut removes one leading folder, and once no "/" is left indexOf + 1 is 0 and the string
		// stays unchanged. Example: "/mnt/sdcard/fav/pic.png" becomes "dcard/fav/pic.png", then
		// "fav/pic.png", then "pic.png".
		imagename = imagename.substring(imagename.indexOf("static/") + 7);
		
		try
		{
			imagename = imagename.substring(imagename.indexOf("/")  + 1);
			imagename = imagename.substring(imagename.indexOf("/")  + 1);
			imagename = imagename.substring(imagename.indexOf("/")  + 1);
			imagename = imagename.substring(imagename.indexOf("/")  + 1);
			imagename = imagename.substring(imagename.indexOf("/")  + 1);
			imagename = imagename.substring(imagename.indexOf("/")  + 1);
			imagename = imagename.substring(imagename.indexOf("/")  + 1);
			imagename = imagename.substring(imagename.indexOf("/")  + 1);
		}
		catch (Exception e) {	}		
		
		// Keeps the text up to three characters past the first dot. "pic.png" stays "pic.png", but
		// "a.b.jpg" becomes "a.b.j". A name without a dot, or with fewer characters after it, stays
		// whole.
		if (imagename.indexOf(".") >= 0)
			imagename = imagename.substring(imagename.indexOf("/")  + 1, Math.min(imagename.indexOf(".") + 4, imagename.length()));
		
		return imagename;
	}

	public void HideAnimatedBottomPanel()
	{
		// The slide-out is started first; the message is delayed 150 + 10 = 160 ms so the zoom
		// view appears only after the animation ends.
		HideBottomPanel();
		showToast("Что бы вернуться, нажмите назад.");
		Message msg = new Message();
		msg.what = 0;						
		HideAnimatedBottomPanel.sendMessageDelayed(msg, animDuratoin+10);
	}
	
	// Прячет панель и показывает изображение в ImageViewTouch
	private Handler HideAnimatedBottomPanel = new Handler() 
	{
	     @Override
	     public void handleMessage(Message msg) 
	     {
	    	 switch (msg.what) 
	    	 {
			case 0:
				SwipeViewer.setVisibility( View.GONE );
				Viewer.setVisibility( View.VISIBLE );
				Viewer.setFitToScreen(true);
				
				// Example: a 1000x3000 image is shown as 500x1500, with the last argument raised
				// from 5 to 10.
				if (CurrentImage.getHeight() > 2500) //слишком большие картинки уменьшаем вдвое
				{
					Bitmap SmallCurrentImage = Bitmap.createScaledBitmap(CurrentImage,
							(int) (CurrentImage.getWidth() * 0.5),
							(int) (CurrentImage.getHeight() * 0.5), false);
					Viewer.setImageBitmap(SmallCurrentImage, true, null, 10.0F);
				}
				else
				{
					Viewer.setImageBitmap(CurrentImage, true, null, 5.0F);
				}
				
				// The panel becomes GONE only here, and onClickShowHide and onKeyDown test exactly
				// that state.
				PanelBottom.setVisibility( View.GONE );
			break;
				
			default:
				break;
    	 }
	
	     super.handleMessage(msg);    
	     }
	};
	
	public void HideBottomPanel()
	{
		Animation outToTop = AnimationFactory.outToTop();
		outToTop.setDuration(animDuratoin);
		Animation outToBottom = AnimationFactory.outToBottom();
		outToBottom.setDuration(animDuratoin);
		
		// The animation does not change visibility; the handler sets the panel GONE once it has
		// finished.
		PanelBottom.startAnimation(outToBottom);
	}	
		
 	public void HideWallImage(int AfterMS)
	{						
		//Через AfterMS прячет SwipeViewer и листает изображение
		Message msg = new Message();
		msg.what = 0;						
		HideWallImage.sendMessageDelayed(msg, AfterMS); 
	}
	
	/**
	 * Name of the file last loaded by loadImageFromSD; SaveToFavorit and the star check in
	 * ShowImage both use it.
	 */
	String ImgName;
	
	public Bitmap loadImageFromSD(String Patch)
	{
		// decodeFile returns null for a file it cannot decode, leaving CurrentImage null, which
		// onClickShare and onClickStar check.
		Bitmap image = BitmapFactory.decodeFile(Patch);
		ImgName = getImageName(Patch); //одновременно с загрузкой изображения с карты, я получаю его имя
		return image;
	}

	//Onclick ---------------------
    
	public void onClickBack(View view)
	{
		// The index is moved before loading; onLeftToRightSwipe only gets here when imagenum is
		// above 0.
		imagenum--; //листаем картинки, тут всегда вначале минус
		CurrentImage = loadImageFromSD(Environment.getExternalStorageDirectory().toString() + getResources().getText(R.string.Favoritefolder) + FavoritPatches.get(imagenum)); //грузим картинку по тому в котором она скачана
		ShowImage(CurrentImage); //показываем картинки
	}
		
	
	public void onClickDel(View view)
	{
		
		try
		{
			
			DeleteFileFromFavorit(FavoritPatches.get(imagenum));				
			showToast((String)getResources().getText(R.string.delfromfavorit));
		}
		catch (Exception e) 
		{
			showToast("Ошибка удаления!");
		}
		
		RescanFolders(); //имен убавилось

		// Example: three images, viewing index 2, delete it; the list drops to two entries and 2 -
		// 1 < 2 steps back to index 1.
		if (FavoritPatches.size()-1 < imagenum) imagenum--; //удалили последнее - сдвигаемся назад
		
		if (FavoritPatches.size() > 0)
		{
			if (imagenum < 1) imagenum = 0;
			CurrentImage = loadImageFromSD(Environment.getExternalStorageDirectory().toString() + getResources().getText(R.string.Favoritefolder) + FavoritPatches.get(imagenum)); //грузим картинку по тому в котором она скачана
			ShowImage(CurrentImage);
		}
		else
		{
			showToast("Изображения отсутсвуют!");
			// With nothing left to show, the whole process is ended rather than just this
			// activity.
			System.exit(0);
		}
			
	}
	
	public void onClickDelAll(View view)
	
	{
		// A failure on one file shows a toast and the loop goes on with the rest; the list is not
		// rescanned before the process exits.
		for (int w = 0; w < FavoritPatches.size(); w++)
		{
			try
			{
				DeleteFileFromFavorit(FavoritPatches.get(w));				
			}
			catch (Exception e) 
			{
				showToast("Ошибка удаления!");
			}
		}
		showToast("Изображения удалены!");
		System.exit(0); 
	}
	
	//Листаем вперед 
	public void onClickNext(View view)
	//переход на след.изображение
	{
		// Moved before loading; the page dialog subtracts two from the entered page because of
		// this.
		imagenum++;
		CurrentImage = loadImageFromSD(Environment.getExternalStorageDirectory().toString() + getResources().getText(R.string.Favoritefolder) + FavoritPatches.get(imagenum)); //грузим картинку по тому в котором она скачана
		ShowImage(CurrentImage); //показываем
	}
	
	public void OnClickPageBtn(View view)
	//Выбор изображения
	{
		ShowPageSelectorDialog(); 
	}
	
	public void onClickShare(View view)
	//шарим текущее изображение
	{
		 if(CurrentImage != null)		
		 {
			 ShareImg(Environment.getExternalStorageDirectory().toString() + 
					getResources().getText(R.string.Favoritefolder) +
					FavoritPatches.get(imagenum));//шарим текущую из избранного
		 }
		 else showToast((String)getResources().getText(R.string.notoshare));
	}
	
	/**
	 * Also reached from a tap with no horizontal movement and from the Back key while the panel is
	 * hidden.
	 */
	public void onClickShowHide(View v)
	// переключает показ нижней панели
	{
		//если панель видна - прячем ее, иначе показываем
		if(PanelBottom.getVisibility()!=View.GONE)	
		{
			if (CurrentImage != null) HideAnimatedBottomPanel(); //без изображения увеличивать нечего
		}
		else
		{
			ShowBottomPanel();
		}						
	}
	
	public void onClickStar(View view) 
	//управление 1 кнопкой - сохранить постер
	{
		if(CurrentImage != null) //если изображение вообще присутствует
			{		
	    		// Both branches re-run ShowImage, which checks the folder again and so flips the
	    		// star icon; the list and counter are not rescanned.
	    		if (CurrentFavorit)
	    		{
		    		DeleteFileFromFavorit(FavoritPatches.get(imagenum));				
		    		ShowImage(CurrentImage);	    			
	    			showToast((String)getResources().getText(R.string.delfromfavorit));			
	    		}
	    		else 
	    		{
		    		SaveToFavorit(CurrentImage);
		    		ShowImage(CurrentImage);
					showToast((String)getResources().getText(R.string.addedtofavorit));	    			
	    		}
			}
			else showToast((String)getResources().getText(R.string.cantfindimg));
	}
	
	public void onContentChanged() {super.onContentChanged();}

	public void RescanFolders()
	{
		// When storage is unavailable the old list stays as it was.
		if(Functions.isExternalStorageAvailable())
		{
			FavoritPatches = getDirImageNames(Environment.getExternalStorageDirectory().toString() + getResources().getText(R.string.Favoritefolder));			
		}
	}

    // Сохраняет изображение в папку избранного
    public void SaveToFavorit(Bitmap Image) 
    {
		BitmapSaver.saveBitmapDoNothingIfExist(Image, (String)getResources().getText(R.string.Favoritefolder), ImgName);
    }

    public void ShareImg(String filepatch) 
    {
		Intent picMessageIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The MIME type is image/jpeg whatever the file's extension.
		picMessageIntent.setType("image/jpeg");
		picMessageIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filepatch)));

		startActivity(picMessageIntent);
    }
    
    public void ShowBottomPanel()
    {
		// The reverse of the hide path, but done at once: the views swap and the panel shows while
		// it slides in, with no delayed message.
		Animation inbot = AnimationFactory.inFromBottom();
		inbot.setDuration(animDuratoin);
		
		PanelBottom.startAnimation(inbot);
		
		Viewer.setVisibility( View.GONE );
		SwipeViewer.setVisibility( View.VISIBLE );		
		PanelBottom.setVisibility( View.VISIBLE );		
    }
 	
	//ЗДЕСЬ МЕТОД ВРЕМЕННОГО ОТОБРАЖЕНИЯ КНОПОК УПРАВЛЕНИЯ НА БОЛЬШИХ КАРТИНКАХ
	public void ShowBTNtemp()
	{
		// Posted to TempShowControlButtons 2500 ms later under the STOPSHOWBUTTONS code.
		Message msg = new Message();
		msg.what = STOPSHOWBUTTONS;						
		TempShowControlButtons.sendMessageDelayed(msg, 2500);		
	}
	
	private  Handler TempShowControlButtons = new Handler() 
	{
	     @Override
	     public void handleMessage(Message msg) 
	     {
	    	 switch (msg.what) // состояние системы
	    	 {
		    	case STOPSHOWBUTTONS:
		    		
		    	break;

		    	default:
		    		break;
	    	 }
	     super.handleMessage(msg);    
	     }
	};
	
	public void ShowImage(Bitmap Image)
	{
		// Example: with 5 entries an index of 7 becomes 4 and an index of -1 becomes 0.
		if (imagenum <= 0 ) imagenum = 0;
		if (imagenum >= FavoritPatches.size()-1) imagenum = FavoritPatches.size()-1; 

		// The counter is 1-based, so index 2 of 5 reads "3/5".
		String num = Integer.toString(imagenum + 1);
		String size = Integer.toString(FavoritPatches.size());

		ImageSelector.setText(num + "/" + size); //номер текущего / количество изображений в избранном
		// The star shows whether the shown image is in the favourites folder now.
		CurrentFavorit = new File(Environment.getExternalStorageDirectory().toString() + getResources().getText(R.string.Favoritefolder), ImgName).exists();
		StarButton.setBackgroundResource(CurrentFavorit ? R.drawable.staronbtn : R.drawable.starbtn);

		// Cleared here so that a handler message already queued cannot navigate a second time.
		NextSwipe = false;
		BackSwipe = false;
		
		
		CurrentImage = Image;
		SwipeViewer.setImageBitmap(CurrentImage);			    		
			
				// A swipe removed the touch listener; the ShowWallImage message posted here is
				// what makes the view visible and reattaches it after the slide-in.
				if (NextAnimation)
				{
					Animation infromright = AnimationFactory.inFromRight();
					infromright.setDuration(animDuratoin);
					ShowWallImage(animDuratoin);
					SwipeViewer.startAnimation(infromright);				
				}
				
				if(BackAnimation)
				{
					Animation infromleft = AnimationFactory.inFromLeft(); //анимируем взад
					infromleft.setDuration(animDuratoin);
					ShowWallImage(animDuratoin);				
					SwipeViewer.startAnimation(infromleft);				
				}
					
				if(FirstAnimation) //анимируем самое первое.
				{
					// The first image fades in with the platform animation; ShowWallImage still
					// runs so the view ends visible and listening.
					SwipeViewer.setAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
					ShowWallImage(animDuratoin);
					FirstAnimation = false;
				}			
			
			NextAnimation = false;
			BackAnimation = false;
	}
	
	public void ShowPageSelectorDialog()
	{
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.pageselector);
		dialog.setTitle(getResources().getText(R.string.imgselector));
		
		final EditText PageEdit = (EditText) dialog.findViewById(R.id.pageedit);
		
		Button Load = (Button) dialog.findViewById(R.id.btnload);
		Load.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{					
					String edittext = PageEdit.getText().toString();
					
					// i is the exclusive upper bound, so with 5 images pages 1 through 5 are
					// accepted.
					String size = Integer.toString(FavoritPatches.size()); //сколько элементов
					int sizei = Integer.parseInt(size) ;
					int i = sizei+1; //надо на единичку больше для проверки
										
					try
					{
						int edittexti = Integer.parseInt(edittext);
						
						if (edittexti > 0 && edittexti < i)
						{
							// Pages are 1-based and onClickNext adds one, so entering 3 sets 1 and
							// shows index 2. Entering 0 or less only resets the field to "1" below,
							// without closing the dialog.
							imagenum = edittexti-2; //onClickNext прибавит единицу
							onClickNext(null);	
							dialog.dismiss();
						}
						
						// A page above the count resets the field to the count and keeps the
						// dialog open; text that is not a number resets it to "1".
						if (edittexti > sizei)
						{
							PageEdit.setText(size);
						}	
						if (edittexti < 1) PageEdit.setText("1");
					}
					catch (Exception e) {PageEdit.setText("1");} 					
				}
			}
		);			
		
		Button cancel = (Button) dialog.findViewById(R.id.btncancel);
		cancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{dialog.dismiss();}
		}		
		);		
		dialog.show();
	}
    
	/**
	 * Not a framework callback: onCreate calls it after setting imagenum to 0, so a recreated
	 * activity resumes the same image.
	 */
	protected void onLoadInstanceState(Bundle inState) 
	{
		if (inState != null)
		{
			imagenum = inState.getInt("imgnum");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		// Stored under the key onLoadInstanceState reads back.
		outState.putInt("imgnum", imagenum);
	}
	
	/**
	 * Touch listener on SwipeViewer that compares the finger's down and up points and turns a long
	 * enough horizontal move into a page change.
	 */
	public class ActivitySwipeDetector implements View.OnTouchListener 
	{
	    static final String logTag = "ActivitySwipeDetector";
	    private Activity activity;
	    /**
	     * Compared against raw event coordinates, which are in pixels.
	     */
	    static final int MIN_DISTANCE = 100;
	    private float downX, downY, upX, upY;

	    public ActivitySwipeDetector(Activity activity)
	    {
	       this.activity = activity;
	    }

	    public void onRightToLeftSwipe()//NEXT-----------------------------------------------------------------
	    {
	    	// Blocks once imagenum is at the last index; with 4 images, index 3 shows the toast.
	    	if (imagenum > FavoritPatches.size()-2) 
	    	{
	    		next = false;
	    		showToast("Это последнее изображение.");
	    	}
	    	else 
	    		next = true;
		
			if (next)
			{
				NextAnimation = true;
				
				Animation outtoleft = AnimationFactory.outToLeft();
				outtoleft.setDuration(animDuratoin);
				
				// Detached so a second swipe cannot start during the animation; message 1 from
				// ShowWallImage reattaches it.
				SwipeViewer.setOnTouchListener(null);
				SwipeViewer.startAnimation(outtoleft);
				
				NextSwipe = true;
				// 150 + 15 = 165 ms, so the slide-out has finished before the next image is
				// loaded.
				HideWallImage(animDuratoin+15);	
			}
	    }

	    public void onLeftToRightSwipe()//BACK-----------------------------------------------------------------
	    {

			if (imagenum == 0) 
			{
				back = false;
				showToast("Это первое изображение.");
			}
			else back = true;	

			if (back)
			{
				BackAnimation = true;
					
				Animation outtoright = AnimationFactory.outToRight();
				outtoright.setDuration(animDuratoin);
					
				SwipeViewer.setOnTouchListener(null);
				SwipeViewer.startAnimation(outtoright);
					
				BackSwipe = true;		
				HideWallImage(animDuratoin+15);
			}
	    }

	    public void onTopToBottomSwipe(){}

	    public void onBottomToTopSwipe(){}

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

	            // Positive deltaX means the finger moved left, which pages forward.
	            float deltaX = downX - upX;
	            float deltaY = downY - upY;

	    		// Only exactly zero horizontal movement counts as a tap; the code then continues
	    		// into the distance check below, which logs and returns false.
	    		if (Math.abs(deltaX) == 0)
	    			onClickShowHide(null); //простое нажатие без сдвига
	            
	            // Any move over 100 px returns true from one of the two branches, and any shorter
	            // one returns false in the else.
	            if (Math.abs(deltaX) > MIN_DISTANCE)// horizontal swipe detection
	            {
	                // left or right
	                if (deltaX < 0) { this.onLeftToRightSwipe(); return true; }
	                if (deltaX > 0) { this.onRightToLeftSwipe(); return true; }
	            }
	            else
	            {
	                Log.i(logTag, "Swipe was only " + Math.abs(deltaX) + " long, need at least " + MIN_DISTANCE);
	                return false; // We don't consume the event
	            }

	            // vertical swipe detection
	            if (Math.abs(deltaY) > MIN_DISTANCE)// от этой строки Код не пошел.
	            {
	                // top or down
	                if (deltaY < 0) { this.onTopToBottomSwipe();     return true; }//ЭТИ СОБЫТИЯ ВОЗНИКАЮТ ПРИ ВЕРТИКАЛЬНОМ СВАЙПЕ
	                if (deltaY > 0) { this.onBottomToTopSwipe();     return true; }//ЭТИ СОБЫТИЯ ВОЗНИКАЮТ ПРИ ВЕРТИКАЛЬНОМ СВАЙПЕ
	            }
	            else
	            {
	                Log.i(logTag, "Swipe was only " + Math.abs(deltaY) + " long, need at least " + MIN_DISTANCE);
	                return false; 
	            }
	        }
	        }
	        return false;
	    }
	}

	/**
	 * Posts message 1 to the same handler that HideWallImage uses.
	 */
	public void ShowWallImage(int AfterMS)//prosto pokazat anim.
	{	
		Message msg = new Message();
		msg.what = 1;						
		HideWallImage.sendMessageDelayed(msg, AfterMS); 
	}
	
	private Handler HideWallImage = new Handler() 
	{
	     @Override
	     public void handleMessage(Message msg) 
	     {
	    	 switch (msg.what) 
	    	 {
			// Message 0 hides the outgoing picture and navigates in the direction flagged by the
			// swipe.
			case 0:		
				SwipeViewer.setVisibility( View.GONE );
				
				if (NextSwipe) onClickNext(null);
				if (BackSwipe) onClickBack(null);
			break;
				
			// Message 1 restores visibility and the touch listener after a slide-in.
			case 1:
				SwipeViewer.setVisibility( View.VISIBLE );

				SwipeViewer.setOnTouchListener(activitySwipeDetector);
			break;
				
    	 }
	
	     super.handleMessage(msg);    
	     }
	};
		
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android requires requestWindowFeature before setContentView, so these two calls must
		// stay in this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorit);
		
		PanelBottom = (RelativeLayout) findViewById(R.id.FavoritPanelBottom);
		ImageSelector = (Button) findViewById(R.id.FavoritPageButton); 
		DelAllButton = (Button) findViewById(R.id.Favoritdelallbutton); 
		StarButton = (Button) findViewById(R.id.FavoritStarButton);
		ShareButton = (Button) findViewById(R.id.FavoritShareButton);
		Viewer = (ImageViewTouch) findViewById(R.id.FavoritViewer);
		// Starts hidden; it is shown only when the bottom panel is hidden.
		Viewer.setVisibility( View.INVISIBLE );
		SwipeViewer = (ImageView) findViewById(R.id.FavoritSwipeViewer); 
		activitySwipeDetector = new ActivitySwipeDetector(this);
        SwipeViewer.setOnTouchListener(activitySwipeDetector);
		
		// An image is loaded only when storage is available and the folder holds at least one
		// entry; otherwise the panel buttons stop responding to clicks.
		if(Functions.isExternalStorageAvailable())
		{
			RescanFolders();
			
			if (FavoritPatches.size() > 0)
			{
				imagenum = 0;
		
				onLoadInstanceState(savedInstanceState);		
		
				CurrentImage = loadImageFromSD(Environment.getExternalStorageDirectory().toString() + getResources().getText(R.string.Favoritefolder) + FavoritPatches.get(imagenum)); //картинка из избранного
				ShowImage(CurrentImage);
				ShowBTNtemp();
			}
			else
			{
				showToast("Изображения отсутсвуют!");
				DelAllButton.setClickable(false);	
				ImageSelector.setClickable(false);
				StarButton.setClickable(false);
				ShareButton.setClickable(false);
			}		
		}
		else
		{
			DelAllButton.setClickable(false);	
			ImageSelector.setClickable(false);
			StarButton.setClickable(false);
			ShareButton.setClickable(false);
			showToast("SD карта отсутствует!");
		}		
		
		// Runs in every case, including when no images are found.
		admob();
	}
	
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Only the first Back press counts, not auto-repeats; with the panel visible the default
		// Back handling runs, and with it hidden Back brings the panel back instead.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if(PanelBottom.getVisibility()!=View.GONE)
			{
				return super.onKeyDown(keyCode, event);
			}
			else
			{
				onClickShowHide(null); 
			}
		}
		
		// Other keys, and Back while the panel is hidden, return false without reaching the
		// default handling.
		return false;
	}
	
	private void showToast(String text) {
	    Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
