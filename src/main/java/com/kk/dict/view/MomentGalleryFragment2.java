/*
 * Shows the server's topic list one page at a time as a stack of swipeable cards, with page-up
 * (revert), praise and share buttons. loadData sends an asynchronous request for pageNumber.
 * onHttpRequestResult converts the returned topics into cards, refills the adapter and reveals the
 * container, or shows an offline or empty state instead. Each swipe increments cardIndex; once it
 * runs past the page or past MAX_LOCAL_PAGES, the next page is requested. Praise requests report
 * back through the same callback, and the praise count is then adjusted in both the card model and
 * the top card view. The fields cards, cardIndex and cardTotal are shared with the package's guide
 * listeners and must stay consistent: the displayed card is always cards.get(cardTotal - cardIndex
 * - 1).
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
import com.kk.dict.utils.MomentHttpAsyncHelper.MomentTopicModel;
import com.kk.dict.utils.MomentHttpAsyncHelper.OnHttpRequestListener;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.view.card.CardItem;
import com.kk.dict.view.card.CardItem2;
import com.kk.dict.view.card.order.CardOrder;
import com.kk.dict.view.view.CardContainer;
import com.kk.dict.view.view.MomentCardAdapter;

import java.util.ArrayList;
import java.util.List;

public class MomentGalleryFragment2 extends BaseMomentFragment 
implements View.OnClickListener, OnHttpRequestListener, CardItem.CardClickListener, CardItem.CardDataListener {
    private static final String LOG_TAG = "MomentGalleryFragment";

    /**
     * Compared with the responseCode argument of onHttpRequestResult to recognise a topic-list
     * reply.
     */
    public static final int REQUEST_TOPICS = 1;
    
    public static final int REQUEST_SHARE = 2;
    public static final int REQUEST_DOWNLOAD = 3;
    
    /** 从服务器获取的某一分页的卡片模布数据  */
    private List<CardItem2> cards;
    
    /** 向用户显示的卡片数据集  */
    MomentCardAdapter cardAdapter;
    /** 记录在当前卡片数据中已经被操作到哪张卡片了  */
    int cardIndex;
    
    /** 当前卡片列表数据的卡片数量  */
    private int cardTotal;
    
    /** 当前页码，从1开始  */
    private int pageNumber = 1;
        
    /** 在分页操作中，点加载动画  */
    private ImageView loadingImage;
    /** 说明加载的文字提示  */
    private TextView loadingText;
    
    /** 返回上一页按钮  */
    Button pageUpButton;
    /** 点赞按钮  */
    Button praiseButton;
    /** 分享按钮  */
    private Button shareButton;
    
    /**
     * Raw server reply for the current page, kept alongside the converted cards.
     */
    ArrayList<MomentTopicModel> topics;

    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here and reused everywhere, including by the guide listeners, so it must
        // be set before any view or network code runs.
        context = getActivity();
        cardAdapter = new MomentCardAdapter(context);
        cardAdapter.setTypeVisible(false);
        cardAdapter.setPraiseVisible(true);
        Analytics.onEvent(context, "moment_hotspot_resume");
    }
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView");

        // The layout is inflated without a parent. bindViews must run before any method that
        // touches the buttons or the container.
        View view = inflater.inflate(R.layout.moment_gallery_fragment_layout,
                null);
        bindViews(view);
        updateNetworkButtons();
        
        // A recreated view starts again from the first card of page 1.
        cardIndex = 0;
        pageNumber = 1;
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // 动画加载start
        ((AnimationDrawable) (loadingImage.getDrawable())).start();
    }
   
    @Override
    public void loadData(Context context) {
        // 请求当前页的数据
        MomentHttpAsyncHelper.getInstance(context).requestTopics(String.valueOf(pageNumber), this);
        // loadData can be called before onCreateView has bound the views, so the view changes are
        // skipped then. hideActionButtons null-checks each button on its own.
        if (loadingImage != null) {
            loadingImage.setVisibility(View.VISIBLE);
            cardContainer.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.GONE);
        }        
        hideActionButtons();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onHttpRequestResult(int index, int responseCode, Object obj) {
        switch (responseCode) {
        case REQUEST_TOPICS:
            // Connectivity is checked again when the reply arrives. Being offline at that moment
            // shows the offline state even if data came back.
            if (NetworkUtils.isNetworkAvailable(context)) {
                if (obj != null) {
                    topics = (ArrayList<MomentTopicModel>) obj;                                    
                    
                    // The adapter and cardIndex are cleared before new cards are added, so the
                    // index always refers to the current page.
                    cardAdapter.clearItems();
                    cardIndex = 0;
                    if (topics != null) {                        
                        cards = toCardModels(topics);
                        cardAdapter.addItems(cards);
                    }
                    
                    cardTotal = cardAdapter.getCount();
                     
                    // An empty page goes to showEmptyState, which also resets pageNumber to 1.
                    if (cards != null && cards.size() != 0) {
                        showActionButtons();
                        updateNetworkButtons();
                        // Ordered and non-circular, so swiping past the last card does not wrap
                        // around; the roll-over in onCardSwiped* handles that instead.
                        cardContainer.setOrientation(CardOrder.Ordered);
                        cardContainer.setIsCircle(false);
                        cardContainer.setAdapter(cardAdapter);
                        
                        loadingImage.setVisibility(View.GONE);
                        cardContainer.setVisibility(View.VISIBLE);
                        loadingText.setVisibility(View.GONE);
                        
                        // Must follow setAdapter, because refreshCurrentCard reads the container's
                        // child views and needs a non-empty cards list.
                        refreshCurrentCard();
                    } else {
                        showEmptyState();
                    }                   
                } else {
                    showOfflineState();
                }   
            } else {
                showOfflineState();
            }
            break;
            
        // Response code 7 carries a Boolean. On false, cancelPraise is sent for the adapter's card
        // at position 0 and the shown count is decremented. On true, the count is incremented.
        case 7:
            final boolean result = (Boolean) obj;
            if (!result) {
                MomentHttpAsyncHelper.getInstance(context).cancelPraise(
                            (CardItem2)cardAdapter.getCardAt(0), this);
                praiseButton.setBackgroundResource(R.drawable.moment_gallery_push_not_yet);
                updatePraiseState(false);
                Analytics.onEvent(context,
                        "moment_hotspot_undo_praise_click");
            }
            else {
                praiseButton.setBackgroundResource(R.drawable.button_moment_gallery_praise);
                updatePraiseState(true);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(pageUpButton)) {
            Analytics.onEvent(context,
                    "moment_hotspot_revert_click");
            // 如果是第一次撤销，则弹出引导提示，否则直接执行撤销操作
            //
            if (shouldShowRevertGuide(context)) {
                markRevertGuideShown(context);
                showRevertGuide(context, new OfflineRevertListener(this));
            } else {
                // revert returns false when the stack cannot step back further. The page-up button
                // is then disabled until the next swipe enables it again.
                if (!cardContainer.revert()) {
                    pageUpButton.setClickable(false);
                    pageUpButton.setBackgroundResource(R.drawable.moment_gallery_page_up_offline); 
                }
                if (cardIndex > 0) {
                    cardIndex--;
                }
                refreshCurrentCard();
            }
        } else if (v.equals(praiseButton)) {
            Analytics.onEvent(context, "moment_hotspot_praise_click");
            // 如果无本地数据，则不执行操作
            if (cardAdapter.getCount() == 0)
                return;

            // A logged-out user gets a toast, and the host is asked through ACTION_LOGIN to start
            // login; no request is sent.
            if (!isLoggedIn(context)) {
                Toast.makeText(context, R.string.moment_login_prompt,
                        Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onAction(ACTION_LOGIN, null);
                }
                return;
            }

            // 如果是第一次点赞，则弹出引导提示，否则直接执行赞操作
            //
            if (shouldShowPraiseGuide(context)) {
                markPraiseGuideShown(context);
                showPraiseGuide(context, new PraiseRetryListener(this));
            } else {
                // Praises the adapter's card at position 0. The result comes back in
                // onHttpRequestResult.
                CardItem2 currentCard = (CardItem2) cardAdapter.getCardAt(0);
                MomentHttpAsyncHelper.getInstance(context).praise(currentCard, this);
                final Animation click = AnimationUtils.loadAnimation(context,
                        R.anim.button_click);
                praiseButton.startAnimation(click);
            }
        } else if (v.equals(shareButton)) {
            Analytics.onEvent(context, "moment_hotspot_share_click");
            // 如果无本地数据，则不执行操作
            //
            if (cardAdapter.getCount() == 0)
                return;

            // 获取当前容器中显示的最顶层卡片视图
            // 比较容器可支持的最大卡片数量和当前卡片模块中的卡片数量，返回较小值作为顶层下标
            int topChildIndex = cardContainer.getMaxVisible() > cardAdapter
                    .getCount() ? cardAdapter.getCount() : cardContainer
                    .getMaxVisible();
            // The top child index is the smaller of getMaxVisible and the card count. Example:
            // maxVisible 3 with 10 cards picks child 2; with 2 cards it picks child 1.
            final View childCard = cardContainer.getChildAt(topChildIndex - 1);

            // 通知宿主分享当前卡片
            listener.onAction(ACTION_SHARE, childCard);
            showPraiseContainer(childCard);
        } else if (v.equals(loadingText) || v.equals(noNetworkView)) {
            // Tapping the loading text or the no-network image reloads the current pageNumber.
            loadingImage.setVisibility(View.VISIBLE);
            loadingText.setText(R.string.moment_gallery_loading);
            cardContainer.setVisibility(View.GONE);
            noNetworkView.setVisibility(View.INVISIBLE);
            loadData(context);
        } 
    }

    @Override
    public void onCardSwipedLeft() {
        pageUpButton.setClickable(true);
        pageUpButton.setBackgroundResource(R.drawable.button_moment_gallery_up);
        
        // Roll-over example: with cardTotal 20, the 20th swipe makes cardIndex 20, which exceeds
        // 19. With cardTotal 40, the 31st swipe makes cardIndex 31, which exceeds MAX_LOCAL_PAGES.
        cardIndex++;
        
        if (cardIndex > MAX_LOCAL_PAGES || cardIndex > cardTotal - 1) {
            // 已达到最大本地页面，或当前取出的数据超过范围，进行数据更新操作
            //
            pageNumber++;
            // pageNumber is already advanced when an offline check returns early. A later retry
            // through loadingText therefore requests the new page.
            cardIndex = 0;
            if (!updateNetworkButtons()) {
                return;
            }
            // 隐藏按钮
            pageUpButton.setVisibility(View.INVISIBLE);
            praiseButton.setVisibility(View.INVISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
            loadData(context);
        }
        
        // loadData is asynchronous, so this refresh still reads the old cards. With cardIndex now
        // 0, it shows cards.get(cardTotal - 1).
        refreshCurrentCard();
    }

    /**
     * Same bookkeeping as onCardSwipedLeft: the direction of the swipe does not change the index
     * logic.
     */
    @Override
    public void onCardSwipedRight() {
        pageUpButton.setClickable(true);
        pageUpButton.setBackgroundResource(R.drawable.button_moment_gallery_up);
        
        cardIndex++;
        
        if (cardIndex > MAX_LOCAL_PAGES || cardIndex > cardTotal - 1) {
            // 已达到最大本地页面，或当前取出的数据超过范围，进行数据更新操作
            //
            pageNumber++; 
            cardIndex = 0;
            if (!updateNetworkButtons()) {
                return;
            }
            // 隐藏按钮
            pageUpButton.setVisibility(View.INVISIBLE);
            praiseButton.setVisibility(View.INVISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
            loadData(context);
        }

        refreshCurrentCard();
    }    
    private void bindViews(View view) {
        cardContainer = (CardContainer) view
                .findViewById(R.id.moment_gallery_fragment_card_container);
        loadingImage = (ImageView) view.findViewById(R.id.moment_loading_anim);
        loadingText = (TextView) view.findViewById(R.id.moment_textview_loading);
        pageUpButton = (Button) view.findViewById(R.id.moment_gallery_fragment_pageup);
        praiseButton = (Button) view.findViewById(R.id.moment_gallery_fragment_fragment_praise);
        shareButton = (Button) view.findViewById(R.id.moment_gallery_fragment_fragment_share);
        noNetworkView = (ImageView) view.findViewById(R.id.moment_no_network);
        
        pageUpButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        loadingText.setOnClickListener(this);
        noNetworkView.setOnClickListener(this);
        
        // Page-up stays disabled until the first swipe makes it clickable.
        pageUpButton.setClickable(false);
    }
    
    /**
     * 刷新赞和分享按钮的状态
     * @return false如果在离线状态下无法继续更新数据，应避免执行任何操作
     */
    private boolean updateNetworkButtons() {
        // 测试当前的网络状态，如果处于离线状态，直接提示用户无网络
        //
        if (NetworkUtils.isNetworkAvailable(context)) {
            // 更换为可用状态图片
            praiseButton.setBackgroundResource(R.drawable.button_moment_gallery_praise);
            shareButton.setBackgroundResource(R.drawable.button_moment_gallery_share);
            noNetworkView.setVisibility(View.INVISIBLE);
            // 恢复点击动作监听
            praiseButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            praiseButton.setClickable(true);
            shareButton.setClickable(true);
            // True means a request may proceed. This branch also restores the listeners and
            // clickability that showOfflineState removed.
            return true;
        } else {
            // On false, callers must skip loading.
            showOfflineState();
            return false;
        }
    }
    
    private void showOfflineState() {
        // 取消点击动作监听
        praiseButton.setOnClickListener(null);
        shareButton.setOnClickListener(null);
        
        // 隐藏加载动画
        loadingImage.setVisibility(View.INVISIBLE);
        // 变更默认文字提示为无网络，点击重新加载
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.moment_gallery_offline);
        noNetworkView.setVisibility(View.VISIBLE);
        
        
        praiseButton.setClickable(false);
        shareButton.setClickable(false);
        // 更换为离线状态图片
        praiseButton.setBackgroundResource(R.drawable.moment_gallery_push_offline);
        
        shareButton.setBackgroundResource(R.drawable.moment_gallery_share_offline);
    }
    
    private void showEmptyState() {
        loadingImage.setVisibility(View.INVISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        // The empty state reuses the no-network image view, swapping in the empty picture as its
        // background.
        noNetworkView.setBackgroundResource(R.drawable.moment_empty);
        noNetworkView.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.moment_gallery_empty);
        
        pageUpButton.setVisibility(View.INVISIBLE);
        praiseButton.setVisibility(View.INVISIBLE);
        shareButton.setVisibility(View.INVISIBLE);
        
        pageNumber = 1;
    }
    
    private void hideActionButtons() {
        // Each button is null-checked because loadData may run before bindViews.
        if (pageUpButton != null)
            pageUpButton.setVisibility(View.INVISIBLE);
        if (praiseButton != null)
            praiseButton.setVisibility(View.INVISIBLE);
        if (shareButton != null)
            shareButton.setVisibility(View.INVISIBLE);
    }

    private void showActionButtons() {
        if (pageUpButton != null)
            pageUpButton.setVisibility(View.VISIBLE);
        if (praiseButton != null)
            praiseButton.setVisibility(View.VISIBLE);
        if (shareButton != null)
            shareButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onCardClick(CardItem card) {
        // Only CardItem2 cards have the author and download actions.
        if (!(card instanceof CardItem2))
            return;
        CardActionDialog dialog = new CardActionDialog(context);
        dialog.setCard((CardItem2) card);
        // The option order must match ACTION_AUTHOR (0) and ACTION_DOWNLOAD (1), because
        // CardActionDialog compares the chosen position with them.
        CharSequence[] list = { getResources().getString(R.string.check_author),
                                getResources().getString(R.string.download) };
        dialog.setOptions(list);
        dialog.show();
        Analytics.onEvent(context, "moment_hotspot_card_click");
    }

    /**
     * 将服务器返回的话题列表转换为卡片列表
     * 
     * @param mListData 服务器返回的话题列表
     * @return 需显示的卡片列表
     */
    private List<CardItem2> toCardModels(List<MomentTopicModel> mListData) {
        List<CardItem2> dataList = new ArrayList<CardItem2>(); 
        
        // Iterates from the last topic to the first, so the resulting list is reversed. This is
        // what makes cardTotal - cardIndex - 1 map back to server position cardIndex.
        for (int i = mListData.size() - 1; i > -1; i--){
            MomentTopicModel topic = mListData.get(i);
            // The creation time arrives as a string. A non-numeric value makes Long.valueOf throw
            // NumberFormatException.
            String date = GlobalUtils.formatDateWithPattern(Long
                    .valueOf(topic.getCreateTime()).longValue(), "M月d日");
            String desc = topic.getDesc();
            // The word field holds word and pinyin separated by "#". Example: "a#b" gives word "a"
            // and pinyin "b"; with no "#" the pinyin stays "".
            String[] wordPinyin = topic.getWord().split("#");
            String word = wordPinyin[0];
            String pinyin = "";
            if (wordPinyin.length > 1){
                pinyin = wordPinyin[1];                
            }
            
            CardItem2 card = new CardItem2(date, pinyin, word, desc);
            card.setPraise(topic.getPraise());
            card.setKkuid(topic.getKkuid());
            card.setWid(topic.getWid());
            card.setCardType(1);
            card.setClickListener((CardItem.CardClickListener)this);
            card.setDataListener((CardItem.CardDataListener)this);
            // A missing flag becomes "0", so the Integer.valueOf in refreshCurrentCard never
            // receives null.
            if (topic.getPraiseByMe() != null)
                card.setPraiseByMe(topic.getPraiseByMe());
            else 
                card.setPraiseByMe("0");
            
            dataList.add(card);
        }
        return dataList;
    }
    
    /**
     * 更新布局中的数据，显示为当前指向的数据
     */
    void refreshCurrentCard() {
        // 当前显示的卡片数据
        CardItem2 card = cards.get(cardTotal - cardIndex - 1);
        // 比较容器可支持的最大卡片数量和当前卡片模块中的卡片数量，返回较小值作为顶层下标
        int topChildIndex = cardContainer.getMaxVisible() > cardAdapter.getCount() ? cardAdapter.getCount() : cardContainer.getMaxVisible();
        
        // 取得顶层卡片视图
        final View topView = cardContainer.getChildAt(topChildIndex - 1);

        final TextView pushTimesView = (TextView)topView.findViewById(R.id.moment_gallery_hot);
        final TextView pushTV = (TextView)topView.findViewById(R.id.moment_gallery_hot);
        // Shows the card model's praise count on the top card view.
        pushTV.setText(card.getPraise());
        
        // Any positive flag shows the praised button image; "0" shows the not-yet image.
        final int pushTimes = Integer.valueOf(card.getPraiseByMe()).intValue();
        if (pushTimes > 0) {
            praiseButton.setBackgroundResource(R.drawable.button_moment_gallery_praise);
        }  else {
            praiseButton.setBackgroundResource(R.drawable.moment_gallery_push_not_yet);
        }
    }
    
    private void updatePraiseState(boolean praised) {
        // 比较容器可支持的最大卡片数量和当前卡片模块中的卡片数量，返回较小值作为顶层下标
        int topChildIndex = cardContainer.getMaxVisible() > cardAdapter.getCount()
                ? cardAdapter.getCount() : cardContainer.getMaxVisible();
        final View topCard = cardContainer.getChildAt(topChildIndex - 1); 
        final TextView pushTimesView = (TextView)topCard.findViewById(R.id.moment_gallery_hot);
        // Reads the count from the model rather than the view, then writes it back to both so a
        // later refreshCurrentCard shows the same number. Example: "5" becomes "6" when praised.
        final String textContent = cards.get(cardTotal - cardIndex - 1).getPraise();
        if (praised) {
            final String newTimes = String.valueOf(Integer.valueOf(textContent) + 1);
            pushTimesView.setText(String.valueOf(newTimes));
            
            cards.get(cardTotal - cardIndex - 1).setPraise(newTimes);
            cards.get(cardTotal - cardIndex - 1).setPraiseByMe("1");
        } else {
            // An unpraise never takes the count below 0. At "0", neither the view nor the flag
            // changes.
            if (Integer.valueOf(textContent) > 0) {
                final String newTimes = String.valueOf(Integer.valueOf(textContent) - 1);
                pushTimesView.setText(String.valueOf(newTimes));
                
                cards.get(cardTotal - cardIndex - 1).setPraise(newTimes);
                cards.get(cardTotal - cardIndex - 1).setPraiseByMe("0");
            } 
        }
    }
    
    private void showPraiseContainer(View topView) {
        // Reveals the praise area inside the given card view after a share or download.
        topView.findViewById(R.id.moment_gallery_praise_container)
        .setVisibility(View.VISIBLE);
        
    }
    
    /** 弹出对于选中卡片的操作框  */
    private class CardActionDialog implements DialogInterface.OnClickListener {
        /**
         * Set through setCard before show, and read when an option is picked.
         */
        private CardItem2 selectedCard;
        private AlertDialog.Builder builder;
        
        public CardActionDialog(Context context) {
            builder = new AlertDialog.Builder(context);
        }
        
        public void setOptions(CharSequence[] list) {
            // Must be called before show, or the dialog has no items. which in onClick is the
            // index within this list.
            builder.setItems(list, this);
         
        }
        
        public void setCard(CardItem2 card) {
            selectedCard = card;
        }
        public void show() {
            builder.show();
        }
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case BaseMomentFragment.ACTION_AUTHOR:
                if (listener != null) {
                    listener.onAction(ACTION_AUTHOR, selectedCard);
                    Analytics.onEvent(context, "moment_hotspot_popup_author_click");
                }
                break;

            case BaseMomentFragment.ACTION_DOWNLOAD:
                if (listener != null) {
                    // Same top-card choice as the share button: the smaller of getMaxVisible and
                    // the card count, minus 1.
                    int topChildIndex = cardContainer.getMaxVisible() > cardAdapter
                            .getCount() ? cardAdapter.getCount() : cardContainer
                            .getMaxVisible();
                    View childCard = (View) cardContainer
                            .getChildAt(topChildIndex - 1);
                    listener.onAction(ACTION_DOWNLOAD, childCard);
                    showPraiseContainer(childCard);
                    Analytics.onEvent(context, "moment_hotspot_popup_download_click");
                }
                break;
                default:
                    break;
            }
        }
    }
}
