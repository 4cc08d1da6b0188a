/*
 * Fetches a vehicle's route history by posting a JSON body with the vehicle id and a start and end
 * date. The token goes in both a token header and a Bearer Authorization header. A 200 body is
 * parsed by Gson as a whole ResultListResponse object, and success is then forced to true. Other
 * statuses give success false with the server's message. Any exception gives null.
 */
package com.galvitia.gps.loaders;

import android.content.Context;

import com.galvitia.gps.model.HttpResponse;
import com.galvitia.gps.model.TextPair;
import com.galvitia.gps.network.HttpClient;
import com.galvitia.gps.response.MessageResponse;
import com.galvitia.gps.response.ResultListResponse;
import com.galvitia.gps.util.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RouteHistoryLoader extends BaseLoader {

    private String endpoint = "api/devices/drawRouteHistoryOnMap";
    private String token;
    private String startDate;
    private String endDate;
    private int vehicleId;

    public RouteHistoryLoader(Context context, String token,
            int vehicleId, String startDate, String endDate, ResultCallback<ResultListResponse> callback) {

        super(context, callback);
        this.token = token;
        this.vehicleId = vehicleId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public Object fetchData() {
        return request();
    }

    public ResultListResponse request() {
        ResultListResponse response = null;
        try {
            // Execute an HTTP POST send a request.
            List<TextPair> headers = new ArrayList<>();
            headers.add(new TextPair("token", token));
            headers.add(new TextPair("Authorization", "Bearer " + token));
            // buildBody runs here, so the dates stored by the constructor are the ones sent.
            HttpResponse httpResponse = HttpClient.post(baseUrl + endpoint, headers, buildBody());
            Logger.log("Response", RouteHistoryLoader.class.getName() + ": " + httpResponse);

            // Parse the response body.
            if (httpResponse.code == 200) {
                // If Gson returns null for a null body, setting success throws, and the catch
                // makes the result null.
                response = new Gson().fromJson(httpResponse.body, ResultListResponse.class);
                response.success = true;

            } else {
                response = new ResultListResponse();
                response.success = false;
                // Reached only for non-200 codes; a failure to parse the error body is caught
                // below.
                response.message = MessageResponse.fromJson(httpResponse.body, MessageResponse.class).message;
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }

    private byte[] buildBody() {
        JSONObject json = new JSONObject();
        try {
            // The id is stored as a JSON number and both dates as strings, giving an object such
            // as vehicleId 5 with startDate "s" and endDate "e".
            json.put("vehicleId", vehicleId);
            // JSONObject.put with a null value removes the key, so a null date is left out of the
            // body rather than sent as null.
            json.put("startDate", startDate);
            json.put("endDate", endDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString().getBytes();
    }
}
