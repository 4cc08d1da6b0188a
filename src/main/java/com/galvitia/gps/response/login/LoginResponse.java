/*
 * Login result: the user's role info under "user" and a token string under "token", plus the
 * shared success and message fields.
 */
package com.galvitia.gps.response.login;

import com.galvitia.gps.model.RoleInfo;
import com.galvitia.gps.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class LoginResponse extends BaseResponse {

	@SerializedName("user")
	public RoleInfo user;

	@SerializedName("token")
	public String token;
}
