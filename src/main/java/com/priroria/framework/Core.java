/*
 * Keeps preference keys and display constants, and offers static helpers that record or clear a
 * login in Settings, open a screen as a new task without history, and read a stored color with a
 * fallback. The constructor takes a context but keeps nothing, so all work goes through the static
 * methods with a Context or Settings that the caller supplies.
 */
package com.priroria.framework;

import android.content.Context;
import android.content.Intent;

import com.priroria.framework.helpers.DateHelper;
import com.priroria.framework.helpers.settings.Settings;

@SuppressWarnings("rawtypes")
public class Core 
{

	public final static String FALLBACK_COLOR = "#00FF00";
	
	public final static String LOG_TAG = "GYMAPP.EXAMPLE";
	public static final Boolean DEBUG = BuildConfig.DEBUG;

	public final static String SETTINGS_FILE = "budlepsi_settings";
	public final static String SETTINGS_LOGIN_TOKEN = "user_token";
	public final static String SETTINGS_LOGIN_MAIL = "user_mail";
	public final static String SETTINGS_LOGIN_TIME = "user_login_time";
	public final static String SETTINGS_USER_ID = "user_id";

	public final static String SETTINGS_SELECTED_GYM_INDEX = "selected_gym_index";
	public final static String SETTINGS_SELECTED_GYM_NAME = "selected_gym_name";

	public final static String SETTINGS_CALENDAR_EXPORT = "calendar_export";

	public final static String NORMAL_COLOR = "color";
	public final static String SELECTED_COLOR = "selected_color";
	
	public Core(Context context)
	{
		
	}
	
	/**
	 * Writes the token, mail, id and the current date-time to settings, then returns true in every
	 * case.
	 */
	public static Boolean logInWithToken(Context context, String token,String mail,int id)
	{
		Settings settings = new Settings(context);
		settings.setValue(Core.SETTINGS_LOGIN_TOKEN,token);
		settings.setValue(Core.SETTINGS_LOGIN_MAIL,mail);
		settings.setInt(Core.SETTINGS_USER_ID,id);
		settings.setValue(Core.SETTINGS_LOGIN_TIME,DateHelper.getDateTime());
		return true;
	}
	
	/**
	 * Blanks the token and mail, sets the id to zero, and returns true in every case.
	 */
	public static Boolean logout(Context context)
	{
		Settings settings = new Settings(context);
		settings.setValue(Core.SETTINGS_LOGIN_TOKEN,"");
		settings.setValue(Core.SETTINGS_LOGIN_MAIL,"");
		settings.setInt(Core.SETTINGS_USER_ID,0);
		
		return true;
	}
	
	public static void presentLoginScreenView(Context context, Class className)
	{

		Intent i = new Intent(context, className);
		// NEW_TASK lets a context that is not an activity start the screen, and NO_HISTORY removes
		// the screen from the back stack once the user leaves it.
		i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);

	}
	
	public static void presentGymsScreenView(Context context, Class className)
	{

		Intent i = new Intent(context, className);
		i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);

	}
	
	public static String getColor(Settings settings,String type)
	{
		String color =	settings.getValue(type);
		// An empty stored value is replaced by FALLBACK_COLOR, so a stored "" comes back as
		// "#00FF00" and the result is never empty.
		if(color.length() == 0)
		{
			color = FALLBACK_COLOR;
		}
		
		return color;
		
	}

	
	
	
}
