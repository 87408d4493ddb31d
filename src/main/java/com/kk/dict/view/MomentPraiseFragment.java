/*
 * Shows a stack of praise cards loaded one page at a time, with buttons to go back one card,
 * praise the top card, or share it. loadData requests page pageIndex. The result comes back to
 * onHttpRequestResult as request 3, which rebuilds the adapter and shows either the cards, an
 * empty state or an offline state. A praise reply arrives as request 7 and updates the button and
 * the count. Each swipe or dismiss raises swipeCount; at 30 the next page is requested.
 * cardContainer, noNetworkView and listener are inherited fields.
 */
package com.kk.dict.view;

import android.content.Context;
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

import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.MomentHttpAsyncHelper;
import com.kk.dict.utils.MomentHttpAsyncHelper.MomentPraiseModel;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.view.card.CardItem;
import com.kk.dict.view.card.CardItem2;
import com.kk.dict.view.card.order.CardOrder;
import com.kk.dict.view.view.CardContainer;
import com.kk.dict.view.view.MomentCardAdapter;

import java.util.ArrayList;
import java.util.List;

public class MomentPraiseFragment extends BaseMomentFragment implements View.OnClickListener,
		MomentHttpAsyncHelper.OnHttpRequestListener, CardItem.CardClickListener {

	private static final String TAG = "MomentPraiseFragment";

	Context context;
	MomentCardAdapter adapter;

	Button pageUpButton;
	Button praiseButton;
	private Button shareButton;
	private ImageView loadingAnim;

	private TextView loadingText;
	/**
	 * Cards moved past on the current page. Page-up lowers it but never below 0, it resets at 30,
	 * and updateHotCount uses it to find the top card.
	 */
	int swipeCount;

	ArrayList<MomentPraiseModel> praiseList;

	/**
	 * Starts at 1, goes up once per 30 swipes, and goes back to 1 when a page comes back empty.
	 */
	private int pageIndex = 1;

	private List<CardItem2> cards;

	/**
	 * Adapter size after the last load; updateHotCount counts back from it.
	 */
	private int totalCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		adapter = new MomentCardAdapter(context);
		adapter.setTypeVisible(false);
		adapter.setPraiseVisible(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.moment_praise_fragment_layout, null);
		bindViews(view);
		// When there is no network, this shows the offline state before any data is requested.
		setupOnlineButtons();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Assumes the loading image's drawable is an AnimationDrawable; the cast throws otherwise.
		AnimationDrawable loadingAnimation = (AnimationDrawable) loadingAnim.getDrawable();
		loadingAnimation.start();
	}

	@Override
	public void loadData(Context context) {
		// The request is sent even when the views do not exist yet; only the view changes are
		// skipped in that case. hideButtons checks for null itself.
		MomentHttpAsyncHelper.getInstance(context).requestPraiseList(pageIndex, this);
		if (loadingAnim != null) {
			loadingAnim.setVisibility(View.VISIBLE);
			cardContainer.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.GONE);
		}
		hideButtons();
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
	public void onHttpRequestResult(int flag, int requestId, Object result) {

		switch (requestId) {
		// Network is checked before the result, so the offline state wins even when data came
		// back.
		case 3:
			if (!NetworkUtils.isNetworkAvailable(context)) {
				showOfflineState();
				break;
			}

			if (result != null) {
				praiseList = (ArrayList<MomentPraiseModel>) result;
				// Each load replaces the adapter's items instead of adding to them, so only one
				// page is held at a time.
				adapter.clearItems();
				if (praiseList != null) {
					cards = buildPraiseCards(praiseList);
					adapter.addItems(cards);
				}
				totalCount = adapter.getCount();
				// A non-empty page shows the buttons and an ordered, circular card stack. An empty
				// page shows the empty state.
				if (cards != null && cards.size() != 0) {
					showButtons();
					cardContainer.setOrientation(CardOrder.Ordered);
					cardContainer.setIsCircle(true);
					cardContainer.setAdapter(adapter);

					loadingAnim.setVisibility(View.GONE);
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
			// result is taken as a Boolean. False sends cancelPraise for the same top card with
			// this fragment as callback, resets the button and takes one off the count.
			if ((Boolean) result) {
				// 点赞成功
				praiseButton.setBackgroundResource(R.drawable.button_moment_gallery_praise);
				updateHotCount(true);
			} else { // 撤销点赞
				MomentHttpAsyncHelper.getInstance(context).cancelPraise((CardItem2) adapter.getReversedItem(0), this);
				praiseButton.setBackgroundResource(R.drawable.moment_gallery_push_not_yet);
				updateHotCount(false);
				Analytics.onEvent(context, "moment_hotspot_undo_praise_click");
			}
			break;
		}
	}

	/**
	 * The top card's view is the child at min(maxVisible, count) - 1. Its data is at cards index
	 * totalCount - swipeCount - 1, floored at 0; for example, 10 cards and 2 swipes give index 7.
	 * The count is parsed with Integer.valueOf and is never lowered below 0.
	 */
	private void updateHotCount(boolean flag) {
		int visible = cardContainer.getMaxVisible() > adapter.getCount() ? adapter.getCount() : cardContainer.getMaxVisible();
		TextView hot = (TextView) cardContainer.getChildAt(visible - 1).findViewById(R.id.moment_gallery_hot);
		int currentPosition = totalCount - swipeCount - 1 >= 0 ? totalCount - swipeCount - 1 : 0;
		String hotCount = cards.get(currentPosition).getPraiseCount();
		if (flag) {
			hotCount = String.valueOf(Integer.valueOf(hotCount) + 1);
			hot.setText(String.valueOf(hotCount));
			cards.get(currentPosition).setPraiseCount(hotCount);
			cards.get(currentPosition).setPraiseState("1");
		} else {
			if (Integer.valueOf(hotCount) > 0) {
				hotCount = String.valueOf(Integer.valueOf(hotCount) - 1);
				hot.setText(String.valueOf(hotCount));
				cards.get(currentPosition).setPraiseCount(hotCount);
				cards.get(currentPosition).setPraiseState("0");
			}
		}
	}

	/**
	 * Walks the list from its end, so cards is in reverse order. createTime is read as epoch
	 * milliseconds; a null value uses the current time. word is split on '#': "a#b" gives N "a"
	 * and P "b", while "a" gives P "". A null word throws.
	 */
	private List<CardItem2> buildPraiseCards(List<MomentPraiseModel> list) {
		List<CardItem2> cards = new ArrayList<CardItem2>();
		for (int i = list.size() - 1; i > -1; i--) {
			CardItem2 praiseCard;
			MomentPraiseModel model = list.get(i);

			String createDate = null;
			if (model.getCreateTime() != null) {
				createDate = GlobalUtils.formatDateWithPattern(Long.valueOf(model.getCreateTime()), "M月d日");
			} else {
				createDate = GlobalUtils.formatDateWithPattern(System.currentTimeMillis(), "M月d日");
			}

			String item1Date = createDate;
			String item1Title = model.getDesc();
			String[] text = model.getWord().split("#");
			String item1PtN;
			String item1PtP;
			if (text.length > 1) {
				item1PtN = text[0];
				item1PtP = text[1];
			} else {
				item1PtN = text[0];
				item1PtP = "";
			}

			praiseCard = new CardItem2(item1Date, item1PtP, item1PtN, item1Title);
			praiseCard.setPraiseCount(model.getPraise());
			praiseCard.setTargetKKuid(model.getTargetKKuid());
			praiseCard.setTargetWid(model.getTargetWid());
			praiseCard.setCardType(1);
			praiseCard.setCardClickListener((CardItem.CardClickListener) this);
			praiseCard.setCardDataListener((CardItem.CardDataListener) this);
			cards.add(praiseCard);
		}
		return cards;
	}

	@Override
	public void createCard(CardItem card) {

	}

	/**
	 * Page-up starts unclickable and is enabled by the first swipe or dismiss. Tapping the loading
	 * text or the no-network image retries the load.
	 */
	private void bindViews(View view) {
		cardContainer = (CardContainer) view.findViewById(R.id.moment_praise_fragment_card_container);
		loadingAnim = (ImageView) view.findViewById(R.id.moment_loading_anim);
		loadingText = (TextView) view.findViewById(R.id.moment_textview_loading);
		pageUpButton = (Button) view.findViewById(R.id.moment_praise_fragment_pageup);
		praiseButton = (Button) view.findViewById(R.id.moment_praise_fragment_fragment_praise);
		shareButton = (Button) view.findViewById(R.id.moment_praise_fragment_fragment_share);
		noNetworkView = (ImageView) view.findViewById(R.id.moment_no_network);

		pageUpButton.setOnClickListener(this);
		praiseButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		loadingText.setOnClickListener(this);
		noNetworkView.setOnClickListener(this);
		pageUpButton.setClickable(false);
	}

	/**
	 * Returns whether the network is up; the swipe handlers load the next page only when it is.
	 */
	private boolean setupOnlineButtons() {
		boolean online = true;
		if (NetworkUtils.isNetworkAvailable(context)) {
			praiseButton.setBackgroundResource(R.drawable.button_moment_gallery_praise);
			shareButton.setBackgroundResource(R.drawable.button_moment_gallery_share);
			noNetworkView.setVisibility(View.GONE);
		} else {
			showOfflineState();
			online = false;
		}
		return online;
	}

	/**
	 * Removes the praise and share click listeners. showButtons attaches them again when a page
	 * with cards arrives.
	 */
	private void showOfflineState() {
		praiseButton.setOnClickListener(null);
		shareButton.setOnClickListener(null);
		loadingAnim.setVisibility(View.GONE);
		loadingText.setVisibility(View.VISIBLE);
		loadingText.setText(R.string.moment_gallery_offline);
		noNetworkView.setVisibility(View.VISIBLE);
		praiseButton.setClickable(false);
		shareButton.setClickable(false);
		praiseButton.setBackgroundResource(R.drawable.moment_gallery_push_offline);
		shareButton.setBackgroundResource(R.drawable.moment_gallery_share_offline);
	}

	/**
	 * Reuses the no-network image to show the empty picture, and sets pageIndex back to 1 so the
	 * next load asks for the first page.
	 */
	private void showEmptyState() {
		loadingAnim.setVisibility(View.GONE);
		loadingText.setVisibility(View.VISIBLE);
		noNetworkView.setBackgroundResource(R.drawable.moment_empty);
		noNetworkView.setVisibility(View.VISIBLE);
		loadingText.setText(R.string.moment_gallery_empty);
		pageUpButton.setVisibility(View.INVISIBLE);
		praiseButton.setVisibility(View.INVISIBLE);
		shareButton.setVisibility(View.INVISIBLE);
		pageIndex = 1;
	}

	private void hideButtons() {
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

	private void showButtons() {
		if (pageUpButton != null) {
			pageUpButton.setVisibility(View.VISIBLE);
		}
		if (praiseButton != null) {
			praiseButton.setOnClickListener(this);
			praiseButton.setVisibility(View.VISIBLE);
		}
		if (shareButton != null) {
			shareButton.setOnClickListener(this);
			shareButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// The first page-up shows a guide whose click runs the same steps as the else branch. When
		// showPrevious returns false, page-up is disabled until the next swipe.
		if (v.equals(pageUpButton)) {
			if (shouldShowRevertGuide(context)) {
				markRevertGuideShown(context);
				this.showRevertGuide(context, new PageUpClickListener(this));
			} else {
				if (!cardContainer.showPrevious()) {
					pageUpButton.setClickable(false);
					pageUpButton.setBackgroundResource(R.drawable.moment_gallery_page_up_offline);
				}
				if (swipeCount > 0) {
					swipeCount--;
				}
			}
		} else if (v.equals(praiseButton)) {
			// With no cards there is no top card to praise or share.
			if (adapter.getCount() == 0) {
				return;
			}
			if (shouldShowPraiseGuide(context)) {
				markPraiseGuideShown(context);
				this.showPraiseGuide(context, new PraiseClickListener2(this));
			} else {
				// The top card is the adapter's reversed item 0; the server reply comes back as
				// request 7.
				CardItem2 card = (CardItem2) adapter.getReversedItem(0);
				MomentHttpAsyncHelper.getInstance(context).praise(card, this);
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.button_click);
				praiseButton.startAnimation(animation);
			}
		} else if (v.equals(shareButton)) {
			if (adapter.getCount() == 0) {
				return;
			}
			// Finds the top card's view the same way updateHotCount does, passes it to the
			// listener with action 3, and then shows its praise container.
			int visible = cardContainer.getMaxVisible() > adapter.getCount() ? adapter.getCount() : cardContainer.getMaxVisible();
			View card = cardContainer.getChildAt(visible - 1);
			listener.onAction(3, card);
			showPraiseContainer(card);
		} else if (v.equals(loadingText) || v.equals(noNetworkView)) {
			// Retry: shows the loading state and requests the current pageIndex again.
			loadingAnim.setVisibility(View.VISIBLE);
			loadingText.setText(R.string.moment_gallery_loading);
			cardContainer.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.INVISIBLE);
			loadData(context);
		}

	}

	private void showPraiseContainer(View card) {
		View container = card.findViewById(R.id.moment_gallery_praise_container);
		container.setVisibility(View.VISIBLE);
	}

	/**
	 * Works the same as onCardSwiped. For example, the 30th move makes swipeCount 30, pageIndex
	 * goes to 2 and swipeCount to 0. When offline, the page still advances but nothing is
	 * requested.
	 */
	@Override
	public void onCardDismissed() {
		pageUpButton.setClickable(true);
		pageUpButton.setBackgroundResource(R.drawable.button_moment_gallery_up);
		swipeCount++;
		// 滑过 30 张后请求下一页
		if (swipeCount > 29) {
			pageIndex++;
			swipeCount = 0;
			if (setupOnlineButtons()) {
				loadData(context);
			}
		}
	}

	@Override
	public void onCardSwiped() {
		pageUpButton.setClickable(true);
		pageUpButton.setBackgroundResource(R.drawable.button_moment_gallery_up);
		swipeCount++;
		// 滑过 30 张后请求下一页
		if (swipeCount > 29) {
			pageIndex++;
			swipeCount = 0;
			if (setupOnlineButtons()) {
				loadData(context);
			}
		}
	}

}
