/*
 * Builds a Card from a JSON string. It converts the expiry from yyyy-MM-dd HH:mm:ss to dd.MM.yyyy
 * and stores the hide marker when max_joins is null.
 */
package com.priroria.framework.parsers;

import com.priroria.framework.helpers.DateHelper;
import com.priroria.framework.models.Card;
import com.priroria.framework.models.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CardParser {
	/**
	 * A missing or mistyped required key throws JSONException to the caller, so no partial Card is
	 * returned.
	 */
	public static Card parse(String card) throws JSONException {

		JSONObject responseJSON = new JSONObject(card);
		
		Card c = new Card();
		c.setJoinsLeft(responseJSON.getInt(UserInfo.CARD_JOINS_LEFT));
		c.setCredits(responseJSON.getDouble(UserInfo.CARD_CREDITS));
		c.setDebt(responseJSON.getDouble(UserInfo.CARD_DEBT));
		c.setExpiration(DateHelper.formatDate(responseJSON.getString(UserInfo.CARD_EXPIRATION), "yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy"));
		// isNull is true both for an absent key and for an explicit null, so either case hides the
		// join count.
		if (responseJSON.isNull(UserInfo.CARD_MAX_JOINS)) {
			c.setMaxJoins(Card.HIDE_JOINS);
		} else {
			c.setMaxJoins(responseJSON.getInt(UserInfo.CARD_MAX_JOINS));
		}
		return c;
	}
}
