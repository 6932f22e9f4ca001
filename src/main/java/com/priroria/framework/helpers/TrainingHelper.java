/*
 * Builds a free-places message by choosing the form for zero, one, two to four, or more places,
 * then writing the number into it.
 */
package com.priroria.framework.helpers;

import android.content.Context;

import com.priroria.framework.R;

public class TrainingHelper {
	public static String getFormatedForFreePlace(Context c, int free) {
		String format = "";
		if (free == 0) {
			format = c.getResources().getString(R.string.training_free_place_0);
		} else if (free == 1) {
			format = c.getResources().getString(R.string.training_free_place_1);
		} else if (free >= 2 && free <= 4) {
			format = c.getResources().getString(R.string.training_free_place_2_4);
		} else {
			format = c.getResources().getString(R.string.training_free_place_5_more);
		}
		
		// String.replace substitutes every literal %d, not just the first; a negative count takes
		// the five-or-more form.
		format = format.replace("%d", String.valueOf(free));
		return format;
	}
}
