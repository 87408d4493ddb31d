/*
 * Opens whatever the tapped favorites row holds, chosen by the entry's type string: a label opens
 * its word list, a book opens its word list if the account owns it, and news opens the
 * collected-news screen. Empty labels and news get a toast instead, and unknown types are only
 * logged.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.kk.sync.Item;
import com.kk.dict.R;
import com.kk.dict.request.catalog.AccountManager2;
import com.kk.dict.user.sync.BookEntry;
import com.kk.dict.user.sync.FavoriteItem;
import com.kk.dict.user.sync.NewsEntry;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.LogUtils;

class FavoriteItemClickListener implements AdapterView.OnItemClickListener {
    final FavoriteActivity activity;

    FavoriteItemClickListener(FavoriteActivity favoriteActivity) {
        activity = favoriteActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // The list passes positions that include header rows, so the header count is subtracted to
        // index the adapter; with one header, a tap at 3 reads entry 2.
        int position = i - activity.listView.getHeaderViewsCount();
        Item item = activity.adapter.getEntry(position);
        // A null entry ends the click with no action.
        if (item != null) {
            if (TextUtils.equals("favorite", item.getType())) {
                openLabel((FavoriteItem)item);
            } else if (TextUtils.equals("book", item.getType())) {
                BookEntry book = (BookEntry)item;
                // A book not owned by the current account, checked by its table name, prompts a
                // login instead of opening.
                if (!AccountManager2.getInstance().hasBook(book.tabName)) {
                    activity.promptLogin();
                } else {
                    openBook(book);
                }
            } else if (TextUtils.equals("news", item.getType())) {
                openNews((NewsEntry)item);
            } else {
                // Any other type is only logged by its id.
                LogUtils.log(item.getId());
            }
        }
    }

    private void openLabel(FavoriteItem item) {
        // A label with zero entries gets a toast naming it instead of opening an empty list.
        if (item.getCount() == 0) {
            String tip = activity.getResources().getString(R.string.into_lable_null_toast_text);
            tip = String.format(tip, item.name);
            Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(activity, MyNewWordActivity.class);
            intent.putExtra("lable_id", item.getId());
            activity.startActivity(intent);
        }
    }

    private void openBook(BookEntry book) {
        // Every book field goes along as an extra so the word list screen can open the book's
        // table in its database.
        Intent intent = new Intent(activity, WordListActivity.class);
        intent.putExtra("_id", book.bookId);
        intent.putExtra("name", book.name);
        intent.putExtra("table", book.tabName);
        intent.putExtra("data", book.dbName);
        intent.putExtra("type", book.disType);
        intent.putExtra("desc", book.description);
        intent.putExtra("ty", book.bookType);
        activity.startActivity(intent);
    }

    private void openNews(NewsEntry news) {
        // The click is counted before the count check, so taps on empty news are logged too.
        Analytics.onEvent(activity, "favorite_my_news_click");
        if (news != null && news.getCount() != 0) {
            Intent intent = new Intent(activity, CollectedNewsActivity.class);
            activity.startActivity(intent);
        } else {
            String tip = activity.getResources().getString(R.string.into_lable_null_toast_text);
            tip = String.format(tip, news.name);
            Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
        }
    }
}
