/*
 * Base activity that builds a progress dialog, device info and settings in onCreate, and exposes
 * shared helpers to subclasses through getters along with dialog and toast shortcuts. It also
 * gives an empty default for the API response callback, so subclasses override handleResponse only
 * when they send requests.
 */
package com.priroria.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.priroria.framework.device.DeviceInfo;
import com.priroria.framework.helpers.ApiConnectionHelper;
import com.priroria.framework.helpers.CalendarHelper;
import com.priroria.framework.helpers.settings.Settings;
import com.priroria.framework.interfaces.IApplication;
import com.priroria.framework.tasks.RequestTask;

abstract public class AppActivity extends Activity implements com.priroria.framework.interfaces.ApiResponse {

	/**
	 * Core, calendar, connection and appCore are never assigned in this class, so their getters
	 * return null until a subclass such as GenericActivity fills them.
	 */
	Core core;
	DeviceInfo device;
	Settings settings;
	ProgressDialog dialog;
	CalendarHelper calendar;
	ApiConnectionHelper connection;
	IApplication appCore;

	
	public CalendarHelper getCalendar()
	{
		return calendar;
	}
	
	public Settings getSettings()
	{
		return settings;
	}
	
	public Core getCore()
	{
		return  core;
	}
	
	public ApiConnectionHelper getConnection(){
		return connection;
	}
	
	public DeviceInfo getDevice(){
		return device;
	}
	
	@Override
	public void handleResponse(String response,int responseCode, RequestTask requestTask) {
			
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = new ProgressDialog(this);
		device = new DeviceInfo(this);
		settings = new Settings(this);
	}
	
	/**
	 * Only valid after onCreate, because dialog is null until then.
	 */
	protected void showLoadingDialog(String msg) {
	
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();

	}
	
	protected void hideLoadingDialog() {
	
		dialog.dismiss();

	}
	
	protected void showToast(String text)
	{
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
	
	

}
