/*
 * Shows a footer on a cizu detail screen that offers to download or upgrade one of two dictionary
 * packages, "ciku" first and then "ciku_full", and tracks that download's progress. updateState
 * turns the caller's package flags and the installed-package managers into one package name in
 * resName and one display state, and setButtonState maps that state onto which inflated child
 * views are visible. The four package buttons go through startDownload, which checks the network
 * type and may ask for confirmation in a ConfirmDialog; the search and baike buttons go to the
 * registered FooterButtonClickListener. Once registerDownloadReceiver has run, local broadcasts
 * about the package in resName move the footer between prompt, progress and hidden states. A
 * finished "ciku" download moves resName on to "ciku_full".
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.data.ciku.CikuPackageState;
import com.kk.dict.request.cizu.CizuLocalManager;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.TypefaceUtils;

/**
 * Both constructors leave the footer GONE; it becomes visible on the first setButtonState call,
 * since every state, STATE_HIDDEN included, first makes the footer itself visible.
 */
public class FooterViewOfCizuDetail extends LinearLayout implements
        View.OnClickListener {

	// 显示状态
	private static final int STATE_RESET = 0; // 初始状态
	private static final int STATE_HIDDEN = 1; // 隐藏状态
	/**
	 * STATE_DOWNLOAD, STATE_UPDATE and STATE_DOWNLOADING drive the operateLayout group for "ciku";
	 * the three FULL states drive fullOperateLayout for "ciku_full".
	 */
	private static final int STATE_DOWNLOAD = 2; // 提示下载扩展词库
	private static final int STATE_UPDATE = 3; // 提示升级扩展词库
	private static final int STATE_DOWNLOADING = 4; // 提示扩展词库正在下载
	private static final int STATE_FULL_DOWNLOAD = 5; // 提示下载词族词库
	private static final int STATE_FULL_UPDATE = 6; // 提示升级词族词库
	private static final int STATE_FULL_DOWNLOADING = 7; // 提示词族词库正在下载

	Context context;
	/**
	 * Holds "ciku" or "ciku_full" and stays null until updateState or a finished download assigns
	 * it; broadcasts naming any other package are ignored, and updateProgress writes only to the
	 * views of the package named here.
	 */
	String resName; // 当前操作的包名
	/**
	 * After a paused or failed download, decides whether the footer returns to the update prompt
	 * (true) or the download prompt (false).
	 */
	private boolean hasUpdate; // 扩展词族词库是否有更新

	/**
	 * Outer container of both package groups; every state except STATE_HIDDEN and STATE_RESET
	 * shows it.
	 */
	private LinearLayout promptLayout;
	private LinearLayout operateLayout;
	private TextView promptText; // 扩展词库提示信息
	private TextView downloadingText; // 扩展词库下载进度
	private ProgressBar downloadProgress; // 扩展词库下载进度显示
	private Button downloadButton; // 扩展词库下载按钮
	private Button updateButton; // 扩展词库更新按钮
	private Button baiduSearchButton; // 百度搜索按钮
	private Button baiduBaikeButton; // 百度baike查询

	private LinearLayout fullOperateLayout; // 词族词库布局
	private TextView fullPromptText; // 词族词库信息
	private TextView fullDownloadingText; // 词族词库下载进度
	private ProgressBar fullDownloadProgress; // 词族词库下载进度显示
	private Button fullDownloadButton; // 词族词库下载提示按钮
	private Button fullUpdateButton; // 词族词库更新提示按钮

	/**
	 * Set on each registerDownloadReceiver call; unregisterDownloadReceiver acts on the receiver
	 * held here.
	 */
	private DownloadStatusReceiver downloadReceiver; // 下载状态监听
	/**
	 * Optional; clicks on the search and baike buttons are dropped while it is null.
	 */
	private FooterButtonClickListener buttonClickListener;

	/**
	 * 当前View所包含View的点击事件接口
	 * 
	 */
	public interface FooterButtonClickListener {
		public void onSearchClick();

		public void onBaikeClick();
	}

	/**
	 * initViews casts the context to Activity, so this view can only be built with an Activity
	 * context.
	 */
	public FooterViewOfCizuDetail(Context context) {
		super(context);
		this.context = context;
		initViews();
		setVisibility(View.GONE);
	}

	/**
	 * Used when the footer is inflated from XML; same Activity requirement and initial GONE as the
	 * one-argument constructor.
	 */
	public FooterViewOfCizuDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		setVisibility(View.GONE);
	}

	/**
	 * @param hasExCiKu
	 *            是否存在扩展词库
	 * @param hasFullCiqu
	 *            是否存在词族词库
	 */
	public void updateState(boolean hasExCiKu, boolean hasFullCiqu) {
		// With checkFullUpdate false, an installed "ciku_full" is offered for upgrade only when
		// CizuLocalManager reports an update.
		updateState(hasExCiKu, hasFullCiqu, false);
	}

	/**
	 * @param hasExCiku
	 *            是否存在扩展词库
	 * @param hasFullCiqu
	 *            是否存在词族词库
	 * @param checkFullUpdate
	 *            已安装词族词库时是否提示升级
	 */
	public void updateState(boolean hasExCiku, boolean hasFullCiqu,
			boolean checkFullUpdate) {
		// Full package without the extension package counts as invalid input: only an error is
		// logged and the current display is left unchanged.
		if (hasExCiku == false && hasFullCiqu == true) {
			LogUtils.logError(" params error !!!");
		} else if (hasExCiku) {
			// The extension package must be installed and up to date before the full package is
			// considered; otherwise "ciku" is offered first.
			if (CikuPackageState.getInstance().isInstalled()) {
				if (CikuPackageState.getInstance().hasUpdate()) {
					resName = "ciku";
					promptText
							.setText(R.string.footer_cizu_operation_update_text);
					TypefaceUtils.applyTypeface(context, promptText);
					hasUpdate = true;
					setButtonState(STATE_UPDATE);
				} else {
					// Reached only when "ciku" is installed with no pending update.
					if (hasFullCiqu) {
						// Example: ciku installed and current, hasFullCiqu true, CizuLocalManager
						// not installed, gives resName "ciku_full" and STATE_FULL_DOWNLOAD;
						// installed with an update gives STATE_FULL_UPDATE.
						if (CizuLocalManager.getInstance().isInstalled()) {
							if (CizuLocalManager.getInstance().hasUpdate()) {
								resName = "ciku_full";
								fullPromptText
										.setText(R.string.footer_cizu_full_operation_update_text);
								TypefaceUtils.applyTypeface(context,
										fullPromptText);
								hasUpdate = true;
								setButtonState(STATE_FULL_UPDATE);
							} else if (DictResourceHelper
									.isInstalled("ciku_full")) {
								// checkFullUpdate forces the upgrade prompt for a "ciku_full" that
								// DictResourceHelper reports installed, even though
								// CizuLocalManager reported no update.
								if (checkFullUpdate) {
									resName = "ciku_full";
									fullPromptText
											.setText(R.string.footer_cizu_full_operation_update_text);
									TypefaceUtils.applyTypeface(context,
											fullPromptText);
									hasUpdate = true;
									setButtonState(STATE_FULL_UPDATE);
								} else {
									setButtonState(STATE_HIDDEN);
								}
							} else {
								// CizuLocalManager reports the package installed but
								// DictResourceHelper does not, so nothing is offered.
								setButtonState(STATE_HIDDEN);
							}
						} else {
							// hasUpdate false means a later pause or failure returns to the
							// download prompt, not the upgrade prompt.
							resName = "ciku_full";
							fullPromptText
									.setText(R.string.footer_cizu_full_operation_download_text);
							TypefaceUtils.applyTypeface(context,
									fullPromptText);
							hasUpdate = false;
							setButtonState(STATE_FULL_DOWNLOAD);
						}
					} else {
						setButtonState(STATE_HIDDEN);
					}
				}
			} else {
				resName = "ciku";
				promptText.setText(R.string.footer_cizu_operation_download_text);
				TypefaceUtils.applyTypeface(context, promptText);
				hasUpdate = false;
				setButtonState(STATE_DOWNLOAD);
			}
		} else {
			// Neither package applies, so the inner groups are hidden while the footer itself
			// stays visible.
			setButtonState(STATE_HIDDEN);
		}
	}

	/**
	 * Hides the whole footer, search buttons included; the next setButtonState call makes it
	 * visible again.
	 */
	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * Only restores visibility; the state and texts stay as they were.
	 */
	public void show3() {
		setVisibility(View.VISIBLE);
	}

	public void setFooterButtonClickListener(FooterButtonClickListener listener) {
		buttonClickListener = listener;
	}

	/**
	 * 下载方法注册
	 */
	public void registerDownloadReceiver() {
		// Registers through LocalBroadcastManager, so only broadcasts sent inside this app with
		// one of these four actions reach DownloadStatusReceiver.
		IntentFilter downloadFilter = new IntentFilter();
		downloadFilter
				.addAction("com.kk.dict.action.broadcast_download_start");
		downloadFilter
				.addAction("com.kk.dict.action.broadcast_download_step");
		downloadFilter
				.addAction("com.kk.dict.action.broadcast_download_paused");
		downloadFilter
				.addAction("com.kk.dict.action.broadcast_download_finished");
		downloadReceiver = new DownloadStatusReceiver();
		LocalBroadcastManager.getInstance(context).registerReceiver(
				downloadReceiver, downloadFilter);
	}

	/**
	 * 下载方法解除注册
	 */
	public void unregisterDownloadReceiver() {
		// Does nothing when registerDownloadReceiver has not been called yet.
		if (downloadReceiver != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(
					downloadReceiver);
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// Inflating with this footer as root attaches the layout to it and returns the footer, so
		// the lookups below search its children.
		LinearLayout layout = (LinearLayout) ((Activity) context)
				.getLayoutInflater().inflate(R.layout.footer_cizu_detail, this);

		this.baiduSearchButton = (Button) layout
				.findViewById(R.id.footer_cizu_detail_baidu_search_button_id);
		this.baiduBaikeButton = (Button) layout
				.findViewById(R.id.footer_cizu_detail_baidu_baike_button_id);
		promptLayout = (LinearLayout) layout
				.findViewById(R.id.footer_cizu_prompt_linearlayout_id);
		operateLayout = (LinearLayout) layout
				.findViewById(R.id.footer_cizu_detail_prompt_ciku_operate_linearlayout_id);
		promptText = (TextView) layout
				.findViewById(R.id.footer_cizu_detail_prompt_ciku_textview_id);
		downloadingText = (TextView) layout
				.findViewById(R.id.footer_cizu_detail_action_ciku_downloading_button_id);
		downloadProgress = (ProgressBar) layout
				.findViewById(R.id.footer_cizu_detail_download_ciku_step_progressbar_id);
		downloadButton = (Button) layout
				.findViewById(R.id.footer_cizu_detail_action_ciku_download_button_id);
		updateButton = (Button) layout
				.findViewById(R.id.footer_cizu_detail_action_ciku_update_button_id);
		fullOperateLayout = (LinearLayout) layout
				.findViewById(R.id.footer_cizu_detail_prompt_ciku_full_operate_linearlayout_id);
		fullPromptText = (TextView) layout
				.findViewById(R.id.footer_cizu_detail_prompt_ciku_full_textview_id);
		fullDownloadingText = (TextView) layout
				.findViewById(R.id.footer_cizu_detail_action_ciku_full_downloading_button_id);
		fullDownloadProgress = (ProgressBar) layout
				.findViewById(R.id.footer_cizu_detail_download_ciku_full_step_progressbar_id);
		fullDownloadButton = (Button) layout
				.findViewById(R.id.footer_cizu_detail_action_ciku_full_download_button_id);
		fullUpdateButton = (Button) layout
				.findViewById(R.id.footer_cizu_detail_action_ciku_full_update_button_id);

		// One typeface call covers all six buttons and the static prompt text, which is looked up
		// by id but kept in no field.
		TypefaceUtils.applyTypeface(context, baiduBaikeButton, baiduSearchButton,
				downloadButton, fullDownloadButton, updateButton, fullUpdateButton,
				(TextView) findViewById(R.id.footer_cizu_prompt_text_id));

		// Every button reports to onClick, which tells them apart by identity.
		baiduSearchButton.setOnClickListener(this);
		baiduBaikeButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		updateButton.setOnClickListener(this);
		fullDownloadButton.setOnClickListener(this);
		fullUpdateButton.setOnClickListener(this);
	}

	/**
	 * 开始下载扩展词库以及词族词库
	 * 
	 * @param messageRes
	 *            移动网络下确认下载的提示文字
	 */
	private void startDownload(int messageRes) {
		// On mobile data the user must confirm through a dialog; on any other connection the
		// download starts at once after the space check; with no connection only a toast is shown.
		if (NetworkUtils.isMobileConnected(context)) {
			// If the package is already downloading, clearAutoDownload is called for it and a
			// toast reports the running download instead of starting another.
			if (DictResourceHelper.isDownloading(resName)) {
				DictResourceHelper.clearAutoDownload(resName);
				Toast.makeText(context, R.string.package_downloading,
						Toast.LENGTH_SHORT).show();
			} else {
				ConfirmDialog confirmDialog;
				confirmDialog = new ConfirmDialog(context);
				confirmDialog.setMessage(messageRes);
				confirmDialog.setNegativeText(R.string.no);
				confirmDialog.setPositiveText(R.string.yes);
				// The cancel and confirm listeners receive this footer and the dialog but no
				// package name.
				confirmDialog
						.setNegativeListener(new CizuDownloadCancelListener(
								FooterViewOfCizuDetail.this, confirmDialog));
				confirmDialog
						.setPositiveListener(new CizuDownloadConfirmListener(
								FooterViewOfCizuDetail.this, confirmDialog));
				confirmDialog.showDialog();
			}
		} else if (NetworkUtils.isConnected(context)) {
			if (DictResourceHelper.isDownloading(resName)) {
				DictResourceHelper.clearAutoDownload(resName);
				Toast.makeText(context, R.string.package_downloading,
						Toast.LENGTH_SHORT).show();
			} else {
				// When checkDownloadSpace returns false, nothing is started and no toast is shown
				// here.
				if(GlobalUtils.checkDownloadSpace((Activity)context, resName)){
					DictResourceHelper.download(context, resName, false);
					Toast.makeText(context, R.string.package_download_start,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(context, R.string.without_network_to_download,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Example: 42 sets "42%" and moves the bar of the group matching resName to 42; a negative
	 * value blanks the text but is still passed to the bar; any other resName changes nothing.
	 */
	private void updateProgress(int progress) {
		String text = "";
		if (progress >= 0) {
			text = progress + "%";
		}
		if (resName.equals("ciku")) {
			downloadingText.setText(text);
			TypefaceUtils.applyTypeface(context, downloadingText);
			downloadProgress.setProgress(progress);
		} else if (resName.equals("ciku_full")) {
			fullDownloadingText.setText(text);
			TypefaceUtils.applyTypeface(context, fullDownloadingText);
			fullDownloadProgress.setProgress(progress);
		}
	}

	/**
	 * Always makes the footer visible first, so STATE_HIDDEN differs from hide(): the footer stays
	 * shown with only its inner groups gone. Each ciku state shows operateLayout and hides
	 * fullOperateLayout and each full state does the reverse, so at most one package group is
	 * visible at a time.
	 */
	private void setButtonState(int state) {
		setVisibility(View.VISIBLE);
		switch (state) {
		case STATE_DOWNLOAD:
			// 扩展词库下载按钮以及其他显示
			operateLayout.setVisibility(View.VISIBLE);
			promptText.setVisibility(View.VISIBLE);
			promptText.setText(R.string.footer_cizu_operation_download_text);
			TypefaceUtils.applyTypeface(context, promptText);
			downloadButton.setVisibility(View.VISIBLE);
			updateButton.setVisibility(View.GONE);
			downloadingText.setVisibility(View.GONE);
			downloadProgress.setVisibility(View.GONE);
			// 词族词库下载按钮以及其他显示
			fullOperateLayout.setVisibility(View.GONE);
			promptLayout.setVisibility(View.VISIBLE);
			break;
		case STATE_UPDATE:
			// 扩展词库更新按钮以及其他显示
			operateLayout.setVisibility(View.VISIBLE);
			promptText.setVisibility(View.VISIBLE);
			promptText.setText(R.string.footer_cizu_operation_update_text);
			TypefaceUtils.applyTypeface(context, promptText);
			downloadButton.setVisibility(View.GONE);
			updateButton.setVisibility(View.VISIBLE);
			downloadingText.setVisibility(View.GONE);
			downloadProgress.setVisibility(View.GONE);
			// 词族词库下载按钮以及其他显示
			fullOperateLayout.setVisibility(View.GONE);
			promptLayout.setVisibility(View.VISIBLE);
			break;
		case STATE_DOWNLOADING:
			// 扩展词库下载进度以及其他显示
			operateLayout.setVisibility(View.VISIBLE);
			promptText.setVisibility(View.VISIBLE);
			promptText.setText(R.string.footer_cizu_operation_text_downloading);
			TypefaceUtils.applyTypeface(context, promptText);
			downloadButton.setVisibility(View.GONE);
			updateButton.setVisibility(View.GONE);
			downloadingText.setVisibility(View.VISIBLE);
			downloadProgress.setVisibility(View.VISIBLE);
			// 词族词库下载按钮以及其他显示
			fullOperateLayout.setVisibility(View.GONE);
			promptLayout.setVisibility(View.VISIBLE);
			break;
		case STATE_FULL_DOWNLOAD:
			// 扩展词库下载按钮以及其他显示
			operateLayout.setVisibility(View.GONE);
			// 词族词库下载按钮以及其他显示
			fullOperateLayout.setVisibility(View.VISIBLE);
			fullPromptText.setVisibility(View.VISIBLE);
			fullPromptText
					.setText(R.string.footer_cizu_full_operation_download_text);
			TypefaceUtils.applyTypeface(context, fullPromptText);
			fullDownloadButton.setVisibility(View.VISIBLE);
			fullUpdateButton.setVisibility(View.GONE);
			fullDownloadingText.setVisibility(View.GONE);
			fullDownloadProgress.setVisibility(View.GONE);
			promptLayout.setVisibility(View.VISIBLE);
			break;
		case STATE_FULL_UPDATE:
			// 扩展词库下载按钮以及其他显示
			operateLayout.setVisibility(View.GONE);
			// 词族词库下载按钮以及其他显示
			fullOperateLayout.setVisibility(View.VISIBLE);
			fullPromptText.setVisibility(View.VISIBLE);
			fullPromptText
					.setText(R.string.footer_cizu_full_operation_update_text);
			TypefaceUtils.applyTypeface(context, fullPromptText);
			fullDownloadButton.setVisibility(View.GONE);
			fullUpdateButton.setVisibility(View.VISIBLE);
			fullDownloadingText.setVisibility(View.GONE);
			fullDownloadProgress.setVisibility(View.GONE);
			promptLayout.setVisibility(View.VISIBLE);
			break;
		case STATE_FULL_DOWNLOADING:
			// 扩展词库下载按钮以及其他显示
			operateLayout.setVisibility(View.GONE);
			// 词族词库下载按钮以及其他显示
			fullOperateLayout.setVisibility(View.VISIBLE);
			fullPromptText.setVisibility(View.VISIBLE);
			fullPromptText
					.setText(R.string.footer_cizu_full_operation_text_downloading);
			TypefaceUtils.applyTypeface(context, fullPromptText);
			fullDownloadButton.setVisibility(View.GONE);
			fullUpdateButton.setVisibility(View.GONE);
			fullDownloadingText.setVisibility(View.VISIBLE);
			fullDownloadProgress.setVisibility(View.VISIBLE);
			promptLayout.setVisibility(View.VISIBLE);
			break;
		case STATE_HIDDEN:
			operateLayout.setVisibility(View.GONE);
			fullOperateLayout.setVisibility(View.GONE);
			promptLayout.setVisibility(View.GONE);
			break;
		// Also empties both prompt texts so a stale message cannot reappear when a group is shown
		// again.
		case STATE_RESET:
			operateLayout.setVisibility(View.GONE);
			promptText.setVisibility(View.GONE);
			promptText.setText("");
			downloadButton.setVisibility(View.GONE);
			updateButton.setVisibility(View.GONE);
			downloadingText.setVisibility(View.GONE);
			fullOperateLayout.setVisibility(View.GONE);
			fullPromptText.setVisibility(View.GONE);
			fullPromptText.setText("");
			fullDownloadButton.setVisibility(View.GONE);
			fullUpdateButton.setVisibility(View.GONE);
			fullDownloadingText.setVisibility(View.GONE);
			promptLayout.setVisibility(View.GONE);
			break;
		// Unknown values are only logged and change nothing but the footer's own visibility.
		default:
			LogUtils.logUnexpected(state);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each package button passes its own mobile-data confirmation message; the package
		// downloaded is whatever resName holds, not the button pressed.
		if (v.equals(updateButton)) {
			startDownload(R.string.mobiledata_upgrade_ciku_package);
		} else if (v.equals(fullUpdateButton)) {
			startDownload(R.string.mobiledata_upgrade_ciku_full_package);
		} else if (v.equals(downloadButton)) {
			startDownload(R.string.mobiledata_download_ciku_package);
		} else if (v.equals(fullDownloadButton)) {
			startDownload(R.string.mobiledata_download_ciku_full_package);
		} else if (v.equals(baiduSearchButton)) {
			if (buttonClickListener != null) {
				buttonClickListener.onSearchClick();
			}
		} else if (v.equals(baiduBaikeButton)) {
			if (buttonClickListener != null) {
				buttonClickListener.onBaikeClick();
			}
		}
	}

	/**
	 * Each action first drops intents whose param_download_background extra is true or absent,
	 * then ignores packages other than resName.
	 */
	private class DownloadStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("com.kk.dict.action.broadcast_download_start")) {
				// The extra defaults to true, so only broadcasts that explicitly send false update
				// this footer.
				if (intent.getBooleanExtra(
						"param_download_background", true)) {
					return;
				}
				String resName = intent
						.getStringExtra("param_download_resname");
				// The local resName shadows the field, so the outer field is named explicitly for
				// the comparison.
				if (resName.equals(FooterViewOfCizuDetail.this.resName)) {
					if (resName.equals("ciku")) {
						updateProgress(0);
						setButtonState(STATE_DOWNLOADING);
					} else if (resName
							.equals("ciku_full")) {
						updateProgress(0);
						setButtonState(STATE_FULL_DOWNLOADING);
					}
				}
			} else if (action
					.equals("com.kk.dict.action.broadcast_download_step")) {
				if (intent.getBooleanExtra(
						"param_download_background", true)) {
					return;
				}
				String resName = intent
						.getStringExtra("param_download_resname");
				if (resName.equals(FooterViewOfCizuDetail.this.resName)) {
					// A missing step extra counts as 0 percent.
					int progress = intent.getIntExtra(
							"param_download_step", 0);
					updateProgress(progress);
					if (resName.equals("ciku")) {
						setButtonState(STATE_DOWNLOADING);
					} else if (resName
							.equals("ciku_full")) {
						setButtonState(STATE_FULL_DOWNLOADING);
					}
				}
			} else if (action
					.equals("com.kk.dict.action.broadcast_download_paused")) {
				if (intent.getBooleanExtra(
						"param_download_background", true)) {
					return;
				}
				String resName = intent
						.getStringExtra("param_download_resname");
				if (resName.equals(FooterViewOfCizuDetail.this.resName)) {
					updateProgress(0);
					// Returns to the prompt the user started from, as recorded in hasUpdate by
					// updateState.
					if (hasUpdate) {
						if (resName
								.equals("ciku")) {
							setButtonState(STATE_UPDATE);
						} else if (resName
								.equals("ciku_full")) {
							setButtonState(STATE_FULL_UPDATE);
						}
					} else {
						if (resName
								.equals("ciku")) {
							setButtonState(STATE_DOWNLOAD);
						} else if (resName
								.equals("ciku_full")) {
							setButtonState(STATE_FULL_DOWNLOAD);
						}
					}
				}
			} else if (action
					.equals("com.kk.dict.action.broadcast_download_finished")) {
				if (intent.getBooleanExtra(
						"param_download_background", true)) {
					return;
				}
				String resName = intent
						.getStringExtra("param_download_resname");
				if (resName.equals(FooterViewOfCizuDetail.this.resName)) {
					// A missing result extra counts as failure.
					boolean result = intent.getBooleanExtra(
							"param_download_result", false);
					if (result) {
						if (resName
								.equals("ciku")) {
							// After "ciku" installs, the footer moves on to "ciku_full": upgrade
							// if CizuLocalManager reports one, download if it is not installed,
							// otherwise hidden.
							if (CizuLocalManager.getInstance().isInstalled()) {
								if (CizuLocalManager.getInstance().hasUpdate()) {
									FooterViewOfCizuDetail.this.resName = "ciku_full";
									setButtonState(STATE_FULL_UPDATE);
								} else {
									setButtonState(STATE_HIDDEN);
								}
							} else {
								FooterViewOfCizuDetail.this.resName = "ciku_full";
								setButtonState(STATE_FULL_DOWNLOAD);
							}
						} else if (resName
								.equals("ciku_full")) {
							// The full package is the last step, so nothing more is offered.
							setButtonState(STATE_HIDDEN);
						}
					} else {
						// A failed download resets the progress and shows the same prompt as a
						// pause.
						updateProgress(0);
						if (hasUpdate) {
							if (resName
									.equals("ciku")) {
								setButtonState(STATE_UPDATE);
							} else if (resName
									.equals("ciku_full")) {
								setButtonState(STATE_FULL_UPDATE);
							}
						} else {
							if (resName
									.equals("ciku")) {
								setButtonState(STATE_DOWNLOAD);
							} else if (resName
									.equals("ciku_full")) {
								setButtonState(STATE_FULL_DOWNLOAD);
							}
						}
					}
				}
			}
		}

	}

}
