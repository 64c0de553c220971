package com.miremex.actions.cloud;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The signed-in user as the cloud's api/current_user answers it; only the email is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserLoginDTO {
	private String email;

	public String getEmail() {
		return email;
	}
}
