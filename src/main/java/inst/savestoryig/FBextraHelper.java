package inst.savestoryig;

import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;

/**
 * Cookie handling of the web sign-in (loginWithFb).
 */
public class FBextraHelper {
    public FBextraHelper(Context context) {
    }

    /**
     * Readies the cookie jar for a fresh sign-in: cookies accepted, an earlier session's cookies
     * gone, so that only the account signing in now is taken.
     */
    public void createCookiManger(Activity activity) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookies(null);
    }

    /**
     * True when the cookie string holds both a ds_user_id and a sessionid with values.
     */
    public boolean mValadateCooki(String cookie) {
        return InstaExtraHelper.cookieValue(cookie, "ds_user_id") != null
                && InstaExtraHelper.cookieValue(cookie, "sessionid") != null;
    }
}
