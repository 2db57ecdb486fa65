/*
 * Shows the photos of one VK wall as pages of a ViewPager, loading the wall one post at a time.
 * After login, sendReqestAndLoad asks for the post at offset wallpos. refreshCurrentWallPostData
 * parses the XML reply and appends a row to the parallel lists that the adapter shares.
 * instantiateItem builds each page, downloads its image and asks for the next post as the user
 * nears the end. Page buttons like, repost, share or open comments through the VK API, and save
 * images to favorites and cache folders on external storage, while Retry repeats failed requests
 * after 7 seconds.
 */
package by.soldeto.comicsbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePagerActivity extends Activity implements Vkontakte.VkontakteListener
{
	
	/**
	 * Gates every wall and image request. It is set true on login or on restoring a saved state,
	 * and false on logout. The wall reply handler checks it again, so a reply that arrives after
	 * logout adds no row.
	 */
	Boolean canload = false;


    /**
     * The adapter is built with this same list object, so a row appended here becomes a new page
     * once notifyDataSetChanged runs. A restore replaces the list and builds a new adapter around
     * the replacement, which keeps the two shared.
     */
    ArrayList<String> imageUrls;
    /**
     * Holds the photo URLs parsed from the latest wall reply only; it is replaced on each reply,
     * and its first entry becomes Link.
     */
    ArrayList<String> PhotoSrcBigs;
    ArrayList<String> ImagesNames;
    ArrayList<String> PhotoLikesCount;

    ArrayList<String> ComentsCount;
    ArrayList<String> Wall_id;
    ArrayList<Boolean> CanLike;
    ArrayList<Boolean> CanRepost;
	ArrayList<Boolean> User_Reposted;
    ArrayList<Boolean> UserLike;


    /**
     * Image file names found in the cache and favorites folders. instantiateItem compares each
     * page's name against FavoritPatches to light the star, so it is refreshed after every
     * favorite save or delete.
     */
    ArrayList<String> CachePatches;
    ArrayList<String> FavoritPatches;
    /**
     * Highest pager position instantiated so far; instantiateItem uses it so that only the
     * furthest page reached triggers a prefetch.
     */
    int lastPosition;
	ViewPager pager;
	ImagePagerAdapter adapter;

    /**
     * Lets the anonymous listeners and inner classes reach this activity's window to switch full
     * screen on and off.
     */
    Activity ThisActivity;
    private boolean instanceStateSaved;
    Bitmap CurrentImage;

    /**
     * Gives zoom and pan to TouchImage, the full-screen overlay that shows a copy of a page's
     * bitmap after its image is tapped.
     */
    PhotoViewAttacher Touch;
    ImageView TouchImage;
    /**
     * Total post count from the last wall reply, kept as text. It is null when the reply has none
     * or it is not a number, and then skipping past empty or repeated posts has no upper bound.
     */
    String WallPostCount;

	private static final String BANER_ID = "YOUR_ADMOB_BANNER_ID";

    Context context = this;
	/**
	 * Wall offset of the post to request next. It grows when a post is skipped and when a prefetch
	 * starts, and it is saved and restored with the instance state.
	 */
	int wallpos = 0;
	
    private Vkontakte vk = null;
    /**
     * Wall owner id sent as owner_id in every wall request and in the comments link; onCreate
     * replaces this default with the intent extra.
     */
    private static String Group_ID = "-10639516";
    
    String Link;
    /**
     * Name of the last photo appended. It starts as "-" so that the first post never matches it,
     * and refreshCurrentWallPostData skips a post whose photo name equals it.
     */
    String ImgName = "-";
    int wallpostcount;
    
    

    /**
     * The order of calls matters: the lists, pager, adapter and vk instance that later steps use
     * exist only after Initialize.
     */
    @Override
	  public void onCreate(Bundle savedInstanceState)
	  {
    		super.onCreate(savedInstanceState);
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.ac_image_pager);

	        Initialize();
	        // Folder creation and the favorites scan run only when external storage is available;
	        // otherwise FavoritPatches keeps whatever value it already had.
	        MakeFolders();
            RescanFavorit();

            // The intent extra decides which wall is shown; a saved state read just below replaces
            // it with the value that was saved.
            Group_ID = getIntent().getExtras().getString("Group_ID");

	        // Loading starts only after login; onLoginComplete sets canload and requests the first
	        // post. A saved state brings back its posts instead, while the login lasts.
	        onLoadInstanceState(savedInstanceState);
	        
	  }

    /**
     * Removes both kinds of pending work on Retry: the queued wall-request messages and the
     * delayed image-retry runnables.
     */
    protected void onDestroy()
    {
        super.onDestroy();
        Retry.removeCallbacksAndMessages(null); // no more retries for a closed screen
    }

    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState); // the pager keeps its page
        outState.putString("Group_ID", Group_ID);
        outState.putInt("wallpos", wallpos);
        outState.putInt("lastPosition", lastPosition);
        // The saved key keeps its first letter U+0421 (Cyrillic), and it must match the key read
        // back in onLoadInstanceState.
        outState.putStringArrayList("\u0421achePatches", CachePatches);
        outState.putStringArrayList("FavoritPatches", FavoritPatches);
        outState.putStringArrayList("imageUrls", imageUrls);
        outState.putStringArrayList("PhotoLikesCount", PhotoLikesCount);
        outState.putStringArrayList("ComentsCount", ComentsCount);
        outState.putStringArrayList("Wall_id", Wall_id);
        outState.putStringArrayList("ImagesNames", ImagesNames);
        // Bundle has no put method for lists of Boolean, so these four go in as Serializable
        // ArrayLists and come back through casts.
        outState.putSerializable("User_Reposted", User_Reposted);
        outState.putSerializable("CanRepost", CanRepost);
        outState.putSerializable("CanLike", CanLike);
        outState.putSerializable("UserLike", UserLike);
    }

    /**
     * Restores only when the bundle exists and the VK session is still authorized; any other case
     * opens the login dialog. A bundle without a saved Group_ID restores nothing and opens no
     * dialog, which leaves loading off.
     */
    @SuppressWarnings("unchecked")
    protected void onLoadInstanceState(Bundle inState)
    {
        if (inState != null && vk.isAuthorized())
        {
           Group_ID = inState.getString("Group_ID");
           if (Group_ID != null)
           {
               File sdcard = Environment.getExternalStorageDirectory();
               toast(sdcard.toString());
               CachePatches = inState.getStringArrayList("\u0421achePatches");
               FavoritPatches = inState.getStringArrayList("FavoritPatches");
               imageUrls = inState.getStringArrayList("imageUrls");
               PhotoLikesCount = inState.getStringArrayList("PhotoLikesCount");
               ComentsCount = inState.getStringArrayList("ComentsCount");
               Wall_id = inState.getStringArrayList("Wall_id");
               ImagesNames = inState.getStringArrayList("ImagesNames");
               // getSerializable returns Object, so these unchecked casts are what the
               // SuppressWarnings annotation covers.
               User_Reposted = (ArrayList<Boolean>) inState.getSerializable("User_Reposted");
               CanRepost = (ArrayList<Boolean>) inState.getSerializable("CanRepost");
               CanLike = (ArrayList<Boolean>) inState.getSerializable("CanLike");
               UserLike = (ArrayList<Boolean>) inState.getSerializable("UserLike");
               lastPosition = inState.getInt("lastPosition");
               wallpos = inState.getInt("wallpos");
               if (imageUrls.size() > 1) testtoast(imageUrls.get(1));
               canload = true;
               // The pager shows the restored list.
               adapter = new ImagePagerAdapter(imageUrls);
               pager.setAdapter(adapter);
           }
        }
        else
            vk.showLoginDialog(context);
    }

    /**
     * Creates the state that every other method relies on: empty parallel lists, the zoom overlay,
     * the VK singleton with this activity as its listener, the banner and a pager bound to an
     * empty adapter.
     */
    public void Initialize()
    {
        ThisActivity = this;
        TouchImage = (ImageView) findViewById(R.id.TouchImage);
        Touch = new PhotoViewAttacher(TouchImage);
        Touch.setOnPhotoTapListener(new PhotoTapListener());
        imageUrls = new ArrayList<String>();
        PhotoSrcBigs = new ArrayList<String>();
        ImagesNames = new ArrayList<String>();
        PhotoLikesCount = new ArrayList<String>();
        ComentsCount = new ArrayList<String>();
        Wall_id = new ArrayList<String>();
        User_Reposted = new ArrayList<Boolean>();
        CanRepost = new ArrayList<Boolean>();
        CanLike = new ArrayList<Boolean>();
        UserLike = new ArrayList<Boolean>();
        // Always 0, so a fresh screen opens on the first page.
        int pagerPosition = 0;
        vk = Vkontakte.getInstance(this);
        // Registers this activity for the login, post and user-info callbacks; only
        // onLoginComplete acts on them.
        vk.setListener(this);
        admob();
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new ImagePagerAdapter(imageUrls);
        pager.setAdapter(adapter);
        pager.setCurrentItem(pagerPosition);
    }

   // _________________________Vkontakte_________________________   ===========================================
	@Override
    public void onLoginComplete(String xml) 
	{
        canload = true;
        pager.setVisibility(View.VISIBLE);
        sendReqestAndLoad(wallpos);
    }

    /**
     * Opens a dialog with three actions for the page at Position. Repost goes through
     * ChangeLikeState with Repost set. Image share writes the page bitmap into the cache folder
     * and sends that file. Link share sends the photo URL as text.
     */
    public void ShowShareDialog(final int Position, final Button LikeButton, final TextView LikesCount, final  Button SaveButton, final ImageView imageView)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.share);
        final Button btnrepost = (Button) dialog.findViewById(R.id.ButtonRepost);
        Button btnshare = (Button) dialog.findViewById(R.id.ButtonShare);
        Button btnsharelink = (Button) dialog.findViewById(R.id.ButtonShareLink);

        // Connectivity is tested once, when the dialog opens; offline, the repost button gets no
        // listener and stays inert until the dialog is opened again.
        if (internet())
            btnrepost.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ChangeLikeState(Position, LikeButton, LikesCount, SaveButton, imageView, true);
                    dialog.dismiss();
                }
            });
        else
            toast("Отсутствует подключение к сети интернет!");

        btnshare.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (Functions.isExternalStorageAvailable())
                {
                    // The share button is clickable only after the image download succeeds, so the
                    // page view holds a BitmapDrawable here. An existing cache file with this name
                    // is kept, not rewritten.
                    SaveToCache(((BitmapDrawable) imageView.getDrawable()).getBitmap(), ImagesNames.get(Position));
                    // The path is built from the same cache folder resource and file name given to
                    // SaveToCache just above, so it names the file that was just saved.
                    ShareImg(Environment.getExternalStorageDirectory().toString() + getResources().getText(R.string.Cachefolder) + ImagesNames.get(Position));
                    dialog.dismiss();
                }
                else
                {
                    toast("SD карта отсутствует!");
                    dialog.dismiss();
                }
            }
        });

        btnsharelink.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sharetext(imageUrls.get(Position), getResources().getText(R.string.app_name).toString());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Returns true only when BitmapSaver gives back a path, then refreshes FavoritPatches, as
     * SaveToFavorit does.
     */
    public Boolean SaveToCache(Bitmap Image, String FileName)
    {
        String Patch = BitmapSaver.saveBitmapDoNothingIfExist(Image, (String) getResources().getText(R.string.Cachefolder), FileName);
        Boolean result = false;
        if (Patch != null)
            result = true;
        RescanFavorit();
        return result;
    }

	/**
	 * Downloads one page image and shows it. Until the download succeeds the spinner shows, the
	 * image is hidden and all five controls of the page are unclickable, which keeps the share,
	 * save and like actions from reading an empty image view.
	 */
	public void LoadSaveAndShowImage(final String Url,final ImageView imageView,final ProgressBar spinner,final Button SaveButton,final Button LikeButton, final Button ComentsButton,final Button ShareButton)
	{
        SaveButton.setClickable(false);
        ShareButton.setClickable(false);
        LikeButton.setClickable(false);
        ComentsButton.setClickable(false);
        imageView.setClickable(false);

        spinner.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
    // Without canload or a connection, the controls stay disabled and the spinner stays visible.
    // Only a failed download is tried again.
    if(canload)
		if(internet())
			if (vk.isAuthorized())
		    {
		    	try 
		    	{
		    		AsyncHttpClient client = new AsyncHttpClient();
		    		// The content types the binary handler accepts for the image reply.
		    		String[] allowedTypes = new String[] { "*/*", "image/png", "image/jpeg"};
		    		client.get(Url, new BinaryHttpResponseHandler(allowedTypes)
				           {
				            @Override
				            public void onSuccess(byte[] fileData) 
				            {
                                spinner.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);

                                SaveButton.setClickable(true);
                                LikeButton.setClickable(true);
                                ComentsButton.setClickable(true);
                                ShareButton.setClickable(true);
                                imageView.setClickable(true);

				            	// decodeByteArray returns null for bytes it cannot decode; the
				            	// view then shows nothing even though its controls are enabled.
				            	Bitmap ImageFromByte = BitmapFactory.decodeByteArray(fileData, 0, fileData.length);  
                                imageView.setImageBitmap(ImageFromByte);
                            }
				            @Override
				            public void onFailure(Throwable error, byte[] fileData)
				            {
				                // Tried again after 7 s, as the wall requests are.
				                Retry.postDelayed(new Runnable() { public void run() { LoadSaveAndShowImage(Url, imageView, spinner, SaveButton, LikeButton, ComentsButton, ShareButton); } }, 7000);
				            }
				            // Network errors come in the text form, which this handler would cast to bytes.
				            @Override
				            protected void sendFailureMessage(Throwable error, String content)
				            {
				                sendFailureMessage(error, (byte[]) null);
				            }
				           });
					} 
		    	catch (Exception e) 
		    	{
		        }
			}
			else
        		vk.showLoginDialog(context);
	}

    public void ShowExitDialog()
    {
        final Dialog dialog = new Dialog(context);
        // The dialog offers rating, a publisher search, a paid app page, logout, exit and a close
        // button.
        dialog.setContentView(R.layout.exit);
        dialog.setTitle(R.string.app_name);
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(getResources().getText(R.string.exittext));
        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        image.setImageResource(R.drawable.ic_launcher);

        Button ocenka = (Button) dialog.findViewById(R.id.btnocenit);
        ocenka.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the store entry of this app, found through its package name.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getPackageName())));
            }
        });

        Button moreapp = (Button) dialog.findViewById(R.id.btnmoreapp);
        moreapp.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleDev")));
            }
        });

        Button backtosee = (Button) dialog.findViewById(R.id.btnbacktosee);
        backtosee.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        Button logout = (Button) dialog.findViewById(R.id.btnlogout);
        logout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                logOut();
                dialog.dismiss();
            }
        });

        Button buy = (Button) dialog.findViewById(R.id.btnbuy);
        buy.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.trollfacepaid")));
            }
        });

        Button exit = (Button) dialog.findViewById(R.id.btnexit);
        exit.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Exit();
            }
        });

        dialog.show();

        // Looked up after show(), when the dialog's content view is in place, and always hidden.
        Button btnystore = (Button) dialog.findViewById(R.id.btnystore);
        btnystore.setVisibility(View.GONE);
    }

    /**
     * The argument is not used. The message makes the handler request the wallpos current when it
     * fires, not the offset that failed. For example, if offset 3 fails and a prefetch raises
     * wallpos to 4 within the 7 seconds, the retry asks for 4.
     */
    public void RetryReqest(int wallpos)
    {
            Message msg = new Message();
            msg.what = 0;
            Retry.sendMessageDelayed(msg, 7000);
    }

    // Repeats the wall request for the current position after a delay
    private Handler Retry = new Handler()
    {
            public void handleMessage(Message msg)
            {
                switch (msg.what) {
                case 0:
                       sendReqestAndLoad(wallpos);
                        break;
                }
                super.handleMessage(msg);
            }
    };

    /**
     * Sends plain text through a chooser whose title is Title.
     */
    public void sharetext(String Text, String Title)
    {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, Text);
        startActivity(Intent.createChooser(share, Title));
    }

    /**
     * Ends the whole process, not just this activity.
     */
    private void Exit()
    {
        System.exit(0);
    }

  	/**
  	 * Requests the single wall post at offset WallPostPosition. A reply goes to
  	 * refreshCurrentWallPostData, which appends a page or moves on to the next post. A failed
  	 * request, a thrown exception or a missing connection schedules a retry.
  	 */
  	public void sendReqestAndLoad(final int WallPostPosition)
    {
        // The else branches bind to the nearest if. Without login the dialog opens; offline a
        // retry is queued; with canload false nothing happens and nothing is retried.
        if(canload)
    	if(internet())
		if (vk.isAuthorized())
	    {
	    	try 
	    	{
	    		AsyncHttpClient client = new AsyncHttpClient();
			    String Reqest = Vkontakte.VK_API_URL + "wall.get.xml?";
			    Reqest += "owner_id=" + Group_ID + "&access_token=";
			    Reqest += vk._accessToken + "&" + "no_service_albums=0";
			    // count=1 fetches exactly one post per request, and offset picks it. filter=owner
			    // limits the wall to posts by its owner, so offsets count only those posts.
			    Reqest += "&offset=" + Integer.toString(WallPostPosition) + "&count=1" + "&filter=owner" + "&extended=0";
			    client.get(Reqest, new AsyncHttpResponseHandler() 
				{
		            @Override
		            public void onSuccess(String xml) 
		            {
                        // Checked again because logout can switch loading off while the request is
                        // in flight; such a reply is dropped. An exception while parsing is
                        // swallowed, so that post adds no page and no retry.
                        if (canload)
                        {
                            try
                              {
                                  refreshCurrentWallPostData(xml);
                              }catch(Exception e){}
                        }
		            }
		            @Override
		            public void onFailure(Throwable error, String content)
		            {
                          RetryReqest(WallPostPosition);
		            }
		           });
				} 
	    	catch (Exception e) 
	    	{
	    		RetryReqest(WallPostPosition);
	        }
		}
		else
    		vk.showLoginDialog(context);
        else     RetryReqest(WallPostPosition);
		
	}
  	
  	/**
  	 * Turns one wall reply into one pager row. Each field is parsed in its own try, so a missing
  	 * field keeps its default instead of losing the whole post. Defaults: null for the likes and
  	 * comments counts, the post id and User_Reposted; true for UserLike, CanRepost and CanLike.
  	 */
  	private void refreshCurrentWallPostData(String WallPostXMLCode)
  	{

        // Captured before ImgName is cleared, so the new photo name can be compared with the
        // previous post's.
        String OldName = ImgName;

  		Link = null;
        ImgName = null;
        String FileName = null;
        try
        {
            PhotoSrcBigs = VKParser.getFinalPhotoSrcBigs(WallPostXMLCode);
            FileName = Functions.getImageName(PhotoSrcBigs.get(0));
            ImgName = FileName;
            Link = PhotoSrcBigs.get(0);

        }
        catch(Exception e)
        {
            // With no usable photo URL, Link stays null and the post is skipped below.
            PhotoSrcBigs.clear();
        }

        String TempPhotoLikesCount = null;
        try
        {
            TempPhotoLikesCount = VKParser.getWallPostLikesCount(WallPostXMLCode);
        }catch(Exception e){}

        // When the liked flag cannot be parsed the page is treated as liked, so the like button
        // shows liked and a first tap sends deleteLike.
        Boolean TempUserLike = true;
        try
        {
            TempUserLike = VKParser.getWallPostUserLikes(WallPostXMLCode);
        }catch(Exception e){}

        try
        {
            WallPostCount = VKParser.getWallPostCount(WallPostXMLCode);
            // A count that is not a number makes parseInt throw, which leaves WallPostCount null.
            wallpostcount = Integer.parseInt(WallPostCount) - 2;
        }catch(Exception e)
        {
            WallPostCount = null;
        }

        String TempWall_id = null;
        try
        {
            TempWall_id = VKParser.getWallPostID(WallPostXMLCode);
        }catch(Exception e){}


        Boolean TempUser_Reposted = null;
        try
        {
            TempUser_Reposted = VKParser.getWallPostUserReposted(WallPostXMLCode);
        }catch(Exception e){}

        String TempComentsCount = null;
        try
        {
            TempComentsCount = VKParser.getWallPostComentsCount(WallPostXMLCode);
        }catch(Exception e){}

        Boolean TempCanRepost = true;
        try
        {
            TempCanRepost = VKParser.getWallPostCanRepost(WallPostXMLCode);
        }catch(Exception e){}

        Boolean TempCanLike = true;
        try
        {
            TempCanLike = VKParser.getWallPostCanLike(WallPostXMLCode);
        }catch(Exception e){}

        try
        {
        ArrayList<String> Attachments;
       Attachments = VKParser.getXMLWallPostAttachments(WallPostXMLCode);

       Attachments.size();
        }catch(Exception e){}
        
        // Pager rows are appended only here, and all nine parallel lists (imageUrls,
        // PhotoLikesCount, ComentsCount, Wall_id, User_Reposted, CanRepost, CanLike, UserLike,
        // ImagesNames) grow together, so index i in each refers to the same post. instantiateItem
        // reads every list at the pager position and depends on this. A post with no photo, or
        // whose file name equals the previous post's, adds no row; wallpos advances and the next
        // post is requested instead, up to the wall's post count.
        if (Link != null)
            if (!ImgName.equals(OldName))
            {
                imageUrls.add(Link);
                PhotoLikesCount.add(TempPhotoLikesCount);
                ComentsCount.add(TempComentsCount);
                Wall_id.add(TempWall_id);
                User_Reposted.add(TempUser_Reposted);
                CanRepost.add(TempCanRepost);
                CanLike.add(TempCanLike);
                UserLike.add(TempUserLike);
                ImagesNames.add(FileName);
                adapter.notifyDataSetChanged();
            }
            else
            {
                wallpos++;
                if (WallPostCount == null || wallpos < Integer.parseInt(WallPostCount)) // past the last post the wall ends
                    sendReqestAndLoad(wallpos);
            }
        else
        {
            // Worked example: with WallPostCount "10" and wallpos 9, the increment gives 10, 10 <
            // 10 is false, and no further request is sent. Each skipped post costs one more
            // asynchronous request, not a nested call.
            wallpos++;
            if (WallPostCount == null || wallpos < Integer.parseInt(WallPostCount))
                sendReqestAndLoad(wallpos);
        }

	}
  	
  	public void ShareImg(String filepatch)
  	{
        Intent picMessageIntent = new Intent(android.content.Intent.ACTION_SEND);
        picMessageIntent.setType("image/jpeg");
        picMessageIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(filepatch)));
        startActivity(picMessageIntent);
  	}
  	
  	/**
  	 * Broadcasts a media-mounted event for the storage root, so media scanners pick up newly saved
  	 * images.
  	 */
  	public void RescanImages()
  	{
        if (Functions.isExternalStorageAvailable())
        {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
  	}

    /**
     * Replaces FavoritPatches with the image names in the favorites folder. Without external
     * storage the old list is kept.
     */
    public void RescanFavorit()
    {
        if (Functions.isExternalStorageAvailable())
        {
            FavoritPatches = Functions.getDirImageNames(Environment.getExternalStorageDirectory().toString() + getResources().getText(R.string.Favoritefolder));
        }
    }

    public void RescanCache()
    {
        if (Functions.isExternalStorageAvailable())
        {
            CachePatches = Functions.getDirImageNames(Environment.getExternalStorageDirectory().toString() + getResources().getText(R.string.Cachefolder));
        }
    }

    /**
     * Overwrites any cache file named ImgName, which is the photo name of the most recently parsed
     * post, then shares the saved path.
     */
    public void SaveAndShareImg(Bitmap Image)
    {
        if (Functions.isExternalStorageAvailable())
        {
            String Patch = BitmapSaver.saveBitmapIfExistDeleteBefore(Image, (String) getResources().getText(R.string.Cachefolder), ImgName);
            ShareImg(Patch);
        }
        else
            toast("SD карта отсутствует!");
    }

    /**
     * Keeps an existing file of the same name and still returns true when a path comes back.
     * FavoritPatches is refreshed, so pages built afterwards show the star.
     */
    public Boolean SaveToFavorit(Bitmap Image, String FileName)
    {
        String Patch = BitmapSaver.saveBitmapDoNothingIfExist(Image, (String) getResources().getText(R.string.Favoritefolder), FileName);
        Boolean result = false;
        if (Patch != null)
            result = true;
        RescanFavorit();
        return result;
    }

    /**
     * The result of delete is not checked; the rescan alone decides what FavoritPatches holds
     * next.
     */
    public void DeleteFileFromFavorit(String filename)
    {
        File sdcard = Environment.getExternalStorageDirectory();
        File file = new File(sdcard + (String) getResources().getText(R.string.Favoritefolder), filename);
        file.delete();
        RescanFavorit();
    }

    /**
     * Creates both storage folders before anything is saved into them; nothing is created when
     * storage is missing.
     */
    public void MakeFolders()
    {
        if (Functions.isExternalStorageAvailable())
        {
            BitmapSaver.mkDir((String) getResources().getText(R.string.Favoritefolder));
            BitmapSaver.mkDir((String) getResources().getText(R.string.Cachefolder));
        }
    }
	
	/**
	 * Builds pages from the shared list of image URLs and reads the other parallel lists at the
	 * same index. The pager saves no adapter state of its own, since saveState returns null; the
	 * activity's bundle carries the lists instead.
	 */
	private class ImagePagerAdapter extends PagerAdapter 
	{

		private ArrayList<String> images;
		private LayoutInflater inflater;

		ImagePagerAdapter(ArrayList<String> images) 
		{
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() 
		{
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) 
		{
			// Inflated without attaching, and added to the container at the end of the method.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			
			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			final Button ComentsButton = (Button) imageLayout.findViewById(R.id.comentsbutton);
			 final Button SaveButton = (Button) imageLayout.findViewById(R.id.savebutton);
			 final Button LikeButton = (Button) imageLayout.findViewById(R.id.likebutton);
			 final Button ShareButton = (Button) imageLayout.findViewById(R.id.sharebutton);
             final TextView textcoments = (TextView) imageLayout.findViewById(R.id.textcoments);
             final TextView textlikes = (TextView) imageLayout.findViewById(R.id.textlikes);
             // The tag records favorite state: "+" means saved, so the star removes the file, and
             // "-" means not saved, so the star adds it. It is set to "+" below when the name is
             // already among the favorites.
             SaveButton.setTag("-");

            imageView.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {
                    // Turns on full screen and shows the zoom overlay with this page's bitmap; the
                    // back key or a tap on the overlay turns both off again.
                    WindowManager.LayoutParams attributes = ThisActivity.getWindow().getAttributes();
                    attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    ThisActivity.getWindow().setAttributes(attributes);
                    // The image view is made clickable only after its download succeeds, so a
                    // BitmapDrawable is present when this runs.
                    Bitmap Ibitmap  = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    TouchImage.setImageBitmap(Ibitmap);
                    Touch.update();
                    TouchImage.setVisibility(View.VISIBLE);
                    toast("Для возврата к навигации, нажмите назад или еще раз кликните по изображению.");
                }
            });

            ComentsButton.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {
                    // Builds the mobile wall URL from owner id and post id; for example, owner
                    // "-5" and post "7" give wall-5_7.
                    VkDialog dialog = new VkDialog(context, "http://m.vk.com/wall" + Group_ID + "_" + Wall_id.get(position), null);
                    dialog.show();
                }
            });

             SaveButton.setOnClickListener(new OnClickListener() 
            {
				
				@Override
				public void onClick(View arg0) 
				{
                  Boolean Saved;
					if (Functions.isExternalStorageAvailable())
					{
                      if (SaveButton.getTag().toString().equals("+"))
                      {
                          DeleteFileFromFavorit(ImagesNames.get(position));
                          SaveButton.setTag("-");
                          SaveButton.setBackgroundResource(R.drawable.starbtn);
                          toast((String) getResources().getText(R.string.delfromfavorit));
                      }
                      else
                      {
					      // Saved under the page's own name from ImagesNames, the same name
					      // instantiateItem matches against FavoritPatches.
					      Saved = SaveToFavorit(((BitmapDrawable) imageView.getDrawable()).getBitmap(), ImagesNames.get(position));
                          if (Saved)
					      {
					      SaveButton.setBackgroundResource(R.drawable.staronbtn);
					      SaveButton.setTag("+");
					      toast(getResources().getText(R.string.addedtofavorit) + " Вы можете найти его в галерее...");
					      }
                          else
                          toast("Ошибка добавления в избранные!");
                      }
					}
					else
						toast("SD карта отсутствует!");
				}
			});
	          
	         LikeButton.setOnClickListener(new OnClickListener() 
	        {
					
				@Override
				public void onClick(View arg0) 
				{
					// Passes the likes text view of this page so the reply's count can be shown on
					// it.
					ChangeLikeState(position, LikeButton, textlikes, SaveButton, imageView, false);
				}
			});

             ShareButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    ShowShareDialog(position, LikeButton, textlikes, SaveButton, imageView);
                }
            });
			
	         
			// The second condition holds only when position equals lastPosition, because
			// lastPosition was just raised to at least position. Example: with 10 rows, first
			// reaching page 6 gives 6 > 5 and a request for the next offset; first reaching page 4
			// gives 4 > 5, false, and nothing is requested.
			if (position > lastPosition)
	         	lastPosition = position;
	          if ( (position > imageUrls.size() - 5) &&  (position > lastPosition - 1))
	          {
	        	  	wallpos++;
	        	  	sendReqestAndLoad(wallpos);
	          }
	          
	    	// Sets the like icon from the parsed flag; the button is unclickable until the image
	    	// has loaded.
	    	if (UserLike.get(position))
	    		LikeButton.setBackgroundResource(R.drawable.lilkedbtn);
	    	else
	        	LikeButton.setBackgroundResource(R.drawable.likebtn);
	    	
	        if (Functions.isExternalStorageAvailable())
	        {
	        // Linear scan over the favorite names; the first match lights the star and ends the
	        // loop.
	        for (int w=0; w<=FavoritPatches.size()-1;w++) 
			  	{
                  String Patch = FavoritPatches.get(w);
			  		if (ImagesNames.get(position).equals(Patch))
			  		{
			  			SaveButton.setBackgroundResource(R.drawable.staronbtn);
						      SaveButton.setTag("+");
			  			break;
			  		}
			  	}
	        }
			
			   // A count that failed to parse is null and shows as empty text.
			   textcoments.setText(ComentsCount.get(position));
			   textlikes.setText(PhotoLikesCount.get(position));
			   
			   // images is the same list as imageUrls, so this is the photo URL appended for this
			   // row.
			   LoadSaveAndShowImage(images.get(position), imageView, spinner, SaveButton, LikeButton, ComentsButton, ShareButton);
			   
			  view.addView(imageLayout, 0);
			return imageLayout;
		}

		/**
		 * Empty state hooks: the pager keeps no adapter state, and the activity's bundle restores
		 * the lists instead.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

        /**
         * Frees the bitmap as soon as the page leaves the pager. A page built again at this
         * position downloads its image anew through instantiateItem. A page whose download never
         * finished has no drawable and is just removed.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            View rootView = (View) object;

            ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();

            if (drawable != null) {
                Bitmap bitmap = drawable.getBitmap();

                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

            container.removeView(rootView);
        }

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object returned by instantiateItem is its root view, so identity of the
			// view is the test.
			return view.equals(object);
		}
	}

    /**
     * Sends a like change for the post at Position. Without Repost it removes the like when
     * UserLike is true and adds one otherwise; with Repost it adds a like with repost=1. The
     * button stays unclickable until the reply or failure arrives, so a second tap cannot send a
     * request on top of it.
     */
    public void ChangeLikeState(final int Position, final Button LikeButton, final TextView LikesCount, final  Button SaveButton, final ImageView imageView, final Boolean Repost)
    {
        if (internet())
            if (vk.isAuthorized())
            {
                LikeButton.setClickable(false);
                try
                    {
                        AsyncHttpClient client = new AsyncHttpClient();
                        String Reqest;
                            if (!Repost)
                            {
                                if (UserLike.get(Position))
                                    Reqest = Vkontakte.VK_API_URL + "wall.deleteLike.xml?" + "owner_id=" + Group_ID + "&access_token=" + vk._accessToken +
                                    "&post_id=" + Wall_id.get(Position);
                                else
                                    Reqest = Vkontakte.VK_API_URL + "wall.addLike.xml?" + "owner_id=" + Group_ID + "&access_token=" + vk._accessToken +
                                    "&post_id=" + Wall_id.get(Position);
                            }
                            else
                                Reqest = Vkontakte.VK_API_URL + "wall.addLike.xml?" + "owner_id=" + Group_ID + "&access_token=" + vk._accessToken +
                                "&post_id=" + Wall_id.get(Position) + "&repost=1";

                            client.get(Reqest, new AsyncHttpResponseHandler()
                            {
                                @Override
                                public void onSuccess(String xml)
                                {
                                    // A non-null value between error tags is treated as an API
                                    // error; the like state and icon stay unchanged.
                                    String error = Functions.parseXMLBeetwenTag(xml, "error");
                                    if (error != null)
                                    {
                                        toast("Ошибка...");
                                        LikeButton.setClickable(true);
                                    }
                                    else
                                        {
                                            // Shows the likes count from the reply's likes tag.
                                            LikesCount.setText(Functions.parseXMLBeetwenTag(xml, "likes"));
                                            // Example: UserLike[2] is false, so addLike was sent;
                                            // on success the icon turns to liked, the image is
                                            // saved to favorites with the star lit, and
                                            // UserLike[2] becomes true. The repost path leaves
                                            // UserLike as it was.
                                            if (!Repost)
                                                if (UserLike.get(Position))
                                                {
                                                LikeButton.setBackgroundResource(R.drawable.likebtn);
                                                UserLike.set(Position, false);
                                                }
                                                else
                                                {
                                                    LikeButton.setBackgroundResource(R.drawable.lilkedbtn);
                                                    if (Functions.isExternalStorageAvailable())
                                                    {
                                                        Boolean Saved = SaveToFavorit(((BitmapDrawable) imageView.getDrawable()).getBitmap(), ImagesNames.get(Position));
                                                        if (Saved)
                                                        {
                                                            SaveButton.setBackgroundResource(R.drawable.staronbtn);
                                                            SaveButton.setTag("+");
                                                        }
                                                    }
                                                    UserLike.set(Position, true);
                                                }
                                            else
                                                toast("Пост отправлен на вашу страницу...");
                                            LikeButton.setClickable(true);
                                        }
                                }

                                @Override
                                public void onFailure(Throwable error, String content)
                                {
                                    LikeButton.setClickable(true);
                                    toast("Ошибка, попробуйте еще...");
                                }
                            });
                        }
                catch (final Exception ex)
                    {
                        toast("Ошибка, попробуйте еще...");
                        LikeButton.setClickable(true);
                    }
            }
            else
        		vk.showLoginDialog(context);
        else
            toast("Отсутствует подключение к сети интернет!");
    }
    

    /**
     * A login failure does nothing here, so canload stays false and no wall requests are made.
     */
    @Override
    public void onLoginError(String xml)
    {
    }

    @Override
    public void onPostComplete(String xml) 
    {

    }

    @Override
    public void onPostError(String xml) 
    {
    }
   
	// _________________________Vkontakte_________________________   ===========================================

    public void logOut()
    {
        // Cleared before logout, so replies still in flight add no rows. The lists and wallpos are
        // kept, and the next login resumes loading at wallpos.
        canload = false;
        pager.setVisibility(View.GONE);
        vk.logOut();
        vk.showLoginDialog(context);
    }
    
    @Override
  	 public boolean onCreateOptionsMenu(Menu menu) 
     {
          MenuInflater inflater = getMenuInflater();
          inflater.inflate(R.menu.main_menu, menu);
          return true;
  	 }
    
    /**
     * Opens the Wi-Fi settings screen by naming the settings component directly, in a new task.
     */
    public void OpenWiFiSettings()
    {
            Intent m = new Intent(Intent.ACTION_MAIN, null);
            m.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
            m.setComponent(cn);
            m.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(m);
    }

    /**
     * Maps the two menu items to the exit dialog and to logout; any other item is reported as not
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId())
        {
        case (R.id.item_Exit):
        	ShowExitDialog();
            return true;
        case (R.id.item_VK_Exit):
        	logOut();
            return true;
        default:
            return false;
        }
    }
    
    
    /**
     * Only the first back event of a press is handled: it closes the zoom overlay and leaves full
     * screen, or opens the exit dialog when no overlay is shown. The method returns false for
     * every key without calling the superclass.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
            if (TouchImage.getVisibility() == View.VISIBLE)
                {
                    TouchImage.setVisibility(View.GONE);
                    WindowManager.LayoutParams attributes = ThisActivity.getWindow().getAttributes();
                    attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    ThisActivity.getWindow().setAttributes(attributes);
                }
            else
                ShowExitDialog();
		}
		return false;
	}
  	 
  	
  	/**
  	 * Checks only the Wi-Fi and mobile network entries, and true means one of them is in the
  	 * CONNECTED state; other transports are not queried.
  	 */
  	public boolean internet()
	{
	    Boolean isInternetPresent = false;
	    ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);


	    // Wi-Fi is consulted first, then mobile data. A device may have either entry missing.
	    if (wifi != null && wifi.isAvailable()) 
	    {
	         if (wifi.getState() == NetworkInfo.State.CONNECTED)
	         {
	             isInternetPresent = true;
	         }
	    }
	    if (!isInternetPresent)
	    	if (mobile != null && mobile.isAvailable()) 
	     	{
	          if (mobile.getState() == NetworkInfo.State.CONNECTED)
	          {
	              isInternetPresent = true;
	          }
	     	}
	    return isInternetPresent;
	}
  	 
	 /**
	  * Adds a banner across the top of the pager layout and starts loading an ad.
	  */
	 private void admob() 
		{
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.pagerlayout);
			AdView adView = new AdView(this, AdSize.BANNER, BANER_ID);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// A parent-alignment rule counts as on for any non-zero value, so the layout's id
			// stands in for true here.
			params1.addRule(RelativeLayout.ALIGN_PARENT_TOP, layout.getId());
			layout.addView(adView, params1);
			AdRequest request = new AdRequest();
			adView.loadAd(request);
		}

    private void toast(String text)
    {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
    
    private void testtoast(String text)
    {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void toastLong(String text)
    {
       Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

	@Override
	public void didEndGettingUserInfo(String xml) {
	}


    /**
     * A tap on the zoomed photo closes the overlay and leaves full screen, matching the back key.
     */
    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener
    {
        @Override
        public void onPhotoTap(View view, float x, float y)
        {
            WindowManager.LayoutParams attributes = ThisActivity.getWindow().getAttributes();
            attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            ThisActivity.getWindow().setAttributes(attributes);
            TouchImage.setVisibility(View.GONE);
        }
    }
}
