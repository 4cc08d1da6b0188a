/*
 * Bare message model; it extends BaseModel directly, so it has no success flag.
 */
package com.galvitia.gps.response;

import com.google.gson.annotations.SerializedName;

public class MessageResponse extends BaseModel {

	@SerializedName("message")
	public String message;
}
