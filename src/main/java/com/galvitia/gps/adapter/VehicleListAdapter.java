/*
 * Shows the fleet's vehicles in a RecyclerView, optionally topped by a single header row holding
 * headerText. When headerText is not null, position 0 is the header and every vehicle sits one
 * position later; without it, positions map straight to the list. Each vehicle cell shows
 * registration, location, site, status, a background colour from the vehicle's borderColor and a
 * reformatted last-update time, and a tap hands that VehicleData to the registered
 * OnVehicleClickListener.
 */
package com.galvitia.gps.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvitia.gps.customviews.TextFont;
import com.galvitia.gps.model.VehicleData;
import com.galvitia.gps.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VehicleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<VehicleData> vehicles;
    private OnVehicleClickListener listener;
    private String headerText;

    /**
     * Callback for taps on a vehicle cell; the header row has no click handling.
     */
    public interface OnVehicleClickListener{
        public void onVehicleClick(VehicleData data);
    }

    public void setOnVehicleClickListener(OnVehicleClickListener listener){
        this.listener = listener;
    }

    public VehicleListAdapter(Context context, String headerText, List<VehicleData> data){
        this.context = context;
        this.vehicles = data;
        this.headerText = headerText;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // getItemViewType returns 0 for position 0 even without a header, so headerText also
        // decides here; with no header text, position 0 gets a vehicle cell.
        if (viewType == 0 && headerText != null) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_vehicle_list, parent, false);
            holder =  new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vehicle_info_cell, parent, false);
            holder =  new VehicleViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof HeaderViewHolder){
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            if (headerText != null) {
                headerHolder.updateTimeText.setText(headerText);
            }  else {
                headerHolder.headerView.setVisibility(View.GONE);
            }
            return;
        }
        // Example: with header text and three vehicles there are four rows, and position 2 binds
        // vehicles.get(1).
        final int vehicleIndex = headerText != null ? position - 1 : position;
        final VehicleData vehicle = vehicles.get(vehicleIndex);
        final VehicleViewHolder vehicleHolder = (VehicleViewHolder) holder;
        vehicleHolder.registrationNumberText.setText(vehicle.registrationNo);
        // Both visibility branches are set because holders are recycled; a cell reused from a
        // vehicle without a location would otherwise keep its hidden views.
        if (TextUtils.isEmpty(vehicle.currentLocation)) {
            vehicleHolder.locationText.setVisibility(View.GONE);
            vehicleHolder.line1.setVisibility(View.GONE);
        } else {
            vehicleHolder.locationText.setVisibility(View.VISIBLE);
            vehicleHolder.locationText.setText(vehicle.currentLocation);
            vehicleHolder.line1.setVisibility(View.VISIBLE);

        }

        // A site equal to the text "null", in any letter case, is treated like an empty one.
        if (TextUtils.isEmpty(vehicle.site) || vehicle.site.equalsIgnoreCase("null")) {
            vehicleHolder.siteContainer.setVisibility(View.GONE);
            vehicleHolder.line2.setVisibility(View.GONE);
        } else {
            vehicleHolder.siteContainer.setVisibility(View.VISIBLE);
            vehicleHolder.siteText.setText(vehicle.site);
            vehicleHolder.line2.setVisibility(View.VISIBLE);
        }


        vehicleHolder.statusText.setText(vehicle.status);
        vehicleHolder.container.setBackgroundColor(parseColorSafe(vehicle.borderColor));
        // A new listener is attached on each bind so it captures this row's vehicle; listener is
        // read at tap time, so one set after binding still receives clicks.
        vehicleHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onVehicleClick(vehicle);
            }
        });

        try {
            // The source time uses a 12-hour clock with an AM/PM marker and is shown as day, short
            // month name and 24-hour time, so 02:30 PM becomes 14:30.
            Date date = new SimpleDateFormat("dd-MM-yyyy hh:mm aa").parse(vehicle.lastUpdated);
            String formatted = new SimpleDateFormat("dd MMM HH:mm").format(date);
            vehicleHolder.updateTimeText.setText(formatted);
        } catch (Exception e) {
            e.printStackTrace();
            // If lastUpdated does not match the pattern, or is null, the raw value is shown
            // instead.
            vehicleHolder.updateTimeText.setText(vehicle.lastUpdated);
        }
    }

    /**
     * Returns Color.BLACK when colorCode is null or not a colour that Color.parseColor accepts,
     * such as "#RRGGBB" or a known colour name, instead of throwing.
     */
    private int parseColorSafe(String colorCode){
        int color = Color.BLACK;
        try {
            color = Color.parseColor(colorCode);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return color;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, when there is header text. An empty or null list shows
        // nothing at all, header included.
        return vehicles != null && vehicles.size() != 0 ? (vehicles.size() + (headerText != null ? 1 : 0)) : 0;
    }

    /**
     * Looks up every cell view once when the holder is created, so binding only sets text,
     * visibility and colour.
     */
    public class VehicleViewHolder extends RecyclerView.ViewHolder{
        public View container;
        public TextFont updateTimeText;
        public TextFont registrationNumberText;
        public TextFont locationText;
        public TextFont statusText;
        public TextFont siteText;
        public View divider, line1, line2;
        public LinearLayout siteContainer, statusContainer;

        public VehicleViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.vehicle_info_cell_container);
            registrationNumberText = (TextFont) itemView.findViewById(R.id.vehical_registration_number_text_view);
            updateTimeText = (TextFont) itemView.findViewById(R.id.vehicle_update_time_text_view);
            siteText = (TextFont) itemView.findViewById(R.id.vehicle_site_text_view);

            locationText = (TextFont) itemView.findViewById(R.id.vehicle_info_cell_location_textview);
            statusText = (TextFont) itemView.findViewById(R.id.vehicle_info_cell_status_text_view);
            siteContainer = (LinearLayout) itemView.findViewById(R.id.vehicle_info_cell_site_container);
            statusContainer = (LinearLayout) itemView.findViewById(R.id.vehicle_info_cell_status_container);
            divider =  itemView.findViewById(R.id.vehicle_info_cell_divider);
            line1 = itemView.findViewById(R.id.vehicle_info_cell_line_1);
            line2 = itemView.findViewById(R.id.vehicle_info_cell_line_2);

        }
    }

    /**
     * headerView is the whole inflated row, which onBindViewHolder hides when there is no header
     * text.
     */
    public class HeaderViewHolder  extends RecyclerView.ViewHolder{
        public TextView updateTimeText;
        public View headerView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerView = itemView;
            updateTimeText = (TextView) itemView.findViewById(R.id.header_vehicle_list_update_time_textview);
        }
    }
}
