/*
 * Main vehicle list screen: loads the user's vehicles from the server, shows them in a
 * RecyclerView and lets the user search, sort and act on one vehicle. loadVehicles runs a
 * VehicleListLoader and, on success, showVehicles keeps the full list in vehicles and the load
 * time in lastUpdated, then builds a fresh adapter. Searching and sorting build a new adapter from
 * that stored list. Tapping a row expands a bottom sheet and records selectedVehicle, which every
 * action button then passes to another activity, so those buttons assume a row was tapped first. A
 * scroll listener slides the bottom bar out of view when the user scrolls down and back in when
 * scrolling up or at the top.
 */
package com.galvitia.gps.fragment;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvitia.gps.FleetApplication;
import com.galvitia.gps.activity.EventLogFilterActivity;
import com.galvitia.gps.activity.KMSummaryVehicleActivity;
import com.galvitia.gps.activity.MessageActivity;
import com.galvitia.gps.activity.RouteFilterActivity;
import com.galvitia.gps.activity.VehicleInfoActivity;
import com.galvitia.gps.activity.VehicleLocationActivity;
import com.galvitia.gps.adapter.SpacingItemDecoration;
import com.galvitia.gps.adapter.VehicleListAdapter;
import com.galvitia.gps.loaders.ResultCallback;
import com.galvitia.gps.loaders.VehicleListLoader;
import com.galvitia.gps.model.VehicleData;
import com.galvitia.gps.response.VehicleListResponse;
import com.galvitia.gps.util.AppUtils;
import com.galvitia.gps.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class VehicleListFragment extends BaseFragment implements View.OnClickListener, VehicleListAdapter.OnVehicleClickListener {

    private RecyclerView recyclerView;
    private TextView refreshTextView;
    private TextView sortTextView;
    private TextView regNoTextView;

    /**
     * Set only in onVehicleClick; every bottom-sheet action button reads it.
     */
    private VehicleData selectedVehicle;
    /**
     * Full list from the last successful load; filtering reads it without changing it, and sorting
     * reorders it in place.
     */
    private List<VehicleData> vehicles;
    private VehicleListAdapter adapter;
    /**
     * Time of the last successful load, passed to every new adapter so filtered and sorted views
     * keep the same timestamp.
     */
    private String lastUpdated;

    private BottomSheetBehavior bottomSheet;
    private LinearLayout bottomBar;
    private SwipeRefreshLayout swipeRefreshLayout;

    public static VehicleListFragment newInstance() {
        return new VehicleListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu is called and the search action gets set up.
        setHasOptionsMenu(true);
    }

    private Button vehicleOnMapButton;
    private Button notificationButton;
    private Button callDriverButton;
    private Button routePlaybackButton;
    private Button kilometerSummaryButton;
    private Button shareLocationButton;
    private Button reportButton;
    private Button vehicleInfoButton;
    private Button parentNotificationButton;
    private ImageView cancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.content_main, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.activity_dashboard_recycle_view);

        View bottomSheetLayout = view.findViewById(R.id.bottom_sheet);
        bottomSheet = BottomSheetBehavior.from(bottomSheetLayout);

        ActionBar actionBar = this.getMainActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Vehicle List");
        }

        // Pixels per dp, used to turn the 10 dp row spacing into pixels: at a density of 2.0 the
        // spacing becomes 20 px.
        float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new SpacingItemDecoration((int) (10 * density)));

        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);

        regNoTextView = (TextView) view.findViewById(R.id.vehicle_reg_no_text_view);
        vehicleOnMapButton = (Button) view.findViewById(R.id.vehicle_on_map_button);
        notificationButton = (Button) view.findViewById(R.id.notification_button);
        callDriverButton = (Button) view.findViewById(R.id.call_to_driver_button);
        routePlaybackButton = (Button) view.findViewById(R.id.route_playback_button);
        kilometerSummaryButton = (Button) view.findViewById(R.id.kilometer_summary_button);
        shareLocationButton = (Button) view.findViewById(R.id.share_location_button);
        parentNotificationButton = (Button) view.findViewById(R.id.parent_notification_button);
        reportButton = (Button) view.findViewById(R.id.report_button);
        vehicleInfoButton = (Button) view.findViewById(R.id.vehicle_info_button);
        cancelButton = (ImageView) view.findViewById(R.id.cancel_button);

        refreshTextView = (TextView) view.findViewById(R.id.tvRefresh);
        sortTextView = (TextView) view.findViewById(R.id.tvSorting);
        // The tag holds the direction for the next sort click: true means ascending, and onClick
        // flips it after each sort.
        sortTextView.setTag(true); // for sorting

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // updating the data; without a network no request starts, so the spinner stops
                swipeRefreshLayout.setRefreshing(AppUtils.isNetworkAvailable(getActivity()));
                // Loads without the progress dialog because the swipe spinner already shows that
                // work is in progress.
                loadVehicles(false);
            }
        });

        bottomBar = (LinearLayout) view.findViewById(R.id.bottom_bar);
        setupBottomBar();

        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View v, int state) {
            }

            @Override
            public void onSlide(View v, float slideOffset) {

            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            // Accumulates vertical scroll only in the direction that would change the bar's state,
            // and is reset after each hide or show.
            private int scrollDistance = 0;
            private boolean bottomBarShown = true;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {

                super.onScrolled(rv, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();

                // checking for first visible item
                int pos = layoutManager.findFirstVisibleItemPosition();
                // While the first item is visible the bar is shown however far the user has
                // scrolled.
                if (pos == 0) {
                    // first item, we should always show the bottom bar
                    if (!bottomBarShown) {
                        showBottomBar();
                        bottomBarShown = true;
                    }

                } else if (scrollDistance > 20 && bottomBarShown) {
                    // need to hide the bottom bar here
                    hideBottomBar();
                    bottomBarShown = false;
                    scrollDistance = 0;

                } else if (scrollDistance < -20 && !bottomBarShown) {
                    // need to show bottom bar
                    showBottomBar();
                    bottomBarShown = true;
                    scrollDistance = 0;
                }

                // Check if we scrolled up or down
                if ((bottomBarShown && dy > 0) || (!bottomBarShown && dy < 0)) {
                    scrollDistance += dy;
                }
            }
        });

        // A company type of "SCHOOL", in any letter case, shows the parent notification button.
        String role = FleetApplication.getUserDetails().company.type;
        if (!TextUtils.isEmpty(role) && role.equalsIgnoreCase("SCHOOL")) {
            parentNotificationButton.setVisibility(View.VISIBLE);
        } else {
            parentNotificationButton.setVisibility(View.GONE);
        }
        //to hide button if user has login student user
        if (FleetApplication.getUserDetails().roleTitle.equalsIgnoreCase("student")) {
            routePlaybackButton.setVisibility(View.GONE);
            kilometerSummaryButton.setVisibility(View.GONE);
            reportButton.setVisibility(View.GONE);
            shareLocationButton.setVisibility(View.GONE);
            parentNotificationButton.setVisibility(View.GONE);
        }

        refreshTextView.setOnClickListener(this);
        sortTextView.setOnClickListener(this);
        vehicleOnMapButton.setOnClickListener(this);
        notificationButton.setOnClickListener(this);
        callDriverButton.setOnClickListener(this);
        routePlaybackButton.setOnClickListener(this);
        kilometerSummaryButton.setOnClickListener(this);
        shareLocationButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        vehicleInfoButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        parentNotificationButton.setOnClickListener(this);

        return view;
    }

    private void setupBottomBar() {
        String[] items = new String[]{"Refresh", "Sort", "Filter"};
        for (int i = 0; i < items.length; i++) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.bottom_bar_vehicle_list_cell, null);
            TextView textView = (TextView) view.findViewById(R.id.tvName);
            textView.setText(items[i]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads with a progress dialog on each resume unless the bottom sheet is expanded, so
        // returning from an action with the sheet open leaves the list as it was.
        if (bottomSheet == null || bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            loadVehicles(true);
        }
    }

    private void showVehicles(List<VehicleData> vehicles) {
        FragmentActivity activity = getActivity();
        // The load callback can arrive after the fragment has left its activity, in which case the
        // result is dropped.
        if (activity != null) {
            // Records the load time as day, abbreviated month and 24-hour time for display by the
            // adapter.
            lastUpdated = new SimpleDateFormat("dd MMM HH:mm").format(new Date());
            adapter = new VehicleListAdapter(activity, lastUpdated, vehicles);
            adapter.setOnVehicleClickListener(this);
            // A new adapter replaces any filtered or sorted view with the freshly loaded list.
            recyclerView.setAdapter(adapter);
            this.vehicles = vehicles;
        }
    }

    private void loadVehicles(final boolean showProgress) {

        FragmentActivity activity = getActivity();
        if (activity != null) {

            // a null message loads without showing the progress dialog
            String loadingMessage = showProgress ? "Please wait..." : null;
            // The loader gets the user's token and a callback; it is then passed to request
            // together with the loading message.
            VehicleListLoader loader = new VehicleListLoader(activity, FleetApplication.getUserToken(), new ResultCallback<VehicleListResponse>() {
                @Override
                public void onResult(VehicleListResponse response) {

                    // The progress dialog and the refresh spinner are hidden on every outcome. A
                    // null response means no reply, so the connection error is shown.
                    hideProgress();
                    swipeRefreshLayout.setRefreshing(false);

                    // Three outcomes: success shows the vehicles, a server failure shows the
                    // server's message, and no response shows the connection error text.
                    if (response != null) {

                        if (response.success) {
                            showVehicles(response.vehicles);
                        } else {
                            showError(response.message);
                        }
                    } else {
                        showError(getString(R.string.error_internet_connection_msg));
                    }
                }
            });
            request(loadingMessage, loader);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu so only this fragment's items appear.
        menu.clear();
        inflater.inflate(R.menu.menu_vehicle_list, menu);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.search_action);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        ComponentName componentName = getActivity().getComponentName();
        // The search configuration is looked up for the hosting activity's component.
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(componentName);
        searchView.setSearchableInfo(searchableInfo);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every keystroke collapses the bottom sheet and filters again; returning false
                // leaves SearchView's default handling in place.
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                filterVehicles(s);
                return false;
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Collapses the bottom sheet whenever the options menu is about to be shown.
        collapseBottomSheet();
    }

    public void hideBottomBar() {
        // Moving the bar down by its own height places it just below its resting position; hiding
        // accelerates out, and showBottomBar decelerates back to zero.
        bottomBar.animate().translationY(bottomBar.getHeight()).setInterpolator(new AccelerateInterpolator(2));
    }

    public void showBottomBar() {
        bottomBar.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item collapses the bottom sheet, and returning true marks the selection as
        // handled.
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        return true;
    }

    /**
     * Case-insensitive substring match on the registration number: "ab" matches "KAB123", and an
     * empty keyword keeps every vehicle. The filtered list is not stored, so a later sort works on
     * the full list.
     */
    private void filterVehicles(String keyword) {
        if (vehicles != null) {
            List<VehicleData> filteredList = new ArrayList<>();
            for (VehicleData vehicle : vehicles) {
                String regNo = vehicle.registrationNo;
                if (regNo.toLowerCase().contains(keyword.toLowerCase())) {
                    filteredList.add(vehicle);
                }
            }
            adapter = new VehicleListAdapter(getActivity(), lastUpdated, filteredList);
            adapter.setOnVehicleClickListener(this);
            recyclerView.setAdapter(adapter);
        }
    }

    public boolean isBottomSheetExpanded() {
        // Also returns false before the view is created, while bottomSheet is still null.
        return bottomSheet != null && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public void collapseBottomSheet() {
        if (this.bottomSheet != null) {
            this.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public void onVehicleClick(VehicleData data) {
        // Expands the action sheet, shows the tapped vehicle's registration number and remembers
        // it for the action buttons.
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        regNoTextView.setText(data.registrationNo);
        this.selectedVehicle = data;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSorting:
                if (vehicles != null) {
                    // Sorts the stored list in the direction held in the tag, then flips the tag:
                    // the first click sorts ascending and the next one descending.
                    boolean ascending = (boolean) sortTextView.getTag();
                    Collections.sort(vehicles, new VehicleComparator(ascending));
                    sortTextView.setTag(!ascending);

                    adapter = new VehicleListAdapter(getActivity(), lastUpdated, vehicles);
                    adapter.setOnVehicleClickListener(this);
                    recyclerView.setAdapter(adapter);
                }
                break;

            case R.id.tvRefresh:
                loadVehicles(true);
                break;

            case R.id.vehicle_on_map_button: {
                Intent intent = new Intent(getActivity(), VehicleLocationActivity.class);
                intent.putExtra("ARG_VEHICLE_DATA", selectedVehicle);
                startActivity(intent);
                break;
            }

            case R.id.notification_button: {
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                intent.putExtra("ARG_VEHICLE_DATA", selectedVehicle);
                startActivity(intent);
                break;
            }

            case R.id.call_to_driver_button: {
                Intent intent = new Intent(Intent.ACTION_CALL);
                // ACTION_CALL places the call directly rather than opening the dialer, and the
                // platform requires the CALL_PHONE permission for it.
                intent.setData(Uri.parse("tel:" + selectedVehicle.driverMobile));
                startActivity(intent);
                break;
            }

            case R.id.route_playback_button: {
                Intent intent = new Intent(getActivity(), RouteFilterActivity.class);
                intent.putExtra("ARG_VEHICLE_DATA", selectedVehicle);
                startActivity(intent);
                break;
            }

            case R.id.kilometer_summary_button: {
                Intent intent = new Intent(getActivity(), KMSummaryVehicleActivity.class);
                intent.putExtra("ARG_VEHICLE_DATA", selectedVehicle);
                startActivity(intent);
                break;
            }

            case R.id.share_location_button: {
                // Builds a plain-text message with the registration number, location, driver
                // mobile and a map link made from the vehicle's latitude and longitude, then
                // offers it to any app that accepts text.
                String shareLocation =
                        "Vehicle Name - " + selectedVehicle.registrationNo
                                + "\nLocation - " + selectedVehicle.currentLocation
                                + "\nMobile - " + selectedVehicle.driverMobile
                                + "\nMap - http://maps.google.com/maps?q=loc:" + selectedVehicle.latitude + "," + selectedVehicle.longitude;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareLocation);
                startActivity(sharingIntent);
                break;
            }

            case R.id.parent_notification_button: {
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                // The extra flag tells MessageActivity to open in its parent notification mode.
                intent.putExtra("ARG_VEHICLE_DATA", selectedVehicle)
                        .putExtra("ARG_IS_FOR_PARENT_NOTIFACTION", true);
                startActivity(intent);
                break;
            }

            case R.id.report_button: {
                Intent intent = new Intent(getActivity(), EventLogFilterActivity.class);
                intent.putExtra("ARG_VEHICLE_DATA", selectedVehicle);
                startActivity(intent);
                break;
            }

            case R.id.vehicle_info_button: {
                Intent intent = new Intent(getActivity(), VehicleInfoActivity.class);
                intent.putExtra("ARG_VEHICLE_DATA", selectedVehicle);
                startActivity(intent);
                break;
            }

            case R.id.cancel_button: {
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Orders vehicles by registration number using String.compareTo, which is case-sensitive and
     * character by character: in ascending order "B10" comes before "B9" because '1' sorts before
     * '9'.
     */
    class VehicleComparator implements Comparator<VehicleData> {

        private boolean ascending;

        VehicleComparator(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public int compare(VehicleData o1, VehicleData o2) {
            return compareVehicles(o1, o2);
        }

        public int compareVehicles(final VehicleData vehicle1, final VehicleData vehicle2) {
            // Descending order is produced by swapping the operands rather than negating the
            // result.
            return ascending
                    ? vehicle1.registrationNo.compareTo(vehicle2.registrationNo)
                    : vehicle2.registrationNo.compareTo(vehicle1.registrationNo);
        }
    }
}
