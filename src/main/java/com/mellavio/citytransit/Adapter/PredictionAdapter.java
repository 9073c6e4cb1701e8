/*
 * Shows a list of Prediction items in a RecyclerView, with one row layout per kind: disabled,
 * service alert, realtime or scheduled, timetable, timetable header and blank. Each item's
 * getLayout value is its view type. inflateViewHolder turns that type into a holder class and
 * layout, and bindViewHolder fills the holder by the same type, so all three must agree. Realtime
 * rows, scheduled rows and timetable headers report clicks through PredictionClickListener, while
 * a service alert row toggles its own text. The list is held by reference and replaced through
 * setPredictions.
 */
package com.mellavio.citytransit.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellavio.citytransit.R;
import com.mellavio.citytransit.Util.UiUtils;
import com.mellavio.transitprediction.Model.Prediction;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class PredictionAdapter extends RecyclerView.Adapter {

    /**
     * Backing list, stored as passed in; the getLayout value at each position picks that row's
     * type.
     */
    private List<Prediction> predictions;
    private PredictionClickListener listener;
    /**
     * A single blink animation loaded from R.anim.blink and shared by every realtime or scheduled
     * row that gets bound.
     */
    private Animation blinkAnimation;

    /**
     * Receives the clicked prediction and the view that was tapped, either the location button or
     * the whole row.
     */
    public interface PredictionClickListener {

        void onPredictionClick(Prediction prediction, View v);
    }

    public PredictionAdapter(List<Prediction> predictions, PredictionClickListener listener, Context context) {
        this.predictions = predictions;
        this.listener = listener;
        this.blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.blink);
    }

    /**
     * Using the item's layout code as the view type makes RecyclerView recycle a holder only
     * between rows of the same kind.
     */
    @Override
    public int getItemViewType(int position) {
        return predictions.get(position).getLayout();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Every holder made by inflateViewHolder is a BaseViewHolder, and this cast relies on that.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    /**
     * Switches on the holder's view type, which RecyclerView set from getItemViewType for this
     * position. Any exception while binding is caught, and the row then keeps whatever it showed
     * before.
     */
    public void bindViewHolder(final BaseViewHolder holder, int position) {
        try {

            final Prediction prediction = predictions.get(position);

            switch (holder.getItemViewType()) {

                case Prediction.Disabled:
                    DisabledViewHolder disabledHolder = (DisabledViewHolder) holder;
                    disabledHolder.txtRoute.setText(prediction.getBranch());
                    break;

                case Prediction.Realtime:
                case Prediction.Scheduled:
                    final PredictionViewHolder predictionHolder = (PredictionViewHolder) holder;
                    bindPrediction(predictionHolder, prediction, blinkAnimation);
                    // The location button and the whole row get the same listener, and the view
                    // passed to it tells them apart.
                    predictionHolder.bindClickListener(predictionHolder.btnShowLocation, prediction, listener);
                    predictionHolder.bindClickListener(null, prediction, listener);
                    break;

                case Prediction.Service_Alert:
                    final DisabledViewHolder serviceAlertHolder = (DisabledViewHolder) holder;
                    // The alert text is HTML taken from the route title. It is made visible on
                    // every bind, so a recycled row that was collapsed opens again.
                    serviceAlertHolder.txtRoute.setText(Html.fromHtml(prediction.getRouteTitle()));
                    serviceAlertHolder.txtRoute.setVisibility(View.VISIBLE);

                    // Tapping the alert row toggles its text
                    serviceAlertHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (serviceAlertHolder.txtRoute.getVisibility() == View.GONE) {
                                serviceAlertHolder.txtRoute.setVisibility(View.VISIBLE);
                            } else {
                                serviceAlertHolder.txtRoute.setVisibility(View.GONE);
                            }
                        }
                    });


                    break;

                case Prediction.Timetable:
                    TimetableViewHolder timetableHolder = (TimetableViewHolder) holder;
                    timetableHolder.txtRoute.setText(prediction.getBranch().toUpperCase());
                    // A towards text of two characters or fewer is treated as absent and hidden;
                    // a valid one is shown again on a recycled holder.
                    if (!(prediction.getTowards() != null && prediction.getTowards().length() > 2))
                        timetableHolder.txtTowards.setVisibility(View.GONE);
                    else {
                        timetableHolder.txtTowards.setText(prediction.getTowards());
                        timetableHolder.txtTowards.setVisibility(View.VISIBLE);
                    }

                    timetableHolder.txtMinute.setText(UiUtils.formatTime(prediction.getArrival_time()));
                    break;

                case Prediction.Timetable_Header:
                    // Header rows fill no views; they only get the click listener.
                    holder.bindClickListener(null, prediction, listener);
                    break;
            }

        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return predictions.size();
    }

    /**
     * Common holder; Timetable_Header and Blank rows use it as is.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }


        /**
         * Sets a click listener on v, or on the whole row when v is null. It replaces any earlier
         * listener on that view, so a recycled holder reports the item it now shows.
         */
        public void bindClickListener(View v, final Prediction prediction, final PredictionClickListener listener) {

            View itemView = v;
            if (itemView == null)
                itemView = this.itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                listener.onPredictionClick(prediction, view);
                                            }
                                        }
            );
        }
    }

    /**
     * Holds the single text view used by both disabled rows and service alert rows, so both
     * layouts must contain txtRoute.
     */
    public static class DisabledViewHolder extends BaseViewHolder {

        @BindView(R.id.txtRoute)
        public TextView txtRoute;

        public DisabledViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, this.itemView);
        }
    }

    /**
     * Holder for realtime and scheduled rows, filled by bindPrediction.
     */
    public static class PredictionViewHolder extends BaseViewHolder {

        @BindView(R.id.txtMinuteStatic)
        public TextView txtMinuteStatic;

        @BindView(R.id.btnShowLocation)
        public Button btnShowLocation;

        @BindView(R.id.txtRoute)
        public AutofitTextView txtRoute;

        @BindView(R.id.txtTowards)
        public TextView txtTowards;

        @BindView(R.id.txtMinute)
        public TextView txtMinute;

        @BindView(R.id.imgRealtime)
        public ImageView imgRealtime;

        @BindView(R.id.imgAlert)
        public View imgAlert;

        @BindView(R.id.txtMinutes)
        public TextView txtMinutes;

        public PredictionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, this.itemView);
        }
    }

    /**
     * Holder for timetable rows, with route, towards and time text.
     */
    public static class TimetableViewHolder extends BaseViewHolder {

        @BindView(R.id.txtRoute)
        public TextView txtRoute;

        @BindView(R.id.txtTowards)
        public TextView txtTowards;

        @BindView(R.id.txtMinute)
        public TextView txtMinute;

        public TimetableViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, this.itemView);
        }
    }

    /**
     * Static, so it needs no adapter instance; pass null for blink to skip the animation. Minutes
     * [3, 12] show "3" and " & 12", and [5] shows "5" with the second text hidden.
     */
    public static void bindPrediction(PredictionViewHolder holder, Prediction prediction, Animation blink) {
        holder.txtRoute.setText(prediction.getBranch().toUpperCase());
        holder.txtTowards.setText(prediction.getTowards());

        if (blink != null) {
            // Every row receives the same Animation instance, and start() restarts it for all of
            // them.
            holder.imgRealtime.setAnimation(blink);
            blink.start();
        }

        // Without a minute value the minute text is left empty.
        holder.txtMinute.setText(prediction.getMinutes() != null && prediction.getMinutes().size() > 0
                ? String.valueOf(prediction.getMinutes().get(0)) : "");
        if (!(prediction.getMinutes() != null && prediction.getMinutes().size() > 1)) {
            holder.txtMinutes.setVisibility(View.GONE);
        } else {
            holder.txtMinutes.setText(" & " + String.valueOf(prediction.getMinutes().get(1)));
            holder.txtMinutes.setVisibility(View.VISIBLE);
        }


        if (prediction.isServiceAlertExist())
            holder.imgAlert.setVisibility(View.VISIBLE);
        else
            holder.imgAlert.setVisibility(View.GONE);
    }

    /**
     * Replaces the list and redraws every row; notifyDataSetChanged gives no per-item animations.
     */
    public void setPredictions(List<Prediction> predictions) {
        this.predictions = predictions;
        notifyDataSetChanged();
    }

    /**
     * Maps a view type to its layout and holder; a type not listed in the switch returns null.
     */
    public BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        BaseViewHolder predictionViewHolder = null;

        switch (viewType) {

            case Prediction.Disabled:
                View disabledPredictionView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_prediction_disabled, parent, false);
                predictionViewHolder = new DisabledViewHolder(disabledPredictionView);
                break;

            case Prediction.Service_Alert:
                View serviceAlertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_prediction_service_alert, parent, false);
                // Service alerts reuse DisabledViewHolder with their own layout.
                predictionViewHolder = new DisabledViewHolder(serviceAlertView);
                break;

            case Prediction.Realtime:
            case Prediction.Scheduled:
                View predictionView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_prediction, parent, false);
                predictionViewHolder = new PredictionViewHolder(predictionView);
                break;

            case Prediction.Timetable:
                View ttPredictionView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_prediction_timetable, parent, false);
                predictionViewHolder = new TimetableViewHolder(ttPredictionView);
                break;

            case Prediction.Timetable_Header:
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_prediction_timetable_header, parent, false);
                predictionViewHolder = new BaseViewHolder(headerView);
                break;

            case Prediction.Blank:
                View blankPredictionView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_prediction_blank, parent, false);
                predictionViewHolder = new BaseViewHolder(blankPredictionView);
                break;
        }
        return predictionViewHolder;
    }

    /**
     * Returns the backing list itself, so changes to it show after the next notify.
     */
    public List<Prediction> getPredictions() {
        return predictions;
    }
}
