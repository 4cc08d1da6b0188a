/*
 * Shows every vehicle as a marker on a map, with a spinner to switch the map type. onCreateView
 * first takes the GoogleMap from the child map fragment in the inflated layout, because both the
 * spinner listener and showVehicles draw on that field. It then starts loadVehicles, which sends a
 * VehicleListLoader through the host activity. The callback either draws markers and moves the
 * camera, or shows an error, and in both cases it hides the progress indicator afterwards.
 */
package com.galvitia.gps.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.galvitia.gps.FleetApplication;
import com.galvitia.gps.loaders.ResultCallback;
import com.galvitia.gps.loaders.VehicleListLoader;
import com.galvitia.gps.model.VehicleData;
import com.galvitia.gps.response.VehicleListResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galvitia.gps.R;

import java.util.List;

public class AllVehiclesMapFragment extends BaseFragment {

	GoogleMap map;
	private Spinner mapTypeSpinner;
	/**
	 * Spinner positions index this array directly, so its order must match the entries of
	 * R.array.map_type, and that string array must have at most four items.
	 */
	private int[] mapTypes = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_HYBRID, GoogleMap
			.MAP_TYPE_TERRAIN};


	public static AllVehiclesMapFragment newInstance() {
		return new AllVehiclesMapFragment();
	}

	public AllVehiclesMapFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_all_vehicle_on_map, null);
		// The map is fetched synchronously here, before any load starts, so it is set by the time
		// the result callback or a spinner selection uses it.
		map = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.vehicle_location_map)).getMap();
		mapTypeSpinner= (Spinner) view.findViewById(R.id.map_type_spinner);
		setupMapTypeSpinner();
		getMainActivity().getSupportActionBar().setTitle("All Vehicle");
		loadVehicles(true);
		return view;
	}

	private void showVehicles(List<VehicleData> vehicles) {
		LatLng lastLocation = null;
		for (VehicleData vehicle : vehicles) {
			lastLocation = new LatLng(vehicle.latitude, vehicle.longitude);
			// The marker is titled with the registration number and tinted with hue 210 degrees on
			// the colour wheel.
			map.addMarker(new MarkerOptions()
					.position(lastLocation)
					.title(vehicle.registrationNo)
					.icon(BitmapDescriptorFactory.defaultMarker(210.0f)));
		}
		// The camera centres on the last vehicle in the list. With an empty list lastLocation
		// stays null and the camera is not moved, but the zoom to level 12 below still runs.
		if (lastLocation != null) {
			map.moveCamera(CameraUpdateFactory.newLatLng(lastLocation));
		}
		map.animateCamera(CameraUpdateFactory.zoomTo(12f));
	}

	private void loadVehicles(boolean isBlocking) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			// A blocking load passes the wait text to request; a non-blocking one passes null in
			// its place.
			request(isBlocking ? "Please wait..." : null, new VehicleListLoader(activity, FleetApplication.getUserToken(),
					new ResultCallback<VehicleListResponse>() {
						@Override
						public void onResult(VehicleListResponse response) {
							// A null response is reported as a connection failure. A response with
							// success false shows the server's own message.
							if (response != null) {
								if (response.success) {
									showVehicles(response.vehicles);
								} else {
									showError(response.message);
								}
							} else {
								showError(getString(R.string.error_internet_connection_msg));
							}

							// Runs after every branch, so progress is hidden on success and on
							// failure alike.
							hideProgress();
						}
					}));
		}
	}

	private void setupMapTypeSpinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.map_type_cell, getResources().getStringArray(R.array
				.map_type));
		mapTypeSpinner.setAdapter(adapter);
		mapTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The selected position picks the type, e.g. position 1 gives MAP_TYPE_SATELLITE.
				map.setMapType(mapTypes[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
}
