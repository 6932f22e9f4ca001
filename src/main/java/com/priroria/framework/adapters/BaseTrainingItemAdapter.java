/*
 * Renders a mixed list in which entries with a non-empty date are day headers and the rest are
 * training rows. Headers are disabled, so only rows react to clicks. Each row shows name, time
 * span, free places and a checkmark. It is coloured by its state: signed, blocked or open. The gym
 * colour is read once in the constructor, and the blocked state uses the card's joins left.
 */
package com.priroria.framework.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priroria.framework.Core;
import com.priroria.framework.R;
import com.priroria.framework.helpers.DateHelper;
import com.priroria.framework.helpers.TrainingHelper;
import com.priroria.framework.helpers.settings.Settings;
import com.priroria.framework.models.Card;
import com.priroria.framework.models.Training;

import java.util.List;

/**
 * Day headers (date set) and training rows, as TrainingParser lists them. A row's tag is the
 * training id as text, which the list's click handler reads.
 */
public class BaseTrainingItemAdapter extends BaseAdapter {
	private Activity activity;
	private List<Training> trainings;
	private Card card;
	private int signedColor;

	public BaseTrainingItemAdapter(Activity activity, List<Training> trainings, Card card) {
		this.activity = activity;
		this.trainings = trainings;
		this.card = card;
		// Read once here, so a gym colour chosen later only shows in a new adapter.
		this.signedColor = Color.parseColor(Core.getColor(new Settings(activity), Core.NORMAL_COLOR));
	}

	@Override
	public int getCount() {
		return trainings.size();
	}

	@Override
	public Object getItem(int position) {
		return trainings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return trainings.get(position).getId();
	}

	private boolean isHeader(int position) {
		// A null date would throw NullPointerException here, so every entry needs a date, with
		// training rows holding "".
		return trainings.get(position).getDate().length() > 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled for each position, which keeps headers
		// from being clicked.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isHeader(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Training training = trainings.get(position);

		if (isHeader(position)) {
			// convertView is ignored and a fresh view is inflated on each call, so a header never
			// receives a recycled training row or the other way round.
			View header = activity.getLayoutInflater().inflate(R.layout.list_item_section, parent, false);
			((TextView) header.findViewById(R.id.date)).setText(DateHelper.formatDate(training.getDate(), "yyyy-MM-dd", "EEEE dd.MM.yyyy"));
			return header;
		}

		View row = activity.getLayoutInflater().inflate(R.layout.training_cell, parent, false);
		// The tag is text, not an Integer, so code reading it must parse it.
		row.setTag(String.valueOf(training.getId()));
		((TextView) row.findViewById(R.id.title)).setText(training.getName());
		((TextView) row.findViewById(R.id.time)).setText(training.getStartTime() + " - " + training.getEndTime());
		((TextView) row.findViewById(R.id.description)).setText(
				TrainingHelper.getFormatedForFreePlace(activity, training.getCapacity() - training.getSigned()));
		row.findViewById(R.id.checkmark_view).setVisibility(training.getIsSigned() ? View.VISIBLE : View.INVISIBLE);

		// Signed rows take the gym's colour; rows the user can't join (full or no joins left) are greyed.
		if (training.getIsSigned()) {
			row.setBackgroundColor(signedColor);
		} else if (training.isFull() || card.getJoinsLeft() == 0) {
			row.setBackgroundColor(activity.getResources().getColor(R.color.training_full));
		} else {
			row.setBackgroundColor(activity.getResources().getColor(R.color.white));
		}
		return row;
	}
}
