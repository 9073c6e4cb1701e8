/*
 * Shows a navigation list of DisplayItems in a RecyclerView. Rows include weather, menu entries
 * with and without icons, buttons, transit messages and a new-version notice, plus static rows
 * such as headers, dividers and padding. The list passed to the constructor is the one shown;
 * addItem and insertItems change it in place, and each redraws the whole list. Taps on bound rows
 * go to the OnNavItemClickListener with the item and the tapped view.
 */
package com.mellavio.citytransit.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavio.citytransit.R;
import com.mellavio.citytransit.model.DisplayItem;
import com.mellavio.transitprediction.Model.Weather;

import java.util.List;

/**
 * Adapter over DisplayItems, where the view type is each item's getType(). buildViewHolder and
 * fillViewHolder must map the same numbers to the same holder classes.
 */
public class NavAdapter extends RecyclerView.Adapter<NavAdapter.NavViewHolder> {

    /**
     * The caller's list, shown and changed in place; no separate copy is kept.
     */
    private List<DisplayItem> items;
    private final OnNavItemClickListener listener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public NavAdapter.NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(NavAdapter.NavViewHolder holder, int position) {
        fillViewHolder(holder, position);
    }

    public static class NavViewHolder extends RecyclerView.ViewHolder {
        public NavViewHolder(View v) {
            super(v);
        }

