package com.galvitia.gps.push;

import android.content.Context;

import com.galvitia.gps.util.PreferenceHelper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Gets this device's push registration id off the main thread and keeps it in the preferences.
 */
public class PushRegistrar {

    // The push project's sender id.
    private static final String SENDER_ID = "galvitia-gps";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    public static void register(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
                    PreferenceHelper prefs = new PreferenceHelper(context);
                    prefs.put(KEY_REGISTRATION_ID, id);
                    prefs.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The stored id, or "" while none is stored.
     */
    public static String getRegistrationId(Context context) {
        return new PreferenceHelper(context).get(KEY_REGISTRATION_ID, "");
    }
}
