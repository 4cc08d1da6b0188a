/*
 * Response holding a name and a position fix. BaseModel.fromJson uses a plain Gson, which ignores
 * @Expose.
 */
package com.galvitia.gps.response;

import com.galvitia.gps.model.GpsFix;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LocationResponse extends BaseResponse {

	@SerializedName("name")
	@Expose
	public String name;

	@SerializedName("position")
	@Expose
	public GpsFix position;
}
