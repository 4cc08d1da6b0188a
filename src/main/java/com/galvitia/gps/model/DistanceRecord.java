/*
 * Serializable Gson record of one distance value for a device on a date. The JSON key "devicename"
 * fills deviceName.
 */
package com.galvitia.gps.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DistanceRecord implements Serializable {
    @SerializedName("devicename")
    public String deviceName;

    @SerializedName("distance")
    public double distance;

    @SerializedName("date")
    public String date;
}
