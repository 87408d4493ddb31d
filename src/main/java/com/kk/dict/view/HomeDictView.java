/*
 * Builds the dictionary home screen. The constructors only store the context, so inflateLayout
 * must run before any other method. It inflates a chosen layout, looks up its views, wires every
 * button to one click handler and adds a moments entrance and a header popup. refreshState then
 * shows or hides the input-mode buttons, the moments entrance, cards and the floating-search
 * unlock hint from settings and shared preferences. onClick turns taps into activity launches plus
 * Analytics events. When the layout is not home_dict, a hidden set of buttons, a card list and a
 * scroll container are also driven, using scrollOffset and scrollListener.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.activity.BihuashuActivity;
import com.kk.dict.activity.BushouActivity;
import com.kk.dict.activity.CameraActivity;
import com.kk.dict.activity.ChooseStyleActivity;
import com.kk.dict.activity.FavoriteActivity;
import com.kk.dict.activity.FloatingGuideActivity;
import com.kk.dict.activity.LeyuanActivity;
import com.kk.dict.activity.MomentSplashActivity;
import com.kk.dict.activity.PinyinActivity;
import com.kk.dict.activity.SearchActivity;
import com.kk.dict.activity.SettingActivity;
import com.kk.dict.activity.VocabularyActivity;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.RedDotPrefs;
import com.kk.dict.utils.ShareHelper;
import com.kk.dict.utils.TypefaceUtils;

/**
 * Acts as its own click listener for every wired view and as the card list's listener, so the card
 * list can call onCardRemoved on it.
 */
public class HomeDictView extends RelativeLayout implements View.OnClickListener,HomeCardListView.OnCardChangeListener{

    Context context;
    private View pinyinButton;
    private View hiddenPinyinButton;
    private View bushouButton;
    private View hiddenBushouButton;
    private View bihuaButton;
    private View hiddenBihuaButton;
    private View leyuanButton;
    private View hiddenLeyuanButton;
    private View vocabularyButton;
    private Button settingButton;
    private View divider;
    Button searchButton;
    Button hiddenSearchButton;
    private Button hwrButton;
    private Button hiddenHwrButton;
    private Button ocrButton;
    private Button hiddenOcrButton;
    private Button skinButton;
    private Button skinPromptButton;
    private FrameLayout momentEntrance;
    private View momentEntranceContainer;
    private ImageView momentEntranceAnim;
    private TextView appNameText;
    private TextView skinPromptText;
    private View skinPromptView;
    private HomeCardListView cardListView;
    private RelativeLayout dictContainer;
    /**
     * True only after inflateLayout was given R.layout.home_dict; while false, the hidden button
     * copies, hidden line, card list and scroll container are also updated.
     */
    private boolean isHomeDict;

    private View classicDictName;

    private TextView mainLine;
    private TextView hiddenLine;
    /**
     * Vertical distance in pixels from the visible search button's top to the hidden search
     * button's top; 0 means not measured yet, so refreshState measures it on any call where it is
     * still 0.
     */
    int scrollOffset = 0;
    /**
     * Created once per view and registered on the scroll container's tree observer by
     * refreshState.
     */
    ViewTreeObserver.OnScrollChangedListener scrollListener = new ScrollChangedListener(this);

    ShareHelper activityHelper;
    private PopupWindow headerPopup;
    /**
     * Title sizes in sp: small while the logo background image stands in for an empty title, large
     * when a named skin title is shown.
     */
    private final static float smallTitleSize = 10.0f;
    private final static float largeTitleSize = 25.0f;
    private View redDot;
    public HomeDictView(Context context) {
        super(context);
        this.context = context;
    }

    public HomeDictView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    /**
     * Package-private, like searchButton and scrollOffset, so other classes in this package can
     * reach them.
     */
    ScrollView scrollContainer;
    LinearLayout hiddenContainer;
    LinearLayout searchContainer;
    
    public void release(){

    }

