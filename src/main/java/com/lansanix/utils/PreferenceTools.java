/*
 * Lazily created singleton holding one private SharedPreferences file; init fills the reference,
 * and the int read and write methods go through it.
 */
package com.lansanix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide SharedPreferences. Call init once (GlobalVariable.init does); before that reads return
 * the default and writes are dropped.
 */
public class PreferenceTools {
	private static final String PREFERENCES_NAME = "lansanix_preferences";

	private static PreferenceTools mPreferenceTools;

	private SharedPreferences preferences;

	public static synchronized PreferenceTools getInstance() {
		if (mPreferenceTools == null) {
			mPreferenceTools = new PreferenceTools();
		}
		return mPreferenceTools;
	}

	private PreferenceTools() {
	}

	public void init(Context context) {
		// Calling init again just replaces the reference with the same named file.
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public int readPreferences(String key, int defValue) {
		if (preferences == null) {
			return defValue;
		}
		return preferences.getInt(key, defValue);
	}

	public void writePreferences(String key, int value) {
		if (preferences != null) {
			// commit writes to disk synchronously on the calling thread, and its boolean result is
			// dropped.
			preferences.edit().putInt(key, value).commit();
		}
	}
}
