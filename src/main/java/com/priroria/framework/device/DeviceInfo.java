/*
 * Answers device questions from the given context: whether an active network is connected, and the
 * app's version name and label from the package manager. Each call queries the system again;
 * nothing is cached.
 */
package com.priroria.framework.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceInfo {
	private Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	public boolean isOnline() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no network, which counts as offline.
		// Reading it needs the ACCESS_NETWORK_STATE permission.
		return info != null && info.isConnected();
	}

	/**
	 * The manifest's versionName, or "" when the package can't be read.
	 */
	public String getAppVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public String getAppName() {
		// The application label is resolved through the package manager, so a label taken from a
		// string resource comes back in the current locale.
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
