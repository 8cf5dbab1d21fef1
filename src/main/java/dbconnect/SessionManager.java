package dbconnect;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

import saini.schoolmate.login;

/**
 * Stores the login session in one private SharedPreferences file. createLoginSession writes every
 * account and SMS field plus a logged-in flag. getUserDetails reads them back, checkLogin routes
 * to the login screen when the flag is unset, and logoutUser wipes the file before routing there.
 * Every instance opened with the same context works on the same underlying file.
 */
public class SessionManager {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    /**
     * MODE_PRIVATE keeps the preference file readable only by this app.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREF_NAME = "AndroidHivePref";
    /**
     * This flag alone decides isLoggedIn; the other keys are not checked.
     */
    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_EMAIL = "email";
    /**
     * Other classes use these public keys to index the map that getUserDetails returns.
     */
    public static final String KEY_UDISE = "UDISECOCE";
    public static final String KEY_ACCTYPE = "AccType";
    public static final String KEY_DISTRICT = "District";
    public static final String KEY_PHONE = "Phone";
    public static final String KEY_ACYEAR = "AC_Year";
    public static final String KEY_BlkCd = "BlkCd";
    public static final String KEY_SchName = "SchName";
    public static final String KEY_SchInit = "SchInit";
    public static final String KEY_SMSUserName = "SMSUserName";
    public static final String KEY_SMSHash = "SMSHash";
    public static final String KEY_SMSSender = "SMSSender";
    public static final String KEY_SMSAPI = "SMSAPI";
    public static final String KEY_URL = "KEY_URL";
    // Constructor
    public SessionManager(Context context) {
        this._context = context;
        // One editor is created up front and shared by the write methods; its changes take effect
        // only on commit.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Create login session
     * */
    public void createLoginSession(String UdiseCode, String Email, String District,String AccType,String Phone,String Acyear,String BlkCd,String SchName,String SchInit,String SMSUserName,String SMSHash,String SMSSender,String SMSAPI,String URL) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);
        // Null arguments are stored as they are; reading such a key back gives the null default.
        editor.putString(KEY_UDISE, UdiseCode);
        editor.putString(KEY_EMAIL, Email);
        editor.putString(KEY_ACCTYPE, AccType);
        editor.putString(KEY_DISTRICT, District);
        editor.putString(KEY_PHONE, Phone);
        editor.putString(KEY_ACYEAR, Acyear);
        editor.putString(KEY_BlkCd, BlkCd);
        editor.putString(KEY_SchName, SchName);
        editor.putString(KEY_SchInit, SchInit);
        editor.putString(KEY_SMSUserName, SMSUserName);
        editor.putString(KEY_SMSHash, SMSHash);
        editor.putString(KEY_SMSSender, SMSSender);
        editor.putString(KEY_SMSAPI, SMSAPI);
        editor.putString(KEY_URL,URL);
        // commit writes synchronously and returns only after the data is saved, so a read made
        // right after login sees the new values.
        editor.commit();
    }

    /**
     * Starts the login screen without finishing the caller, so code after the call keeps running.
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
     */
    public void checkLogin() {
        // Check login status
        if (!this.isLoggedIn()) {
            // user is not logged in redirect him to Login Activity
            Intent i = new Intent(_context, login.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Staring Login Activity
            _context.startActivity(i);
        }
    }
    /**
     * Always returns all fourteen keys. Any key never written, or removed at logout, maps to null
     * instead of being left out.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_UDISE, pref.getString(KEY_UDISE, null));
        user.put(KEY_ACCTYPE, pref.getString(KEY_ACCTYPE, null));
        user.put(KEY_DISTRICT, pref.getString(KEY_DISTRICT, null));
        user.put(KEY_PHONE, pref.getString(KEY_PHONE, null));
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        user.put(KEY_ACYEAR, pref.getString(KEY_ACYEAR, null));
        user.put(KEY_BlkCd, pref.getString(KEY_BlkCd, null));
        user.put(KEY_SchName, pref.getString(KEY_SchName, null));
        user.put(KEY_SchInit, pref.getString(KEY_SchInit, null));
        user.put(KEY_SMSUserName, pref.getString(KEY_SMSUserName, null));
        user.put(KEY_SMSHash, pref.getString(KEY_SMSHash, null));
        user.put(KEY_SMSSender, pref.getString(KEY_SMSSender, null));
        user.put(KEY_SMSAPI, pref.getString(KEY_SMSAPI, null));
        user.put(KEY_URL, pref.getString(KEY_URL, null));
        return user;
    }


    /**
     * clear removes the logged-in flag as well as every field, so isLoggedIn turns false.
     */
    public void logoutUser() {
        // Clearing all data from Shared Preferences
        editor.clear();
        editor.commit();

        // After logout redirect user to Loing Activity
        Intent i = new Intent(_context, login.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Staring Login Activity
        _context.startActivity(i);
    }

    /**
     * Quick check for login
     **/
    // Get Login State
    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }
}
