/*
 * Scrolls the word list to the group that holds a flat item position by adding up the group sizes
 * in order.
 */
package com.kk.dict.activity;

class StudyWordListScrollRunnable implements Runnable {
	final StudyWordListActivity.ListItemReceiver parent;
	final int position;

	StudyWordListScrollRunnable(StudyWordListActivity.ListItemReceiver parent, int position) {
		this.parent = parent;
		this.position = position;
	}

	@Override
	public void run() {
		if (parent.activity.mGroupIndexList == null
				|| parent.activity.mGroupIndexList.size() == 0) {
			return;
		}
		int size = parent.activity.mGroupIndexList.size();
		// With group sizes 3, 2, 4 and position 4, the totals run 3 then 5, so group 1 is
		// selected. A position past the last total selects nothing.
		int totalCount = 0;
		for (int i = 0; i < size; i++) {
			totalCount += parent.activity.mGroupIndexList.get(i).size();
			if (totalCount > position) {
				parent.activity.mListView.setSelection(i);
				return;
			}
		}
	}
}
