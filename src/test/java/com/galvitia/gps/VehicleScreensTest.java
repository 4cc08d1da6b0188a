/*
 * Exercises the screens the vehicle list's bottom sheet opens: vehicle info, live tracking, route
 * filter and playback, event log filter and timeline, notifications and the daily distance chart.
 * forVehicle signs in as admin and fetches the first vehicle directly from VehicleListLoader, so
 * each screen starts with the same vehicle under ARG_VEHICLE_DATA. The filter tests fill dates
 * through the real picker dialogs using setRange, pick and confirm, so validation sees what a
 * person could enter. The map helpers read markers, polylines and camera from the map inside the
 * screen's map fragment. The text helpers read labels from the screen, or build a list row from
 * its adapter.
 */
package com.galvitia.gps;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.galvitia.gps.activity.EventLogFilterActivity;
import com.galvitia.gps.activity.KMSummaryVehicleActivity;
import com.galvitia.gps.activity.MessageActivity;
import com.galvitia.gps.activity.RouteFilterActivity;
import com.galvitia.gps.activity.VehicleInfoActivity;
import com.galvitia.gps.activity.VehicleLocationActivity;
import com.galvitia.gps.activity.VehiclePlayRouteActivity;
import com.galvitia.gps.loaders.VehicleListLoader;
import com.galvitia.gps.model.VehicleData;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/** The screens the vehicle list's bottom sheet opens. */
public class VehicleScreensTest extends AppTestCase {

    /**
     * The vehicle's latest position as served, used for markers, the camera target and the
     * playback end point.
     */
    private static final LatLng NEWEST = new LatLng(12.92, 77.6);

    @Test
    public void vehicleInfoShowsItsDetailsAndAMarkerAtTheVehicle() throws Exception {
        VehicleInfoActivity activity = launch(VehicleInfoActivity.class, forVehicle());
        assertEquals("KA01BB0002", text(activity, R.id.activity_info_vehicle_name));
        assertEquals("Driver One", text(activity, R.id.activity_info_drive_name_text_view));
        assertEquals("+911111", text(activity, R.id.activity_info_mobile_no_text_view));
        assertEquals("25", text(activity, R.id.activity_info_speed_text_view));
        GoogleMap map = map(activity, R.id.location_info_map);
        assertEquals(1, map.getMarkers().size());
        // The single marker and the camera target both sit on the latest position.
        assertEquals(NEWEST, map.getMarkers().get(0).getPosition());
        assertEquals(NEWEST, map.getCameraPosition().target);
    }

    @Test
    public void liveTrackDrawsTheNewestPositionAndFetchesTheNextEveryThirtySeconds() throws Exception {
        // Built through an ActivityController rather than launch, so the test can pause and resume
        // the screen.
        ActivityController<VehicleLocationActivity> controller = Robolectric.buildActivity(VehicleLocationActivity.class, forVehicle()).setup();
        VehicleLocationActivity activity = controller.get();
        GoogleMap map = map(activity, R.id.location_map);
        waitFor(() -> map.getMarkers().size() == 1);
        assertEquals(NEWEST, map.getMarkers().get(0).getPosition());
        // The first fetch gives a route with a single point.
        assertEquals(1, map.getPolylines().get(0).getPoints().size());
        assertEquals("KA01BB0002", text(activity, R.id.activity_vehicle_location_vehicle_no_text_view));
        assertEquals("25", text(activity, R.id.activity_vehicle_location_speed_text_view));
        assertEquals("12.92", text(activity, R.id.activity_vehicle_location_latitute_text_view));
        // The shown time equals now, to the minute, so the latest position is stamped with the
        // current time.
        assertEquals(new SimpleDateFormat("dd MMM yyyy HH:mm").format(new Date(now)), text(activity, R.id.activity_vehicle_location_time_text_view));

        // A fetch ending while paused schedules none.
        controller.pause();
        // Calls the private fetchVehicleStatus with the arguments false and 1 while the screen is
        // paused. The fetch still adds a second marker, but no refreshTimer is set, so no further
        // fetch is scheduled while paused.
        ReflectionHelpers.callInstanceMethod(activity, "fetchVehicleStatus", from(boolean.class, false), from(int.class, 1));
        waitFor(() -> map.getMarkers().size() == 2);
        assertNull(ReflectionHelpers.getField(activity, "refreshTimer"));
        controller.resume();
        // Two more fetches must land after resume; the longer wait leaves room for the scheduled
        // one.
        waitFor(45, () -> map.getMarkers().size() == 4);
        // The fourth marker is at a position newer than NEWEST, with speed 35, and the newest
        // polyline joins all four points.
        assertEquals(new LatLng(12.93, 77.6), map.getMarkers().get(3).getPosition());
        Polyline route = map.getPolylines().get(map.getPolylines().size() - 1);
        assertEquals(4, route.getPoints().size());
        assertEquals("35", text(activity, R.id.activity_vehicle_location_speed_text_view));
        // Runs the rest of the lifecycle so the screen is paused, stopped and destroyed once the
        // checks are done.
        controller.pause().stop().destroy();
    }

