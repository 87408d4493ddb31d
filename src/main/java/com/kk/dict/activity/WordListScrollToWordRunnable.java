/*
 * Scrolls the word list to the first word whose index field equals the given id.
 */
package com.kk.dict.activity;

class WordListScrollToWordRunnable implements Runnable {

    WordListScrollToWordRunnable(final WordListActivity.ListItemReceiver receiver, final int id) {
        this.receiver = receiver;
        this.id = id;
    }

    @Override
    public void run() {
        if (receiver.wordListActivity.words == null || receiver.wordListActivity.words.size() == 0) return;
        int size = receiver.wordListActivity.words.size();
        // Linear search: if no word matches, or the list is null or empty, the selection stays
        // unchanged.
        for (int i = 0; i < size; i++) {
            if (id == receiver.wordListActivity.words.get(i).index) {
                receiver.wordListActivity.listView.setSelection(i);
                break;
            }
        }
    }

    final WordListActivity.ListItemReceiver receiver;
    final int id;

}
