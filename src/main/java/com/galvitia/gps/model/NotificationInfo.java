/*
 * Serializable Gson record of a notification. The JSON keys "notification_message" and
 * "notification_time" fill message and time.
 */
package com.galvitia.gps.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationInfo implements Serializable {
    @SerializedName("notification_message")
    public String message;

    @SerializedName("notification_time")
    public String time;
}