    @Test
    public void routeFilterRefusesBadRangesAndPlaybackMovesAlongTheRoute() throws Exception {
        RouteFilterActivity filter = launch(RouteFilterActivity.class, forVehicle());
        // With no dates picked, the start date is the first thing checked.
        click(filter, R.id.search_button);
        assertEquals("Please select start date", toast());

        // Start now with end 10 minutes (600000 ms) earlier trips the order check.
        setRange(filter, now, now - 600000);
        click(filter, R.id.search_button);
        assertEquals("Start date and time should be less than end date and time", toast());
        // Four days (4 x 86400000 ms) is beyond the three-day limit.
        setRange(filter, now - 4 * 86400000L, now);
        click(filter, R.id.search_button);
        assertEquals("Gap of start and end date should not be more than 3.", toast());
        // A range starting one hour ahead and ending 70 minutes ahead passes the order and gap
        // checks, then fails because the start is in the future.
        setRange(filter, now + 3600000, now + 4200000);
        click(filter, R.id.search_button);
        assertEquals("Start date and time should not be from future date and time", toast());

        // A 10-minute range ending now is accepted. The start sent to playback has seconds fixed
        // at 00, because the pickers carry only hour and minute.
        setRange(filter, now - 600000, now);
        click(filter, R.id.search_button);
        Intent playback = nextStarted(filter);
        assertEquals(VehiclePlayRouteActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(new Date(now - 600000)), playback.getStringExtra("ARG_START_TIME_DATA"));

        VehiclePlayRouteActivity activity = launch(VehiclePlayRouteActivity.class, playback);
        GoogleMap map = map(activity, R.id.location_map);
        waitFor(() -> map.getPolylines().size() == 1);
        Polyline route = map.getPolylines().get(0);
        // The route has three points from 12.90 up to NEWEST; marker 0 is the start and marker 1
        // the end.
        assertEquals(3, route.getPoints().size());
        assertEquals(new LatLng(12.90, 77.6), route.getPoints().get(0));
        assertEquals("Start point", map.getMarkers().get(0).getTitle());
        assertEquals("End point", map.getMarkers().get(1).getTitle());
        assertEquals(NEWEST, map.getMarkers().get(1).getPosition());

        // The first tap starts playback, adding the moving vehicle as marker 2 and an event marker
        // as marker 3.
        click(activity, R.id.ivPlay);
        Marker vehicle = map.getMarkers().get(2);
        assertEquals("Ignition on", map.getMarkers().get(3).getTitle());
        // The second tap pauses, so one second of main-looper time leaves the vehicle at the start
        // with 0.00 Km covered.
        click(activity, R.id.ivPlay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(new LatLng(12.90, 77.6), vehicle.getPosition());
        assertEquals("0.00 Km", text(activity, R.id.milage_text_view));

        // The third tap resumes; at the end the distance is the whole route's length and the speed
        // label shows a two-decimal figure.
        click(activity, R.id.ivPlay);
        waitFor(() -> NEWEST.equals(vehicle.getPosition()));
        assertEquals("2.22 Km", text(activity, R.id.milage_text_view));
        assertEquals("46.30", text(activity, R.id.speed_text_view));
    }

    @Test
    public void eventLogFilterOpensTheTimelineOfTheVehiclesEvents() throws Exception {
        EventLogFilterActivity filter = launch(EventLogFilterActivity.class, forVehicle());
        click(filter, R.id.search_button);
        assertEquals("Please select start date", toast());
        setRange(filter, now, now - 600000);
        click(filter, R.id.search_button);
        assertEquals("Start date and time should be less than end date and time", toast());
        // Unlike the route filter, this screen rejects a future end: start 10 minutes ago with end
        // 10 minutes ahead is refused, and no screen is started.
        setRange(filter, now - 600000, now + 600000);
        click(filter, R.id.search_button);
        assertEquals("End date and time should not be from future date and time", toast());
        assertNull(nextStarted(filter));

        // yesterday is now minus one day (1440 x 60000 ms); the range is 5 minutes either side of
        // it.
        long yesterday = now - 1440 * 60000L;
        setRange(filter, yesterday - 300000, yesterday + 300000);
        click(filter, R.id.search_button);
        MessageActivity activity = launch(MessageActivity.class, nextStarted(filter));
        ListView list = activity.findViewById(R.id.activity_message_message_list_view);
        // Two events fall inside the window: Ignition on, stamped two minutes before yesterday,
        // then Ignition off.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Ignition on", text(list, 0, R.id.message_text_view));
        assertEquals(new SimpleDateFormat("dd MMM yyyy HH:mm").format(new Date(yesterday - 120000)), text(list, 0, R.id.time_text_view));
        assertEquals("Ignition off", text(list, 1, R.id.message_text_view));
    }

    @Test
    public void notificationsShowTodaysNoticesAndForParentsTodaysStoppages() throws Exception {
        // Without the parent flag the screen lists today's notices; with it, the same screen lists
        // today's stoppages.
        MessageActivity notices = launch(MessageActivity.class, forVehicle());
        ListView list = notices.findViewById(R.id.activity_message_message_list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Overspeed 70 km/h", text(list, 0, R.id.message_text_view));

        MessageActivity stoppages = launch(MessageActivity.class, forVehicle().putExtra("ARG_IS_FOR_PARENT_NOTIFACTION", true));
        ListView parentList = stoppages.findViewById(R.id.activity_message_message_list_view);
        waitFor(() -> parentList.getAdapter().getCount() == 1);
        assertEquals("Stopped 15 min at Lake Road", text(parentList, 0, R.id.message_text_view));
    }

    @Test
    public void vehicleKmSummaryDrawsOneBarADayLabelledWithItsDate() throws Exception {
        KMSummaryVehicleActivity activity = launch(KMSummaryVehicleActivity.class, forVehicle());
        BarChart chart = activity.findViewById(R.id.chart1);
        waitFor(() -> chart.getData() != null);
        IBarDataSet days = chart.getData().getDataSetByIndex(0);
        // Two bars, one per day with positions: entry 0 is yesterday with 6.67 km and entry 1 is
        // today with 2.22 km, checked to within 0.001.
        assertEquals(2, days.getEntryCount());
        assertEquals(6.67f, days.getEntryForIndex(0).getY(), 0.001f);
        assertEquals(2.22f, days.getEntryForIndex(1).getY(), 0.001f);
        XAxis axis = chart.getXAxis();
        SimpleDateFormat label = new SimpleDateFormat("dd/MM");
        // The axis formatter turns each bar's x value back into its day as dd/MM, so today's label
        // is formatted from now and yesterday's from now minus one day.
        assertEquals(label.format(new Date(now)), axis.getValueFormatter().getFormattedValue(days.getEntryForIndex(1).getX(), axis));
        assertEquals(label.format(new Date(now - 1440 * 60000L)), axis.getValueFormatter().getFormattedValue(days.getEntryForIndex(0).getX(), axis));
    }

    private Intent forVehicle() {
        // Uses the admin's token to run the list request directly rather than through a screen,
        // and takes the first vehicle returned, KA01BB0002 in these tests.
        String token = signIn("admin").token;
        VehicleData vehicle = new VehicleListLoader(RuntimeEnvironment.getApplication(), token, null).request().vehicles.get(0);
        return new Intent().putExtra("ARG_VEHICLE_DATA", vehicle);
    }

    /** Fills the four fields through their pickers, as a person does. */
    private static void setRange(FragmentActivity filter, long start, long end) {
        // Start fields are filled before end fields, each date before its time.
        pick(filter, R.id.activity_route_filter_start_date_text_view, R.id.activity_route_filter_start_date_time_text_view, start);
        pick(filter, R.id.activity_route_filter_end_date_text_view, R.id.activity_route_filter_end_date_time_text_view, end);
    }

    private static void pick(FragmentActivity filter, int dateView, int timeView, long time) {
        // The calendar splits the millisecond time into the picker's fields; seconds are dropped,
        // so 10:37:45 becomes 10:37.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        click(filter, dateView);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Each picker is confirmed before the next field is tapped, so that getLatestDialog
        // returns the dialog just opened.
        confirm(date);
        click(filter, timeView);
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        confirm(clock);
    }

    private static void confirm(Dialog dialog) {
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GoogleMap map(FragmentActivity activity, int id) {
        // Reads the map straight from the map fragment found by its id in the screen's fragment
        // manager.
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMap();
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(ListView list, int row, int id) {
        // Builds the row view from the adapter with no view to reuse, so rows can be read without
        // the list being laid out.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }
}
