/*
 * A Button whose background is a state list built from the gym colours stored in the settings.
 * Until refresh is called, it keeps the default button look. Calling refresh again after a gym
 * change reads the new colours.
 */
package com.priroria.framework.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.priroria.framework.Core;
import com.priroria.framework.helpers.settings.Settings;

/**
 * A full-width button in the chosen gym's colours.
 */
public class FullButton extends Button {

	public FullButton(Context context) {
		super(context);
	}

	public FullButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Re-reads the gym colours from the settings: the selected colour while pressed or selected.
	 */
	public void refresh(Context context) {
		Settings settings = new Settings(context);
		// Color.parseColor throws IllegalArgumentException on text it can't read, so an unreadable
		// stored colour makes refresh fail before any drawable is set.
		int selected = Color.parseColor(Core.getColor(settings, Core.SELECTED_COLOR));

		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(selected));
		drawable.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(selected));
		// The empty state set matches every state, and StateListDrawable uses the first entry that
		// matches. It must therefore come last, or the pressed and selected entries would never be
		// used.
		drawable.addState(new int[] {}, new ColorDrawable(Color.parseColor(Core.getColor(settings, Core.NORMAL_COLOR))));
		setBackgroundDrawable(drawable);
		setTextColor(Color.WHITE);
	}
}
