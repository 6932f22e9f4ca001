/*
 * Holds the JSON key names of the card object in server responses; CardParser reads each Card
 * field under these keys.
 */
package com.priroria.framework.models;

public class UserInfo {
	public final static String CARD_TYPE = "card_type";
	public final static String CARD_EXPIRATION = "card_expiration";
	public final static String CARD_JOINS_LEFT = "joins_left";
	public final static String CARD_CREDITS = "credits";
	public final static String CARD_DEBT = "debt";
	public final static String CARD_MAX_JOINS = "max_joins";
	
	
}
