/*
 * Drives DashboardActivity and SelectCompanyActivity against the local fleet server that
 * AppTestCase starts with fleet.json. Each test signs in as "admin" or "pupil" and launches the
 * activity. Drawer items are chosen through select, which fires the menu action, turns the main
 * looper and returns the fragment in the dashboard container. The expected values, such as vehicle
 * numbers, distances, driver mobiles and company names, come from the data the server serves. The
 * push, logout and offline tests also check the broadcast path into PushReceiver, the server's
 * device record, and the stored sign-in.
 */
package com.galvitia.gps;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvitia.gps.activity.DashboardActivity;
import com.galvitia.gps.activity.LoginActivity;
import com.galvitia.gps.activity.SelectCompanyActivity;
import com.galvitia.gps.fragment.AboutUsFragment;
import com.galvitia.gps.fragment.AllVehiclesMapFragment;
import com.galvitia.gps.fragment.DriverListFragment;
import com.galvitia.gps.fragment.KmSummaryFragment;
import com.galvitia.gps.fragment.NotificationFragment;
import com.galvitia.gps.fragment.VehicleListFragment;
import com.galvitia.gps.loaders.BaseLoader;
import com.galvitia.gps.util.PreferenceHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard, its drawer's screens, push, logout, no network. */
public class DashboardTest extends AppTestCase {

