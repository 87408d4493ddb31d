/*
 * A ListView that adds pull-to-refresh at both ends, using a header and a footer view that stay 1
 * px tall until a drag stretches them. dispatchTouchEvent passes down, move and up events to
 * private handlers before the list handles them. onScroll is registered on the list itself and
 * records whether the first and last positions are visible, and the down handler uses that to
 * decide which edge a drag may pull. A move grows the edge view by a third of the finger travel,
 * capped at a height that setActivity sets in pixels; reaching the cap arms a refresh, which the
 * up handler then fires through OnActionListener. The host must call finishHeaderRefresh or
 * finishFooterRefresh to collapse the view, because touches are ignored while a refresh runs.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.TypefaceUtils;

public class PullRefreshListViewNews extends ListView implements OnScrollListener {

	/**
	 * The drag distance is divided by this to get the edge view's height; for example, a 90 px
	 * finger move gives 30 px.
	 */
	private static final float DRAG_FACTOR = 3f;
	// dp
	private static final int HEADER_BASE_DP = 36;
	private static final int FOOTER_BASE_DP = 32;

	private Context context = null;
	private Activity activity = null;

	private OnActionListener listener = null;

	private View headerView = null;
	private View footerView = null;
	private int headerMaxHeight = 0;
	private int footerMaxHeight = 0;
	/**
	 * Raw screen Y of the ACTION_DOWN that started a pull. The header and footer share it, and it
	 * is reset to 0 on release.
	 */
	private float touchStartY = 0f;

	// state
	private boolean atTop = false;
	private boolean atBottom = false;
	private boolean headerPulling = false;
	private boolean footerPulling = false;
	private boolean headerReadyToRefresh = false;
	private boolean footerReadyToRefresh = false;
	private boolean headerRefreshing = false;
	private boolean footerRefreshing = false;
	private boolean headerCanRefresh = false;
	private boolean footerCanRefresh = false;
	/**
	 * Latest scaled drag distance, shared by both edges. onActionUp reads it to decide whether a
	 * partial pull should collapse.
	 */
	private int pullOffset = 0;
	private boolean scrolledDown = false;

	/**
	 * onHeaderRefresh and onFooterRefresh fire from onActionUp once a pull has reached its cap;
	 * onScrolledDown fires on every onScroll call.
	 */
	public static interface OnActionListener {
		public void onHeaderRefresh(PullRefreshListViewNews listView);

		public void onFooterRefresh(PullRefreshListViewNews listView);

		public void onScrolledDown(boolean scrolledDown);
	}

	public PullRefreshListViewNews(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public PullRefreshListViewNews(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public PullRefreshListViewNews(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	/**
	 * Must run before any pull: until it does, both caps are 0, so any downward offset counts as
	 * reaching the cap. With density 2 the caps become 72 px for the header and 64 px for the
	 * footer.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
		// dp units
		float density = GlobalUtils.getDensity(this.activity);
		headerMaxHeight = (int) (density * HEADER_BASE_DP);
		footerMaxHeight = (int) (density * FOOTER_BASE_DP);
	}

	/**
	 * Clearing headerRefreshing lets the down, move and up handlers act again; the header returns
	 * to its collapsed 1 px, invisible state.
	 */
	public void finishHeaderRefresh() {
		headerRefreshing = false;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		headerView.setLayoutParams(lp);
		headerView.setVisibility(View.INVISIBLE);
	}

	public void finishFooterRefresh() {
		footerRefreshing = false;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		footerView.setLayoutParams(lp);
		footerView.setVisibility(View.INVISIBLE);
	}

	public void setFooterCanRefresh(boolean can) {
		footerCanRefresh = can;
	}

	public void setHeaderCanRefresh(boolean can) {
		headerCanRefresh = can;
	}

	public void setOnActionListener(OnActionListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Every event is inspected before ListView sees it, so pulls are tracked while the list also
	 * scrolls; the list's own result is always returned.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			onActionDown(ev);
			break;
		}
		case MotionEvent.ACTION_UP: {
			onActionUp();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			onActionMove(ev);
			break;
		}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The header row is adapter position 0, so atTop means the header row is on screen.
		if (firstVisibleItem == 0) {
			atTop = true;
		} else {
			atTop = false;
		}
		// The footer row is the last position, so atBottom means the footer row is on screen.
		if ((getLastVisiblePosition() == (totalItemCount - 1))) {
			atBottom = true;
		} else {
			atBottom = false;
		}
		// tell the listener whether the list has scrolled past its first item
		if (firstVisibleItem > 0) {
			// The listener is told on every scroll callback, not only when the value changes.
			scrolledDown = true;
			if (listener != null) {
				listener.onScrolledDown(true);
			}
		} else {
			scrolledDown = false;
			if (listener != null) {
				listener.onScrolledDown(false);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// private
	// ///////////////////////////////////////////////////////////////////////////////////
	private void initViews() {
		// Both edges start enabled; the setters can turn either one off.
		footerCanRefresh = true;
		headerCanRefresh = true;

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = layoutInflater.inflate(R.layout.refresh_header, null);
		footerView = layoutInflater.inflate(R.layout.refresh_footer_news, null);
		TypefaceUtils.applyBoldTypeface(context,
				(TextView) headerView.findViewById(R.id.header_loading_id),
				(TextView) footerView.findViewById(R.id.footer_loading_id));

		// Both edge views start 1 px tall, the same collapsed height that onActionUp and the
		// finish methods restore.
		LayoutParams hLp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		LayoutParams fLp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		headerView.setLayoutParams(hLp);
		footerView.setLayoutParams(fLp);
		// Adding these makes the header position 0 and the footer position getCount()-1, which
		// onScroll and onActionUp rely on.
		addHeaderView(headerView);
		addFooterView(footerView);
		footerView.setClickable(false);
		headerView.setClickable(false);

		// The list listens to its own scrolling to keep atTop and atBottom current.
		setOnScrollListener(this);
	}

	/**
	 * When a short list shows both edges, both pull flags are set and both record the same start
	 * Y.
	 */
	private void onActionDown(MotionEvent ev) {
		if (headerRefreshing || footerRefreshing) {
			return;
		}

		// drag header
		if (headerCanRefresh) {
			if (atTop) {
				headerPulling = true;
				touchStartY = ev.getRawY();
			} else {
				headerPulling = false;
			}
		}

		// drag footer
		if (footerCanRefresh) {
			if (atBottom) {
				footerPulling = true;
				touchStartY = ev.getRawY();
			} else {
				footerPulling = false;
			}
		}
	}

	private void onActionUp() {
		if (headerRefreshing || footerRefreshing) {
			return;
		}

		// reset
		if (headerCanRefresh && headerPulling) {
			headerPulling = false;
			touchStartY = 0f;
			if (headerCanRefresh && listener != null && headerReadyToRefresh) {
				headerReadyToRefresh = false;
				headerRefreshing = true;
				listener.onHeaderRefresh(this);
			}
			// After a refresh starts, pullOffset equals the cap, so this branch is skipped and the
			// header stays open until finishHeaderRefresh. A partial pull collapses the header and
			// selects position 1, the first adapter row.
			if (pullOffset < headerMaxHeight && pullOffset > 0) {
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
				headerView.setLayoutParams(lp);
				headerView.setVisibility(View.INVISIBLE);
				setSelection(1);
			}
		}
		// The footer is handled only when the header did not just start refreshing, so one release
		// starts at most one refresh.
		if (footerCanRefresh && !headerRefreshing && footerPulling) {
			footerPulling = false;
			touchStartY = 0f;

			if (footerCanRefresh && listener != null && footerReadyToRefresh) {
				footerReadyToRefresh = false;
				footerRefreshing = true;
				listener.onFooterRefresh(this);
			}

			if (pullOffset < footerMaxHeight && pullOffset > 0) {
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
				footerView.setLayoutParams(lp);
				footerView.setVisibility(View.INVISIBLE);
				// getCount()-1 is the footer position.
				setSelection(getCount() - 1);
			}
		}
	}

	private void onActionMove(MotionEvent ev) {
		if (headerRefreshing || footerRefreshing) {
			return;
		}
		float currentY = ev.getRawY();
		if (headerCanRefresh && headerPulling) {
			// Worked example: a start at 100 and a move to 220 gives 120 / 3 = 40 px, below a 72
			// px cap. A move to 316 gives 72, which reaches the cap, shows the header and arms the
			// refresh.
			pullOffset = (int) (currentY - touchStartY);
			pullOffset = (int) (pullOffset / DRAG_FACTOR);
			if (pullOffset >= headerMaxHeight) {
				pullOffset = headerMaxHeight;
				headerView.setVisibility(View.VISIBLE);
				headerReadyToRefresh = true;
			}

			// Offsets of 1 or less, including negative ones from an upward drag, leave the height
			// unchanged.
			if (pullOffset > 1) {
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
						pullOffset);
				headerView.setLayoutParams(lp);
			}
		}
		// When both edges are armed, the footer follows only an upward drag, meaning the finger is
		// above its start point.
		if (footerCanRefresh && footerPulling
				&& (!headerPulling || currentY < touchStartY)) {
			pullOffset = (int) (touchStartY - currentY);
			pullOffset = (int) (pullOffset / DRAG_FACTOR);
			if (pullOffset >= footerMaxHeight) {
				pullOffset = footerMaxHeight;
				footerView.setVisibility(View.VISIBLE);
				footerReadyToRefresh = true;
			}
			if (pullOffset > 1) {
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
						pullOffset);
				footerView.setLayoutParams(lp);
			}
		}
	}

}
