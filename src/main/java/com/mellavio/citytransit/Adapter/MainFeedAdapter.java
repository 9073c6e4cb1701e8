/*
 * Shows a mixed feed of FeedItem rows in a RecyclerView: favorite stops, routes, headers, tweets,
 * service alerts, help and placeholder rows. Each item's getKind() is its view type.
 * buildViewHolder picks a layout and holder class for each kind, and fillViewHolder casts to that
 * same class for the same kind, so the two switches must stay in step. The shown list items and
 * the full list allItems are separate: setAllItems fills allItems, and filter and filterByName
 * rebuild items from it. Taps are forwarded to the OnItemClickListener with the FeedItem and the
 * view that was tapped.
 */
package com.mellavio.citytransit.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavio.citytransit.App;
import com.mellavio.citytransit.R;
import com.mellavio.citytransit.Service.ArrivalTextUpdater;
import com.mellavio.citytransit.model.FeedItem;
import com.mellavio.citytransit.model.Route;
import com.mellavio.citytransit.model.VehicleInfo;
import com.mellavio.transitprediction.Database.Model.Alert;
import com.mellavio.transitprediction.Model.Tweet;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainFeedAdapter extends RecyclerView.Adapter<MainFeedAdapter.BaseViewHolder> {


    /**
     * Shown list; it is the caller's list, and addItem, addItems, filter, filterByName, clearItems
     * and removeItem change it in place.
     */
    private List<FeedItem> items;
    private final OnItemClickListener listener;
    /**
     * Used only by the Picasso loads for tweet and alert rows, so setContext must be called before
     * those rows bind.
     */
    private Context context;
    /**
     * Source for filter and filterByName. It starts empty, so until setAllItems is called, a
     * filter leaves the shown list empty.
     */
    private List<FeedItem> allItems;
    private int color;

    public MainFeedAdapter(List<FeedItem> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        allItems = new ArrayList<>();
    }

    public MainFeedAdapter(List<FeedItem> items, OnItemClickListener listener, int color) {
        this.items = items;
        this.listener = listener;
        allItems = new ArrayList<>();
        this.color= color;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The kind number picks both the layout in buildViewHolder and the branch taken in
        // fillViewHolder.
        return items.get(position).getKind();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public void setContext(Context context){
        this.context = context;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        fillViewHolder(holder, position);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View v) {
            super(v);
        }

        // Uses the whole row when no specific view is given
        public void setClickListener(View clickView, final FeedItem item, final OnItemClickListener clickListener) {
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
     * Holder for kinds 4, 10 and 12, which differ only in the layout inflated.
     */
    public static class HeaderViewHolder extends BaseViewHolder{
        public TextView headerText;
        public HeaderViewHolder(View v){
            super(v);
            headerText = (TextView) v.findViewById(R.id.txtHeader);
        }
    }

    /**
     * Holder for kind 6 rows, which show only a stop name.
     */
    public static class NameViewHolder extends BaseViewHolder{
        public TextView nameText;
        public NameViewHolder(View v){
            super(v);
            nameText = (TextView) v.findViewById(R.id.txtName);
        }
    }

    /**
     * Holder for the kind 13 help row, whose only interactive part is its button.
     */
    public static class GotItViewHolder extends BaseViewHolder{
        public View gotItButton;
        public GotItViewHolder(View v){
            super(v);
            gotItButton = v.findViewById(R.id.btnGotit);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(FeedItem data, View view);
    }

    /**
     * Holder for kinds 0, 1 and 2, which share the favorite layout.
     */
    public static class FavoriteViewHolder extends BaseViewHolder {
        public TextView routeText;
        public TextView stopNoText;
        public TextView stopTitleText;
        public TextView minutesText;
        public ImageView menuButton;
        public FavoriteViewHolder(View v){
            super(v);
            routeText = (TextView) v.findViewById(R.id.txtRoute);
            stopNoText = (TextView) v.findViewById(R.id.txtStopNo);
            stopTitleText = (TextView) v.findViewById(R.id.txtStopTitle);
            minutesText = (TextView) v.findViewById(R.id.txtMinutes);
            menuButton = (ImageView) v.findViewById(R.id.popup_menu_route);

        }
    }

    /**
     * Shared by tweets (kind 7) and service alerts (kind 14), which fill the same four views.
     */
    public static class DetailViewHolder extends BaseViewHolder {
        public TextView titleText;
        public TextView descriptionText;
        public TextView timeAgoText;
        public ImageView logoImage;

        public DetailViewHolder(View v){
            super(v);
            titleText = (TextView) v.findViewById(R.id.txtTitle);
            descriptionText = (TextView) v.findViewById(R.id.txtDescription);
            timeAgoText = (TextView) v.findViewById(R.id.txtTimeAgo);
            logoImage = (ImageView) v.findViewById(R.id.imgLogo);

        }
    }


    /**
     * Holder for kind 3 route rows.
     */
    public static class RouteViewHolder extends BaseViewHolder {
        public TextView tagText;
        public TextView titleText;
        public ImageView menuButton;
        public RouteViewHolder(View v){
            super(v);
            tagText = (TextView) v.findViewById(R.id.txtTag);
            titleText = (TextView) v.findViewById(R.id.txtTitle);
            menuButton = (ImageView) v.findViewById(R.id.popup_menu_route);
        }
    }



    /**
     * Each case casts holder to the class that buildViewHolder made for that view type. Kinds 8
     * and 9 have no case and stay as inflated. Any exception in a case ends that row's binding and
     * is swallowed.
     */
    public void fillViewHolder(final BaseViewHolder holder, int position) {
        try {
            final FeedItem item = items.get(position);
            switch (holder.getItemViewType()) {
                case 0:
                case 1:
                case 2: {
                    FavoriteViewHolder viewHolder = (FavoriteViewHolder) holder;
                    VehicleInfo info = item.getVehicle();
                    viewHolder.stopTitleText.setText(info.getStopName());
                    // For agency tags containing "ttc", the stop number is getStopId(), falling
                    // back to getTag(). The route text is up to three uppercased characters
                    // of getRoute(), a newline, and the first character of getTowards(). For
                    // example, route "504abc" towards "East" gives "504\nE".
                    if (App.agencyTag.contains("ttc")) {
                        String stopNo = info.getStopId() == null ? info.getTag() : info.getStopId();
                        viewHolder.stopNoText.setText("Stop No: " + stopNo);
                        if (info.getRoute() != null && info.getRoute().length() > 0) {
                            String routeTitle = info.getRoute().length()>3?info.getRoute().substring(0, 3).toUpperCase():info.getRoute().toUpperCase();
                            routeTitle += "\n" + info.getTowards().substring(0, 1);
                            viewHolder.routeText.setText(routeTitle);
                        }else{
                            // With no route, only the first character of getTowards() is shown. A
                            // failure here leaves the route text empty.
                            try {
                                String routeTitle = "";
                                routeTitle += info.getTowards().substring(0, 1);
                                viewHolder.routeText.setText(routeTitle);
                            }catch (Exception ex){
                                viewHolder.routeText.setText("");
                            }
                        }
                    } else {
                        // For other agencies, the route text is getRoute() cut to three characters
                        // and uppercased; "12345" becomes "123". A null route throws here and the
                        // outer catch gives up on the rest of the row.
                        String routeTitle = info.getRoute().length()>3?info.getRoute().substring(0, 3).toUpperCase():info.getRoute().toUpperCase();
                        viewHolder.routeText.setText(routeTitle);
                        viewHolder.stopNoText.setText(info.getTowards());
                    }
                    // The whole row reports the item. For kind 0 the menu button also gets a
                    // listener, and the listener can tell the two apart by the view it is passed.
                    viewHolder.setClickListener(null,item,listener);

                    // Only kind 0 rows keep the menu button; kinds 1 and 2 hide it.
                    if(holder.getItemViewType() == 0) {
                        viewHolder.setClickListener(viewHolder.menuButton, item, listener);
                    }else{
                        viewHolder.menuButton.setVisibility(View.GONE);
                    }
                    try {
                        if(info.getRoute()!=null && info.getRoute().length()>0) {
                            // Minutes are handed to ArrivalTextUpdater only when a route is present.
                            // Its failures are ignored, so the rest of the row still shows.
                            new ArrivalTextUpdater(viewHolder.minutesText,null,info,true);
                        }
                    }catch (Exception ex){}


                }
                break;
                case 3: {
                    final RouteViewHolder viewHolder = (RouteViewHolder) holder;
                    Route route = item.getRoute();
                    // The tag is shown as up to three uppercased characters, so "shuttle" shows
                    // "SHU".
                    if(route.getTag().length()>3){
                        viewHolder.tagText.setText(route.getTag().substring(0,3).toUpperCase());
                    }else {
                        viewHolder.tagText.setText(route.getTag().toUpperCase());
                    }
                    viewHolder.titleText.setText(route.getTitle());

                    try {
                        // Modes other than 1 and 2 show white text on a dark fill. Modes 1 and 2
                        // tint the tag background with the route's own hex colour and use
                        // getOppositeColor() for the text, so getColor() "CC0000" becomes
                        // "#CC0000". These modes also clear the tag text. A colour string that
                        // fails to parse is caught and leaves the tag as set above.
                        if (route.getMode() != 2 && route.getMode() != 1) {
                            viewHolder.tagText.setTextColor(Color.parseColor("#ffffff"));
                            viewHolder.tagText.getBackground().setColorFilter(Color.parseColor("#31384B"), PorterDuff.Mode.SRC_IN);

                        } else {
                            viewHolder.tagText.setTextColor(Color.parseColor("#" + route.getOppositeColor()));
                            viewHolder.tagText.getBackground().setColorFilter(Color.parseColor("#" + route.getColor()), PorterDuff.Mode.SRC_IN);
                            viewHolder.tagText.setText("");
                        }

                    }catch (Exception ex){

                    }




                    // Both the row and its menu button report the same route item, each with its
                    // own view.
                    viewHolder.setClickListener(null,item,listener);
                    viewHolder.setClickListener(viewHolder.menuButton,item,listener);
                }
                break;
                // Kinds 4 and 12 share this branch; kind 10 binds the same way in its own case.
                case 4:
                case 12: {
                    HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                    viewHolder.headerText.setText(item.getText());
                }
                break;
                case 6: {
                    NameViewHolder viewHolder = (NameViewHolder) holder;
                    VehicleInfo info = item.getVehicle();
                    viewHolder.nameText.setText(info.getStopName());
                    viewHolder.setClickListener(null,item,listener);
                }
                break;
                case 10: {
                    HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                    viewHolder.headerText.setText(item.getText());
                }
                break;
                case 7: {
                    DetailViewHolder viewHolder = (DetailViewHolder) holder;
                    Tweet tweet = item.getTweet();
                    viewHolder.descriptionText.setText(tweet.getText());
                    viewHolder.titleText.setText(tweet.getUserName());
                    viewHolder.timeAgoText.setText(tweet.getTimeAgo());
                    // Loads the profile image from its URL into the logo view, using the context
                    // given to setContext.
                    Picasso.with(context).load(tweet.getProfileImageUrl())
                            .into(viewHolder.logoImage);
                }
                break;
                case 13:{
                    GotItViewHolder viewHolder = (GotItViewHolder) holder;
                    // The help row passes null as the FeedItem, so the listener must recognise it
                    // by the button view.
                    viewHolder.setClickListener(viewHolder.gotItButton,null,listener);
                }
                break;
                case 14: {
                    DetailViewHolder viewHolder = (DetailViewHolder) holder;
                    // Alerts fill the tweet-style holder with a title, a description, a time-ago
                    // text and a logo fetched by URL.
                    Alert alert = item.getAlert();
                    viewHolder.titleText.setText(alert.getTitle());
                    viewHolder.descriptionText.setText(alert.getDescription());
                    viewHolder.timeAgoText.setText(alert.getTimeAgo());
                    Picasso.with(context).load(alert.getLogoUrl())
                            .into(viewHolder.logoImage);
                }
            }
        }catch (Exception ex){

        }
    }

    /**
     * Appends to the shown list only. allItems is unchanged, so a later filter drops this item
     * unless allItems also holds it.
     */
    public void addItem(FeedItem item){
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Only route rows (kind 3) can match a non-empty query, so headers and every other kind
     * disappear while filtering. A route matches when its short name, a space and its title, all
     * lowercased, contain the query. For example, short name "504" and title "King" give "504
     * king", which matches "504 k".
     */
    public void filter(String query){
        query = query.toLowerCase(Locale.getDefault()).trim();
        items.clear();
        if(query.length()==0){
            items.addAll(allItems);
        } else {
            for(FeedItem item:allItems){
                if(item.getKind() == 3){
                    if((item.getRoute().getShortName()+" "+item.getRoute().getTitle()).toLowerCase(Locale.getDefault()).contains(query)){
                        items.add(item);
                    }
                }

            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the shown list reference without touching allItems.
     */
    public void setItems(List<FeedItem> items){
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Keeps rows whose vehicle's lowercased stop name contains the query as given; this method
     * does not lowercase or trim the query. Rows without a vehicle never match, and an empty query
     * restores allItems. An exception, such as a null stop name, stops the rebuild partway and
     * skips the notify.
     */
    public void filterByName(String query){
        try{
            items.clear();
            if(query.length()==0){
                items.addAll(allItems);
            } else {
                for(FeedItem item:allItems){
                    if(item.getVehicle()!=null) {
                        if(item.getVehicle().getStopName().toLowerCase(Locale.getDefault()).contains(query)) {
                            items.add(item);
                        }

                    }

                }
            }
            notifyDataSetChanged();
        } catch (Exception ex){

        }
    }

    /**
     * Copies the given items into allItems rather than keeping the list reference. The shown list
     * is not changed and no notify is sent.
     */
    public void setAllItems(List<FeedItem> allItems){
        try {
            if (this.allItems != null) {
                this.allItems.clear();
            }
            this.allItems.addAll(allItems);
        } catch (Exception ex){}
    }

    /**
     * Kinds without a case, such as 5 or 11, get a null holder. Kinds 8 and 9 use a bare
     * BaseViewHolder because they have nothing to bind.
     */
    public BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            BaseViewHolder vh = null;
            switch (viewType) {
                case 0:
                case 1:
                case 2: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_favorite, parent, false);
                    vh = new FavoriteViewHolder(view);
                }
                break;
                case 3: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_route, parent, false);
                    vh = new RouteViewHolder(view);
                }
                break;
                case 9: {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_blank, parent, false);
                    vh = new BaseViewHolder(view);
                }
                break;
                case 12:{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_warning, parent, false);
                    vh = new HeaderViewHolder(view);
                }
                break;
                case 4:{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header, parent, false);
                    vh = new HeaderViewHolder(view);
                }
                break;
                case 10:{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_no_top, parent, false);
                    vh = new HeaderViewHolder(view);
                }
                break;
                case 6:{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_stops, parent, false);
                    vh = new NameViewHolder(view);
                }
                break;
                case 8:{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_no_favorite, parent, false);
                    vh = new BaseViewHolder(view);
                }
                break;
                case 7:{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_tweet, parent, false);
                    vh = new DetailViewHolder(view);
                }
                break;
                case 13:{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_favorite_help, parent, false);
                    vh = new GotItViewHolder(view);
                }
                break;
                case 14:{
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_service_alert, parent, false);
                    vh = new DetailViewHolder(view);
                }
                break;

            }
            return vh;
        }

    /**
     * The size is read before adding, so with 5 items and 3 appended, notifyItemRangeInserted() receives 5 and 8.
     */
    public void addItems(List<FeedItem> items){
        int size = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(size,this.items.size());
    }

    public void clearItems(){
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * notifyItemRemoved lets RecyclerView animate just that row; rows after it shift up by one
     * position.
     */
    public void removeItem(int position){
        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * True for header (4), no-favorite (8), warning (12) and help (13) rows. A position outside
     * items throws IndexOutOfBoundsException.
     */
    public boolean isStaticItem(int position){
        FeedItem item = items.get(position);
        switch(item.getKind()){
            case 4:
            case 8:
            case 12:
            case 13:{
                return true;
            }
            default:{
                return false;
            }
        }
    }
}
