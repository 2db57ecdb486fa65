/*
 * Static helpers, with no shared state, that check storage, list a directory, trim a path to its
 * last segment, cut text out from between tags, and decode a bitmap from a file path. When parsing
 * fails, the error is caught and a fallback value is returned instead of an exception.
 */
package by.soldeto.comicsbook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class Functions {
	/**
	 * Returns true only for MEDIA_MOUNTED. A read-only mount sets the writeable flag to false, so
	 * it also yields false.
	 */
	public static boolean isExternalStorageAvailable() {
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}

		return mExternalStorageAvailable && mExternalStorageWriteable;
	}

	/**
	 * Returns bare names, not full paths. Directories get a trailing "/" so callers can tell them
	 * from files. The order is whatever listFiles returns.
	 */
	public static ArrayList<String> getDirImageNames(String directoryPAth) {
		ArrayList<String> item = new ArrayList<String>();
		ArrayList<String> path = new ArrayList<String>();
		File f = new File(directoryPAth);
		File[] files = f.listFiles();
		if (files == null)
			return item; // папки нет или она недоступна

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

	// Strips up to 19 leading "/"-separated segments, leaving the file name
	public static String getImageName(String ImageUrl) {
		try {
			// When no "/" remains, indexOf gives -1 and substring(0) leaves the string unchanged,
			// so any surplus steps do nothing. For example, "a/b/c.png" becomes "b/c.png", then
			// "c.png", and then stays "c.png". A null input throws inside the try, and null is
			// returned.
			ImageUrl = ImageUrl.substring(ImageUrl.indexOf("/") + 1);
			ImageUrl = ImageUrl.substring(ImageUrl.indexOf("/") + 1);
			ImageUrl = ImageUrl.substring(ImageUrl.indexOf("/") + 1);
			ImageUrl = ImageUrl.substring(ImageUrl.indexOf("/") + 1);
			ImageUrl = ImageUrl.substring(ImageUrl.indexOf("/") + 1);
			ImageUrl = ImageUrl.substring(ImageUrl.indexOf("/") + 1);
			ImageUrl = ImageUrl.substring(ImageUrl.indexOf("/") + 1);
			ImageUrl = ImageUrl.substring(ImageUrl.indexOf("/") + 1);
			ImageUrl = ImageUrl.substring(ImageUrl.indexOf("/") + 1);
			ImageUrl = ImageUrl.substring(ImageUrl.indexOf("/") + 1);
			ImageUrl = ImageUrl.substring(ImageUrl.indexOf("/") + 1);
			ImageUrl = ImageUrl.substring(ImageUrl.indexOf("/") + 1);
			ImageUrl = ImageUrl.substring(ImageUrl.indexOf("/") + 1);
			ImageUrl = ImageUrl.substring(ImageUrl.indexOf("/") + 1);
			ImageUrl = ImageUrl.substring(ImageUrl.indexOf("/") + 1);
			ImageUrl = ImageUrl.substring(ImageUrl.indexOf("/") + 1);
			ImageUrl = ImageUrl.substring(ImageUrl.indexOf("/") + 1);
			ImageUrl = ImageUrl.substring(ImageUrl.indexOf("/") + 1);
			ImageUrl = ImageUrl.substring(ImageUrl.indexOf("/") + 1);
		} catch (Exception e) {
		}
		
		return ImageUrl;

	}

	/**
	 * Returns the text between the first opening tag and the first closing tag with that name, or
	 * null if it can't be cut.
	 */
	public static String parseXMLBeetwenTag(String XMLcode, String XMLTagName) {
		String value = null;
		try {
			// The start skips "<", the tag name and one more character, assumed to be ">". For
			// example, "<title>Hi</title>" with "title" gives start 0+5+2=7 and end 9, so the
			// result is "Hi". If the closing tag is absent, the end is -1, substring throws, and
			// null is returned.
			value = XMLcode.substring(
					XMLcode.indexOf("<" + XMLTagName)
							+ XMLTagName.length() + 2,
					XMLcode.indexOf("</" + XMLTagName));
		} catch (Exception e) {
			
		}
		return value;
	}

	/**
	 * Unlike the other helpers, this one needs a Functions instance. BitmapFactory.decodeFile
	 * returns null when the file can't be decoded.
	 */
	public Bitmap loadImageFromSD(String Patch) {
        Bitmap image = BitmapFactory.decodeFile(Patch);
        return image;
	}
}
