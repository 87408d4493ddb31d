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
import com.kk.dict.utils.TypefaceUtils;

/**
 * List view that refreshes when its header is pulled down and loads more when
 * its footer is pulled up. The header and footer take one row each, so item
 * positions start at 1.
 */
public class PullRefreshListView extends ListView implements OnScrollListener {

	private static final float DRAG_FACTOR = 3f;
	// dp
	private static final int HEADER_BASE_DP = 36;
	private static final int FOOTER_BASE_DP = 32;

	private Context context = null;
	private Activity activity = null;

	private OnRefreshListener listener = null;

	private View headerView = null;
	private View footerView = null;
	private TextView headerText = null;
	private TextView footerText = null;
	private int headerMaxHeight = 0;
	private int footerMaxHeight = 0;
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
	private int pullOffset = 0;

	public static interface OnRefreshListener {
		public void onRefresh(PullRefreshListView listView);

		public void onLoadMore(PullRefreshListView listView);
	}

	public PullRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public PullRefreshListView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
		updateMaxHeights(this.activity.getResources().getDisplayMetrics().density);
	}

	public void setOnActionListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setFooterCanRefresh(boolean can) {
		footerCanRefresh = can;
	}

	public void setHeaderCanRefresh(boolean can) {
		headerCanRefresh = can;
	}

	/** Ends a refresh started by pulling the header */
	public void stopRefresh() {
		headerRefreshing = false;
		headerReadyToRefresh = false;
		headerText.setText(R.string.pull_refresh_header_pull);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		headerView.setLayoutParams(lp);
		headerView.setVisibility(View.INVISIBLE);
	}

	/** Ends a load started by pulling the footer */
	public void stopLoadMore() {
		footerRefreshing = false;
		footerReadyToRefresh = false;
		footerText.setText(R.string.pull_refresh_footer_pull);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		footerView.setLayoutParams(lp);
		footerView.setVisibility(View.INVISIBLE);
	}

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
		atTop = (firstVisibleItem == 0);
		atBottom = (getLastVisiblePosition() == (totalItemCount - 1));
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
		footerCanRefresh = true;
		headerCanRefresh = true;
		updateMaxHeights(context.getResources().getDisplayMetrics().density);

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = layoutInflater.inflate(R.layout.pull_refresh_header, null);
		footerView = layoutInflater.inflate(R.layout.pull_refresh_footer, null);
		headerText = (TextView) headerView.findViewById(R.id.pull_refresh_header_text);
		footerText = (TextView) footerView.findViewById(R.id.pull_refresh_footer_text);
		TypefaceUtils.applyBoldTypeface(context, headerText, footerText);

		LayoutParams hLp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		LayoutParams fLp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		headerView.setLayoutParams(hLp);
		footerView.setLayoutParams(fLp);
		headerView.setVisibility(View.INVISIBLE);
		footerView.setVisibility(View.INVISIBLE);
		addHeaderView(headerView, null, false);
		addFooterView(footerView, null, false);

		setOnScrollListener(this);
	}

	private void updateMaxHeights(float density) {
		headerMaxHeight = (int) (density * HEADER_BASE_DP);
		footerMaxHeight = (int) (density * FOOTER_BASE_DP);
	}

	private void onActionDown(MotionEvent ev) {
		if (headerRefreshing || footerRefreshing) {
			return;
		}
		pullOffset = 0;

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

		if (headerCanRefresh && headerPulling) {
			headerPulling = false;
			touchStartY = 0f;
			if (listener != null && headerReadyToRefresh) {
				headerReadyToRefresh = false;
				headerRefreshing = true;
				headerText.setText(R.string.pull_refresh_loading);
				listener.onRefresh(this);
			} else if (pullOffset > 0) {
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
				headerView.setLayoutParams(lp);
				headerView.setVisibility(View.INVISIBLE);
				setSelection(1);
			}
		}
		if (footerCanRefresh && !headerRefreshing && footerPulling) {
			footerPulling = false;
			touchStartY = 0f;
			if (listener != null && footerReadyToRefresh) {
				footerReadyToRefresh = false;
				footerRefreshing = true;
				footerText.setText(R.string.pull_refresh_loading);
				listener.onLoadMore(this);
			} else if (pullOffset > 0) {
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
				footerView.setLayoutParams(lp);
				footerView.setVisibility(View.INVISIBLE);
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
			pullOffset = (int) ((currentY - touchStartY) / DRAG_FACTOR);
			if (pullOffset >= headerMaxHeight) {
				pullOffset = headerMaxHeight;
				headerReadyToRefresh = true;
				headerText.setText(R.string.pull_refresh_header_release);
			}
			if (pullOffset > 1) {
				headerView.setVisibility(View.VISIBLE);
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
						pullOffset);
				headerView.setLayoutParams(lp);
			}
		}
		if (footerCanRefresh && footerPulling) {
			pullOffset = (int) ((touchStartY - currentY) / DRAG_FACTOR);
			if (pullOffset >= footerMaxHeight) {
				pullOffset = footerMaxHeight;
				footerReadyToRefresh = true;
				footerText.setText(R.string.pull_refresh_footer_release);
			}
			if (pullOffset > 1) {
				footerView.setVisibility(View.VISIBLE);
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
						pullOffset);
				footerView.setLayoutParams(lp);
			}
		}
	}

}
