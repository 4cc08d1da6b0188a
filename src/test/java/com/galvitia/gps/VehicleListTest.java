/*
 * Exercises the dashboard's vehicle list and the bottom sheet that tapping a row opens. The first
 * test follows one signed-in session through reloads by button and by swipe, the sort toggle, the
 * search box, and each sheet button, checking the screen or intent it starts. The second test
 * signs in as three users in turn and checks which sheet buttons are shown for each. The helpers
 * read text from the list's child views; child 0 is the header showing the update time, and
 * vehicle rows start at child 1.
 */
package com.galvitia.gps;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.galvitia.gps.activity.DashboardActivity;
import com.galvitia.gps.activity.EventLogFilterActivity;
import com.galvitia.gps.activity.KMSummaryVehicleActivity;
import com.galvitia.gps.activity.MessageActivity;
import com.galvitia.gps.activity.RouteFilterActivity;
import com.galvitia.gps.activity.VehicleInfoActivity;
import com.galvitia.gps.activity.VehicleLocationActivity;
import com.galvitia.gps.fragment.VehicleListFragment;
import com.galvitia.gps.loaders.BaseLoader;
import com.galvitia.gps.model.VehicleData;

import org.junit.Test;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The vehicle list and its bottom sheet. */
public class VehicleListTest extends AppTestCase {

    @Test
    public void vehicleListReloadsSortsSearchesAndItsSheetActsOnTheTappedVehicle() throws Exception {
        signIn("admin");
        DashboardActivity activity = launch(DashboardActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.activity_dashboard_recycle_view);
        // Three children are the header and the two vehicles of the admin's company.
        waitFor(() -> list.getChildCount() == 3);
        // The header shows the time of the last load, formatted as day, month, hour and minute.
        assertEquals(new SimpleDateFormat("dd MMM HH:mm").format(new Date()), header(list));
        // Before any sorting, KA01BB0002 is listed ahead of KA01AA0001.
        assertEquals("KA01BB0002", regNo(list, 1));
        assertEquals("KA01AA0001", regNo(list, 2));

        assertEquals("Depot", place(list, 2));

        // The server moves the vehicle to the Gate 12 seconds on, and to the Yard after 16.
        Thread.sleep(Math.max(0, live + 12000 - System.currentTimeMillis()));
        click(activity, R.id.tvRefresh);
        waitFor(() -> "Gate".equals(place(list, 2)));

        Thread.sleep(Math.max(0, live + 16000 - System.currentTimeMillis()));
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        // setRefreshing does not call the refresh listener, so the private mListener field is read
        // by reflection and called as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Waits for both the new place and the spinner to stop, so the reload has finished before
        // the next step.
        waitFor(() -> "Yard".equals(place(list, 2)) && !swipe.isRefreshing());

        // The sort control toggles: the first tap puts KA01AA0001 first and the second puts
        // KA01BB0002 back first.
        click(activity, R.id.tvSorting);
        waitFor(() -> "KA01AA0001".equals(regNo(list, 1)));
        click(activity, R.id.tvSorting);
        waitFor(() -> "KA01BB0002".equals(regNo(list, 1)));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search_action).getActionView();
        // The lower-case query "aa0" still matches KA01AA0001, leaving the header and one row;
        // clearing the query brings back both rows.
        search.setQuery("aa0", false);
        waitFor(() -> list.getChildCount() == 2 && "KA01AA0001".equals(regNo(list, 1)));
        search.setQuery("", false);
        waitFor(() -> list.getChildCount() == 3);

        // Child 1 is KA01BB0002 again after the second sort tap, so the sheet must show that
        // registration.
        list.getChildAt(1).performClick();
        VehicleListFragment fragment = (VehicleListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_dashboard_container);
        waitFor(fragment::isBottomSheetExpanded);
        assertEquals("KA01BB0002", ((TextView) activity.findViewById(R.id.vehicle_reg_no_text_view)).getText().toString());

        // buttons and screens are parallel arrays: button i must start screens[i], passing the
        // tapped vehicle under ARG_VEHICLE_DATA.
        int[] buttons = {R.id.vehicle_on_map_button, R.id.notification_button, R.id.route_playback_button,
                R.id.kilometer_summary_button, R.id.report_button, R.id.vehicle_info_button, R.id.parent_notification_button};
        Class<?>[] screens = {VehicleLocationActivity.class, MessageActivity.class, RouteFilterActivity.class,
                KMSummaryVehicleActivity.class, EventLogFilterActivity.class, VehicleInfoActivity.class, MessageActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            Intent intent = nextStarted(activity);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals("KA01BB0002", ((VehicleData) intent.getSerializableExtra("ARG_VEHICLE_DATA")).registrationNo);
            // Both notification buttons open MessageActivity; only the parent one sets
            // ARG_IS_FOR_PARENT_NOTIFACTION to true.
            assertEquals(buttons[i] == R.id.parent_notification_button, intent.getBooleanExtra("ARG_IS_FOR_PARENT_NOTIFACTION", false));
        }

        click(activity, R.id.share_location_button);
        Intent share = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text carries a map link built from the vehicle's latitude and longitude.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Map - http://maps.google.com/maps?q=loc:12.92,77.6"));

        click(activity, R.id.call_to_driver_button);
        Intent call = nextStarted(activity);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call intent dials the driver's mobile number from the vehicle data.
        assertEquals("tel:+911111", call.getDataString());

        click(activity, R.id.cancel_button);
        waitFor(() -> !fragment.isBottomSheetExpanded());

        // With the loader pointed at another address, the wait passes only once the refresh
        // spinner stops, whatever the reload's outcome.
        BaseLoader.baseUrl = "http://127.0.0.1:1/";
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void sheetButtonsFollowTheCompanyTypeAndTheRole() throws Exception {
        // The five buttons a pupil must not see; the map button stays visible for every user.
        int[] studentHidden = {R.id.route_playback_button, R.id.kilometer_summary_button, R.id.report_button,
                R.id.share_location_button, R.id.parent_notification_button};
        assertEquals(View.VISIBLE, sheet("admin").findViewById(R.id.parent_notification_button).getVisibility());
        // Clears the user details held by FleetApplication before another user signs in, so each
        // dashboard is checked against one user.
        FleetApplication.setUserDetails(null);
        DashboardActivity freight = sheet("freight");
        assertEquals(View.GONE, freight.findViewById(R.id.parent_notification_button).getVisibility());
        assertEquals(View.VISIBLE, freight.findViewById(R.id.route_playback_button).getVisibility());
        FleetApplication.setUserDetails(null);
        DashboardActivity pupil = sheet("pupil");
        for (int id : studentHidden) assertEquals(View.GONE, pupil.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, pupil.findViewById(R.id.vehicle_on_map_button).getVisibility());
    }

    /**
     * Signs in as the given user and returns a fresh dashboard; the sheet's buttons are read from
     * its views without the sheet being opened.
     */
    private DashboardActivity sheet(String user) {
        signIn(user);
        return launch(DashboardActivity.class, new Intent());
    }

    private static String place(RecyclerView list, int row) {
        // Row 0 is the header, so callers pass 1 or more.
        return ((TextView) list.getChildAt(row).findViewById(R.id.vehicle_info_cell_location_textview)).getText().toString();
    }

    private static String header(RecyclerView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.header_vehicle_list_update_time_textview)).getText().toString();
    }

    private static String regNo(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.vehical_registration_number_text_view)).getText().toString();
    }
}