    /**
     * JUnit builds a new instance for each test, so these are fresh per test. prefs reads the same
     * store that signIn and the app write to.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = new PreferenceHelper(app);

    @Test
    public void dashboardShowsCompanyAndLogoAndEachDrawerItemOpensItsScreen() throws Exception {
        signIn("admin");
        // "logo.png" is the file AppTestCase copies into the server's data folder.
        prefs.put("cmp_logo", "logo.png");
        prefs.commit();
        final boolean[] fetched = {false};
        // Loading the logo URL once and waiting for success makes the test fail here, instead of
        // at the background image, if the server cannot serve it.
        Picasso.get().load(BaseLoader.baseUrl + "img/schools/logo.png").fetch(new Callback() {
            public void onSuccess() { fetched[0] = true; }
            public void onError(Exception e) { }
        });
        waitFor(() -> fetched[0]);

        DashboardActivity activity = launch(DashboardActivity.class, new Intent());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The drawer header shows the admin's company name as the server returns it.
        assertEquals("Zeta School", ((TextView) nav.getHeaderView(0).findViewById(R.id.user_name)).getText().toString());
        ImageView background = activity.findViewById(R.id.background_image_view);
        waitFor(() -> background.getDrawable() != null);
        assertTrue(shown(activity) instanceof VehicleListFragment);

        // These are parallel arrays: item i must open screens[i]. The list ends with the vehicle
        // list, so the dashboard is back on its first screen afterwards.
        int[] items = {R.id.nav_map_view, R.id.nav_kms_summary, R.id.nav_driver_list, R.id.nav_notification, R.id.nav_about_us, R.id.nav_vehiclelist};
        Class<?>[] screens = {AllVehiclesMapFragment.class, KmSummaryFragment.class, DriverListFragment.class, NotificationFragment.class, AboutUsFragment.class, VehicleListFragment.class};
        for (int i = 0; i < items.length; i++) {
            Fragment screen = select(activity, items[i]);
            assertEquals(screens[i], screen.getClass());
        }
        select(activity, R.id.nav_about_us);
        // The About screen's text is read from the second child of its root view group.
        assertTrue(((TextView) ((android.view.ViewGroup) shown(activity).getView()).getChildAt(1)).getText().toString().startsWith("Fleet tracking"));

        // The support item opens no fragment; it starts an email chooser with a message/rfc822
        // intent inside, and nextStarted takes it off the started-activity queue.
        select(activity, R.id.nav_supports);
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        select(activity, R.id.nav_driver_list);
        // Back from the drivers screen returns to the vehicle list instead of leaving the
        // activity.
        activity.onBackPressed();
        waitFor(() -> shown(activity) instanceof VehicleListFragment);
    }

    @Test
    public void studentDoesNotSeeKmSummaryAndDrivers() throws Exception {
        signIn("pupil");
        DashboardActivity activity = launch(DashboardActivity.class, new Intent());
        // The student's items are hidden, not removed, so findItem still returns them and
        // isVisible can be checked.
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.nav_kms_summary).isVisible());
        assertFalse(menu.findItem(R.id.nav_driver_list).isVisible());
        assertTrue(menu.findItem(R.id.nav_map_view).isVisible());
    }

    @Test
    public void allVehiclesMapMarksEachVehicleAndSetsTheMapType() throws Exception {
        signIn("admin");
        DashboardActivity activity = launch(DashboardActivity.class, new Intent());
        Fragment screen = select(activity, R.id.nav_map_view);
        GoogleMap map = ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.vehicle_location_map)).getMap();
        // The data holds two vehicles. Markers are checked in the order the screen adds them, so
        // KA01BB0002 comes first, and its latitude is compared to within 1e-9.
        waitFor(() -> map.getMarkers().size() == 2);
        assertEquals("KA01BB0002", map.getMarkers().get(0).getTitle());
        assertEquals(12.92, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals("KA01AA0001", map.getMarkers().get(1).getTitle());

        Spinner mapType = screen.getView().findViewById(R.id.map_type_spinner);
        // Spinner position 1 must map to the satellite map type; waitFor lets the selection
        // callback run.
        mapType.setSelection(1);
        waitFor(() -> map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE);
    }

    @Test
    public void companyKmSummaryListsEachVehicleForEachPeriod() throws Exception {
        signIn("admin");
        DashboardActivity activity = launch(DashboardActivity.class, new Intent());
        Fragment screen = select(activity, R.id.nav_kms_summary);
        ViewPager pager = screen.getView().findViewById(R.id.fragment_km_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        String[] titles = {"Today", "Yesterday", "Week", "Month"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
            // instantiateItem returns the fragment for tab i. The wait lasts until its list has an
            // adapter and two laid-out rows, one per vehicle.
            final RecyclerView list = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView().findViewById(R.id.summary_recycler_view);
            waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
            assertEquals("KA01BB0002", text(list.getChildAt(0), R.id.vehicle_number_text_view));
            // Only the Today and Yesterday distances are checked; the other tabs check the row
            // order only.
            if (i == 0) assertEquals("2.22km", text(list.getChildAt(0), R.id.distance_text_view));
            if (i == 1) assertEquals("6.67km", text(list.getChildAt(0), R.id.distance_text_view));
        }
    }

    @Test
    public void driversListsTheCompanysDriversWithTheirMobiles() throws Exception {
        signIn("admin");
        DashboardActivity activity = launch(DashboardActivity.class, new Intent());
        Fragment screen = select(activity, R.id.nav_driver_list);
        ListView list = screen.getView().findViewById(R.id.fragment_driver_list_view);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // getView builds the second row directly from the adapter, without needing the list to lay
        // it out.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Driver Two", text(row, R.id.driver_cell_name));
        assertEquals("+912222", text(row, R.id.driver_cell_mobile));
    }

    @Test
    public void pushMessagesAreListedNewestFirstAndTheNotificationOpensThem() throws Exception {
        signIn("admin");
        // Each broadcast reaches PushReceiver through the manifest. The one-turn waitFor lets the
        // receiver run before the next message is sent, so the messages are stored in order.
        for (String message : new String[]{"Bus left school", "Bus reached stop 3"}) {
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                    .setPackage(app.getPackageName()).putExtra("message", message));
            waitFor(() -> true);
        }
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // There are two notifications because their ids, 1 and 2, differ.
        assertEquals(2, posted.size());
        // The saved intent of the later notification is used; both carry the same extras.
        Intent open = shadowOf(posted.get(1).contentIntent).getSavedIntent();

        DashboardActivity activity = launch(DashboardActivity.class, open);
        // The ARG_COMING_FROM extra makes the dashboard open the notification screen instead of
        // the vehicle list.
        waitFor(() -> shown(activity) instanceof NotificationFragment);
        ListView list = shown(activity).getView().findViewById(R.id.activity_message_message_list_view);
        assertEquals(2, list.getAdapter().getCount());
        // The newest message is listed first, so the second broadcast is at position 0.
        assertEquals("Bus reached stop 3", text(list.getAdapter().getView(0, null, list), R.id.message_text_view));
        assertEquals("Bus left school", text(list.getAdapter().getView(1, null, list), R.id.message_text_view));
    }

    @Test
    public void logoutTurnsTheDeviceOffClearsTheSignInAndOpensSignIn() throws Exception {
        signIn("admin");
        DashboardActivity activity = launch(DashboardActivity.class, new Intent());
        select(activity, R.id.nav_logout);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The server keeps the device under "device-1", the ANDROID_ID that AppTestCase set, and
        // logout must set its status to "false".
        assertEquals("false", server.devices().get("device-1").get("status"));
        assertEquals("", prefs.get("user_details", ""));
        assertNull(FleetApplication.getUserToken());

        signIn("admin");
        DashboardActivity again = launch(DashboardActivity.class, new Intent());
        // With the server stopped, the logout request fails. The activity must stay open, show the
        // connection toast and keep the stored sign-in with its token. AppTestCase's stopServer
        // ignores the IllegalStateException from stopping a second time.
        server.stop();
        select(again, R.id.nav_logout);
        waitFor(() -> app.getString(R.string.error_internet_connection_msg).equals(toast()));
        assertFalse(again.isFinishing());
        assertTrue(prefs.get("user_details", "").contains("token"));
    }

    @Test
    public void withoutNetworkAScreenShowsTheConnectionDialog() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, AppUtils.isNetworkAvailable returns false, so the screen shows
        // the dialog instead of loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SelectCompanyActivity activity = launch(SelectCompanyActivity.class, new Intent(Intent.ACTION_MAIN));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("No connection", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        // No company list was loaded, so the spinner never gets an adapter.
        assertNull(((Spinner) activity.findViewById(R.id.spinner_company)).getAdapter());
    }

    private static Fragment shown(DashboardActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_dashboard_container);
    }

    /**
     * performIdentifierAction runs the drawer's item listener, and the looper turn lets the
     * fragment transaction commit before the shown fragment is read.
     */
    private static Fragment select(DashboardActivity activity, int item) throws Exception {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        waitFor(() -> true);
        return shown(activity);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
