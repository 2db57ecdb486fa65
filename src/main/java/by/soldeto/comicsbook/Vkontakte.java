/*
 * Holds one shared Vkontakte through getInstance, whose _accessToken is set during login and
 * cleared by logOut. isAuthorized only checks the token for null. The login dialog's inner
 * listener parses the token out of the redirect address first. It then passes the address on to
 * the listener stored by setListener, so that listener already sees isAuthorized as true.
 */
package by.soldeto.comicsbook;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * VK sign-in and the API's address. The login runs in a VkDialog on VK's OAuth page; its
 * redirect brings the access token, which the API requests carry.
 */
public class Vkontakte {
	public static final String VK_API_URL = "http://api.vk.com/method/";
	static final String REDIRECT_URL = "http://oauth.vk.com/blank.html";
	private static final String CLIENT_ID = "YOUR_VK_APP_ID";
	private static final String LOGIN_URL = "http://oauth.vk.com/authorize?client_id=" + CLIENT_ID
			+ "&scope=wall&redirect_uri=" + REDIRECT_URL + "&display=touch&response_type=token";

	private static Vkontakte instance;

	public String _accessToken;
	private VkontakteListener listener;

	public interface VkontakteListener {
		void onLoginComplete(String xml);

		void onLoginError(String xml);

		void onPostComplete(String xml);

		void onPostError(String xml);

		void didEndGettingUserInfo(String xml);
	}

	/**
	 * The context argument is not used. The first call creates the instance, and later calls
	 * return that same one.
	 */
	public static Vkontakte getInstance(Context context) {
		if (instance == null)
			instance = new Vkontakte();
		return instance;
	}

	public void setListener(VkontakteListener listener) {
		this.listener = listener;
	}

	public boolean isAuthorized() {
		return _accessToken != null;
	}

	/**
	 * Forgets the token and VK's cookies, so the next login dialog asks again.
	 */
	public void logOut() {
		_accessToken = null;
		// Passing a null callback means the cookie removal runs without reporting when it has
		// finished.
		CookieManager.getInstance().removeAllCookies(null);
	}

	public void showLoginDialog(Context context) {
		new VkDialog(context, LOGIN_URL, new VkontakteListener() {
			// The redirect address ends in "#access_token=...&expires_in=...&user_id=...".
			public void onLoginComplete(String url) {
				// Example: for "...#access_token=abc&expires_in=0" the text after "access_token="
				// is "abc&expires_in=0", which is cut at the first "&" to "abc". With no "&", the
				// rest of the address is taken as the token.
				String token = url.substring(url.indexOf("access_token=") + "access_token=".length());
				if (token.contains("&"))
					token = token.substring(0, token.indexOf("&"));
				_accessToken = token;
				if (listener != null)
					listener.onLoginComplete(url);
			}

			public void onLoginError(String url) {
				if (listener != null)
					listener.onLoginError(url);
			}

			public void onPostComplete(String xml) {
			}

			public void onPostError(String xml) {
			}

			public void didEndGettingUserInfo(String xml) {
			}
		}).show();
	}
}
