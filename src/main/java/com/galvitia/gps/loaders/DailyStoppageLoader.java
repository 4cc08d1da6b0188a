/*
 * Loads one vehicle's daily stoppage notifications with a GET and returns them in the same
 * NotificationListResponse shape used for daily notifications. The vehicle id is appended to the
 * query, and the token is sent both as a token header and as a Bearer Authorization header. A 200
 * body is read as a JSON array of NotificationInfo. Any other status gives success false with the
 * server's message, and an exception gives null.
 */
package com.galvitia.gps.loaders;

import android.content.Context;

import com.galvitia.gps.model.HttpResponse;
import com.galvitia.gps.model.NotificationInfo;
import com.galvitia.gps.model.TextPair;
import com.galvitia.gps.network.HttpClient;
import com.galvitia.gps.response.MessageResponse;
import com.galvitia.gps.response.NotificationListResponse;
import com.galvitia.gps.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DailyStoppageLoader extends BaseLoader {

    /**
     * Unlike the daily notifications path, this one has a slash before the query; vehicleId 9
     * gives ...getDailyStoppageNotificationsByVehicleId/?vehicleId=9.
     */
    private String endpoint = "mapi/getDailyStoppageNotificationsByVehicleId/?vehicleId=";
    private String token;
    /**
     * Public, and read at request time, so a change made before the load runs takes effect.
     */
    public int vehicleId;

    public DailyStoppageLoader(Context context, String token, int vehicleId, ResultCallback<NotificationListResponse> callback) {
        super(context, callback);
        this.vehicleId = vehicleId;
        this.token = token;
    }

    @Override
    public Object fetchData() {
        return request();
    }

    public NotificationListResponse request() {
        NotificationListResponse response = null;
        try {
            // Execute an HTTP Get send a request.
            List<TextPair> headers = new ArrayList<>();
            headers.add(new TextPair("token", token));
            headers.add(new TextPair("Authorization", "Bearer " + token));
            HttpResponse httpResponse = HttpClient.get(baseUrl + endpoint + vehicleId, headers);
            Logger.log("Response", DailyStoppageLoader.class.getName() + ": " + httpResponse);

            // Parse the response body.
            if (httpResponse.code == 200) {
                // The TypeToken keeps the NotificationInfo element type at runtime so Gson can
                // fill a typed list.
                Type listType = new TypeToken<List<NotificationInfo>>() {}.getType();
                response = new NotificationListResponse();
                response.notifications = new Gson().fromJson(httpResponse.body, listType);
                response.success = true;

            } else {
                response = new NotificationListResponse();
                response.success = false;
                // Runs only for non-200 codes; a parse failure here is caught below and the result
                // becomes null.
                response.message = MessageResponse.fromJson(httpResponse.body, MessageResponse.class).message;
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }
}
