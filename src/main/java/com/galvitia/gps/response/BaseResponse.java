/*
 * Shared result fields; success stays false when the JSON leaves it out.
 */
package com.galvitia.gps.response;

import java.io.Serializable;

public class BaseResponse extends BaseModel implements Serializable {

	public boolean success = false;
	public String message = "";
}
