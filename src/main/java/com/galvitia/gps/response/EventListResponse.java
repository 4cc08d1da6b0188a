package com.galvitia.gps.response;

import com.galvitia.gps.model.EventNotice;

import java.util.List;

/**
 * events is null when the reply has no "events" key.
 */
public class EventListResponse extends BaseResponse {

	public List<EventNotice> events;
}
