package ismail;

import android.content.Context;
import android.preference.PreferenceManager;

public class Prefs {//this class keeps the app's settings in its shared preferences

	public static String getValue(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static void saveValue(Context context, String key, String value) {
		// apply() updates memory at once and writes to disk later, so a read right after still
		// sees the value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
	}
}
