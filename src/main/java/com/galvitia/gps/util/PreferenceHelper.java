/*
 * Wraps the default SharedPreferences with one editor created at construction. put and remove only
 * stage changes, which reach storage when commit is called on the same instance. get reads stored
 * values, not staged ones.
 */
package com.galvitia.gps.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public PreferenceHelper(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();
	}

	public void put(String key, String value) {
		editor.putString(key, value);
	}

	public void remove(String key) {
		editor.remove(key);
	}

	public void commit() {
		editor.commit();
	}

	public String get(String key, String defValue) {
		return preferences.getString(key, defValue);
	}
}
