package com.kk.dict.activity;

class WordListScrollToSectionRunnable implements Runnable {

    WordListScrollToSectionRunnable(final WordListActivity.ActionReceiver receiver, final int position) {
        this.receiver = receiver;
        this.position = position;
    }

    @Override
    public void run() {
        if (receiver.wordListActivity.sectionLists == null || receiver.wordListActivity.sectionLists.size() == 0) return;
        int length = receiver.wordListActivity.sectionLists.size();
        int tmp = 0;
        for (int i = 0; i < length; i++) {
            tmp += receiver.wordListActivity.sectionLists.get(i).size();
            if (tmp > position) {
                receiver.wordListActivity.listView.setSelection(i);
                break;
            }
        }
    }

    final WordListActivity.ActionReceiver receiver;
    final int position;

}
