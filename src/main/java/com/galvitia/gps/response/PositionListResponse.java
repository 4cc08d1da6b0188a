package com.galvitia.gps.response;

import com.galvitia.gps.model.EventNotice;

import java.util.List;

/**
 * positions is null when the reply has no "positions" key.
 */
public class PositionListResponse extends BaseResponse {

	public List<EventNotice> positions;
}
