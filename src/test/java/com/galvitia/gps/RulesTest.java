/*
 * Checks single rules the screens depend on, mostly below the UI: loaders started together through
 * executeRequest, zero distance for a repeated fix, the vehicle adapter's row count,
 * TimelineView's drawn lines, and FleetApplication's cached sign-in. Each test runs with the
 * AppTestCase server and the static state it resets, though only the loader and sign-in tests make
 * requests.
 */
package com.galvitia.gps;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;

import com.galvitia.gps.activity.SelectCompanyActivity;
import com.galvitia.gps.adapter.VehicleListAdapter;
import com.galvitia.gps.customviews.TimelineView;
import com.galvitia.gps.loaders.CompanyListLoader;
import com.galvitia.gps.model.VehicleData;
import com.galvitia.gps.response.login.LoginResponse;
import com.galvitia.gps.util.GeoUtils;
import com.galvitia.gps.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The rules the screens rest on: loaders started together each deliver (the KM summary's four tabs,
 * sign-in's device registration and vehicle fetch), playback's distance, the list's rows, the
 * timeline's lines, the stored sign-in and its clearing.
 */
public class RulesTest extends AppTestCase {

    @Test
    public void loadersStartedTogetherEachDeliver() throws Exception {
        SelectCompanyActivity activity = launch(SelectCompanyActivity.class, new Intent(Intent.ACTION_MAIN));
        final List<String> delivered = new ArrayList<>();
        // Two loaders are started back to back. The test passes only if both callbacks run within
        // waitFor's 10 s; their order is not checked.
        activity.executeRequest(null, new CompanyListLoader(activity, result -> delivered.add("first")));
        activity.executeRequest(null, new CompanyListLoader(activity, result -> delivered.add("second")));
        waitFor(() -> delivered.size() == 2);
    }

    @Test
    public void aRepeatedFixIsNoDistanceAndAListWithoutHeaderTextHasOnlyVehicleRows() {
        // Identical points must give exactly 0, since the delta is 0.
        assertEquals(0, GeoUtils.distanceKm(12.55, 77.6, 12.55, 77.6), 0);
        List<VehicleData> vehicles = Arrays.asList(new VehicleData(), new VehicleData());
        // With null header text the adapter adds no header row, so its count equals the two
        // vehicles.
        assertEquals(2, new VehicleListAdapter(RuntimeEnvironment.getApplication(), null, vehicles).getItemCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void timelineRowsDrawTheLinesTheirPlaceCalls() {
        // Count 1 is checked before position, so position 0 of 1 is ONLY_ONE, not START.
        assertEquals(TimelineView.ONLY_ONE, TimelineView.getTimeLineViewType(0, 1));
        assertEquals(TimelineView.START, TimelineView.getTimeLineViewType(0, 3));
        assertEquals(TimelineView.NORMAL, TimelineView.getTimeLineViewType(1, 3));
        assertEquals(TimelineView.END, TimelineView.getTimeLineViewType(2, 3));

        // {type, line above, line below}
        int[][] rows = {{TimelineView.START, 0, 1}, {TimelineView.NORMAL, 1, 1}, {TimelineView.END, 1, 0}, {TimelineView.ONLY_ONE, 0, 0}};
        for (int[] row : rows) {
            // For a 40×100 view the centre is (20,50) and the radius is min(40,100)/4 = 10. The
            // marker covers x 10–30 and y 40–60, the upper line runs from y 0 to 40 and the lower
            // line from y 60 to 100. Pixel (20,3) lies on the upper line, (20,97) on the lower one
            // and (20,50) in the marker.
            TimelineView view = new TimelineView(RuntimeEnvironment.getApplication(), null);
            view.initLine(row[0]);
            view.setMarker(new ColorDrawable(0xff1565c0));
            view.layout(0, 0, 40, 100);
            Bitmap bitmap = Bitmap.createBitmap(40, 100, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // A new ARGB_8888 bitmap starts with all pixels 0, so a non-zero pixel means a line
            // was drawn there.
            assertEquals("line above, type " + row[0], row[1] == 1, bitmap.getPixel(20, 3) != 0);
            assertEquals("line below, type " + row[0], row[2] == 1, bitmap.getPixel(20, 97) != 0);
            // The marker's colour must be at the centre for every type.
            assertEquals(0xff1565c0, bitmap.getPixel(20, 50));
        }
    }

    @Test
    public void storedSignInReadsBackUntilItIsCleared() {
        // AppTestCase's stopServer cleared the cached token and details after the previous test,
        // so each test starts with none.
        assertNull(FleetApplication.getUserToken());
        assertNull(FleetApplication.getUserDetails());

        LoginResponse response = signIn("pupil");
        assertEquals(response.token, FleetApplication.getUserToken());
        // The pupil account's details read back as a student, period 1, in a SCHOOL company.
        assertEquals("student", FleetApplication.getUserDetails().roleTitle);
        assertEquals(1, FleetApplication.getUserDetails().period);
        assertEquals("SCHOOL", FleetApplication.getUserDetails().company.type);

        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        // Removing the stored sign-in does not clear the cached token; it stays until
        // setUserToken(null), as the next assertion shows.
        prefs.remove("user_details");
        prefs.commit();
        assertEquals(response.token, FleetApplication.getUserToken());
        FleetApplication.setUserToken(null);
        FleetApplication.setUserDetails(null);
        assertNull(FleetApplication.getUserToken());
        assertNull(FleetApplication.getUserDetails());
    }
}
