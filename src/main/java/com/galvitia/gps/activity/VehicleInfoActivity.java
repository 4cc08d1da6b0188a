/*
 * Shows a fixed snapshot of one vehicle passed as "ARG_VEHICLE_DATA": registration number, driver
 * name and mobile, speed, and a single map marker at its stored coordinates. Nothing is refreshed
 * after onCreate, so the screen reflects only the values in the intent extra.
 */
package com.galvitia.gps.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galvitia.gps.model.VehicleData;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galvitia.gps.R;

public class VehicleInfoActivity extends BaseActivity {
    private TextView vehicleNameView;
    private TextView locationView;
    private TextView driverNameView;
    private TextView mobileNoView;
    private TextView speedView;

    private VehicleData vehicle;

    GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true); // show back button.
        supportActionBar.setDisplayShowTitleEnabled(true); // show title
        supportActionBar.setTitle("Vehicle Information");

        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.location_info_map);
        // The rest of onCreate uses the map directly, so the fragment must supply it here.
        map = mapFragment.getMap();
        map.animateCamera(CameraUpdateFactory.zoomTo(14));

        vehicleNameView = (TextView)findViewById(R.id.activity_info_vehicle_name);
        locationView = (TextView)findViewById(R.id.activity_info_location_text_view);
        driverNameView = (TextView)findViewById(R.id.activity_info_drive_name_text_view);
        mobileNoView = (TextView)findViewById(R.id.activity_info_mobile_no_text_view);
        speedView = (TextView)findViewById(R.id.activity_info_speed_text_view);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            vehicle = (VehicleData) extras.get("ARG_VEHICLE_DATA");
            vehicleNameView.setText(vehicle.registrationNo);
            driverNameView.setText(vehicle.driverName);
            mobileNoView.setText(vehicle.driverMobile);
            // Speed is a number and is turned into text by joining it with an empty string.
            speedView.setText(vehicle.speed+"");

            LatLng loc = new LatLng(vehicle.latitude, vehicle.longitude);
            MarkerOptions markerOption = new MarkerOptions().position(loc);
            map.addMarker(markerOption);
            map.moveCamera(CameraUpdateFactory.newLatLng(loc));

            // The location label is hidden rather than filled; only the marker shows where the
            // vehicle is.
            locationView.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like Back; every item still falls through to the superclass.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
