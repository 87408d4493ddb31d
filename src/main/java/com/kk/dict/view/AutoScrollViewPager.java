/*
 * Banner pager that shows up to maxImages pages, each an image with a title, and turns to the next
 * page every interval milliseconds. Auto-scrolling is a single MSG_SCROLL message: scheduleNext
 * drops any queued one and posts a new one, and each delivery turns one page and schedules again,
 * so only one timer ever runs. A touch, detaching or stopAutoScroll cancels the pending message.
 * Releasing the touch or reattaching schedules it again while auto-scroll is on. Page dots are
 * painted over the pages in dispatchDraw rather than added as child views, and new images from
 * setImages show once refreshPages installs a fresh adapter.
 */
package com.kk.dict.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.image.ImageLoader;
import com.kk.dict.utils.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

public class AutoScrollViewPager extends ViewPager {

    private static final int MSG_SCROLL = 1;
    /**
     * Delay in milliseconds between automatic page turns; setAutoScrollInterval replaces it.
     */
    private static final int DEFAULT_INTERVAL = 5000;
    /**
     * Upper bound on the pages kept by setImages; further entries in the given array are dropped.
     */
    private static final int DEFAULT_MAX_IMAGES = 10;
    // dp
    private static final int INDICATOR_SIZE_DP = 6;
    private static final int INDICATOR_GAP_DP = 6;
    private static final int INDICATOR_MARGIN_DP = 8;

    private final List<PageItem> items = new ArrayList<PageItem>();
    private int maxImages = DEFAULT_MAX_IMAGES;
    private int interval = DEFAULT_INTERVAL;
    /**
     * True between startAutoScroll and stopAutoScroll; scheduleNext posts nothing while it is
     * false.
     */
    private boolean autoScrolling;
    /**
     * Set while a finger is down, so that a turn arriving then does not move the page under the
     * user.
     */
    private boolean touching;

    private Drawable indicator;
    private Drawable indicatorSelected;

    /**
     * Pixels per dp, used to size the page dots. init takes it from the display, and
     * setDisplaySize replaces it.
     */
    private float density;
    /**
     * Zero, which is the value until setDisplaySize is called, means instantiateItem leaves the
     * image at its layout size.
     */
    private int pageWidth;
    private int pageHeight;

    private OnPageItemClickListener clickListener;
    private BannerAdapter adapter;
    /**
     * One handler serves every turn. Built with no Looper argument, it delivers on the thread that
     * created this view.
     */
    private final ScrollHandler handler = new ScrollHandler();
    private final PageClickListener pageClickListener = new PageClickListener();

    public static class PageItem {
        public String imageUrl;
        /** Image shown while the url loads, or instead of it when there is none */
        public int defaultImage;
        public String title;

        public PageItem(String imageUrl, int defaultImage, String title) {
            this.imageUrl = imageUrl;
            this.defaultImage = defaultImage;
            this.title = title;
        }
    }

    public interface OnPageItemClickListener {
        void onAdClick(int position);
    }

    public AutoScrollViewPager(Context context) {
        super(context);
        init();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        adapter = new BannerAdapter();
        setAdapter(adapter);
    }

    /**
     * Sets the size of the pages.
     *
     * @param scale screen density
     * @param width page width in pixels
     * @param height page height in pixels
     * @param screenWidth screen width in pixels
     */
    public void setDisplaySize(float scale, int width, int height, int screenWidth) {
        this.density = scale;
        // Clamps the width to the screen: width 800 on a 720-pixel screen gives 720. The height is
        // kept as given, and both sizes reach only pages inflated afterwards, for example after
        // refreshPages.
        this.pageWidth = width > screenWidth ? screenWidth : width;
        this.pageHeight = height;
    }

