/*
 * Holds process-wide state for the app: onCreate stores the application context in appContext and
 * installs a shared Picasso instance, and the static getters lazily rebuild the login token and
 * user details from the JSON saved under "user_details" through PreferenceHelper. Each getter
 * caches its result in a static field, so the stored JSON is parsed at most once per field until a
 * setter replaces it; passing null to a setter makes the next get read preferences again. The
 * getters need appContext, so they only work after onCreate has run.
 */
package com.galvitia.gps;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.galvitia.gps.model.RoleInfo;
import com.galvitia.gps.response.login.LoginResponse;
import com.galvitia.gps.util.PreferenceHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.OkHttp3Downloader;

public class FleetApplication extends Application {

    public static Context appContext;
    private static String userToken;
    private static RoleInfo userDetails;

    @Override
    public void onCreate() {
        super.onCreate();

        if (appContext == null)
            appContext = this;

        Picasso.Builder builder = new Picasso.Builder(this);
        // The Integer.MAX_VALUE argument is the downloader's disk cache size limit in bytes, so
        // the image cache is effectively unbounded.
        builder.downloader(new OkHttp3Downloader(this, Integer.MAX_VALUE));
        Picasso picasso = builder.build();
        picasso.setIndicatorsEnabled(false);
        picasso.setLoggingEnabled(true);
        Picasso.setSingletonInstance(picasso);
    }

    public static String getUserToken() {
        // When nothing is saved, the token stays null and the preferences are read again on every
        // call.
        if (userToken == null) {
            PreferenceHelper preferenceHelper = new PreferenceHelper(appContext);
            String details = preferenceHelper.get("user_details", "");
            if(!TextUtils.isEmpty(details))
                userToken = LoginResponse.fromJson(details, LoginResponse.class).token;
        }
        return userToken;
    }

    public static void setUserToken(String token) {
        FleetApplication.userToken = token;
    }


    public static RoleInfo getUserDetails() {
        if (userDetails == null) {
            PreferenceHelper preferenceHelper = new PreferenceHelper(appContext);
            String details = preferenceHelper.get("user_details", "");
            if(!TextUtils.isEmpty(details))
                userDetails = LoginResponse.fromJson(details, LoginResponse.class).user;
        }
        return userDetails;
    }

    public static void setUserDetails(RoleInfo details) {
        FleetApplication.userDetails = details;
    }
}
