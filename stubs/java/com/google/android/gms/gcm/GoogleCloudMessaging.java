/*
 * Stand-in for the push service's client (play-services-gcm), which is not served: register
 * answers this install's registration id, made afresh the first time and kept after that. Messages
 * reach the app as the service sends them, broadcast with the RECEIVE action.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final SharedPreferences store;

    private GoogleCloudMessaging(Context context) {
        store = context.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) throw new IOException("MISSING_SENDER");
        String id = store.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.edit().putString("registration_id", id).commit();
        }
        return id;
    }
}
