package com.telvivan.wizlearnapp.ThirdParty;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets the user remove a list row by swiping it sideways: a row dragged across more than a third
 * of the list's width and let go is reported to the callback. Swipes are ignored while the list
 * scrolls (see makeScrollListener).
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface OnDismissCallback {
		/**
		 * Positions come highest first, so removing them in order keeps the others valid.
		 */
		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView listView;
	private final OnDismissCallback callback;
	private boolean paused;
	private float downX;
	private float downY;
	private int downPosition = ListView.INVALID_POSITION;

	public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback) {
		this.listView = listView;
		this.callback = callback;
	}

	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Swipes are off only while the finger drags the list; flinging or idle turns them
				// back on.
				paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// downPosition is still INVALID from the last up, so the up that ends this touch
			// dismisses nothing.
			if (paused) {
				return false;
			}
			downX = event.getX();
			downY = event.getY();
			downPosition = listView.pointToPosition((int) downX, (int) downY);
			// False lets the list still handle the touch for scrolling and clicks.
			return false;
		case MotionEvent.ACTION_UP:
			float deltaX = event.getX() - downX;
			int position = downPosition;
			// Cleared before the checks, so every dismissal needs a fresh down.
			downPosition = ListView.INVALID_POSITION;
			// On a 900 px wide list the drag must exceed 300 px and be more than twice the
			// vertical drift.
			if (position != ListView.INVALID_POSITION && Math.abs(deltaX) > listView.getWidth() / 3
					&& Math.abs(deltaX) > Math.abs(event.getY() - downY) * 2) {
				callback.onDismiss(listView, new int[] { position });
				// Consuming the up keeps the list from treating it as a click on the row.
				return true;
			}
			return false;
		default:
			return false;
		}
	}
}
