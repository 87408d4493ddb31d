/*
 * Builds a header bar with a back button, a menu button, a favorite toggle and a title, plus a
 * drop-down popup holding search, word list, font size, home, brightness and share entries. Every
 * click lands in the one onClick, which either starts an activity, opens a dialog, or hands the
 * event to the HeaderActionListener set by the host. The favorite state of the current WordItem is
 * tracked in favorited and synced through DataManager calls tagged with two request ids built from
 * this view's hash code. A FavoriteChangeObserver is registered with DataManager when the view is
 * built and removed when it is detached. setOnBackClickListener must be called before back,
 * brightness, share or font-size events occur, as those paths call the listener directly.
 */
package com.kk.dict.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kk.sync.DataListener;
import com.kk.sync.DataManager;
import com.kk.dict.R;
import com.kk.dict.activity.CizuDetailActivity;
import com.kk.dict.activity.DetailActivity;
import com.kk.dict.activity.FavoriteActivity;
import com.kk.dict.activity.HomeActivity;
import com.kk.dict.activity.SearchActivity;
import com.kk.dict.stats.Analytics;
import com.kk.dict.user.sync.WordItem;
import com.kk.dict.utils.TypefaceUtils;

public class HeaderView extends LinearLayout implements View.OnClickListener, LabelDialog.DismissCallback, FontSizeDialog.OnFontSizeSelectedListener {
    private Context context;
    private Button backButton;
    private Button moreButton;
    private TextView titleView;
    private HeaderActionListener listener;
    private PopupWindow popupWindow;
    private TextView searchButton;
    private TextView vocabularyButton;
    Button collectionButton;
    private TextView fontSizeButton;
    private TextView goHomeButton;
    private TextView brightnessButton;
    private TextView shareButton;
    private LinearLayout shareLayout;

    /**
     * Local view of whether wordInfo is a favorite. Clicks flip it at once, before DataManager has
     * answered; being package-private, other code in this package can also set it.
     */
    boolean favorited;
    private WordItem wordInfo;
    /**
     * Request ids that tag DataManager calls from this instance. Both are offset by hashCode so
     * two headers tend not to share ids; for a hash of 1000, addRequestId is 1000 and
     * removeRequestId is 1001.
     */
    int addRequestId;
    int removeRequestId;
    private DataListener observer;

    
    public HeaderView(Context context) {
        super(context);
        this.context = context;
        initView();
    }
    
    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void setOnBackClickListener(HeaderActionListener listener) {
        this.listener = listener;
    }
    
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header layout is inflated straight into this LinearLayout, so the findViewById calls
        // below search this view's own children.
        inflater.inflate(R.layout.header, this);
        backButton = (Button) this.findViewById(R.id.header_back_button_id);
        moreButton = (Button) this.findViewById(R.id.header_more_button_id);
        collectionButton = (Button) this.findViewById(R.id.header_collection_button_id);
        titleView = (TextView) this.findViewById(R.id.header_title_textview_id);

        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        collectionButton.setOnClickListener(this);
        
        // The popup content is inflated with no parent because it is shown inside the PopupWindow,
        // not inside this header.
        View view =LayoutInflater.from(context).inflate(R.layout.header_popup, null);
        searchButton = (TextView)view.findViewById(R.id.header_search_button_id);
        vocabularyButton = (TextView)view.findViewById(R.id.header_vocabulary_button_id);
        fontSizeButton = (TextView) view.findViewById(R.id.header_fontsize_button_id);
        goHomeButton = (TextView) view.findViewById(R.id.header_gomain_button_id);
        brightnessButton = (TextView) view.findViewById(R.id.header_brightness_button_id);
        shareButton = (TextView) view.findViewById(R.id.header_share_button_id);
        shareLayout = (LinearLayout) view.findViewById(R.id.linear_share);
        
        TypefaceUtils.applyBoldTypeface(context, searchButton, brightnessButton, fontSizeButton, goHomeButton, vocabularyButton, shareButton);
        
