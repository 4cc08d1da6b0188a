/*
 * Response carrying the driver list under the JSON name drivers.
 */
package com.galvitia.gps.response;

import com.galvitia.gps.model.ContactInfo;

import java.util.List;

public class DriverListResponse extends BaseResponse {

	public List<ContactInfo> drivers;
}
