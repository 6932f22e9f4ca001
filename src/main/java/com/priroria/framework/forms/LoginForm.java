/*
 * Immutable pair of login name and password. LoginActivity passes the trimmed name and the
 * untrimmed password.
 */
package com.priroria.framework.forms;

public class LoginForm {
	private String name;
	private String password;

	public LoginForm(String name, String password) {
		this.name = name;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}
}
