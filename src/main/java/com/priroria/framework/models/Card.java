/*
 * Holds a membership card's joins left, join limit, credits, debt and expiry date string. Its
 * getters derive display values from these: days to expiry, a credit string without a needless
 * decimal, and whether the join count should be hidden.
 */
package com.priroria.framework.models;

import com.priroria.framework.helpers.DateHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Card {
	private int joinsLeft;
	private double debt;
	private double credits;
	private String expiration = null;
	private int maxJoins;
	public static final int HIDE_JOINS = -1;
	
	
	public int getMaxJoins() {
		return maxJoins;
	}

	public void setMaxJoins(int maxJoins) {
		this.maxJoins = maxJoins;
	}

	public int getJoinsLeft() {
		// A negative stored count reads as zero.
		return joinsLeft < 0 ? 0 : joinsLeft;
	}

	public void setJoinsLeft(int joinsLeft) {
		this.joinsLeft = joinsLeft;
	}

	public double getDebt() {
		return debt;
	}

	public void setDebt(double debt) {
		this.debt = debt;
	}

	public double getCredits() {
		return credits;
	}

	public void setCredits(double credits) {
		this.credits = credits;
	}
	
	public void setExpiration(String cardExpiration) {
		this.expiration = cardExpiration;
	}

	public String getExpiration() {
		return this.expiration;
	}
	
	public boolean hasDebt() {
		return this.debt > 0;
	}
	
	public long daysToExpiration() {
		// Expects the dd.MM.yyyy form that CardParser stores; a null or unparsable value leaves
		// days at -1, so isExpired reports true.
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
		long days = -1;
		try {
			Date expiration = formatter.parse(this.expiration);
	
			long difference = expiration.getTime() - new Date().getTime();
			// Integer division truncates toward zero: an expiry 30 hours ahead gives 1, and one 20
			// hours past gives 0, so the card is not yet counted as expired.
			days = TimeUnit.MILLISECONDS.toHours(difference) / 24;

		} catch (Exception e) {
		}
		
		return days;
	}
	
	public boolean isExpired() {
		long days = daysToExpiration();
		return days < 0;
	}
	
	public boolean hasCredits() {
		return this.credits > 0;
	}
	
	public String getCreditsFormated() {
		// For example, 3.0 prints as 3 and 2.75 as 2.8, using the default locale's decimal
		// separator.
		return credits == Math.round(credits) ? String.format("%.0f", credits) : String.format("%.1f", credits);
	}
	
	
	public String isValidTill() {
		return DateHelper.formatDate(expiration, "yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy");
	}
	
	public boolean hideJoinsLeft() {
		// CardParser sets HIDE_JOINS when max_joins is null.
		return maxJoins == HIDE_JOINS;
	}
}
