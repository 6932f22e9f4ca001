/*
 * Picks the localized string whose plural form fits a training or credit count: one, two to four,
 * or any other number, with a separate form for fractional credits.
 */
package com.priroria.framework.helpers;

import android.content.Context;

import com.priroria.framework.R;

public class CreditsHelper {
	public static String getFormatForTraining(Context context, int count) {
		return count == 1 ?
				context.getResources().getString(R.string.training_count_1) :
					(count >= 2 && count <= 4 ?
							context.getResources().getString(R.string.training_count_2_4) :
							context.getResources().getString(R.string.training_count_5_more) );
	}
	
	private static Boolean isInteger(double n) {
		return n == (Math.round(n));
	}
	
	public static String getFormatForCredits(Context context, double count) {
		// A fractional count such as 2.5 rounds to 3, fails this test and takes the fractional
		// form; 0 and negative whole counts fall through to the five-or-more form.
		if (!isInteger(count)) {
			return context.getResources().getString(R.string.credit_count_float);
	
		} else if (count == 1) {
			return context.getResources().getString(R.string.credit_count_1);
		} else if (count >= 2 && count <= 4) {
			return context.getResources().getString(R.string.credit_count_2_4);
		} else {
			return context.getResources().getString(R.string.credit_count_5_more);
		}
	}
}
