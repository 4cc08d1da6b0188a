/*
 * Route points from the "result" key. The list starts empty, so it stays non-null when the JSON
 * omits the key.
 */
package com.galvitia.gps.response;

import com.galvitia.gps.model.RoutePoint;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ResultListResponse extends BaseResponse {

	@SerializedName("result")
	public List<RoutePoint> results = new ArrayList<>();
}
