/*
 * Screen for composing or editing a moment card, which holds one character with its pinyin, a
 * comment, a signature, a date and a draft, private or public type. onCreate reads the mode from
 * the intent. In edit mode it also reads the id, word id and model. It then renders the shared
 * CardInfo `moment`, which every click, dialog and lookup handler changes before calling
 * refreshViews again. Entering a character, or opening in edit mode, requests its readings as task
 * 50, and the result fills pinyinOptions. Saving either submits through MomentHttpAsyncHelper or
 * writes a local draft through AsyncDictDatabase, and each completion path sets a result carrying
 * the type and finishes.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.provider.AsyncDictBase;
import com.kk.dict.provider.AsyncDictDatabase;
import com.kk.dict.provider.MomentDao;
import com.kk.dict.request.DataRequester;
import com.kk.dict.request.TaskExecutor;
import com.kk.dict.chardb.CharQuery;
import com.kk.dict.stats.Analytics;
import com.kk.dict.user.account.UserManager;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.MomentHttpAsyncHelper;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.MomentEditDialog;
import com.kk.dict.view.model.CardInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements the click, task-result, database, HTTP and dialog callback interfaces so the activity
 * itself receives every event and answer it starts.
 */
public class MomentEditOnlineActivity extends BaseActivity implements View.OnClickListener, TaskExecutor.ResultCallback,
		AsyncDictBase.DataCallback, MomentHttpAsyncHelper.OnHttpRequestListener, MomentEditDialog.EditCallback {
	
	/**
	 * Joins comment and signature into the single comment column of a local record, for example
	 * "hello#&#&Ann", and only when the signature is non-empty.
	 */
	public static final String FIELD_SEPARATOR = "#&#&";
	/**
	 * Wraps the signature for display, so "Ann" is shown as "---- Ann ----".
	 */
	public static final String COMMENT_SEPARATOR = "----";
	
	/**
	 * Mode extra read in onCreate; when it is absent the screen behaves as MODE_NEW.
	 */
	public static final String MODE_KEY = "mode";
	public static final int MODE_NEW = 1;
	public static final int MODE_EDIT = 2;
	
	/**
	 * Request code for the login activity, matched in onActivityResult.
	 */
	public static final int LOGIN_REQUEST_CODE = 10;
	
	public static final String MOMENT_EXTRA = "moment";
	
	/**
	 * Type values stored on the moment; the spinner click cycles through them, and only non-draft
	 * types require login before saving.
	 */
	public static final int TYPE_DRAFT = -1;
	public static final int TYPE_PRIVATE = 0;
	public static final int TYPE_PUBLIC = 1;
	
	private static final String LOG_TAG = "MomentEdit";
	private static final String FONT_PATH = "font/font_ruikt.ttf";
	
	/**
	 * Preference file and key for a flag that reads as true until markFirstShown writes false.
	 */
	private static final String INDICATOR_PREFS = "type_indicator";
	private static final String KEY_FIRST = "first";
	
	ImageView pinyinSwitch;
	
	/**
	 * Buttons and views
	 */
	private Button backButton;
	private Button shareButton;
	private TextView shareWord;
	private TextView shareWordHint;
	private TextView shareTime;
	private TextView sharePinyin;
	private LinearLayout shareCommentAdd;
	private TextView shareComment;
	private TextView shareSignature;
	private LinearLayout spinnerGroup;
	private TextView spinnerText;
	
	/**
	 * Edit views
	 */
	private EditText wordEdit;
	private FrameLayout wordGroup;
	private FrameLayout commentGroup;
	
	/**
	 * Listeners
	 */
	private WordTextWatcher wordWatcher;
	private InputMethodManager inputMethodManager;
	
	/**
	 * Data model
	 */
	CardInfo moment;
	/**
	 * Set only in edit mode: momentId defaults to -1 when the extra is missing, and wordId is
	 * passed to updateMoment.
	 */
	private int momentId;
	private String wordId;
	private MomentDao.Moment dbRecord;
	
	/**
	 * Misc
	 */
	private Context appContext;
	private int editMode;
	/**
	 * Stays null until a task-50 lookup returns; pinyinIndex selects the reading shown and saved.
	 */
	private String[] pinyinOptions;
	private int pinyinIndex;
    /**
     * Filled by createFilters with the Chinese-character filter and a one-character length limit.
     */
    private InputFilter[] filters = new InputFilter[2];

	private MomentEditDialog commentDialog;
	private IndicatorHelper indicatorHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moment_edit_layout);
		appContext = getApplicationContext();
		// Get mode
		editMode = getIntent().getIntExtra(MODE_KEY, MODE_NEW);
		initViews();
		// Get data
		if (editMode == MODE_EDIT) {
			momentId = getIntent().getIntExtra("id", -1);
			wordId = getIntent().getStringExtra("wid");
			// In edit mode the card model travels as a Serializable extra under "model"; a missing
			// model falls back to an empty CardInfo below.
			moment = (CardInfo) getIntent().getExtras().getSerializable("model");
		}
		if(moment == null) {
			moment = new CardInfo();
		}
		// A time of 0 means the card has no date yet, so the current time is used for display.
		if (moment.getTime() == 0) {
			// No time set yet
			moment.setTime(System.currentTimeMillis());
		}
		if (editMode == MODE_NEW) {
			// New moments start as type 1, TYPE_PUBLIC.
			moment.setType(1);
		}
		// Refresh views
		refreshViews(moment);
		if (editMode == MODE_EDIT) {
			// Looks up the readings of the existing word so the pinyin switch can offer all of
			// them; the answer arrives in onResult under task 50.
			DataRequester.getInstance().requestWordList(
					50, moment.getWord(), 2080L, this);
		}
		// Misc
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	/*********************************
	 * 
	 * Private methods for inits
	 * 
	 ********************************/
	
	private void initViews() {
		wordGroup = (FrameLayout) findViewById(R.id.moment_edit_word_container);
		backButton = (Button) findViewById(R.id.moment_edit_back);
		shareButton = (Button) findViewById(R.id.moment_edit_save);
		shareTime = (TextView) findViewById(R.id.moment_edit_time);
		sharePinyin = (TextView) findViewById(R.id.moment_edit_pinyin);
		pinyinSwitch = (ImageView) findViewById(R.id.moment_edit_pinyin_switch);
		wordEdit = (EditText) findViewById(R.id.moment_edit_word);
		shareWord = (TextView) findViewById(R.id.moment_edit_word_result);
		shareWordHint = (TextView) findViewById(R.id.moment_edit_word_indicator);
		commentGroup = (FrameLayout) findViewById(R.id.moment_edit_add_comment);
		shareCommentAdd = (LinearLayout) findViewById(R.id.moment_edit_comment_add);
		shareComment = (TextView) findViewById(R.id.moment_edit_comment);
		shareSignature = (TextView) findViewById(R.id.moment_edit_signed);
		spinnerGroup = (LinearLayout) findViewById(R.id.moment_edit_spinner);
		spinnerText = (TextView) findViewById(R.id.moment_edit_type);
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		pinyinSwitch.setOnClickListener(this);
		shareWordHint.setOnClickListener(this);
		commentGroup.setOnClickListener(this);
		wordGroup.setOnTouchListener(new EditTouchListener());
		spinnerGroup.setOnClickListener(this);

		// Kept hidden until refreshViews has pinyin to show.
		sharePinyin.setVisibility(View.INVISIBLE);
		pinyinSwitch.setVisibility(View.INVISIBLE);
		
		// Word input
		wordWatcher = new WordTextWatcher();
		wordEdit.setTypeface(createTypeface());
		wordEdit.addTextChangedListener(wordWatcher);
		// Limits the editor to one character that passes the Chinese-character filter.
		wordEdit.setFilters(createFilters());
		wordEdit.setOnFocusChangeListener(new MomentEditOnlineFocusListener(this));
		shareWord.setTypeface(createTypeface());
		
		// Time settings
		String format = new String("M月d日" );
		// Initial date text in month/day form; refreshViews later replaces it with the moment's
		// own time.
		shareTime.setText(GlobalUtils.formatDateWithPattern(System.currentTimeMillis(), format));
	}
	
	/********************************
	 * 
	 * Overriden click handlers
	 * 
	 ********************************/
	
	@Override
	public void onClick(View view) {
		if (view.equals(backButton)) {
			goBack();
		} else if (view.equals(shareButton)) {
			// Private and public moments need a login first; drafts skip this check. After login
			// the user must tap save again, because onActivityResult only reacts to cancellation.
			if(!isLoggedIn(appContext) &&
					(moment.getType()==TYPE_PRIVATE || moment.getType()==TYPE_PUBLIC)){
				Intent i = new Intent(this.appContext,
						ThirdPartyLoginActivity.class);
				i.putExtra("moment", true);
				startActivityForResult(i, LOGIN_REQUEST_CODE);
			}else{
				Analytics.onEvent(this, "moments_edit_save");
				// Submits online only when the network is up, the user is logged in and the type
				// is not draft; otherwise the moment goes to saveLocal, which turns it into a
				// draft.
				if(NetworkUtils.isNetworkAvailable(appContext) && 
						isLoggedIn(appContext) &&
						moment.getType()!=TYPE_DRAFT) {
					submitOnline();
				} else {
					saveLocal();
				}
			}
		} else if (view.equals(pinyinSwitch)) {
			// Switch pinyin optioins
			if (pinyinOptions.length > 1) {
				switchPinyin();
			}
		} else if (view.equals(shareWordHint) || view.equals(shareWord)) {
			setWordMode(true);
		}else if (view.equals(commentGroup)) {
			MomentEditDialog dialog = new MomentEditDialog(this, moment);
			dialog.setCallback(this);
			dialog.show();
		}else if (view.equals(spinnerGroup)) {
			// Cycle draft -> public -> private -> draft
			if(moment.getType()==TYPE_DRAFT){
				moment.setType(TYPE_PUBLIC);
				Analytics.onEvent(appContext, "moment_edit_online_popup_public_click");
			}else if(moment.getType()==TYPE_PUBLIC){
				moment.setType(TYPE_PRIVATE);
				Analytics.onEvent(appContext, "moment_edit_online_popup_private_click");
			}else{
				moment.setType(TYPE_DRAFT);
			}
			refreshViews(moment);
			Analytics.onEvent(appContext, "moment_edit_online_type_click");
		}
	}
	
	@Override
	public void onResult(int taskId, Object result) {
		// Task 50 is the pinyin lookup and task 67 is completion of the local insert started in
		// saveLocal.
		switch(taskId) {
			case 50:
				ArrayList<CharQuery.CharRecord> list = null;
				if (result != null) {
					list = (ArrayList<CharQuery.CharRecord>) result;
					if (list.size() > 0) {
						CharQuery.CharRecord record = list.get(0);
						// Readings arrive joined by '#'; "a#b" gives two options, and the first is
						// selected and written to the moment.
						pinyinOptions = record.pinyin.split("#");
						pinyinIndex = 0;
						moment.setPinyin(pinyinOptions[pinyinIndex]);
						refreshViews(moment);
					}
				}
				break;
				
			case 67:
				Intent intent = new Intent();
				// The "mode" result extra carries the moment type; after a local save it is
				// TYPE_DRAFT.
				intent.putExtra("mode", moment.getType());
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
	
			default:
		}
	}
	
	@Override
	public void onHttpRequestResult(int taskId, int errorId, Object result) {
		// Branches on errorId, not taskId: 11 finishes at once, and 5 carries a JSON response
		// string.
		switch(errorId) {
			case 11:
				Intent intent = new Intent();
				intent.putExtra("mode", moment.getType());
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			case 5:	
				String returnMessage = (String) result;
				JSONObject  jsonObject;
				try {
					jsonObject = new JSONObject(returnMessage);
					// A status of -304 adds a login toast; any parsed status still finishes with a
					// result, while a parse failure leaves the screen open.
					int code = Integer.valueOf(jsonObject.getInt("status"));
					jsonObject.getString("message");
					if(code == -304){
						Toast.makeText(appContext, R.string.moment_login_prompt,
								Toast.LENGTH_SHORT).show();
					}
					intent = new Intent();
					intent.putExtra("mode", moment.getType());
					setResult(Activity.RESULT_OK, intent);
					finish();
				} catch (Exception e) {
					break;
				}
				break;
			default:
				break;
		}
	}

	/*******************************
	 * Comment dialog callbacks
	 ******************************/
	@Override
	public void onSubmit(String comment, String signature) {
		// Stores the dialog's text on the moment and re-renders so the comment and signature
		// appear.
		moment.setComment(comment);
		moment.setSignature(signature);
		refreshViews(moment);
	}
	
	@Override
	public void onBack() {
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		   case LOGIN_REQUEST_CODE:
			   // Only cancellation is reported; a successful login does not resubmit.
			   if(resultCode==Activity.RESULT_CANCELED){
				   Toast.makeText(appContext, R.string.kkdict_login_cancle, Toast.LENGTH_LONG).show();
			   }
			   break;
		}
	}

	/**
	 * Maps state 1 to public and anything else to private. Unlike the save button, it has no login
	 * gate here and falls back to saveLocal when offline or logged out.
	 */
	final void saveMoment(CardInfo moment) {
		// state 1: publish it (public), 0: keep it to myself (private)
		moment.setType(moment.getState() == 1 ? TYPE_PUBLIC : TYPE_PRIVATE);
		refreshViews(moment);
		if (NetworkUtils.isNetworkAvailable(appContext) && isLoggedIn(appContext)) {
			submitOnline();
		} else {
			saveLocal();
		}
	}

	private void saveLocal() {
		// Saves only when word and comment are present and a pinyin lookup has returned; otherwise
		// nothing is written.
		if (!validateInput() && pinyinOptions != null) {
			MomentDao.Moment record = new MomentDao.Moment();
			record.word = moment.getWord();
			// The type is forced to draft before it is copied into the record, so every local
			// record is a draft.
			moment.setType(TYPE_DRAFT);
			if(moment.getSignature()==null || TextUtils.isEmpty(moment.getSignature())) {
				record.comment = moment.getComment();
			}else {				
				record.comment = moment.getComment() + FIELD_SEPARATOR + moment.getSignature();
			}
			// Stores the reading currently selected by switchPinyin.
			record.pinyin = pinyinOptions[pinyinIndex];
			// Remote related
			record.timeCreate = System.currentTimeMillis();
			record.type = moment.getType();
			// Database related
			if (editMode == MODE_EDIT) {
				// In edit mode, task 69 fetches the existing row by momentId before the insert
				// below.
				AsyncDictDatabase.getInstance(this).getItem(69, this,
						momentId, this);
			}
			// Task 67 insert; its completion in onResult returns the result and finishes the
			// screen.
			AsyncDictDatabase.getInstance(this).getItemUri(67, appContext,
					record, this);
		}
	}
	
	private void submitOnline() {		
		if (!validateInput()) {
			if(pinyinOptions != null){
				// Copies the selected reading into the moment, because switchPinyin only changes
				// the label.
				moment.setPinyin(pinyinOptions[pinyinIndex]);
			}
			// Edits update by wordId; new moments are published.
			if (editMode == MODE_EDIT) {
				MomentHttpAsyncHelper
				.getInstance(this)
				.updateMoment(moment, wordId, this);
			} else {
				MomentHttpAsyncHelper
				.getInstance(this)
				.publishMoment(moment, this);
			}
		}
	}
	
	private void goBack() {
		finish();
	}
	
	// Returns true when the input is incomplete
	private boolean validateInput() {
		boolean invalid = true;
		if (moment.getWord() == null || moment.getWord().isEmpty()) {
			Toast.makeText(appContext, R.string.moment_edit_toast_for_word, Toast.LENGTH_SHORT).show();
		} else if (moment.getComment() != null && !moment.getComment().isEmpty()) {
			invalid = false;
		} else {
			Toast.makeText(appContext, R.string.moment_edit_toast_for_comment, Toast.LENGTH_SHORT).show();
		}
		return invalid;
	}
	
	/**
	 * Cycles with wrap-around: with three readings the index goes 0, 1, 2, 0. Only the label
	 * changes here.
	 */
	private void switchPinyin() {
		if (pinyinIndex < pinyinOptions.length - 1) {
			sharePinyin.setText(pinyinOptions[++pinyinIndex]);
		} else {
			pinyinIndex = 0;
			sharePinyin.setText(pinyinOptions[pinyinIndex]);
		}
	}
	
	/**
	 * Word, date and pinyin are read from the field `moment`, while comment, signature and type
	 * come from the argument. Re-rendering also hides the editor and leaves word mode.
	 */
	private void refreshViews(CardInfo model) {
		// Data transferred
		if(model != null) {
			
			wordEdit.setVisibility(View.GONE);
			if (moment.getWord()==null || moment.getWord().isEmpty()){
				shareWord.setVisibility(View.GONE);
				shareWordHint.setVisibility(View.VISIBLE);
			} else {
				shareWord.setText(moment.getWord());
				shareWord.setVisibility(View.VISIBLE);
				shareWordHint.setVisibility(View.GONE);
			}
			
			if (!TextUtils.isEmpty(model.getComment())) {
				shareComment.setText(model.getComment());
				shareCommentAdd.setVisibility(View.GONE);
				shareComment.setVisibility(View.VISIBLE);
			} else {
				shareCommentAdd.setVisibility(View.VISIBLE);
				shareComment.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(model.getSignature())) {
			StringBuilder sb = new StringBuilder();
			sb.append(COMMENT_SEPARATOR).append(" ");
			sb.append(model.getSignature());
			sb.append(" ").append(COMMENT_SEPARATOR);
			shareSignature.setText(sb.toString());
			}else {
				shareSignature.setText("");
			}
			// Time
			String format = new String("M月d日" );
			// Uses the field's time unless it is zero, then the model's time.
			if(moment == null || moment.getTime() == 0){
				shareTime.setText(GlobalUtils.formatDateWithPattern(model.getTime(), format));
			}else {
				shareTime.setText(GlobalUtils.formatDateWithPattern(moment.getTime(), format));
			}
			
			if (model.getType() == TYPE_PUBLIC) {
				spinnerText.setText(R.string.moment_edit_type_public);
			} else if(model.getType() == TYPE_PRIVATE) {
				spinnerText.setText(R.string.moment_edit_type_private);
			} else {
				spinnerText.setText(R.string.moment_type_draft);			
			}
			
			// Pinyin
			sharePinyin.setText(moment.getPinyin());
			sharePinyin.setVisibility(View.VISIBLE);
			// The switch icon appears only when more than one reading exists.
			if(pinyinOptions == null || pinyinOptions.length == 1) {
				pinyinSwitch.setVisibility(View.INVISIBLE);
			} else {
				pinyinSwitch.setVisibility(View.VISIBLE);
			}
		}
	}
	    
	/**
	 * True shows the editor and focuses it; false shows the entered word, or the hint when the
	 * word is empty.
	 */
	private void setWordMode(boolean isWordMode) {
		if (isWordMode) {
			shareWordHint.setVisibility(View.GONE);
			wordEdit.setVisibility(View.VISIBLE);
			shareWord.setVisibility(View.GONE);
			wordEdit.requestFocus();
			return;
		} else {
			wordEdit.setVisibility(View.GONE);
			if (moment.getWord()==null || moment.getWord().isEmpty()){
				shareWord.setVisibility(View.GONE);
				shareWordHint.setVisibility(View.VISIBLE);
			} else {
				shareWord.setText(moment.getWord());
				shareWord.setVisibility(View.VISIBLE);
				shareWordHint.setVisibility(View.GONE);
			}
			return;
		}
	}
	
	private Typeface createTypeface() {
		AssetManager am = this.getAssets();
		Typeface typeFace = Typeface.createFromAsset(am, FONT_PATH);
		return typeFace;
	}
	
	/**
	 * Both hooks have empty bodies, so calling them has no effect.
	 */
	private class IndicatorHelper {
	
		public void onShow() {
		}

		public void onDismiss() {
		}
		
	}

	/**
	 * Custom listener for text changes
	 *
	 */
	private class WordTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			Log.d("MomentEdit", "afterTextChanged: " + s.toString());
			// An empty text clears the word. A text that is exactly one character in the CJK range
			// U+4E00 to U+9FA5 becomes the word and starts a lookup. Any other text leaves the
			// moment's word unchanged.
			if("".equals(s.toString())) {
				moment.setWord(s.toString());
			}else if(s.toString().matches("[\\u4e00-\\u9fa5]") && !TextUtils.isEmpty(s.toString())){
				// A single Chinese character: look up its pinyin
				moment.setWord(s.toString());
				DataRequester.getInstance().requestWordList(
						50, moment.getWord(), 2080L, MomentEditOnlineActivity.this);
			}
			
		}
		
	}
	
	/**
	 * Handler for background touch
	 */
	private class EditTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touching the word area toggles the mode: a focused editor closes and hides the
			// keyboard, otherwise the editor opens with the keyboard. Returning false lets the
			// touch continue to other handlers.
			if(wordEdit.hasFocus()){
				setWordMode(false);
				hideKeyboard();
			}else{
				setWordMode(true);
				wordEdit.requestFocus();
				showKeyboard();
			}
			return false;
		}
		
	}
	
	final void showKeyboard() {
		// Sets the window's soft input mode so the keyboard stays visible, then shows it for the
		// editor.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		inputMethodManager.showSoftInput(wordEdit,
				InputMethodManager.SHOW_FORCED);
	}

	final void hideKeyboard() {
		// Focus is cleared first so the next touch sees no focus and reopens the editor.
		wordEdit.clearFocus();
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		inputMethodManager.hideSoftInputFromWindow(wordEdit
				.getWindowToken(), 0);
	}
	
	private InputFilter[] createFilters() {
        // Refills the same two array slots on each call rather than creating a new array.
        filters[0] = new MomentEditOnlineChineseInputFilter(this);
        filters[1] = new InputFilter.LengthFilter(1);
        return filters;
	}
	
	private boolean isFirstLaunch() {
		SharedPreferences prefs = appContext.getSharedPreferences(
				INDICATOR_PREFS, Context.MODE_PRIVATE);
		// Reads true while the key has never been written.
		boolean isFirst = prefs.getBoolean(KEY_FIRST, true);
		return isFirst;
	}
	
	final void markFirstShown() {
		SharedPreferences prefs = appContext.getSharedPreferences(
				INDICATOR_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_FIRST, false);
		// commit writes the change synchronously.
		editor.commit();
	}
	
	/**
	 * Show type changing dialog
	 */
	private void showTypeDialog() {
		// The confirm button is labelled public and the cancel button private; the two listeners
		// receive the dialog so they can act on the choice.
		ConfirmDialog dialog = new ConfirmDialog(this, appContext
				.getResources().getString(R.string.moment_edit_prompt_title));
		dialog.setDescription(R.string.moment_edit_prompt_description);
		dialog.setConfirmText(R.string.moment_edit_type_public);
		dialog.setCancelText(R.string.moment_edit_type_private);
		dialog.setConfirmListener(new MomentEditOnlinePublishListener(this, dialog));
		dialog.setCancelListener(new MomentEditOnlineDraftListener(this, dialog));
		dialog.showDialog();
	}
	
	protected boolean isLoggedIn(Context appContext) {
		UserManager userManager = UserManager.getInstance();
		// Counts as logged in when the stored user token is non-empty; this gates the login prompt
		// and online submission.
		return !TextUtils.isEmpty(userManager.getUserInfo(appContext).token);
	}
}
