/*
 * Lets the user choose how many images to save (at most 10) from a group's wall, then walks the
 * wall one post at a time and saves each new post's first large photo to external storage. Control
 * runs in a loop. sendReqestAndLoad fetches the post at offset wallpos. refreshCurrentWallPostData
 * parses it and either calls LoadSaveImage or moves wallpos on and fetches again. LoadSaveImage
 * saves the image, counts it, moves wallpos on and fetches again. Failures retry after 3 seconds
 * through two Handlers that read the shared fields wallpos, Link and ImgName. Once the target
 * count is reached, the saved files are rescanned and the process exits.
 */
package by.soldeto.comicsbook;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DownloaderActivity extends Activity implements Vkontakte.VkontakteListener {
		
	/**
	 * Its progress is the target image count; LoadSaveImage rereads it on each call, and it is
	 * hidden once loading starts, so the value holds for the run.
	 */
	SeekBar ImagesForSave;
	TextView ImagesForSaveText;
	ProgressBar progressBarAll;
	ProgressBar progressBar1;
	Button buttonStart;
	
	Context context = this;
	TextView Title;
	TextView SavedCount;
	
	/**
	 * Sent as owner_id in every wall request; filled from the launching intent's extras.
	 */
	String Group_ID = "";
	private Vkontakte vk = null;
	String ImgName = "-";
	
	/**
	 * Id of the last post handled; refreshCurrentWallPostData compares against it to skip a post
	 * seen twice.
	 */
	String Wall_id = null;
	
	ArrayList<String> PhotoSrcBigs;
	ArrayList<String> ImagesNames;
	ArrayList<String> imageUrls;
	/**
	 * Link and ImgName hold the latest post's image, so the retry handler can replay LoadSaveImage
	 * without arguments.
	 */
	String Link;
	/**
	 * Files written in this run, starting at 0; compared against the seek bar target before each
	 * download.
	 */
	int Downloaded;
	
	
	// Обработчик перезапроса

    private Handler RetryLoadImage = new Handler() {
        // Message 0, posted by RetryLoadImage(), replays the download with whatever Link and
        // ImgName hold when it fires.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    LoadSaveImage(Link,ImgName);

                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    private Handler Retry = new Handler() {
        // Message 0 refetches the post at the current wallpos field.
        public void handleMessage(Message msg) {
            switch (msg.what) {
        
                case 0:

                	sendReqestAndLoad(wallpos);

                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    

    
    
    private ArrayList<String> getDirImageNames(String path) {
	    File f = new File(path);
	    File[] files = f.listFiles();
	    ArrayList<String> item = new ArrayList<String>();
	    ArrayList<String> path_en = new ArrayList<String>();
	        for (int i = 0; i < files.length; i++) {
	            File file = files[i];
	            path_en.add(file.getPath());
	            if (file.isDirectory()) {
	                item.add(file.getName() + "/");
	            } else {
	            	item.add(file.getName());
	            }
	        }   

	    return item;
	}
    
    
    

    /**
     * Only state CONNECTED counts; a network that is available but still connecting yields false,
     * which sends callers into their retry path.
     */
    public boolean internet(){
		
        Boolean result = false;
		// check internet connection
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo Wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo Mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Wi-Fi is checked first, then mobile data. A device may have either entry missing.
        if (Wifi != null && Wifi.isAvailable()) {
            if (Wifi.getState() == NetworkInfo.State.CONNECTED) {
                result = true;
            }
        }
        if (!result && Mobile != null && Mobile.isAvailable()) {
            if (Mobile.getState() == NetworkInfo.State.CONNECTED) {
                result = true;
            }
        }
		return result;
		
	}
    
    
    
    public void LoadSaveImage(final String Link,final String FileName){
    	
    		// The target is checked before downloading. After the count reaches it, the next post
    		// found with a new image ends the run here. For example, with a target of 3, the third
    		// save fetches another post, and that post's call exits.
    		if(Downloaded<ImagesForSave.getProgress()){
    	        if(internet()){
    	        // When not authorized, the login dialog is shown and no retry is queued, so the
    	        // loop does not continue from this branch.
    	        if(vk.isAuthorized()){
    	    	try{
    	    		AsyncHttpClient httpClient = new AsyncHttpClient();
    	    		String[] allowedTypes = new String[] { "*/*", "image/png","image/jpeg" };
    				httpClient.get(Link,
    						new BinaryHttpResponseHandler(allowedTypes) {
    							@Override
    							public void onSuccess(byte[] imageData) {
    								
    								// Этот код в случае успеха
    								// imageData - массив байтов картинки
    									File CacheImageFile = new File(Environment.getExternalStorageDirectory()+(String) getResources().getText(R.string.Cachefolder), FileName);
    									
										if(CacheImageFile.exists()){
											CacheImageFile.delete();
											}
    									
    										try (FileOutputStream stream = new FileOutputStream(CacheImageFile.getPath())) {
    											stream.write(imageData);
    										} catch (IOException e) {
    											// Not saved, so not counted: the same image is tried again.
    											RetryLoadImage();
    											return;
    											}
    										
    					// Only after the bytes are on disk: count the file, show "saved/target",
    					// move to the next wall offset and request it, which keeps the loop going.
    					Downloaded = Downloaded+1;
    					progressBarAll.setProgress(Downloaded);
    					SavedCount.setText(Integer.toString(Downloaded)+"/"+Integer.toString(ImagesForSave.getProgress()));
    					wallpos++;
    					sendReqestAndLoad(wallpos);
    							}

								public void onFailure(Throwable error,
										byte[] imageData) {
									RetryLoadImage();
									}

								// Network errors come in the text form, which this handler
								// would cast to bytes.
								@Override
								protected void sendFailureMessage(Throwable error, String content) {
									sendFailureMessage(error, (byte[]) null);
									}
								
								
    						});
    			}
    	    	catch (Exception e) {
    	    		RetryLoadImage();
    	                }
    	        }else{
    	vk.showLoginDialog(context);
    	        }}
    	        else{
    	
    	// Offline: the same image is tried again in 3 seconds.
    	RetryLoadImage(); 
    	        	
    	        }
    	} else {progressBar1.setVisibility(ProgressBar.GONE);
    			RescanImages();
    			// Ends the whole process, not only this activity.
    			System.exit(0);    
    		
    		
    		            };

    }
    
    public void onClickCancel(View View) {
    }

    int wallpos;
    public void onClickStart(View view) {
    	// externalstorage?
    	if(Functions.isExternalStorageAvailable()){
    	// A target of 0 would end the run at the first image check, so it is refused here.
    	if(ImagesForSave.getProgress()>0){
    		
        // check internet connection
        if(internet()){
    	
        // authorized?
        if(vk.isAuthorized()){
        	
        	Title.setVisibility(ProgressBar.GONE);
	        buttonStart.setVisibility(ProgressBar.GONE);
        	
	        toast("Для отмены нажмите назад");
	        buttonStart.setClickable(false);
	        
	        // Max equals the target, so the bar fills exactly when Downloaded reaches it.
	        progressBarAll.setMax(ImagesForSave.getProgress());
	        progressBar1.setVisibility(ProgressBar.VISIBLE);
	        
        	ImagesForSave.setVisibility(ProgressBar.GONE);
        	ImagesForSaveText.setVisibility(ProgressBar.GONE);
        progressBarAll.setVisibility(ProgressBar.VISIBLE);
        // Start to load
        sendReqestAndLoad(wallpos);
        } else {
        	vk.showLoginDialog(context);
        }}else{
        	toast("Отсустствует подключение к сети интернет!");
        }
        }else{
        	toast("Выбирите значение больше чем 0!");
        }
    	}else{
    		toast("SD карта отсутствует!");
    	}
    }
    
    
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.downloader);
		
		// getExtras() returns null when the intent carries no extras, so the caller must supply
		// Group_ID.
		Group_ID = getIntent().getExtras().getString("Group_ID");
		
		// Init lists
		 PhotoSrcBigs = new ArrayList<String>();
		 ImagesNames = new ArrayList<String>();
		 imageUrls = new ArrayList<String>();
		 
		// Инизиализация вью
		 
		 Title = (TextView) findViewById(R.id.Title); 
		 progressBar1 = (ProgressBar) findViewById(R.id.progressBar1); 
		 ImagesForSave = (SeekBar) findViewById(R.id.SaveCount); 
		 ImagesForSaveText = (TextView) findViewById(R.id.ImagesForSaveText); 
		 progressBarAll = (ProgressBar) findViewById(R.id.progressBarAll);
		 SavedCount = (TextView) findViewById(R.id.SavedCount);
		 buttonStart = (Button) findViewById(R.id.Start);
		 
		// init and show auth activity
	        vk = Vkontakte.getInstance(this);
	        vk.setListener(this);
	        // Login is asked for up front; onClickStart checks authorization again before loading.
	        vk.showLoginDialog(context);
	         
	        ImagesForSave.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

	        	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { 
	        		// Values over 10 are pushed back to 10, which fires this callback again with
	        		// 10 and updates the label; dragging to 15 ends showing "10/max".
	        		if(progress>(10)){ImagesForSave.setProgress(10);} else{
	        		ImagesForSaveText.setText(Integer.toString(progress)+"/"+Integer.toString(seekBar.getMax()));}
	        		
				}

	        	public void onStartTrackingTouch(SeekBar seekBar) {
				}

	        	public void onStopTrackingTouch(SeekBar seekBar) {
	        		// Fires only when the thumb is released at exactly 10.
	        		if (seekBar.getProgress()==10){toast("Ограничение бесплатной версии!" +
	        				" При выходе нажми 'Ознакомиться с возможностями платной версии'! ");}
	        		
				}});
	}
	
	
    // Обновлние картинки
    
	private void refreshCurrentWallPostData(String WallPostXMLCode) {
        // Refresh wall and image data
		// Old wall item id
		String OldID = Wall_id;
		
		// get BigPhoto Src
		Link = null;
		// Link and ImgName are cleared first, so a post whose photo can't be parsed leaves Link
		// null and is skipped below.
		ImgName = null;
		String FileName = null;
		try{
		PhotoSrcBigs = VKParser.getFinalPhotoSrcBigs(WallPostXMLCode);	
		if (PhotoSrcBigs !=null){
			// Only the first large photo of a post is used.
			ImgName = Functions.getImageName(PhotoSrcBigs.get(0));	
			FileName = ImgName;
			Link = PhotoSrcBigs.get(0);
			}
		} catch (Exception e) {		PhotoSrcBigs.clear();}
		
		// Get wall item id
		try{Wall_id = VKParser.getWallPostID(WallPostXMLCode);}catch (Exception e) {Wall_id = null;}
		
				// Get attachments array and count of attachments
				int AttachmentsCount;
				ArrayList<String> Attachments = new ArrayList<String>();
				
				try{Attachments = VKParser.getXMLWallPostAttachments(WallPostXMLCode);
					AttachmentsCount = Attachments.size();}catch (Exception e) {}
        
		if(Link!=null){
		// If new post - save its image, otherwise go to the next post
		if (!Wall_id.equals(OldID)){
			
			imageUrls.add(Link);
			ImagesNames.add(FileName);
			LoadSaveImage(Link, FileName);}
			
			else {Wall_id = Wall_id+"!";
			wallpos++; 
			sendReqestAndLoad(wallpos);
			}
		} else {Wall_id = Wall_id+"!";
		// No photo in this post: move to the next offset.
		wallpos++;
		sendReqestAndLoad(wallpos);
			}
		
	}
	

	
	/**
	 * The media scanner picks up the saved files so they appear in the gallery. Apps may not send
	 * the MEDIA_MOUNTED broadcast.
	 */
	public void RescanImages() {
		// Paths join the storage root, the Cachefolder resource and the name by plain
		// concatenation, so they match the files written in onSuccess only when that resource ends
		// with a separator.
		String[] patches = new String[ImagesNames.size()];
		for (int k = 0; k < patches.length; k++)
			patches[k] = Environment.getExternalStorageDirectory() + (String) getResources().getText(R.string.Cachefolder) + ImagesNames.get(k);
		// Null MIME types let the scanner infer the type from each file extension; no completion
		// callback is used.
		MediaScannerConnection.scanFile(this, patches, null, null);
	}
	
	// Если не удалось загрузить

    public void RetryLoadImage() {
    	// Поставить обработчик
        	Message msg = new Message();
            msg.what = 0;
            // The next attempt comes after 3000 ms; no attempt count is kept, so retries continue
            // while the failure lasts.
            RetryLoadImage.sendMessageDelayed(msg, 3000);
}
        
    
    public void RetryReqest(int wallpos) {
    	// Поставить обработчик
        	Message msg = new Message();
            msg.what = 0;
            // Only message 0 is posted; the handler reads the wallpos field when it fires.
            Retry.sendMessageDelayed(msg, 3000);
}
    

	@Override
	public void onPostComplete(String result) {
	}

	@Override
	public void onPostError(String error) {
	}

	@Override
	public void didEndGettingUserInfo(String stringID) {
	}

	private void testtoast(String str) {
		Toast toastmessage = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toastmessage.show();
	}

	private void toast(String str) {
		Toast toastmessage = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toastmessage.show();
	}
	
	private void toastLong(String str) {
		Toast toastmessage = Toast.makeText(this, str, Toast.LENGTH_LONG);
		toastmessage.show();
	}
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
         if (keyCode == KeyEvent.KEYCODE_BACK
                 && event.getRepeatCount() == 0) {
         	// Back ends the whole process, even mid-download; this is the cancel the start toast
         	// refers to.
         	System.exit(0);
         }
         return super.onKeyDown(keyCode, event);
     }
    
    
    public void sendReqestAndLoad(final int WallPostPosition) {
if(internet()){
    	try{						
    		AsyncHttpClient client = new AsyncHttpClient();
			// Each request asks the wall API, as XML, for one post (count=1) at offset
			// WallPostPosition, filtered to the owner's own posts.
			String Reqest = Vkontakte.VK_API_URL+"wall.get.xml?";
			
			// id группы
			
			Reqest = Reqest+"owner_id="+Group_ID;
			
			// access_token
			Reqest = Reqest+ "&access_token="+vk._accessToken;
			
			// get post
			Reqest = Reqest+"&no_service_albums=0" + "&offset="+Integer.toString(WallPostPosition)+"&count=1" + "&filter=owner"+"&extended=0";
			
			client.get(Reqest,
					 new AsyncHttpResponseHandler() {
					
							@Override
							public void onSuccess(String response) {										
												
								try {		                    
		                    	
								// Exceptions from parsing are caught and dropped here without
								// queuing a retry.
								refreshCurrentWallPostData(response);}
		                                    
							catch (Exception e) {

								}
							}

							@Override
							public void onFailure(Throwable e, String response) {
								 // The request failed: the post is fetched again in 3 seconds.
								 RetryReqest(WallPostPosition);
								
							}
							
							});
							
		}
		catch (Exception e) {
		 RetryReqest(WallPostPosition);
            }} else {RetryReqest(WallPostPosition);}

		
	}
    
    
	@Override
	public void onLoginComplete(String str) {
		
	}
	
	@Override
	public void onLoginError(String str) {
		
	}
    	}
