/*
 * Gson record of one position fix. Every field is boxed, so a key absent from the JSON leaves it
 * null. @Expose keeps each field when Gson skips unannotated ones.
 */
package com.galvitia.gps.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GpsFix {
    @Expose
    @SerializedName("latitude")
    public Double latitude;

    @Expose
    @SerializedName("longitude")
    public Double longitude;

    @Expose
    @SerializedName("speed")
    public Integer speed;

    @Expose
    @SerializedName("updatedAt")
    public String updatedAt;
}
