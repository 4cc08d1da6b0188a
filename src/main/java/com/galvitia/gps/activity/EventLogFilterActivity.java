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

/**
 * Collects a start and end date-time for one vehicle and opens MessageActivity with both as
 * "yyyy-MM-dd HH:mm:00" strings.
 */
public class EventLogFilterActivity extends BaseActivity {

    private VehicleData vehicleData;
    private Button searchButton;
    private TextView startDateText, endDateText, startTimeText, endTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_filter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            vehicleData = (VehicleData) extras.get("ARG_VEHICLE_DATA");
            actionBar.setTitle("Event Log Filter - " + vehicleData.registrationNo);
        }

        // Init the views
        startDateText =  (TextView) findViewById(R.id.activity_route_filter_start_date_text_view);
        endDateText = (TextView) findViewById(R.id.activity_route_filter_end_date_text_view);
        startTimeText =  (TextView) findViewById(R.id.activity_route_filter_start_date_time_text_view);
        endTimeText = (TextView) findViewById(R.id.activity_route_filter_end_date_time_text_view);
        searchButton = (Button) findViewById(R.id.search_button);

        // The tags hold picker state: date views {year, 0-based month, day}, time views {hour,
        // minute}. They default to today and 00:00, but the text stays empty, so validation still
        // makes the user pick each value.
        startDateText.setTag(currentDate());
        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(true, v);
            }
        });

        endDateText.setTag(currentDate());
        endDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(true, v);
            }
        });

        startTimeText.setTag(zeroTime());
        startTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(true, v);
            }
        });

        endTimeText.setTag(zeroTime());
        endTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(true, v);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    int[] startDateInt = (int[]) startDateText.getTag();
                    // The tag month is 0-based, so it is shifted by one and zero-padded: index 0
                    // gives "01", 8 gives "09", 9 gives "10". Days below 10 get a leading zero, so
                    // 5 gives "05".
                    String monthstr = startDateInt[1] < 9 ? "0" + (startDateInt[1] + 1) : ""
                            + (startDateInt[1] + 1);

                    String daystr = startDateInt[2] < 10 ? "0" + (startDateInt[2]) : ""
                            + (startDateInt[2]);

                    // The time comes from the view text, which is already "HH:mm", so the result
                    // reads like "yyyy-MM-dd 14:05:00".
                    String start = startDateInt[0] + "-" + monthstr + "-" + daystr + " "
                            + startTimeText.getText().toString() + ":00";

                    // Build end date time
                    int[] endDateInt = (int[]) endDateText.getTag();
                    // Same build for the end value.
                    String endmonthstr = endDateInt[1] < 9 ? "0" + (endDateInt[1] + 1) : ""
                            + (endDateInt[1] + 1);
                    String enddaystr = endDateInt[2] < 10 ? "0" + (endDateInt[2]) : ""
                            + (endDateInt[2]);
                    String end = endDateInt[0] + "-" + endmonthstr + "-" + enddaystr + " "
                            + endTimeText.getText().toString() + ":00";
                    startActivity(new Intent(EventLogFilterActivity.this, MessageActivity.class)
                            .putExtra("ARG_VEHICLE_DATA", vehicleData)
                            .putExtra("ARG_START_TIME_DATA", start)
                            .putExtra("ARG_END_TIME_DATA", end));
                }
            }
        });
    }

    /**
     * Validate the user inputs for various views
     *
     * @return Status denoting the valid information for view.
     */
    private boolean validateInputs() {
        // Checks run in the order start date, start time, end date, end time. The first empty
        // field shows a toast, opens its picker and stops validation.
        if (TextUtils.isEmpty(startDateText.getText())) {
            showToast("Please select start date");
            showDatePicker(true, startDateText);
            return false;
        }

        if (TextUtils.isEmpty(startTimeText.getText())) {
            showToast("Please select start time");
            showTimePicker(true, startTimeText);
            return false;
        }

        if (TextUtils.isEmpty(endDateText.getText())) {
            showToast("Please select end date");
            showDatePicker(false, endDateText);
            return false;
        }

        if (TextUtils.isEmpty(endTimeText.getText())) {
            showToast("Please select end time");
            showTimePicker(false, endTimeText);
            return false;
        }

        // Check the start date and time is before the end date and time
        // Check start and end date and time are not in future
        try {
            // Parses the shown text, which the pickers write as "dd-MM-yyyy" and 24-hour "HH:mm".
            // This pattern must match both.
            SimpleDateFormat date = new SimpleDateFormat("dd-MM-yyyy HH:mm");

            Date s = date.parse(startDateText.getText() + " " + startTimeText.getText());
            Date e = date.parse(endDateText.getText() + " " + endTimeText.getText());
            long endDiffTime = e.getTime() - s.getTime();
            // An equal start and end is rejected too; the range must be strictly positive.
            if (endDiffTime <= 0) {
                showToast("Start date and time should be less than end date and time");
                return false;
            }

            // Compare start date time with current date time
            long startDiffTime = s.getTime() - new Date().getTime();
            // Neither end may be later than the device clock at the moment of the check.
            if (startDiffTime > 0) {
                showToast("Start date and time should not be from future date and time");
                return false;
            }

            // Compare end date time with current date time
            long endFutureDiff = e.getTime() - new Date().getTime();
            if (endFutureDiff > 0) {
                showToast("End date and time should not be from future date and time");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Shows the date picker to select the date for the respective views
     * date and time picker.
     *
     * @param anchor TextView whose tag should be actualy updated with the date and time
     */
    private void showDatePicker(boolean startDateTime, final View anchor) {
        // Opens at the date stored in the tag, so reopening the picker shows the last choice.
        int tags[] = (int[]) anchor.getTag();
        new DatePickerDialog(EventLogFilterActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (anchor != null && anchor instanceof TextView) {
                    // The text uses month + 1 and zero padding as "dd-MM-yyyy". The tag keeps the
                    // 0-based month that DatePickerDialog and Calendar expect.
                    String date = (dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth) + "-"
                            + (month < 9 ? "0" + (month + 1) : "" + (month + 1)) + "-" + year;
                    // Get the instance of the text view
                    TextView textView = (TextView) anchor;
                    // Set the text to be displayed
                    textView.setText(date);

                    // This will contain yyyy MM dd
                    int[] tags = new int[]{year, month, dayOfMonth};
                    // Set the new selected date as the tag of the anchor view
                    textView.setTag(tags);
                }
            }
        }, tags[0], tags[1], tags[2]).show();
    }

    /**
     * Shows the time picker to select the time for the respective views
     * date and time picker.
     *
     * @param anchor TextView whose tag should be actualy updated with the date and time
     */
    private void showTimePicker(boolean startDateTime, final View anchor) {
        // Read the current time tag
        int[] timeTag = (int[]) anchor.getTag();

        // The last argument asks for a 24-hour picker, matching the "HH:mm" text and the parse
        // pattern in validateInputs.
        TimePickerDialog dialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        if (anchor != null && anchor instanceof TextView) {
                            // Zero-padded, so 9:05 shows as "09:05".
                            String prevTime = (hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay)
                                    + ":" + (minute < 10 ? "0" + minute : "" + minute);

                            int[] newTag = new int[] { hourOfDay, minute };

                            // Get the instance of the text view
                            TextView textView = (TextView) anchor;

                            // Set the text to be displayed
                            textView.setText(prevTime);

                            // Set the new selected time as the tag of the anchor view
                            textView.setTag(newTag);
                        }
                    }
                }, timeTag[0], timeTag[1], true);
        dialog.show();
    }

    // Returns zero hour and minute
    private int[] zeroTime() {
        return new int[]{ 0,0 };
    }

    // Returns the current date as year, month and day
    private int[] currentDate() {
        // Calendar.MONTH is 0-based, with January as 0, the same as DatePickerDialog.
        Calendar cal = Calendar.getInstance();
        return new int[]{cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)};
    }
}
