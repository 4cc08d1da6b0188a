/*
 * Response whose distance records arrive under the JSON key "data", plus the shared success and
 * message fields.
 */
package com.galvitia.gps.response;

import com.galvitia.gps.model.DistanceRecord;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KmSummaryListResponse extends BaseResponse {

	@SerializedName("data")
	public List<DistanceRecord> data;
}
