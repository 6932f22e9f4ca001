/*
 * Mutable model of a training, built field by field through setters. It has no constructor
 * arguments, so unset strings are null and numbers are zero. Start and end hold "yyyy-MM-dd
 * HH:mm:ss" text; the time getters cut it to HH:mm, and isFull compares signed places with
 * capacity.
 */
package com.priroria.framework.models;

import com.priroria.framework.helpers.DateHelper;

/**
 * One training, or a day header in the trainings list when date is set (rows have date "").
 */
public class Training {
	private int id;
	private String name;
	private String description;
	private String start;
	private String end;
	/**
	 * Whether this user is signed up, unlike signed, which counts everyone.
	 */
	private boolean isSigned;
	private int capacity;
	private int signed;
	/**
	 * BaseTrainingItemAdapter reads a non-empty value as a yyyy-MM-dd header day and needs it
	 * non-null for every entry.
	 */
	private String date;
	private double price;
	private int icon;
	private boolean isScheduled;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public boolean getIsSigned() {
		return isSigned;
	}

	public void setIsSigned(boolean isSigned) {
		this.isSigned = isSigned;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public int getSigned() {
		return signed;
	}

	public void setSigned(int signed) {
		this.signed = signed;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public boolean getIsScheduled() {
		return isScheduled;
	}

	public void setIsScheduled(boolean isScheduled) {
		this.isScheduled = isScheduled;
	}

	/**
	 * HH:mm of starts_at ("yyyy-MM-dd HH:mm:ss").
	 */
	public String getStartTime() {
		// A start ending in "18:30:00" gives "18:30". A null or unparsable start is returned
		// unchanged by formatDate.
		return DateHelper.formatDate(start, "yyyy-MM-dd HH:mm:ss", "HH:mm");
	}

	public String getEndTime() {
		return DateHelper.formatDate(end, "yyyy-MM-dd HH:mm:ss", "HH:mm");
	}

	public boolean isFull() {
		// Also true when both values are 0, so a fresh Training counts as full. An overbooked
		// training, such as 13 signed of 12, counts as full too.
		return signed >= capacity;
	}
}
