/*
 * Builds state-dependent button backgrounds, a new drawable per call, with colors taken from the
 * activity's settings or its color resources.
 */
package com.priroria.framework.buttons;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

import com.priroria.framework.Core;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.R;

public class AppButton {

	private GenericActivity context;

	public AppButton(GenericActivity context) {
		this.context = context;
	}

	/**
	 * StateListDrawable uses the first entry whose states all match, so the order sets priority:
	 * pressed, then focused, then selected (white), then enabled; a disabled button gets gray.
	 * Color.parseColor throws IllegalArgumentException if a stored setting is not a valid color
	 * string.
	 */
	public StateListDrawable getBorderButtonColors() {

		StateListDrawable drawable = new StateListDrawable();

		drawable.addState(
				new int[] { android.R.attr.state_pressed },
				new ColorDrawable(Color.parseColor(context.getSettings()
						.getValue(Core.SELECTED_COLOR))));

		drawable.addState(
				new int[] { android.R.attr.state_focused },
				new ColorDrawable(Color.parseColor(context.getSettings()
						.getValue(Core.SELECTED_COLOR))));

		drawable.addState(new int[] { android.R.attr.state_selected },
				new ColorDrawable(Color.WHITE));

		drawable.addState(
				new int[] { android.R.attr.state_enabled },
				new ColorDrawable(Color.parseColor(context.getSettings()
						.getValue(Core.NORMAL_COLOR))));

		drawable.addState(new int[] { -android.R.attr.state_enabled },
				new ColorDrawable(Color.GRAY));

		return drawable;
	}

	/**
	 * No entry covers the disabled state, so a disabled, unpressed button matches nothing and
	 * shows no background.
	 */
	public StateListDrawable getWhiteButton() {

		StateListDrawable drawable = new StateListDrawable();

		drawable.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(context.getResources().getColor(
						R.color.white_pressed)));

		drawable.addState(
				new int[] { android.R.attr.state_enabled },
				new ColorDrawable(context.getResources().getColor(
						R.color.white)));

		return drawable;
	}
}
