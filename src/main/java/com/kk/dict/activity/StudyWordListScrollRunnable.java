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
		if (parent.activity.mGroupIndexes == null
				|| parent.activity.mGroupIndexes.size() == 0) {
			return;
		}
		int size = parent.activity.mGroupIndexes.size();
		int totalCount = 0;
		for (int i = 0; i < size; i++) {
			totalCount += parent.activity.mGroupIndexes.get(i).size();
			if (totalCount > position) {
				parent.activity.mListView.setSelection(i);
				return;
			}
		}
	}
}
