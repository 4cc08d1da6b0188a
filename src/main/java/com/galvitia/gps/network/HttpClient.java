/*
 * Sends one blocking HTTP request and returns its status code and body decoded as UTF-8 text. Both
 * get and post go through request, which sets the timeouts and headers, writes an optional body,
 * and then reads the success or error stream depending on the code. The connection is disconnected
 * in a finally block, so it is released on success and when an IOException is thrown to the
 * caller.
 */
package com.galvitia.gps.network;

import com.galvitia.gps.model.HttpResponse;
import com.galvitia.gps.model.TextPair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Blocking HTTP calls for the loaders. The result holds the status code and the body, error
 * bodies included.
 */
public class HttpClient {

    /**
     * GET passes a null body, so request never opens an output stream for it.
     */
    public static HttpResponse get(String url, List<TextPair> headers) throws IOException {
        return request("GET", url, headers, null);
    }

    public static HttpResponse post(String url, List<TextPair> headers, byte[] body) throws IOException {
        return request("POST", url, headers, body);
    }

    /**
     * The timeouts are 15 s to connect and 30 s per read; a timeout surfaces as an IOException to
     * the caller. Headers are applied in list order with setRequestProperty, so a later pair with
     * the same name replaces an earlier one.
     */
    private static HttpResponse request(String method, String url, List<TextPair> headers, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (headers != null) {
                for (TextPair header : headers) {
                    connection.setRequestProperty(header.first, header.second);
                }
            }
            // Only a null body skips the output stream; an empty array still switches on output
            // and sends zero bytes.
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }

            HttpResponse response = new HttpResponse();
            response.code = connection.getResponseCode();
            // For codes 400 and above the body is on the error stream, and getInputStream would
            // throw. getErrorStream can return null when there is no body, so the body falls back
            // to "". For example, a 404 with body "not found" returns code 404 and body "not
            // found".
            InputStream in = response.code < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.body = in == null ? "" : read(in);
            return response;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Copies the stream in 4 KB chunks until read returns -1, then decodes all bytes at once, so a
     * multi-byte character split across two chunks still decodes correctly.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
