/*
 * Builds an untitled dialog holding a WebView with JavaScript turned on, and loads the given
 * address in it. Every page start is checked against Vkontakte.REDIRECT_URL. Only when a listener
 * is given does a matching address close the dialog and go to onLoginComplete or onLoginError,
 * depending on whether it carries an access token.
 */
package by.soldeto.comicsbook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A dialog showing a VK page. With a listener it is the login dialog: when the OAuth page
 * redirects to the blank page, the address carries the token (or an error) after "#", and the
 * dialog closes and hands it on.
 */
public class VkDialog extends Dialog {

	public VkDialog(Context context, String url, final Vkontakte.VkontakteListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (listener != null && url.startsWith(Vkontakte.REDIRECT_URL)) {
					// The dialog is dismissed before the listener runs, so it is already gone when
					// the listener acts.
					dismiss();
					if (url.contains("#access_token="))
						listener.onLoginComplete(url);
					else
						listener.onLoginError(url);
				}
			}
		});
		webView.loadUrl(url);
		setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The window itself is set to fill the screen, in addition to the content's layout params.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
