/*
 * Signs a user in and hands over to the dashboard. onCreate first restores the saved server host
 * and port into BaseLoader's static fields, and it registers for push messages when Play services
 * are usable. If a user token is already stored, the form is skipped. Otherwise login checks both
 * fields and sends a sign-in request. On success it registers the device, stores the user details,
 * starts a vehicle list request, clears the saved session id and opens the dashboard. The options
 * menu opens a dialog that rewrites the same statics and preferences that onCreate reads.
 */
package com.galvitia.gps.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvitia.gps.FleetApplication;
import com.galvitia.gps.loaders.BaseLoader;
import com.galvitia.gps.loaders.DeviceInfoLoader;
import com.galvitia.gps.loaders.ResultCallback;
import com.galvitia.gps.loaders.SignInLoader;
import com.galvitia.gps.loaders.VehicleListLoader;
import com.galvitia.gps.response.EmptyResponse;
import com.galvitia.gps.response.VehicleListResponse;
import com.galvitia.gps.response.login.LoginResponse;
import com.galvitia.gps.push.PushRegistrar;
import com.galvitia.gps.util.AppUtils;
import com.galvitia.gps.util.PreferenceHelper;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.galvitia.gps.R;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText emailInput;

    private EditText passwordInput;

    private Button loginButton;

    private ImageView logoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // setting host url
        PreferenceHelper preferenceHelper = new PreferenceHelper(this);
        // Saved values override the current static defaults, and baseUrl is rebuilt as host,
        // colon, port and a slash: host H and port 8080 give "H:8080/". bindViews later builds the
        // logo address from this baseUrl.
        BaseLoader.baseHost = preferenceHelper.get("url", BaseLoader.baseHost);
        BaseLoader.port = preferenceHelper.get("port", BaseLoader.port);
        BaseLoader.baseUrl = BaseLoader.baseHost + ":" + BaseLoader.port + "/";
        if(checkPlayServices()) PushRegistrar.register(FleetApplication.appContext);

        // A non-empty stored token sends the user straight to the dashboard. This activity then
        // finishes without binding its views or setting the click listener.
        if(!TextUtils.isEmpty(FleetApplication.getUserToken())){
            Intent startIntent = new Intent(this, DashboardActivity.class);
            startActivity(startIntent);
            finish();
        }
        else {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);

            bindViews();

            loginButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.activity_login_button:{
                // The entered text is passed as is, with no trimming, so a field holding only
                // spaces passes the empty checks in login.
                login(emailInput.getText().toString(), passwordInput.getText().toString());
                break;
            }
        }
    }

    private void login(String userName , String password){

        // The username is checked first, so with both fields empty only the username prompt
        // appears and no request is sent.
        if(TextUtils.isEmpty(userName)){
            showMessageDialog("", "Please enter username.", null);
        }
        else if(TextUtils.isEmpty(password)){
            showMessageDialog("", "Please enter password.", null);
        }
        else {
            executeRequest("Please wait...", new SignInLoader(this, userName, password, new ResultCallback<LoginResponse>() {
                @Override
                public void onResult(LoginResponse loginResponse) {
                    hideProgress();

                    if(loginResponse != null){
                        if(loginResponse.success){
                            // register device
                            String pushToken = PushRegistrar.getRegistrationId(LoginActivity.this);
                            if (!pushToken.isEmpty()){
                                // Sends the response token, the user's period value, this device's
                                // id and the push id, and its callback only hides the progress
                                // indicator.
                                registerDevice(loginResponse.token, loginResponse.user.period, AppUtils.getDeviceId(LoginActivity.this), pushToken);
                            }
                            // Stored as JSON under "user_details" before the dashboard is started.
                            saveUserDetails(loginResponse);
                            fetchSettings(loginResponse.token);
                            // goToDashboard finishes this activity at once, while the device and
                            // vehicle list requests started above are still pending.
                            goToDashboard();
                        }
                        else{
                            showToast(loginResponse.message);
                        }
                    }
                    else{
                        showToast(getString(R.string.error_internet_connection_msg));
                    }
                }
            }));
        }
    }

    private void registerDevice(String token, int account, String deviceUDID, String notificationID){
        executeRequest(null,  new DeviceInfoLoader(this, token, account, deviceUDID, notificationID, new ResultCallback<EmptyResponse>() {
            @Override
            public void onResult(EmptyResponse emptyResponse) {
                hideProgress();
            }
        }));
    }
    private void saveUserDetails(LoginResponse response){
        PreferenceHelper preferenceHelper = new PreferenceHelper(this);
        preferenceHelper.put("user_details", response.toJson());
        preferenceHelper.commit();

    }
    /**
     * Runs the vehicle list request with the new token. The response is checked only for a failure
     * message, and a null response produces nothing.
     */
    private void fetchSettings(String token){
        executeRequest("Please wait...", new VehicleListLoader(this, token, new ResultCallback<VehicleListResponse>() {
            @Override
            public void onResult(VehicleListResponse response) {
                if(response != null && !response.success){
                    showToast(response.message);
                }
            }
        }));
    }

    private void goToDashboard(){
        // Each successful sign-in overwrites any saved "session_id" with an empty string.
        saveSessionId("");
        Intent intent = new Intent(this, DashboardActivity.class);
        startActivity(intent);
        finish();
    }

    private void saveSessionId(String sessionId){
        PreferenceHelper preferenceHelper = new PreferenceHelper(this);
        preferenceHelper.put("session_id", sessionId);
        preferenceHelper.commit();
    }

    private void bindViews(){
        emailInput =  findViewById(R.id.activity_login_email_id_edittext);
        passwordInput =  findViewById(R.id.activity_login_password_edittext);
        loginButton =  findViewById(R.id.activity_login_button);
        logoView =  findViewById(R.id.bg_image_view);

        PreferenceHelper preferenceHelper = new PreferenceHelper(this);
        String logo = preferenceHelper.get("cmp_logo", "");
        // The logo is loaded only when a file name was saved earlier. NetworkPolicy.OFFLINE makes
        // Picasso serve it from its cache instead of the network.
        if(!logo.isEmpty()){
            Picasso.get()
                    .load(BaseLoader.baseUrl + "img/schools/"+ logo)
                    .fit()
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(logoView);
        }
    }

    /**
     * Returns true only when Play services report success. A recoverable problem shows the
     * library's error dialog with 9000 as its request code, and any other problem logs and
     * finishes the activity. Both failure cases return false, so onCreate skips push registration.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // 0 means the services are available
        if (resultCode != 0) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        9000).show();
            } else {
                Log.i("GPS", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.new_url:
                showUrlDialog(this);
                break;
        }
        // Every item is reported as handled, so the superclass never sees menu selections here.
        return true;
    }

    private void showUrlDialog(Context context){
        View inputLayout = LayoutInflater.from(context).inflate(R.layout.url_input_screen, null);

        final EditText urlEditText =  inputLayout.findViewById(R.id.url_edit_text);
        final EditText portEditText =  inputLayout.findViewById(R.id.port_no_edit_text);
        final Button saveButton =  inputLayout.findViewById(R.id.save_button);
        final Button cancelButton =  inputLayout.findViewById(R.id.cancel_button);
        final Button resetButton =  inputLayout.findViewById(R.id.reset_button);

        // The fields are prefilled with the saved host and port, falling back to the current
        // statics when nothing was saved.
        final PreferenceHelper prefHelper = new PreferenceHelper(inputLayout.getContext());
        urlEditText.setText(prefHelper.get("url", BaseLoader.baseHost));
        portEditText.setText(prefHelper.get("port", BaseLoader.port));


        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setView(inputLayout);

        final AlertDialog alertDialog = dialog.create();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are used exactly as typed, with no checks, so an empty port still
                // yields a trailing colon: host H gives "H:/".
                String url = urlEditText.getText().toString();
                String port = portEditText.getText().toString();
                // The statics change before the preferences are written, so requests made later in
                // this session use the new address right away, and the next onCreate reloads the
                // same values.
                BaseLoader.baseHost = url;
                BaseLoader.port = port;
                BaseLoader.baseUrl = url + ":" + port + "/";
                prefHelper.put("url", url);
                prefHelper.put("port", port);
                prefHelper.commit();
                alertDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // The layout's reset button is hidden, leaving only save and cancel.
        resetButton.setVisibility(View.GONE);
        alertDialog.show();
    }
}
