/*
 * A list-view footer that shows, depending on a prompt type and on spare height, a see-more prompt
 * with a button, up to eight underlined similar-text links and a watermark. Callers set promptType
 * through computePromptType or updatePromptTypeFromText, may pass links through
 * setFooterSimilarTexts, and then call updatePromptLayout, which picks one of twelve layout modes
 * and applies it. Clicking the button moves PARTIAL to FULL, hides the footer and reports the new
 * type to the SeeAllListener; in FULL it opens a confirm dialog instead. Clicking a link reports
 * its text, resets promptType to NORMAL and clears the links. The context must be an Activity, and
 * setSeeAllWordClickListener must run before any click, because both handlers call the listener
 * without a null check.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.activity.BushouActivity;
import com.kk.dict.activity.HanziSearchResultActivity;
import com.kk.dict.activity.PinyinActivity;
import com.kk.dict.activity.PinyinSearchResultActivity;
import com.kk.dict.chardb.LookupResult;
import com.kk.dict.download.FontResourceHelper;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.TypefaceUtils;

public class FooterViewOfListView extends LinearLayout implements View.OnClickListener{
	/** Prompt types */

	/** No see-more prompt in the footer */
	public static final int TYPE_NORMAL = 0;

	/** See-more prompt; clicking it switches to TYPE_FULL */
	public static final int TYPE_PARTIAL = 1;

	/** See-more prompt of the full list; clicking it shows a dialog */
	public static final int TYPE_FULL = 2;

	/**
	 * Fraction of the screen height that the spare space must exceed for isWideSpace to be true in
	 * updatePromptLayout.
	 */
	private static final double SCREEN_WIDTH_RATIO = 0.25;

	/**
	 * Modes 1 to 4 serve TYPE_NORMAL. Even-numbered modes show the watermark, and modes 3 and 4
	 * show the similar-text row.
	 */
	private static final int LAYOUT_MODE_1 = 1;
	private static final int LAYOUT_MODE_2 = 2;
	private static final int LAYOUT_MODE_3 = 3;
	private static final int LAYOUT_MODE_4 = 4;

	/**
	 * Modes 13 to 16 serve TYPE_PARTIAL and 17 to 20 serve TYPE_FULL; the two groups differ only
	 * in their prompt string. Within each group, even-numbered modes show the watermark, and the
	 * last two modes show the similar-text row.
	 */
	private static final int LAYOUT_MODE_13 = 13;
	private static final int LAYOUT_MODE_14 = 14;
	private static final int LAYOUT_MODE_15 = 15;
	private static final int LAYOUT_MODE_16 = 16;
	private static final int LAYOUT_MODE_17 = 17;
	private static final int LAYOUT_MODE_18 = 18;
	private static final int LAYOUT_MODE_19 = 19;
	private static final int LAYOUT_MODE_20 = 20;

	private Context context;

	private LinearLayout		promptLayout;					//list view display status layout
	private LinearLayout		operateLayout;
	private LinearLayout		similarLayout;
	private Button				seeMoreButton;
	private TextView			promptTextView;					//list view display information
	private View				watermarkView;
	/**
	 * Holds one of the TYPE_* values and starts at 0, which is TYPE_NORMAL. Both layout and click
	 * handling read it.
	 */
	private int					promptType;						//list : partial/all
	/**
	 * Eight link views, filled by index from footerSimilarTexts.
	 */
	private TextView[]			similarTextViews;
	private String[]			footerSimilarTexts;
											

	/**
	 * Recomputed on every updatePromptLayout call; never read elsewhere.
	 */
	private boolean				isWideSpace;					//prompt text and other layout Vertical spacing is wide
	/**
	 * Set by updatePromptLayout from whether footerSimilarTexts is non-null. An empty array still
	 * counts as true.
	 */
	private boolean				hasSimilarTexts;
	
	private SeeAllListener		seeAllListener;
	private SimilarTextClickListener	similarTextClickListener;

   

	/**
	 * Receives the new prompt type after a see-more click and the text of a clicked similar-text
	 * link.
	 */
	public interface SeeAllListener {
		public abstract void onPromptTypeSelected(int promptType);
		public abstract void onSimilarTextSelected(String similarText);
	}
	public void setSeeAllWordClickListener(SeeAllListener seeAllListener) {
		this.seeAllListener = seeAllListener;
	}


	// ********************************************************************************

	public FooterViewOfListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		// Every view is hidden at first, so nothing shows until updatePromptLayout picks a mode.
		applyLayoutMode(LAYOUT_MODE_1);
	}

	public FooterViewOfListView(Context context) {
		super(context);
		this.context = context;
		initViews();
		applyLayoutMode(LAYOUT_MODE_1);
	}

	private void initViews() {
		// Inflates into this view itself. The cast means the context must be an Activity.
		LinearLayout footerViewLayout = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.footer_listview, this);
		//global
		promptLayout = (LinearLayout) footerViewLayout.findViewById(R.id.footview_prompt_linearlayout_id);
		operateLayout = (LinearLayout) footerViewLayout.findViewById(R.id.footview_prompt_operate_linearlayout_id);
		similarLayout = (LinearLayout) footerViewLayout.findViewById(R.id.footview_prompt_similar_linearlayout_id);
		
		
		promptTextView = (TextView) footerViewLayout.findViewById(R.id.footview_prompt_textview_id);
		seeMoreButton = (Button) footerViewLayout.findViewById(R.id.goto_moreword_action_seemore_button_id);

		watermarkView = (View) footerViewLayout.findViewById(R.id.watermark_imageview_id);
		
		// setting click listener
		similarTextViews=new TextView[8];
		// The eight ids must exist in footer_listview, or findViewById returns null and the loops
		// below fail.
		similarTextViews[0]= (TextView) footerViewLayout.findViewById(R.id.similar_text_0);
		similarTextViews[1]= (TextView) footerViewLayout.findViewById(R.id.similar_text_1);
		similarTextViews[2]= (TextView) footerViewLayout.findViewById(R.id.similar_text_2);
		similarTextViews[3]= (TextView) footerViewLayout.findViewById(R.id.similar_text_3);
		similarTextViews[4]= (TextView) footerViewLayout.findViewById(R.id.similar_text_4);
		similarTextViews[5]= (TextView) footerViewLayout.findViewById(R.id.similar_text_5);
		similarTextViews[6]= (TextView) footerViewLayout.findViewById(R.id.similar_text_6);
		similarTextViews[7]= (TextView) footerViewLayout.findViewById(R.id.similar_text_7);
		
		for(int i=0;i<similarTextViews.length;i++)
		{
			// setPaintFlags replaces the whole flag set, so these views end up with only underline
			// and anti-aliasing.
			similarTextViews[i].setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		}
		
		seeMoreButton.setOnClickListener(this);
		similarTextClickListener=new SimilarTextClickListener();
		// One shared listener serves all eight views. It tells them apart by the tag that
		// setFooterSimilarTexts stores.
		for(int i=0;i<similarTextViews.length;i++)
		{
			similarTextViews[i].setOnClickListener(similarTextClickListener);
		}
		// setting single font
		TypefaceUtils.applyBoldTypeface(context,seeMoreButton,(TextView)findViewById(R.id.list_pager_prompt_similar_text),
				(TextView)findViewById(R.id.list_pager_prompt_text));
	}
	
	// ********************************************************************************
	
	private void applyLayoutMode(int mode) {
		// Re-shows the footer, because onClick hides it with GONE. Even an unknown mode leaves it
		// visible.
		setVisibility(View.VISIBLE);
		switch (mode) {
		// Collapses every part and empties the prompt text, so the footer takes no visible
		// content.
		case LAYOUT_MODE_1:
			promptLayout.setVisibility(View.GONE);
			operateLayout.setVisibility(View.GONE);
			similarLayout.setVisibility(View.GONE);
			promptTextView.setVisibility(View.GONE);
			promptTextView.setText("");
			seeMoreButton.setVisibility(View.GONE);
			watermarkView.setVisibility(View.GONE);
			break;
		case LAYOUT_MODE_2:
			promptLayout.setVisibility(View.GONE);
			operateLayout.setVisibility(View.GONE);
			similarLayout.setVisibility(View.GONE);
			promptTextView.setVisibility(View.GONE);
			promptTextView.setText("");
			seeMoreButton.setVisibility(View.GONE);
			watermarkView.setVisibility(View.VISIBLE);
			break;
		case LAYOUT_MODE_3:
			promptLayout.setVisibility(View.VISIBLE);
			operateLayout.setVisibility(View.GONE);
			similarLayout.setVisibility(View.VISIBLE);
			promptTextView.setVisibility(View.GONE);
			promptTextView.setText("");
			seeMoreButton.setVisibility(View.GONE);
			watermarkView.setVisibility(View.GONE);
			break;
		case LAYOUT_MODE_4:
			promptLayout.setVisibility(View.VISIBLE);
			operateLayout.setVisibility(View.GONE);
			similarLayout.setVisibility(View.VISIBLE);
			promptTextView.setVisibility(View.GONE);
			promptTextView.setText("");
			seeMoreButton.setVisibility(View.GONE);
			watermarkView.setVisibility(View.VISIBLE);
			break;
			
		// In modes 13 to 20 the bold typeface is applied after the text is set, each time a mode
		// is applied.
		case LAYOUT_MODE_13:
			promptLayout.setVisibility(View.VISIBLE);
			operateLayout.setVisibility(View.VISIBLE);
			similarLayout.setVisibility(View.GONE);
			promptTextView.setVisibility(View.VISIBLE);
			promptTextView.setText(R.string.goto_more_word_text);
			TypefaceUtils.applyBoldTypeface(context,promptTextView);
			seeMoreButton.setVisibility(View.VISIBLE);
			watermarkView.setVisibility(View.GONE);
			break;
		case LAYOUT_MODE_14:
			promptLayout.setVisibility(View.VISIBLE);
			operateLayout.setVisibility(View.VISIBLE);
			similarLayout.setVisibility(View.GONE);
			promptTextView.setVisibility(View.VISIBLE);
			promptTextView.setText(R.string.goto_more_word_text);
			TypefaceUtils.applyBoldTypeface(context,promptTextView);
			seeMoreButton.setVisibility(View.VISIBLE);
			watermarkView.setVisibility(View.VISIBLE);
			break;
		case LAYOUT_MODE_15:
			promptLayout.setVisibility(View.VISIBLE);
			operateLayout.setVisibility(View.VISIBLE);
			similarLayout.setVisibility(View.VISIBLE);
			promptTextView.setVisibility(View.VISIBLE);
			promptTextView.setText(R.string.goto_more_word_text);
			TypefaceUtils.applyBoldTypeface(context,promptTextView);
			seeMoreButton.setVisibility(View.VISIBLE);
			watermarkView.setVisibility(View.GONE);
			break;
		case LAYOUT_MODE_16:
			promptLayout.setVisibility(View.VISIBLE);
			operateLayout.setVisibility(View.VISIBLE);
			similarLayout.setVisibility(View.VISIBLE);
			promptTextView.setVisibility(View.VISIBLE);
			promptTextView.setText(R.string.goto_more_word_text);
			TypefaceUtils.applyBoldTypeface(context,promptTextView);
			seeMoreButton.setVisibility(View.VISIBLE);
			watermarkView.setVisibility(View.VISIBLE);
			break;
			
		case LAYOUT_MODE_17:
			promptLayout.setVisibility(View.VISIBLE);
			operateLayout.setVisibility(View.VISIBLE);
			similarLayout.setVisibility(View.GONE);
			promptTextView.setVisibility(View.VISIBLE);
			promptTextView.setText(R.string.goto_more_word_fc_text);
			TypefaceUtils.applyBoldTypeface(context,promptTextView);
			seeMoreButton.setVisibility(View.VISIBLE);
			watermarkView.setVisibility(View.GONE);
			break;
		case LAYOUT_MODE_18:
			promptLayout.setVisibility(View.VISIBLE);
			operateLayout.setVisibility(View.VISIBLE);
			similarLayout.setVisibility(View.GONE);
			promptTextView.setVisibility(View.VISIBLE);
			promptTextView.setText(R.string.goto_more_word_fc_text);
			TypefaceUtils.applyBoldTypeface(context,promptTextView);
			seeMoreButton.setVisibility(View.VISIBLE);
			watermarkView.setVisibility(View.VISIBLE);
			break;	
		case LAYOUT_MODE_19:
			promptLayout.setVisibility(View.VISIBLE);
			operateLayout.setVisibility(View.VISIBLE);
			similarLayout.setVisibility(View.VISIBLE);
			promptTextView.setVisibility(View.VISIBLE);
			promptTextView.setText(R.string.goto_more_word_fc_text);
			TypefaceUtils.applyBoldTypeface(context,promptTextView);
			seeMoreButton.setVisibility(View.VISIBLE);
			watermarkView.setVisibility(View.GONE);
			break;
		case LAYOUT_MODE_20:
			promptLayout.setVisibility(View.VISIBLE);
			operateLayout.setVisibility(View.VISIBLE);
			similarLayout.setVisibility(View.VISIBLE);
			promptTextView.setVisibility(View.VISIBLE);
			promptTextView.setText(R.string.goto_more_word_fc_text);
			TypefaceUtils.applyBoldTypeface(context,promptTextView);
			seeMoreButton.setVisibility(View.VISIBLE);
			watermarkView.setVisibility(View.VISIBLE);
			break;
		// An unknown mode is logged, and all child visibility stays as it was.
		default:
			LogUtils.unexpected(mode);
			break;
		}

	}

	// ********************************************************************************

	@Override
	public void onClick(View v) {
		// Only the see-more button routes here; the links use SimilarTextClickListener.
		if (v.equals(seeMoreButton)) {
			// The analytics event is chosen by the exact Activity class, so a subclass of these
			// Activities logs nothing.
			if (context.getClass().equals(PinyinActivity.class)) {
                Analytics.onEvent(context, "pinyin_result_lookup_more");
            } else if(context.getClass().equals(PinyinSearchResultActivity.class)) {
                Analytics.onEvent(context, "searchresult_pinyin_result_lookup_more");
            } else if(context.getClass().equals(BushouActivity.class)) {
                Analytics.onEvent(context, "bushou_result_lookup_more");
            } else if(context.getClass().equals(HanziSearchResultActivity.class)) {
                Analytics.onEvent(context, "searchresult_hanzi_result_lookup_more");
            }
			
			// Example: on a PARTIAL click the type becomes FULL, the footer hides and the listener
			// gets 2. The next updatePromptLayout then picks a mode from 17 to 20.
			if (promptType == TYPE_PARTIAL) {
				promptType = TYPE_FULL;
			}
			else if (promptType == TYPE_FULL) {
				// In FULL there is nothing further to expand, so only the dialog opens. The footer
				// stays visible and the listener is not called.
				showFcDialog();
				return;
			}
			else {
				// For TYPE_NORMAL or any other value, the code logs, then still hides the footer
				// and passes the unchanged type to the listener.
				LogUtils.unexpected(promptType);
			}
			setVisibility(View.GONE);
			seeAllListener.onPromptTypeSelected(promptType);
		}
	}

	private void showFcDialog() {
		ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setMessage(R.string.goto_more_word_fc_dialog_text);
		dialog.setButtonText(R.string.ok);
		// The dialog is not cancelable. It is handed to DialogButtonListener together with this
		// view.
		dialog.setCancelable(false);
		dialog.setButtonClickListener(new DialogButtonListener(this, dialog));
		dialog.show();
	}

	// ********************************************************************************
	
	public void updatePromptLayout(int height) {
		// Sums the height that the visible parts need for the current type and links, then
		// compares it with height.
		float requiredHeight = 0;
		final float SMALL_PROMPT_HEIGHT = getResources().getDimension(R.dimen.dimens_footerview_small_prompt_height);
		final float EXTEND_PROMPT_HEIGHT = getResources().getDimension(R.dimen.dimens_lookup_footerview_similar_text_prompt_height);
		final float SIMILAR_TEXT_HEIGHT = getResources().getDimension(R.dimen.dimens_lookup_footerview_similar_text_height);
		final float DEFAULT_PADDING=getResources().getDimension(R.dimen.dimens_default_padding);
		if ((footerSimilarTexts == null) &&
				((promptType == TYPE_PARTIAL) || (promptType == TYPE_FULL))) {
			// With no links and a PARTIAL or FULL prompt, two small prompt heights are reserved.
			requiredHeight += (SMALL_PROMPT_HEIGHT + SMALL_PROMPT_HEIGHT);
			hasSimilarTexts = false;
		} else if ((footerSimilarTexts == null) && (promptType == TYPE_NORMAL)) {		
			hasSimilarTexts = false;
		} else if ((footerSimilarTexts != null) && 
				((promptType == TYPE_PARTIAL) || (promptType == TYPE_FULL))) {
			// With links and a PARTIAL or FULL prompt, the reserve is two small prompt heights
			// plus the extended prompt, one link row and the padding.
			requiredHeight += (SMALL_PROMPT_HEIGHT + SMALL_PROMPT_HEIGHT + EXTEND_PROMPT_HEIGHT+SIMILAR_TEXT_HEIGHT+DEFAULT_PADDING);
			// More than four links add one more SIMILAR_TEXT_HEIGHT. Example: six links reserve
			// two link heights, while four links reserve one.
			if(footerSimilarTexts.length>4)
			{requiredHeight+=SIMILAR_TEXT_HEIGHT;}
			
			hasSimilarTexts = true;
		} else if ((footerSimilarTexts != null) && (promptType == TYPE_NORMAL)) {
			// With links and a NORMAL type, only one small prompt height is counted, since no
			// see-more prompt shows.
			requiredHeight += (SMALL_PROMPT_HEIGHT+EXTEND_PROMPT_HEIGHT+SIMILAR_TEXT_HEIGHT+DEFAULT_PADDING);
			if(footerSimilarTexts.length>4)
			{requiredHeight+=SIMILAR_TEXT_HEIGHT;}

			hasSimilarTexts = true;
		}

		// The footer is stretched only when height exceeds the need. The new height is height + 5,
		// at full width. Otherwise the layout params stay unchanged.
		if (height > requiredHeight) {
			setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height + 5));
		}

		final int screenHeight = GlobalUtils.getScreenHeight((Activity) context);
		// Example: on a 1920-pixel screen the threshold is 480. A height of 1000 with 200 required
		// leaves 800, which makes isWideSpace true.
		isWideSpace = ((height - requiredHeight) > (screenHeight * SCREEN_WIDTH_RATIO)) ? true : false;
		// Each type maps the pair (hasSimilarTexts, isWideSpace) to one of four modes. Example:
		// PARTIAL, with links and no wide space, gives mode 15.
		if (promptType == TYPE_NORMAL) {
			if (hasSimilarTexts && isWideSpace)
				applyLayoutMode(LAYOUT_MODE_4);
				else if (hasSimilarTexts && !isWideSpace)
					applyLayoutMode(LAYOUT_MODE_3);
				else if (!hasSimilarTexts && isWideSpace)
					applyLayoutMode(LAYOUT_MODE_2);
				else if (!hasSimilarTexts && !isWideSpace)
					applyLayoutMode(LAYOUT_MODE_1);
			}
			else if (promptType == TYPE_PARTIAL) {
				if (hasSimilarTexts && isWideSpace)
					applyLayoutMode(LAYOUT_MODE_16);
				else if (hasSimilarTexts && !isWideSpace)
					applyLayoutMode(LAYOUT_MODE_15);
				else if (!hasSimilarTexts && isWideSpace)
					applyLayoutMode(LAYOUT_MODE_14);
				else if (!hasSimilarTexts && !isWideSpace)
					applyLayoutMode(LAYOUT_MODE_13);
			}
			else if (promptType == TYPE_FULL) {
				if (hasSimilarTexts && isWideSpace)
					applyLayoutMode(LAYOUT_MODE_20);
				else if (hasSimilarTexts && !isWideSpace)
					applyLayoutMode(LAYOUT_MODE_19);
				else if (!hasSimilarTexts && isWideSpace)
					applyLayoutMode(LAYOUT_MODE_18);
				else if (!hasSimilarTexts && !isWideSpace)
					applyLayoutMode(LAYOUT_MODE_17);
			}

		}
	///////////////////////////////////////////////////////////////////////////////////

	public void setFooterSimilarTexts(String[] footerSimilarTexts) {
		// The array is kept for updatePromptLayout. A null or empty array changes no view.
		this.footerSimilarTexts = footerSimilarTexts;
		
		if( footerSimilarTexts!=null && footerSimilarTexts.length>0)
		{
			for(int i=0;i<footerSimilarTexts.length;i++)
			{
				// Views past the array's length keep their old text and visibility, so
				// clearSimilarTexts hides leftovers before a shorter array is passed. More than
				// eight entries would run past similarTextViews.
				similarTextViews[i].setTag(this.footerSimilarTexts[i]);
				similarTextViews[i].setText(this.footerSimilarTexts[i]);
				similarTextViews[i].setVisibility(View.VISIBLE);
				TypefaceUtils.applyBoldTypeface(context,similarTextViews[i]);
				
			}
		}
	}
	
	/**
	 * Empties and hides all eight views. It keeps footerSimilarTexts and the tags, so
	 * updatePromptLayout still counts the old links.
	 */
	public void clearSimilarTexts() {
		for(int i=0;i<similarTextViews.length;i++)
		{
			similarTextViews[i].setText("");
			similarTextViews[i].setVisibility(View.GONE);	
		}
	}

	public void resetLayout() {
		applyLayoutMode(LAYOUT_MODE_1);
	}

	/**
	 * Sets promptType from the common-word setting and the result counts, and also returns it.
	 */
	public int computePromptType(LookupResult result) {
		int commonWordPreference = SettingsStore.getCommonWord(context);
		int promptType = FooterViewOfListView.TYPE_FULL;
		// Setting value 1 splits by counts. Value 2 always gives FULL. Any other value gives
		// NORMAL.
		if(commonWordPreference==1)
		{
			// A commonCount of 0 leaves the initial TYPE_FULL.
			if(result.commonCount!=0){
				if(result.commonCount > 0){
					if (result.extendedCount > 10) {
						// Example: common 3 with extended 12 gives 12 > 10 and 12 - 3 = 9, which
						// is at least 5, so PARTIAL. Common 9 with extended 12 gives a gap of 3,
						// so FULL.
						if (result.extendedCount - result.commonCount < 5) {
							promptType =FooterViewOfListView.TYPE_FULL;
							
						} else {
							promptType =FooterViewOfListView.TYPE_PARTIAL;
						}
					} else {
						promptType =FooterViewOfListView.TYPE_FULL;
					
					}
				}
				else {
					// A negative commonCount is logged and falls back to PARTIAL.
					LogUtils.unreachable();
					promptType =FooterViewOfListView.TYPE_PARTIAL;}
			
			}

		}
		else if(commonWordPreference==2)
		{
			promptType =FooterViewOfListView.TYPE_FULL;
		}
		else
		{
			promptType =FooterViewOfListView.TYPE_NORMAL;
		}
		this.promptType = promptType;
		return promptType;
	}
	/**
	 * Instance form that passes this view's context.
	 */
	private int pickFirstPromptType(int common, int extended) {
		return pickFirstPromptType(common,extended,context);
	}
	
	/**
	 * Returns PARTIAL, or 0 (NORMAL) when ensureTypefaceReady is true. The one exception is a gap
	 * of 5 or more with extended above 10, which always gives PARTIAL. Example: common 2 with
	 * extended 20 gives 18, so PARTIAL without a typeface check.
	 */
	private static int pickFirstPromptType(int common, int extended,Context context) {
			int promptType = 0;
			if (extended <= 10) {
				// ensureTypefaceReady may write the typeface setting, so each call here can change
				// stored settings.
				if (!ensureTypefaceReady(context)) {
					promptType = FooterViewOfListView.TYPE_PARTIAL;
				} 
			} else {
				if (extended - common < 5) {
					if (!ensureTypefaceReady(context)) {
						promptType = FooterViewOfListView.TYPE_PARTIAL;
					}
				} else {
					promptType = FooterViewOfListView.TYPE_PARTIAL;
				}
			}
			return promptType;
	
	}
	
	/**
	 * Instance form that passes this view's context.
	 */
	private int pickSecondPromptType(int common, int all) {
		return pickSecondPromptType(common,all,context);
	}
		
	/**
	 * Mirrors pickFirstPromptType but returns FULL in place of PARTIAL, based on the total count
	 * all.
	 */
	private static int pickSecondPromptType(int common, int all,Context context) {
		int promptType = 0;

		if (all <= 10) {
			if (!ensureTypefaceReady(context)) {
				promptType = FooterViewOfListView.TYPE_FULL;
			}
		} else {
			if (all - common < 5) {
				if (!ensureTypefaceReady(context)) {
					promptType = FooterViewOfListView.TYPE_FULL;
				}
			} else {
				promptType = FooterViewOfListView.TYPE_FULL;
			}
		}
		return promptType;
		
	}

	/**
	 * Reads allCount and extendedCount. It gives FULL, or 0 (NORMAL) when the typeface check
	 * passes. Equal counts give 0 without any check.
	 */
	private int computeFcPromptType(LookupResult result) {
		int promptType = 0;

		if(result.extendedCount>0){
			if (result.allCount != result.extendedCount) {
				// Example: all 12 with extended 9 is a gap of 3, so the typeface check decides.
				// All 20 with extended 5 gives FULL outright.
				if (result.allCount - result.extendedCount < 5) {
					if (!isTypefaceReady()) {
						promptType = FooterViewOfListView.TYPE_FULL;
					}
				} else if (result.allCount < 10) {
					if (!isTypefaceReady()) {
						promptType = FooterViewOfListView.TYPE_FULL;
					}
				} else {
					promptType = FooterViewOfListView.TYPE_FULL;
				}
			}
		}
		else if (result.extendedCount==0)
		{
			// When no extended entries exist, only the typeface check decides.
			if (!isTypefaceReady()) {
				promptType = FooterViewOfListView.TYPE_FULL;
			}
		}
		else {
			// impossible
			LogUtils.unreachable();
			// A negative count is logged and treated as FULL.
			promptType = FooterViewOfListView.TYPE_FULL;
		}
		return promptType;
		
		}
	
	/**
	 * Same branching as computeFcPromptType, but on common and all. Common at 300 or above returns
	 * 0 (NORMAL) directly.
	 */
	private static int pickFcPromptType(int common,int all,Context context) {
		int promptType = 0;

		if (common < 300) {
			if(common>0){
				if (all != common) {
					if (all -common < 5) {
						if (!ensureTypefaceReady(context)) {
							promptType = FooterViewOfListView.TYPE_FULL;
						}
					} else {
						if(all < 10)
						{
							if (!ensureTypefaceReady(context)) {
								promptType = FooterViewOfListView.TYPE_FULL;
							}
						}else
						{
						promptType = FooterViewOfListView.TYPE_FULL;
						}
					}
					}
			}
			else if (common==0)
			{
			// Zero common entries defer to zeroCountPromptType.
			promptType = zeroCountPromptType(context);}
			
			else {
				// impossible
				LogUtils.unreachable();
			promptType = FooterViewOfListView.TYPE_FULL;
			}
		}
		return promptType;
	}

	private int getFcCommonCountZeroPromptType() {
		
		return zeroCountPromptType(context);
	}
	/**
	 * Returns NORMAL when ensureTypefaceReady succeeds and FULL otherwise. That call can also
	 * switch the typeface setting on.
	 */
	private static int zeroCountPromptType(Context context) {
		int promptType = FooterViewOfListView.TYPE_FULL;
		if (ensureTypefaceReady(context)) {
			promptType = FooterViewOfListView.TYPE_NORMAL;
		} 
		return promptType;
	}
	
	/**
	 * Stores the parsed type in promptType so that later layout and clicks use it.
	 */
	public int updatePromptTypeFromText(String text) {
		this.promptType = FooterViewOfListView.parsePromptType(	text, context);
		return promptType;
	}
	
	/**
	 * Expects text to contain at least one '#'. Each later count includes the earlier segments:
	 * extend is the middle part plus common, and all is the tail plus extend.
	 */
	public static int parsePromptType(String text,Context context) {
			int promptType = 0;
			int k1=text.indexOf("#");
			int k2=text.lastIndexOf("#");
			// Example: "ab#cd#ef" gives common "ab" (2), extend "cdab" (4) and all "efcdab" (6).
			// With a single '#', the middle part is empty, so extend equals common.
			String common=text.substring(0, k1);
			String extend=text.substring(k1+1,k2)+common;
			String all=text.substring(k2+1)+extend;
			
			// Counts Unicode code points rather than chars, so a surrogate pair counts as one.
			// allCount is computed but not used below.
			int commonCount=GlobalUtils.getCodePointCount(common);
			int extendCount=GlobalUtils.getCodePointCount(extend);
			int allCount=GlobalUtils.getCodePointCount(all);
			
			int commonWordPreference = SettingsStore.getCommonWord(context);
			if(commonWordPreference==1)
			{
				// Setting 1 with 300 or more common code points keeps 0 (NORMAL). Example: common
				// 2 with extend 4 falls to the extend <= 10 branch, so FULL.
				if (commonCount < 300) {
					if (commonCount > 0) {
			
						if (extendCount > 10) {
							if (extendCount - commonCount < 5) {
								promptType = FooterViewOfListView.TYPE_FULL;
							}else {
								promptType = FooterViewOfListView.TYPE_PARTIAL;
							}
							
				
						}else {
							promptType =FooterViewOfListView.TYPE_FULL;
				
						}
					}
					else if (commonCount==0)
					{
					promptType = FooterViewOfListView.TYPE_FULL;}
					
					else {
						// impossible
						LogUtils.unreachable();
					promptType = FooterViewOfListView.TYPE_PARTIAL;
					}
				}
					
			}
			else if(commonWordPreference==2)
			{
				// Setting 2 gives FULL below 300 extend code points and NORMAL from 300 up. Any
				// other setting gives NORMAL.
				if (extendCount < 300) {
					if (extendCount > 0) {
			
					{
						
						promptType = FooterViewOfListView.TYPE_FULL;}
					}
					else if (extendCount==0)
					{
					promptType = FooterViewOfListView.TYPE_FULL;}
					
					else {
						// impossible
						LogUtils.unreachable();
					promptType = FooterViewOfListView.TYPE_FULL;
					}
				}
			}

	
			return promptType;
	}	
	
	/**
	 * Check whether current font display normally or not.
	 * @return true if the typeface is ready
	 */
	private boolean isTypefaceReady() {
		return ensureTypefaceReady(context);
	}

	/**
	 * Returns true only when FontResourceHelper reports the font available but not installed. In
	 * that case the typeface setting is also forced on.
	 */
	private static boolean ensureTypefaceReady(Context context) {
		boolean isFontEmbedded = FontResourceHelper.isFontAvailable("typeface_kkdict");
		if (isFontEmbedded && !FontResourceHelper.isFontInstalled("typeface_kkdict")) {
			// The setting is written only when it is off, to avoid a redundant write.
			boolean isUsingTypeface = SettingsStore.isTypeface(context);
			if (!isUsingTypeface) {
				SettingsStore.setTypeface(context, true);
			}
			return true;
		} else {
			return false;
		}
	}

	private class SimilarTextClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag is the string that setFooterSimilarTexts stored for this view.
			String similarText = (String) v.getTag();
			// The listener is called before promptType is reset, so during the callback it still
			// sees the old type.
			FooterViewOfListView.this.seeAllListener.onSimilarTextSelected(similarText);
			FooterViewOfListView.this.promptType=FooterViewOfListView.TYPE_NORMAL;
			// Hides every link. footerSimilarTexts still holds the old array until
			// setFooterSimilarTexts replaces it.
			FooterViewOfListView.this.clearSimilarTexts();
		}
		
	}
	
}
