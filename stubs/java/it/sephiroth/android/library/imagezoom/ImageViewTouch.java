// Small replacement for the ImageViewTouch zoom view, with only the members the app calls.
// The served versions lack these forms; zooming itself is handed on to PhotoView's attacher.
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewTouch extends ImageView {
	private final PhotoViewAttacher attacher;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		attacher = new PhotoViewAttacher(this);
	}

	/** Fitted, the whole image shows in the view; otherwise it is shown at its own size. */
	public void setFitToScreen(boolean fit) {
		attacher.setScaleType(fit ? ScaleType.FIT_CENTER : ScaleType.CENTER);
	}

	/** Shows the bitmap, zoomable up to maxZoom; reset puts the zoom back to the fitted view. */
	public void setImageBitmap(Bitmap bitmap, boolean reset, Matrix matrix, float maxZoom) {
		setImageBitmap(bitmap);
		attacher.setMaximumScale(maxZoom);
		if (reset)
			attacher.update();
		if (matrix != null)
			attacher.setDisplayMatrix(matrix);
	}
}
