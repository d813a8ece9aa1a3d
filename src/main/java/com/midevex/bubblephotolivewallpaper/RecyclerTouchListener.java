/*
 * Turns single taps on RecyclerView rows into ClickListener calls. The gesture detector recognises
 * only the tap, and the intercept hook finds the row under the touch and forwards that row and its
 * adapter position.
 */
package com.midevex.bubblephotolivewallpaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a single tap on a RecyclerView item with that item's view and adapter position; the
 * touch still reaches the item's own views.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

	public interface ClickListener {
		void onClick(View view, int position);
	}

	private final GestureDetector gestureDetector;
	private final ClickListener clickListener;

	public RecyclerTouchListener(Context context, RecyclerView recyclerView, ClickListener clickListener) {
		this.clickListener = clickListener;
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Returning true makes the detector's onTouchEvent report true on the up event
				// that ends a tap, so only a finished tap triggers the click.
				return true;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
		View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
		// child is null when the touch lands between or outside rows, and the tap is then ignored.
		if (child != null && gestureDetector.onTouchEvent(e)) {
			clickListener.onClick(child, recyclerView.getChildAdapterPosition(child));
		}
		// Always false, so the list never claims the gesture and scrolling still works.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
