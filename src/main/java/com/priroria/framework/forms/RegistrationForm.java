/*
 * Immutable bundle of the five registration fields, filled once by the constructor and read
 * through getters. RegisterActivity passes trimmed names, e-mail and telephone with an untrimmed
 * password, after checking every field except the telephone.
 */
package com.priroria.framework.forms;

public class RegistrationForm {
	private String firstName;
	private String lastName;
	private String email;
	private String telephone;
	private String password;

	public RegistrationForm(String firstName, String lastName, String email, String telephone, String password) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.telephone = telephone;
		this.password = password;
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

	public String getTelephone() {
		return telephone;
	}

	public String getPassword() {
		return password;
	}
}
