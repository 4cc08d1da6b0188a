/*
 * Response carrying vehicle records under the JSON name vehicles.
 */
package com.galvitia.gps.response;

import com.galvitia.gps.model.VehicleData;

import java.util.List;

public class VehicleListResponse extends BaseResponse {

	public List<VehicleData> vehicles;
}
