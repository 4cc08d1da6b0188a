/*
 * Adapts a list of DistanceRecord entries to RecyclerView rows that show a device name and its
 * distance, with the "km" unit drawn smaller than the number. Every row uses the same cell layout,
 * so viewType is ignored and each holder created is a SummaryViewHolder, which is what the cast in
 * onBindViewHolder relies on.
 */
package com.galvitia.gps.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvitia.gps.model.DistanceRecord;
import com.galvitia.gps.R;

import java.util.List;

public class KmSummaryAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<DistanceRecord> cells;

    public KmSummaryAdapter(Context context, List<DistanceRecord> data) {
        this.context = context;
        this.cells = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateCell(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCell((SummaryViewHolder) holder, position);
    }

    /**
     * Inflate the cell partial layout with custom view holder
     *
     * @param parent View's parent view
     * @param viewType View type
     * @return Custom view holder
     */
    public SummaryViewHolder inflateCell(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.km_summary_cmp_cell, parent, false);
        return new SummaryViewHolder(view);
    }

    /**
     * Bind the required data to the cell view
     *
     * @param holder View holder
     * @param position Item position
     */
    public void bindCell(SummaryViewHolder holder, int position) {
        // Rows map one to one to list positions; there is no header offset.
        holder.vehicleNumberText.setText(cells.get(position).deviceName);
        holder.distanceText.setText(buildKmLabel(cells.get(position).distance + ""));
    }

    private SpannableString buildKmLabel(String distance){
        // The distance's string form is used as is, so no rounding or unit conversion happens
        // here.
        String dKm = distance + "km";
        SpannableString label = new SpannableString(dKm);
        // The span covers only the last two characters, the "km" suffix: for "12.5km" that is
        // indexes 4 to 6, drawn at 60% of the text size.
        label.setSpan(new RelativeSizeSpan(0.60f), dKm.length() - 2, dKm.length(), 0); // set size
        return label;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return cells == null ? 0 : cells.size();
    }

    /**
     * Class represents the summary component cell view holder
     */
    public class SummaryViewHolder extends RecyclerView.ViewHolder {
        private TextView vehicleNumberText;
        private TextView distanceText;

        public SummaryViewHolder(View itemView) {
            super(itemView);
            vehicleNumberText = (TextView) itemView.findViewById(R.id.vehicle_number_text_view);
            distanceText = (TextView) itemView.findViewById(R.id.distance_text_view);
        }
    }
}
