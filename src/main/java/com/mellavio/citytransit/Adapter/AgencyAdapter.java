/*
 * Shows a list of Agency rows in a RecyclerView and narrows it by a text query. Two lists are kept
 * side by side: the shown list and a full copy. filter rebuilds the shown list from the copy, and
 * updateAgencies replaces both. RecyclerView's create and bind calls go to buildViewHolder and
 * fillViewHolder. Each bound row forwards taps to the listener with its Agency.
 */
package com.mellavio.citytransit.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavio.citytransit.R;
import com.mellavio.transitprediction.Model.Agency;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AgencyAdapter extends RecyclerView.Adapter<AgencyAdapter.AgencyViewHolder> {

    /**
     * The list on screen is the caller's own list object, which filter clears and refills in
     * place.
     */
    private List<Agency> agencies;
    private final OnAgencyClickListener listener;
    private Context context;
    /**
     * Full copy of the data that filter draws from, so narrowing the shown list never loses rows;
     * updateAgencies refills it.
     */
    private List<Agency> allAgencies;

    @Override
    public int getItemCount() {
        return agencies.size();
    }

    @Override
    public AgencyAdapter.AgencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AgencyAdapter.AgencyViewHolder holder, int position) {
        fillViewHolder(holder, position);
    }

    public static class AgencyViewHolder extends RecyclerView.ViewHolder {
        public TextView cityText;
        public TextView titleText;
        public TextView regionText;
        public ImageView logoImage;
        public AgencyViewHolder(View v){
            super(v);
            cityText = (TextView) v.findViewById(R.id.txtCity);
            titleText = (TextView) v.findViewById(R.id.txtAgencyTitle);
            regionText = (TextView) v.findViewById(R.id.txtRegionTitle);
            logoImage = (ImageView) v.findViewById(R.id.imgCity);

        }
        // Uses the whole row when no specific view is given
        public void setClickListener(View clickView, final Agency item, final OnAgencyClickListener clickListener) {
            View v = clickView!=null?clickView:this.itemView;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(item,v);
                }
            });
        }
    }


        public interface OnAgencyClickListener {
            void onItemClick(Agency data, View view);
        }

        /**
         * The agencies are copied into allAgencies here so that a later filter can restore every
         * row after the shown list has been cleared.
         */
        public AgencyAdapter(List<Agency> agencies, Context context, OnAgencyClickListener listener) {
            this.agencies = agencies;
            allAgencies = new ArrayList<>();
            allAgencies.addAll(agencies);
            this.listener = listener;
            this.context = context;
        }



    /**
     * Fills one row step by step. Any exception stops filling at that step and is swallowed,
     * leaving the row partly set.
     */
    public void fillViewHolder(final AgencyViewHolder holder, int position) {
        try {
            holder.cityText.setText(agencies.get(position).getCity());
            String title = agencies.get(position).getTitle();
            // Only the part before the first comma is shown as the title, so "North Line,
            // Downtown" shows "North Line".
            if(title.contains(",")){
                String[] split = title.split(",");
                holder.titleText.setText(split[0]);
            } else {
                holder.titleText.setText(title);
            }
            holder.logoImage.setImageDrawable(context.getResources().getDrawable(agencies.get(position).getImg()));
            holder.regionText.setText(agencies.get(position).getRegionTitle());
            holder.setClickListener(null,agencies.get(position),listener);
        } catch (Exception ex) {
        }
    }

    /**
     * The query is lowercased with the default locale and trimmed. An empty result shows every
     * agency; otherwise only agencies whose getAllFields() contains it are shown.
     * notifyDataSetChanged then redraws the whole list.
     */
    public void filter(String query){
        query = query.toLowerCase(Locale.getDefault()).trim();
        agencies.clear();
        if(query.length()==0){
            agencies.addAll(allAgencies);
        } else {
            for(Agency item:allAgencies){
                if(item.getAllFields().contains(query)){
                    agencies.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Takes the new list as the shown list and replaces the copy's contents with it, so the next
     * filter works from the new data.
     */
    public void updateAgencies(List<Agency> agencies){
        this.agencies = agencies;
        allAgencies.clear();
        allAgencies.addAll(agencies);
        notifyDataSetChanged();
    }

    public AgencyViewHolder buildViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            AgencyViewHolder vh = null;
            try{
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_agency, parent, false);
                vh = new AgencyViewHolder(view);
            }
            catch (Exception ex){
                // On an inflate failure the exception message is logged under the tag "Ex".
                Log.d("Ex",ex.getMessage());
                vh = new AgencyViewHolder(null);
            }
            return vh;
        }


}
