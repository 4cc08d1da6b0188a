/*
 * Fetches one vehicle's event log by posting the vehicle id and a start and end date as a
 * form-encoded body. The token goes in both a token header and a Bearer Authorization header, and
 * the Content-Type header matches the form body that buildBody produces. Status 200 parses a JSON
 * array of EventNotice into an EventListResponse. Other statuses give success false with the
 * server's message. Exceptions, including an encoding failure in buildBody, give null.
 */
package com.galvitia.gps.loaders;

import android.content.Context;

import com.galvitia.gps.model.EventNotice;
import com.galvitia.gps.model.HttpResponse;
import com.galvitia.gps.model.TextPair;
import com.galvitia.gps.network.HttpClient;
import com.galvitia.gps.response.MessageResponse;
import com.galvitia.gps.response.EventListResponse;
import com.galvitia.gps.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class EventLogLoader extends BaseLoader {

    /**
     * The path ends with a slash and nothing is appended to it; the vehicle id travels in the body
     * instead.
     */
    private String endpoint = "mapi/getEventLogByVehicleId/";
    private String token;
    private String startDate;
    private String endDate;
    private String extra;
    /**
     * Public, and read by buildBody when the request runs, so it can be changed before the load
     * starts.
     */
    public int vehicleId;

    public EventLogLoader(
            Context context, String token, int vehicleId,
            String startDate, String endDate, String extra,
            ResultCallback<EventListResponse> callback) {

        super(context, callback);
        this.vehicleId = vehicleId;
        this.token = token;
        this.extra = extra;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public Object fetchData() {
        return request();
    }

    public EventListResponse request() {
        EventListResponse response = null;
        try {
            // Execute an HTTP POST send a request.
            List<TextPair> headers = new ArrayList<>();
            headers.add(new TextPair("token", token));
            headers.add(new TextPair("Authorization", "Bearer " + token));
            headers.add(new TextPair("Content-Type", "application/x-www-form-urlencoded"));
            // buildBody is called here, so both dates must be set by the time the load runs.
            HttpResponse httpResponse = HttpClient.post(baseUrl + endpoint, headers, buildBody());
            Logger.log("Response", EventLogLoader.class.getName() + ": " + httpResponse);

            // Parse the response body.
            if (httpResponse.code == 200) {
                // The TypeToken keeps the EventNotice element type so Gson builds a typed list.
                Type listType = new TypeToken<List<EventNotice>>() {}.getType();
                response = new EventListResponse();
                response.events = new Gson().fromJson(httpResponse.body, listType);
                response.success = true;

            } else {
                response = new EventListResponse();
                response.success = false;
                // Reached only for non-200 codes; an unparsable error body is caught below and the
                // result becomes null.
                response.message = MessageResponse.fromJson(httpResponse.body, MessageResponse.class).message;
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }

    private byte[] buildBody() throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        // The vehicle id is written as a number and both dates are URL-encoded. For example,
        // vehicleId 7, startDate "10:30 am" and endDate "11:00 am" give
        // vehicleId=7&startDate=10%3A30+am&endDate=11%3A00+am.
        builder.append("vehicleId=").append(vehicleId).append("&")
                .append("startDate=").append(URLEncoder.encode(startDate, "UTF-8")).append("&")
                .append("endDate=").append(URLEncoder.encode(endDate, "UTF-8"));

        // After encoding, the string is ASCII, so the default charset used by getBytes yields the
        // same bytes.
        return builder.toString().getBytes();
    }
}
