/*
 * Immutable record of date, weight and reps, all kept as display text. BaseStrengthHistoryAdapter
 * puts each string into a row without formatting.
 */
package com.priroria.framework.models;

/**
 * One saved record of an exercise.
 */
public class StrengthHistoryItem {
	private String date;
	private String weight;
	private String reps;

	public StrengthHistoryItem(String date, String weight, String reps) {
		this.date = date;
		this.weight = weight;
		this.reps = reps;
	}

	public String getDate() {
		return date;
	}

	public String getWeight() {
		return weight;
	}

	public String getReps() {
		return reps;
	}
}
