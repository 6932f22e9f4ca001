/*
 * Holds HTTP status codes from HttpURLConnection as named ints, with ERROR set to zero, which no
 * HTTP status uses.
 */
package com.priroria.framework;

import java.net.HttpURLConnection;

public class ApiResponse
{
	public static final int ERROR = 0;
	public static final int OK = HttpURLConnection.HTTP_OK;
	public static final int CREATED = HttpURLConnection.HTTP_CREATED;
	public static final int CONFLICT = HttpURLConnection.HTTP_CONFLICT;
}
