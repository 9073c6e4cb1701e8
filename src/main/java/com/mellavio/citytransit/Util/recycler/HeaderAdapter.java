package com.mellavio.citytransit.Util.recycler;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Fades in the item views of the wrapped {@link RecyclerView.Adapter}, starting
 * from the given alpha.
 */
public class HeaderAdapter extends BaseAnimationAdapter {

    /**
     * The alpha each item fades from before reaching fully opaque (1).
     */
    private final float startAlpha;

    /**
     * Starts from 0, so items fade in from fully transparent.
     */
    public HeaderAdapter(RecyclerView.Adapter adapter) {
        this(adapter, 0f);
    }

    public HeaderAdapter(RecyclerView.Adapter adapter, float startAlpha) {
        super(adapter);
        this.startAlpha = startAlpha;
    }

    @Override
    protected Animator[] createAnimators(final View itemView){
        return new Animator[] { ObjectAnimator.ofFloat(itemView, "alpha", startAlpha, 1)};
    }
}
