/*
 * Shows one author's moments as a swipeable stack of cards with page-up, praise and share actions.
 * loadData requests a page from MomentHttpAsyncHelper, and onHttpRequestResult turns the models
 * into cards for the adapter. It shows the cards, or an empty or offline screen when there are
 * none. pageIndex counts swipes from the first card and maps to cards.get(cardCount - pageIndex -
 * 1). Swiping past the last card, or past 31 swipes, reloads; a page swipe also moves to the next
 * page. Praise replies update the current card's count and the praise button image.
 */
package com.kk.dict.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.MomentHttpAsyncHelper;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.view.card.CardItem;
import com.kk.dict.view.card.MomentCardItem;
import com.kk.dict.view.card.order.CardOrder;
import com.kk.dict.view.view.CardContainer;
import com.kk.dict.view.view.MomentCardAdapter;

import java.util.ArrayList;
import java.util.List;

public class MomentGalleryFragment extends BaseMomentFragment
        implements View.OnClickListener, MomentHttpAsyncHelper.OnHttpRequestListener,
        CardItem.CardClickListener, CardItem.CardDataListener {

    private static final String TAG = "MomentGalleryFragment";

    private Context context;

    private MomentCardAdapter cardAdapter;

    /**
     * Number of cards swiped past in the current batch; 0 means the first card is current.
     */
    private int pageIndex;

    private Button pageUpButton, praiseButton, shareButton;

    /**
     * Server page number sent with each load; onPageSwiped increments it and showEmptyState resets
     * it to 1.
     */
    private int page = 1;

    private TextView loadingText, titleText;
    private ImageView loadingImage;

    private List<MomentCardItem> cards;

    /**
     * Adapter count right after the latest batch was added, used as the upper bound for pageIndex.
     */
    private int cardCount;

    /**
     * Last model list received; a reply with null extra leaves it unchanged, so the previous list
     * is rebuilt.
     */
    ArrayList<MomentHttpAsyncHelper.MomentMineModel> models;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        cardAdapter = new MomentCardAdapter(context);
        // The adapter is set to hide card types and show praise counts for this gallery.
        cardAdapter.setTypeVisible(false);
        cardAdapter.setPraiseVisible(true);

        Analytics.onEvent(context, "moment_author_resume");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        View layout = inflater.inflate(R.layout.moment_author_fragment_layout, null);
        bindViews(layout);

        // May show the offline state before any data loads; it does not start a load itself.
        checkNetworkState();

        pageIndex = 0;

        return layout;
    }

    @Override
    public void onResume() {
        // Also starts the loading animation, which requires the loading image's drawable to be an
        // AnimationDrawable.
        super.onResume();

        ((AnimationDrawable) loadingImage.getDrawable()).start();
    }

    @Override
    public void loadData(Context context) {
        // Without a network only the offline view is shown; otherwise a request goes out for the
        // current page and label.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showNoNetwork();
        } else {
            if (label != null) {
                MomentHttpAsyncHelper.getInstance(context).loadMoments(String.valueOf(page), label, this);
            }
            // Guarded because loadData can run before onCreateView has bound the views.
            if (loadingImage != null) {
                loadingImage.setVisibility(View.VISIBLE);
                cardContainer.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.GONE);
            }
            // Action buttons stay hidden until a non-empty batch arrives and showActions runs.
            hideActions();
        }
    }

    @Override
    public void onHttpRequestResult(int requestId, int detail, Object extra) {
        boolean result;

        switch (detail) {
            case 2:
                // With a null extra, models keeps the previous list, so the cards are rebuilt from
                // the last reply.
                if (extra!=null){
                    models= (ArrayList<MomentHttpAsyncHelper.MomentMineModel>) extra;
                }
                cardAdapter.clearItems();

                // A null model list, with no previous reply, shows the offline state; an empty
                // list shows the empty state.
                if(models!=null){
                    cards = buildCards(models);
                    for (MomentCardItem card : cards) {
                        cardAdapter.addItem(card);
                    }
                    // Taken after the adapter is cleared and refilled, so it counts only this
                    // batch.
                    cardCount = cardAdapter.getCount();
                    if (cards != null && cards.size() != 0) {
                        showActions();
                        if (models != null && models.size() > 0) {
                            MomentHttpAsyncHelper.MomentMineModel model = models.get(0);
                            // The first model's nickname becomes the screen title.
                            titleText.setText(model.getNickname());
                        }
                        cardContainer.setOrientation(CardOrder.Ordered);
                        cardContainer.setIsCircle(true);
                        cardContainer.setAdapter(cardAdapter);
                        loadingImage.setVisibility(View.GONE);
                        cardContainer.setVisibility(View.VISIBLE);
                        loadingText.setVisibility(View.GONE);
                    } else {
                        showEmptyState();
                    }
                } else {
                    showOfflineState();
                }
                    break;
            case 7:
                // A false result sends cancelPraise for the current card, shows the not-praised
                // image and lowers the count by one. A true result raises it by one.
                result = (Boolean) extra;
                if (!result){
                    MomentHttpAsyncHelper.getInstance(context).cancelPraise(
                            (MomentCardItem) cardAdapter.getReversedItem(0),this);
                    praiseButton.setBackgroundResource(R.drawable.moment_gallery_push_not_yet);
                    updatePraise(false);
                    Analytics.onEvent(context, "moment_hotspot_undo_praise_click");
                } else {
                    praiseButton.setBackgroundResource(R.drawable.button_moment_gallery_praise);
                    updatePraise(true);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(pageUpButton)) {
            // When pageUp reports it cannot move back, the button is disabled and greyed until the
            // next swipe enables it again.
            if (!cardContainer.pageUp()) {
                pageUpButton.setClickable(false);
                pageUpButton.setBackgroundResource(R.drawable.moment_gallery_page_up_offline);
            }
            // pageIndex never goes below 0, so cards.get(cardCount - pageIndex - 1) stays in
            // range.
            if (pageIndex > 0) {
                pageIndex--;
            }
            showCurrentCardHot();

        } else if (view.equals(praiseButton)) {
            // Praising needs a login: otherwise a toast appears and the listener gets action 5
            // with no view.
            if (!isLoggedIn(context)) {
                Toast.makeText(context, R.string.moment_login_prompt, Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onAction(5, null);
                }
            } else {
                // getReversedItem(0) is treated as the current card for the praise request.
                MomentCardItem card = (MomentCardItem) cardAdapter.getReversedItem(0);
                MomentHttpAsyncHelper.getInstance(context).praise(card,this);
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.button_click);
                praiseButton.startAnimation(animation);
            }
        } else if (view.equals(shareButton)) {
            Analytics.onEvent(context, "moment_hotspot_share_click");

            // Nothing to share with no cards, and the child lookup below would use index -1.
            if (cardAdapter.getCount() == 0) {
                return;
            }

            // The current card's view is the last of the visible children: with maxVisible 3 and 5
            // cards, i is 3 and child 2 is used; with 2 cards, child 1.
            int i = cardContainer.getMaxVisible() > cardAdapter.getCount() ? cardAdapter.getCount() : cardContainer.getMaxVisible();

            View child = cardContainer.getChildAt(i - 1);
            listener.onAction(3, child);

            showPraiseContainer(child);

        } else if (view.equals(loadingText) || view.equals(noNetworkView)) {
            // Clicking the loading text or the no-network image retries: it shows the spinner,
            // hides the cards and calls loadData.
            loadingImage.setVisibility(View.VISIBLE);
            loadingText.setText(R.string.moment_gallery_loading);
            cardContainer.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.INVISIBLE);
            loadData(context);
        }
    }

    @Override
    public void onCardSwiped() {
        // Any swipe re-enables page-up, since there is now a card to go back to.
        pageUpButton.setClickable(true);
        pageUpButton.setBackgroundResource(R.drawable.button_moment_gallery_up);
        pageIndex++;
        // With cardCount 5, the fifth swipe makes pageIndex 5, which is more than 4, so pageIndex
        // resets to 0 and the same page reloads. The cap at 30 resets even larger batches.
        if (pageIndex > 30 || pageIndex > cardCount - 1) {
            pageIndex = 0;
            // Offline, it returns before showCurrentCardHot, leaving the offline state on screen.
            if (!checkNetworkState()) {
                return;
            }
            pageUpButton.setVisibility(View.INVISIBLE);
            praiseButton.setVisibility(View.INVISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
            loadData(context);
        }
        // Refreshes the praise count and button for the card pageIndex now points to.
        showCurrentCardHot();
    }

    @Override
    public void onPageSwiped() {
        pageUpButton.setClickable(true);
        pageUpButton.setBackgroundResource(R.drawable.button_moment_gallery_up);
        pageIndex++;
        if (pageIndex > 30 || pageIndex > cardCount - 1) {
            // Unlike onCardSwiped, reaching the end here moves to the next server page before
            // reloading.
            page++;
            pageIndex = 0;
            if (!checkNetworkState()) {
                return;
            }
            pageUpButton.setVisibility(View.INVISIBLE);
            praiseButton.setVisibility(View.INVISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
            loadData(context);
        }
        showCurrentCardHot();
    }

    /**
     * Binds the views and routes all clicks to onClick; page-up starts disabled because nothing
     * has been swiped yet.
     */
    private void bindViews(View layout) {
        cardContainer = (CardContainer) layout.findViewById(R.id.moment_author_fragment_card_container);
        loadingImage = (ImageView) layout.findViewById(R.id.moment_loading_anim);
        loadingText = (TextView) layout.findViewById(R.id.moment_textview_loading);
        titleText = (TextView) layout.findViewById(R.id.moment_author_fragment_title);
        pageUpButton = (Button) layout.findViewById(R.id.moment_author_fragment_pageup);
        praiseButton = (Button) layout.findViewById(R.id.moment_author_fragment_fragment_praise);
        shareButton = (Button) layout.findViewById(R.id.moment_author_fragment_fragment_share);
        noNetworkView = (ImageView) layout.findViewById(R.id.moment_no_network);

        pageUpButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        loadingText.setOnClickListener(this);
        noNetworkView.setOnClickListener(this);

        pageUpButton.setClickable(false);
    }

    /**
     * Returns whether the network is up: online restores the praise and share images, offline
     * shows the offline state.
     */
    private boolean checkNetworkState() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            praiseButton.setBackgroundResource(R.drawable.button_moment_gallery_praise);
            shareButton.setBackgroundResource(R.drawable.button_moment_gallery_share);
            noNetworkView.setVisibility(View.INVISIBLE);
        } else {
            showOfflineState();
            return false;
        }
        return true;
    }

    /**
     * Removing the click listeners disables praise and share; showActions attaches them again once
     * a batch loads.
     */
    private void showOfflineState() {
        praiseButton.setOnClickListener(null);
        shareButton.setOnClickListener(null);
        loadingImage.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.moment_gallery_offline);
        noNetworkView.setVisibility(View.VISIBLE);
        praiseButton.setClickable(false);
        shareButton.setClickable(false);
        praiseButton.setBackgroundResource(R.drawable.moment_gallery_push_offline);
        shareButton.setBackgroundResource(R.drawable.moment_gallery_share_offline);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only moment cards open a popup, which holds a single download item.
     */
    @Override
    public void onCardClick(CardItem card) {
        if (card instanceof MomentCardItem) {
            CardPopup popup = new CardPopup(context);
            popup.setCard((MomentCardItem) card);
            String[] items = new String[]{
                    getResources().getString(R.string.download)};
            popup.setItems(items);
            popup.show();

            Analytics.onEvent(context, "moment_hotspot_card_click");
        }
    }

    /**
     * The no-network image doubles as the empty image, and page goes back to 1 so the next load
     * starts over.
     */
    private void showEmptyState() {
        loadingImage.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        noNetworkView.setBackgroundResource(R.drawable.moment_empty);
        noNetworkView.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.moment_gallery_empty);
        pageUpButton.setVisibility(View.INVISIBLE);
        praiseButton.setVisibility(View.INVISIBLE);
        shareButton.setVisibility(View.INVISIBLE);
        page = 1;
    }

    /**
     * Converts each model to a card. Because models are walked backwards, models.get(0) becomes
     * the last card, which is the one cards.get(cardCount - pageIndex - 1) returns when pageIndex
     * is 0.
     */
    private List<MomentCardItem> buildCards(List<MomentHttpAsyncHelper.MomentMineModel> models) {
        List<MomentCardItem> cards = new ArrayList<MomentCardItem>();
        MomentHttpAsyncHelper.MomentMineModel model;
        String time;

        // cards are built newest last, so iterate the models backwards
        for (int i = models.size() - 1; i > -1; i--) {
            model = models.get(i);
            // The creation time is parsed as a long and formatted as a month-and-day string.
            time = GlobalUtils.formatDateWithPattern(Long.valueOf(model.getCreateTime()), "M月d日");
            String title = model.getDesc();
            // The word holds a reason, optionally followed by a school name after "#": "a#b" gives
            // reason "a" and school "b", while "a" gives an empty school.
            String[] info = model.getWord().split("#");
            String reason = info[0];

            String schoolName = "";

            if (info.length > 1) {
                schoolName = info[1];
            }

            MomentCardItem card = new MomentCardItem(time, schoolName, reason, title);
            // Each card keeps its praise count, whether the user praised it, and the ids later
            // used for praise requests.
            card.setPraise(model.getPraise());
            card.setKkuid(model.getKkuid());
            card.setWid(model.getWid());
            // This fragment receives the card's clicks and data events.
            card.setClickListener((CardItem.CardClickListener) this);
            card.setDataListener((CardItem.CardDataListener) this);
            card.setPraiseByMe(model.getPraiseByMe());
            card.setCardType(1);
            cards.add(card);
        }

        return cards;
    }

    /**
     * Dialog with a list of actions for a clicked card; item 0 hands the current card's view to
     * the listener as action 1 and shows its praise area.
     */
    private class CardPopup implements DialogInterface.OnClickListener {

        private AlertDialog.Builder builder;

        private MomentCardItem card;

        public CardPopup(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public void setItems(CharSequence[] items) {
            builder.setItems(items, this);
        }

        public void setCard(MomentCardItem card) {
            this.card = card;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    if (listener != null) {
                        // Uses the same rule as sharing to pick the current card's view; nothing
                        // happens without a listener.
                        int i = cardContainer.getMaxVisible() > cardAdapter.getCount() ? cardAdapter.getCount() : cardContainer.getMaxVisible();

                        View child = cardContainer.getChildAt(i - 1);
                        listener.onAction(1, child);

                        showPraiseContainer(child);

                        Analytics.onEvent(context, "moment_hotspot_popup_download_click");
                    }

                    break;
            }
        }

        public void show() {
            builder.show();
        }
    }

    /**
     * Writes the current card's praise count into its view and picks the praise image from
     * praiseByMe.
     */
    private void showCurrentCardHot() {

        // Example: cardCount 5 and pageIndex 2 give index 2, which buildCards made from
        // models.get(2).
        MomentCardItem card = cards.get(cardCount - pageIndex - 1);
        int i = cardContainer.getMaxVisible() > cardAdapter.getCount() ? cardAdapter.getCount() : cardContainer.getMaxVisible();
        View child = cardContainer.getChildAt(i - 1);
        TextView hot = (TextView) child.findViewById(R.id.moment_gallery_hot);

        TextView tv = (TextView) child.findViewById(R.id.moment_gallery_hot);
        tv.setText(card.getPraise());
        // praiseByMe is parsed as an integer; any value above 0 shows the praised image.
        if (Integer.valueOf(card.getPraiseByMe()) > 0) {
            praiseButton.setBackgroundResource(R.drawable.button_moment_gallery_praise);
        } else {
            praiseButton.setBackgroundResource(R.drawable.moment_gallery_push_not_yet);
        }
    }

    /**
     * Each button is null-checked because this can run from loadData before the views are bound.
     */
    private void hideActions() {
        if (pageUpButton != null) {
            pageUpButton.setVisibility(View.INVISIBLE);
        }
        if (praiseButton != null) {
            praiseButton.setVisibility(View.INVISIBLE);
        }
        if (shareButton != null) {
            shareButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Re-attaches the praise and share listeners that showOfflineState removed.
     */
    private void showActions() {
        if (pageUpButton != null) {
            pageUpButton.setVisibility(View.VISIBLE);
        }
        if (praiseButton != null) {
            praiseButton.setVisibility(View.VISIBLE);
            praiseButton.setOnClickListener(this);
        }
        if (shareButton != null) {
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(this);
        }
    }

    /**
     * Changes the current card's count by one in both the view and the card, so a later
     * showCurrentCardHot shows the same number.
     */
    private void updatePraise(boolean increase) {
        int i = cardContainer.getMaxVisible() > cardAdapter.getCount() ? cardAdapter.getCount() : cardContainer.getMaxVisible();
        TextView tv = (TextView) cardContainer.getChildAt(i - 1).findViewById(R.id.moment_gallery_hot);
        String praise = cards.get(cardCount - pageIndex - 1).getPraise();

        if (increase) {
            // Example: a praise count of "3" becomes "4", and praiseByMe becomes "1".
            String count = String.valueOf(Integer.valueOf(praise) + 1);
            tv.setText(String.valueOf(count));
            cards.get(cardCount - pageIndex - 1).setPraise(count);
            cards.get(cardCount - pageIndex - 1).setPraiseByMe("1");
        } else {
            // The count never drops below zero: "0" stays "0", and praiseByMe is then left
            // unchanged.
            if (Integer.valueOf(praise) > 0) {
                String count = String.valueOf(Integer.valueOf(praise) - 1);
                tv.setText(String.valueOf(count));
                cards.get(cardCount - pageIndex - 1).setPraise(count);
                cards.get(cardCount - pageIndex - 1).setPraiseByMe("0");
            }
        }
    }

    /**
     * Makes the praise area inside the given card view visible after a share or download.
     */
    private void showPraiseContainer(View parent) {
        View container = parent.findViewById(R.id.moment_gallery_praise_container);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Reads and writes the category field held by the base fragment.
     */
    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public void setCategory(String category) {
        this.category = category;
    }
}
