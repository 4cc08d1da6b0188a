/*
 * Lets the user pick a start and end date and time for one vehicle's route, checks the range, and
 * opens VehiclePlayRouteActivity with both ends as text. Each of the four text views holds its
 * value twice: the visible text, which isInputValid parses, and an int array in its view tag,
 * which the pickers open on and the search button formats. The tags are seeded in onCreate before
 * any picker can open, so the picker methods can always cast and index them.
 */
package com.galvitia.gps.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galvitia.gps.model.VehicleData;
import com.galvitia.gps.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RouteFilterActivity extends BaseActivity {

    private TextView startDateView;
    private TextView endDateView;
    private TextView startTimeView;
    private TextView endTimeView;
    private Button searchButton;

    /**
     * Set only when the intent has extras; it is then used for the title and forwarded unchanged
     * to the route screen.
     */
    private VehicleData vehicle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_filter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true); // show back button.
        supportActionBar.setDisplayShowTitleEnabled(true); // show title

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            vehicle = (VehicleData) extras.get("ARG_VEHICLE_DATA");
            supportActionBar.setTitle("Route Filter - " + vehicle.registrationNo);
        }

        startDateView = (TextView)findViewById(R.id.activity_route_filter_start_date_text_view);
        endDateView = (TextView)findViewById(R.id.activity_route_filter_end_date_text_view);
        startTimeView = (TextView)findViewById(R.id.activity_route_filter_start_date_time_text_view);
        endTimeView = (TextView)findViewById(R.id.activity_route_filter_end_date_time_text_view);
        searchButton = (Button)findViewById(R.id.search_button);

        // Seeds the tag as {year, zero-based month, day} for today so the date picker first opens
        // on the current date; the text is not set here.
        startDateView.setTag(currentDate());
        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(true, view);
            }
        });

        endDateView.setTag(currentDate());
        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(true, view);
            }
        });

        // Time tags start at {0, 0}, so the time picker first opens at 00:00.
        startTimeView.setTag(defaultTime());
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(true, view);
            }
        });

        endTimeView.setTag(defaultTime());
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePicker(true, view);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isInputValid()){
                    int[] sdate = (int[])startDateView.getTag();
                    // Builds "yyyy-MM-dd HH:mm:00" from the tag and the time text. The tag month
                    // is zero-based, so it is raised by one and padded: tag {y, 2, 5} with time
                    // "07:30" gives "y-03-05 07:30:00".
                    String stime = new StringBuilder().append(sdate[0]).append("-")
                            .append(sdate[1] < 9 ? "0" + (sdate[1] + 1) : (sdate[1] + 1) + "")
                            .append("-").append(sdate[2] < 10 ? "0"+sdate[2] : sdate[2] + "")
                            .append(" ").append(startTimeView.getText().toString())
                            .append(":00")
                            .toString();

                    int[] edate = (int[])endDateView.getTag();
                    String etime = new StringBuilder().append(edate[0]).append("-")
                            .append(edate[1] < 9 ?  "0" + (edate[1]+1) : (edate[1]+1) + "")
                            .append("-").append(edate[2] < 10 ?"0"+edate[2] : edate[2] + "")
                            .append(" ").append(endTimeView.getText().toString())
                            .append(":00")
                            .toString();

                    startActivity(new Intent(RouteFilterActivity.this, VehiclePlayRouteActivity.class)
                            .putExtra("ARG_VEHICLE_DATA", vehicle)
                            .putExtra("ARG_START_TIME_DATA", stime)
                            .putExtra("ARG_END_TIME_DATA", etime));
                }
            }
        });
    }

    /**
     * Checks the fields in the order start date, start time, end date, end time, and opens the
     * picker for the first empty one, returning false. With all four filled, it parses the texts
     * in the "dd-MM-yyyy HH:mm" form the pickers write. It rejects a range that is empty or
     * reversed, longer than three days, or with either end later than the device clock.
     */
    private boolean isInputValid(){
        if(TextUtils.isEmpty(startDateView.getText())){
            showToast("Please select start date");
            showDatePicker(true, startDateView);

        } else if(TextUtils.isEmpty(startTimeView.getText())){
            showToast("Please select start time");
            showTimePicker(true, startTimeView);

        } else if(TextUtils.isEmpty(endDateView.getText())){
            showToast("Please select end date");
            showDatePicker(false, endDateView);

        } else if(TextUtils.isEmpty(endTimeView.getText())){
            showToast("Please select end time");
            showTimePicker(false, endTimeView);

        } else {
            try{
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                Date startDate = format.parse(startDateView.getText() + " " + startTimeView.getText());
                Date endDate = format.parse(endDateView.getText() + " " + endTimeView.getText());
                // A start of 10:00 and an end of 09:00 on the same day give a negative difference,
                // and equal times give zero; both are rejected.
                long difference = endDate.getTime() - startDate.getTime();
                if(difference <= 0){
                    showToast("Start date and time should be less than end date and time");
                    return false;

                } else if(difference > 3 * 24 * 60 * 60 * 1000l){
                    showToast("Gap of start and end date should not be more than 3.");
                    return false;
                }

                Date currentDate = new Date();
                difference = startDate.getTime() - currentDate.getTime();
                if(difference > 0){
                    showToast("Start date and time should not be from future date and time");
                    return false;
                }

                difference = endDate.getTime() - currentDate.getTime();
                if(difference > 0){
                    showToast("End date and time should not be from future date and time");
                    return false;
                }

            } catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Opens a date picker seeded from the target's tag, which must be {year, zero-based month,
     * day}. On confirm it writes "dd-MM-yyyy" text, the form isInputValid parses, and replaces the
     * tag so the next opening starts on the picked date.
     */
    private void showDatePicker(final boolean isStart, final View target){
        final int[] datetag = (int[])target.getTag();
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                if(target != null && target instanceof TextView) {
                    // Day 7 of zero-based month 10 in year y gives "07-11-y".
                    String dateStr = new StringBuilder().append(day < 10 ? "0" + day : "" + day).append("-")
                            .append(month < 9 ? "0" + (month + 1) : "" + (month + 1))
                            .append("-").append(year)
                            .toString();

                    int[] tagdate = new int[]{year, month, day};

                    TextView datetextView = (TextView) target;
                    datetextView.setText(dateStr);
                    datetextView.setTag(tagdate);
                }
            }
        }, datetag[0], datetag[1], datetag[2]);
        dialog.show();
    }

    /**
     * Works the same way for times: the tag holds {hour, minute} and the dialog runs in 24-hour
     * mode. The text is written as zero-padded "HH:mm", so 9 and 5 give "09:05", the form both the
     * validation pattern and the search string expect.
     */
    private void showTimePicker(final boolean isStart, final View target){
        final int[] timetag = (int[])target.getTag();
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                if (target != null && target instanceof TextView) {
                    String timeStr = new StringBuilder().append(hour < 10 ? "0" + hour : "" + hour).append(":")
                            .append(minute < 10 ? "0" + minute : "" + minute).toString();

                    int[] tagtime = new int[]{hour, minute};

                    TextView timetextView = (TextView) target;
                    timetextView.setText(timeStr);
                    timetextView.setTag(tagtime);
                }
            }
        }, timetag[0], timetag[1], true);
        dialog.show();
    }

    private int[] defaultTime(){
        return new int[]{0, 0};
    }

    /**
     * Calendar.MONTH is zero-based, as DatePickerDialog takes and reports it, so the array can be
     * handed to the picker as is.
     */
    private int[] currentDate(){
        Calendar calendar = Calendar.getInstance();
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)};
    }
}
