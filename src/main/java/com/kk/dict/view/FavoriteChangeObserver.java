/*
 * Sync callback that keeps a HeaderView's favourite state. A successful query whose token matches
 * addRequestId selects the collection button when the count is positive. A successful cancel
 * matching removeRequestId deselects it, and other tokens or non-zero results are ignored.
 */
package com.kk.dict.view;

import com.kk.sync.SyncListenerBase;

class FavoriteChangeObserver extends SyncListenerBase {
	final HeaderView view;

	FavoriteChangeObserver(HeaderView view) {
		this.view = view;
	}

	@Override
	public void onCollectionQueried(int token, int result, int count) {
		if (token == this.view.addRequestId && result == 0) {
			this.view.favorited = count > 0;
			this.view.collectionButton.setSelected(this.view.favorited);
		}
	}

	@Override
	public void onCollectionCanceled(int token, int result) {
		if (token == this.view.removeRequestId && result == 0) {
			this.view.favorited = false;
			this.view.collectionButton.setSelected(false);
		}
	}
}
