/*
 * Shows a list of optional downloadable packages with per-row download, upgrade, resume, pause and
 * long-press delete controls, plus rows for the auto-download toggle and the storage path. Rows
 * come from a fixed DownloadItem list built in initItems and bound by DownloadAdapter. Each
 * package row's state is recomputed from DictResourceHelper or FontResourceHelper on every bind.
 * Local broadcasts for download and delete progress update the matching item's state and progress,
 * and postItemUpdate hands that item to the handler as msg.obj. Changing the storage path can move
 * the whole kkdict folder in a background task and then broadcast a restart request.
 */
package com.kk.dict.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.download.FontResourceHelper;
import com.kk.dict.data.ciku.CikuPackageState;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.StorageUtils;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.LoadingDialog;
import com.kk.dict.view.PathSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Render states for a package row. getItemState and DownloadReceiver write them into
	 * DownloadItem.state, and updateItemView maps each one to a fixed set of visible controls.
	 */
	private static final int STATE_NONE = 0x00;
	private static final int STATE_IDLE = 0x01;
	private static final int STATE_DOWNLOADING = 0x02;
	private static final int STATE_PAUSED = 0x03;
	private static final int STATE_FINISHED = 0x04;
	private static final int STATE_DELETING = 0x05;
	private static final int STATE_UPGRADABLE = 0x06;

	private Button backButton;
	private Button infoButton;
	ListView listView;
	/**
	 * Built once in initItems. Each item's list index is also its adapter position, and the
	 * paired-package row looks up its partner by that index.
	 */
	private List<DownloadItem> downloadItems;
	private DownloadAdapter adapter;
	private DownloadReceiver receiver;
	/**
	 * Created when the field is initialised, so it exists before onCreate. postItemUpdate sends
	 * every item update through it as the message object.
	 */
	private Handler handler = new DownloadHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initItems must run before the adapter is set, because DownloadAdapter reads
		// downloadItems in getCount and getView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);

		backButton = (Button) findViewById(R.id.button_title);
		infoButton = (Button) findViewById(R.id.download_info);
		listView = (ListView) findViewById(R.id.download_list_container);

		TextView titleText = (TextView) findViewById(R.id.download_title);
		TypefaceUtils.applyBoldTypeface(this, titleText);

		initItems();
		backButton.setOnClickListener(this);
		infoButton.setOnClickListener(this);
		adapter = new DownloadAdapter();
		listView.setAdapter(adapter);
		// The receiver is registered only after adapter is assigned, since onTypefaceDeleted,
		// which a delete broadcast can trigger, calls adapter.notifyDataSetChanged.
		registerDownloadReceiver();
	}

	@Override
	protected void onResume() {
		// The status bar style is set before the base onResume runs.
		super.setDarkStatusBar(false);
		super.onResume();
		Analytics.onEvent(this, "download_page_resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before the base onDestroy, so no broadcast reaches a receiver whose
		// activity is being torn down.
		unregisterDownloadReceiver();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			finish();
		} else if (v.equals(infoButton)) {
			// The info button opens NewsDetailActivity with a fixed article id, a category id and
			// a localized category name as extras.
			startActivity(new Intent(this, NewsDetailActivity.class)
					.putExtra("artic_id", "176789")
					.putExtra("category_id", 69)
					.putExtra("category_name", getResources().getString(R.string.setting_info_article)));
		}
	}

	/**
	 * Builds 17 rows in this order: index 0 auto-download toggle, 1 path setting, 2 manager
	 * header, 3 to 8 regular packages, 9 a second manager header, 10 the full-ciku row, then 11 to
	 * 16 more packages. The order argument is the list size at the moment of adding, which equals
	 * the item's own index. For example, xiangjie gets 3 and ciku gets 6.
	 */
	private void initItems() {
		downloadItems = new ArrayList<DownloadItem>();
		downloadItems.add(new DownloadItem(DownloadItem.TYPE_AUTO_SETTING));
		downloadItems.add(new DownloadItem(DownloadItem.TYPE_PATH_SETTING));
		downloadItems.add(new DownloadItem(DownloadItem.TYPE_MANAGER,
				R.string.functionpackage_manager,
				R.string.setting_functionpackagedownload_detail_text));
		downloadItems.add(new DownloadItem(
				DownloadItem.TYPE_PACKAGE,
				"xiangjie",
				downloadItems.size(),
				R.string.detail_xiangjie,
				R.string.xiangjie_detail_text,
				R.string.mobiledata_download_xiangjie_package,
				R.string.mobiledata_upgrade_xiangjie_package,
				R.string.mobiledata_download_xiangjie_package_continue,
				R.string.delete_xiangjie_prompt,
				"download_page_xiangjie"));
		downloadItems.add(new DownloadItem(
				DownloadItem.TYPE_PACKAGE,
				"voice",
				downloadItems.size(),
				R.string.detail_voice_name,
				R.string.duyin_detail_text,
				R.string.mobiledata_download_voice_package,
				R.string.mobiledata_upgrade_voice_package,
				R.string.mobiledata_download_voice_package_continue,
				R.string.delete_voice_prompt,
				"download_page_voice"));
		downloadItems.add(new DownloadItem(
				DownloadItem.TYPE_PACKAGE,
				"datum",
				downloadItems.size(),
				R.string.study_data,
				R.string.datum_detail_text,
				R.string.mobiledata_download_datum_package,
				R.string.mobiledata_upgrade_datum_package,
				R.string.mobiledata_download_datum_package_continue,
				R.string.delete_datum_prompt,
				"download_page_datum"));

		// 记下词库项的位置, 完整词库项会引用它
		final int cikuPosition = downloadItems.size();
		downloadItems.add(new DownloadItem(
				DownloadItem.TYPE_PACKAGE,
				"ciku",
				cikuPosition,
				R.string.detail_ciku_name,
				R.string.ciku_detail_text,
				R.string.mobiledata_download_ciku_package,
				R.string.mobiledata_upgrade_ciku_package,
				R.string.mobiledata_download_ciku_package_continue,
				R.string.delete_cidian_prompt,
				"download_page_ciyu"));

		downloadItems.add(new DownloadItem(
				DownloadItem.TYPE_PACKAGE,
				"guhanyu",
				downloadItems.size(),
				R.string.detail_guhanyu,
				R.string.guhanyu_detail_text,
				R.string.mobiledata_download_guhanyu_package,
				R.string.mobiledata_upgrade_guhanyu_package,
				R.string.mobiledata_download_guhanyu_package_continue,
				R.string.delete_guhanyu_prompt,
				"download_page_guhanyu"));
		// For this row the download-prompt slot and the continue-prompt slot both receive the same
		// continue string resource.
		downloadItems.add(new DownloadItem(DownloadItem.TYPE_PACKAGE, "movie",
				downloadItems.size(), R.string.detail_bishun_name, R.string.bishun_detail_text,
				R.string.mobiledata_download_movie_package_continue, R.string.mobiledata_upgrade_movie_package,
				R.string.mobiledata_download_movie_package_continue, R.string.delete_movie_prompt,
				"download_page_movie"));
		downloadItems.add(new DownloadItem(
				DownloadItem.TYPE_MANAGER,
				R.string.privilegepackage_manager,
				R.string.setting_privilegepackagedownload_detail_text));
		// This is the only TYPE_PACKAGE_ALT row. It uses the 11-argument constructor, so its
		// position is cikuPosition (6) and its order is 10. ItemDownloadListener reads that
		// position to fetch the ciku row as its partner.
		downloadItems.add(new DownloadItem(
				DownloadItem.TYPE_PACKAGE_ALT,
				"ciku_full",
				cikuPosition,
				downloadItems.size(),
				R.string.detail_ciku_full,
				R.string.ciku_full_detail_text,
				R.string.mobiledata_download_ciku_full_package_continue,
				R.string.mobiledata_upgrade_ciku_full_package,
				R.string.mobiledata_download_ciku_full_package_continue,
				R.string.delete_ciku_full_prompt,
				"download_page_ciku_full"));
		downloadItems.add(new DownloadItem(
				DownloadItem.TYPE_PACKAGE,
				"typeface_kkdict",
				downloadItems.size(),
				R.string.detail_typeface_kkdict,
				R.string.typeface_kkdict_detail_text,
				R.string.mobiledata_download_typeface_kkdict_package_continue,
				R.string.mobiledata_upgrade_typeface_kkdict_package,
				R.string.mobiledata_download_typeface_kkdict_package_continue,
				R.string.delete_typeface_kkdict_prompt,
				"download_page_typeface"));
		downloadItems.add(new DownloadItem(
				DownloadItem.TYPE_PACKAGE,
				"kangxi",
				downloadItems.size(),
				R.string.detail_kangxi,
				R.string.kangxi_detail_text,
				R.string.mobiledata_download_kangxi_package_continue,
				R.string.mobiledata_upgrade_kangxi_package,
				R.string.mobiledata_download_kangxi_package_continue,
				R.string.delete_kangxi_prompt,
				"download_page_kangxi"));
		downloadItems.add(new DownloadItem(
				DownloadItem.TYPE_PACKAGE,
				"shuowen",
				downloadItems.size(),
				R.string.detail_shuowen,
				R.string.shuowen_detail_text,
				R.string.mobiledata_download_shuowen_package_continue,
				R.string.mobiledata_upgrade_shuowen_package,
				R.string.mobiledata_download_shuowen_package_continue,
				R.string.delete_shuowen_prompt,
				"download_page_shuowen"));
		downloadItems.add(new DownloadItem(
				DownloadItem.TYPE_PACKAGE,
				"songben",
				downloadItems.size(),
				R.string.songben_guangyun,
				R.string.songben_detail_text,
				R.string.mobiledata_download_songben_package_continue,
				R.string.mobiledata_upgrade_songben_package,
				R.string.mobiledata_download_songben_package_continue,
				R.string.delete_songben_prompt,
				"download_page_songben"));
		downloadItems.add(new DownloadItem(DownloadItem.TYPE_PACKAGE, "fangyan",
				downloadItems.size(), R.string.fangyan_huiji, R.string.fangyan_detail_text,
				R.string.mobiledata_download_fangyan_package_continue, R.string.mobiledata_upgrade_fangyan_package,
				R.string.mobiledata_download_fangyan_package_continue, R.string.delete_fangyan_prompt,
				"download_page_fangyan"));
		downloadItems.add(new DownloadItem(
				DownloadItem.TYPE_PACKAGE,
				"zyzx",
				downloadItems.size(),
				R.string.detail_ziyuanzixing,
				R.string.ziyuanzixing_detail_text,
				R.string.mobiledata_download_ziyuanzixing_package_continue,
				R.string.mobiledata_upgrade_ziyuanzixing_package,
				R.string.mobiledata_download_ziyuanzixing_package_continue,
				R.string.delete_ziyuanzixing_prompt,
				"download_page_ziyuanzixing"));
	}

	/**
	 * All six download and delete actions go through one LocalBroadcastManager filter, so only
	 * broadcasts sent inside this app's process reach DownloadReceiver.
	 */
	private void registerDownloadReceiver() {
		IntentFilter startFilter = new IntentFilter();
		startFilter.addAction("com.kk.dict.action.broadcast_download_start");
		startFilter.addAction("com.kk.dict.action.broadcast_download_step");
		startFilter.addAction("com.kk.dict.action.broadcast_download_paused");
		startFilter.addAction("com.kk.dict.action.broadcast_download_finished");
		startFilter.addAction("com.kk.dict.action.broadcast_delete_start");
		startFilter.addAction("com.kk.dict.action.broadcast_delete_finished");

		receiver = new DownloadReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, startFilter);
	}

	/**
	 * The null check covers an onDestroy that runs without registerDownloadReceiver having
	 * assigned the receiver.
	 */
	private void unregisterDownloadReceiver() {
		if (receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
	}

	/**
	 * Chooses how to begin a download from the current connection. On mobile data a confirmation
	 * dialog appears and its yes-listener receives resName. On any other connection the download
	 * starts at once, but only if the package is not already downloading and
	 * GlobalUtils.checkDownloadSpace passes. With no network, a toast is shown. Mobile data is
	 * checked first, so a cellular connection always asks before downloading.
	 */
	public void startDownload(final String resName, int downloadMsgRes) {
		// A non-positive message resource cannot fill the dialog, so the call is logged and
		// dropped before any network check.
		if (downloadMsgRes <= 0) {
			LogUtils.logUnexpected(downloadMsgRes);
			return;
		}

		if (NetworkUtils.isMobileDataConnected(this)) { // 使用流量
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setMessage(downloadMsgRes);
			dialog.setLeftButtonText(R.string.no);
			dialog.setRightButtonText(R.string.yes);
			dialog.setDismissListener(new DownloadCancelListener(this, dialog));
			dialog.setRightButtonListener(new DownloadToggleListener(this, dialog, resName));
			dialog.show();
		} else if (NetworkUtils.isNetworkConnected(this)) { // 使用WIFI
			// The typeface package is handled by FontResourceHelper and every other package by
			// DictResourceHelper. The same string test repeats in each download, cancel and state
			// method here.
			if (resName.equals("typeface_kkdict")) {
				if (!FontResourceHelper.isDownloading(resName) && GlobalUtils.checkDownloadSpace(this, resName)) {
					FontResourceHelper.downloadFont(this, resName, false);
				}
			} else {
				if (!DictResourceHelper.isDownloading(resName) && GlobalUtils.checkDownloadSpace(this, resName)) {
					DictResourceHelper.download(this, resName, false);
				}
			}
		} else {
			Toast.makeText(this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Download entry point for the paired row. On Wi-Fi it goes straight to
	 * deleteDuplicatePackages(resName, pairName). On mobile data the dialog's yes-listener
	 * receives both names. From ItemDownloadListener, resName is the ciku row and pairName is the
	 * full-ciku row.
	 */
	private void promptDownloadPair(
			final String resName, final String pairName, int downloadMsgRes) {
		if (downloadMsgRes <= 0) {
			LogUtils.logUnexpected(downloadMsgRes);
			return;
		}

		if (NetworkUtils.isMobileDataConnected(this)) { // 使用流量
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setMessage(downloadMsgRes);
			dialog.setLeftButtonText(R.string.no);
			dialog.setRightButtonText(R.string.yes);
			dialog.setDismissListener(new DownloadDismissListener(this, dialog));
			dialog.setRightButtonListener(new DownloadPairListener(this, resName, pairName, dialog));
			dialog.show();
		} else if (NetworkUtils.isNetworkConnected(this)) { // 使用WIFI
			deleteDuplicatePackages(resName, pairName);
		} else {
			Toast.makeText(this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same flow as promptDownloadPair, but with the upgrade message and no guard on a non-positive
	 * resource id. On Wi-Fi the upgrade is also handled by deleteDuplicatePackages.
	 */
	private void promptUpgradePair(
			final String resName, final String pairName, int upgradeMsgRes) {
		if (NetworkUtils.isMobileDataConnected(this)) { // 使用流量
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setMessage(upgradeMsgRes);
			dialog.setLeftButtonText(R.string.no);
			dialog.setRightButtonText(R.string.yes);
			dialog.setDismissListener(new DownloadCancelDialogListener(this, dialog));
			dialog.setRightButtonListener(new DownloadPairSecondListener(this, resName, pairName, dialog));
			dialog.show();
		} else if (NetworkUtils.isNetworkConnected(this)) { // 使用WIFI
			deleteDuplicatePackages(resName, pairName);
		} else {
			Toast.makeText(this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Used for the upgrade button of ordinary rows. It has the same connection branches as
	 * startDownload, but no check on the message resource and no analytics event.
	 */
	private void promptDownload(final String resName, int downloadMsgRes) {
		if (NetworkUtils.isMobileDataConnected(this)) { // 使用流量
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setMessage(downloadMsgRes);
			dialog.setLeftButtonText(R.string.no);
			dialog.setRightButtonText(R.string.yes);
			dialog.setDismissListener(new DownloadAnyCloseListener(this, dialog));
			dialog.setRightButtonListener(new DownloadToggleSecondListener(this, dialog, resName));
			dialog.show();
		} else if (NetworkUtils.isNetworkConnected(this)) { // 使用WIFI
			if (resName.equals("typeface_kkdict")) {
				if (!FontResourceHelper.isDownloading(resName) && GlobalUtils.checkDownloadSpace(this, resName)) {
					FontResourceHelper.downloadFont(this, resName, false);
				}
			} else {
				if (!DictResourceHelper.isDownloading(resName) && GlobalUtils.checkDownloadSpace(this, resName)) {
					DictResourceHelper.download(this, resName, false);
				}
			}
		} else {
			Toast.makeText(this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Resumes a paused row using item.continueMsgRes. Unlike promptDownload, the Wi-Fi path sets
	 * the item to STATE_DOWNLOADING and posts an update right after starting, so the row changes
	 * before any start broadcast arrives. If the package is already downloading or space is short,
	 * nothing changes.
	 */
	private void promptUpgrade(final DownloadItem item) {
		if (NetworkUtils.isMobileDataConnected(this)) { // 使用流量
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setMessage(item.continueMsgRes);
			dialog.setLeftButtonText(R.string.no);
			dialog.setRightButtonText(R.string.yes);
			dialog.setDismissListener(new DownloadDialogDismissListener(this, dialog));
			dialog.setRightButtonListener(new DownloadConfirmListener(this, dialog, item));
			dialog.show();
		} else if (NetworkUtils.isNetworkConnected(this)) { // 使用WIFI
			if (item.resName.equals("typeface_kkdict")) {
				if (!FontResourceHelper.isDownloading(item.resName)) {
					if (GlobalUtils.checkDownloadSpace(this, item.resName)) {
						FontResourceHelper.downloadFont(this, item.resName, false);
						item.state = STATE_DOWNLOADING;
						postItemUpdate(item);
					}
				}
			} else {
				if (!DictResourceHelper.isDownloading(item.resName)) {
					if (GlobalUtils.checkDownloadSpace(this, item.resName)) {
						DictResourceHelper.download(this, item.resName, false);
						item.state = STATE_DOWNLOADING;
						postItemUpdate(item);
					}
				}
			}
		} else {
			Toast.makeText(this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Continue action for the paired row. On Wi-Fi it calls replacePackage(oldItem, newItem)
	 * directly. On mobile data it confirms with newItem's continue message first.
	 */
	private void promptSwitchPackage(final DownloadItem oldItem,
									 final DownloadItem newItem) {
		if (NetworkUtils.isMobileDataConnected(this)) { // 使用流量
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setMessage(newItem.continueMsgRes);
			dialog.setLeftButtonText(R.string.no);
			dialog.setRightButtonText(R.string.yes);
			dialog.setDismissListener(new DownloadDialogCloseListener(this, dialog));
			dialog.setRightButtonListener(new DownloadBatchListener(this, oldItem, newItem, dialog));
			dialog.show();
		} else if (NetworkUtils.isNetworkConnected(this)) { // 使用WIFI
			replacePackage(oldItem, newItem);
		} else {
			Toast.makeText(this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Long-press handler on a package row that opens the delete confirmation. updateItemView
	 * enables long-click only in STATE_FINISHED and STATE_UPGRADABLE, so deletion is offered only
	 * for a package that is present.
	 */
	private class PackageLongClickListener implements View.OnLongClickListener {

		private String resName;
		private int promptRes;

		public PackageLongClickListener(String resName, int promptRes) {
			this.resName = resName;
			this.promptRes = promptRes;
		}

		@Override
		public boolean onLongClick(View v) {
			promptLongClickDelete(promptRes, resName);
			// Returning true consumes the long press, so no further long-click handling runs for
			// the row.
			return true;
		}
	}

	/**
	 * Click handler for ordinary package rows. It dispatches on the Integer tag set in the bind
	 * methods: 1 download, 2 upgrade, 3 continue, 4 pause. Pause cancels the running download
	 * through the helper that owns the package.
	 */
	private class ItemActionListener implements View.OnClickListener {

		private DownloadItem item;

		public ItemActionListener(DownloadItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// The tag is auto-boxed from the int literals set in bindPackageView and
			// bindPackageViewCompact, so the cast back to Integer matches.
			int type = (Integer) v.getTag();
			if (type == 1) { // 下载
				startDownload(item.resName, item.downloadMsgRes);
				// The analytics event uses the item's pageTag and fires only for the download
				// action, after startDownload returns, whichever connection branch was taken.
				Analytics.onEvent(DownloadActivity.this, item.pageTag);
			} else if (type == 2) { // 升级
				promptDownload(item.resName, item.upgradeMsgRes);
			} else if (type == 3) { // 继续
				promptUpgrade(item);
			} else if (type == 4) { // 暂停
				if (item.resName.equals("typeface_kkdict")) {
					FontResourceHelper.cancelFontDownload(item.resName);
				} else {
					DictResourceHelper.cancelDownload(item.resName);
				}
			} else {
				LogUtils.logUnexpected(type);
			}
		}
	}

	/**
	 * Click handler for the full-ciku row, whose download, upgrade and continue actions also
	 * involve its partner row at item.position. For download and upgrade, the partner's name goes
	 * in first and this row's name second. For continue, the partner is passed as oldItem and this
	 * row as newItem. Pause (tag 4) cancels only this row's own download.
	 */
	private class ItemDownloadListener implements View.OnClickListener {

		private DownloadItem item;

		public ItemDownloadListener(DownloadItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			int type = (Integer) v.getTag();
			// For the full-ciku row, position is 6, so newItem is the ciku row. It is the partner
			// rather than a replacement.
			DownloadItem newItem = downloadItems.get(item.position);
			if (newItem == null) {
				return;
			}

			if (type == 1) { // 下载
				promptDownloadPair(newItem.resName, item.resName, item.downloadMsgRes);
				Analytics.onEvent(DownloadActivity.this, item.pageTag);
			} else if (type == 2) { // 升级
				promptUpgradePair(newItem.resName, item.resName, item.upgradeMsgRes);
			} else if (type == 3) { // 继续
				promptSwitchPackage(newItem, item);
			} else if (type == 4) { // 暂停
				if (item.resName.equals("typeface_kkdict")) {
					FontResourceHelper.cancelFontDownload(item.resName);
				} else {
					DictResourceHelper.cancelDownload(item.resName);
				}
			} else {
				LogUtils.logUnexpected(type);
			}
		}
	}

	/**
	 * Re-renders one row in place from the item's stored state and progress. It does nothing for a
	 * view that carries no ViewHolder tag, such as the setting and manager rows.
	 */
	void refreshItemView(View view, DownloadItem item) {
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder != null) {
			updateItemView(item.state, holder, item.progress);
		}
	}

	/**
	 * Switches one package row's controls to match a state. Exactly one of the download, continue
	 * or upgrade buttons, the download progress, or the delete progress is visible, except in
	 * FINISHED, which shows only the status text. The download progress and step text are made
	 * clickable only while downloading, so their pause action (tag 4) responds only in that state.
	 */
	private void updateItemView(int state, ViewHolder holder, int step) {
		switch (state) {
			case STATE_IDLE:
				holder.itemView.setLongClickable(false); // 禁止长按删除

				// 未下载状态
				holder.statusView.setText(R.string.setting_download_no_text);
				holder.downloadButton.setVisibility(View.VISIBLE);
				holder.continueButton.setVisibility(View.GONE);
				holder.downloadProgress.setVisibility(View.GONE);
				holder.downloadProgress.setClickable(false);
				holder.deleteProgress.setVisibility(View.GONE);
				holder.stepText.setVisibility(View.GONE);
				holder.stepText.setClickable(false);
				holder.stepText.setText("");
				holder.upgradeButton.setVisibility(View.GONE);
				holder.upgradeButton.setClickable(false);
				break;
			case STATE_DOWNLOADING:
				holder.itemView.setLongClickable(false); // 禁止长按删除

				// 下载状态
				if (step <= 2) {
					holder.statusView
							.setText(R.string.setting_download_downloading_text);
				}
				holder.downloadButton.setVisibility(View.GONE);
				holder.continueButton.setVisibility(View.GONE);
				holder.downloadProgress.setVisibility(View.VISIBLE);
				holder.downloadProgress.setClickable(true);
				holder.deleteProgress.setVisibility(View.GONE);
				holder.stepText.setVisibility(View.VISIBLE);
				holder.stepText.setClickable(true);
				// The step text is posted to the view rather than set at once. A step of 37 shows
				// "37%", and a negative step shows an empty string.
				String text = step >= 0 ? step + "%" : "";
				holder.stepText.post(new SetTextRunnable(DownloadActivity.this, holder, text));
				holder.upgradeButton.setVisibility(View.GONE);
				holder.upgradeButton.setClickable(false);
				break;
			case STATE_PAUSED:
				holder.itemView.setLongClickable(false); // 禁止长按删除

				// 暂停状态
				holder.statusView.setText(R.string.setting_download_pause_text);
				holder.downloadButton.setVisibility(View.GONE);
				holder.continueButton.setVisibility(View.VISIBLE);
				holder.downloadProgress.setVisibility(View.GONE);
				holder.downloadProgress.setClickable(false);
				holder.deleteProgress.setVisibility(View.GONE);
				holder.stepText.setVisibility(View.GONE);
				holder.stepText.setClickable(false);
				holder.upgradeButton.setVisibility(View.GONE);
				holder.upgradeButton.setClickable(false);
				break;
			case STATE_FINISHED:
				holder.itemView.setLongClickable(true); // 可长按删除

				// 下载完成
				holder.statusView.setText(R.string.setting_download_ok_text);
				holder.downloadButton.setVisibility(View.GONE);
				holder.continueButton.setVisibility(View.GONE);
				holder.downloadProgress.setVisibility(View.GONE);
				holder.downloadProgress.setClickable(false);
				holder.deleteProgress.setVisibility(View.GONE);
				holder.stepText.setVisibility(View.GONE);
				holder.stepText.setClickable(false);
				holder.stepText.setText("");
				holder.upgradeButton.setVisibility(View.GONE);
				holder.upgradeButton.setClickable(false);
				break;
			case STATE_DELETING:
				holder.itemView.setLongClickable(false); // 禁止长按删除

				// 删除中
				holder.statusView
						.setText(R.string.setting_download_deleteing_text);
				holder.downloadButton.setVisibility(View.GONE);
				holder.continueButton.setVisibility(View.GONE);
				holder.downloadProgress.setVisibility(View.GONE);
				holder.downloadProgress.setClickable(false);
				holder.deleteProgress.setVisibility(View.VISIBLE);
				holder.stepText.setVisibility(View.GONE);
				holder.stepText.setClickable(false);
				holder.stepText.setText("");
				holder.upgradeButton.setVisibility(View.GONE);
				holder.upgradeButton.setClickable(false);
				break;
			case STATE_UPGRADABLE:
				holder.itemView.setLongClickable(true); // 可长按删除

				// 可升级
				holder.statusView
						.setText(R.string.setting_download_upgrade_text);
				holder.downloadButton.setVisibility(View.GONE);
				holder.continueButton.setVisibility(View.GONE);
				holder.downloadProgress.setVisibility(View.GONE);
				holder.downloadProgress.setClickable(false);
				holder.deleteProgress.setVisibility(View.GONE);
				holder.stepText.setVisibility(View.GONE);
				holder.stepText.setClickable(false);
				holder.stepText.setText("");
				holder.upgradeButton.setVisibility(View.VISIBLE);
				holder.upgradeButton.setClickable(true);
				break;
			default:
				LogUtils.logUnexpected(state);
				break;
		}
	}

	/**
	 * Derives a row's state from the helper checks in priority order: active download, then queued
	 * (shown as deleting), then present on disk, then a partial file (paused), else idle. A
	 * present package becomes UPGRADABLE when the installed check is true or an update is
	 * reported, otherwise FINISHED. For example, not downloading, not queued, downloaded, not
	 * installed and no update gives STATE_FINISHED.
	 */
	private int getItemState(final String resName) {
		int state = STATE_IDLE;
		if (resName.equals("typeface_kkdict")) {
			if (FontResourceHelper.isDownloading(resName)) {
				state = STATE_DOWNLOADING;
			} else if (FontResourceHelper.isFontQueued(resName)) {
				state = STATE_DELETING;
			} else if (FontResourceHelper.isFontAvailable(resName)) {
				if (FontResourceHelper.isFontInstalled(resName)) {
					state = STATE_UPGRADABLE;
				} else {
					if (FontResourceHelper.hasFontUpdate(DownloadActivity.this, resName)) {
						state = STATE_UPGRADABLE;
					} else {
						state = STATE_FINISHED;
					}
				}
			} else {
				if (FontResourceHelper.isFontComplete(this, resName)) {
					state = STATE_PAUSED;
				} else {
					state = STATE_IDLE;
				}
			}
		} else {
			if (DictResourceHelper.isDownloading(resName)) {
				state = STATE_DOWNLOADING;
			} else if (DictResourceHelper.isQueued(resName)) {
				state = STATE_DELETING;
			} else if (DictResourceHelper.isDownloaded(resName)) {
				if (DictResourceHelper.isInstalled(resName)) {
					state = STATE_UPGRADABLE;
				} else {
					if (DictResourceHelper.hasUpdate(DownloadActivity.this, resName)) {
						state = STATE_UPGRADABLE;
					} else {
						state = STATE_FINISHED;
					}
				}
			} else {
				if (DictResourceHelper.isFileComplete(this, resName)) {
					state = STATE_PAUSED;
				} else {
					state = STATE_IDLE;
				}
			}
		}
		return state;
	}

	/**
	 * Runs after a successful typeface delete. It turns the typeface setting off, steps the
	 * common-word setting from 3 down to 2, reapplies the title font, and rebinds every row so
	 * each recomputes its state.
	 */
	private void onTypefaceDeleted() {
		SettingsStore.setTypeface(this, false);

		if (SettingsStore.getCommonWord(this) == 3) {
			SettingsStore.setCommonWord(this, 2);
		}
		TypefaceUtils.applyBoldTypeface(this, (TextView) findViewById(R.id.download_title));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Hands the item to the handler as the message object. A null item, such as the one left by a
	 * typeface-delete broadcast, sends nothing.
	 */
	public void postItemUpdate(DownloadItem item) {
		if (item != null) {
			Message msg = handler.obtainMessage();
			msg.obj = item;
			msg.sendToTarget();
		}
	}

	/**
	 * Linear search over package rows only. Setting and manager rows have a null resName and are
	 * skipped by the type test before equals is reached. When no row matches, the name is logged
	 * and null is returned.
	 */
	private DownloadItem findItem(String resName) {
		for (DownloadItem item : downloadItems) {
			if ((item.type == DownloadItem.TYPE_PACKAGE
					|| item.type == DownloadItem.TYPE_PACKAGE_ALT)
					&& item.resName.equals(resName)) {
				return item;
			}
		}
		LogUtils.logUnexpected(resName);
		return null;
	}

	/**
	 * Starts resName and, when needed, pairName. resName is downloaded only if it is not already
	 * downloading, there is enough space, and either ciku is not installed or CikuPackageState
	 * allows the download. pairName is started only when it was not already downloading, after its
	 * own space check. If pairName is already downloading, resName is the only one considered.
	 */
	void deleteDuplicatePackages(String resName, String pairName) {
		if (DictResourceHelper.isDownloading(pairName)) {
			if (CikuPackageState.getInstance().isCikuInstalled()) {
				if (CikuPackageState.getInstance().isDownloadAllowed()) {
					if (GlobalUtils.checkDownloadSpace(this, resName)) {
						if (!DictResourceHelper.isDownloading(resName)) {
							DictResourceHelper.download(this, resName, false);
						}
					}
				}
			} else {
				if (GlobalUtils.checkDownloadSpace(this, resName)) {
					if (!DictResourceHelper.isDownloading(resName)) {
						DictResourceHelper.download(this, resName, false);
					}
				}
			}
		} else {
			if (CikuPackageState.getInstance().isCikuInstalled()) {
				if (CikuPackageState.getInstance().isDownloadAllowed()) {
					if (GlobalUtils.checkDownloadSpace(this, resName)) {
						if (!DictResourceHelper.isDownloading(resName)) {
							DictResourceHelper.download(this, resName, false);
						}
					}
				}
			} else {
				if (GlobalUtils.checkDownloadSpace(this, resName)) {
					if (!DictResourceHelper.isDownloading(resName)) {
						DictResourceHelper.download(this, resName, false);
					}
				}
			}
			// This branch runs only when pairName was found not downloading, so no separate
			// isDownloading check is made before starting it.
			if (GlobalUtils.checkDownloadSpace(this, pairName)) {
				DictResourceHelper.download(this, pairName, false);
			}
		}
	}

	/**
	 * Item-based form of deleteDuplicatePackages used by the continue action. oldItem is started
	 * under the same ciku and space conditions. newItem is started only if it was not already
	 * downloading. Each item that starts is set to STATE_DOWNLOADING and posted at once, so its
	 * row changes before the start broadcast arrives.
	 */
	void replacePackage(DownloadItem oldItem, DownloadItem newItem) {
		if (DictResourceHelper.isDownloading(newItem.resName)) {
			if (CikuPackageState.getInstance().isCikuInstalled()) {
				if (CikuPackageState.getInstance().isDownloadAllowed()) {
					if (GlobalUtils.checkDownloadSpace(this, oldItem.resName)) {
						if (!DictResourceHelper.isDownloading(oldItem.resName)) {
							DictResourceHelper.download(this, oldItem.resName, false);
							oldItem.state = STATE_DOWNLOADING;
							postItemUpdate(oldItem);
						}
					}
				}
			} else {
				if (GlobalUtils.checkDownloadSpace(this, oldItem.resName)) {
					if (!DictResourceHelper.isDownloading(oldItem.resName)) {
						DictResourceHelper.download(this, oldItem.resName, false);
						oldItem.state = STATE_DOWNLOADING;
						postItemUpdate(oldItem);
					}
				}
			}
		} else {
			if (CikuPackageState.getInstance().isCikuInstalled()) {
				if (CikuPackageState.getInstance().isDownloadAllowed()) {
					if (GlobalUtils.checkDownloadSpace(this, oldItem.resName)) {
						if (!DictResourceHelper.isDownloading(oldItem.resName)) {
							DictResourceHelper.download(this, oldItem.resName, false);
							oldItem.state = STATE_DOWNLOADING;
							postItemUpdate(oldItem);
						}
					}
				}
			} else {
				if (GlobalUtils.checkDownloadSpace(this, oldItem.resName)) {
					if (!DictResourceHelper.isDownloading(oldItem.resName)) {
						DictResourceHelper.download(this, oldItem.resName, false);
						oldItem.state = STATE_DOWNLOADING;
						postItemUpdate(oldItem);
					}
				}
			}
			if (GlobalUtils.checkDownloadSpace(this, newItem.resName)) {
				DictResourceHelper.download(this, newItem.resName, false);
				newItem.state = STATE_DOWNLOADING;
				postItemUpdate(newItem);
			}
		}
	}

	/**
	 * Opens a yes/no confirmation using the row's delete prompt. The yes-listener receives
	 * resName, and the row moves to STATE_DELETING only when a delete-start broadcast arrives.
	 */
	private void promptLongClickDelete(int deleteMsgRes, final String resName) {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setMessage(deleteMsgRes);
		dialog.setLeftButtonText(R.string.no);
		dialog.setRightButtonText(R.string.yes);
		dialog.setDismissListener(new DownloadCloseListener(this, dialog));
		dialog.setRightButtonListener(new DownloadDeleteListener(this, resName, dialog));
		dialog.show();
	}

	/**
	 * Adapter over downloadItems. It picks a row layout by item type, and package rows recompute
	 * their state from the helpers on every getView.
	 */
	class DownloadAdapter extends BaseAdapter {
		final DownloadActivity activity = DownloadActivity.this;

		public static final int VIEW_TYPE_AUTO_SETTING = 1;
		public static final int VIEW_TYPE_PATH_SETTING = 2;
		public static final int VIEW_TYPE_MANAGER = 3;
		public static final int VIEW_TYPE_PACKAGE = 4;

		LayoutInflater inflater;

		public DownloadAdapter() {
			super();
			this.inflater = (LayoutInflater) DownloadActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return downloadItems.size();
		}

		@Override
		public Object getItem(int position) {
			return downloadItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Every row is disabled as a list item, so the ListView does no row selection or item
		 * clicks. All interaction goes through the listeners on each row's child views.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		/**
		 * The setting rows are inflated fresh on each call and ignore the recycled view. Manager
		 * and package rows reuse the recycled view only when its root id matches their own layout.
		 * An unknown type is logged and returns null.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			DownloadItem item = downloadItems.get(position);
			View itemView = null;
			switch (item.type) {
				case DownloadItem.TYPE_AUTO_SETTING:
					itemView = createAutoSettingView(item);
					break;
				case DownloadItem.TYPE_PATH_SETTING:
					itemView = createPathSettingView(item);
					break;
				case DownloadItem.TYPE_MANAGER:
					itemView = bindManagerView(view, item);
					break;
				case DownloadItem.TYPE_PACKAGE:
					itemView = bindPackageViewCompact(view, item);
					break;
				case DownloadItem.TYPE_PACKAGE_ALT:
					itemView = bindPackageView(view, item);
					break;
				default:
					LogUtils.logUnexpected(item.type);
					break;
			}
			return itemView;
		}

		/**
		 * Binds the full-ciku row. The download, upgrade and continue buttons get
		 * ItemDownloadListener, so they act on the pair. Progress and step text keep
		 * ItemActionListener, so pausing acts only on this row's package.
		 */
		private View bindPackageView(View view, DownloadItem item) {
			ViewHolder holder = null;
			if (view == null
					|| view.getId() != R.id.download_item_package_download_root_id) {
				// A fresh view is inflated when the recycled one is missing or comes from another
				// layout. Its child lookups are cached in a ViewHolder stored as the view's tag,
				// which refreshItemView later reads.
				view = inflater.inflate(R.layout.download_item_package, null);
				holder = new ViewHolder();
				holder.itemView = view;
				holder.titleView = (TextView) view
						.findViewById(R.id.download_item_package_title_id);
				holder.detailView = (TextView) view
						.findViewById(R.id.download_item_package_detail_id);
				holder.statusView = (TextView) view
						.findViewById(R.id.download_item_package_status_id);
				holder.downloadButton = (ImageView) view
						.findViewById(R.id.download_item_package_image_download_id);
				holder.upgradeButton = (ImageView) view
						.findViewById(R.id.download_item_package_image_upgrade_id);
				holder.continueButton = (ImageView) view
						.findViewById(R.id.download_item_package_image_continue_id);
				holder.downloadProgress = (ProgressBar) view
						.findViewById(R.id.download_item_package_progress_download_id);
				holder.deleteProgress = (ProgressBar) view
						.findViewById(R.id.download_item_package_progress_delete_id);
				holder.stepText = (TextView) view
						.findViewById(R.id.download_item_package_text_download_step_id);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			TypefaceUtils.applyBoldTypeface(DownloadActivity.this, holder.titleView, holder.detailView, holder.stepText, holder.statusView);
			holder.titleView.setText(item.titleRes);
			holder.detailView.setText(item.detailRes);
			// Listeners and tags are reassigned on every bind, because a recycled view may
			// previously have shown a different item.
			holder.itemView.setOnLongClickListener(new PackageLongClickListener(item.resName, item.deleteMsgRes));
			holder.downloadButton.setTag(1);
			holder.downloadButton.setOnClickListener(new ItemDownloadListener(item));
			holder.upgradeButton.setTag(2);
			holder.upgradeButton.setOnClickListener(new ItemDownloadListener(item));
			holder.continueButton.setTag(3);
			holder.continueButton.setOnClickListener(new ItemDownloadListener(item));
			holder.downloadProgress.setTag(4);
			holder.downloadProgress.setOnClickListener(new ItemActionListener(item));
			holder.stepText.setTag(4);
			holder.stepText.setOnClickListener(new ItemActionListener(item));

			// The state is recomputed rather than trusted from the item, so the row reflects the
			// helpers' current view even if a broadcast was missed. item.progress keeps its last
			// broadcast value.
			item.state = getItemState(item.resName);
			updateItemView(item.state, holder, item.progress);
			return view;
		}

		/**
		 * Same binding as bindPackageView, except every action goes through ItemActionListener.
		 * This form is used for all TYPE_PACKAGE rows.
		 */
		private View bindPackageViewCompact(View view, DownloadItem item) {
			ViewHolder holder = null;
			if (view == null
					|| view.getId() != R.id.download_item_package_download_root_id) {
				view = inflater.inflate(R.layout.download_item_package, null);
				holder = new ViewHolder();
				holder.itemView = view;
				holder.titleView = (TextView) view
						.findViewById(R.id.download_item_package_title_id);
				holder.detailView = (TextView) view
						.findViewById(R.id.download_item_package_detail_id);
				holder.statusView = (TextView) view
						.findViewById(R.id.download_item_package_status_id);
				holder.downloadButton = (ImageView) view
						.findViewById(R.id.download_item_package_image_download_id);
				holder.upgradeButton = (ImageView) view
						.findViewById(R.id.download_item_package_image_upgrade_id);
				holder.continueButton = (ImageView) view
						.findViewById(R.id.download_item_package_image_continue_id);
				holder.downloadProgress = (ProgressBar) view
						.findViewById(R.id.download_item_package_progress_download_id);
				holder.deleteProgress = (ProgressBar) view
						.findViewById(R.id.download_item_package_progress_delete_id);
				holder.stepText = (TextView) view
						.findViewById(R.id.download_item_package_text_download_step_id);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			TypefaceUtils.applyBoldTypeface(DownloadActivity.this, holder.titleView, holder.detailView, holder.stepText, holder.statusView);
			holder.titleView.setText(item.titleRes);
			holder.detailView.setText(item.detailRes);
			holder.itemView.setOnLongClickListener(new PackageLongClickListener(item.resName, item.deleteMsgRes));
			holder.downloadButton.setTag(1);
			holder.downloadButton.setOnClickListener(new ItemActionListener(item));
			holder.upgradeButton.setTag(2);
			holder.upgradeButton.setOnClickListener(new ItemActionListener(item));
			holder.continueButton.setTag(3);
			holder.continueButton.setOnClickListener(new ItemActionListener(item));
			holder.downloadProgress.setTag(4);
			holder.downloadProgress.setOnClickListener(new ItemActionListener(item));
			holder.stepText.setTag(4);
			holder.stepText.setOnClickListener(new ItemActionListener(item));

			item.state = getItemState(item.resName);
			updateItemView(item.state, holder, item.progress);
			return view;
		}

		/**
		 * Header row showing only a title and detail text. No ViewHolder is used, so its children
		 * are looked up on every bind.
		 */
		private View bindManagerView(View view, DownloadItem item) {
			if (view == null || view.getId() != R.id.download_manager_root_id) {
				view = inflater.inflate(R.layout.download_item_manager, null);
			}

			TextView titleView = (TextView) view
					.findViewById(R.id.download_manager_name_id);
			TextView detailView = (TextView) view
					.findViewById(R.id.download_manager_detail_id);
			TypefaceUtils.applyBoldTypeface(DownloadActivity.this, titleView, detailView);
			titleView.setText(item.titleRes);
			detailView.setText(item.detailRes);
			return view;
		}

		/**
		 * The label shows the current storage path. Tapping the row opens the path flow through
		 * SdcardPathClickListener, which receives the label so it can be refreshed.
		 */
		private View createPathSettingView(DownloadItem item) {
			View view = inflater.inflate(R.layout.download_item_path_setting, null);

			RelativeLayout relativeDownloadPath = (RelativeLayout) view
					.findViewById(R.id.relative_download_path);

			TextView textSdcardUsage = (TextView) view.findViewById(R.id.text_sdcard_usage);
			showSdcardPath(textSdcardUsage);
			relativeDownloadPath.setOnClickListener(new SdcardPathClickListener(this, textSdcardUsage));

			return view;
		}

		/**
		 * Appends "/kkdict/" to the stored path and formats it into the sdcard_current_path
		 * string. For example, "/storage/emulated/0" becomes "/storage/emulated/0/kkdict/".
		 */
		private void showSdcardPath(TextView textUsage) {
			String currentPath = SettingsStore.getSdcardPath(DownloadActivity.this);
			textUsage.setText(
					String.format(
							getResources().getString(R.string.sdcard_current_path),
							currentPath + "/kkdict/"
					)
			);
		}

		private View createAutoSettingView(DownloadItem item) {
			View view = inflater.inflate(R.layout.download_item_auto_setting, null);
			ToggleButton toggleButton = (ToggleButton) view
					.findViewById(R.id.toggle_download_auto);

			TypefaceUtils.applyBoldTypeface(DownloadActivity.this,
					(TextView) view.findViewById(R.id.download_auto_name_id),
					(TextView) view.findViewById(R.id.download_auto_detail_id));

			// The checked state is set before the listener is attached, so restoring the saved
			// value does not fire the change listener.
			toggleButton.setChecked(SettingsStore.isAutoDownload(DownloadActivity.this));
			toggleButton.setOnCheckedChangeListener(new WifiAutoCheckListener(this));
			return view;
		}

		class PathChangeListener implements PathSelector.PathSelectCallback {
			final DownloadAdapter adapter = DownloadAdapter.this;

			TextView textView;

			public PathChangeListener(TextView textView) {
				this.textView = textView;
			}

			/**
			 * Ignores empty or unchanged paths. It refuses to move while any download task or
			 * pending delete exists in either helper. Otherwise it asks for confirmation, and the
			 * yes-listener receives both paths.
			 */
			@Override
			public void onPathChanged(String fromPath, String toPath) {
				if (!TextUtils.isEmpty(fromPath) &&
						!TextUtils.isEmpty(toPath) && !fromPath.equals(toPath)) {

					if (hasActiveDownloads() || hasActiveDeletes()) {
						Toast.makeText(DownloadActivity.this, R.string.move_in_downloading_deleting_prompt, Toast.LENGTH_SHORT).show();
					} else {
						// 提示用户,迁移后会重启
						ConfirmDialog confirmDialog = new ConfirmDialog(DownloadActivity.this);
						confirmDialog.setMessage(R.string.move_package_prompt);
						confirmDialog.setLeftButtonText(R.string.no);
						confirmDialog.setRightButtonText(R.string.yes);
						confirmDialog.setDismissListener(new DownloadPageDismissListener(this, confirmDialog));
						confirmDialog.setRightButtonListener(new DownloadStartListener(this, confirmDialog, fromPath, toPath));
						confirmDialog.show();
					}
				}
			}

			/**
			 * True when either helper still reports a download task name.
			 */
			private boolean hasActiveDownloads() {
				return DictResourceHelper.getTaskNames().size() > 0
						|| FontResourceHelper.getFontTaskNames().size() > 0;
			}

			/**
			 * True when either helper still has names waiting to be deleted.
			 */
			private boolean hasActiveDeletes() {
				return DictResourceHelper.getPendingNames().size() > 0
						|| FontResourceHelper.getPendingFontNames().size() > 0;
			}

		}

		/**
		 * Resets the stored "time" value in the "daily_things" preferences to 0. apply writes to
		 * disk asynchronously and does not report failure.
		 */
		final void clearDailyTime() {
			SharedPreferences dailySp = getSharedPreferences("daily_things", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = dailySp.edit();
			editor.putLong("time", 0);
			editor.apply();
		}

		/**
		 * Moves the kkdict folder from fromPath to toPath on a background thread while a
		 * non-cancelable loading dialog is shown. It returns one of three boxed result codes that
		 * onPostExecute turns into a toast and, on success, follow-up work.
		 */
		class MovePackageTask extends AsyncTask<Object, Object, Object> {

			private LoadingDialog progressDialog;

			private Context context;
			private String fromPath;
			private String toPath;
			private TextView statusView;

			private static final int RESULT_STORAGE_LOW = 0x01;
			private static final int RESULT_FAILED = 0x02;
			private static final int RESULT_SUCCESS = 0x03;

			public MovePackageTask(Context context, String fromPath, String toPath,
								   TextView statusView) {
				super();
				this.context = context;
				this.fromPath = fromPath;
				this.toPath = toPath;
				this.statusView = statusView;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = new LoadingDialog(context);
				progressDialog.setTitle(R.string.package_move_prompt);
				progressDialog.setMessage(R.string.package_moving);
				// Not cancelable, so the dialog cannot be closed while files are being copied.
				progressDialog.setCancelable(false);
				progressDialog.show();
			}

			@Override
			protected Object doInBackground(Object... params) {
				String fromFolderStr = fromPath + "/kkdict/";
				long fromSize = GlobalUtils.getFolderSize(new File(fromFolderStr));
				long toSpace = GlobalUtils.getAvailableSpace(toPath);
				// The target must have more free space than the source folder plus 64 MiB
				// (67,108,864 bytes). For example, a 200 MiB folder needs more than 264 MiB free
				// on the target, or the move stops before touching any files.
				if (toSpace <= fromSize + 64 * 1024 * 1024) {
					return RESULT_STORAGE_LOW;
				} else {
					String toFolderStr = toPath + "/kkdict/";
					// Any existing kkdict folder on the target is removed before copying. The
					// source is deleted only after copyDirectory reports success, so a failed copy
					// leaves the original in place.
					GlobalUtils.deleteRecursive(new File(toFolderStr));
					if (GlobalUtils.copyDirectory(fromFolderStr, toFolderStr)) {
						GlobalUtils.deleteRecursive(new File(fromFolderStr));
						return RESULT_SUCCESS;
					} else {
						return RESULT_FAILED;
					}
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				progressDialog.dismiss();

				// Unboxes the Integer returned by doInBackground, which is always one of the three
				// RESULT codes.
				switch ((Integer) result) {
					case RESULT_FAILED:
						Toast.makeText(context, R.string.move_package_failed, Toast.LENGTH_SHORT).show();
						break;
					case RESULT_SUCCESS:
						Toast.makeText(context, R.string.move_package_successful, Toast.LENGTH_SHORT).show();

						// The new path is saved before the label is refreshed, so showSdcardPath
						// reads the destination.
						SettingsStore.setSdcardPath(context, toPath);
						StorageUtils.clearDirectory(toPath);
						showSdcardPath(statusView);

						Intent intent = new Intent("com.kk.dict.action.broadcast_self_restart");
						// Sent with context.sendBroadcast, not through LocalBroadcastManager, so
						// the restart action reaches receivers registered with the system and not
						// the local receiver above.
						context.sendBroadcast(intent);
						break;
					case RESULT_STORAGE_LOW:
						Toast.makeText(context, R.string.move_target_storage_not_enough, Toast.LENGTH_SHORT).show();
						break;
					default:
						LogUtils.logUnexpectedState();
						break;
				}
			}
		}

	}

	/**
	 * One list row. Setting and manager rows fill only type and text resources. Package rows also
	 * carry a resource name, prompt strings and an analytics tag, with state and progress updated
	 * at run time.
	 */
	static class DownloadItem {

		public static final int TYPE_AUTO_SETTING = 1;
		public static final int TYPE_PATH_SETTING = 2;
		public static final int TYPE_MANAGER = 3;
		public static final int TYPE_PACKAGE = 4;
		public static final int TYPE_PACKAGE_ALT = 5;

		public int type; // 类型
		public String resName; // 包名
		public String pageTag; // 统计事件名
		public int order; // 排序
		/**
		 * Index of the partner row. Only the 11-argument constructor sets it, so it stays 0 for
		 * every other row.
		 */
		public int position;
		public int titleRes; // 标题
		public int detailRes; // 详情
		public int state; // 状态值
		/**
		 * Last known percentage from broadcasts: 0 on start or failure, the step value while
		 * running, 100 on success.
		 */
		public int progress; // 进度
		public int downloadMsgRes;
		public int upgradeMsgRes;
		public int continueMsgRes;
		public int deleteMsgRes;

		public DownloadItem(int type) {
			this.type = type;
		}

		public DownloadItem(int type, int titleRes, int detailRes) {
			this.type = type;
			this.titleRes = titleRes;
			this.detailRes = detailRes;
		}

		public DownloadItem(
				int type,
				String resName,
				int order,
				int titleRes,
				int detailRes,
				int downloadMsgRes,
				int upgradeMsgRes,
				int continueMsgRes,
				int deleteMsgRes,
				String pageTag) {
			// This constructor does not set position, so a TYPE_PACKAGE_ALT item built with it is
			// logged as unexpected. The fields are still assigned.
			if (type == DownloadItem.TYPE_PACKAGE_ALT) {
				LogUtils.logUnexpectedState();
			}

			this.type = type;
			this.resName = resName;
			this.order = order;
			this.titleRes = titleRes;
			this.detailRes = detailRes;
			this.downloadMsgRes = downloadMsgRes;
			this.upgradeMsgRes = upgradeMsgRes;
			this.continueMsgRes = continueMsgRes;
			this.deleteMsgRes = deleteMsgRes;
			this.pageTag = pageTag;
		}

		public DownloadItem(
				int type,
				String resName,
				int position,
				int order,
				int titleRes,
				int detailRes,
				int downloadMsgRes,
				int upgradeMsgRes,
				int continueMsgRes,
				int deleteMsgRes,
				String pageTag) {
			this.type = type;
			this.resName = resName;
			this.position = position;
			this.order = order;
			this.titleRes = titleRes;
			this.detailRes = detailRes;
			this.downloadMsgRes = downloadMsgRes;
			this.upgradeMsgRes = upgradeMsgRes;
			this.continueMsgRes = continueMsgRes;
			this.deleteMsgRes = deleteMsgRes;
			this.pageTag = pageTag;
		}
	}

	/**
	 * Cached child views of a package row, kept as the row's tag by the bind methods and read back
	 * by refreshItemView.
	 */
	class ViewHolder {
		View itemView;
		TextView titleView;
		TextView detailView;
		TextView statusView;
		ImageView downloadButton;
		ImageView upgradeButton;
		ImageView continueButton;
		ProgressBar downloadProgress;
		ProgressBar deleteProgress;
		TextView stepText;

		private ViewHolder() {
		}
	}

	/**
	 * Turns each local download or delete broadcast into a new state and progress on the matching
	 * item, then posts that item to the handler.
	 */
	private class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			DownloadItem item = null;
			String action = intent.getAction();
			if (action.equals("com.kk.dict.action.broadcast_download_start")) {
				String resName = intent
						.getStringExtra("param_download_resname");
				item = findItem(resName);
				item.progress = 0;
				item.state = STATE_DOWNLOADING;
			} else if (action.equals("com.kk.dict.action.broadcast_download_step")) {
				String resName = intent
						.getStringExtra("param_download_resname");
				int step = intent.getIntExtra("param_download_step", 0);
				item = findItem(resName);
				item.progress = step;
				item.state = STATE_DOWNLOADING;
			} else if (action.equals("com.kk.dict.action.broadcast_download_paused")) {
				String resName = intent
						.getStringExtra("param_download_resname");
				item = findItem(resName);
				item.state = STATE_PAUSED;
			} else if (action.equals("com.kk.dict.action.broadcast_download_finished")) {
				String resName = intent
						.getStringExtra("param_download_resname");
				// A missing result extra counts as failure here. A failed download resets progress
				// to 0 and shows the row as paused so it can be resumed.
				boolean isSuccess = intent.getBooleanExtra(
						"param_download_result", false);
				if (isSuccess) {
					item = findItem(resName);
					item.progress = 100;
					item.state = STATE_FINISHED;
				} else {
					item = findItem(resName);
					item.progress = 0;
					item.state = STATE_PAUSED;
				}
			} else if (action.equals("com.kk.dict.action.broadcast_delete_start")) {
				String resName = intent
						.getStringExtra("param_delete_param");
				item = findItem(resName);
				item.state = STATE_DELETING;
			} else if (action.equals("com.kk.dict.action.broadcast_delete_finished")) {
				String resName = intent
						.getStringExtra("param_delete_param");
				boolean isSuccess = intent.getBooleanExtra(
						"param_delete_result", true);
				if (isSuccess) {
					// A typeface delete leaves item null, so postItemUpdate sends nothing.
					// onTypefaceDeleted rebinds the whole list instead.
					if (resName.equals("typeface_kkdict")) {
						onTypefaceDeleted();
					} else {
						item = findItem(resName);
						item.state = STATE_IDLE;
					}
				} else {
					item = findItem(resName);
					item.state = STATE_FINISHED;
				}
			}
			// A single call covers every branch. An action matching none of the branches leaves
			// item null, and nothing is sent.
			postItemUpdate(item);
		}
	}

}
