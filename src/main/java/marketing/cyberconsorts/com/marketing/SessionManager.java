package marketing.cyberconsorts.com.marketing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the logged-in state in its own preferences file, apart from MyPrefs. Callers clear
 * MyPrefs and open Login themselves after logoutUser.
 */
public class SessionManager {

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    private static final String PREF_NAME = "LoginSession";
    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_USERNAME = "username";

    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    /**
     * Marks the session as logged in and stores the user name. The password is not kept here:
     * nothing reads it from this file.
     */
    public void createLoginSession(String username, String password) {
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_USERNAME, username);
        editor.commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * Clears the session only. No screen is started here.
     */
    public void logoutUser() {
        editor.clear();
        editor.commit();
    }
}
