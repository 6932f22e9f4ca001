/*
 * Holds mutable static values for API access, request headers and client options, read elsewhere
 * as global configuration.
 */
package com.priroria.framework;

public class ConnectionSettings 
{
	public static String PRIVATE_KEY = "";
	
	public static String X_KEY_HEADER = "";
	public static String X_KEY_HEADER_VALUE = "";
	public static String X_SIGNATURE_HEADER = "";

	public static String X_GYM = "";
	public static String X_CLIENT = "";
	public static String X_CLIENT_ID = "4";
	
	public static String API_URL = "";
	/**
	 * The versioned URLs are joined once, when the class loads, so reassigning API_URL afterwards
	 * leaves them unchanged.
	 */
	public static String API_URL_V1 = API_URL+"v1";
	public static String API_URL_V2 = API_URL+"v2/";
	
	public static String FACEBOOK_ID = "";
	public static String CONTACT_MAIL = "contact@company.example";
	
	public static Boolean SHOW_TRAINING_USERS = false;
	
}
