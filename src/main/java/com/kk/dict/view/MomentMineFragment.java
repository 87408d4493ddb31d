/*
 * Shows the user's own moment cards as a swipeable stack built from two sources: moments stored
 * locally (database request 65) and cards fetched from the server (HTTP request type 4). loadData
 * sets the dataPending and requestPending flags and starts both requests. Each callback clears its
 * flag and calls refreshCards, which merges the sources only once shouldShowCards agrees that both
 * have reported. Each card shown or dismissed advances cardIndex, and running past the batch loads
 * the next page. The praise, share and page-up buttons and the edit/delete/download dialog all act
 * on the card at the top of the stack.
 */
package com.kk.dict.view;

import android.app.Activity;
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

import com.kk.dict.R;
import com.kk.dict.provider.AsyncDictBase;
import com.kk.dict.provider.AsyncDictDatabase;
import com.kk.dict.provider.MomentDao;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.MomentHttpAsyncHelper;
import com.kk.dict.utils.MomentHttpAsyncHelper.MomentMineModel;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.view.model.CardInfo;
import com.kk.dict.view.card.CardItem;
import com.kk.dict.view.card.MomentCardItem;
import com.kk.dict.view.card.order.CardOrder;
import com.kk.dict.view.view.CardContainer;
import com.kk.dict.view.view.MomentCardAdapter;

import java.util.ArrayList;
import java.util.List;

