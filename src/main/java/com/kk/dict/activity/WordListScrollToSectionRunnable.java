/*
 * Scrolls the word list to the group that contains a flat item position, by adding up group sizes
 * until the running total passes that position.
 */
package com.kk.dict.activity;

class WordListScrollToSectionRunnable implements Runnable {

    WordListScrollToSectionRunnable(final WordListActivity.ListItemReceiver receiver, final int position) {
        this.receiver = receiver;
        this.position = position;
    }

    @Override
    public void run() {
        // Null or empty groups leave the list where it is.
        if (receiver.wordListActivity.ciyuIndexGroups == null || receiver.wordListActivity.ciyuIndexGroups.size() == 0) return;
        int length = receiver.wordListActivity.ciyuIndexGroups.size();
        int tmp = 0;
        for (int i = 0; i < length; i++) {
            tmp += receiver.wordListActivity.ciyuIndexGroups.get(i).size();
            // Example: group sizes 3 and 4 with position 5 give totals 3 then 7, so group 1 is
            // selected; a position at or beyond the total selects nothing.
            if (tmp > position) {
                receiver.wordListActivity.listView.setSelection(i);
                break;
            }
        }
    }

    final WordListActivity.ListItemReceiver receiver;
    final int position;

}
