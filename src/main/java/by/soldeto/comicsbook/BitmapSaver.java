/*
 * Writes bitmaps into folders under external storage. Both public savers build the target file
 * from the storage root plus the folder string and decide what to do with an existing file. They
 * then hand off to save, which writes a JPEG at quality 100 and reports the path.
 */
package by.soldeto.comicsbook;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves bitmaps as JPEG files into folders under external storage. A folder is given as in the
 * string resources, beginning and ending with "/". Each save gives the file's path, or null when
 * it cannot save.
 */
public class BitmapSaver {

	public static void mkDir(String folder) {
		// mkdirs also creates missing parent folders. Its result is ignored, so an existing folder
		// and a failure look the same to the caller.
		new File(Environment.getExternalStorageDirectory() + folder).mkdirs();
	}

	/**
	 * An existing file of that name is kept as it is, and its path is given.
	 */
	public static String saveBitmapDoNothingIfExist(Bitmap bitmap, String folder, String name) {
		File file = new File(Environment.getExternalStorageDirectory() + folder, name);
		if (file.exists())
			return file.getPath();
		return save(bitmap, file);
	}

	public static String saveBitmapIfExistDeleteBefore(Bitmap bitmap, String folder, String name) {
		File file = new File(Environment.getExternalStorageDirectory() + folder, name);
		if (file.exists())
			file.delete();
		return save(bitmap, file);
	}

	private static String save(Bitmap bitmap, File file) {
		try {
			FileOutputStream stream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			stream.close();
			return file.getPath();
		} catch (Exception e) {
			// Any failure, such as a missing folder, gives null instead of an exception, so
			// callers must check the result.
			return null;
		}
	}
}
