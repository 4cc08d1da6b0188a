/*
 * Serializable Gson record of one point on a replayed route. Latitude and longitude are boxed and
 * stay null when their keys are absent. Speed is primitive and defaults to 0, and eventMessage,
 * read from "event_message", may be null.
 */
package com.galvitia.gps.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoutePoint implements Serializable {
    @SerializedName("latitude")
    public Double latitude;

    @SerializedName("longitude")
    public Double longitude;

    @SerializedName("speed")
    public double speed;

    @SerializedName("updatedAt")
    public String updatedAt;

    @SerializedName("event_message")
    public String eventMessage;
}