    /**
     * Inflates viewId into this view and must be called once before any other method. isHomeDict
     * is set before findViews because findViews decides from it whether to wire the hidden copies.
     * The layout observer for the unlock hint is only added if floating search is unlocked at this
     * moment.
     */
    public void inflateLayout(int viewId) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(viewId, this);
        if(viewId == R.layout.home_dict){
            isHomeDict = true;
        }
        findViews();
        if(getIfFloatingSearchUnLocked()){
            observeSearchLayout();
        }
    }

    /**
     * GONE takes the dot out of layout rather than just hiding it.
     */
    public void setRedDotVisible(boolean visible) {
        if (visible) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
        }
    }

    /**
     * An empty or null title shows the logo image with blank text, which getSkinName reads back as
     * the app's internal name. Any other title is shown in the app typeface with no background.
     * Does nothing if the inflated layout had no app_name view.
     */
    public void setMainTitleName(String title){
        if (appNameText != null) {
            if(TextUtils.isEmpty(title)){
                appNameText.setText("");
                appNameText.setTextSize(smallTitleSize);
                appNameText.setBackgroundResource(R.drawable.home_dict_logo_word);
            }else{
                appNameText.setText(title);
                TypefaceUtils.applyTypeface(context, appNameText);
                appNameText.setTextSize(largeTitleSize);
                appNameText.setBackgroundDrawable(null);
            }
        }
    }
    
    /**
     * Hiding uses INVISIBLE, not GONE, so the header keeps its size and neighbouring views do not
     * shift. classicDictName is checked for null because findViewById returns null when the layout
     * lacks that id.
     */
    public void setSkinSettingVisible(boolean show) {
        if (show) {
            skinButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            settingButton.setVisibility(View.VISIBLE);
            if(classicDictName != null){
                classicDictName.setVisibility(View.VISIBLE);
            }
        } else {
            skinButton.setVisibility(View.INVISIBLE);
            divider.setVisibility(View.INVISIBLE);
            settingButton.setVisibility(View.INVISIBLE);
            if(classicDictName != null){
                classicDictName.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Example: after setMainTitleName("") the text is blank, so this returns
     * R.string.app_internal_name instead of an empty string.
     */
    public String getSkinName() {
        String name = appNameText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            name = context.getString(R.string.app_internal_name);
        }
        return name;
    }
    
    /**
     * Reads every view from the just-inflated layout, so it relies on inflateLayout having run.
     * The header popup's skin, setting and share buttons reach onClick through their ids rather
     * than through fields.
     */
    private void findViews() {
        appNameText = (TextView) findViewById(R.id.app_name);
        pinyinButton = findViewById(R.id.button_pinyin);
        bushouButton = findViewById(R.id.button_bushou);
        bihuaButton = findViewById(R.id.button_bihua);
        leyuanButton = findViewById(R.id.main_leyuanbtn_btn);
        vocabularyButton = findViewById(R.id.main_vocabulary_btn);
        settingButton = (Button)findViewById(R.id.main_setting_btn_id);
        divider = findViewById(R.id.line_id);
        searchButton = (Button)findViewById(R.id.main_search_btn_id);
        skinButton = (Button)findViewById(R.id.main_skin_button_id);
        skinPromptText = (TextView)findViewById(R.id.main_skin_button_first_prompt_tv_id);
        skinPromptView = (View)findViewById(R.id.main_skin_button_first_prompt_id);
        skinPromptButton = (Button)findViewById(R.id.main_skin_button_first_prompt_btn_id);
        hwrButton = (Button)findViewById(R.id.main_hwr_button);
        ocrButton = (Button)findViewById(R.id.main_ocr_button);
        mainLine = (TextView) findViewById(R.id.main_line);
        redDot = findViewById(R.id.red_dot);
        classicDictName = findViewById(R.id.classic_dict_name);
        dictContainer = (RelativeLayout) findViewById(R.id.home_dict_container);
        hiddenPinyinButton = findViewById(R.id.button_hidden_pinyin);
        hiddenBushouButton = findViewById(R.id.button_hidden_bushou);
        hiddenBihuaButton = findViewById(R.id.button_hidden_bihua);
        hiddenLeyuanButton = findViewById(R.id.main_hidden_leyuanbtn_btn);
        hiddenSearchButton = (Button)findViewById(R.id.main_hidden_search_btn_id);
        hiddenHwrButton = (Button)findViewById(R.id.main_hidden_hwr_button);
        hiddenOcrButton = (Button)findViewById(R.id.main_hidden_ocr_button);
        scrollContainer = (ScrollView) findViewById(R.id.home_scroll_container);
        hiddenContainer = (LinearLayout) findViewById(R.id.home_dict_hidden_container);
        searchContainer = (LinearLayout) findViewById(R.id.main_search_container);
        cardListView = (HomeCardListView) findViewById(R.id.card_container);
        hiddenLine = (TextView) findViewById(R.id.main_hidden_line);
        
        // Runs after the layout is inflated, so the entrance is added as the last child and drawn
        // above the rest.
        initMomentEntrance();
        View headerPopupView = LayoutInflater.from(context).inflate(R.layout.header_popup_home, null);

        headerPopupView.findViewById(R.id.header_skin_button_id).setOnClickListener(this);
        headerPopupView.findViewById(R.id.header_setting_button_id).setOnClickListener(this);
        headerPopupView.findViewById(R.id.header_share_button_id).setOnClickListener(this);
        headerPopup = new PopupWindow(headerPopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
        // An empty background drawable together with focusable is the usual PopupWindow setup for
        // closing on an outside touch or the back key.
        headerPopup.setBackgroundDrawable(new BitmapDrawable());
        headerPopup.setFocusable(true);

        ocrButton.setOnClickListener(this);
        hwrButton.setOnClickListener(this);
        pinyinButton.setOnClickListener(this);
        bushouButton.setOnClickListener(this);
        bihuaButton.setOnClickListener(this);        
        settingButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        skinButton.setOnClickListener(this);
        leyuanButton.setOnClickListener(this);
        vocabularyButton.setOnClickListener(this);
        skinPromptText.setOnClickListener(this);
        skinPromptView.setOnClickListener(this);
        skinPromptButton.setOnClickListener(this);

        // Hidden copies and the card list are wired only for layouts other than home_dict, the
        // same split refreshState follows.
        if(!isHomeDict){
            hiddenLeyuanButton.setOnClickListener(this);
            hiddenSearchButton.setOnClickListener(this);
            hiddenBihuaButton.setOnClickListener(this);
            hiddenBushouButton.setOnClickListener(this);
            hiddenPinyinButton.setOnClickListener(this);
            hiddenHwrButton.setOnClickListener(this);
            hiddenOcrButton.setOnClickListener(this);
            cardListView.setListener(this);
        }

        // Casts the context, so this view must be created with an Activity context or this throws
        // ClassCastException.
        activityHelper = new ShareHelper((Activity) context);
    }
    

    /**
     * Inflated without a parent, then given bottom-right RelativeLayout rules and a bottom margin
     * equal to the home_card_remove_popup_height dimension before being added. The lookups below
     * search this whole view, so they find the entrance's children.
     */
    private void initMomentEntrance(){
        momentEntrance = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.moment_main_entrance, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.home_card_remove_popup_height));
        momentEntrance.setLayoutParams(params);
        addView(momentEntrance);
        momentEntranceContainer = findViewById(R.id.moment_entrance_container);
        momentEntranceAnim = (ImageView) findViewById(R.id.moment_entrance_anim);
        momentEntranceContainer.setOnClickListener(this);
    }

    /**
     * Reapplies all settings-driven visibility. It runs after inflateLayout and again from
     * onCardRemoved, so each branch sets both the shown and the hidden state instead of assuming
     * the previous one.
     */
    public void refreshState() {
        boolean showHwrOcr = false;
        // Handwriting shows only when the channel allows it and the user setting is on; OCR
        // depends on its channel check alone.
        if(GlobalUtils.isHwrChannelEnabled(context) && SettingsStore.isShowHwrOcr(context)) {
            showHwrOcr = true;
        }
        
        boolean showOcr =  GlobalUtils.isOcrEnabled(context);
        
        context.getSharedPreferences("share", Context.MODE_PRIVATE);
        boolean isMomentDisplay = SettingsStore.isAllowMomentsOn(context);
        boolean isInfoDisplay = SettingsStore.isAllowInfoOn(context);
        boolean searchAdjust = showOcr;
        
        // The separator lines show only when both handwriting and OCR are on; for example,
        // handwriting on and OCR off hides them.
        if (showHwrOcr && searchAdjust) {
            mainLine.setVisibility(View.VISIBLE);  
            if(!isHomeDict){
                hiddenLine.setVisibility(View.VISIBLE);
            }
        } else {
            mainLine.setVisibility(View.GONE);  
            if(!isHomeDict){
                hiddenLine.setVisibility(View.GONE);
            }
        }
        
        if(showHwrOcr) {
            hwrButton.setVisibility(View.VISIBLE);
            if(!isHomeDict){
                hiddenHwrButton.setVisibility(View.VISIBLE);
            }
        } else {
            hwrButton.setVisibility(View.GONE); 
            if(!isHomeDict){
                hiddenHwrButton.setVisibility(View.GONE); 
            }
        }

        if (showOcr) {
            ocrButton.setVisibility(View.VISIBLE); 
            if(!isHomeDict){
                hiddenOcrButton.setVisibility(View.VISIBLE); 
            }
        } else {
            // A disabled OCR button is INVISIBLE and keeps its slot, whereas a disabled
            // handwriting button above is GONE.
            ocrButton.setVisibility(View.INVISIBLE);
            if(!isHomeDict){
                hiddenOcrButton.setVisibility(View.INVISIBLE);
            }
        }

        if(isHomeDict){
            // On API levels 10 and below the entrance stays visible whatever the moments setting
            // says; above that it follows the setting.
            if (!isMomentDisplay && Build.VERSION.SDK_INT > 10) {
                momentEntrance.setVisibility(View.GONE);
            } else {
                momentEntrance.setVisibility(View.VISIBLE);
            }
        }

        // For other layouts the floating entrance is always hidden and moments appear as a card
        // instead, loaded only when the setting is on and the API level is above 10.
        if(!isHomeDict){
            momentEntrance.setVisibility(View.GONE);

            if (isMomentDisplay && Build.VERSION.SDK_INT > 10) {
                cardListView.setMomentDisplay(true);
                cardListView.loadMomentCard();
            } else {
                cardListView.setMomentDisplay(false);
            }

            // card layout visible
            if (isInfoDisplay) {
                cardListView.setInfoDisplay(true);
            } else {
                cardListView.setInfoDisplay(false);
            }
            
            // A new touch listener replaces the previous one on each refresh, so it always carries
            // the current info-card setting.
            scrollContainer.setOnTouchListener(new TouchScrollListener(this, isInfoDisplay));

        }
        

        if(!isHomeDict) {
            // A non-positive offset resets the scroll to the top. A negative measured offset
            // therefore forces this on every refresh, since only an offset of exactly 0 is
            // measured again.
            if(scrollOffset < 0 || scrollOffset == 0){
                scrollContainer.scrollTo(0, 0);
            }
            // Example: a visible search top at 620 px and a hidden one at 140 px gives 480. Both
            // rectangles come from getGlobalVisibleRect, so if both read 0 before layout the
            // offset stays 0 and is measured again on the next call.
            if(scrollOffset == 0){
                Rect r = new Rect();
                searchButton.getGlobalVisibleRect(r);
                Rect hr = new Rect();
                hiddenSearchButton.getGlobalVisibleRect(hr);
                scrollOffset = r.top - hr.top;
            }
            scrollContainer.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
        // While floating search is locked, any unlock hint added by showFloatingUnlockToast is
        // hidden and the setting button gets its normal background back. When it is unlocked, the
        // search button is bolded and the entrance animation starts, which requires
        // moment_entrance_anim to hold an AnimationDrawable.
        if(!getIfFloatingSearchUnLocked()){
            if (dictContainer != null && dictContainer.findViewById(R.id.floating_unlock_container) != null) {
                dictContainer.findViewById(R.id.floating_unlock_container).setVisibility(View.GONE);
                settingButton.setBackgroundResource(R.drawable.main_settingbutton_selector);
            }
        }else{
            TypefaceUtils.applyBoldTypeface(context,searchButton);
            ((AnimationDrawable)momentEntranceAnim.getDrawable()).start();
        }
    }

    /**
     * Dispatches by identity against the stored views, or by id for the popup buttons and the
     * unlock hint, which have no fields. Each navigating branch starts an activity and logs an
     * Analytics event.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(pinyinButton) || v.equals(hiddenPinyinButton)) {
            Intent intent = new Intent(context, PinyinActivity.class);
            context.startActivity(intent);
            Analytics.onEvent(context, "main_pinyin_click");
        } else if (v.equals(bushouButton) || v.equals(hiddenBushouButton)) {
            Intent intent = new Intent(context, BushouActivity.class);
            context.startActivity(intent);
            Analytics.onEvent(context, "main_bushou_click");
        } else if (v.equals(bihuaButton) || v.equals(hiddenBihuaButton)) {
            Analytics.onEvent(context, "main_bihua_click");
            Intent intent = new Intent(context, BihuashuActivity.class);
            context.startActivity(intent);
        } else if (v.equals(settingButton) || v.getId() == R.id.floating_unlock_container) {
            if(!getIfFloatingSearchUnLocked()){
                headerPopup.showAsDropDown(settingButton);
            }else{
                //enter new guide page
                Intent intent = new Intent(context, FloatingGuideActivity.class);
                intent.putExtra("from", "from_home");
                context.startActivity(intent);
                Analytics.onEvent(context, "floating_unlock_guide_no_floating");
                if (findViewById(R.id.floating_unlock_container) != null) {
                    findViewById(R.id.floating_unlock_container).setVisibility(View.GONE);
                    settingButton.setBackgroundResource(R.drawable.main_settingbutton_selector);
                }
                Analytics.onEvent(context, "floating_unlock_btn_click");
            }
        } else if (v.equals(searchButton) || v.equals(hiddenSearchButton)) {
            Intent intent = new Intent(context, SearchActivity.class);
            context.startActivity(intent);
            Analytics.onEvent(context, "main_search_click");
        } else if (v.equals(skinButton)) {
            Intent intent = new Intent(context, FavoriteActivity.class);
            context.startActivity(intent);
            Analytics.onEvent(context, "main_favorite_click");
        } else if (v.equals(leyuanButton) || v.equals(hiddenLeyuanButton)) {
            Intent intent = new Intent(context, LeyuanActivity.class);
            context.startActivity(intent);
            Analytics.onEvent(context, "main_leyuan_click");
        } else if (v.equals(vocabularyButton)) {
            Intent intent = new Intent(context, VocabularyActivity.class);
            context.startActivity(intent);
            Analytics.onEvent(context, "main_vocabulary_click");
        } else if (v.equals(skinPromptText)) {
            SettingsStore.setMainSkinFistPrompt(context,false);
            skinPromptView.setVisibility(View.GONE);
        } else if (v.equals(skinPromptView)) {
            SettingsStore.setMainSkinFistPrompt(context,false);
            skinPromptView.setVisibility(View.GONE);
        } else if (v.equals(skinPromptButton)) {
            SettingsStore.setMainSkinFistPrompt(context,false);
            skinPromptView.setVisibility(View.GONE);
        } else if (v.equals(hwrButton) || v.equals(hiddenHwrButton)) {
            Intent intent = new Intent(context, SearchActivity.class);
            // Shares SearchActivity with the plain search button; only the input_mode extra of 1
            // sets the two apart.
            intent.putExtra("input_mode", 1);
            context.startActivity(intent);
            Analytics.onEvent(context, "main_search_hwr_click");
        } else if (v.equals(ocrButton) || v.equals(hiddenOcrButton)) {
            Intent intent = new Intent(context, CameraActivity.class);
            context.startActivity(intent);    
            Analytics.onEvent(context, "main_ocr_click");
        } else if (v.equals(momentEntranceContainer)) {
            Intent intent =  new Intent(context, MomentSplashActivity.class);
            context.startActivity(intent);    
            Analytics.onEvent(context, "moments_entrance_click");
        } else if (v.getId() == R.id.header_skin_button_id) {
            Intent intent = new Intent(context, ChooseStyleActivity.class);
            intent.putExtra("from_preview", false);
            context.startActivity(intent);
            // Records that the red dot was seen and hides it at once, before closing the popup.
            RedDotPrefs.markRedDotClicked(context);
            setRedDotVisible(false);
            headerPopup.dismiss();
            Analytics.onEvent(context, "main_skin_click");
        } else if (v.getId() == R.id.header_setting_button_id) {
            Intent intent = new Intent(context, SettingActivity.class);
            context.startActivity(intent);
            headerPopup.dismiss();
            Analytics.onEvent(context, "main_setting_click");
        } else if (v.getId() == R.id.header_share_button_id) {
            headerPopup.dismiss();
            shareInvite();
            Analytics.onEvent(context, "main_share_click");
        }
    }


    @Override
    public void onCardRemoved() {
        scrollContainer.smoothScrollTo(0, 0);
        refreshState();
    }
    
    /**
     * Unlocked only when card_first was stored as false, share_floating is true or unset, and the
     * floating-search setting allows it. With neither key stored, card_first defaults to true, so
     * it stays locked. The non-short-circuit & evaluates all three, including the settings call.
     */
    private boolean getIfFloatingSearchUnLocked(){
        boolean ifCardFirst = false;
        boolean ifFloatingFirst = false;
        if(!context.getSharedPreferences("share", Context.MODE_PRIVATE).getBoolean("card_first", true)){
            //not first
            ifCardFirst = true;
        }
        if(context.getSharedPreferences("share", Context.MODE_PRIVATE).getBoolean("share_floating", true)){
            //first
            ifFloatingFirst = true;
        }
        return ifCardFirst&ifFloatingFirst&SettingsStore.isAllowFloatingSearch(context);
    }
 
    /**
     * addOnLayoutChangeListener exists only from API 11, hence the version check; on older
     * platforms nothing is observed.
     */
    private void observeSearchLayout(){
        if(Build.VERSION.SDK_INT > 10){
            settingButton.addOnLayoutChangeListener(new LayoutChangeListener(this));
        }
    }
   
    /**
     * Does nothing once share_floating is false. Otherwise it posts the task with zero delay, so
     * the task runs on a later pass of the UI thread's message queue instead of inside this call.
     */
    public void showShareTip() {
        if(context.getSharedPreferences("share", Context.MODE_PRIVATE).getBoolean("share_floating", true)){
            settingButton.postDelayed(new ShowShareTipTask(this), 0);
        }
    }
    
    /**
     * Places the unlock hint relative to the setting button's on-screen centre. With a 1080 px
     * screen, centre x 900 and density rounded to 3, marginRight is 1080 - 900 - 90 = 90. The top
     * margin is the button height minus 34 raw pixels, not scaled by density.
     */
    final void showFloatingUnlockToast() {
        Rect rect = new Rect();
        settingButton.getGlobalVisibleRect(rect);

        int density = Math.round(GlobalUtils.getDensity(((Activity)context)));
        final int marginRight = GlobalUtils.getScreenWidth(((Activity)context))-rect.centerX()-30*density;
        
        final int marginTopForText = settingButton.getHeight() - 34;
        
        final FrameLayout view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.floating_unlock_toast, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.setMargins(0, marginTopForText, marginRight, 0);
        view.setLayoutParams(params);
        view.setOnClickListener(this);
        
        // Added only if no floating_unlock_container is already in the container, a hint hidden by
        // onClick included, so repeated calls add at most one.
        if (dictContainer != null && dictContainer.findViewById(R.id.floating_unlock_container) == null) {
            dictContainer.addView(view);
            view.bringToFront();
            settingButton.setBackgroundResource(R.drawable.floating_unlock_icon);
        }
    }
    
    /**
     * With no network only a toast appears. Otherwise a share dialog titled with the
     * invite-friends string is shown, with a callback bound to this view.
     */
    private void shareInvite(){
        if(!NetworkUtils.isNetworkAvailable(context)){
            Toast.makeText(context, R.string.network_disabled, Toast.LENGTH_SHORT).show();
        } else{
            ShareDialog shareDialog = new ShareDialog(
                    context,R.string.share_invite_friends);
            shareDialog.setCallback(new ShareInviteCallback(this));
            shareDialog.show();
        }
    }
}
