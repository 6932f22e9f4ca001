/*
 * Immutable holder of a Facebook user's id, first and last name and e-mail, set once in the
 * constructor. There are no setters, and values are kept exactly as given, null included.
 */
package com.priroria.framework.forms;

public class FacebookLoginForm {
	private String userId;
	private String firstName;
	private String lastName;
	private String email;

	public FacebookLoginForm(String userId, String firstName, String lastName, String email) {
		this.userId = userId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
	}

	public String getUserId() {
		return userId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}
}
