/*
 * Keeps an ordered list of CardItem objects and serves them in reverse order, so position 0 is the
 * most recently added item. Subclasses build each item view in getItemView. getView wraps that
 * view in a FrameLayout, with an inner FrameLayout in the card_bg color when hasBackground is set.
 * Every list change happens under lock and is followed by notifyDataSetChanged after the lock is
 * released.
 */
package com.kk.dict.view.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kk.dict.R;
import com.kk.dict.view.card.CardItem;
import com.kk.dict.view.card.CardItem2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 通用卡片数据适配器
 */
public abstract class CardAdapter extends BaseCardAdapter{

    private final Context context;

    private ArrayList<CardItem> items;

    /**
     * Guards items for every add, insert, clear, remove and reversed read; getCount reads the size
     * without it.
     */
    private final Object lock = new Object();

    private boolean hasBackground = false;

    public CardAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public CardAdapter(Context context, Collection<? extends CardItem> data) {
        this.context = context;
        items = new ArrayList<>(data);
    }

    protected abstract View getItemView(int position, CardItem data, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is assumed to keep the nesting it was built with: the outer frame, then
        // the background frame when hasBackground is set, then the item view.
        FrameLayout view = (FrameLayout) convertView;
        if (view == null) {
            view = new FrameLayout(context);

            FrameLayout bgHost = view;
            if(getHasBackground()){
                bgHost = new FrameLayout(context);
                bgHost.setBackgroundColor(context.getResources().getColor(R.color.card_bg));
                view.addView(bgHost);
            }
            View child = getItemView(position, getReversedItem(position), null, parent);
            bgHost.addView(child);
        } else {

            FrameLayout host = view;

            if(getHasBackground()){
                host = (FrameLayout) view.getChildAt(0);
            }

            View contentView = host.getChildAt(0);
            View newContentView = getItemView(position, getReversedItem(position), contentView, parent);
            // The old view is swapped out only when the subclass returns a different one;
            // returning the same view leaves the hierarchy untouched.
            if (newContentView != contentView) {
                host.removeView(contentView);
                host.addView(newContentView);
            }
        }

        return view;
    }

    public void setHasBackground(boolean hasBackground) {
        this.hasBackground = hasBackground;
    }

    public boolean getHasBackground(){
        return hasBackground;
    }

    public void addItem(CardItem item) {
        synchronized (lock) {
            items.add(item);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<? extends CardItem> list) {
        synchronized (lock) {
            for (CardItem item : list) {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        synchronized (lock) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    public void insertItem(int index, CardItem item) {
        synchronized (lock) {
            items.add(index, item);
        }
        notifyDataSetChanged();
    }

    public CardItem removeLastItem() {
        CardItem removedItem;
        synchronized (lock) {
            // On an empty list the index is clamped to 0, and ArrayList.remove(0) then throws
            // IndexOutOfBoundsException.
            int index = items.size() - 1;
            if (index < 0) {
                index = 0;
            }
            removedItem = items.remove(index);
        }
        notifyDataSetChanged();
        return removedItem;
    }

    public Object getItem(int position) {
        return getReversedItem(position);
    }

    // Positions count from the end of the list, so the last added item comes first.
    public CardItem getReversedItem(int position) {
        synchronized (lock) {
            // An empty list yields a fresh CardItem2 instead of throwing, so callers always get an
            // item back.
            if (items == null || items.size() == 0) {
                return new CardItem2();
            }
            // Example: with 3 items, position 0 maps to index 2 and position 2 maps to index 0; a
            // position past the end, such as 5, gives -3 and is clamped to the first item.
            int index = items.size() - 1 - position;
            if (index < 0) {
                index = 0;
            }
            return items.get(index);
        }
    }

    public int getCount() {
        return items.size();
    }

    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    public Context getContext() {
        return context;
    }
}
