/*
 * First-run screen that lists schools from the server in a spinner and, once one is picked, stores
 * its logo file name under "cmp_logo" and moves to LoginActivity. onCreate checks that preference
 * first, and a non-empty value skips straight to login, so the choice lasts across launches.
 * loadCompanies fetches the list and populateSpinner sorts it and fills the spinner. The submit
 * button maps the spinner position back into the sorted list before loadLogoAndProceed fetches the
 * logo image.
 */
package com.galvitia.gps.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.galvitia.gps.loaders.BaseLoader;
import com.galvitia.gps.loaders.CompanyListLoader;
import com.galvitia.gps.loaders.ResultCallback;
import com.galvitia.gps.model.CompanyInfo;
import com.galvitia.gps.response.CompanyListResponse;
import com.galvitia.gps.util.AppUtils;
import com.galvitia.gps.util.PreferenceHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.galvitia.gps.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectCompanyActivity extends BaseActivity {

    private Spinner companySpinner;
    private Button submitButton;
    /**
     * Sorted by name in place; spinner position p refers to element p - 1, because position 0 is
     * the placeholder.
     */
    private List<CompanyInfo> companies;
    // Picasso holds its target weakly, so the screen keeps it until the logo arrives.
    private Target logoTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_select_company);

        final PreferenceHelper prefs = new PreferenceHelper(this);

        String cmpLogo = prefs.get("cmp_logo", "");
        // The preference is written on submit before the network check in loadLogoAndProceed, so
        // it is set even when that method only shows the offline toast; a later launch then goes
        // straight to login.
        if(!cmpLogo.equalsIgnoreCase("")){
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.setDisplayHomeAsUpEnabled(false); // show back button.
            supportActionBar.setDisplayShowTitleEnabled(false); // show title
            companySpinner = (Spinner) findViewById(R.id.spinner_company);
            submitButton = (Button) findViewById(R.id.submit_button);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position 0 is "Please select", so only higher positions count; with two
                    // schools, position 2 picks companies.get(1).
                    if (companies != null && companySpinner.getSelectedItemPosition() > 0) {
                        prefs.put("cmp_logo", companies.get(companySpinner.getSelectedItemPosition() - 1).logo);
                        prefs.commit();

                        loadLogoAndProceed(view.getContext(), companies.get(companySpinner.getSelectedItemPosition() - 1).logo);
                    } else {
                        showToast("Please select school");
                    }
                }
            });
            loadCompanies();
        }
    }

    /**
     * With a connection, loads the logo from the server's img/schools/ path through Picasso. It
     * goes to LoginActivity and closes this screen whether the image arrives or fails. Without a
     * connection it only shows the error toast, and the user can tap submit again.
     */
    private void loadLogoAndProceed(final Context context, String url){
        if(AppUtils.isNetworkAvailable(context)) {
            showProgress("Please wait...");
            Picasso.get().load(BaseLoader.baseUrl + "img/schools/" + url).into(logoTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    hideProgress();
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable drawable) {
                    hideProgress();
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {
                    hideProgress();
                }
            });
        } else {
            showToast(getString(R.string.error_internet_connection_msg));
        }
    }

    /**
     * Sorts the received list itself, so the loop over infos, the same list object, adds names in
     * sorted order and spinner indices line up with companies. String.compareTo orders by
     * character code, so upper-case names sort before lower-case ones.
     */
    private void populateSpinner(List<CompanyInfo> infos){
        companies = infos;

        Collections.sort(companies, new Comparator<CompanyInfo>() {
            @Override
            public int compare(CompanyInfo companyInfo, CompanyInfo otherInfo) {
                return compareByName(companyInfo, otherInfo);
            }

            public int compareByName(CompanyInfo lhs, CompanyInfo rhs) {
                return lhs.name.compareTo(rhs.name);
            }
        });

        List<String> companyNames = new ArrayList<>();
        companyNames.add("Please select");
        for (CompanyInfo company: infos) {
            companyNames.add(company.name);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, companyNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        companySpinner.setAdapter(adapter);
    }

    /**
     * Runs the loader with a progress message. The callback hides the progress, fills the spinner
     * when a response arrives, and shows the connection error when the response is null.
     */
    private void loadCompanies(){
        CompanyListLoader load = new CompanyListLoader(this, new ResultCallback<CompanyListResponse>() {
            @Override
            public void onResult(CompanyListResponse companyListResponse) {
                hideProgress();
                if(companyListResponse != null){
                    if(companySpinner != null){
                        populateSpinner(companyListResponse.companies);
                    }
                } else {
                    showToast(getString(R.string.error_internet_connection_msg));
                }
            }
        });
        executeRequest("Please wait...", load);
    }

}
