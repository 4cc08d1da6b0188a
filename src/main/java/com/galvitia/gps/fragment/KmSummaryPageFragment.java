/*
 * Shows one period's distance records in a RecyclerView. newInstance stores the period in the
 * fragment arguments, and onCreateView reads it and starts the load at once. The load passes no
 * wait message, because this page shows its own progress bar. The callback hides that bar and then
 * either sets an adapter with the records or shows an error.
 */
package com.galvitia.gps.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.galvitia.gps.FleetApplication;
import com.galvitia.gps.adapter.KmSummaryAdapter;
import com.galvitia.gps.loaders.KmsSummaryCompanyLoader;
import com.galvitia.gps.loaders.ResultCallback;
import com.galvitia.gps.model.DistanceRecord;
import com.galvitia.gps.response.KmSummaryListResponse;
import com.galvitia.gps.R;

import java.util.List;

public class KmSummaryPageFragment extends BaseFragment {

	private ProgressBar progressBar;
	private RecyclerView recyclerView;

	public static KmSummaryPageFragment newInstance(String period) {
		KmSummaryPageFragment fragment = new KmSummaryPageFragment();
		Bundle args = new Bundle();
		// The "ARG_PERIOD" key must match the key read in onCreateView; arguments stay with the
		// fragment when it is recreated.
		args.putString("ARG_PERIOD", period);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_km_summary, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		recyclerView = (RecyclerView) view.findViewById(R.id.summary_recycler_view);
		// Pages must come from newInstance, because only there are the arguments set; a missing
		// key falls back to the default.
		String period = getArguments().getString("ARG_PERIOD", "");
		recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
		loadSummaries(period);
		return view;
	}

	private void showSummaries(List<DistanceRecord> records) {
		// Each result builds a new adapter rather than updating an existing one.
		recyclerView.setAdapter(new KmSummaryAdapter(recyclerView.getContext(), records));
	}

	private void loadSummaries(String period) {
		request(null, new KmsSummaryCompanyLoader(getActivity(), FleetApplication.getUserToken(), period,
				new ResultCallback<KmSummaryListResponse>() {
					@Override
					public void onResult(KmSummaryListResponse response) {
						// Hidden before branching, so the bar disappears on success, on failure
						// and on no response.
						progressBar.setVisibility(View.GONE);
						if (response != null) {
							if (response.success) {
								showSummaries(response.data);
							} else {
								showError(response.message);
							}
						} else {
							showError(getString(R.string.error_internet_connection_msg));
						}
					}
				}));
	}
}
