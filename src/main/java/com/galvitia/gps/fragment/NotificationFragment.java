/*
 * Lists saved notifications, with the most recently stored entry on top. onCreateView reads a JSON
 * string from preferences under "notification_data", parses it into a NotificationListResponse,
 * reverses the list in place and hands it to the inner MessageAdapter. Nothing is fetched here; an
 * empty or missing preference leaves the list empty. The adapter draws each row from either a
 * NotificationInfo or an EventNotice, and any other item type shows blank text.
 */
package com.galvitia.gps.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvitia.gps.model.EventNotice;
import com.galvitia.gps.model.NotificationInfo;
import com.galvitia.gps.response.NotificationListResponse;
import com.galvitia.gps.util.PreferenceHelper;
import com.galvitia.gps.R;

import java.util.Collections;
import java.util.List;

public class NotificationFragment extends BaseFragment {

    private ListView listView;
    private MessageAdapter adapter;

    public static NotificationFragment newInstance() {

        return new NotificationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ActionBar actionBar = getMainActivity().getSupportActionBar();
        actionBar.setTitle("Notification");

        View view = inflater.inflate(R.layout.fragment_message, null);
        listView = (ListView) view.findViewById(R.id.activity_message_message_list_view);
        // Starts with no items, so getCount reports zero until setItems supplies the parsed list.
        adapter = new MessageAdapter(getActivity(), null);
        listView.setAdapter(adapter);

        String notification = new PreferenceHelper(getActivity()).get("notification_data", "");
        if (!TextUtils.isEmpty(notification)) {
            NotificationListResponse notificationListResponse = NotificationListResponse.fromJson(notification, NotificationListResponse.class);
            // Reverses the parsed list in place so the last stored entry shows first: a stored
            // order of A, B, C is displayed as C, B, A.
            Collections.reverse(notificationListResponse.notifications);
            adapter.setItems(notificationListResponse.notifications);
        }

        return view;
    }

    class MessageAdapter extends BaseAdapter {
        /**
         * A wildcard list because rows may hold two unrelated model types, told apart in getView.
         */
        private List<?> items;
        private Context context;
        private LayoutInflater inflater;

        /**
         * @param context context
         * @param items   list of notification items
         */
        public MessageAdapter(Context context, List<?> items) {
            this.items = items;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, which covers the time between construction and
            // setItems.
            return items == null ? 0 : items.size();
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
         * Swaps in the new list reference and tells the ListView to redraw with it.
         */
        public void setItems(List<?> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView offers one and inflates a new cell only
            // otherwise.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.message_cell, null);
            }

            TextView tvMessage = (TextView) convertView.findViewById(R.id.message_text_view);
            TextView tvTime = (TextView) convertView.findViewById(R.id.time_text_view);

            // Empty defaults matter because rows are reused: an item of an unknown type would
            // otherwise keep the previous row's text.
            String message = "";
            String time = "";

            Object object = items.get(position);
            if (object instanceof NotificationInfo) {
                message = ((NotificationInfo) object).message;
                time = ((NotificationInfo) object).time;
            } else if (object instanceof EventNotice) {
                message = ((EventNotice) object).eventMessage;
                time = ((EventNotice) object).time;
            }

            tvMessage.setText(message);
            tvTime.setText(time);
            return convertView;
        }
    }
}
