/*
 * Callback contract: one method takes a loaded Bitmap, the other an error text.
 */
package by.soldeto.comicsbook;

import android.graphics.Bitmap;

public interface DownloadHelper {
	
	public abstract void OnSucess(Bitmap img);
	public abstract void OnFailure(String Error);


}
