/*
 * Posts this device's id, uri and period as a form-encoded body with status=true, authenticating
 * with the token in both header forms. The server's reply is only logged. request returns null on
 * every path, so the ResultCallback receives null whether the post succeeded or failed.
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

public class DeviceInfoLoader extends BaseLoader {

    private String endpoint = "api/settings/pushnotification/updateMobileDeviceInfo";
    private String deviceId;
    private String token;
    private String uri;
    /**
     * Written into the body as a plain decimal number, with no encoding.
     */
    public int period;

    public DeviceInfoLoader(Context context, String token, int period,
            String deviceId, String uri, ResultCallback<EmptyResponse> callback) {

        super(context, callback);
        this.period = period;
        this.token = token;
        this.deviceId = deviceId;
        this.uri = uri;
    }

    @Override
    public Object fetchData() {
        return request();
    }

    public EmptyResponse request() {
        try {
            // Execute an HTTP POST send a request.
            List<TextPair> headers = new ArrayList<>();
            headers.add(new TextPair("token", token));
            headers.add(new TextPair("Authorization", "Bearer " + token));
            headers.add(new TextPair("Content-Type", "application/x-www-form-urlencoded"));
            // buildBody runs before the post is sent; an encoding exception from it is caught
            // below in the same way as a network error.
            HttpResponse httpResponse = HttpClient.post(baseUrl + endpoint, headers, buildBody());
            Logger.log("Response", DeviceInfoLoader.class.getName() + ": " + httpResponse);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private byte[] buildBody() throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        // Each string value goes through URLEncoder, which turns spaces into + and reserved
        // characters into %XX. For example, deviceId "a b", uri "x/y" and period 5 give
        // deviceId=a+b&uri=x%2Fy&period=5&status=true.
        builder.append("deviceId=").append(URLEncoder.encode(deviceId, "UTF-8")).append("&")
                .append("uri=").append(URLEncoder.encode(uri, "UTF-8")).append("&")
                .append("period=").append(period).append("&")
                .append("status=true");
        // The encoded text is pure ASCII, so the platform default charset used by getBytes does
        // not change the bytes.
        return builder.toString().getBytes();
    }
}
