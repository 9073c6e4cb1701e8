/*
 * Wraps another RecyclerView adapter and plays entrance animations as items are bound. Item count,
 * view types, holder creation, binding and ids all come from the wrapped adapter. Subclasses
 * supply the animators through createAnimators. Observer registration goes to both this adapter
 * and the wrapped one, so change notifications from the wrapped adapter reach the RecyclerView.
 */
package com.mellavio.citytransit.Util.recycler;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public abstract class BaseAnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Animation length in milliseconds, used together with the linear interpolator set in the
	 * constructor.
	 */
	private int duration=300;
	private Interpolator interpolator;

	/**
	 * Highest adapter position animated so far. It starts at -1 so position 0 animates on its
	 * first bind.
	 */
	private int lastPosition;
	/**
	 * When true, each position animates only the first time scrolling moves past it. When false,
	 * every bind animates.
	 */
	private boolean firstOnly=true;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter;

	public BaseAnimationAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter){
		super();
		interpolator = new LinearInterpolator();
		lastPosition = -1;
			this.wrappedAdapter = adapter;
	}

	protected abstract Animator[] createAnimators(View item);

	@Override
	public int getItemCount() {
		return wrappedAdapter.getItemCount();
	}

	@Override
	public int getItemViewType(int position) {
		return wrappedAdapter.getItemViewType(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return wrappedAdapter.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,int position){
        wrappedAdapter.onBindViewHolder(holder, position);

        final int itemPosition = holder.getAdapterPosition();

        // With firstOnly set, positions 0 to 5 animate on first display and lastPosition becomes
        // 5. Scrolling back to bind position 3 takes the reset branch, and reaching position 6
        // animates again.
        if (!firstOnly || itemPosition > lastPosition) {
            for (Animator anim : createAnimators(holder.itemView)) {
                anim.setDuration(duration).start();
                anim.setInterpolator(interpolator);
            }
            lastPosition = itemPosition;
        }
        else {
            // A recycled view may still carry alpha or transforms from an unfinished animation, so
            // it is returned to its neutral state.
            ViewResetHelper.resetViewState(holder.itemView);
        }
    }

	@Override
	public long getItemId(int position) {
		return wrappedAdapter.getItemId(position);
	}

	@Override
	public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
		super.registerAdapterDataObserver(observer);
        wrappedAdapter.registerAdapterDataObserver(observer);
	}

	@Override
	public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
		super.unregisterAdapterDataObserver(observer);
        wrappedAdapter.unregisterAdapterDataObserver(observer);
	}
}
