package com.taltavik.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.HashSet;

/**
 * Keys registered in localKeys are saved to a separate local store; all other keys go to the
 * shared store.
 */
public class PreferenceStore {
	public static Preferences prefs, localPrefs;
	public static HashSet<String> localKeys;

	public static void init() {
		localKeys = new HashSet<String>();

		String prefsName = GameApplication.instance.host.getAppName().replace(" ", "_");
		prefs = (Gdx.app.getPreferences("com.taltavik."+prefsName));
		localPrefs = (Gdx.app.getPreferences("com.taltavik."+prefsName+"_local"));
	}

	/**
	 * Get the value of a key if it exists, null otherwise
	 */
	public static String getString(String key)
	{
		// The local store wins over the shared one, and null is returned if neither holds the key.
		return localPrefs.getString(key, prefs.getString(key, null));
	}
	/**
	 * Returns the value of the key, or defaultValue if the key doesn't exist in the key-value store.
	 */
	public static String getStringOrDefault(String key, String defaultValue)
	{
		String ret = localPrefs.getString(key, prefs.getString(key, defaultValue));
		Log.info("STORAGE READ: key: "+key+", value retrieved: "+ret);
		return ret;
	}
	/**
	 * Save the value against the key to the key-value store.
	 */
	public static void saveString(String key, String value)
	{
		Log.info("STORAGE SAVE: key: "+key+", value: "+value);
		// Each save is flushed at once, so frequent saves write to storage each time.
		if(localKeys.contains(key)){
			localPrefs.putString(key, value);
			localPrefs.flush();
		}
		else{
			prefs.putString(key, value);
			prefs.flush();
		}
	}
}
