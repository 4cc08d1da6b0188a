/*
 * Lists drivers by name and mobile number. onCreateView attaches an adapter with a null list, so
 * the list starts with zero rows. onActivityCreated then sets the title and requests drivers for
 * the period in the user details. The callback hides progress and then either hands the list to
 * the adapter or shows an error.
 */
package com.galvitia.gps.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvitia.gps.FleetApplication;
import com.galvitia.gps.loaders.DriverListLoader;
import com.galvitia.gps.loaders.ResultCallback;
import com.galvitia.gps.model.ContactInfo;
import com.galvitia.gps.response.DriverListResponse;
import com.galvitia.gps.R;

import java.util.List;

public class DriverListFragment extends BaseFragment {

	private DriverAdapter adapter;
	private ListView listView;

	public static DriverListFragment newInstance() {
		return new DriverListFragment();
	}

	public DriverListFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getMainActivity().getSupportActionBar().setTitle("Drivers");
		// onCreateView has already created the adapter by this point, so the result callback finds
		// it in place.
		loadDrivers(FleetApplication.getUserDetails().period);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_driver_list, null);
		listView = (ListView) view.findViewById(R.id.fragment_driver_list_view);
		adapter = new DriverAdapter(view.getContext(), null);
		listView.setAdapter(adapter);
		return view;
	}


	private void showDrivers(List<ContactInfo> drivers) {
		// Guards against a result that arrives when no view, and so no adapter, was ever created.
		if (adapter != null) {
			adapter.setDrivers(drivers);
		}
	}


	private void loadDrivers(int period) {
		request("Please wait...", new DriverListLoader(getActivity(), FleetApplication.getUserToken(), period,
				new ResultCallback<DriverListResponse>() {

					@Override
					public void onResult(DriverListResponse response) {
						hideProgress();
						if (response != null) {
							if (response.success) {
								showDrivers(response.drivers);
							} else {
								showError(response.message);
							}
						} else {
							showError(getString(R.string.error_internet_connection_msg));
						}
					}
				}));
	}

	/**
	 * Rows are built straight from the drivers list. getItem returns null and getItemId returns 0,
	 * so items cannot be fetched through the adapter.
	 */
	class DriverAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		private List<ContactInfo> drivers;
		private float density;

		public DriverAdapter(Context context, List<ContactInfo> drivers) {
			this.context = context;
			this.drivers = drivers;
			inflater = LayoutInflater.from(context);
			// Pixels per dp. For example, density 2.0 gives a row height of 40 * 2 = 80 px at the
			// layout params below.
			density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows; this is the state until the first successful load.
			return null == drivers ? 0 : drivers.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setDrivers(List<ContactInfo> drivers) {
			this.drivers = drivers;
			// Makes the ListView query getCount again and rebind the visible rows with the new
			// list.
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and a row is inflated only when none is offered.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.driver_cell, null);
			}

			TextView mobile = (TextView) convertView.findViewById(R.id.driver_cell_mobile);

			((TextView) convertView.findViewById(R.id.driver_cell_name)).setText(drivers.get(position).name);
			mobile.setText(drivers.get(position).mobile);

			// Set on every bind because inflating with a null root gives the row no list layout
			// params.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (40 * density)));

			// Rows alternate colour: odd positions such as 1 and 3 are grey, and even positions
			// are white.
			if (position % 2 == 1) {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.km_list_grey));
			} else {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
			return convertView;
		}
	}
}
