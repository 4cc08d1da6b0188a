/*
 * Gson-mapped company record with name, type and logo, each read from a JSON key of the same name.
 */
package com.galvitia.gps.model;

import com.google.gson.annotations.SerializedName;

public class CompanyInfo {

    @SerializedName("name")
    public String name;

    @SerializedName("type")
    public String type;

    @SerializedName("logo")
    public String logo;
}
