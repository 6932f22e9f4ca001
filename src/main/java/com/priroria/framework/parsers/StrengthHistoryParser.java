/*
 * Turns a JSON object's "history" array into StrengthHistoryItem objects, one per element in array
 * order, taking date, weight and reps as strings.
 */
package com.priroria.framework.parsers;

import com.priroria.framework.models.StrengthHistoryItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StrengthHistoryParser {
	/**
	 * Reads {"history": [{"date", "weight", "reps"}]}; a missing key throws.
	 */
	public static List<StrengthHistoryItem> parse(String history) throws JSONException {
		List<StrengthHistoryItem> items = new ArrayList<StrengthHistoryItem>();
		JSONArray rows = new JSONObject(history).getJSONArray("history");
		// An empty array gives an empty list rather than null.
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			items.add(new StrengthHistoryItem(row.getString("date"), row.getString("weight"), row.getString("reps")));
		}
		return items;
	}
}
