package com.telbetix.api.apiservice.models;

/**
 * User and password taken from a basic authentication token.
 */
public class BasicAuthenticationInfo {

	private String user;
	private String password;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
