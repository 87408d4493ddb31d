/*
 * Wraps one Volley request queue and one Volley image loader in an app-wide singleton, with
 * bitmaps cached in memory by URL up to a byte budget. displayImage does all the work, and display
 * and loadImage forward to it unchanged. For a NetworkImageView the URL is handed to the view,
 * which runs the request itself. For a plain ImageView an empty URL shows the placeholder at once;
 * any other URL issues a Volley get whose listener shows the default both while loading and on
 * error.
 */
package com.kk.dict.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

public class ImageLoader {

    /**
     * The budget is in bytes (4 MiB = 4,194,304), because BitmapCache.sizeOf reports each entry's
     * byte size rather than counting 1 per bitmap.
     */
    private static final int MAX_CACHE_BYTES = 4 * 1024 * 1024;

    private static ImageLoader instance;

    private final RequestQueue requestQueue;
    private final com.android.volley.toolbox.ImageLoader volleyLoader;

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton never holds on to the
            // Activity that first asked for it.
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    private ImageLoader(Context context) {
        requestQueue = Volley.newRequestQueue(context);
        volleyLoader = new com.android.volley.toolbox.ImageLoader(requestQueue, new BitmapCache());
    }

    /**
     * 显示 url 对应的图片; url 为空或加载失败时显示 defaultResId
     */
    public void displayImage(String url, ImageView imageView, int defaultResId) {
        if (imageView == null) {
            return;
        }
        if (imageView instanceof NetworkImageView) {
            NetworkImageView networkImageView = (NetworkImageView) imageView;
            networkImageView.setDefaultImageResId(defaultResId);
            networkImageView.setErrorImageResId(defaultResId);
            // Empty URLs are turned into null so the view drops any pending load and falls back to
            // its default image.
            networkImageView.setImageUrl(TextUtils.isEmpty(url) ? null : url, volleyLoader);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(defaultResId);
            return;
        }
        // The same resource serves as the loading placeholder and the error image.
        volleyLoader.get(url, com.android.volley.toolbox.ImageLoader.getImageListener(imageView,
                defaultResId, defaultResId));
    }

    public void display(String url, ImageView imageView, int defaultResId) {
        displayImage(url, imageView, defaultResId);
    }

    public void loadImage(String url, NetworkImageView imageView, int defaultResId) {
        displayImage(url, imageView, defaultResId);
    }

    private static class BitmapCache implements com.android.volley.toolbox.ImageLoader.ImageCache {
        private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(MAX_CACHE_BYTES) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Bytes per row times rows; e.g. a 100x100 ARGB_8888 bitmap has 400 row bytes and
                // counts as 40,000 bytes against the budget.
                return value.getRowBytes() * value.getHeight();
            }
        };

        @Override
        public Bitmap getBitmap(String url) {
            return cache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            cache.put(url, bitmap);
        }
    }
}
