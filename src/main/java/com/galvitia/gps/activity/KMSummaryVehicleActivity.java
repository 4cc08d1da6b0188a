/*
 * Shows one vehicle's distance records as a bar chart. onCreate sets the chart's fixed look, reads
 * the vehicle from the intent extras and calls loadSummary. The loadSummary callback passes the
 * returned records to loadChart. loadChart sets the axes, legend and bar data, and it labels the x
 * axis by running formatDate on the record behind each bar. Both steps share the chart field,
 * which onCreate fills before any request starts.
 */
package com.galvitia.gps.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.galvitia.gps.FleetApplication;
import com.galvitia.gps.loaders.KmsSummaryVehicleLoader;
import com.galvitia.gps.loaders.ResultCallback;
import com.galvitia.gps.model.DistanceRecord;
import com.galvitia.gps.model.VehicleData;
import com.galvitia.gps.response.KmSummaryListResponse;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.galvitia.gps.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KMSummaryVehicleActivity extends BaseActivity {

    BarChart chart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vehicle_km_summary);

        Toolbar toolbar =  findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        chart =  findViewById(R.id.chart1);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);

        chart.getDescription().setEnabled(false);

        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        chart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        chart.setPinchZoom(false);

        chart.setDrawGridBackground(false);

        // Without extras no request is made and the chart stays empty. The vehicle is read under
        // the key "ARG_VEHICLE_DATA", and its vehicleId selects the records to load.
        Bundle data = getIntent().getExtras();

        if(data != null){
            VehicleData vehicleData = (VehicleData) data.get("ARG_VEHICLE_DATA");
            actionBar.setTitle("KM Summary" + " - " + vehicleData.registrationNo);
            loadSummary(vehicleData.vehicleId);
        }

    }

    /**
     * Bars sit at x = i + 1, so three records give bars at 1, 2 and 3; the formatter below labels
     * each with its record's date.
     */
    private void loadChart(final List<DistanceRecord> records){

        IAxisValueFormatter formatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String date = "";

                // The bar at x = i + 1 shows records[i], so a label maps to the record at value - 1.
                int index = Math.round(value) - 1;

                // An axis value outside the bars gets an empty label.
                if (index >= 0 && index < records.size()) {
                    date = formatDate(records.get(index).date);
                }

                return date;
            }
        };

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps x labels on whole numbers, matching the integer x positions of the
        // bars, so each label resolves to at most one record.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setValueFormatter(formatter);
        xAxis.setLabelCount(12);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Leaves 15 percent headroom above the tallest bar, and with the minimum pinned at 0 the
        // bars always rise from the axis line.
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0f);

        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setXEntrySpace(25f);

        ArrayList<BarEntry> values = new ArrayList<BarEntry>();

        // Fill the graph with one bar per record
        for (int i = 0; i < records.size(); i++) {
            values.add(new BarEntry(i + 1, (float) records.get(i).distance));
        }

        BarDataSet set1;

        // On a repeated load the existing data set is reused: its values are swapped in place and
        // both the data and the chart are told to recompute, which keeps the styling set in the
        // else branch.
        if (chart.getData() != null &&
                chart.getData().getDataSetCount() > 0) {
            set1 = (BarDataSet) chart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            // The first load builds the single "KM" data set, and a bar width of 0.2 leaves most
            // of each unit gap empty between neighbouring bars.
            set1 = new BarDataSet(values, "KM");

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);
            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            data.setBarWidth(0.2f);
            chart.setData(data);

            // At most 8 x units are visible at once. With 20 records the user scrolls sideways,
            // while 3 records fit without scrolling.
            chart.setVisibleXRange(1f, 8f);
            chart.invalidate();
        }
        // Runs in both branches, so the bars grow from the axis over 2000 ms on every load.
        chart.animateY(2000);
    }

    private void loadSummary(int vehicleId){

        executeRequest("Please wait...", new KmsSummaryVehicleLoader(this, FleetApplication.getUserToken(), vehicleId, new ResultCallback<KmSummaryListResponse>() {
            @Override
            public void onResult(KmSummaryListResponse kmSummaryListResponse) {
                // The progress indicator is hidden before the response is examined, so it closes
                // on success, on a server error and on a network failure alike.
                hideProgress();

                if(kmSummaryListResponse != null){
                    if(kmSummaryListResponse.success){
                        loadChart(kmSummaryListResponse.data);
                    }
                    else{
                        showToast(kmSummaryListResponse.message);
                    }
                }
                else{
                    // A null response is treated as a connection problem. A non-null response with
                    // success false shows the server's own message instead.
                    showToast(getString(R.string.error_internet_connection_msg));
                }
            }
        }));

    }

    /**
     * Returns the day and month as "dd/MM" from an ISO-like timestamp, or an empty string when
     * parsing fails.
     */
    private String formatDate(String date){
        String formattedDate = "";
        try {
            // Only the first 19 characters, the date and time to the second, are parsed, so any
            // trailing fraction or zone suffix is ignored. A null string, or one shorter than 19
            // characters, makes substring throw, and the catch turns that into an empty label.
            Date dateObject = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(date.substring(0, 19));
            formattedDate = new SimpleDateFormat("dd/MM").format(dateObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return formattedDate;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Up navigation acts like the back key, and the item is still passed to the superclass.
        if (i == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
