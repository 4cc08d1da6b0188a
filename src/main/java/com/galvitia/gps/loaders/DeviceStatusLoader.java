/*
 * Posts a form body with the device id and status=false to the device-status endpoint,
 * authenticating with the token in two headers. A 200 reply yields a new, empty EmptyResponse. Any
 * other status, or any exception, yields null. A non-null result is therefore the only signal of
 * success that the callback gets.
 */
package com.galvitia.gps.loaders;

import android.content.Context;

import com.galvitia.gps.model.HttpResponse;
import com.galvitia.gps.model.TextPair;
import com.galvitia.gps.network.HttpClient;
import com.galvitia.gps.response.EmptyResponse;
import com.galvitia.gps.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class DeviceStatusLoader extends BaseLoader {

    private String endpoint = "api/settings/pushnotification/updateMobileDeviceStatus";
    private String deviceId;
    private String token;

    public DeviceStatusLoader(Context context, String token, String deviceId,
            ResultCallback<EmptyResponse> callback) {

        super(context, callback);
        this.token = token;
        this.deviceId = deviceId;
    }

    @Override
    public Object fetchData() {
        return request();
    }

    public EmptyResponse request() {
        EmptyResponse response = null;
        try {
            // Execute an HTTP POST send a request.
            List<TextPair> headers = new ArrayList<>();
            headers.add(new TextPair("token", token));
            headers.add(new TextPair("Authorization", "Bearer " + token));
            headers.add(new TextPair("Content-Type", "application/x-www-form-urlencoded"));
            HttpResponse httpResponse = HttpClient.post(baseUrl + endpoint, headers, buildBody());
            Logger.log("Response", DeviceStatusLoader.class.getName() + ": " + httpResponse);

            // The reply body is not read; only the status code decides the result.
            if (httpResponse.code == 200) {
                response = new EmptyResponse();
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }

    private byte[] buildBody() throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        // The id is URL-encoded and the status is fixed; deviceId "ab:1" gives the body
        // deviceId=ab%3A1&status=false.
        builder.append("deviceId=").append(URLEncoder.encode(deviceId, "UTF-8")).append("&")
                .append("status=false");

        // The content is ASCII after encoding, so the default charset used by getBytes gives the
        // same bytes on any platform.
        return builder.toString().getBytes();
    }
}
