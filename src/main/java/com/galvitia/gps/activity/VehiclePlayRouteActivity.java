/*
 * Replays a vehicle's recorded route on a Google map. onCreate reads the vehicle and time window
 * from the intent extras and loads the route through the base class's request helper. On success
 * the points are stored, a playback loop is primed, and the whole path is drawn in red with start
 * and end markers. Each tap on the play button flips the shared playing flag, and when the flag
 * turns false the loop restarts on the handler, moving one marker point by point and updating
 * time, speed and running distance. The seek bar sets the delay between frames and the spinner
 * switches the map type.
 */
package com.galvitia.gps.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvitia.gps.FleetApplication;
import com.galvitia.gps.loaders.RouteHistoryLoader;
import com.galvitia.gps.loaders.ResultCallback;
import com.galvitia.gps.model.RoutePoint;
import com.galvitia.gps.model.VehicleData;
import com.galvitia.gps.response.ResultListResponse;
import com.galvitia.gps.util.DateFormatUtils;
import com.galvitia.gps.util.GeoUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.galvitia.gps.R;

import java.util.List;
import java.util.Timer;

public class VehiclePlayRouteActivity extends BaseActivity {
    /**
     * Taken from the map fragment in onCreate. All later drawing and camera calls go through it.
     */
    GoogleMap map;
    private TextView timeText;
    private TextView mileageText;
    private TextView speedText;
    private Spinner mapTypeSpinner;
    private SeekBar seekBar;
    private ImageView playButton;
    private VehicleData vehicle;
    private String startTime;
    private String endTime;
    private Timer timer;
    private ViewGroup detailsContainer;
    /**
     * A single handler carries every playback frame, so removeCallbacksAndMessages(null) cancels
     * any pending frame at once. Frames run on the thread that created the activity.
     */
    private final Handler handler = new Handler();

    /**
     * Position of the next point to show. It survives pauses, so a resumed loop continues where it
     * stopped. It is never reset, so once it reaches the list size, further taps draw nothing.
     */
    int index;
    /**
     * True while playback is halted: frames run only when it is false. It starts true, so nothing
     * moves until the first tap.
     */
    private boolean playing = true;
    /**
     * Delay between frames. It starts at 60 and is recomputed only when the user moves the seek
     * bar.
     */
    private int frameDelayMs = 60;
    private final int baseStepMs = 30; // delay added per seek bar step, in ms
    private List<RoutePoint> routePoints;
    /**
     * The moving marker. It is created by the frame for index 0 and only repositioned afterwards.
     */
    Marker marker;
    /**
     * Running sum in kilometres shown in the mileage field. It is never reset.
     */
    double totalDistance = 0;

