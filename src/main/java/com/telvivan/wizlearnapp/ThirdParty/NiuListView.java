package com.telvivan.wizlearnapp.ThirdParty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivan.wizlearnapp.R;

/**
 * A ListView with a pull-down header: pulling the top of the list down past the header's height
 * and letting go calls onRefresh, and the header keeps showing "loading" until stopRefresh. With
 * pull-up loading on, pulling the end of the list up calls onLoadMore. The header is the list's
 * only header view, so item positions start at 1.
 */
public class NiuListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * The header grows by the finger's move divided by this, so it feels heavy.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mPullRefreshing = false;

	private LinearLayout mHeaderContent;
	private TextView mHintText;
	private TextView mTimeText;
	/**
	 * The header's full height, in pixels; pulled further than this, a release refreshes.
	 */
	private int mRefreshHeight;
	private int mVisibleHeight = 0;
	/**
	 * -1 means no gesture is in progress; the next touch event then sets both positions.
	 */
	private float mLastY = -1;
	private float mDownY = -1;

	public NiuListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 60 dp in pixels, e.g. 150 on a screen of density 2.5.
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHintText = new TextView(context);
		mHintText.setText(R.string.niulistview_header_hint_normal);
		mTimeText = new TextView(context);
		mHeaderContent.addView(mHintText);
		mHeaderContent.addView(mTimeText);
		// The content starts at height 0, so the header takes no space until pulled.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Not selectable and carries no data; it is why list positions start at 1.
		addHeaderView(header, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public boolean ismEnablePullRefresh() {
		return mEnablePullRefresh;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
	}

	/**
	 * Does nothing unless a refresh is in progress, so a second call is harmless.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHintText.setText(R.string.niulistview_header_hint_normal);
			setVisibleHeight(0);
		}
	}

	public void setRefreshTime(String time) {
		mTimeText.setText(getContext().getString(R.string.niulistview_header_last_time) + " " + time);
	}

	public void scrollToBottom() {
		setSelection(getCount() - 1);
	}

	private void setVisibleHeight(int height) {
		// A negative height, from pushing the header back up past closed, becomes 0.
		mVisibleHeight = Math.max(height, 0);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = mVisibleHeight;
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Sets the positions when a move or release arrives before any down was seen.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
			mDownY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Only while the header is open or the finger moves down, so an upward move on a
			// closed header scrolls the list as usual.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mVisibleHeight > 0 || deltaY > 0)) {
				// E.g. a 90-pixel move opens the header by 50 pixels.
				setVisibleHeight(mVisibleHeight + (int) (deltaY / OFFSET_RADIO));
				mHintText.setText(mVisibleHeight > mRefreshHeight ? R.string.niulistview_header_hint_ready
						: R.string.niulistview_header_hint_normal);
				// Keeps the list at its top while the header grows.
				setSelection(0);
			}
			break;
		default:
			// ACTION_UP or ACTION_CANCEL
			float pulledUp = mDownY - ev.getRawY();
			mLastY = -1;
			if (mVisibleHeight > 0) {
				if (mEnablePullRefresh && !mPullRefreshing && mVisibleHeight > mRefreshHeight) {
					mPullRefreshing = true;
					mHintText.setText(R.string.niulistview_header_hint_loading);
					// Snaps to full height so "loading" shows until stopRefresh closes it.
					setVisibleHeight(mRefreshHeight);
					mListViewListener.onRefresh();
				} else {
					// While refreshing the header stays open.
					setVisibleHeight(mPullRefreshing ? mRefreshHeight : 0);
				}
			} else if (mEnablePullLoad && pulledUp > mRefreshHeight && getLastVisiblePosition() == getCount() - 1) {
				mListViewListener.onLoadMore();
			}
			break;
		}
		// Always passed on, so the list still scrolls and handles clicks.
		return super.onTouchEvent(ev);
	}
}
