/*
 * Runs a swipe-card study session. onCreate sizes the deck and status icons from the screen, then
 * requests the study plans from AsyncDictDatabase; onResult stores them and binds CardAdapter to
 * the SwipeCards deck. Each card shows a plan's characters with pinyin on one face and a
 * definition or looked-up content on the other, its source chosen by package state and network
 * availability. SwipeCallback counts each card that leaves the deck as remembered or not, writes a
 * flag for its plan, and after the last card opens StudyResultActivity.
 */
package com.kk.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.provider.AsyncDictBase;
import com.kk.dict.provider.AsyncDictDatabase;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.provider.StudyPlanTable.StudyPlanInfo;
import com.kk.dict.request.DataRequester;
import com.kk.dict.request.EtymologyLookup;
import com.kk.dict.request.FontStyleHelper;
import com.kk.dict.request.PhraseLookup;
import com.kk.dict.request.SenseLookup;
import com.kk.dict.data.ciku.CikuPackageState;
import com.kk.dict.request.cizu.CizuLocalManager;
import com.kk.dict.chardb.DictDatabase;
import com.kk.dict.request.guhanyu.GuhanyuPackageState;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.CizuDetailLauncher;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.OnlineSearcher;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.CardView;
import com.kk.dict.view.ClickerTextView;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.SwipeCards;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the bottom icons, the close button and the first-run
 * prompt views, and its own DataCallback for the plan query whose reply arrives in onResult.
 */
