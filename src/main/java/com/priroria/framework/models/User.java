package com.priroria.framework.models;

import com.priroria.framework.Core;
import com.priroria.framework.helpers.settings.Settings;

public class User {

	public static String getUserToken(Settings settings) {
		return settings.getValue(Core.SETTINGS_LOGIN_TOKEN);
	}

	/**
	 * true while a token is stored, null when logged out.
	 */
	public static Boolean isLogged(Settings settings) {
		return getUserToken(settings).length() > 0 ? Boolean.TRUE : null;
	}
}
