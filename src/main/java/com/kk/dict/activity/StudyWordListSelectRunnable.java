/*
 * Scrolls the word list to the row whose item index equals the given position; with no items it
 * returns at once.
 */
package com.kk.dict.activity;

class StudyWordListSelectRunnable implements Runnable{

	final StudyWordListActivity.ListItemReceiver parent;
	final int position;

	StudyWordListSelectRunnable(StudyWordListActivity.ListItemReceiver parent, int position) {
		this.parent = parent;
		this.position = position;
	}

	@Override
	public void run() {
		if (parent.activity.items == null
				|| parent.activity.items.size() == 0) {
			return;
		}
		int size = parent.activity.items.size();
		// The first matching row wins; if no item has that index, the selection stays as it was.
		for (int i = 0; i < size; i++) {
			if (position == parent.activity.items.get(i).index) {
				parent.activity.mListView.setSelection(i);
				return;
			}
		}
	}
}
