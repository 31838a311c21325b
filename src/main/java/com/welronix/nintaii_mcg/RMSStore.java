/*
 * Holds the saved progress as static fields: loadGameSettingsData fills them from the "settings"
 * preferences when the app starts, and saveGameSettingsData writes every one back under the same
 * keys it reads.
 */
package com.welronix.nintaii_mcg;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved progress and settings, kept in SharedPreferences.
 */
public class RMSStore {
	
	/**
	 * One flag per level, indices 0 to max_levels, since max_levels is the last index; each is
	 * stored under "completed" plus its index.
	 */
	public static boolean[] completedLevels = new boolean[Level.max_levels + 1];
	public static boolean tutorialOn = false;
	public static int backgroundIndex = 0;
	public static int currentLevel = 0;
	
	public static void loadGameSettingsData(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		for(int i=0;i<completedLevels.length;i++)
			completedLevels[i] = prefs.getBoolean("completed" + i, false);
		tutorialOn = prefs.getBoolean("tutorialOn", false);
		backgroundIndex = prefs.getInt("backgroundIndex", 0);
		currentLevel = prefs.getInt("currentLevel", 0);
	}
	
	public static void saveGameSettingsData(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
		for(int i=0;i<completedLevels.length;i++)
			editor.putBoolean("completed" + i, completedLevels[i]);
		editor.putBoolean("tutorialOn", tutorialOn);
		editor.putInt("backgroundIndex", backgroundIndex);
		editor.putInt("currentLevel", currentLevel);
		editor.apply();
	}
}