public class StudyActivity extends BaseActivity implements View.OnClickListener,
        AsyncDictBase.DataCallback {
    private TextView closeButton;
    private TextView stepText;
    private TextView countText;
    private ImageView notRememberIcon;
    private ImageView rememberIcon;
    private ImageView answerIcon;

    SwipeCards swipeCards;
    private CardAdapter cardAdapter;

    /**
     * Starts as an empty list so CardAdapter reports zero cards until onResult replaces it with
     * the loaded plans; SwipeCallback indexes into it by card position.
     */
    private List<StudyPlanInfo> plans;

    /**
     * Pixel size of every card, computed once in onCreate and reused by CardAdapter for each
     * card's layout and by addWordLayout to divide the width among character cells.
     */
    private int cardWidth;
    private int cardHeight;
    private Resources resources;

    /**
     * Set to 1 when the plans load and incremented before the step label is refreshed, so after
     * the first card leaves the label reads 2.
     */
    private int currentStep;
    /**
     * SwipeCallback bumps one of these two counters per card and passes both to
     * StudyResultActivity; their sum is the number of cards swiped so far.
     */
    private int rememberedCount;
    private int notRememberedCount;

    private View firstPromptLine;
    private ImageView notRememberPrompt;
    private ImageView rememberPrompt;
    private ImageView answerPrompt;
    private TextView notRememberPromptText;
    private TextView rememberPromptText;
    private TextView answerPromptText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staudy);
        plans = new ArrayList<StudyPlanInfo>();
        resources = getResources();
        // 设置卡片的宽度为屏幕的87.78%，以720p为例，卡片的宽度为632px。
        cardWidth = (GlobalUtils.getScreenWidth(this) * 632) / 720; // 720p屏幕下，卡片宽度是720p屏幕宽度的87.78%。
        cardHeight = (GlobalUtils.getScreenHeight(this) * 924) / 1280; // 720p屏幕下，卡片高度是720p屏幕高度的72.19%。
        int closeHeight = (GlobalUtils.getScreenHeight(this) * 136) / 1280;// 720p屏幕下，底部高度是720p屏幕高度的10.63%。
        int divideHeight = (GlobalUtils.getScreenHeight(this) * 24) / 1280;// 720p屏幕下，顶部和底部与卡片之间高度是720p屏幕高度的1.875%。
        // The final height is what the screen leaves after two bottom-bar heights, four gaps and
        // the status bar; on a 1920-pixel-high screen closeHeight is 1920 * 136 / 1280 = 204 and
        // divideHeight is 1920 * 24 / 1280 = 36, so with a 63-pixel status bar the card is 1920 -
        // 408 - 144 - 63 = 1305 pixels high.
        cardHeight = GlobalUtils.getScreenHeight(this) - (closeHeight * 2) - (divideHeight * 4) - getStatusBarHeight();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only a bottom margin of one gap; these params go to the three status icons at the end of
        // onCreate, so the icons' parent has to be a LinearLayout.
        layoutParams.setMargins(0,0,0,divideHeight);

        notRememberIcon = (ImageView) findViewById(R.id.study_status_not_remember_text);
        rememberIcon = (ImageView) findViewById(R.id.study_status_remember_text);
        answerIcon = (ImageView) findViewById(R.id.study_status_answer_text);
        // The answer icon starts on the show-answer selector; SwipeCallback switches it to the
        // hide-answer selector when a card is flipped to its back and resets it whenever a card
        // leaves the deck.
        answerIcon.setBackgroundResource(R.drawable.study_status_answer_image_selector);

        closeButton = (TextView) findViewById(R.id.study_close_button);
        stepText = (TextView) findViewById(R.id.study_step_text);
        countText = (TextView) findViewById(R.id.study_count_text);
        swipeCards = (SwipeCards) findViewById(R.id.swipe_cards);

        firstPromptLine = findViewById(R.id.study_first_prompt_line);
        notRememberPrompt = (ImageView) findViewById(R.id.study_status_not_remember_first_prompt);
        rememberPrompt = (ImageView) findViewById(R.id.study_status_remember_first_prompt);
        answerPrompt = (ImageView) findViewById(R.id.study_status_answer_first_prompt);
        notRememberPromptText = (TextView) findViewById(R.id.study_status_not_remember_first_prompt_text_image);
        rememberPromptText = (TextView) findViewById(R.id.study_status_remember_first_prompt_text_image);
        answerPromptText = (TextView) findViewById(R.id.study_status_answer_first_prompt_text_image);

        View bottomLine = findViewById(R.id.study_first_prompt_bottom_line);
        // On a 1920-pixel-high screen this is 1920 * 60 / 1280 = 90 pixels; the line is pinned to
        // the bottom of its RelativeLayout parent.
        int bottomLineHeight = (GlobalUtils.getScreenHeight(this) * 60)/1280;// 720p屏幕下，底部横线高度是720p屏幕高度的4.69%。
        RelativeLayout.LayoutParams bottomLineParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,bottomLineHeight);
        bottomLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLine.setLayoutParams(bottomLineParams);

        RelativeLayout.LayoutParams swipeCardsParams = (RelativeLayout.LayoutParams) swipeCards
                .getLayoutParams();
        // The deck gets the same width and height that CardAdapter gives each card, so the centred
        // cards match the deck's size.
        swipeCardsParams.width = cardWidth;
        swipeCardsParams.height = cardHeight;
        swipeCards.setLayoutParams(swipeCardsParams);
        TypefaceUtils.applyBoldTypeface(this, stepText, countText);
        // While the first-run prompt shows, only the prompt views get listeners; the bottom icons
        // and close button stay unwired until hideFirstPrompt attaches them, so the deck cannot be
        // driven from the icons during the hints.
        if (SettingsStore.isShowStudyFirst(this)) {
            firstPromptLine.setVisibility(View.VISIBLE);
            notRememberPrompt.setOnClickListener(this);
            rememberPrompt.setOnClickListener(this);
            answerPrompt.setOnClickListener(this);
            firstPromptLine.setOnClickListener(this);
        } else {
            firstPromptLine.setVisibility(View.GONE);
            answerIcon.setOnClickListener(this);
            notRememberIcon.setOnClickListener(this);
            rememberIcon.setOnClickListener(this);
            closeButton.setOnClickListener(this);
        }
        cardAdapter = new CardAdapter(this);
        swipeCards.setOnFlingListener(new SwipeCallback());
        // Token 56 identifies this request; the plans come back through onResult, which matches
        // the same token before binding the adapter.
        AsyncDictDatabase.getInstance(this).initStudyPlan(56, this, this);

        // Applied after the listeners are wired; the shared params give all three icons
        // wrap-content size and the same bottom gap.
        notRememberIcon.setLayoutParams(layoutParams);
        rememberIcon.setLayoutParams(layoutParams);
        answerIcon.setLayoutParams(layoutParams);
    }

    /**
     * Binds plans to card views by position; getItem and getPlan return the same StudyPlanInfo,
     * and the item id is just the position.
     */
    public class CardAdapter extends BaseAdapter {
        final StudyActivity activity = StudyActivity.this;
        private LayoutInflater inflater;

        @Override
        public Object getItem(int position) {
            return getPlan(position);
        }

        public CardAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return plans.size();
        }

        public StudyPlanInfo getPlan(int idx) {
            return plans.get(idx);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds one card: the back face gets the plan name and character cells, the front face
         * the name, a definition or loaded content, and word buttons. Children are read by index,
         * so view_card must keep the front face at 0 and back face at 1, and on the front the
         * name, prompt, button area, scroll container, web view and next button at 0, 2, 3, 4, 6
         * and 7.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = (ViewGroup) inflater.inflate(R.layout.view_card, null);
            } else {
                view = convertView;
            }
            StudyPlanInfo plan = getPlan(position);
            CardView cardView = (CardView) view;
            FrameLayout.LayoutParams cardLayout = new FrameLayout.LayoutParams(cardWidth, cardHeight);
            cardLayout.gravity = Gravity.CENTER;
            cardView.setLayoutParams(cardLayout);
            LinearLayout backLayout = (LinearLayout) cardView.getChildAt(1);
            TextView chineseName = (TextView) backLayout.getChildAt(0);
            chineseName.setText(plan.planName);
            LinearLayout characterContainer = (LinearLayout) backLayout.getChildAt(2);
            buildCharacterViews(plan, characterContainer);

            RelativeLayout frontLayout = (RelativeLayout) cardView
                    .getChildAt(0);
            TextView englishName = (TextView) frontLayout.getChildAt(0);
            ClickerTextView wordCardPrompt = (ClickerTextView) frontLayout
                    .getChildAt(2);
            LinearLayout wordCardButtons = (LinearLayout) frontLayout
                    .getChildAt(3);
            ScrollView wordContainer = (ScrollView) frontLayout.getChildAt(4);
            TextView definition = (TextView) wordContainer.getChildAt(0);
            WebView html = (WebView) frontLayout.getChildAt(6);
            TextView nextButton = (TextView) frontLayout.getChildAt(7);

            englishName.setText(plan.planName);
            // A non-empty wordDesc is shown as plain text with no lookup; otherwise the scroll
            // container is hidden and content is loaded by code point count: one goes through
            // loadCardForPlan, more through loadCard, and an empty wordName loads nothing.
            if (!TextUtils.isEmpty(plan.wordDesc)) {
                showText(definition, plan.wordDesc);
                wordCardPrompt.setVisibility(View.GONE);
                html.setVisibility(View.GONE);
            } else {
                wordContainer.setVisibility(View.GONE);
                if (GlobalUtils.getCodePointCount(plan.wordName) == 1) {
                    loadCardForPlan(plan, wordCardPrompt, html);
                } else if (GlobalUtils.getCodePointCount(plan.wordName) > 1) {
                    loadCard(plan.wordName, wordCardPrompt, html);
                }
            }
            String hanyuList = plan.wordName;
            // The same "#"-separated wordName yields one button per part; "学习#读书" gives the
            // buttons 学习 and 读书.
            String[] hanyuArray = hanyuList.split("#");

            fillWordButtons(hanyuArray, wordCardButtons);
            nextButton.setOnClickListener(new NextClickListener(this));

            TypefaceUtils.applyBoldTypeface(StudyActivity.this, chineseName,
                    englishName, definition);
            return view;
        }

        /**
         * Opens a tapped word once: isOpeningWord blocks further taps until onResume clears it. A
         * single code point opens DetailActivity with that code point as the "id" extra; a longer
         * word starts a lookup through CizuDetailLauncher, kept in wordPopup.
         */
        class WordClickListener implements View.OnClickListener {
            final StudyActivity activity = StudyActivity.this;
            private String word;

            public WordClickListener(String word) {
                this.word = word;
            }

            @Override
            public void onClick(View v) {
                // An empty word does nothing and leaves the flag unset.
                if (!TextUtils.isEmpty(word) && !isOpeningWord) {
                    isOpeningWord = true;
                    if (GlobalUtils.getCodePointCount(word) == 1) {
                        Intent intent = new Intent(StudyActivity.this,
                                DetailActivity.class);
                        intent.putExtra("id",
                                GlobalUtils.getFirstCodePoint(word));
                        startActivity(intent);
                    } else if (GlobalUtils.getCodePointCount(word) > 1) {
                        wordPopup = new CizuDetailLauncher(StudyActivity.this,
                                new CizuLookupListener(this));
                        wordPopup.startLookup(word, 1,
                                true);
                    }
                }
            }
        }

        /**
         * Fills word buttons into rows, adding new rows as needed.
         *
         * @param wordsToFill the String array of words to fill into the rows
         * @param parent the parent view into which the rows should be filled
         */

        private void fillWordButtons(String[] wordsToFill, LinearLayout parent) {
            // Clears earlier rows first because a reused card view still holds the buttons of the
            // card it showed before.
            parent.removeAllViews();
            float buttonTextSize = resources.getDimension(R.dimen.text_size_13sp);
            int buttonHeight = resources.getDimensionPixelSize(R.dimen.dimens_study_card_word_button_height);
            int buttonPaddingLeft = resources.getDimensionPixelSize(R.dimen.dimens_study_card_word_button_padding);
            int buttonPaddingRight = resources.getDimensionPixelSize(R.dimen.dimens_study_card_word_button_padding);
            int wordGap = resources.getDimensionPixelSize(R.dimen.margin);
            int wordButtonTextColor = resources.getColor(R.color.text_gray_666666);
            // Widths are estimated, not measured: each code point counts as one text size. The
            // usable row width is the screen width less two gaps and four text sizes; for a
            // 1080-pixel screen, a 24-pixel gap and 39-pixel text that is 1080 - (48 + 156) = 876
            // pixels.
            float lineWidth = GlobalUtils.getScreenWidth(StudyActivity.this) - (2*wordGap+(4*buttonTextSize));
            float rowWidth = 0;
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonParams.setMargins(0, wordGap/2, 0, wordGap/2);
            LinearLayout buttonRow = new LinearLayout(StudyActivity.this);
            for (String word : wordsToFill) {
                // A word's estimated width is its code point count times the text size plus both
                // paddings; with 39-pixel text and 20-pixel padding, "读书" needs 2 * 39 + 40 = 118
                // pixels on top of the current rowWidth.
                float theoreticalLength = rowWidth+      //换行判断
                        ((GlobalUtils.getCodePointCount(word) * buttonTextSize) +buttonPaddingLeft+buttonPaddingRight);
                // When the word would overflow, the full row loses its trailing spacer, is added
                // to the parent, and a fresh row starts, so the word that caused the break opens
                // the new row.
                if(theoreticalLength>lineWidth){
                    if (buttonRow.getChildCount() > 1) {
                        buttonRow.removeViewAt(buttonRow.getChildCount() - 1);
                    }
                    parent.addView(buttonRow);
                    rowWidth = 0;
                    buttonRow = new LinearLayout(StudyActivity.this);
                }
                // rowWidth also counts the spacer after each button, so in the example above the
                // row grows by 118 + 24 = 142 pixels.
                rowWidth = rowWidth +                    //计算新的行宽
                        ((GlobalUtils.getCodePointCount(word)* buttonTextSize) + buttonPaddingLeft+buttonPaddingRight)+wordGap;
                // Params and orientation are set on every pass because a new row object may have
                // just been created above.
                buttonRow.setLayoutParams(buttonParams);
                buttonRow.setOrientation(LinearLayout.HORIZONTAL);
                Button button = new Button(StudyActivity.this);
                button.setText(word);
                TypefaceUtils.applyBoldTypeface(StudyActivity.this, button);
                button.setTextColor(wordButtonTextColor);
                TypefaceUtils.applyTypeface(StudyActivity.this, button);
                button.setBackgroundResource(R.drawable.study_card_word_button_selector);
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
                button.setPadding(buttonPaddingRight, 0, buttonPaddingLeft, 0);
                button.setOnClickListener(new WordClickListener(word));
                button.setHeight(buttonHeight);
                buttonRow.addView(button);
                // A blank TextView one gap wide separates neighbouring buttons; the last row is
                // added with its final spacer still in place.
                TextView divide = new TextView(StudyActivity.this);
                LinearLayout.LayoutParams divideParams = new LinearLayout.LayoutParams(wordGap, LinearLayout.LayoutParams.MATCH_PARENT);
                divide.setLayoutParams(divideParams);
                buttonRow.addView(divide);
            }
            // Adds the last, partly filled row; with no words the parent receives one empty row.
            parent.addView(buttonRow);
        }

        /**
         * Holds the launcher of the most recent multi-character lookup started from a word button.
         */
        private CizuDetailLauncher wordPopup;
    }

    /**
     * Reads the platform's status_bar_height dimension by name; if it is not found the identifier
     * is 0 and the height counts as 0, which makes cards taller by that amount.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Receives deck events; exited and entered cards each count as one step, exited ones as not
     * remembered and entered ones as remembered.
     */
    class SwipeCallback implements SwipeCards.OnFlingListener {
        private SwipeCallback() {
        }

        @Override
        public void onCardExited(SwipeCards cards, int visibility) {
            answerIcon.setBackgroundResource(R.drawable.study_status_answer_image_selector);
            // Positions outside the plan list are ignored, so no counter changes and nothing is
            // written.
            if (visibility < 0 || visibility >= plans.size()) {
                return;
            }
            currentStep++;
            notRememberedCount++;
            // Flag 1000 is written only for plans whose wordLearnCount is 100 or 200; any other
            // count writes 0 and logs the plan type. onCardEntered applies the same test but
            // writes 10000.
            int flag = 0;
            if (plans.get(visibility).wordLearnCount == 100
                    || plans.get(visibility).wordLearnCount == 200) {
                flag = 1000;
            } else {
                LogUtils.logError(plans.get(visibility).type);
            }
            AsyncDictDatabase.getInstance(StudyActivity.this).setStudyPlan(
                    StudyActivity.this, plans.get(visibility).id, flag);
            // The last position ends the session: summary queries are issued and the result screen
            // replaces this one; otherwise only the step label is refreshed.
            if (visibility == plans.size() - 1) {
                loadSummaryData();
                showResult();
            } else {
                stepText.setText("" + currentStep);
                TypefaceUtils.applyBoldTypeface(StudyActivity.this, stepText);
            }
        }

        @Override
        public void onCardEntered(SwipeCards cards, int visibility) {
            answerIcon.setBackgroundResource(R.drawable.study_status_answer_image_selector);
            if (visibility < 0 || visibility >= plans.size()) {
                return;
            }
            // Mirrors onCardExited except that the card counts as remembered and the flag is
            // 10000.
            currentStep++;
            rememberedCount++;
            int flag = 0;
            if (plans.get(visibility).wordLearnCount == 100
                    || plans.get(visibility).wordLearnCount == 200) {
                flag = 10000;
            } else {
                LogUtils.logError(plans.get(visibility).type);
            }
            AsyncDictDatabase.getInstance(StudyActivity.this).setStudyPlan(
                    StudyActivity.this, plans.get(visibility).id, flag);
            if (visibility == plans.size() - 1) {
                loadSummaryData();
                showResult();
            } else {
                stepText.setText("" + currentStep);
                TypefaceUtils.applyBoldTypeface(StudyActivity.this, stepText);
            }
        }

        @Override
        public void onCardFlipped(SwipeCards cards, boolean front) {
            if (front) {
                answerIcon.setBackgroundResource(R.drawable.study_status_answer_image_selector);
            } else {
                answerIcon.setBackgroundResource(R.drawable.study_status_hide_answer_image_selector);
            }
        }

        /**
         * Distinct wordPlanId values in first-seen order; plans with ids 3, 3 and 7 give [3, 7].
         */
        private ArrayList<Integer> collectPlanIds() {
            ArrayList<Integer> planIds = new ArrayList<Integer>();
            for (StudyPlanInfo plan : plans) {
                if (!planIds.contains(plan.wordPlanId)) {
                    planIds.add(plan.wordPlanId);
                }
            }
            return planIds;
        }

        /**
         * Nothing is started when there are no plans. Otherwise the two counts, the deck size and
         * the distinct plan ids go to StudyResultActivity, and finish() removes this activity so
         * Back does not return to the finished deck.
         */
        private void showResult() {
            Intent intent = new Intent(StudyActivity.this, StudyResultActivity.class);
            if (plans == null || plans.size() <= 0) {
                return;
            }
            intent.putExtra("jizhu_count", rememberedCount);
            intent.putExtra("not_jizhu_count", notRememberedCount);
            intent.putExtra("study_count", plans.size());
            intent.putIntegerArrayListExtra("plan_id", collectPlanIds());
            startActivity(intent);
            finish();
        }

        // Runs the four plan queries issued after the last card.
        private void loadSummaryData() {
            // The flag arguments 1000 and 10000 equal the values the swipe handlers write; each of
            // the four queries gets its own callback object bound to this SwipeCallback.
            AsyncDictDatabase.getInstance(StudyActivity.this).checkPlanFlag(1,
                    StudyActivity.this, 1000, 20,
                    new CountCallback1(this));
            AsyncDictDatabase.getInstance(StudyActivity.this).checkPlanFlag(1,
                    StudyActivity.this, 2000, 20,
                    new CountCallback2(this));
            AsyncDictDatabase.getInstance(StudyActivity.this).checkPlanFlag(1,
                    StudyActivity.this, 10000, 40,
                    new CountCallback3(this));
            AsyncDictDatabase.getInstance(StudyActivity.this).checkPlanFlag(1,
                    StudyActivity.this, 20000, 40,
                    new CountCallback4(this));
        }
    }

    boolean isLoaded;

    @Override
    protected void onResume() {
        // The dark status bar setting is turned off before super.onResume runs.
        super.setDarkStatusBar(false);
        super.onResume();
        // Clearing the flag here re-enables the word buttons after returning from DetailActivity
        // or any other screen.
        isOpeningWord = false;
        Analytics.onEvent(this, "study_resume");
    }

    @Override
    public void onClick(View v) {
        // Views are matched in turn and the first match handles the click; the three icons drive
        // the deck, while the three prompts advance the first-run hints.
        if (v.equals(closeButton)) {
            finish();
            return;
        }
        if (v.equals(notRememberIcon)) {
            swipeCards.flingTopLeft();
            return;
        }
        if (v.equals(rememberIcon)) {
            swipeCards.flingTopRight();
            return;
        }
        if (v.equals(answerIcon)) {
            swipeCards.toggleTopCard();
            return;
        }
        // The hints advance in a fixed chain: tapping the remember hint reveals the not-remember
        // hint, tapping that reveals the answer hint, and tapping the answer hint closes the
        // overlay.
        if (v.equals(notRememberPrompt)) {
            showAnswerPrompt();
            return;
        }
        if (v.equals(rememberPrompt)) {
            showNotRememberPrompt();
            return;
        }
        if (v.equals(answerPrompt)) {
            hideFirstPrompt();
            return;
        }
        // A tap anywhere on the overlay advances from whichever hint is visible, checked in the
        // order not-remember, remember, answer; if none is visible the tap is ignored.
        if (v.equals(firstPromptLine)) {
            if (notRememberPrompt.getVisibility() == View.VISIBLE) {
                showAnswerPrompt();
                return;
            }
            if (rememberPrompt.getVisibility() == View.VISIBLE) {
                showNotRememberPrompt();
                return;
            }
            if (answerPrompt.getVisibility() == View.VISIBLE) {
                hideFirstPrompt();
                return;
            }
            return;
        }
    }

    /**
     * Ends the hints for good: the overlay is hidden, the deck controls get their listeners, and
     * the setting is cleared so later sessions skip the hints.
     */
    private void hideFirstPrompt() {
        firstPromptLine.setVisibility(View.GONE);
        answerIcon.setOnClickListener(this);
        notRememberIcon.setOnClickListener(this);
        rememberIcon.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        SettingsStore.setShowStudyFirst(this, false);
    }

    /**
     * Each step hides the current hint and its text and shows the next pair; INVISIBLE keeps their
     * space so the overlay layout does not shift.
     */
    private void showNotRememberPrompt() {
        rememberPrompt.setVisibility(View.INVISIBLE);
        rememberPromptText.setVisibility(View.INVISIBLE);
        notRememberPrompt.setVisibility(View.VISIBLE);
        notRememberPromptText.setVisibility(View.VISIBLE);
    }

    private void showAnswerPrompt() {
        notRememberPrompt.setVisibility(View.INVISIBLE);
        notRememberPromptText.setVisibility(View.INVISIBLE);
        answerPrompt.setVisibility(View.VISIBLE);
        answerPromptText.setVisibility(View.VISIBLE);
    }

    /**
     * Used for multi-character words. If the Ciku package is ready and needs no update, the text
     * goes to SenseLookup; otherwise the online search runs when a network is available, and
     * without one the no-network message replaces the web view.
     */
    private void loadCard(String hanyuWord, TextView wordCardPrompt, WebView html) {
        if (isLocalDictReady()) {
            fetchCardFromServer(hanyuWord, wordCardPrompt, html);
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            fetchWordHtml(hanyuWord, html, wordCardPrompt);
        } else {
            showTextResource(wordCardPrompt,
                    R.string.study_card_null_content_not_netword);
            html.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the source by comparing the plan's wordDetailDb with the file names of the Guhanyu
     * package and DictDatabase; any other value is only logged and no content is requested.
     */
    private void loadCardForPlan(StudyPlanInfo plan,
                                 ClickerTextView wordCardPrompt, WebView html) {
        if (plan.wordDetailDb.equals(GuhanyuPackageState.getInstance().getFileName())) {
            loadCardWithDownloadPrompt(plan.wordName,
                    wordCardPrompt, html);
        } else if (plan.wordDetailDb.equals(DictDatabase.getInstance().getFileName())) {
            wordCardPrompt.setVisibility(View.GONE);
            loadCardFromLocal(plan.wordName,
                    wordCardPrompt, html);
        } else {
            LogUtils.logError(plan.wordDetailDb);
        }
    }

    /**
     * The reply arrives in SenseCallback, which is given the text, the web view to fill and the
     * label used for errors.
     */
    private void fetchCardFromServer(String text, TextView errorLabel, WebView resultFrame) {
        SenseLookup.getInstance().lookupSenseByText(3019, text, 290L,
                new SenseCallback(this, text, resultFrame, errorLabel));
    }

    /**
     * Handles three Guhanyu package states. When missing or outdated, the prompt offers a download
     * or update through a clickable part of its text, and the card still loads from the local
     * detail query; when current, the prompt is hidden and the etymology is looked up by the
     * word's first code point.
     */
    private void loadCardWithDownloadPrompt(String hanyuWord,
                                            ClickerTextView wordCardPrompt, WebView html) {
        if (!GuhanyuPackageState.getInstance().isReady()) {
            wordCardPrompt.showPrompt(
                    getResources().getString(
                            R.string.study_card_not_exist_guhanyu),
                    getResources().getString(R.string.study_card_download));
            wordCardPrompt.setOnTextClickListener(new GuhanyuDownloadListener(
                    this));
            loadCardFromLocal(hanyuWord, wordCardPrompt, html);
        } else if (GuhanyuPackageState.getInstance().needsUpdate()) {
            wordCardPrompt.showPrompt(getResources().getString(
                    R.string.study_card_update_guhanyu_prompt), getResources()
                    .getString(R.string.study_card_update));
            wordCardPrompt.setOnTextClickListener(new GuhanyuUpdateListener(
                    this));
            loadCardFromLocal(hanyuWord, wordCardPrompt, html);
        } else {
            final int charId = GlobalUtils.getFirstCodePoint(hanyuWord);
            wordCardPrompt.setVisibility(View.GONE);
            EtymologyLookup.getInstance().lookupEtymologyById(
                    3020, charId,
                    65535L,
                    new EtymologyCallback(this, wordCardPrompt, html));
        }
    }

    /**
     * An extra of zero or less starts the download directly, and only when the file is not already
     * downloading and checkDownloadSpace accepts it. A positive extra is the message resource of a
     * yes/no ConfirmDialog, shown only when a network is available; without one a toast appears
     * instead.
     */
    void promptDownload(String filename, int extra) {
        if (extra <= 0) {
            if (!DictResourceHelper.isDownloading(filename)
                    && GlobalUtils.checkDownloadSpace(this, filename)) {
                DictResourceHelper.download(this, filename, false);
            }
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {
                ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.setMessage(extra);
                confirmDialog.setNegativeText(R.string.no);
                confirmDialog.setPositiveText(R.string.yes);
                confirmDialog
                        .setNegativeListener(new DownloadDialogCancelListener(
                                this, confirmDialog));
                confirmDialog
                        .setPositiveListener(new DownloadDialogConfirmListener(
                                this, filename, confirmDialog));
                confirmDialog.show();
            } else {
                Toast.makeText(this, R.string.without_network_to_download,
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Requests the detail by the word's first code point only, so for "学习" only the code point of
     * 学 is looked up.
     */
    private void loadCardFromLocal(String hanyuWord, TextView wordCardPrompt, WebView html) {
        final int charId = GlobalUtils.getFirstCodePoint(hanyuWord);
        DataRequester.getInstance().requestDetail(
                3022, charId,
                10241L,
                new DetailCallback(this, html, wordCardPrompt));
    }

    /**
     * Falls back to the online search when the CizuLocalManager package is missing or outdated;
     * otherwise the phrase text goes to PhraseLookup with PhraseCallback.
     */
    void loadCardFromRemote(String hanyuWord, WebView html, TextView wordCardPrompt) {
        if (!isRemoteDictReady()) {
            fetchWordHtml(hanyuWord, html, wordCardPrompt);
        } else {
            PhraseLookup.getInstance().lookupPhraseByText(
                    3021, hanyuWord,
                    4L,
                    new PhraseCallback(this, wordCardPrompt, html));
        }
    }

    /**
     * Drops everything before the first "<h2>" marker; null, empty or marker-free input comes back
     * unchanged. Only the text between the first and second markers survives: "a<h2>b<h2>c"
     * becomes "<h2>b", and "<h2>x" stays "<h2>x" because the split yields an empty first part.
     */
    private String stripBeforeHeading(String html) {
        if (TextUtils.isEmpty(html) || !html.contains("<h2>")) {
            return html;
        }
        String[] html_heads = html.split("<h2>");
        return "<h2>" + html_heads[1];
    }

    /**
     * The CSS from FontStyleHelper is built from the content and placed before it; the page loads
     * with an empty base URL, and the view is made visible afterwards.
     */
    void loadHtml(WebView html, String content) {
        html.loadDataWithBaseURL("",
                FontStyleHelper.getPhraseCss(this, content) + content,
                "text/html", "UTF-8", null);
        html.setVisibility(View.VISIBLE);
    }

    /**
     * Both text helpers make the label visible before setting text, so a label hidden for an
     * earlier card shows again.
     */
    void showTextResource(TextView label, int resource) {
        label.setVisibility(View.VISIBLE);
        label.setText(resource);
        TypefaceUtils.applyBoldTypeface(this, label);
    }

    private void showText(TextView label, String text) {
        label.setVisibility(View.VISIBLE);
        label.setText(text);
        TypefaceUtils.applyBoldTypeface(this, label);
    }

    /**
     * The user's text size setting is passed to the search as its theme argument; each request
     * uses a new OnlineSearcher and replies through ContentCallback.
     */
    private void fetchWordHtml(String hanyuWord, WebView html, TextView wordCardPrompt) {
        int theme = SettingsStore.getTextSize(this);
        OnlineSearcher webSearch = new OnlineSearcher();
        webSearch.search(this, hanyuWord, theme,
                new ContentCallback(html, wordCardPrompt));
    }

    /**
     * Fills a card from an online search. Both the request status and the result code must be 200
     * to render; a failed result shows the empty-content message and a failed request shows the
     * no-network message.
     */
    private class ContentCallback implements
            OnlineSearcher.OnSearchDetailListener {
        private WebView html;
        private TextView wordCardPrompt;

        public ContentCallback(WebView webview, TextView serverErrorLabel) {
            this.wordCardPrompt = serverErrorLabel;
            this.html = webview;
        }

        @Override
        public void onSearchDetail(int searchStatus, OnlineSearcher.SearchDetailResult result) {
            if (searchStatus == 200) {
                if (result.code == 200) {
                    result.content = stripBeforeHeading(result.content);
                    renderContent(html, result);
                } else {
                    showTextResource(wordCardPrompt,
                            R.string.study_card_null_content);
                }
            } else {
                showTextResource(wordCardPrompt,
                        R.string.study_card_null_content_not_netword);
            }
        }

        /**
         * Builds the page as header, then the trimmed content, then font-face CSS derived from the
         * content, and shows the web view.
         */
        private void renderContent(WebView webview, OnlineSearcher.SearchDetailResult result) {
            result.content = stripBeforeHeading(result.content);
            String html = result.header + result.content;
            html = html + FontStyleHelper.buildFontFaceCss(StudyActivity.this, result.content);
            webview.loadDataWithBaseURL("", html, "text/html", "UTF-8",
                    null);
            webview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when the Ciku package is ready and needs no update; loadCard uses it to pick
     * SenseLookup.
     */
    private boolean isLocalDictReady() {
        return CikuPackageState.getInstance().isReady()
                && !CikuPackageState.getInstance().needsUpdate();
    }

    /**
     * Same test for CizuLocalManager, used by loadCardFromRemote to choose PhraseLookup over the
     * online search.
     */
    private boolean isRemoteDictReady() {
        return CizuLocalManager.getInstance().isReady()
                && !CizuLocalManager.getInstance().needsUpdate();
    }

    /**
     * wordName is split on "#"; a single part is laid out with length 1, several parts each with
     * length equal to the part count, and a name of only "#" characters splits into nothing and is
     * just logged. The whole wordPinyin goes to every part.
     */
    private void buildCharacterViews(StudyPlanInfo plan, LinearLayout characterContainer) {
        String hanyuWord = plan.wordName;
        String pinyinSeq = plan.wordPinyin;
        String[] pys = hanyuWord.split("#");
        if (pys.length == 1) {
            addWordLayout(plan.wordName,
                    pinyinSeq, characterContainer, 1);
        } else if (pys.length > 1) {
            for (int i = 0; i < pys.length; i++) {
                addWordLayout(pys[i],
                        pinyinSeq, characterContainer, pys.length);
            }
        } else {
            LogUtils.logError(plan.wordName);
        }
    }

    /**
     * Lays out one word as cells of pinyin above character. The layout length is the larger of the
     * given length and the word's UTF-16 length, so "学习#读书" uses 2 for each part, while a
     * three-character part in a two-part name raises it to 3.
     */
    private void addWordLayout(final String hanyu,
                               String pinyinSeq, LinearLayout parent, int length) {
        if (length <= hanyu.length()) {
            length = hanyu.length();
        }
        boolean isWrapLayout = false;
        int length2 = hanyu.length();
        if (length2 == 0) {
            LogUtils.logEmpty();
        }
        int hanyuTextSize;
        int pinyinTextSize;
        int squareWidth;
        int buttonPaddingHorizontal;
        // Lengths 1 to 5 pick matching text sizes and split the card width into that many cells;
        // longer words keep the five-cell sizes and wrap. With cardWidth 948 and a 20-pixel
        // margin, length 4 gives (948 - 40) / 4 = 227 pixels per cell, while length 1 uses the
        // full 948.
        if (length == 1) {
            hanyuTextSize = resources
                    .getDimensionPixelSize(R.dimen.study_card_name_text_size_1);
            pinyinTextSize = resources
                    .getDimensionPixelSize(R.dimen.study_card_name_pinyin_text_size_1);
            squareWidth = cardWidth;
        } else if (length == 2) {
            hanyuTextSize = resources
                    .getDimensionPixelSize(R.dimen.study_card_name_text_size_2);
            pinyinTextSize = resources
                    .getDimensionPixelSize(R.dimen.study_card_name_pinyin_text_size_2);
            buttonPaddingHorizontal = resources
                    .getDimensionPixelSize(R.dimen.study_card_name_line_margin1);
            squareWidth = cardWidth / 2 - buttonPaddingHorizontal;
        } else if (length == 3) {
            hanyuTextSize = resources
                    .getDimensionPixelSize(R.dimen.study_card_name_text_size_3);
            pinyinTextSize = resources
                    .getDimensionPixelSize(R.dimen.study_card_name_pinyin_text_size_3);
            buttonPaddingHorizontal = resources
                    .getDimensionPixelSize(R.dimen.study_card_name_line_margin);
            squareWidth = (cardWidth - buttonPaddingHorizontal * 2) / 3;
        } else if (length == 4) {
            hanyuTextSize = resources
                    .getDimensionPixelSize(R.dimen.study_card_name_text_size_4);
            pinyinTextSize = resources
                    .getDimensionPixelSize(R.dimen.study_card_name_pinyin_text_size_4);
            buttonPaddingHorizontal = resources
                    .getDimensionPixelSize(R.dimen.study_card_name_line_margin);
            squareWidth = (cardWidth - buttonPaddingHorizontal * 2) / 4;
        } else if (length == 5) {
            hanyuTextSize = resources
                    .getDimensionPixelSize(R.dimen.study_card_name_text_size_5);
            pinyinTextSize = resources
                    .getDimensionPixelSize(R.dimen.study_card_name_pinyin_text_size_5);
            buttonPaddingHorizontal = resources
                    .getDimensionPixelSize(R.dimen.study_card_name_line_margin);
            squareWidth = (cardWidth - buttonPaddingHorizontal * 2) / 5;
        } else {
            isWrapLayout = true;
            hanyuTextSize = resources
                    .getDimensionPixelSize(R.dimen.study_card_name_text_size_5);
            pinyinTextSize = resources
                    .getDimensionPixelSize(R.dimen.study_card_name_pinyin_text_size_5);
            buttonPaddingHorizontal = resources
                    .getDimensionPixelSize(R.dimen.study_card_name_line_margin);
            squareWidth = (cardWidth - buttonPaddingHorizontal * 2) / 5;
        }
        // Pinyin tokens are split on single spaces; a pinyin row is added only when their count
        // equals the word's UTF-16 length, so "xue xi" labels 学习 but not a three-character part.
        String[] pys = pinyinSeq.split(" ");
        int square_text_color = resources.getColor(R.color.text_gray_333333);
        LinearLayout.LayoutParams ll_t_param = new LinearLayout.LayoutParams(
                squareWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams ll_h_param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ll_h_param.setMargins(0, 0, 0, resources
                .getDimensionPixelSize(R.dimen.study_card_name_text_bottom));

        if (isWrapLayout) {
            // Rows of five characters; a leading low surrogate is skipped here.
            int j = 0;
            int i = 0;
            while (i < length2) {
                if (Character.isLowSurrogate(hanyu.charAt(i))) {
                    i++;
                    if (i < length2) {
                        continue;
                    }
                    break;
                }
                // Each wrapped row is five cells wide, centred in the parent, and filled left to
                // right.
                LinearLayout parent2 = new LinearLayout(this);
                LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(
                        squareWidth * 5,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lineLayoutParams.gravity = Gravity.CENTER;
                parent2.setLayoutParams(lineLayoutParams);
                parent2.setGravity(Gravity.LEFT);
                parent2.setOrientation(LinearLayout.HORIZONTAL);

                for (int m = 0; m < 5; m++) {
                    // A supplementary character takes one cell: codePointAt at its high surrogate
                    // reads the whole character, and the following low surrogate is skipped here.
                    if (Character.isLowSurrogate(hanyu.charAt(i))) {
                        i++;
                        if (i >= length2) {
                            break;
                        }
                        continue;
                    }
                    LinearLayout hanying_layout = new LinearLayout(this);
                    hanying_layout.setLayoutParams(ll_t_param);
                    hanying_layout.setOrientation(LinearLayout.VERTICAL);

                    if (!TextUtils.isEmpty(pinyinSeq)
                            && length2 == pys.length) {
                        TextView pinyin = createTextView(pinyinTextSize,
                                square_text_color, ll_t_param, pys[j]);
                        hanying_layout.addView(pinyin);
                    }
                    TextView hanyu_tv = createTextView(hanyuTextSize,
                            square_text_color, ll_h_param,
                            GlobalUtils.codePointToString(hanyu
                                    .codePointAt(i)));
                    hanying_layout.addView(hanyu_tv);
                    parent2.addView(hanying_layout);
                    // j counts placed cells and indexes the pinyin tokens, while i advances over
                    // UTF-16 units.
                    j++;
                    i++;
                    if (i >= length2) {
                        break;
                    }
                }
                parent.addView(parent2);
            }
        } else {
            // A single row sized to squareWidth times the UTF-16 length, centred, with cells added
            // left to right.
            LinearLayout parent2 = new LinearLayout(this);
            LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(
                    squareWidth * length2,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lineLayoutParams.gravity = Gravity.CENTER;
            parent2.setLayoutParams(lineLayoutParams);
            parent2.setGravity(Gravity.LEFT);
            parent2.setOrientation(LinearLayout.HORIZONTAL);

            int j = 0;
            for (int i = 0; i < length2; i++) {
                if (Character.isLowSurrogate(hanyu.charAt(i))) {
                    if (i < length2) {
                        continue;
                    }
                    break;
                }
                LinearLayout hanying_layout = new LinearLayout(this);
                hanying_layout.setLayoutParams(ll_t_param);
                hanying_layout.setOrientation(LinearLayout.VERTICAL);

                if (!TextUtils.isEmpty(pinyinSeq) && length2 == pys.length) {
                    TextView pinyin = createTextView(pinyinTextSize,
                            square_text_color, ll_t_param, pys[j]);
                    hanying_layout.addView(pinyin);
                }
                TextView hanyu_tv = createTextView(hanyuTextSize,
                        square_text_color, ll_h_param,
                        GlobalUtils.codePointToString(hanyu.codePointAt(i)));
                hanying_layout.addView(hanyu_tv);
                parent2.addView(hanying_layout);
                j++;
            }
            parent.addView(parent2);
        }
    }

    /**
     * Creates one centred cell label with a pixel text size and the app typeface, then sets its
     * colour.
     */
    private TextView createTextView(int textSize, int color, LinearLayout.LayoutParams param,
                                    String text) {
        TextView t1 = new TextView(this);
        t1.setLayoutParams(param);
        t1.setGravity(Gravity.CENTER);
        t1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        t1.setText(text);
        TypefaceUtils.applyTypeface(this, t1);
        t1.setTextColor(color);
        return t1;
    }

    /**
     * Only token 56, the plan request from onCreate, is handled. A non-empty list binds the
     * adapter, sets the step to 1 and fills the count label; an empty or null result is only
     * logged and the deck stays unbound.
     */
    @Override
    public void onResult(int token, Object result) {
        switch (token) {
            case 56:
                plans = (List<StudyPlanInfo>) result;
                if (plans != null && plans.size() > 0) {
                    swipeCards.setAdapter(cardAdapter);
                    currentStep = 1;
                    String countStr = String.format(getResources().getString(
                            R.string.study_card_count_text), plans.size());
                    countText.setText(countStr);
                    stepText.setText("" + currentStep);
                    TypefaceUtils.applyBoldTypeface(this, countText, stepText);
                } else {
                    LogUtils.logEmpty();
                }
                break;
            default:
                LogUtils.logError(token);
                break;
        }
    }
    /**
     * Set when a word button opens a word and cleared in onResume; it keeps repeated taps from
     * opening the word twice.
     */
    boolean isOpeningWord;
}
