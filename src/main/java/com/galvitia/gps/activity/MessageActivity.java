/*
 * Lists messages for one vehicle in one of three modes chosen from the intent extras. A parent
 * notification flag loads daily stoppage notifications, an empty start time loads the latest
 * notifications, and any other start time loads an event log between the start and end times. Both
 * notification modes fill the shared MessageAdapter. The event log instead replaces the list's
 * adapter with a TimelineAdapter. MessageAdapter starts empty and shows rows only after setItems
 * gives it a list.
 */
package com.galvitia.gps.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvitia.gps.FleetApplication;
import com.galvitia.gps.customviews.TimelineView;
import com.galvitia.gps.loaders.DailyNotificationsLoader;
import com.galvitia.gps.loaders.DailyStoppageLoader;
import com.galvitia.gps.loaders.EventLogLoader;
import com.galvitia.gps.loaders.ResultCallback;
import com.galvitia.gps.model.EventNotice;
import com.galvitia.gps.model.NotificationInfo;
import com.galvitia.gps.model.VehicleData;
import com.galvitia.gps.response.NotificationListResponse;
import com.galvitia.gps.response.EventListResponse;
import com.galvitia.gps.util.DateFormatUtils;
import com.galvitia.gps.util.DrawableUtils;
import com.galvitia.gps.R;

import java.util.List;

public class MessageActivity extends BaseActivity {

