/*
 * Signs in by posting the username and password as a JSON object to the sign-in endpoint, without
 * any headers. A 200 body is parsed by LoginResponse.fromJson into a LoginResponse, and success is
 * then set to true. Other statuses give success false with the message from the error body. Any
 * exception gives null.
 */
package com.galvitia.gps.loaders;

import android.content.Context;

import com.galvitia.gps.model.HttpResponse;
import com.galvitia.gps.network.HttpClient;
import com.galvitia.gps.response.MessageResponse;
import com.galvitia.gps.response.login.LoginResponse;
import com.galvitia.gps.util.Logger;

import org.json.JSONObject;

public class SignInLoader extends BaseLoader {

    private String endpoint = "auth/signin";
    private String username;
    private String password;

    public SignInLoader(Context context, String username,
            String password, ResultCallback<LoginResponse> callback) {

        super(context, callback);
        this.username = username;
        this.password = password;
    }

    @Override
    public Object fetchData() {
        return request();
    }

    public LoginResponse request() {
        LoginResponse response = null;
        try {
            // Execute an HTTP POST send a request.
            HttpResponse httpResponse = HttpClient.post(baseUrl + endpoint, null, buildBody());
            Logger.log("Response", SignInLoader.class.getName() + ": " + httpResponse);

            // Parse the response body.
            if (httpResponse.code == 200) {
                // If fromJson returns null, setting success throws, and the catch below yields
                // null.
                response = LoginResponse.fromJson(httpResponse.body, LoginResponse.class);
                response.success = true;

            } else {
                response = new LoginResponse();
                response.success = false;
                // Only for non-200 codes; an unparsable error body makes the whole result null
                // through the catch.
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
            // JSONObject.put drops a key whose value is null, so a null username or password is
            // left out of the body rather than sent as null.
            json.put("username", username);
            json.put("password", password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString().getBytes();
    }
}
