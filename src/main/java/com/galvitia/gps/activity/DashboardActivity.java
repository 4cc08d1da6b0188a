/*
 * Hosts the main screen: a navigation drawer whose items swap fragments into one container, plus
 * logout and a support email action. onCreate opens NotificationFragment when the launching intent
 * carries ARG_COMING_FROM true and the vehicle list otherwise, fills the drawer header with the
 * company name from FleetApplication's cached user details, and hides restricted items for the
 * student role. Fragments are swapped with replace and never added to the back stack, so
 * onBackPressed decides for itself where Back goes. Logout clears the saved session and the cached
 * user state before returning to LoginActivity.
 */
package com.galvitia.gps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvitia.gps.FleetApplication;
import com.galvitia.gps.fragment.AboutUsFragment;
import com.galvitia.gps.fragment.AllVehiclesMapFragment;
import com.galvitia.gps.fragment.BaseFragment;
import com.galvitia.gps.fragment.DriverListFragment;
import com.galvitia.gps.fragment.KmSummaryFragment;
import com.galvitia.gps.fragment.NotificationFragment;
import com.galvitia.gps.fragment.VehicleListFragment;
import com.galvitia.gps.loaders.DeviceStatusLoader;
import com.galvitia.gps.loaders.ResultCallback;
import com.galvitia.gps.response.EmptyResponse;
import com.galvitia.gps.util.AppUtils;
import com.galvitia.gps.util.PreferenceHelper;
import com.galvitia.gps.R;

public class DashboardActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    private ViewGroup contentContainer;
    private TextView userNameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // check the intent extras from notification intent
        Bundle extras = getIntent().getExtras();
        // Defaults to false when there are no extras or the key is missing, so a normal launch
        // shows the vehicle list.
        boolean comingFromNotification = false;
        if (extras != null) {
            comingFromNotification = extras.getBoolean("ARG_COMING_FROM", false);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().getItem(0).setChecked(true);
        contentContainer = (ViewGroup) findViewById(R.id.activity_dashboard_container);

        Fragment frg = (comingFromNotification) ? NotificationFragment.newInstance() :
                VehicleListFragment.newInstance();
        showFragment(frg);
        View header = navigationView.getHeaderView(0);
        userNameText = (TextView) header.findViewById(R.id.user_name);
        // getUserDetails reads the stored login JSON when its cache is empty, so this depends on a
        // login having been saved before this screen opens.
        userNameText.setText(FleetApplication.getUserDetails().company.name);

        // If a student just hide kmsummary and driver list menu item
        if (FleetApplication.getUserDetails().roleTitle.equalsIgnoreCase("student"))
            hideRestrictedMenuItems(navigationView);
    }

    /**
     * Send support email.
     */
    private void sendSupportEmail() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email messages; the
        // recipient list is the only extra, so the subject and body are left for the user to
        // write.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"sales@vendor.example"});
        startActivity(Intent.createChooser(intent, null));
    }

    private void showFragment(Fragment frg) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment's class name is used as its tag, and replace drops whatever was in the
        // container, so only one screen fragment is alive there at a time.
        ft.replace(contentContainer.getId(), frg, frg.getClass().getName());
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and does nothing else.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            Fragment frg = getSupportFragmentManager().findFragmentById(contentContainer.getId());
            if (frg != null) {
                if (frg instanceof VehicleListFragment) {
                    VehicleListFragment vehicleListFragment = (VehicleListFragment) frg;
                    // An expanded bottom sheet on the vehicle list is collapsed first, and that
                    // consumes this Back press.
                    if(vehicleListFragment.isBottomSheetExpanded()) {
                        vehicleListFragment.collapseBottomSheet();
                        return;
                    }
                }
                // These four screens return to the vehicle list instead of leaving; any other
                // fragment, such as the vehicle list itself or About Us, falls through to the
                // default Back handling.
                if (frg instanceof AllVehiclesMapFragment || frg instanceof KmSummaryFragment ||
                        frg instanceof NotificationFragment || frg instanceof DriverListFragment) {
                    showFragment(new VehicleListFragment());
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Makes a hit to the DeviceStatusLoader for LogOut
     */
    private void logout(){
        // The loader is given the current token and this device's id, and its callback decides
        // whether the session is cleared.
        executeRequest(null, new DeviceStatusLoader(this, FleetApplication.getUserToken(),
                AppUtils.getDeviceId(this), new ResultCallback<EmptyResponse>() {
            @Override
            public void onResult(EmptyResponse emptyResponse) {
                hideProgress();
                // A null response is taken as a failed request: nothing is cleared and the user
                // stays logged in, seeing a connection error toast.
                if(emptyResponse != null){
                    PreferenceHelper preferenceHelper = new PreferenceHelper(DashboardActivity.this);
                    preferenceHelper.remove("session_id");
                    preferenceHelper.remove("user_details");
                    // Both preference keys are removed before the static cache is nulled, so a
                    // later getUserToken or getUserDetails cannot reload the old session from
                    // preferences.
                    preferenceHelper.commit();
                    FleetApplication.setUserToken(null);
                    FleetApplication.setUserDetails(null);
                    Intent intent = new Intent(DashboardActivity.this, LoginActivity.class);
                    startActivity(intent);
                    // finish removes the dashboard so it does not stay beneath the login screen.
                    finish();
                }
                else
                    showToast(getString(R.string.error_internet_connection_msg));
            }
        }));

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        BaseFragment frg = null;
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_logout:
                // Logout returns before closeDrawer, leaving the drawer open while the request
                // runs.
                logout();
                return true;
            case R.id.nav_driver_list:
                frg = DriverListFragment.newInstance();
                break;
            case R.id.nav_kms_summary:
                frg = KmSummaryFragment.newInstance();
                break;
            case R.id.nav_about_us:
                frg = AboutUsFragment.newInstance();
                break;
            case R.id.nav_map_view:
                frg = AllVehiclesMapFragment.newInstance();
                break;
            case R.id.nav_notification:
                frg = NotificationFragment.newInstance();
                break;
            case R.id.nav_vehiclelist:
                frg = VehicleListFragment.newInstance();
                break;
            case R.id.nav_supports:
                // The support item only launches the email chooser and shows no fragment, so frg
                // stays null.
                sendSupportEmail();
                break;
            default:
                // Any item id without a case just shows a placeholder toast.
                showToast("In Development");
                break;
        }
        if (frg != null)
            showFragment(frg);
        closeDrawer();
        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    private void closeDrawer(){
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
    }

    private void hideRestrictedMenuItems(NavigationView navigationView) {
        Menu menu = navigationView.getMenu();
        // Only hides the two items; their ids still have cases in onNavigationItemSelected.
        menu.findItem(R.id.nav_kms_summary).setVisible(false);
        menu.findItem(R.id.nav_driver_list).setVisible(false);
    }
}
