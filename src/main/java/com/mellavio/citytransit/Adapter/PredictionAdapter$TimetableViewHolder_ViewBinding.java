/*
 * Sets the timetable holder's route, towards and minute fields from the views with those ids, and
 * throws if one is absent or of the wrong class. unbind nulls the fields and then the target, so a
 * second call throws.
 */
package com.mellavio.citytransit.Adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.citytransit.R;

public class PredictionAdapter$TimetableViewHolder_ViewBinding<T extends PredictionAdapter.TimetableViewHolder> implements Unbinder {
  protected T target;

  public PredictionAdapter$TimetableViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.txtRoute = Utils.findRequiredViewAsType(source, R.id.txtRoute, "field 'txtRoute'", TextView.class);
    target.txtTowards = Utils.findRequiredViewAsType(source, R.id.txtTowards, "field 'txtTowards'", TextView.class);
    target.txtMinute = Utils.findRequiredViewAsType(source, R.id.txtMinute, "field 'txtMinute'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target here means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtRoute = null;
    target.txtTowards = null;
    target.txtMinute = null;

    this.target = null;
  }
}
