/*
 * Serializable Gson record pairing an event message, read from "event_message", with its time
 * text.
 */
package com.galvitia.gps.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EventNotice implements Serializable {
    @SerializedName("event_message")
    public String eventMessage;

    @SerializedName("time")
    public String time;
}