public class MomentMineFragment extends BaseMomentFragment implements
		View.OnClickListener, AsyncDictBase.DataCallback,
		MomentHttpAsyncHelper.OnHttpRequestListener,
		CardItem.CardClickListener {
	private static final String TAG = "MomentMineFragment";
	private static final int TYPE_PRAISE = 1;
	private static final int TYPE_SHARE = 2;

	private Context context;
	private ArrayList<MomentDao.Moment> mineInfos;// 关联信息
	private ArrayList<MomentCardItem> infoCards; // 关联信息卡
	private ArrayList<MomentCardItem> wordCards; // 网络词卡

	/**
	 * The merged stack fed to the adapter: info cards first, then word cards. The top card is the
	 * last element, which is why it is indexed as size - cardIndex - 1.
	 */
	private List<MomentCardItem> allCards; // 所有词卡

	private Button pageUpButton;
	private Button praiseButton;
	private Button shareButton;
	private ImageView loadingImage;
	private TextView loadingText;
	private MomentCardAdapter cardAdapter;
	private ImageView titleImage;
	private TextView titleText;

	/**
	 * While true, refreshCards returns without building the stack.
	 */
	private boolean dataPending; // 本地数据是否准备中
	/**
	 * Checked together with isLoggedIn in shouldShowCards.
	 */
	private boolean requestPending; // 网络请求是否进行中
	private int page = 1;
	/**
	 * Counts the cards shown or dismissed since the last load. It is reset to 0 whenever a load
	 * starts or paging happens.
	 */
	private int cardIndex = 0;
	/**
	 * Adapter item count captured in showCards. updatePraiseCount uses it to locate the top card
	 * in allCards.
	 */
	private int cardCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is assigned in onAttach, which the framework runs before onCreate. The guard
		// only skips the analytics event if it is still missing.
		if (context != null) {
			Analytics.onEvent(context, "moment_mine_resume");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.moment_mine_fragment_layout, null);
		initViews(view);
		updateButtonBackgrounds();
		// page is reset to 1 each time the view is recreated, so a rebuilt view starts from the
		// first page.
		page = 1;
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();

		((AnimationDrawable) loadingImage.getDrawable()).start();
	}

	private void initViews(View view) {
		cardContainer = (CardContainer) view.findViewById(R.id.moment_mine_fragment_card_container);
		loadingImage = (ImageView) view.findViewById(R.id.moment_loading_anim);
		loadingText = (TextView) view.findViewById(R.id.moment_textview_loading);
		noNetworkView = (ImageView) view.findViewById(R.id.moment_no_network);
		pageUpButton = (Button) view.findViewById(R.id.moment_mine_fragment_pageup);
		praiseButton = (Button) view.findViewById(R.id.moment_mine_fragment_fragment_praise);
		shareButton = (Button) view.findViewById(R.id.moment_mine_fragment_fragment_share);
		titleText = (TextView) view.findViewById(R.id.moment_mine_fragment_title_tv);
		titleImage = (ImageView) view.findViewById(R.id.moment_mine_fragment_title);

		cardAdapter = new MomentCardAdapter(context);
		cardAdapter.setTypeVisible(true);
		cardAdapter.setPraiseVisible(true);

		pageUpButton.setOnClickListener(this);
		praiseButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		// Page-up stays disabled until onCardShown or onCardDismissed first enables it.
		pageUpButton.setClickable(false);
	}

	@Override
	public void onResult(int requestCode, Object data) {
		switch (requestCode) {
		// The local moments are turned into info cards. refreshCards shows them only if the
		// network side has also finished or does not apply.
		case 65: // 获取关联信息本地缓存
			dataPending = false;
			mineInfos = (ArrayList<MomentDao.Moment>) data;
			Log.d(TAG, "onDataBack: mInfos.size: " + mineInfos.size());
			buildInfoCards(mineInfos);
			refreshCards();
			break;
		case 69:// 关联信息删除
			// Reloads the local and network data so the stack no longer holds the removed local
			// card.
			if (requestCode != -1) {
				loadData(context);
			}
			break;
		default:
			LogUtils.logUnexpected();
		}
	}

	// 网络请求回调
	@Override
	public void onHttpRequestResult(int status, int requestType, Object data) {
		// Only status 102 results are handled. Any other status is dropped without clearing
		// requestPending.
		if (status == 102) {
			switch (requestType) {
			case 4:
				requestPending = false;
				if (data != null) {
					buildWordCards((ArrayList<MomentMineModel>) data);
					// The stack is only rebuilt while the fragment is still added to its activity,
					// because the callback can arrive after it has been removed.
					if (wordCards != null && isAdded()) {
						refreshCards();
					}
				}
				break;
			case 6:
				// delete
				((Boolean) data).booleanValue();
				// The reload happens whatever the delete result was. The Boolean is unboxed but
				// not used.
				loadData(context);
				break;
			case 7:
				// true means the praise was recorded. false is treated as already praised, so the
				// top card's praise is cancelled and the count goes back down.
				if ((Boolean) data) {
					praiseButton.setBackgroundResource(R.drawable.button_moment_gallery_praise); // 设置图片
					updatePraiseCount(true);
				} else { // 赞过，再次点击则取消赞
					MomentHttpAsyncHelper.getInstance(context).cancelPraise((MomentCardItem) cardAdapter.getReversedItem(0), this);
					praiseButton.setBackgroundResource(R.drawable.moment_gallery_push_not_yet); // 设置图片
					updatePraiseCount(false);
					Analytics.onEvent(context, "moment_hotspot_undo_praise_click");
				}
				break;
			case 10:
				// Type 10 is the detail response requested by onMessage. The single model becomes
				// the only word card, and the info cards are cleared so it is shown alone.
				requestPending = false;
				ArrayList<MomentMineModel> defectModels = new ArrayList<MomentMineModel>();
				defectModels.add((MomentMineModel) data);
				buildWordCards(defectModels);
				if (infoCards != null) {
					infoCards.clear();
				}
				if (wordCards != null) {
					refreshCards();
				}
				// The title image is swapped for the detail card's description text.
				if (allCards != null && allCards.size() > 0) {
					MomentCardItem card = allCards.get(0);
					if (titleText != null) {
						titleText.setText(card.getDesc());
						titleText.setVisibility(View.VISIBLE);
						titleImage.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void loadData(Context context) {
		// Both flags are set before either request is made, so neither callback can show a partial
		// stack on its own.
		dataPending = true; // 本地数据准备中
		requestPending = true; // 网络数据请求中
		if (cardAdapter != null) {
			cardAdapter.clearItems();
		}
		if (titleText != null) {
			titleText.setVisibility(View.GONE);
		}
		if (titleImage != null) {
			titleImage.setVisibility(View.VISIBLE);
		}

		// The local list comes back in onResult under request code 65.
		AsyncDictDatabase.getInstance(context).listItems(65, context, false, this);
		// 获取网络词卡列表
		if (NetworkUtils.isNetworkAvailable(context) && isLoggedIn(context)) {
			MomentHttpAsyncHelper.getInstance(context).requestMineCards(page, this);
		} else {
			// Without network or login there is nothing to wait for from the server, so the stack
			// can be built from local data alone.
			requestPending = false;
		}

		cardIndex = 0;

		if (loadingImage != null) {
			loadingImage.setVisibility(View.VISIBLE);
		}
		if (praiseButton != null) {
			praiseButton.clearAnimation();
		}

		hideButtons();
	}

	@Override
	public void onMessage(Context context, String messageId) {
		// The detail result arrives in onHttpRequestResult as type 10.
		MomentHttpAsyncHelper.getInstance(context).requestMessageDetail(messageId, this);
	}

	@Override
	public void createCard(CardItem card) {
		if (card instanceof MomentCardItem) {
			CardActionDialog dialog = new CardActionDialog(context);
			MomentCardItem card2 = (MomentCardItem) card;
			dialog.setCard(card2.getType(), (MomentCardItem) card);
			// The item order must match CardActionDialog.onClick: 0 is edit, 1 is delete, 2 is
			// download.
			CharSequence[] items = new String[] {
					getResources().getString(R.string.edit),
					getResources().getString(R.string.delete),
					getResources().getString(R.string.download) };
			dialog.setItems(items);
			dialog.show();
			Analytics.onEvent(context, "moment_mine_card_click");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(pageUpButton)) {
			// Page-up is greyed out once the container has no cards left. Otherwise the click only
			// logs an event.
			if (!cardContainer.hasCards()) {
				pageUpButton.setClickable(false);
				pageUpButton.setBackgroundResource(R.drawable.moment_gallery_page_up_offline);
			}
			Analytics.onEvent(context, "moment_mine_revert_click");
		} else if (v.equals(praiseButton)) {
			if (cardAdapter.getCount() == 0) {
				return;
			}
			// getReversedItem(0) is taken as the top card, the same one used when a praise is
			// cancelled.
			MomentCardItem card = (MomentCardItem) cardAdapter.getReversedItem(0);
			MomentHttpAsyncHelper.getInstance(context).requestPraise(card, this);
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.button_click);
			praiseButton.startAnimation(anim);
			Analytics.onEvent(context, "moment_mine_praise_click");
		} else if (v.equals(shareButton)) {
			if (cardAdapter.getCount() == 0) {
				return;
			}
			// The top visible child sits at min(maxVisible, count) - 1. For example, with
			// maxVisible 3 and 2 cards, index is 2 and child 1 is used.
			int index = 0;
			if (cardContainer.getMaxVisible() > cardAdapter.getCount()) {
				index = cardAdapter.getCount();
			} else {
				index = cardContainer.getMaxVisible();
			}
			View view = cardContainer.getChildAt(index - 1);
			// Action code 3 passes the top card's view to the listener. Its type and praise areas
			// are then made visible.
			listener.onAction(3, view);
			showCardActions(view);
		}
	}

	@Override
	public void onCardShown() {
		pageUpButton.setClickable(true);
		pageUpButton.setBackgroundResource(R.drawable.button_moment_gallery_up);
		// Advances to the next card and re-evaluates the praise button for it.
		cardIndex++;
		updatePraiseButton();
		// Pages forward after 20 cards when there are more than 30 network cards, or once every
		// card has been passed. For example, with 5 cards the fifth swipe makes cardIndex 5 > 4
		// and triggers a reload of page+1.
		if ((cardIndex > 19 && wordCards != null && wordCards.size() > 30) || cardIndex > allCards.size() - 1) {
			page++;
			cardIndex = 0;
			hideButtons();
			loadData(context);
		}
	}

	@Override
	public void onCardDismissed() {
		pageUpButton.setClickable(true);
		pageUpButton.setBackgroundResource(R.drawable.button_moment_gallery_up);
		// Same handling as onCardShown, so a dismissal counts toward paging exactly like a shown
		// card.
		cardIndex++;
		updatePraiseButton();
		if ((cardIndex > 19 && wordCards != null && wordCards.size() > 30) || cardIndex > allCards.size() - 1) {
			page++;
			cardIndex = 0;
			hideButtons();
			loadData(context);
		}
	}

	private void updateButtonBackgrounds() {
		if (NetworkUtils.isNetworkAvailable(context)) { // 联网
			praiseButton.setBackgroundResource(R.drawable.button_moment_gallery_praise);
			shareButton.setBackgroundResource(R.drawable.button_moment_gallery_share);
		}
	}

	private void buildInfoCards(ArrayList<MomentDao.Moment> models) {
		// A new list is always created, even for empty input, so stale info cards disappear.
		infoCards = new ArrayList<MomentCardItem>();
        if (models == null || models.size() == 0) {
        	return;
        }
		for (MomentDao.Moment model : models) {
			String word = model.word;
			String pron = model.pinyin;
			String date = GlobalUtils.formatDateWithPattern(model.timeCreate, "M月d日");
			String desc = model.comment;
			MomentCardItem card = new MomentCardItem(date, pron, word, desc);
			card.setId(model.id);
			// Type -1 marks a locally stored card. The praise button and the dialog's delete
			// branch both test for it.
			card.setType(-1);
			infoCards.add(card);
		}
	}

	private void buildWordCards(ArrayList<MomentMineModel> models) {
		wordCards = new ArrayList<MomentCardItem>();
		if (models == null || models.size() == 0) {
			return;
		}
		// Models are walked from last to first, so the card order is the reverse of the server
		// order. A null model ends the loop and keeps the cards built so far.
		for (int i = models.size()-1; i > -1; i--) {
			MomentMineModel model = models.get(i);
			if (model == null) {
				return;
			}
			String date = GlobalUtils.formatDateWithPattern(Long.valueOf(model.getCreateTime()), "M月d日");
			// The word field may carry a pronunciation after '#'. For example, "abc#xyz" gives
			// word "abc" and pron "xyz", and a field with no '#' gives an empty pron.
			String[] wordAndPron = model.getWord().split("#");
			String word = wordAndPron[0];
			String pron = "";
			if (wordAndPron.length > 1) {
				pron = wordAndPron[1];
			}
			String desc = model.getDesc();
			MomentCardItem card = new MomentCardItem(date, pron, word, desc);
			card.setWid(model.getWid());
			// vstatus is parsed to an int and used as the card type. A non-numeric value throws
			// NumberFormatException.
			card.setType(Integer.valueOf(model.getVstatus()));
			card.setCardClickListener(this);
			card.setKkuid(model.getKkuid());
			String praiseCount = model.getPraise(); // 点赞数量
			card.setPraiseCount(praiseCount);
			String isPraiseByMe = model.getPraiseByMe();
			card.setPraiseByMe(isPraiseByMe);
			card.setCreateTime(Long.valueOf(model.getCreateTime()));
			wordCards.add(card);
		}
	}

	void refreshCards() {
		// allCards is reset before the readiness check, so while a source is pending it is an
		// empty list and updatePraiseButton returns early.
		allCards = new ArrayList<MomentCardItem>();

		if (!shouldShowCards()) {
			return;
		}

		ArrayList<MomentCardItem> tempList = new ArrayList<MomentCardItem>();
		synchronized (allCards) {
			if (infoCards != null) {
				for (MomentCardItem card : infoCards) {
					card.setDataListener(this);
					tempList.add(card);
				}
			}
			if (wordCards != null) {
				for (MomentCardItem card : wordCards) {
					card.setDataListener(this);
					tempList.add(card);
				}
				// An empty network page sets page to 0.
				if (wordCards.size() == 0) {
					page = 0;
				}
			}
		}
		allCards = tempList;
		showCards();
	}

	private void showCards() {
		if (!shouldShowCards())
			return;

		// With no cards a single placeholder is shown, the praise and type labels and the buttons
		// are hidden, and page returns to 1.
		if (allCards.size() == 0) { // 无数据
			cardAdapter.addItem(createEmptyCard());

			cardAdapter.setPraiseVisible(false);
			cardAdapter.setTypeVisible(false);
			hideButtons();
			page = 1;
		} else {
			// The adapter is cleared and refilled so that it mirrors allCards exactly.
			cardAdapter.clearItems();
			for (MomentCardItem card : allCards) {
				card.setCardClickListener(this);
				cardAdapter.addItem(card);
			}

			cardAdapter.setPraiseVisible(true);
			cardAdapter.setTypeVisible(true);
			pageUpButton.setVisibility(View.VISIBLE);
			praiseButton.setVisibility(View.VISIBLE);
			shareButton.setVisibility(View.VISIBLE);
		}
		// The count is recorded before the container takes the adapter. updatePraiseCount indexes
		// allCards with it.
		cardCount = cardAdapter.getCount();
		cardAdapter.notifyDataSetChanged();
		cardContainer.setOrientation(CardOrder.Ordered);
		cardContainer.setAdapter(cardAdapter);
		cardContainer.setIsCircle(true);

		loadingImage.setVisibility(View.GONE);
		loadingText.setVisibility(View.GONE);

		int index = 0;
		if (cardContainer.getMaxVisible() > cardAdapter.getCount()) {
			index = cardAdapter.getCount();
		} else {
			index = cardContainer.getMaxVisible();
		}
		View view = cardContainer.getChildAt(index - 1);
		// Action code 4 reports the top visible card view to the listener after each rebuild.
		listener.onAction(4, view);
		updatePraiseButton();
	}

	private boolean shouldShowCards() { // 本地数据已经准备完毕
		// Ready once local data is in and either the user is logged out or the network request has
		// finished. For example, when logged out the stack shows even while requestPending is
		// still true.
		return !dataPending
				&& ((!isLoggedIn(context) || !requestPending));
	}

	private void updatePraiseButton() {

		if (allCards == null || allCards.size() == 0) {
			return;
		}
		// Maps the swipe count to the current top card, clamped at 0. For example, with 5 cards
		// and cardIndex 2 the index is 2.
		int index = allCards.size() - cardIndex - 1;
		if (index < 0) {
			index = 0;
		}
		
		MomentCardItem card = allCards.get(index);
		// Types 0 and -1, which include all local cards, cannot be praised, so the button is
		// greyed out and disabled.
		if (card.getType() == 0
				|| card.getType() == -1) {
			praiseButton.setBackgroundResource(R.drawable.moment_gallery_push_offline);
			praiseButton.setClickable(false);
		} else {
			// The praise count must be numeric. The icon reflects whether the card has any praise
			// at all, not whether this user gave it.
			int count = Integer.valueOf(card.getPraise());
			if (count > 0) {
				praiseButton.setBackgroundResource(R.drawable.button_moment_gallery_praise);
			} else {
				praiseButton.setBackgroundResource(R.drawable.moment_gallery_push_not_yet);
			}
			praiseButton.setClickable(true);
		}
	}

	private void updatePraiseCount(boolean isPraise) {
		int index = 0;
		if (cardContainer.getMaxVisible() > cardAdapter.getCount()) {
			index = cardAdapter.getCount();
		} else {
			index = cardContainer.getMaxVisible();
		}
		View v = cardContainer.getChildAt(index - 1);

		TextView tvHot = (TextView) v.findViewById(R.id.moment_gallery_hot);
		// The card is located as cardCount - cardIndex - 1, which matches allCards only while the
		// adapter holds exactly the allCards items.
		String countStr = allCards.get(cardCount - cardIndex - 1).getPraiseCount();
		int count = 0;
		if (isPraise) { // 点赞

			count = Integer.valueOf(countStr);
			count++;
			String temp = String.valueOf(count);

			tvHot.setText(String.valueOf(temp));
			allCards.get(cardCount - cardIndex - 1).setPraiseCount(temp);
			allCards.get(cardCount - cardIndex - 1).setPraiseByMe("1");

		} else { // 取消赞
			count = Integer.valueOf(countStr);
			// A cancel never takes the count below zero. At zero, neither the text nor the card
			// changes.
			if (count > 0) {
				count--;
				String temp = String.valueOf(count);

				tvHot.setText(String.valueOf(temp));
				allCards.get(cardCount - cardIndex - 1).setPraiseCount(temp);
				allCards.get(cardCount - cardIndex - 1).setPraiseByMe("0");
			}
		}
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

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	private void showCardActions(View view) {
		// Reveals the type and praise areas on the given card view, which the share and download
		// actions use.
		View typeContainer = view
				.findViewById(R.id.moment_gallery_type_container);
		typeContainer.setVisibility(View.VISIBLE);
		View praiseContainer = view
				.findViewById(R.id.moment_gallery_praise_container);
		praiseContainer.setVisibility(View.VISIBLE);
	}

	private class CardActionDialog implements DialogInterface.OnClickListener {
		private AlertDialog.Builder builder;
		private String wid;
		private int actionType;
		private int vstatus;
		private MomentCardItem card;

		public CardActionDialog(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		public void setItems(CharSequence[] items) {
			builder.setItems(items, this);
		}

		/**
		 * Local cards (type -1) keep their type in vstatus, and network cards keep their wid,
		 * which the server delete needs.
		 */
		public void setCard(int type, MomentCardItem card) {
			this.actionType = type;
			this.card = card;
			if (type == -1) {
				vstatus = card.getType();
			} else {
				wid = card.getWid();
			}
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0: // edit
				Analytics.onEvent(context, "moment_mine_edit_click");
				if (listener != null) {
					listener.onAction(6, card);
				}
				break;
			case 1: // delete
				Analytics.onEvent(context, "moment_mine_popup_delete_click");
				// A local delete answers through onResult code 69 and a network delete through
				// HTTP type 6. Both reload the stack.
				if (actionType == -1) {
					AsyncDictDatabase.getInstance(context).removeItem(69,
									context, card.id, MomentMineFragment.this);
				} else {
					MomentHttpAsyncHelper.getInstance(context).deleteMoment(wid, MomentMineFragment.this);
				}
				break;
			case 2: // download
				Analytics.onEvent(context, "moment_mine_popup_download_click");
				if (listener != null) {
					// Download uses the same top-visible-card lookup as share and passes that view
					// to the listener under action code 1.
					int index = 0;
					if (cardContainer.getMaxVisible() > cardAdapter.getCount()) {
						index = cardAdapter.getCount();
					} else {
						index = cardContainer.getMaxVisible();
					}
					View view = cardContainer.getChildAt(index - 1);
					listener.onAction(1, view);
					showCardActions(view);
				}
				break;
			default:
				break;
			}
		}

		private CardInfo toShareModel(MomentCardItem model2) { // 转换为shareModel
			CardInfo model = new CardInfo();
			model.setTitle(model2.getDesc());
			model.setPraiseByMe(model2.getPraiseByMe());
			String[] sections;
			// The description is split on "#&#&" when present, and on "----" otherwise. For
			// example, "w#&#&d" gives word "w" and desc "d", and with no separator the whole text
			// becomes the word.
			if (model2.getDesc().contains("#&#&")) {
				sections = model2.getDesc().split("#&#&");
			} else {
				sections = model2.getDesc().split("----");
			}
			model.setWord(sections[0]);
			if (sections.length > 1) {
				model.setDesc(sections[1]);
			}
			model.setTime(System.currentTimeMillis());
			model.setType(model2.getType());
			return model;
		}

		public void show() {
			builder.show();
		}
	}
}
