/*
 * Fetches all of the company's vehicles with a GET, sending the token in both a token header and a
 * Bearer Authorization header. Status 200 parses the body as a JSON array of VehicleData into a
 * VehicleListResponse with success true. Any other status gives success false plus the server's
 * message. An exception while requesting or parsing gives null.
 */
package com.galvitia.gps.loaders;

import android.content.Context;

import com.galvitia.gps.model.HttpResponse;
import com.galvitia.gps.model.TextPair;
import com.galvitia.gps.model.VehicleData;
import com.galvitia.gps.network.HttpClient;
import com.galvitia.gps.response.MessageResponse;
import com.galvitia.gps.response.VehicleListResponse;
import com.galvitia.gps.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class VehicleListLoader extends BaseLoader {

    /**
     * The endpoint takes no query or path parameter; the request adds only the two token headers.
     */
    private String endpoint = "mapi/getAllVehiclesByCompanyId";
    private String token;

    public VehicleListLoader(Context context, String token, ResultCallback<VehicleListResponse> callback) {
        super(context, callback);
        this.token = token;
    }

    @Override
    public Object fetchData() {
        return request();
    }

    public VehicleListResponse request() {
        VehicleListResponse response = null;
        try {
            // Execute an HTTP Get send a request.
            List<TextPair> headers = new ArrayList<>();
            headers.add(new TextPair("token", token));
            headers.add(new TextPair("Authorization", "Bearer " + token));
            HttpResponse httpResponse = HttpClient.get(baseUrl + endpoint, headers);
            Logger.log("Response", VehicleListLoader.class.getName() + ": " + httpResponse);

            // Parse the response body.
            if (httpResponse.code == 200) {
                // The TypeToken captures List<VehicleData> so Gson builds typed VehicleData items
                // rather than maps.
                Type listType = new TypeToken<List<VehicleData>>() {}.getType();
                response = new VehicleListResponse();
                // If the body is null, Gson returns null here, leaving vehicles null while success
                // is still set to true.
                response.vehicles = new Gson().fromJson(httpResponse.body, listType);
                response.success = true;

            } else {
                response = new VehicleListResponse();
                response.success = false;
                // Only for non-200 codes; if the error body cannot be parsed, the catch below
                // returns null instead.
                response.message = MessageResponse.fromJson(httpResponse.body, MessageResponse.class).message;
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }
}
