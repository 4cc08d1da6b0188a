/*
 * Serializable contact record of a name and mobile number, filled by Gson from keys of the same
 * name.
 */
package com.galvitia.gps.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContactInfo implements Serializable {

    @SerializedName("name")
    public String name;

    @SerializedName("mobile")
    public String mobile;
}
