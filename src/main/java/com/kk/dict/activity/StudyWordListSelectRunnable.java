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
		if (parent.activity.mItems == null
				|| parent.activity.mItems.size() == 0) {
			return;
		}
		int size = parent.activity.mItems.size();
		for (int i = 0; i < size; i++) {
			if (position == parent.activity.mItems.get(i).index) {
				parent.activity.mListView.setSelection(i);
				return;
			}
		}
	}
}
