/*
 * Gets the company-wide KMS summary for a period with a GET and returns it as a
 * KmSummaryListResponse. The token is sent both as a token header and as a Bearer Authorization
 * header. Unlike the list loaders, a 200 body is parsed by BaseResponse.fromJson straight into the
 * response class, not as a bare array. Other statuses give success false with the server's
 * message, and exceptions give null.
 */
package com.galvitia.gps.loaders;

import android.content.Context;

import com.galvitia.gps.model.HttpResponse;
import com.galvitia.gps.model.TextPair;
import com.galvitia.gps.network.HttpClient;
import com.galvitia.gps.response.BaseResponse;
import com.galvitia.gps.response.KmSummaryListResponse;
import com.galvitia.gps.response.MessageResponse;
import com.galvitia.gps.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class KmsSummaryCompanyLoader extends BaseLoader {

    private String endpoint = "mapi/getKMSSummaryByCompanyId?period=";
    private String token;
    /**
     * A String appended to the query exactly as given, without URL encoding; for example, "7"
     * gives ...getKMSSummaryByCompanyId?period=7.
     */
    public String period;

    public KmsSummaryCompanyLoader(Context context, String token, String period,
            ResultCallback<KmSummaryListResponse> callback) {

        super(context, callback);
        this.period = period;
        this.token = token;
    }

    @Override
    public Object fetchData() {
        return request();
    }

    public KmSummaryListResponse request() {
        KmSummaryListResponse response = null;
        try {
            // Execute an HTTP Get send a request.
            List<TextPair> headers = new ArrayList<>();
            headers.add(new TextPair("token", token));
            headers.add(new TextPair("Authorization", "Bearer " + token));
            HttpResponse httpResponse = HttpClient.get(baseUrl + endpoint + period, headers);
            Logger.log("Response", KmsSummaryCompanyLoader.class.getName() + ": " + httpResponse);

            // Parse the response body.
            if (httpResponse.code == 200) {
                // The body must be a JSON object that matches KmSummaryListResponse. If fromJson
                // returns null, setting success throws, and the catch turns the result into null.
                response = BaseResponse.fromJson(httpResponse.body, KmSummaryListResponse.class);
                response.success = true;

            } else {
                response = new KmSummaryListResponse();
                response.success = false;
                // Only for non-200 codes; a failure to parse the error body is caught below and
                // yields null.
                response.message = MessageResponse.fromJson(httpResponse.body, MessageResponse.class).message;
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }
}
