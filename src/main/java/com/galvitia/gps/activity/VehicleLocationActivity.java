/*
 * Tracks one vehicle live: on each resume it requests the latest position and draws it, then polls
 * every 30 seconds while the screen stays resumed. fetchVehicleStatus runs LatestPositionLoader
 * with the user token, and its callback calls drawPosition, showVehicleStatus and then
 * scheduleRefresh. That method's one-shot timer calls fetchVehicleStatus again, forming a chain
 * that onPause and onDestroy break by cancelling the timer. The vehicle comes from
 * "ARG_VEHICLE_DATA" and must be present, since onResume reads its id.
 */
package com.galvitia.gps.activity;

import android.arch.lifecycle.Lifecycle;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvitia.gps.FleetApplication;
import com.galvitia.gps.loaders.LatestPositionLoader;
import com.galvitia.gps.loaders.ResultCallback;
import com.galvitia.gps.model.VehicleData;
import com.galvitia.gps.response.LocationResponse;
import com.galvitia.gps.util.DateFormatUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.galvitia.gps.R;

import java.util.Timer;
import java.util.TimerTask;

public class VehicleLocationActivity extends BaseActivity {
    private TextView vehicleNoView;
    private TextView speedView;
    private TextView latitudeView;
    private TextView longitudeView;
    private TextView timeView;
    private Spinner mapTypeSpinner;
    private ViewGroup vehicleInfoContainer;

    /**
     * Holds the pending one-shot timer between a result and the next fetch; it is null when
     * nothing is scheduled.
     */
    private Timer refreshTimer;

    private VehicleData vehicle;

    GoogleMap map;
    /**
     * Keeps every position drawn since the screen was created, so the red line grows with each
     * poll.
     */
    PolylineOptions routeLine = new PolylineOptions();
    /**
     * Indexed by spinner position, so its order must match the entries of R.array.map_type.
     */
    private int[] mapTypeIds = new int[]{GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_TERRAIN};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_location);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true); // show back button.
        supportActionBar.setDisplayShowTitleEnabled(true); // show title

        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.location_map);
        map = mapFragment.getMap();

        mapTypeSpinner = (Spinner)findViewById(R.id.map_type_spinner);
        vehicleNoView = (TextView)findViewById(R.id.activity_vehicle_location_vehicle_no_text_view);
        speedView = (TextView)findViewById(R.id.activity_vehicle_location_speed_text_view);
        longitudeView = (TextView)findViewById(R.id.activity_vehicle_location_longitude_text_view);
        latitudeView = (TextView)findViewById(R.id.activity_vehicle_location_latitute_text_view);
        timeView = (TextView)findViewById(R.id.activity_vehicle_location_time_text_view);
        vehicleInfoContainer = (ViewGroup)findViewById(R.id.vehicle_info_container);

        map.animateCamera(CameraUpdateFactory.zoomTo(17));

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            vehicle = (VehicleData) extras.get("ARG_VEHICLE_DATA");
            supportActionBar.setTitle("Live Track" + '(' + vehicle.registrationNo + ')');
            // Centres on the position stored in the extra, at zoom 17, before the first fetch
            // returns.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(vehicle.latitude, vehicle.longitude), 17));
        }

        setupMapTypeSpinner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, with a loading message, and starts a new
        // polling chain after each pause.
        fetchVehicleStatus(true, vehicle.vehicleId);
    }

    /**
     * Each call adds a new marker at hue 210 without removing earlier ones, recentres the camera,
     * appends the point, and adds another polyline built from all points so far. After three polls
     * there are three markers and three overlapping lines.
     */
    private void drawPosition(double latitude, double longitude){
        LatLng pos = new LatLng(latitude, longitude);
        map.addMarker(new MarkerOptions().position(pos).icon(BitmapDescriptorFactory.defaultMarker(210)));
        map.moveCamera(CameraUpdateFactory.newLatLng(pos));

        routeLine.add(pos);

        routeLine.width(10f).color(Color.RED);
        map.addPolyline(routeLine);
    }

    private void showVehicleStatus(LocationResponse response){
        vehicleNoView.setText(response.name);

        latitudeView.setText(response.position.latitude + "");
        longitudeView.setText(response.position.longitude + "");
        // updatedAt is formatted with the shared display pattern from DateFormatUtils.
        timeView.setText(DateFormatUtils.formatDate(response.position.updatedAt, DateFormatUtils.DISPLAY_FORMAT));
        speedView.setText(response.position.speed + "");
    }

    /**
     * Schedules a single run 30,000 ms later, not a repeating task; repetition comes from each
     * result calling this again. Each call makes a new Timer, and refreshTimer keeps only the
     * latest.
     */
    public void scheduleRefresh(){
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                fetchVehicleStatus(false, vehicle.vehicleId);
            }
        }, 30 * 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending fetch and clears the field, so polling stops while the screen is in
        // the background.
        if(refreshTimer != null){
            refreshTimer.purge();
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Performs the same cancellation as onPause; after a pause the field is already null and
        // this does nothing.
        if(refreshTimer != null){
            refreshTimer.purge();
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void fetchVehicleStatus(boolean showLoading, int vehicleId) {
        // Timed refreshes pass null instead of the message used on resume.
        String msg = showLoading ? "Please wait..." : null;
        LatestPositionLoader dataLoader = new LatestPositionLoader(this, FleetApplication.getUserToken(), vehicleId, new ResultCallback<LocationResponse>() {
            @Override
            public void onResult(LocationResponse response) {
                if (response != null) {
                    if (response.success) {
                        drawPosition(response.position.latitude, response.position.longitude);
                        showVehicleStatus(response);
                    } else {
                        showToast(response.message);
                    }
                } else {
                    showToast(getString(R.string.error_internet_connection_msg));
                }

                // Rescheduling happens on success, server error and null response alike, so
                // polling keeps going after failures. A result that arrives once paused schedules
                // nothing, because onResume starts a new chain.
                hideProgress();
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) scheduleRefresh();
            }
        });
        executeRequest(msg, dataLoader);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Positions 1 and 2, satellite and hybrid, give the info panel a translucent white background;
     * normal and terrain leave it transparent.
     */
    private void setupMapTypeSpinner(){
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.map_type_cell, getResources().getStringArray(R.array.map_type));
        mapTypeSpinner.setAdapter(adapter);
        mapTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                map.setMapType(mapTypeIds[i]);
                if(i == 1 || i == 2){
                    vehicleInfoContainer.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.transparent_white));
                } else {
                    vehicleInfoContainer.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.transparent));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
