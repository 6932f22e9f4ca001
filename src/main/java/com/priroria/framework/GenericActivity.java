/*
 * Base for app screens that adds an offline overlay over the content view and pulls shared helpers
 * from the Application. On each resume it refreshes the overlay and sends users who are not logged
 * in to the login screen.
 */
package com.priroria.framework;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.priroria.framework.activities.LoginActivity;
import com.priroria.framework.activities.RegisterActivity;
import com.priroria.framework.activities.WebActivity;
import com.priroria.framework.device.DeviceInfo;
import com.priroria.framework.interfaces.IApplication;
import com.priroria.framework.models.User;

abstract public class GenericActivity extends AppActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = new ProgressDialog(this);
        device  =  new DeviceInfo(this);
		
		// Overlay shown on top of the content while the device is offline
		View v = findViewById(android.R.id.content);
		// Adding the overlay to the content view's parent keeps it outside whatever layout a
		// subclass sets.
		ViewGroup parent = (ViewGroup)v.getParent();
		View noInternetView = getLayoutInflater().inflate(R.layout.no_internet, null);
		
		noInternetView.setVisibility((!device.isOnline())? View.VISIBLE:View.INVISIBLE);
		
		parent.addView(noInternetView);

		// The Application must implement IApplication, or this cast throws ClassCastException.
		appCore = (IApplication) getApplication();
		calendar = appCore.getCalendar();
        settings = appCore.getSettings();
        core =	appCore.getCore();
        connection = appCore.getConnection();
        
        

		
		
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
	
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		ViewGroup noInternetView = (ViewGroup)findViewById(R.id.no_internet);
		noInternetView.setVisibility((!device.isOnline())? View.VISIBLE:View.INVISIBLE);
	
		if(User.isLogged(getSettings()) == null)
		{
			// Login, register and web screens are exempt, so the login screen never redirects to
			// itself.
			if((this instanceof LoginActivity ||
					this instanceof RegisterActivity||
					this instanceof WebActivity) == false)
				Core.presentLoginScreenView(this, LoginActivity.class);
		}	
	
		
		
	}
	
}
