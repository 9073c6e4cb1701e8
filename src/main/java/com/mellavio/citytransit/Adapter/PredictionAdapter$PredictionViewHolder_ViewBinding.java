/*
 * Connects the eight view fields of a prediction row holder to the views with matching ids in
 * source, so that bindPrediction and the click wiring can use them. Each lookup is required: a
 * missing id, or a view that is not of the requested class, makes the constructor throw with the
 * quoted field name in the message. unbind reverses this by nulling every field and then the
 * target.
 */
package com.mellavio.citytransit.Adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.citytransit.R;

import me.grantland.widget.AutofitTextView;

public class PredictionAdapter$PredictionViewHolder_ViewBinding<T extends PredictionAdapter.PredictionViewHolder> implements Unbinder {
  protected T target;

  public PredictionAdapter$PredictionViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.imgRealtime = Utils.findRequiredViewAsType(source, R.id.imgRealtime, "field 'imgRealtime'", ImageView.class);
    target.txtRoute = Utils.findRequiredViewAsType(source, R.id.txtRoute, "field 'txtRoute'", AutofitTextView.class);
    target.txtTowards = Utils.findRequiredViewAsType(source, R.id.txtTowards, "field 'txtTowards'", TextView.class);
    target.txtMinute = Utils.findRequiredViewAsType(source, R.id.txtMinute, "field 'txtMinute'", TextView.class);
    target.txtMinuteStatic = Utils.findRequiredViewAsType(source, R.id.txtMinuteStatic, "field 'txtMinuteStatic'", TextView.class);
    target.txtMinutes = Utils.findRequiredViewAsType(source, R.id.txtMinutes, "field 'txtMinutes'", TextView.class);
    target.btnShowLocation = Utils.findRequiredViewAsType(source, R.id.btnShowLocation, "field 'btnShowLocation'", Button.class);
    // imgAlert is bound as a plain View with no cast, since only its visibility is changed.
    target.imgAlert = Utils.findRequiredView(source, R.id.imgAlert, "field 'imgAlert'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgRealtime = null;
    target.txtRoute = null;
    target.txtTowards = null;
    target.txtMinute = null;
    target.txtMinuteStatic = null;
    target.txtMinutes = null;
    target.btnShowLocation = null;
    target.imgAlert = null;

    this.target = null;
  }
}
