/*
 * Abstract base for the moment card fragments. createCardAdapter turns MomentDao.Moment records
 * into CardItem2 cards through createCard, and subclasses fill their own views in loadData. The
 * fragment also holds a label, a category and a host OnActionListener. It shows the first-use
 * revert and praise guide dialogs, and records in SharedPreferences whether each has been shown.
 * Each should…Guide check returns true until the matching mark…GuideShown call stores false, so
 * callers mark first and then show to get a one-time guide.
 */
package com.kk.dict.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.kk.dict.R;
import com.kk.dict.provider.MomentDao;
import com.kk.dict.user.account.UserManager;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.view.card.CardItem;
import com.kk.dict.view.card.CardItem2;
import com.kk.dict.view.view.CardContainer;
import com.kk.dict.view.view.MomentCardAdapter;

import java.util.ArrayList;

/**
 * 充当各个Fragment的抽象基类
 */
public abstract class BaseMomentFragment extends Fragment implements CardItem.CardDataListener {
    /**
     * Preference file shared by both guide flags. A missing key reads as true, meaning the guide
     * has not yet been shown.
     */
    protected static final String PREFS_NAME = "moment_2";
    protected static final String PREF_FIRST_REVERT = "first_revert";
    protected static final String PREF_FIRST_PRAISE = "first_praise";
    /**
     * Codes sent through OnActionListener.onAction. The gallery subclass also compares
     * ACTION_AUTHOR (0) and ACTION_DOWNLOAD (1) with the position picked in its card action list,
     * so those two values must match the option order.
     */
    public static final int ACTION_AUTHOR = 0;
    public static final int ACTION_DOWNLOAD = 1;
    public static final int ACTION_REVERT = 2;
    public static final int ACTION_SHARE = 3;
    public static final int ACTION_DETAIL = 4;
    public static final int ACTION_LOGIN = 5;
    
    public static final int ACTION_PRAISE = 6;

    protected static final int PAGE_SIZE = 20;
    
    /** 设定最多允许向用户显示的卡片页数  */
    protected static final int MAX_LOCAL_PAGES = 30;
    
    protected String label;
    /**
     * Default category is "1" until setCategory replaces it.
     */
    protected String category = "1";
    
    /** 当无网络情况下显示 */
    protected ImageView noNetworkView;

    /** 显示卡片滑动列表的控件 */
    protected CardContainer cardContainer;

    /**
     * Set by the host through setOnActionListener. It may be null, so callers null-check it before
     * notifying.
     */
    protected OnActionListener listener;
    
    /**
     * 用于向宿主提供用户行为
     */
    public static interface OnActionListener {

        /**
         * The type of data depends on the action: the subclass passes a card model for
         * ACTION_AUTHOR, a card View for ACTION_SHARE and ACTION_DOWNLOAD, and null for
         * ACTION_LOGIN.
         */
        void onAction(int action, Object data);
    }

    /**
     * 根据模块数据生成卡片适配器
     */
    protected MomentCardAdapter createCardAdapter(ArrayList<MomentDao.Moment> models) {
        // A null list yields an adapter with no items rather than failing.
        MomentCardAdapter adapter = new MomentCardAdapter(getActivity());

        // 取模块的卡片数据，分散传递给计算产生各自的卡片
        if (models != null) {
            for (MomentDao.Moment model : models) {
                adapter.addItem(createCard(model));
            }
        }
        return adapter;
    }
   
    
    /**
     *  根据卡片模块产生一个新的需要显示的卡片
     */
    protected CardItem2 createCard(MomentDao.Moment moment) {
        CardItem2 card;
        // Prefers the update time when it is positive and otherwise falls back to the creation
        // time. For example, timeUpdate 0 formats timeCreate with the month/day pattern.
        String dateText = (moment.timeUpdate > 0 ? GlobalUtils.formatDateWithPattern(
                moment.timeUpdate, "M月d日") : GlobalUtils.formatDateWithPattern(moment.timeCreate, "M月d日"));
        
        card = new CardItem2(dateText, String.valueOf(moment.pinyin), String.valueOf(moment.word),
                    moment.comment);
        // The id and data listener tie the card back to its record and to this fragment's
        // CardDataListener callbacks.
        card.setId(moment.id);
        card.setDataListener(this);
        return card;
    }
    
