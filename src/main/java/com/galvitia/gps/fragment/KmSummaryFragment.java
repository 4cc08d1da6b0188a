/*
 * Shows distance summaries in four tabs, one KmSummaryPageFragment per period key. titles[i]
 * labels the page built for periods[i]. The tab layout is linked to the ViewPager, with white text
 * and a white indicator three dp tall.
 */
package com.galvitia.gps.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvitia.gps.adapter.TabPagerAdapter;
import com.galvitia.gps.R;

public class KmSummaryFragment extends BaseFragment {
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private String[] titles = new String[]{"Today", "Yesterday", "Week", "Month"};
	/**
	 * Parallel to titles: the loop runs over titles.length and indexes this array, so both arrays
	 * need the same length.
	 */
	private String[] periods = new String[]{"today", "yesterday", "thisweek", "thismonth"};

	public static KmSummaryFragment newInstance() {
		return new KmSummaryFragment();
	}

	public KmSummaryFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getMainActivity().getSupportActionBar().setTitle("KM Summary");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_kmsummary_cmp, null);

		viewPager = (ViewPager) view.findViewById(R.id.fragment_km_viewpager);
		tabLayout = (TabLayout) view.findViewById(R.id.fragment_km_day_tabs);

		setupViewPager();
		tabLayout.setTabTextColors(ContextCompat.getColor(view.getContext(), R.color.white),
				ContextCompat.getColor(view.getContext(), R.color.white));
		tabLayout.setupWithViewPager(viewPager);

		tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(view.getContext(), R.color.white));
		// Converts 3 dp to pixels, e.g. density 2.0 gives 6 px.
		tabLayout.setSelectedTabIndicatorHeight((int) (3 * getResources().getDisplayMetrics().density));
		return view;
	}

	private void setupViewPager() {
		// Uses the child fragment manager because the pages are nested inside this fragment.
		TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
		for (int i = 0; i < titles.length; i++) {
			adapter.addFragment(KmSummaryPageFragment.newInstance(periods[i]), titles[i]);
		}
		// A limit of 4 covers all four pages, so each page is created, and starts its load, up
		// front; swiping does not destroy and reload them.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setAdapter(adapter);
	}
}
