package marketing.cyberconsorts.com.marketing;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Stores string lists in its own preferences file, so clear() never touches MyPrefs.
 */
public class TinyDB {

    private static final String PREF_NAME = "TinyDB";
    private SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saves the list, in order, under the key.
     */
    public void putListString(String key, ArrayList<String> stringList) {
        JSONArray array = new JSONArray();
        for (String value : stringList) {
            array.put(value);
        }
        preferences.edit().putString(key, array.toString()).commit();
    }

    /**
     * Returns the list saved under the key, or an empty list when there is none.
     */
    public ArrayList<String> getListString(String key) {
        ArrayList<String> list = new ArrayList<String>();
        String stored = preferences.getString(key, "");
        if (stored.isEmpty()) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }

    /**
     * Removes every list stored here.
     */
    public void clear() {
        preferences.edit().clear().commit();
    }
}
