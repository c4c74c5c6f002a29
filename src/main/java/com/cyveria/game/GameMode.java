/*
 * Holds a fixed registry of game modes, built on the first reset() call, and a shared selected
 * index into it. reset() must run before getCurrent(), getMode() or selectByName(), because modes
 * stays null until then. Every reset() also returns the selection to index 0.
 */
package com.cyveria.game;

import com.cyveria.rollajoint.R;

public class GameMode {

	public String name;
	public int id;
	public int color;
	public int titleRes;
	public int descRes;
	public boolean timed;
	
	private static GameMode[] modes;
	private static int count;
	private static int selectedIndex;
	private static boolean initialized;
	
	public static void reset() {
		if (!initialized) {
			initModes();
			initialized = true;
		}
		
		selectedIndex = 0;
	}
	
	public static GameMode getCurrent() {
		return modes[selectedIndex];
	}
	
	public static GameMode getMode(int index) {
		return modes[index];
	}
	
	public static int getSelectedIndex() {
		return selectedIndex;
	}
	
	public static void setSelectedIndex(int index) {
		selectedIndex = index;
	}
	
	/**
	 * Names must match exactly; when none does, the selection is left unchanged.
	 */
	public static void selectByName(String name) {
		for (int index = 0; index<count; index++) {
			if (name.compareTo(modes[index].name) == 0 ) {
				selectedIndex = index;
				break;
			}
		}
	}
	
	public static int getCount() {
		return count;
	}
	
	/**
	 * count grows as each mode is stored, so it ends at 2 and matches the array length. The
	 * initialized guard in reset() keeps this from running twice and overrunning the array.
	 */
	private static void initModes() {
		modes = new GameMode[2];
		GameMode mode;
		
		mode = new GameMode();
		modes[count++] = mode;
		mode.name = "freeplay";
		mode.id = 1;
		mode.color = 0xC0C0;
		mode.titleRes = R.string.gamemode_freeplay_title;
		mode.descRes = R.string.gamemode_freeplay_desc;
		mode.timed = false;
		
		mode = new GameMode();
		modes[count++] = mode;
		mode.name = "fastestroll";
		mode.id = 2;
		mode.color = 0xE00000;
		mode.titleRes = R.string.gamemode_fastest_roll_title;
		mode.descRes = R.string.gamemode_fastest_roll_desc;
		mode.timed = true;
		
	}
}
