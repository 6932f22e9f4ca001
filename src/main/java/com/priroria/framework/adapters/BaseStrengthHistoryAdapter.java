/*
 * Adapts a list of StrengthHistoryItem to a ListView, one row per item. The constructor stores the
 * given list itself, so later changes to it show up once the adapter is notified.
 */
package com.priroria.framework.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priroria.framework.R;
import com.priroria.framework.models.StrengthHistoryItem;

import java.util.List;

/**
 * Rows of date, weight and reps, in alternating colours.
 */
public class BaseStrengthHistoryAdapter extends BaseAdapter {
	private Context context;
	private List<StrengthHistoryItem> items;

	public BaseStrengthHistoryAdapter(Context context, List<StrengthHistoryItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reusing convertView is sound because every text and the background are set below.
		// attachToRoot false takes layout params from parent without adding the row to it.
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.strength_history_row, parent, false);
		StrengthHistoryItem item = items.get(position);

		((TextView) row.findViewById(R.id.date)).setText(item.getDate());
		((TextView) row.findViewById(R.id.weight)).setText(item.getWeight());
		((TextView) row.findViewById(R.id.reps)).setText(item.getReps());
		// Even positions get strength_history_even, so position 3 gets the odd colour. The colour
		// is set on every call because a recycled row keeps its last one.
		row.setBackgroundColor(context.getResources().getColor(
				position % 2 == 0 ? R.color.strength_history_even : R.color.strength_history_odd));
		return row;
	}
}
