/*
 * Adapts PullRefreshListViewNews to a two-method OnRefreshListener: pulling the header calls
 * onRefresh and pulling the footer calls onLoadMore, each with this view. When it is created with
 * an Activity context, it passes that Activity to the parent class. stopRefresh and stopLoadMore
 * end the matching refresh.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

public class PullRefreshListView extends PullRefreshListViewNews {

	public static interface OnRefreshListener {
		public void onRefresh(PullRefreshListView listView);

		public void onLoadMore(PullRefreshListView listView);
	}

	public PullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullRefreshListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// A context that is not an Activity itself never reaches setActivity.
		if (context instanceof Activity) {
			setActivity((Activity) context);
		}
	}

	public void setOnActionListener(final OnRefreshListener listener) {
		// Each call replaces the previous adapter, and listener must not be null when a refresh
		// fires.
		super.setOnActionListener(new OnActionListener() {
			@Override
			public void onHeaderRefresh(PullRefreshListViewNews listView) {
				listener.onRefresh(PullRefreshListView.this);
			}

			@Override
			public void onFooterRefresh(PullRefreshListViewNews listView) {
				listener.onLoadMore(PullRefreshListView.this);
			}

			@Override
			public void onScrolledDown(boolean scrolledDown) {
			}
		});
	}

	/** Ends a refresh started by pulling the header */
	public void stopRefresh() {
		finishHeaderRefresh();
	}

	/** Ends a load started by pulling the footer */
	public void stopLoadMore() {
		finishFooterRefresh();
	}
}
