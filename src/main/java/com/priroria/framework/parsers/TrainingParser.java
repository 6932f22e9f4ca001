/*
 * Reads training JSON into Training objects. parse flattens a days array into one list: each day
 * adds a header entry holding only its date, followed by that day's trainings with empty dates.
 * addDetails fills an existing Training from a single detail object and returns that same
 * instance.
 */
package com.priroria.framework.parsers;

import com.priroria.framework.models.Training;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingParser {
	/**
	 * Unlike parse, this sets no id, icon or date, so the caller's values for those stay. A
	 * missing key throws partway through, leaving the fields before it already set.
	 */
	public static Training addDetails(Training training, JSONObject details) throws JSONException {
		training.setName(details.getString("name"));
		training.setCapacity(details.getInt("capacity"));
		training.setSigned(details.getInt("signed"));
		training.setIsSigned(details.getInt("is_signed") == 1);
		training.setStart(details.getString("starts_at"));
		training.setEnd(details.getString("ends_at"));
		training.setDescription(details.getString("description"));
		training.setIsScheduled(details.getBoolean("is_scheduled"));
		training.setPrice(details.getDouble("cost"));
		return training;
	}
	public static List<Training> parse(String events) {
		List<Training> calendar = new ArrayList<Training>();

		try {
			JSONObject responseJSON = new JSONObject(events);
			JSONArray days = responseJSON.getJSONArray("days");

			for (int i = 0; i < days.length(); i++) {
				JSONObject day = days.getJSONObject(i);
				String dateDay = day.getString("date");
				JSONArray dayEvents = day.getJSONArray("trainings");

				// Header entries carry only a date, which is what tells them apart from trainings,
				// whose date is set to empty below.
				Training header = new Training();
				header.setDate(dateDay);
				calendar.add(header);

				for (int j = 0; j < dayEvents.length(); j++) {
					JSONObject event = dayEvents.getJSONObject(j);
					Training training = new Training();
					training.setId(event.getInt("id"));
					training.setName(event.getString("name"));
					training.setDescription(event.getString("description"));
					training.setStart(event.getString("starts_at"));
					training.setEnd(event.getString("ends_at"));
					training.setIsSigned(event.getInt("is_signed") == 1);
					training.setCapacity(event.getInt("capacity"));
					training.setSigned(event.getInt("signed"));
					training.setDate("");
					training.setPrice(event.getDouble("cost"));
					training.setIcon(event.getInt("id_icon"));
					training.setIsScheduled(event.getBoolean("is_scheduled"));

					calendar.add(training);
				}
			}

		} catch (JSONException e) {
			// A JSON error stops parsing but keeps what was added. For example, a bad training on
			// the third day leaves the first two days, the third day's header, and its trainings
			// before the bad one.
			e.printStackTrace();
		}

		return calendar;
	}
}
