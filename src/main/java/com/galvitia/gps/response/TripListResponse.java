package com.galvitia.gps.response;

import com.galvitia.gps.model.CompanyInfo;

import java.util.List;

/**
 * trips is null when the reply has no "trips" key.
 */
public class TripListResponse extends BaseResponse {

	public List<CompanyInfo> trips;
}
