package com.priroria.framework.interfaces;

import com.priroria.framework.Core;
import com.priroria.framework.helpers.ApiConnectionHelper;
import com.priroria.framework.helpers.CalendarHelper;
import com.priroria.framework.helpers.settings.Settings;

/**
 * Implemented by the application class, which holds the objects every screen shares.
 */
public interface IApplication {
	CalendarHelper getCalendar();

	Settings getSettings();

	Core getCore();

	ApiConnectionHelper getConnection();
}