    /**
     * Indexed by spinner position, so the map_type string array must list its entries in this
     * order and have at most four.
     */
    private int[] mapTypes = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_HYBRID,
            GoogleMap.MAP_TYPE_TERRAIN};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_play_route);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.location_map)).getMap();
        map.animateCamera(CameraUpdateFactory.zoomTo(16f));

        seekBar = (SeekBar) findViewById(R.id.seekBar1);
        playButton = (ImageView) findViewById(R.id.ivPlay);
        mapTypeSpinner = (Spinner) findViewById(R.id.map_type_spinner);
        detailsContainer = (ViewGroup) findViewById(R.id.device_details_container);
        timeText = (TextView) findViewById(R.id.time_text_view);
        speedText = (TextView) findViewById(R.id.speed_text_view);
        mileageText = (TextView) findViewById(R.id.milage_text_view);

        setupMapTypeSpinner();

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the flag false starts a new loop. Turning it true stops the current loop
                // through the check inside each frame.
                playing = !playing;
                // The play icon shows while halted and the pause icon while moving.
                playButton.setBackgroundResource(playing ? R.drawable.play_icon : R.drawable.pause_icon);

                if (!playing) {
                    startPlayback(routePoints);
                }
            }
        });

        final Bundle args = getIntent().getExtras();
        if (args != null) {
            vehicle = (VehicleData) args.get("ARG_VEHICLE_DATA");
            startTime = args.getString("ARG_START_TIME_DATA");
            endTime = args.getString("ARG_END_TIME_DATA");

            // Expects the extras to carry the vehicle. The camera starts at its last known
            // coordinates while the route loads.
            loadRoute(vehicle.vehicleId, startTime, endTime);

            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(vehicle.latitude, vehicle.longitude)));
        }

        // The progress is set before the listener is attached, so frameDelayMs stays 60 until the
        // user drags. The default max of 100 lets 2 stand before setMax(20).
        seekBar.setProgress(2);
        seekBar.setMax(20);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 to 20 becomes 1 to 21 steps, so the delay runs from 30 to 630 ms and
                // higher values slow playback. For example, progress 4 gives 5 × 30 = 150 ms.
                int p = progress + 1;
                frameDelayMs = baseStepMs * p;
            }
        });

    }

    /**
     * Each call drops the pending frame of any earlier loop and starts a new loop on the shared
     * handler. The flag check inside each frame stops it.
     */
    private void startPlayback(final List<RoutePoint> points) {
        handler.removeCallbacksAndMessages(null);

        // One options object is shared by every frame of this loop; only its position changes.
        final MarkerOptions markerOptions = new MarkerOptions();

        handler.post(new Runnable() {
            @Override
            public void run() {
                // nothing to play when no route was loaded or the end was already reached
                if (!playing && points != null && index < points.size()) {
                    LatLng latLng = new LatLng(points.get(index).latitude, points.get(index).longitude);
                    markerOptions.position(latLng);
                    // The marker exists only once a frame at index 0 has run. A loop resuming at a
                    // later index moves the marker created earlier.
                    if (index == 0) marker = map.addMarker(markerOptions);
                    marker.setPosition(latLng);
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                    // The first point is compared with itself. Later frames add the leg from the
                    // previous point.
                    final int prevIndex = index == 0 ? 0 : index - 1;
                    updateDetails(points.get(index), points.get(prevIndex));

                    // Skips events that are absent or hold the text "null" in any letter case. Any
                    // other event gets a titled marker here, added once because index only moves
                    // forward.
                    if (points.get(index).eventMessage != null && !points.get(index).eventMessage.equalsIgnoreCase("null")) {
                        addMarker(latLng, points.get(index).eventMessage);
                    }

                    // Advances before scheduling, and no frame is posted after the last point. A
                    // frame already pending when the user pauses runs and fails the check.
                    if (++index < points.size()) {
                        if (!playing) handler.postDelayed(this, frameDelayMs);
                    }
                }


            }
        });
    }

    /**
     * Needs at least one point, which loadRoute guarantees. A single-point route gets its start
     * and end markers on the same spot.
     */
    private void drawRoute(List<RoutePoint> points) {
        PolylineOptions polylineOptions = new PolylineOptions();
        for (RoutePoint point : points) {
            polylineOptions.add(new LatLng(point.latitude, point.longitude));
        }

        polylineOptions.width(5f).color(Color.RED);
        map.addPolyline(polylineOptions);

        addMarker(new LatLng(points.get(0).latitude, points.get(0).longitude), "Start point");
        addMarker(new LatLng(points.get(points.size() - 1).latitude, points.get(points.size() -
                1).longitude), "End point");
    }

    private void updateDetails(RoutePoint point, RoutePoint prevPoint) {
        detailsContainer.setVisibility(View.VISIBLE);
        timeText.setText(DateFormatUtils.formatDate(point.updatedAt, DateFormatUtils.DISPLAY_FORMAT));
        // Speed is scaled by 1.852 and shown with two decimals; for example, 10 becomes 18.52.
        speedText.setText(String.format("%.2f", point.speed * 1.852f));


        final double distanceKm = GeoUtils.distanceKm(prevPoint.latitude, prevPoint.longitude, point.latitude, point.longitude);
        // NaN legs are left out so the total does not turn into NaN.
        if (!Double.isNaN(distanceKm)) totalDistance += distanceKm;
        mileageText.setText(String.format("%.2f Km", totalDistance));
    }

    private void addMarker(LatLng latlng, String message) {
        MarkerOptions options = new MarkerOptions()
                .position(latlng)
                .title(message);
        if (map != null) map.addMarker(options);
    }

    private void loadRoute(int deviceId, String startTime, String endTime) {
        // Shows a "Please wait..." dialog through executeRequest. With no network only the
        // connection dialog appears and nothing loads.
        executeRequest("Please wait...", new RouteHistoryLoader(this, FleetApplication.getUserToken(), deviceId,
                startTime, endTime, new ResultCallback<ResultListResponse>() {
            @Override
            public void onResult(ResultListResponse result) {
                // The progress dialog is closed before any outcome is handled.
                hideProgress();

                if (result != null) {
                    if (result.success) {
                        if (result.results != null && result.results.size() > 0) {
                            routePoints = result.results;
                            // The playing flag is normally still true here, so the primed frame
                            // returns at once and movement waits for the first tap. If the user
                            // tapped before the data arrived, the earlier loop found no points,
                            // and playback starts right away.
                            startPlayback(routePoints);
                            drawRoute(result.results);
                        } else {
                            showToast("No route available");
                        }
                    } else showToast(result.message);
                } else {
                    // A null result is reported with the connection error text.
                    showToast(getString(R.string.error_internet_connection_msg));
                }
            }
        }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // After onBackPressed, the base handler also runs. It finishes this screen and
                // reports the item as handled.
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending frame so no frame touches the map after destruction.
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }


    private void setupMapTypeSpinner() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                this, R.layout.map_type_cell,
                getResources().getStringArray(R.array.map_type));

        mapTypeSpinner.setAdapter(dataAdapter);
        mapTypeSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent,
                            View view, int position,
                            long id) {
                        // The spinner position selects the map type directly from mapTypes.
                        map.setMapType(mapTypes[position]);

                        // Positions 1 and 2, satellite and hybrid in mapTypes, get the
                        // transparent_white backing for the details panel. All others get
                        // transparent.
                        if (position == 1 || position == 2) {
                            detailsContainer.setBackgroundColor(ContextCompat.getColor(VehiclePlayRouteActivity.this, R.color.transparent_white));
                        } else {
                            detailsContainer.setBackgroundColor(ContextCompat.getColor(VehiclePlayRouteActivity.this, R.color.transparent));
                        }
                    }

                    @Override
                    public void onNothingSelected(
                            AdapterView<?> arg0) {
                    }
                });
    }
}
