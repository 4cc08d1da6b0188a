/*
 * Fetches one device's latest position with a GET, appending the device id to the path, and
 * returns a LocationResponse. The token is sent both as a token header and as a Bearer
 * Authorization header. On 200, BaseResponse.fromJson parses the whole body as a LocationResponse
 * object, and success is then set. Other statuses give success false with the server's message,
 * and exceptions give null.
 */
package com.galvitia.gps.loaders;

import android.content.Context;

import com.galvitia.gps.model.HttpResponse;
import com.galvitia.gps.model.TextPair;
import com.galvitia.gps.network.HttpClient;
import com.galvitia.gps.response.BaseResponse;
import com.galvitia.gps.response.LocationResponse;
import com.galvitia.gps.response.MessageResponse;
import com.galvitia.gps.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class LatestPositionLoader extends BaseLoader {

    /**
     * The device id becomes the last path segment; for example, deviceId 12 gives
     * api/deviceLatestPosition/12.
     */
    private String endpoint = "api/deviceLatestPosition/";
    private String token;
    /**
     * Public, and read at request time, so it can be changed before the load runs.
     */
    public int deviceId;

    public LatestPositionLoader(
            Context context, String token, int deviceId, ResultCallback<LocationResponse> callback) {

        super(context, callback);
        this.deviceId = deviceId;
        this.token = token;
    }

    @Override
    public Object fetchData() {
        return request();
    }

    public LocationResponse request() {
        LocationResponse response = null;
        try {
            // Execute an HTTP Get send a request.
            List<TextPair> headers = new ArrayList<>();
            headers.add(new TextPair("token", token));
            headers.add(new TextPair("Authorization", "Bearer " + token));
            HttpResponse httpResponse = HttpClient.get(baseUrl + endpoint + deviceId, headers);
            Logger.log("Response", LatestPositionLoader.class.getName() + ": " + httpResponse);

            // Parse the response body.
            if (httpResponse.code == 200) {
                // The body must be a JSON object that matches LocationResponse. If fromJson
                // returns null, setting success throws, and the catch yields null.
                response = BaseResponse.fromJson(httpResponse.body, LocationResponse.class);
                response.success = true;

            } else {
                response = new LocationResponse();
                response.success = false;
                // Only for non-200 codes; an unparsable error body sends control to the catch
                // below.
                response.message = MessageResponse.fromJson(httpResponse.body, MessageResponse.class).message;
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }
}
