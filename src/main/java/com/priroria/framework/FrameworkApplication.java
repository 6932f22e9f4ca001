/*
 * Creates the settings, core, calendar helper and API connection once, when the process starts,
 * and hands out those same instances through the IApplication getters. Android runs this onCreate
 * before any activity of the app, so screens find the fields already filled.
 */
package com.priroria.framework;

import android.app.Application;

import com.priroria.framework.helpers.ApiConnectionHelper;
import com.priroria.framework.helpers.CalendarHelper;
import com.priroria.framework.helpers.settings.Settings;
import com.priroria.framework.interfaces.IApplication;

/**
 * The application named in the manifest; GenericActivity takes the shared objects from it.
 */
public class FrameworkApplication extends Application implements IApplication {

	private CalendarHelper calendar;
	private Settings settings;
	private Core core;
	private ApiConnectionHelper connection;

	@Override
	public void onCreate() {
		super.onCreate();
		settings = new Settings(this);
		core = new Core(this);
		calendar = new CalendarHelper(this);
		// The connection is built from a fresh ConnectionSettings object rather than from the
		// context, unlike the three helpers above.
		connection = new ApiConnectionHelper(new ConnectionSettings());
	}

	@Override
	public CalendarHelper getCalendar() {
		return calendar;
	}

	@Override
	public Settings getSettings() {
		return settings;
	}

	@Override
	public Core getCore() {
		return core;
	}

	@Override
	public ApiConnectionHelper getConnection() {
		return connection;
	}
}