        searchButton.setOnClickListener(this);
        vocabularyButton.setOnClickListener(this);
        fontSizeButton.setOnClickListener(this);
        goHomeButton.setOnClickListener(this);
        brightnessButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        view.setFocusableInTouchMode(true);
        popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
        // On a PopupWindow, a background drawable together with focusable lets outside touches and
        // the back key dismiss the menu.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        int offset = hashCode();
        addRequestId = 0 + offset;
        removeRequestId = 1 + offset;
        // The observer is registered once per instance here and removed only in
        // onDetachedFromWindow.
        registerObserver();
    }

    private void registerObserver() {
        observer = new FavoriteChangeObserver(this);
        DataManager.getInstance(context).addListener(observer);
    }
    
    public static interface HeaderActionListener {
        public void onBackClick();
        public void onShareClick();
        public void onBrightnessClick();
        public void onFontSizeChanged(int fontSize);
    }
    
    public void setTitleText(int resId) {
        titleView.setText(resId);
        TypefaceUtils.applyBoldTypeface(context, titleView);
    }

    public void setShareItemVisible(int visibility) {
        shareLayout.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // View does not override equals, so each branch is an identity check against the stored
        // buttons.
        if (v.equals(backButton)) {
            listener.onBackClick();
        } else if (v.equals(moreButton)) {
            popupWindow.showAsDropDown(moreButton);
            // The context's class is compared exactly, so analytics events are logged only when
            // the host is DetailActivity or CizuDetailActivity itself, not a subclass.
            if (context.getClass().equals(DetailActivity.class)) {
                Analytics.onEvent(context, "detail_menu_click");
            } else if (context.getClass().equals(CizuDetailActivity.class)) {
                Analytics.onEvent(context, "cizu_menu_click");
            }
        } else if (v.equals(searchButton)) {
            Intent i = new Intent(context, SearchActivity.class);
            context.startActivity(i);
            popupWindow.dismiss();
            if (context.getClass().equals(DetailActivity.class)) {
                Analytics.onEvent(context, "detail_search_click");
            } else if (context.getClass().equals(CizuDetailActivity.class)) {
                Analytics.onEvent(context, "cizu_search_click");
            }
        } else if (v.equals(vocabularyButton)) {
            popupWindow.dismiss();
            Intent i = new Intent(context, FavoriteActivity.class);
            context.startActivity(i);
            if (context.getClass().equals(DetailActivity.class)) {
                Analytics.onEvent(context, "detail_history_click");
            } else if (context.getClass().equals(CizuDetailActivity.class)) {
                Analytics.onEvent(context, "cizu_history_click");
            }
        } else if (v.equals(collectionButton)) {
            // Nothing happens until setWordInfo has supplied a word. When not favorited, a
            // LabelDialog opens and favorited turns true right away; its dismissal calls
            // onDismiss, which re-queries the real state. When favorited, the flag turns false and
            // a removal is sent tagged with removeRequestId.
            if (wordInfo != null) {
                if (!favorited) {
                    LabelDialog labelDialog = new LabelDialog(context, wordInfo, true);
                    labelDialog.setDismissCallback(this);
                    labelDialog.show();
                    Analytics.onEvent(context, "detail_favorites_new_click");
                    favorited = true;
                } else {
                    if (wordInfo != null) {
                        favorited = false;
                        DataManager.getInstance(context).removeFavorite(removeRequestId, wordInfo);
                    }
                }
            }
        } else if (v.equals(fontSizeButton)) {
            FontSizeDialog fontsizeDialog = new FontSizeDialog(context);
            fontsizeDialog.show();
            // The selection listener is attached after show(); a chosen size comes back through
            // onFontSizeSelected.
            fontsizeDialog.setSelectionListener(this);
            popupWindow.dismiss();
            if (context.getClass().equals(DetailActivity.class)) {
                Analytics.onEvent(context, "detail_word_size_click");
            } else if (context.getClass().equals(CizuDetailActivity.class)) {
                Analytics.onEvent(context, "cizu_wordsize_click");
            }
        } else if (v.equals(goHomeButton)) {
            Intent i = new Intent(context, HomeActivity.class);
            // With CLEAR_TOP, an existing HomeActivity in the task is brought forward and the
            // activities above it are finished.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        } else if (v.equals(brightnessButton)) {
            listener.onBrightnessClick();
            popupWindow.dismiss();
        } else if (v.equals(shareButton)) {
            listener.onShareClick();
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        if (wordInfo != null) {
            DataManager.getInstance(context).queryFavorite(addRequestId, wordInfo);
        }
    }

    /**
     * Each new word triggers a favorite lookup under addRequestId, so the toggle state follows the
     * displayed word.
     */
    public void setWordInfo(WordItem wordInfo) {
        this.wordInfo = wordInfo;
        DataManager.getInstance(context).queryFavorite(addRequestId, this.wordInfo);
    }

    @Override
    public void onFontSizeSelected(int fontSize) {
        listener.onFontSizeChanged(fontSize);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, DataManager would keep a reference to this detached view. A re-attached
        // header does not register again, since registration happens only in initView.
        DataManager.getInstance(context).removeListener(observer);
    }
    
    /**
     * Opens the same menu as the menu button, but without logging any analytics event.
     */
    public void showPopup() {
        popupWindow.showAsDropDown(moreButton);
    }
}