    public void setOnViewPagerItemClickListener(OnPageItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setMaxImages(int maxImages) {
        this.maxImages = maxImages;
    }

    public void setAutoScrollInterval(int interval) {
        this.interval = interval;
    }

    public void clearImages() {
        items.clear();
    }

    /** Sets the pages (at most maxImages of them) and the drawables of the page dots */
    public void setImages(PageItem[] pageItems, int indicatorRes, int indicatorSelectedRes) {
        items.clear();
        if (pageItems != null) {
            // Copies at most maxImages entries, in order. A null array leaves the pager with no
            // pages.
            for (int i = 0; i < pageItems.length && i < maxImages; i++) {
                items.add(pageItems[i]);
            }
        }
        // Both drawables are loaded whatever the array holds, so both resource ids must be valid
        // even when there are no pages.
        indicator = getResources().getDrawable(indicatorRes);
        indicatorSelected = getResources().getDrawable(indicatorSelectedRes);
    }

    /** Rebuilds the pages from the images set last and shows the first one */
    public void refreshPages() {
        // Installs a new adapter instead of notifying the old one, so every page view is inflated
        // again from the current items.
        adapter = new BannerAdapter();
        setAdapter(adapter);
        if (items.size() > 0) {
            setCurrentItem(0, false);
        }
        invalidate();
    }

    public void startAutoScroll() {
        autoScrolling = true;
        scheduleNext();
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeMessages(MSG_SCROLL);
    }

    private void scheduleNext() {
        // Removing first keeps at most one scroll message queued, however often this is called.
        handler.removeMessages(MSG_SCROLL);
        // With zero or one page nothing is posted, and the cycle stays stopped until something
        // calls scheduleNext again with more pages.
        if (autoScrolling && items.size() > 1) {
            handler.sendEmptyMessageDelayed(MSG_SCROLL, interval);
        }
    }

    private void scrollToNext() {
        int count = items.size();
        if (count > 1 && !touching) {
            // Wraps around: with 3 pages the order is 0, 1, 2, 0.
            int next = (getCurrentItem() + 1) % count;
            // The return to page 0 is not animated, so it jumps there instead of sliding back
            // across every page.
            setCurrentItem(next, next != 0);
        }
        // Schedules again even when a touch skipped the turn, which keeps the cycle going.
        scheduleNext();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only watches the event; it is always passed on to ViewPager, so swiping still works.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touching = true;
            handler.removeMessages(MSG_SCROLL);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            touching = false;
            scheduleNext();
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending turn so the handler does not keep calling into a view that has left
        // the window.
        handler.removeMessages(MSG_SCROLL);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the cycle after reattaching; scheduleNext does nothing unless auto-scroll is
        // on.
        scheduleNext();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = items.size();
        // A single page gets no dots, and nothing is painted until setImages has loaded both
        // drawables.
        if (count <= 1 || indicator == null || indicatorSelected == null) {
            return;
        }
        // the dots stay at the bottom centre of the visible page
        int size = (int) (INDICATOR_SIZE_DP * density);
        int gap = (int) (INDICATOR_GAP_DP * density);
        // Width of the whole row of dots. For example, 4 dots at density 2 give size 12 and gap
        // 12, so the total is 4*12 + 3*12 = 84 pixels.
        int total = count * size + (count - 1) * gap;
        // getScrollX is added because the pager's canvas scrolls along with its pages; without it
        // the dots would move off with the first page.
        int left = getScrollX() + (getWidth() - total) / 2;
        // The bottom edge of the dots sits INDICATOR_MARGIN_DP above the bottom of the view.
        int top = getHeight() - size - (int) (INDICATOR_MARGIN_DP * density);
        int current = getCurrentItem();
        for (int i = 0; i < count; i++) {
            Drawable dot = (i == current) ? indicatorSelected : indicator;
            int x = left + i * (size + gap);
            dot.setBounds(x, top, x + size, top + size);
            dot.draw(canvas);
        }
    }

    private class ScrollHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SCROLL) {
                scrollToNext();
            }
        }
    }

    private class PageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The tag is the adapter position stored in instantiateItem, so the listener
                // receives the page index.
                clickListener.onAdClick(((Integer) v.getTag()).intValue());
            }
        }
    }

    /**
     * Each page view is its own key object, so isViewFromObject compares identity.
     */
    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PageItem item = items.get(position);
            View page = LayoutInflater.from(getContext()).inflate(R.layout.auto_scroll_page, container, false);
            ImageView image = (ImageView) page.findViewById(R.id.auto_scroll_page_image);
            TextView title = (TextView) page.findViewById(R.id.auto_scroll_page_title);
            // Sizes from setDisplaySize apply only when both are positive; otherwise the layout
            // file's size stays.
            if (pageWidth > 0 && pageHeight > 0) {
                ViewGroup.LayoutParams lp = image.getLayoutParams();
                lp.width = pageWidth;
                lp.height = pageHeight;
                image.setLayoutParams(lp);
            }
            image.setImageResource(item.defaultImage);
            if (!TextUtils.isEmpty(item.imageUrl)) {
                ImageLoader.getInstance(getContext()).displayImage(item.imageUrl, image, item.defaultImage);
            }
            title.setText(item.title);
            TypefaceUtils.applyBoldTypeface(getContext(), title);
            page.setTag(Integer.valueOf(position));
            page.setOnClickListener(pageClickListener);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every existing page as stale on a data change,
            // so pages are destroyed and recreated instead of kept.
            return POSITION_NONE;
        }
    }
}
