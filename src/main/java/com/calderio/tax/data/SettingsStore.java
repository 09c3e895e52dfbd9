/*
 * A process-wide singleton over one private preferences file. init must be called before getAll or
 * put, because prefs is null until then.
 */
package com.calderio.tax.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Key/value settings kept in the SharedPreferences file "settings".
 */
public final class SettingsStore {
	private static SettingsStore instance;
	private final Context context;
	private SharedPreferences prefs;

	private SettingsStore(Context context) {
		// Keeping the application context avoids holding an Activity for the life of the
		// singleton.
		this.context = context.getApplicationContext();
	}

	public static synchronized SettingsStore getInstance(Context context) {
		if (instance == null) {
			instance = new SettingsStore(context);
		}
		return instance;
	}

	public void init() {
		prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/**
	 * All stored settings as strings, or null while nothing is stored.
	 */
	public Map<String, String> getAll() {
		Map<String, ?> all = prefs.getAll();
		if (all.isEmpty()) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : all.entrySet()) {
			// Non-string values are turned into text with String.valueOf.
			map.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return map;
	}

	public void put(String key, String value) {
		// commit writes synchronously on the calling thread.
		prefs.edit().putString(key, value).commit();
	}
}
