/*
 * Builds translate animations that slide a view in or out. Each public method picks start and end
 * offsets as fractions of a reference size, where 1.0 or -1.0 is one full width or height and 0.0
 * is the view's own place. All of them pass through slide, which applies a single measuring mode
 * to all four values.
 */
package by.soldeto.comicsbook;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides a view in or out by a whole parent's width or height. Callers set the duration.
 */
public class AnimationFactory {

	/**
	 * One measuring type is used for every axis and end, so an offset of 1.0 means the same
	 * reference size wherever it appears.
	 */
	private static Animation slide(int type, float fromX, float toX, float fromY, float toY) {
		return new TranslateAnimation(type, fromX, type, toX, type, fromY, type, toY);
	}

	private static Animation slide(float fromX, float toX, float fromY, float toY) {
		return slide(Animation.RELATIVE_TO_PARENT, fromX, toX, fromY, toY);
	}

	public static Animation inFromRight() {
		// Example: the view starts one parent width to the right (1.0) and ends where it is laid
		// out (0.0), with no vertical movement.
		return slide(1.0f, 0.0f, 0.0f, 0.0f);
	}

	public static Animation inFromLeft() {
		return slide(-1.0f, 0.0f, 0.0f, 0.0f);
	}

	public static Animation inFromTop() {
		return slide(0.0f, 0.0f, -1.0f, 0.0f);
	}

	public static Animation inFromBottom() {
		return slide(0.0f, 0.0f, 1.0f, 0.0f);
	}

	public static Animation outToLeft() {
		return slide(0.0f, -1.0f, 0.0f, 0.0f);
	}

	public static Animation outToRight() {
		return slide(0.0f, 1.0f, 0.0f, 0.0f);
	}

	public static Animation outToTop() {
		return slide(0.0f, 0.0f, 0.0f, -1.0f);
	}

	/**
	 * Up by the view's own height, for a panel that sits below another one.
	 */
	public static Animation outToTop1() {
		return slide(Animation.RELATIVE_TO_SELF, 0.0f, 0.0f, 0.0f, -1.0f);
	}

	public static Animation outToBottom() {
		return slide(0.0f, 0.0f, 0.0f, 1.0f);
	}
}
