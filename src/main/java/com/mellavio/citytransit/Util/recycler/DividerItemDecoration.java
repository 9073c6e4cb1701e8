/*
 * Draws the theme's list divider drawable between the items of a RecyclerView laid out by a
 * LinearLayoutManager. getItemOffsets reserves a gap the size of the divider before each item: on
 * the left when horizontal, on top when vertical. onDraw then paints the drawable into that gap
 * just before each child. The first item gets no gap unless drawFirstDivider is set. With
 * drawLastDivider set, the last item also gets a gap and a divider after it. The orientation is
 * read from the layout manager at first use and kept for later passes.
 */
package com.mellavio.citytransit.Util.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration{

	private Drawable divider;
	private boolean drawFirstDivider=false,drawLastDivider=false;
	int orientation=-1;

	public DividerItemDecoration(Context context, AttributeSet attrs) {
		// Reads android.R.attr.listDivider from the context's theme. If the theme defines none,
		// divider is null and both methods below do nothing. The TypedArray must be recycled after
		// use.
		TypedArray a = context.obtainStyledAttributes(attrs,new int[]{android.R.attr.listDivider});
		divider = a.getDrawable(0);
		a.recycle();
	}
	
	private int getOrientation(RecyclerView parent){
		// The orientation is cached after the first lookup, so a later change to the layout
		// manager's orientation is not picked up. Any other layout manager type throws.
		if(orientation==-1){
			if (parent.getLayoutManager() instanceof LinearLayoutManager) {
				LinearLayoutManager layoutManager=(LinearLayoutManager)parent.getLayoutManager();
				orientation=layoutManager.getOrientation();				
			}
			else{
				throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
			}
		}
		
		return orientation;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view,RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect,view,parent,state);
		if (divider == null) {
			return;
		}
		int position = parent.getChildAdapterPosition(view);
	    // -1 is RecyclerView's no-position value, returned for a view that is not currently tied
	    // to an adapter item. Such views get no gap.
	    if (position == -1) {
	      return;
	    }
	    if (position == 0 && !drawFirstDivider) {
	    	return;
		}
		if(orientation==-1){
			getOrientation(parent);
		}

		if(orientation==LinearLayoutManager.HORIZONTAL){
			// For a horizontal list with a 2px-wide divider, every item after the first gets left
			// = 2. The last item also gets right = 2 when drawLastDivider is set.
			outRect.left=divider.getIntrinsicWidth();
			if(drawLastDivider && position==state.getItemCount()-1)
				outRect.right=outRect.left;
		}
		else{
		    outRect.top=divider.getIntrinsicHeight();
		    if(drawLastDivider && position==state.getItemCount()-1)
				outRect.bottom=outRect.top;
		}

	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent,RecyclerView.State state) {
		if (divider == null) {
	      super.onDraw(c, parent,state);
	      return;
	    }
		// Uses the cached orientation when it is known and otherwise looks it up. That lookup
		// throws for layout managers other than LinearLayoutManager.
		int orientation=this.orientation!=-1?this.orientation:getOrientation(parent);
		int offset=0,start,end,dividerWidth=0,dividerHeight=0;
		
		if(orientation==LinearLayoutManager.VERTICAL){
			dividerHeight=divider.getIntrinsicHeight();
			start=parent.getPaddingLeft();
		    end=parent.getWidth()-parent.getPaddingRight();
		}
		else{
			dividerWidth=divider.getIntrinsicWidth();
			start=parent.getPaddingTop();
		    end=parent.getHeight()-parent.getPaddingBottom();
		}
		
		int childCount = parent.getChildCount();
		
		// Starts at child index 1 so nothing is drawn before the first child when the first
		// divider is off. This matches the missing offset for position 0.
		for (int i = drawFirstDivider?0:1; i < childCount; i++) {
			View child = parent.getChildAt(i);
		    RecyclerView.LayoutParams layoutParams =(RecyclerView.LayoutParams) child.getLayoutParams();
		    
		    if(orientation==LinearLayoutManager.VERTICAL){
		    	// Places the divider in the gap above the child, outside its top margin. With top
		    	// 100, margin 0 and height 2, the bounds span y = 98 to 100.
		    	offset=child.getTop()-layoutParams.topMargin-dividerHeight;
		    	divider.setBounds(start, offset, end, offset + dividerHeight);
		    }
		    else{
		        offset=child.getLeft()-layoutParams.leftMargin-dividerWidth;
		        divider.setBounds(offset, start, offset+dividerWidth, end);
		    }

		    divider.draw(c);
		}
		
		if(!drawLastDivider || childCount<=0)
			return;
		
		View child = parent.getChildAt(childCount-1);
		// The trailing divider is drawn only when the last visible child is the adapter's final
		// item. Otherwise it would appear under an item that merely sits at the edge of the
		// screen.
		if(parent.getChildAdapterPosition(child)!=state.getItemCount()-1){
			return;
		}
		RecyclerView.LayoutParams layoutParams =(RecyclerView.LayoutParams) child.getLayoutParams();
		
		if(orientation==LinearLayoutManager.VERTICAL){
	    	offset=child.getBottom()+layoutParams.bottomMargin;
	    	divider.setBounds(start, offset, end, offset + dividerHeight);
	    }
	    else{
	        offset=child.getRight()+layoutParams.rightMargin;
	        divider.setBounds(offset, start, offset+dividerWidth, end);
	    }

	    divider.draw(c);		
	}
}
