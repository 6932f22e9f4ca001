/*
 * Writes, looks up and deletes phone calendar events for trainings through the calendar content
 * provider. An event is matched by its title and start millis rather than by a stored event id.
 * Start and end text is parsed as "yyyy-MM-dd HH:mm:ss" in the device time zone, and that zone's
 * id is saved with each event. addEvent doesn't check calendarExporting itself, so callers have
 * to.
 */
package com.priroria.framework.helpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.priroria.framework.Core;
import com.priroria.framework.helpers.settings.Settings;
import com.priroria.framework.models.Training;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Puts joined trainings into the phone's calendar, when the user has calendar export on.
 */
public class CalendarHelper {
	/**
	 * Every event goes to the calendar with id 1, whatever calendars the device has.
	 */
	private static final long CALENDAR_ID = 1;
	/**
	 * Two placeholders, filled in order by selectionArgs: the title, then the start millis as
	 * text.
	 */
	private static final String SELECTION = CalendarContract.Events.TITLE + " = ? AND " + CalendarContract.Events.DTSTART + " = ?";
	private Context context;

	public CalendarHelper(Context context) {
		this.context = context;
	}

	/**
	 * The settings int Core.SETTINGS_CALENDAR_EXPORT is 1 when export is on.
	 */
	public boolean calendarExporting() {
		return new Settings(context).getInt(Core.SETTINGS_CALENDAR_EXPORT) == 1;
	}

	public void addEvent(Training training, String description) throws ParseException {
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, CALENDAR_ID);
		values.put(CalendarContract.Events.TITLE, training.getName());
		values.put(CalendarContract.Events.DESCRIPTION, description);
		// A ParseException from either date is thrown before the insert, so nothing is written.
		values.put(CalendarContract.Events.DTSTART, toMillis(training.getStart()));
		values.put(CalendarContract.Events.DTEND, toMillis(training.getEnd()));
		values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		// The URI that insert returns is dropped. Later calls find the event again through
		// SELECTION.
		context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
	}

	/**
	 * A query that answers null (no calendar provider) means no event.
	 */
	public boolean checkIfEventExists(Training training) {
		ContentResolver resolver = context.getContentResolver();
		try {
			Cursor cursor = resolver.query(CalendarContract.Events.CONTENT_URI, new String[] { CalendarContract.Events._ID },
					SELECTION, selectionArgs(training), null);
			if (cursor == null) {
				return false;
			}
			// Any number of matches counts as true, so duplicate events with the same title and
			// start are not told apart.
			boolean exists = cursor.getCount() > 0;
			cursor.close();
			return exists;
		} catch (ParseException e) {
			return false;
		}
	}

	public void removeEventForTraining(Training training) {
		try {
			// Deletes every event with this title and start, including ones this class did not
			// add. An unparsable start deletes nothing and raises no error.
			context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, SELECTION, selectionArgs(training));
		} catch (ParseException e) {
		}
	}

	private String[] selectionArgs(Training training) throws ParseException {
		return new String[] { training.getName(), String.valueOf(toMillis(training.getStart())) };
	}

	private long toMillis(String date) throws ParseException {
		// A new formatter is made on each call. Parsing uses the default time zone, so the same
		// text yields different millis in different zones.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
	}
}
