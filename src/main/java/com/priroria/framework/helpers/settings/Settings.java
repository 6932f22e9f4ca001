package com.priroria.framework.helpers.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.priroria.framework.Core;

/**
 * The app's stored preferences, kept in the Core.SETTINGS_FILE file.
 */
public class Settings {
	private SharedPreferences preferences;

	public Settings(Context context) {
		preferences = context.getSharedPreferences(Core.SETTINGS_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * An unset key gives "".
	 */
	public String getValue(String key) {
		return preferences.getString(key, "");
	}

	public void setValue(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * An unset key gives 0.
	 */
	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	public void setInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
}
