/*
 * Binds the disabled-row holder's txtRoute to its view by id. ButterKnife's findRequiredViewAsType
 * throws, naming the field, if that view is missing or is of another type.
 */
package com.mellavio.citytransit.Adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.citytransit.R;

public class PredictionAdapter$DisabledViewHolder_ViewBinding<T extends PredictionAdapter.DisabledViewHolder> implements Unbinder {
  protected T target;

  public PredictionAdapter$DisabledViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.txtRoute = Utils.findRequiredViewAsType(source, R.id.txtRoute, "field 'txtRoute'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Clearing target on the first unbind makes a second call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtRoute = null;

    this.target = null;
  }
}
