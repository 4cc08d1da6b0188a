/*
 * Fetches the company list with a GET and wraps it in a CompanyListResponse, which BaseLoader
 * delivers. A 200 status parses the body as a JSON array of CompanyInfo and sets success. Any
 * other status sets success to false and copies the message field from the error body. Any
 * exception along the way makes the result null.
 */
package com.galvitia.gps.loaders;

import android.content.Context;

import com.galvitia.gps.model.CompanyInfo;
import com.galvitia.gps.model.HttpResponse;
import com.galvitia.gps.model.TextPair;
import com.galvitia.gps.network.HttpClient;
import com.galvitia.gps.response.MessageResponse;
import com.galvitia.gps.response.CompanyListResponse;
import com.galvitia.gps.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends the raw BaseLoader type, so fetchData returns Object and the callback's type argument is
 * not checked.
 */
public class CompanyListLoader extends BaseLoader {

    private String endpoint = "papi/companies";

    @Override
    public Object fetchData() {
        return request();
    }

    public CompanyListLoader(Context context, ResultCallback callback) {
        super(context, callback);
    }

    public CompanyListResponse request() {
        CompanyListResponse response = null;
        try {
            // Execute an HTTP Get send a request.
            List<TextPair> headers = new ArrayList<>();
            // No token headers are added for this call; the list is empty rather than null.
            HttpResponse httpResponse = HttpClient.get(baseUrl + endpoint, headers);
            Logger.log("Response", CompanyListLoader.class.getName() + ": " + httpResponse);

            // Parse the response body.
            if (httpResponse.code == 200) {
                // The anonymous TypeToken subclass keeps the List element type that erasure would
                // otherwise lose, so Gson builds CompanyInfo items instead of generic maps.
                Type listType = new TypeToken<List<CompanyInfo>>() {}.getType();
                response = new CompanyListResponse();
                response.companies = new Gson().fromJson(httpResponse.body, listType);
                response.success = true;

            } else {
                response = new CompanyListResponse();
                response.success = false;
                response.message = MessageResponse.fromJson(httpResponse.body, MessageResponse.class).message;
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }
}
