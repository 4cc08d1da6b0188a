/*
 * Shows a company logo as the background image. It builds the URL from the loader base URL, then
 * "img/schools/", then the file name stored under the "cmp_logo" preference. Picasso loads that
 * URL into the ImageView and scales it to fit.
 */
package com.galvitia.gps.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvitia.gps.loaders.BaseLoader;
import com.galvitia.gps.util.PreferenceHelper;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.galvitia.gps.R;

public class BackgroundImageFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bg_image, null);

		ImageView backgroundImageView = (ImageView) view.findViewById(R.id.background_image_view);

		PreferenceHelper prefs = new PreferenceHelper(view.getContext());
		String cmpLogo = prefs.get("cmp_logo", "");

		// NetworkPolicy.OFFLINE makes Picasso skip the network and read only from its disk cache,
		// so the image appears only if it was cached earlier.
		Picasso.get()
		 .load(BaseLoader.baseUrl + "img/schools/" + cmpLogo).fit()
		 .networkPolicy(NetworkPolicy.OFFLINE).into(backgroundImageView);
		return view;
	}
}
