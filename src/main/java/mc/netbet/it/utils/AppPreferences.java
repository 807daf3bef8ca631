package mc.netbet.it.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import org.json.JSONObject;

/**
 * The get, save and remove helpers share the private "UserSharedPrefs" file; clearPref
 * works on the separate default preferences file.
 */
public class AppPreferences {
	
	
	/* Methods to get a value stored in SharedPreferences always retrieved from UserSharedPrefs */

	public static String getSharedPrefValue(Context cxt, String shared_pref_key){
		
		SharedPreferences settings = cxt.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE);
		// A missing key yields "", so callers test for empty rather than null.
		String shared_pref_value = settings.getString(shared_pref_key , "");
		return shared_pref_value;      
	}
	
	public static void saveSharedPrefValue(Context cxt, String shared_pref_key, String shared_pref_value){
		
		SharedPreferences UserSharedPrefs = cxt.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = UserSharedPrefs.edit();
		edit.putString(shared_pref_key, shared_pref_value);
		// commit writes synchronously, so the value is on disk before this returns.
		edit.commit();
      
	}
	
	/**
	 * Wipes every key in UserSharedPrefs, not only id; a null context does nothing.
	 */
	public static void removeFromSharedPreferences( Context mContext){
		if (mContext != null)
        {
            SharedPreferences mSharedPreferences = mContext.getSharedPreferences("UserSharedPrefs", Context.MODE_PRIVATE);
            if (mSharedPreferences != null) {
                mSharedPreferences.edit().clear().commit();
            }
        }
		
	}

    /**
     * This method clears all preferences stored previously
     * @param mContext
     */
    public static void clearPref(Context mContext){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }


    /**
     * This method is used for caching jsonObject
     * @param context
     * @param jsonResult
     * @throws Exception
     */
    public static void casheJson(Context context, JSONObject jsonResult) throws Exception{
        // getCashe builds the same path, so it reads back what this writes.
        ObjectOutput out = new ObjectOutputStream(new FileOutputStream(new File(context.getCacheDir(), "" ) + "cacheFile.srl"));
        try {
            // JSONObject is not Serializable; its text form is.
            out.writeObject(jsonResult.toString());
        } finally {
            out.close();
        }
    }

    /**
     * Throws when nothing has been cached yet, because opening the file fails.
     */
    public static JSONObject getCashe(Context context) throws Exception
    {
        JSONObject jsonResult = new JSONObject();
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(new File(context.getCacheDir(), "" ) + "cacheFile.srl")));
        try {
            jsonResult = new JSONObject((String) in.readObject());
        } finally {
            in.close();
        }
        return jsonResult;
    }
}
