/*
 * Serializable Gson record of a vehicle's current state, which the route replay screen receives
 * whole through intent extras. Only the first six fields carry @Expose, so Gson set to skip
 * unannotated fields ignores status, driver, border colour and coordinates. speed and vehicleId
 * are boxed and may be null. Latitude and longitude are primitives that stay 0 when missing.
 */
package com.galvitia.gps.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VehicleData implements Serializable {
    @Expose
    @SerializedName("speed")
    public Integer speed;

    @Expose
    @SerializedName("vehicle_id")
    public Integer vehicleId;

    @Expose
    @SerializedName("vehicle_registration_no")
    public String registrationNo;

    @Expose
    @SerializedName("site")
    public String site;

    @Expose
    @SerializedName("current_location")
    public String currentLocation;

    @Expose
    @SerializedName("last_updated")
    public String lastUpdated;

    @SerializedName("status")
    public String status;

    @SerializedName("driver_name")
    public String driverName;

    @SerializedName("driver_mobile")
    public String driverMobile;

    @SerializedName("border_color")
    public String borderColor;

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

}
