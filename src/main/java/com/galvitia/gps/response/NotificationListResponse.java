/*
 * Response whose notification list is read from the singular JSON key "notification" into the
 * plural field.
 */
package com.galvitia.gps.response;

import com.galvitia.gps.model.NotificationInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationListResponse extends BaseResponse {

	@SerializedName("notification")
	public List<NotificationInfo> notifications;
}