    /**
     * 子类实现此方法加载数据
     */
    public abstract void loadData(Context context);

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
    
    /**
     * 接收消息，默认不做处理
     */
    public void onMessage(Context context, String message) {
        
    }
    protected boolean isLoggedIn(Context context) {
        // Being logged in means the current user's uid is non-empty. The user returned by
        // UserManager must not be null.
        return !TextUtils.isEmpty(UserManager.getInstance().getUser(context).uid);
    }

    protected void showNoNetwork() {
        // The view is only assigned once a subclass binds its layout, so calls made before that do
        // nothing.
        if (noNetworkView != null) {            
            noNetworkView.setVisibility(View.VISIBLE);
        } 
    }

    /**
     * 生成一张用于在本地列表没有数据情况下的空卡片
     */
    protected CardItem2 createEmptyCard() {
        // Unlike createCard, this card is stamped with the current time and gets no id or data
        // listener.
        String title = getResources().getString(R.string.moment_empty_word);
        String date = GlobalUtils.formatDateWithPattern(System.currentTimeMillis(),"M月d日");
        CardItem2 card = new CardItem2(date, getResources().getString(R.string.moment_empty_pinyin),
                title,getResources().getString(R.string.moment_empty_description));
        return card;
    }
    /**
     * 第一次撤销动作时弹出引导对话框
     * @param listener 用户点击对话框按钮的回调方法
     */
    public void showRevertGuide(Context context, View.OnClickListener listener) {
        // The dialog is not cancelable, so it closes only through its button. RevertClickListener
        // dismisses the dialog and then forwards the click to the given listener, which performs
        // the actual revert.
        ConfirmDialog dialog = new ConfirmDialog(context, getResources()
                .getString(R.string.kkdict_moment_first_revert_title));
        dialog.setCancelable(false);
        dialog.setContent(R.string.kkdict_moment_first_revert_content);
        dialog.setOnButtonClickListener(new RevertClickListener(this, dialog, listener));
        dialog.setButtonText(R.string.kkdict_moment_first_revert_ok);
        dialog.show();
    }
    
    /**
     * 第一次赞动作时弹出引导对话框
     * @param listener 用户点击对话框按钮的回调方法
     */
    public void showPraiseGuide(Context context, View.OnClickListener listener) {
        // Same flow as the revert guide: PraiseClickListener dismisses the dialog and then runs
        // the given listener.
        ConfirmDialog dialog = new ConfirmDialog(context, getResources()
                .getString(R.string.kkdict_moment_first_praise_title));
        dialog.setCancelable(false);
        dialog.setContent(R.string.kkdict_moment_first_praise_content);
        dialog.setOnButtonClickListener(new PraiseClickListener(this, dialog, listener));
        dialog.setButtonText(R.string.kkdict_moment_first_praise_ok);
        dialog.show();
    }
    protected boolean shouldShowRevertGuide(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. The flag defaults to true, so the guide shows on first
        // use.
        final SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, 0);
        final boolean showRevert = prefs.getBoolean(PREF_FIRST_REVERT, true);
        return showRevert;
    }
    protected boolean shouldShowPraiseGuide(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, 0);
        final boolean showPraise = prefs.getBoolean(PREF_FIRST_PRAISE, true);
        return showPraise;
    }
    protected void markRevertGuideShown(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, 0);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_FIRST_REVERT, false);
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }
    protected void markPraiseGuideShown(Context context){
        final SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, 0);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_FIRST_PRAISE, false);
        editor.commit();
    }
 
}