    /**
     * Shared by all modes. After the timeline mode swaps in its own adapter, the adapter field no
     * longer matches what the list shows.
     */
    private ListView messageList;
    private MessageAdapter adapter;
    private String startTime;
    private String endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message);

        Toolbar toolbar =  findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        messageList =  findViewById(R.id.activity_message_message_list_view);

        // Created with no items, so the list reports zero rows until a response arrives.
        adapter = new MessageAdapter(this, null);

        messageList.setAdapter(adapter);

        Bundle data = getIntent().getExtras();

        if(data != null){
            VehicleData vehicleData = (VehicleData) data.get("ARG_VEHICLE_DATA");
            actionBar.setTitle(vehicleData.registrationNo);

            // The parent flag takes precedence, so the start and end times are read only when the
            // flag is false or absent.
            if(data.getBoolean("ARG_IS_FOR_PARENT_NOTIFACTION", false)) {
                loadMessages(vehicleData.vehicleId);
            }
            else{
                startTime = data.getString("ARG_START_TIME_DATA", "");
                endTime = data.getString("ARG_END_TIME_DATA", "");

                // An empty or missing start time falls back to the latest messages. Any other
                // value requests the timeline with the end time as given and an empty event code
                // string.
                if(TextUtils.isEmpty(startTime))
                    loadLatestMessages(vehicleData.vehicleId);
                else
                    loadTimeline(vehicleData.vehicleId, startTime, endTime, "");
            }
        }
    }

    private void loadMessages(int vehicleId){
        executeRequest("Please wait...", new DailyStoppageLoader(this, FleetApplication.getUserToken(), vehicleId, new ResultCallback<NotificationListResponse>() {
            @Override
            public void onResult(NotificationListResponse notificationListResponse) {
                hideProgress();

                // Any non-null response passes its notifications to the adapter whatever its
                // success flag, and a null list leaves zero rows.
                if(notificationListResponse != null){
                    adapter.setItems(notificationListResponse.notifications);
                }
                else{
                    showToast(getString(R.string.error_internet_connection_msg));
                }
            }
        }));
    }

    private void loadTimeline(int vehicleId, String startTime, String endTime, String eventCodes){

        executeRequest("Please wait...",
                new EventLogLoader(this,
                        FleetApplication.getUserToken(),
                        vehicleId,
                        startTime,
                        endTime,
                        eventCodes,
                        new ResultCallback<EventListResponse>() {
                            @Override
                            public void onResult(EventListResponse eventListResponse) {
                                hideProgress();

                                if(eventListResponse != null){
                                    if(eventListResponse.success){
                                        // A new TimelineAdapter is set on the list instead of
                                        // updating the shared adapter, so the timeline shows only
                                        // this response's events.
                                        messageList.setAdapter(new TimelineAdapter(MessageActivity.this, eventListResponse.events));
                                    }
                                    else{
                                        showToast(eventListResponse.message);
                                    }
                                }
                                else{
                                    showToast(getString(R.string.error_internet_connection_msg));
                                }
                            }
                        }));
    }

    private void loadLatestMessages(int vehicleId){
        executeRequest("Please wait...", new DailyNotificationsLoader(this, FleetApplication.getUserToken(), vehicleId, new ResultCallback<NotificationListResponse>() {
            @Override
            public void onResult(NotificationListResponse notificationListResponse) {
                hideProgress();

                if(notificationListResponse != null){
                    if(notificationListResponse.success){
                        adapter.setItems(notificationListResponse.notifications);
                    }
                    else{
                        showToast(notificationListResponse.message);
                    }
                }
                else{
                    showToast(getString(R.string.error_internet_connection_msg));
                }
            }
        }));
    }

    /**
     * Up navigation acts like the back key, and the item is still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    class MessageAdapter extends BaseAdapter {

        /**
         * The element type is left open because the list holds either NotificationInfo or
         * EventNotice items, and getView checks each item's type.
         */
        private List<?> items;
        private Context context;
        private LayoutInflater inflater;

        public MessageAdapter(Context context, List<?> items) {
            this.items = items;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list, whether from the constructor or from setItems(null), gives zero rows,
            // so getView is never asked for an item.
            return (items == null) ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Replaces the list reference and asks the list view to redraw, so the rows reflect the
         * new data at once.
         */
        public void setItems(List<?> items){
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            MessageHolder holder;
            // A recycled row already carries its holder in its tag, so the view lookups happen
            // only when a row is first inflated.
            if (view == null) {
                view = inflater.inflate(R.layout.message_cell, null);
                holder = new MessageHolder();

                holder.messageText =  view.findViewById(R.id.message_text_view);
                holder.timeText =  view.findViewById(R.id.time_text_view);


                /* caching the view */
                view.setTag(holder);
            } else{
                holder = (MessageHolder) view.getTag();
            }

            Object o = items.get(position);
            String message = "";
            String time = "";

            // Any other item type leaves both the message and the time empty.
            if(o instanceof NotificationInfo){
                message = ((NotificationInfo) o).message;
                time = ((NotificationInfo) o).time;
            }else if(o instanceof EventNotice){
                message = ((EventNotice) o).eventMessage;
                time = ((EventNotice) o).time;
            }

            holder.messageText.setText(message);
            holder.timeText.setText(time);

            // The time shown is the raw time string reformatted with
            // DateFormatUtils.DISPLAY_FORMAT.
            holder.timeText.setText(DateFormatUtils.formatDate(time, DateFormatUtils.DISPLAY_FORMAT));

            return view;
        }

        class MessageHolder{
            public TextView messageText;
            public TextView timeText;
        }
    }

    class TimelineAdapter extends BaseAdapter {

        /**
         * Each timeline row reads eventMessage and time directly from its EventNotice.
         */
        private List<EventNotice> items;
        private Context context;
        private LayoutInflater inflater;

        public TimelineAdapter(Context context, List<EventNotice> items) {
            this.items = items;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return (items == null) ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // a new cell is inflated for every row
            View cell = inflater.inflate(R.layout.message_time_line_cell, null);
            TimelineHolder holder = new TimelineHolder();

            holder.messageText =  cell.findViewById(R.id.message_text_view);
            holder.timeText =  cell.findViewById(R.id.time_text_view);
            holder.timelineView =  cell.findViewById(R.id.time_marker);

            cell.setTag(holder);

            EventNotice notice = items.get(position);

            holder.timelineView.initLine(
                    TimelineView.getTimeLineViewType(
                            position,
                            items.size()));

            holder.messageText.setText(notice.eventMessage);
            holder.timeText.setText(notice.time);

            holder.timeText.setText(DateFormatUtils.formatDate(notice.time, DateFormatUtils.DISPLAY_FORMAT));

            // Each marker is the ic_marker drawable tinted with the primary color, built anew for
            // every row.
            holder.timelineView.setMarker(DrawableUtils.getTintedDrawable(context, R.drawable.ic_marker, R.color.colorPrimary));
            return cell;
        }

        class TimelineHolder{
            public TextView messageText;
            public TextView timeText;
            public TimelineView timelineView;
        }
    }


}
