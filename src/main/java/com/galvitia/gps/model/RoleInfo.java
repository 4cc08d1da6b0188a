/*
 * Gson record of a role, extending BaseModel. It holds an integer period and a title, and parses
 * the "company" JSON object into a nested CompanyInfo.
 */
package com.galvitia.gps.model;

import com.galvitia.gps.response.BaseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RoleInfo extends BaseModel {

    @Expose
    @SerializedName("period")
    public int period;

    @Expose
    @SerializedName("roleTitle")
    public String roleTitle;

    @Expose
    @SerializedName("company")
    public CompanyInfo company;
}
