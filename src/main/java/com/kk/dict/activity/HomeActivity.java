/*
 * Runs the app's main screen: three tabs (dictionary, discover, mine) that are shown or hidden by
 * the bottom buttons, with the root background painted from the selected skin. On create it picks
 * the first tab from an intent extra and registers app-wide lifecycle callbacks that raise a
 * notification when the app leaves the foreground. It then reads an online share-event URL,
 * registers a local receiver for login and share results, and resolves the skin to inflate the
 * dictionary layout, open any style dialog and set the background. Skins are built-in resources
 * (type 0), downloads tracked in a retry dialog (type 1) or local custom images (type 2), and a
 * failed skin falls back to skin 2 and saves that choice. Download and upload results return
 * through onResult under codes 11000 and 10010, and onDestroy releases what onCreate registered.
 */
package com.kk.dict.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.provider.StyleProvider;
import com.kk.dict.provider.StyleProvider.CustomStyle;
import com.kk.dict.provider.StyleProvider.DownloadableStyle;
import com.kk.dict.provider.StyleProvider.StyleRecord;
import com.kk.dict.service.NotificationHelper;
import com.kk.dict.user.AsyncAgent;
import com.kk.dict.user.SkinDownloadAgent;
import com.kk.dict.user.sync.DictSyncManager;
import com.kk.dict.utils.AppInfoHelper;
import com.kk.dict.utils.BitmapUtil;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.ShareHelper;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.utils.share.ShareListener;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.HomeCardListView;
import com.kk.dict.view.HomeDictView;
import com.kk.dict.view.HomeFoundView;
import com.kk.dict.view.HomeMineView;
import com.kk.dict.view.LoadingDialog;
import com.kk.dict.view.ShareDialog;
import com.kk.dict.view.SkinDownloadDialog;
import com.kk.dict.view.SkinTipDialog;
import com.kk.dict.view.StyleChoiceDialog;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HomeActivity extends BaseActivity implements View.OnClickListener, AsyncAgent.Callback{
	
	public static final String TAG_PREFIX = "HomeActivity_";

	/**
	 * The three KEY_ constants are read by loadSkinState from saved state or, on a fresh start,
	 * from the launching intent's extras.
	 */
	public static final String	KEY_MAKE_STYLE		= "make_style";

	public static final String	KEY_PREVIEW_STYLE	= "preview_style";

	public static final String	KEY_SKIN_ID			= "skin_id";

	private static final String	GO_DICT_VALUE		= "go_dict";

	private static final String	GO_FOUND_VALUE		= "go_found";

	private static final String	GO_MINE_VALUE		= "go_mine";
	
	private static final String	CARD_FIRST_KEY		= "card_first";

	private static final String	SHARE_PREFS_NAME	= "share";

	/**
	 * Request code checked in onActivityResult for the gallery image chosen as a custom skin
	 * background.
	 */
	private static final int	REQUEST_PICK_IMAGE	= 10000;
	
	private LoadingDialog uploadingDialog;

	HomeDictView				dictView;

	private LinearLayout		cardFirstPrompt;

	private TextView			cardFirstCancel;

	private TextView			cardFirstConfirm;

	private HomeFoundView		foundView;

	private HomeMineView		mineView;

	private TextView			dictButton;

	private TextView			foundButton;

	private TextView			mineButton;

	private RelativeLayout		rootLayout;

	/**
	 * Set by the lifecycle callbacks: true after any activity of the app pauses, false after any
	 * resumes.
	 */
	private boolean				paused;

	/**
	 * Time of the last back press that showed the exit hint, in milliseconds, compared in
	 * onBackPressed.
	 */
	private long				lastBackPressTime;

	/**
	 * Decoded skin image currently drawn behind rootLayout; onDestroy recycles it if it is still
	 * alive.
	 */
	Bitmap						backgroundBitmap;

	/**
	 * Skin resolved in loadSkinState; its type and id drive the layout choice, the dialogs and the
	 * background.
	 */
	StyleRecord					skinConfig;

	/**
	 * Set in onDestroy and cleared in showUploadDialog; onResult only opens the share dialog for
	 * an upload while it is false.
	 */
	boolean						destroyed;

	private LifecycleCallbacks	lifecycleCallbacks;

	private SkinDownloadDialog				loadingDialog;

	String			skinName;

	private LoginShareReceiver	loginShareReceiver;

	private ShareListener		shareListener	= new HomeDialogCallback(this);

	private HomeCardListView	cardListView;

	/**
	 * Online event URL with "?share=1" appended, or empty when no value is configured;
	 * openShareEvent does nothing while it is empty.
	 */
	private String	shareUrl;

	/**
	 * True while the dictionary tab is selected; onResume passes it to setDarkStatusBar.
	 */
	private boolean	homeSelected;
	
	/**
	 * True only when the built-in skin with id 1 inflated the plain home_dict layout; it
	 * suppresses the card-first prompt.
	 */
	private boolean	dictLayoutSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		rootLayout = (RelativeLayout) findViewById(R.id.root_main);
		dictView = (HomeDictView) findViewById(R.id.home_dict_view);
		foundView = (HomeFoundView) findViewById(R.id.home_found_view);
		mineView = (HomeMineView) findViewById(R.id.home_mine_view);
		dictButton = (TextView) findViewById(R.id.home_dict_button);
		foundButton = (TextView) findViewById(R.id.home_found_button);
		mineButton = (TextView) findViewById(R.id.home_mine_button);
		cardFirstPrompt = (LinearLayout) findViewById(R.id.home_card_first_prompt);
		cardFirstCancel = (TextView) findViewById(R.id.home_card_first_cancle);
		cardFirstConfirm = (TextView) findViewById(R.id.home_card_first_confirm);

		dictButton.setOnClickListener(this);
		foundButton.setOnClickListener(this);
		mineButton.setOnClickListener(this);

		// The tab must be chosen before the skin is loaded; loadSkinState later needs the views
		// found above.
		selectInitialTab();

		registerLifecycleCallbacks();

		loadShareConfig();

		registerShareReceiver();

		loadSkinState(savedInstanceState);
		homeSelected = true;

		cardFirstPrompt.setVisibility(View.GONE);
		// This check has to come after loadSkinState, because applyThemeLayout sets
		// dictLayoutSelected, which it reads. The pref is then written false, so the prompt runs
		// at most once per install.
		if (shouldShowCardFirst()) {
			markCardFirstShown();
			dictView.refreshState();
		}
	}

	private void updateTabs() {
		TypefaceUtils.applyBoldTypeface(this, dictButton, foundButton, mineButton);
	}

	@Override
	protected void onResume() {
		// The status bar mode is set before super.onResume, from the tab that was selected when
		// the screen was left.
		super.setDarkStatusBar(homeSelected);
		super.onResume();
		updateTabs();
		dictView.refreshState();
		mineView.refreshUserInfo();

		foundView.applyTextStyles();

		// Looked up on every resume so that onDestroy can unregister the card list's network
		// receiver.
		cardListView = (HomeCardListView) dictView.findViewById(R.id.card_container);
		if (shouldShowCardFirst()) {
			cardListView.setInfoDisplay(false);
			cardListView.setMomentDisplay(false);
		}
		Analytics.onEvent(this, "main_resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		// Everything registered or decoded in onCreate or during use is released here; the
		// lifecycle callbacks are removed only under the same API check that added them.
		if (loginShareReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(loginShareReceiver);
		}
		if (cardListView != null) {
			cardListView.unregisterNetworkReceiver();
		}
		foundView.unregisterNetworkReceiver();
		foundView.release();
		dictView.release();
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
				&& lifecycleCallbacks != null) {
			getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
		}
		destroyed = true;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the image-pick request is handled here; every other request code goes to the mine
		// tab.
		if (requestCode == REQUEST_PICK_IMAGE) {
			if (resultCode == RESULT_OK) {
				// The content URI is turned into a file path. An empty path, or a file that cannot
				// be decoded, shows the same error toast.
				String path = GlobalUtils.getFilePathFromUri(this, data.getData());
				if (TextUtils.isEmpty(path)) {
					Toast.makeText(this, R.string.style_pic_error, Toast.LENGTH_SHORT).show();
				} else {
					backgroundBitmap = BitmapUtil.decodeScaled(path, 720, 1280, Bitmap.Config.RGB_565);
					if(backgroundBitmap != null){
						// On success the picked image becomes the preview background at once, and
						// the skin setting entry is hidden while the preview dialog for that file
						// is open.
						rootLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
						dictView.setSkinSettingVisible(false);
						dictView.setMainTitleName(skinName);
						showPicPreviewDialog(path);						
					}else{
						Toast.makeText(this, R.string.style_pic_error, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}else{
			mineView.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Saved state wins over the intent. Both are read with defaults false, false and 0, and
	 * onSaveInstanceState always writes those defaults, so a recreated activity opens no style
	 * dialog and uses the stored main skin.
	 */
	private void loadSkinState(Bundle savedInstanceState) {
		boolean makeStyle;
		boolean previewStyle;
		int skinId;
		if (savedInstanceState != null) {
			makeStyle = savedInstanceState.getBoolean(KEY_MAKE_STYLE, false);
			previewStyle = savedInstanceState.getBoolean(KEY_PREVIEW_STYLE, false);
			skinId = savedInstanceState.getInt(KEY_SKIN_ID, 0);
		} else {
			makeStyle = getIntent().getBooleanExtra(KEY_MAKE_STYLE, false);
			previewStyle = getIntent().getBooleanExtra(KEY_PREVIEW_STYLE, false);
			skinId = getIntent().getIntExtra(KEY_SKIN_ID, 0);
		}
		// A skin id of 0 means none was requested, so the stored main skin is used.
		if (skinId == 0) {
			skinId = SettingsStore.getMainSkin(this);
		}
		skinConfig = StyleProvider.getStyle(this, skinId);
		// A style with no data gets its stored path cleared, and skin 2 becomes the saved main
		// skin and the current config. For example, a requested id 9 with null data ends up
		// showing skin 2.
		if (skinConfig.data == null) {
			rootLayout.setBackgroundResource(R.drawable.home_dict_bg_1);
			StyleProvider.updateStylePath(this, skinId, "");
			SettingsStore.setMainSkin(this, 2);
			skinConfig = StyleProvider.getStyle(this, 2);
		}

		// The layout is inflated first, then the style dialog is chosen, and only then is the
		// background applied.
		applyThemeLayout();

		applyStyleSetting(previewStyle, makeStyle);

		applySkin();
	}

	private void selectInitialTab() {
		String where = "";
		// A failed extra read leaves where as the empty string; the default dictionary tab then
		// applies.
		try {
			where = getIntent().getStringExtra("where");
		} catch (Exception e) {
		}

		if (!TextUtils.isEmpty(where) && where.equals(GO_FOUND_VALUE)) {// 跳转至“发现”
			foundView.setVisibility(View.VISIBLE);
			dictView.setVisibility(View.GONE);
			mineView.setVisibility(View.GONE);
			foundButton.setSelected(true);
			dictButton.setSelected(false);
			mineButton.setSelected(false);
		} else if (!TextUtils.isEmpty(where) && where.equals(GO_MINE_VALUE)) {
			mineView.setVisibility(View.VISIBLE);
			foundView.setVisibility(View.GONE);
			dictView.setVisibility(View.GONE);
			mineButton.setSelected(true);
			foundButton.setSelected(false);
			dictButton.setSelected(false);
		} else {// 默认为“查词”tab
			dictView.setVisibility(View.VISIBLE);
			foundView.setVisibility(View.GONE);
			mineView.setVisibility(View.GONE);
			dictButton.setSelected(true);
			foundButton.setSelected(false);
			mineButton.setSelected(false);
		}
	}

	private void loadShareConfig() {
		// The config key is built from the channel name: a channel "abc" reads the parameter
		// "event_abc_8_2".
		String configKey = "event_" + GlobalUtils.getChannel(this) + "_8_2";
		shareUrl = OnlineConfigAgent.getInstance().getConfigParams(this, configKey);
		if (!TextUtils.isEmpty(shareUrl)) {
			shareUrl = shareUrl + "?share=1";
		}
		AppInfoHelper.init(this);

	}

	/**
	 * Only the built-in skin with id 1 gets the plain home_dict layout and sets
	 * dictLayoutSelected. Other built-ins and all downloadable and custom skins use
	 * home_dict_blue. Unknown types are logged and inflate nothing.
	 */
	private void applyThemeLayout() {
		int layoutRes = R.layout.home_dict_blue;
		if (skinConfig.type == 0) {
			dictLayoutSelected = false;
			if (skinConfig.id == 1) {
				layoutRes = R.layout.home_dict;
				dictLayoutSelected = true;
			}
			dictView.inflateLayout(layoutRes);
		} else if (skinConfig.type == 1) {
			dictView.inflateLayout(R.layout.home_dict_blue);
		} else if (skinConfig.type == 2) {
			dictView.inflateLayout(R.layout.home_dict_blue);
		} else {
			LogUtils.logUnknownValue(skinConfig.type);
		}
	}

	/**
	 * Built-in and downloadable skins react only to makeStyle. Custom skins open the style choice
	 * for makeStyle or the pick tip for previewStyle, with makeStyle taking priority. Either
	 * dialog hides the skin setting entry.
	 */
	private void applyStyleSetting(boolean makeStyle, boolean previewStyle) {
		if (skinConfig.type == 0
				|| skinConfig.type == 1) {
			if (makeStyle) {
				showStyleChoiceDialog();
				dictView.setSkinSettingVisible(false);
			}
		} else if (skinConfig.type == 2) {
			if (makeStyle) {
				showStyleChoiceDialog();
				dictView.setSkinSettingVisible(false);
			} else if (previewStyle) {
				showStyleTipDialog();
				dictView.setSkinSettingVisible(false);
			}
		} else {
			LogUtils.logUnknownValue(skinConfig.type);
		}
	}

	/**
	 * Also called when the user returns to the dictionary tab, because the discover and mine tabs
	 * overwrite the background with title_bg. Built-in and downloadable skins clear the title; a
	 * custom skin sets its own title.
	 */
	final void applySkin() {
		dictView.setRedDotVisible(false);
		if (skinConfig.type == 0) {
			dictView.setMainTitleName(null);
			applyBackgroundByType(skinConfig);
		} else if (skinConfig.type == 1) {
			dictView.setMainTitleName(null);
			applyImageBackground(skinConfig);
		} else if (skinConfig.type == 2) {
			applyCustomBackground(skinConfig);
		} else {
			LogUtils.logUnknownValue(skinConfig.type);
		}
	}

	/**
	 * Maps built-in ids to a colour (id 1) or drawables (ids 2 to 7 and 14 to 17). Any other id is
	 * logged and leaves the current background unchanged.
	 */
	private void applyBackgroundByType(StyleRecord record) {
		int id = record.id;
		if (id == 1) {
			rootLayout.setBackgroundResource(R.color.red_fe5b54);
		} else if (id == 2) {
			rootLayout.setBackgroundResource(R.drawable.home_dict_bg_1);
		} else if (id == 3) {
			rootLayout.setBackgroundResource(R.drawable.home_dict_bg_2);
		} else if (id == 4) {
			rootLayout.setBackgroundResource(R.drawable.home_dict_bg_3);
		} else if (id == 5) {
			rootLayout.setBackgroundResource(R.drawable.home_dict_bg_4);
		} else if (id == 6) {
			rootLayout.setBackgroundResource(R.drawable.home_dict_bg_5);
		} else if (id == 7) {
			rootLayout.setBackgroundResource(R.drawable.home_dict_bg_6);
		} else if (id == 14) {
			rootLayout.setBackgroundResource(R.drawable.home_dict_bg_7);
		} else if (id == 15) {
			rootLayout.setBackgroundResource(R.drawable.home_dict_bg_8);
		} else if (id == 16) {
			rootLayout.setBackgroundResource(R.drawable.home_dict_bg_9);
		} else if (id == 17) {
			rootLayout.setBackgroundResource(R.drawable.home_dict_bg_10);
		} else {
			LogUtils.logUnknownValue(id);
		}
	}

	private void applyImageBackground(StyleRecord record) {
		// A downloadable skin with no local path shows its thumbnail, looked up by drawable name,
		// until the download finishes. The download is tagged with code 11000 and the record id as
		// its uuid, and its result arrives in onResult.
		DownloadableStyle data = (DownloadableStyle) record.data;
		// 本地还没有皮肤图片, 先显示缩略图并下载
		if (TextUtils.isEmpty(data.stylePath)) {
			int backgroundId = getResources().getIdentifier(data.thumbnail, "drawable",
					getPackageName());
			rootLayout.setBackgroundResource(backgroundId);
			String uuid = String.valueOf(record.id);
			SkinDownloadAgent.getInstance(this).downloadSkin(11000, data.downloadUrl, uuid, this);
			showLoading();

		} else {
			// 眼前有下载好的数据
			setBackgroundFromPath(data.stylePath);
		}
	}

	private void applyCustomBackground(StyleRecord record) {
		// A custom skin with an image path is drawn with its name as the title. Without a path,
		// the stored main skin is drawn instead, using that skin's own type.
		CustomStyle data = (CustomStyle) record.data;
		if (!TextUtils.isEmpty(data.stylePath)) {
			setBackgroundWithTitle(data.stylePath, data.name);
		} else {
			StyleRecord globalSkin = StyleProvider.getStyle(this,
					SettingsStore.getMainSkin(this));
			if (globalSkin.type == 0) {
				dictView.setMainTitleName(null);
				applyBackgroundByType(globalSkin);
			} else if (globalSkin.type == 1) {
				dictView.setMainTitleName(null);
				applyImageBackground(globalSkin);
			} else if (globalSkin.type == 2) {
				CustomStyle globalData = (CustomStyle) globalSkin.data;
				// If the main skin is also a custom skin without an image, the code resets to
				// drawable bg_1 and clears the path of the record passed in, not of the main skin.
				// It then saves skin 2 as main.
				if (TextUtils.isEmpty(globalData.stylePath)) {
					LogUtils.logUnknownState();// code逻辑矛盾, 应该排除的
					dictView.setMainTitleName(null);
					rootLayout.setBackgroundResource(R.drawable.home_dict_bg_1);
					StyleProvider.updateStylePath(this, record.id, "");
					SettingsStore.setMainSkin(this, 2);
				} else {
					setBackgroundWithTitle(globalData.stylePath, globalData.name);
				}
			} else {
				LogUtils.logUnknownValue(globalSkin.type);
			}
		}
	}

	/**
	 * Requests a 720 by 1280 RGB_565 bitmap from BitmapUtil. If decoding returns null, the default
	 * background is drawn, the path stored for skinConfig's id is cleared and skin 2 is saved, so
	 * the next launch does not retry a broken file.
	 */
	private void setBackgroundFromPath(String stylePath) {
		dictView.setMainTitleName(null);
		backgroundBitmap = BitmapUtil.decodeScaled(stylePath, 720, 1280, Bitmap.Config.RGB_565);
		if (backgroundBitmap != null) {
			rootLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		} else {
			rootLayout.setBackgroundResource(R.drawable.home_dict_bg_1);
			StyleProvider.updateStylePath(this, skinConfig.id, "");
			SettingsStore.setMainSkin(this, 2);
		}
	}

	/**
	 * Works like setBackgroundFromPath, except the style name becomes the main title only when the
	 * image decodes; on failure the title is cleared.
	 */
	private void setBackgroundWithTitle(String stylePath, String styleName) {
		backgroundBitmap = BitmapUtil.decodeScaled(stylePath, 720, 1280, Bitmap.Config.RGB_565);
		if (backgroundBitmap != null) {
			dictView.setMainTitleName(styleName);
			rootLayout.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
		} else {
			dictView.setMainTitleName(null);
			rootLayout.setBackgroundResource(R.drawable.home_dict_bg_1);
			StyleProvider.updateStylePath(this, skinConfig.id, "");
			SettingsStore.setMainSkin(this, 2);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(dictButton)) {
			super.setTransparentStatusBar();
			homeSelected = true;
			foundView.setVisibility(View.GONE);
			mineView.setVisibility(View.GONE);
			dictView.setVisibility(View.VISIBLE);
			dictButton.setSelected(true);
			foundButton.setSelected(false);
			mineButton.setSelected(false);
			applySkin();
		} else if (v.equals(foundButton)) {
			super.restoreStatusBar();
			homeSelected = false;
			dictView.setVisibility(View.GONE);
			mineView.setVisibility(View.GONE);
			foundView.setVisibility(View.VISIBLE);
			dictButton.setSelected(false);
			foundButton.setSelected(true);
			mineButton.setSelected(false);
			rootLayout.setBackgroundResource(R.drawable.title_bg);
			Analytics.onEvent(this, "main_discover_click");
		} else if (v.equals(mineButton)) {
			super.restoreStatusBar();
			homeSelected = false;
			dictView.setVisibility(View.GONE);
			foundView.setVisibility(View.GONE);
			mineView.setVisibility(View.VISIBLE);
			dictButton.setSelected(false);
			foundButton.setSelected(false);
			mineButton.setSelected(true);
			rootLayout.setBackgroundResource(R.drawable.title_bg);
			Analytics.onEvent(this, "main_mydict_click");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(KEY_MAKE_STYLE, false);
		outState.putBoolean(KEY_PREVIEW_STYLE, false);
		outState.putInt(KEY_SKIN_ID, 0);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// 2秒内按两次返回, 退出app，否则提示
		if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
			lastBackPressTime = System.currentTimeMillis();
			Toast.makeText(this, R.string.main_back_key_up_hint_text, Toast.LENGTH_SHORT)
					.show();
		} else {
			super.onBackPressed();
		}
	}

	@SuppressLint("NewApi")
	private void registerLifecycleCallbacks() {
		// Callbacks registered on the Application fire for every activity of the app, not just
		// this one. Below API 14 there is no such hook, so the notification is shown at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (lifecycleCallbacks == null) {
				lifecycleCallbacks = new LifecycleCallbacks();
			}
			getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
		} else {
			NotificationHelper.showNotification(this);
		}
	}

	@SuppressLint("NewApi")
	private class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityResumed(final Activity activity) {
			NotificationHelper.hideNotification();
			paused = false;
		}

		@Override
		public void onActivityStopped(Activity activity) {
			// The notification also depends on the user's notification-bar setting.
			if (SettingsStore.isOpenNotificationBar(HomeActivity.this) && paused) {
				NotificationHelper.showNotification(HomeActivity.this);
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			paused = true;
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	};

	@Override
	public void onResult(int callback, Object paramObj) {
		switch (callback) {
			// Result of the skin download started in applyImageBackground. An empty path switches
			// the dialog to its retry state. A path is stored in memory and through StyleProvider,
			// so the next launch skips the download, and is then decoded as the background.
			case 11000:
				String path = (String) paramObj;
				if (TextUtils.isEmpty(path)) {
					setLoadingShown(true);
				} else {
					hideLoading();
					((DownloadableStyle) skinConfig.data).stylePath = path;
					StyleProvider.updateStylePath(this, skinConfig.id, path);
					setBackgroundFromPath(path);
				}
				break;
			// Result of a skin upload: an empty value means failure. A non-empty value is used as
			// the image parameter of the share link, unless the activity has been destroyed.
			case 10010:
				hideUploadDialog();
				String message = (String) paramObj;
				if (TextUtils.isEmpty(message)) {
					Toast.makeText(this, R.string.upload_skin_faild, Toast.LENGTH_SHORT).show();
				} else if (!destroyed) {
					shareSkin(message);
				}
				break;
			default:
				LogUtils.logUnknownValue(callback);
				break;
		}
	}

	/**
	 * Uses LocalBroadcastManager, so only broadcasts sent inside this process through it arrive;
	 * onDestroy unregisters the receiver.
	 */
	private void registerShareReceiver() {
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("com.kk.dict.action.broadcast_login_success");
		myFilter.addAction("com.kk.dict.action.broadcast_share_result");
		loginShareReceiver = new LoginShareReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(loginShareReceiver, myFilter);
	}
	
	/**
	 * The dialog can be cancelled through HomeSkinCallback. Clearing destroyed here lets the
	 * matching upload result open the share dialog.
	 */
	final void showUploadDialog() {
		uploadingDialog = new LoadingDialog(this);
		uploadingDialog.setMessage(getString(R.string.style_uplaoding));
		uploadingDialog.setCancelable(true);
		uploadingDialog.setOnCancelListener(new HomeSkinCallback(this));
		destroyed = false;
		uploadingDialog.show();

	}

	private void hideUploadDialog() {
		if (uploadingDialog != null && uploadingDialog.isShowing()) {
			uploadingDialog.dismiss();
		}
	}

	private void shareSkin(String path) {
		// Without a network only a toast is shown. Otherwise the share link carries the uploaded
		// image value and the URL-encoded skin name. UTF-8 is always supported, so the encoding
		// catch should not run.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
		} else {
			String url = null;
			try {
				url = "http://webdict.example/share.do?id=YOUR_SHARE_ID&image="
						+ path
						+ "&title="
						+ URLEncoder.encode(dictView.getSkinName(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			final ShareHelper shareHelper = new ShareHelper(this, shareListener);
			final String skin = getString(R.string.app_internal_name);
			final String title = getString(R.string.share_skin_des);
			final ShareDialog dialog = new ShareDialog(this, R.string.share_skin);
			dialog.setSelectCallback(new HomeShareCallback(this, shareHelper, skin, title, url));
			dialog.show();
		}
	}
	
	private void showStyleChoiceDialog() {
		StyleChoiceDialog styleChoiceDialog = new StyleChoiceDialog(this);
		styleChoiceDialog.setListener(new HomePreviewCallback(this));
		styleChoiceDialog.show();
	}

	private void showPicPreviewDialog(final String filePath) {
		StyleChoiceDialog styleChoiceDialog = new StyleChoiceDialog(this);
		styleChoiceDialog.setListener(new HomeStyleCallback(this, filePath));
		styleChoiceDialog.show();
	}

	final void showSaveSkinDialog(final String path) {
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitle(R.string.style_dialog_title);
		dialog.setNegativeText(R.string.style_dialog_cancel);
		dialog.setPositiveText(R.string.style_dialog_ok);
		dialog.setOnCancelListener(new HomeDismissListener(this, dialog));
		dialog.setOnConfirmListener(new HomeUuidLoginListener(this, dialog, path));
		dialog.show();
	}

	private void showStyleTipDialog() {
		SkinTipDialog skinTipDialog = new SkinTipDialog(this);
		skinTipDialog.setListener(new HomeImagePickCallback(this));
		skinTipDialog.show();
	}

	/**
	 * One SkinDownloadDialog is created lazily and reused for later downloads.
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new SkinDownloadDialog(this);
			loadingDialog.setListener(new HomeShareImageCallback(this));
		}
		loadingDialog.show();
	}

	private void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * loadingDialog must already exist, which showLoading ensures; true shows the retry state and
	 * false the progress state.
	 */
	void setLoadingShown(boolean shown) {
		if (shown) {
			loadingDialog.showRetry();
		} else {
			loadingDialog.showLoading();
		}
	}

	final void openShareEvent() {
		if (!TextUtils.isEmpty(shareUrl)) {
			Intent intent = new Intent(HomeActivity.this, EventActivity.class);
			intent.putExtra("url", shareUrl);
			startActivity(intent);
		}
	}

	/**
	 * The flag in the "share" preferences defaults to true, so the prompt is due until
	 * markCardFirstShown writes false. It is never due with the plain home_dict layout.
	 */
	private boolean shouldShowCardFirst() {
		SharedPreferences preferences = getSharedPreferences(SHARE_PREFS_NAME, MODE_PRIVATE);
		return preferences.getBoolean(CARD_FIRST_KEY, true) && !dictLayoutSelected;
	}

	private void markCardFirstShown() {
		SharedPreferences preferences = getSharedPreferences(SHARE_PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(CARD_FIRST_KEY, false);
		// commit writes synchronously, so the flag is stored before the share tip is shown.
		editor.commit();
		dictView.showShareTip();
	}

	/**
	 * A separate flag in the same preferences file, false until markShareFloating sets it.
	 */
	private boolean isShareFloating() {
		SharedPreferences preferences = getSharedPreferences(SHARE_PREFS_NAME, MODE_PRIVATE);
		return preferences.getBoolean("share_floating", false);
	}

	private void markShareFloating() {
		SharedPreferences preferences = getSharedPreferences(SHARE_PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("share_floating", true);
		editor.commit();
	}

	class LoginShareReceiver extends BroadcastReceiver {

		final HomeActivity activity = HomeActivity.this;

		private LoginShareReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// After a successful login, a true from startSync leads to a keep-or-discard dialog
			// for the old data. A false connects directly with both flags false.
			if (action.equals("com.kk.dict.action.broadcast_login_success")) {
				boolean result = intent.getBooleanExtra("param_login_result", false);
				if (result) {
					if (DictSyncManager.getInstance(HomeActivity.this).startSync()) {
						final ConfirmDialog dialog = new ConfirmDialog(HomeActivity.this);
						dialog.setTitle(R.string.sync_keep_old_data);
						dialog.setNegativeText(R.string.discard);
						dialog.setPositiveText(R.string.keep);
						dialog.setOnCancelListener(new HomeCancelSyncListener(this, dialog));
						dialog.setOnConfirmListener(new HomeConfirmSyncListener(this, dialog));
						dialog.setOnDismissListener(new HomeSyncCancelListener(this));
						dialog.show();
					} else {
						DictSyncManager.getInstance(HomeActivity.this).connect(false, false);
					}
				}
			} else if (action.equals("com.kk.dict.action.broadcast_share_result")) {
				// Share result 1 opens the online share event, if a URL was configured. Results 2
				// and 3 are ignored, and any other value is logged.
				int result = intent.getIntExtra("share_result", 0);
				switch (result) {
					case 1:
						openShareEvent();
						break;
					case 2:
					case 3:
						break;

					default:
						LogUtils.logUnknownValue(result);
						break;
				}
			}
		}

	}
}
