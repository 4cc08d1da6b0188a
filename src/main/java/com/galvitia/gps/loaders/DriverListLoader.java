/*
 * Fetches the company's drivers for a period with a GET, putting the period in the query string
 * and the token in both header forms. Status 200 parses the body as a JSON array of ContactInfo
 * into a DriverListResponse with success true. Any other status returns success false plus the
 * server's message. An exception while requesting or parsing returns null.
 */
package com.galvitia.gps.loaders;

import android.content.Context;

import com.galvitia.gps.model.ContactInfo;
import com.galvitia.gps.model.HttpResponse;
import com.galvitia.gps.model.TextPair;
import com.galvitia.gps.network.HttpClient;
import com.galvitia.gps.response.DriverListResponse;
import com.galvitia.gps.response.MessageResponse;
import com.galvitia.gps.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DriverListLoader extends BaseLoader {

    /**
     * The int period is concatenated directly; for example, 30 gives
     * ...getDriverListByCompanyId?period=30.
     */
    private String endpoint = "mapi/getDriverListByCompanyId?period=";
    private String token;
    /**
     * Public, and read when request runs, so it can be changed before the load starts.
     */
    public int period;

    public DriverListLoader(
            Context context, String token, int period, ResultCallback<DriverListResponse> callback) {

        super(context, callback);
        this.period = period;
        this.token = token;
    }

    @Override
    public Object fetchData() {
        return request();
    }

    public DriverListResponse request() {
        DriverListResponse response = null;
        try {
            // Execute an HTTP Get send a request.
            List<TextPair> headers = new ArrayList<>();
            headers.add(new TextPair("token", token));
            headers.add(new TextPair("Authorization", "Bearer " + token));
            HttpResponse httpResponse = HttpClient.get(baseUrl + endpoint + period, headers);
            Logger.log("Response", DriverListLoader.class.getName() + ": " + httpResponse);

            // Parse the response body.
            if (httpResponse.code == 200) {
                // The TypeToken captures List<ContactInfo> so Gson produces ContactInfo items
                // rather than untyped maps.
                Type listType = new TypeToken<List<ContactInfo>>() {}.getType();
                response = new DriverListResponse();
                response.drivers = new Gson().fromJson(httpResponse.body, listType);
                response.success = true;

            } else {
                response = new DriverListResponse();
                response.success = false;
                // A non-200 reply still produces a response object with success false, as long as
                // the error body parses; otherwise the catch makes the result null.
                response.message = MessageResponse.fromJson(httpResponse.body, MessageResponse.class).message;
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }
}
