/*
 * Shows a static about-us layout; it loads no data and keeps no state, and newInstance only
 * returns a fresh instance.
 */
package com.galvitia.gps.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvitia.gps.R;

public class AboutUsFragment extends BaseFragment {

	public static AboutUsFragment newInstance() {
		return new AboutUsFragment();
	}

	public AboutUsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null root means the layout's root parameters are not resolved against
		// the container.
		View view = inflater.inflate(R.layout.fragment_about_us, null);
		return view;
	}
}