        // Uses the whole row when no specific view is given
        public void setClickListener(View clickView, final DisplayItem item, final OnNavItemClickListener clickListener) {
            View v = clickView==null?this.itemView:clickView;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(item,v);
                }
            });
        }
    }

    /**
     * Holder for type 0 weather rows; its views are looked up once per inflated row.
     */
    public static class WeatherViewHolder extends NavViewHolder{
        public TextView nameText;
        public TextView tempText;
        public TextView conditionText;
        public TextView windText;
        public ImageView iconImage;
        public WeatherViewHolder(View v){
            super(v);
            nameText = (TextView) v.findViewById(R.id.txtName);
            conditionText = (TextView) v.findViewById(R.id.txtWeatherCondition);
            windText = (TextView) v.findViewById(R.id.txtWindSpeed);
            tempText = (TextView) v.findViewById(R.id.txtTemp);
            iconImage = (ImageView) v.findViewById(R.id.imgIcon);
        }
    }

    public static class ItemViewHolder extends NavViewHolder{
        public TextView labelText;
        public ImageView iconImage;
        public ItemViewHolder(View v){
            super(v);
            labelText = (TextView) v.findViewById(R.id.txtItem);
            iconImage = (ImageView) v.findViewById(R.id.imgItem);
        }
    }

    /**
     * Holder for type 1 button rows, which have a label but no icon.
     */
    public static class ButtonViewHolder extends NavViewHolder{
        public TextView labelText;
        public ButtonViewHolder(View v){
            super(v);
            labelText = (TextView) v.findViewById(R.id.txtItem);
        }
    }

    public interface OnNavItemClickListener {
        void onItemClick(DisplayItem data, View view);
    }

    public NavAdapter(List<DisplayItem> items, OnNavItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Types 3, 4, 5, 7, 8 and 10 have no case, so those rows stay as inflated and get no click
     * listener. Exceptions are swallowed, leaving the row partly bound.
     */
    public void fillViewHolder(final NavViewHolder holder, int position) {
        try {
            final DisplayItem item = items.get(position);
            switch(holder.getItemViewType()){
                case 0:{
                    WeatherViewHolder viewHolder = (WeatherViewHolder) holder;
                    Weather weather = item.getWeather();
                    viewHolder.nameText.setText(weather.getCityName());
                    // The unit follows getWhichTemperature(). "Fahrenheit" shows getFahrenheit()
                    // with ℉; any other value shows getCelsius() with ℃, so 21 becomes "21 ℃".
                    if(weather.getWhichTemperature().equals("Fahrenheit")){
                        viewHolder.tempText.setText(weather.getFahrenheit() + " \u2109");
                    } else {
                        viewHolder.tempText.setText(weather.getCelsius() + " \u2103");
                    }
                    viewHolder.conditionText.setText(weather.getWeatherCondition());
                    // A wind speed of 15 gives "Wind 15km/h".
                    viewHolder.windText.setText("Wind "+weather.getWindSpeed()+"km/h");
                    // With no icon, the image is set to GONE so its space collapses instead of
                    // showing a blank area.
                    if(weather.getIcon()!=null) {
                        viewHolder.iconImage.setImageDrawable(weather.getIcon());
                        viewHolder.iconImage.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.iconImage.setVisibility(View.GONE);
                    }
                    holder.setClickListener(null,item,listener);
                    break;
                }
                case 1:{
                    ButtonViewHolder viewHolder = (ButtonViewHolder) holder;
                    viewHolder.labelText.setText(item.getTitle());
                    viewHolder.setClickListener(null,item,listener);
                    break;
                }
                case 11:{
                    ((TextView)holder.itemView).setText(item.getTitle());
                    holder.setClickListener(null,item,listener);
                    break;
                }
                case 2:{
                    ItemViewHolder viewHolder = (ItemViewHolder) holder;
                    viewHolder.labelText.setText(item.getTitle());
                    viewHolder.iconImage.setImageDrawable(item.getIcon());
                    viewHolder.setClickListener(null,item,listener);
                    break;
                }
                case 9:{
                    ((TextView)holder.itemView).setText(item.getMessage().getTitle());
                    holder.setClickListener(null,item,listener);
                    break;
                }
                case 6:{
                    // The new-version row has no data to bind; only its tap is wired.
                    holder.setClickListener(null,item,listener);
                    break;
                }
            }
        } catch (Exception ex){}
    }

    // Puts the item at position 1, replacing the weather entry if one is there
    public void addItem(DisplayItem item){
        // If items has fewer than two entries, get(1) throws, the exception is swallowed and
        // nothing is added. For example, [A, W, B] where W holds weather becomes [A, item, B], and
        // [A, B] becomes [A, item, B].
        try {
            if(items.get(1).getWeather()==null){
                items.add(1, item);
            } else {
                items.remove(1);
                items.add(1, item);
            }
            notifyDataSetChanged();
        } catch (Exception ex) {
        }
    }

    /**
     * Inserts newItems, in order, directly after the item titled "Rate App". index counts the
     * items before it, so with "Rate App" at 3 the new items go to 4, 5 and so on. With no such
     * title nothing is added, though the list is still redrawn.
     */
    public void insertItems(List<DisplayItem> newItems){
        int index = 0;
        for(DisplayItem item:items){
            if(!item.getTitle().equals("Rate App")){
                index++;
            } else {
                for(DisplayItem newItem:newItems){
                    index++;
                    items.add(index,newItem);
                }
                // The loop must stop here because the list was just changed under the for-each
                // iterator; continuing would throw ConcurrentModificationException.
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Types without a case get a null holder. Only types 0, 1 and 2 have holder classes with view
     * fields; types 3 to 11 use a bare NavViewHolder.
     */
    public NavViewHolder buildViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            NavViewHolder vh = null;
            switch (viewType){
                case 0: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_weather, parent, false);
                    vh = new WeatherViewHolder(view);
                }
                break;
                case 2: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_item, parent, false);
                    vh = new ItemViewHolder(view);
                }
                break;
                case 11: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_item_witout_icon, parent, false);
                    vh = new NavViewHolder(view);
                }
                break;
                case 3:{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_image, parent, false);
                    vh = new NavViewHolder(view);
                }
                break;
                case 1:{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_button, parent, false);
                    vh = new ButtonViewHolder(view);
                }
                break;
                case 9:{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_transit_message, parent, false);
                    vh = new NavViewHolder(view);
                }
                break;
                case 6:{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_new_version, parent, false);
                    vh = new NavViewHolder(view);
                }
                break;
                case 10:{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_statusbar_padding, parent, false);
                    vh = new NavViewHolder(view);
                }
                break;
                case 8:{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_header, parent, false);
                    vh = new NavViewHolder(view);
                }
                break;
                case 5:{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_divider, parent, false);
                    vh = new NavViewHolder(view);
                }
                break;
                case 7:{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_divider_large, parent, false);
                    vh = new NavViewHolder(view);
                }
                break;
                case 4:{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_version, parent, false);
                    vh = new NavViewHolder(view);
                }
            }
            return vh;
        }
}
