/*
 * Maps an exercise code to its localized display name or to a fixed lowercase identifier. Both
 * methods switch over the same four constants and return an empty string for any other code.
 */
package com.priroria.framework.helpers;

import android.content.Context;

import com.priroria.framework.R;

public class StrengthHelper {
	/**
	 * The codes are distinct powers of two (1, 2, 4, 8), but each switch matches a single value,
	 * so a combined code such as 3 yields an empty string.
	 */
	final public static int BACK_SQUAT = 1;
	final public static int SHOULDER_PRESS = 2;
	final public static int DEAD_LIFT = 4;
	final public static int FRONT_SQUAT = 8;
	

	
	public static String getNameForExcercise(Context c, int code) {
		String name = "";
		switch (code) {
		case BACK_SQUAT:
			name = c.getResources().getString(R.string.back_squat);
			break;
		case SHOULDER_PRESS:
			name = c.getResources().getString(R.string.shoulder_press);
			break;
		case DEAD_LIFT:
			name = c.getResources().getString(R.string.dead_lift);
			break;
		case FRONT_SQUAT:
			name = c.getResources().getString(R.string.front_squat);
			break;
		}
		return name;
	}
	
	public static String getCodeForExcercise(int code) {
		String name = "";
		switch (code) {
		case BACK_SQUAT:
			name = "back_squat";
			break;
		case SHOULDER_PRESS:
			name = "shoulder_press";
			break;
		case DEAD_LIFT:
			name = "dead_lift";
			break;
		case FRONT_SQUAT:
			name = "front_squat";
			break;
		}
		return name;
	}
}
