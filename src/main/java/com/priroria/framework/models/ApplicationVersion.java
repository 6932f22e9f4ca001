/*
 * Turns a numeric version status into a user-facing message and two flags: whether to show that
 * message and whether the app must close. Statuses 1, 2 and 3 each load a message in the
 * constructor; 0 or any other value leaves the error null and hasError false.
 */
package com.priroria.framework.models;

import android.content.Context;

import com.priroria.framework.R;

public class ApplicationVersion {
	private static final int OK = 0;
	private static final int OLD = 1;
	private static final int UNSUPPORTED = 2;
	private String error = null;
	private static final int ERROR = 3;
	private int status;
	public ApplicationVersion(Context context, int status) {
		this.status = status;
		switch (this.status) {
		case OLD:
			error = context.getString(R.string.old_application);
			break;
		case UNSUPPORTED:
			error = context.getString(R.string.old_application_close);
			break;
		case ERROR:
			error = context.getString(R.string.old_application_error);
			break;
		}
	}
	
	public boolean hasError() {
		return (status == OLD || status == UNSUPPORTED || status == ERROR);
	}
	
	public String getError() {
		return error;
	}
	
	/**
	 * Old and error statuses still report an error but do not ask the app to close.
	 */
	public boolean shouldQuit() {
		return status == UNSUPPORTED;
	}
	
	
	
}
