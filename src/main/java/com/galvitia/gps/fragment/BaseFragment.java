/*
 * Base for fragments that hand loader requests, progress hiding and error toasts to the host
 * activity when that host is a BaseActivity. With any other host, or no host, request,
 * hideProgress and showError do nothing and getMainActivity returns null.
 */
package com.galvitia.gps.fragment;

import android.support.v4.app.Fragment;

import com.galvitia.gps.activity.BaseActivity;
import com.galvitia.gps.loaders.BaseLoader;

public class BaseFragment extends Fragment {

	public void request(String waitMessage, BaseLoader<?> loader) {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).executeRequest(waitMessage, loader);
		}
	}

	public BaseActivity getMainActivity() {
		if (getActivity() instanceof BaseActivity) {
			return (BaseActivity) getActivity();
		} else {
			return null;
		}
	}

	public void hideProgress() {
		BaseActivity activity = getMainActivity();
		if (activity != null) {
			activity.hideProgress();
		}
	}

	public void showError(String message) {
		BaseActivity activity = getMainActivity();
		if (activity != null) {
			activity.showToast(message);
		}
	}
}
