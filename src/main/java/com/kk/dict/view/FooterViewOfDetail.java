/*
 * Shows a footer on a detail screen that offers to download or upgrade one function package, shows
 * a downloading notice with or without progress, or shows a no-content message. The caller sets it
 * up in steps: setPromptResources supplies the texts and the mobile-data confirmation messages,
 * setNeedDownloadFunctionPackageType names the package, and setState picks the visible layout,
 * while setProgress updates the percentage. The download and upgrade buttons go through
 * startDownload, which checks the network and asks for confirmation on mobile data. It registers
 * no broadcast receiver, so every state and progress change must be pushed in by the caller.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.TypefaceUtils;

public class FooterViewOfDetail extends LinearLayout implements
        View.OnClickListener {

	public interface DownloadDialogListener {
		public void onConfirm();

		public void onCancel();
	}

	/**
	 * Must be an Activity, since initViews casts it to one.
	 */
	Context context;
	/**
	 * Stays 0 until setPromptResources sets it, and 0 makes startDownload do nothing.
	 */
	private int downloadMessageRes;
	private int upgradeMessageRes;
	/**
	 * Read on every button click, so it must be set before either button can be pressed.
	 */
	private String packageType;
	// 状态标志位常量
	public static final int TYPE_HIDDEN = 1;
	/**
	 * Public so callers can pass them to setState; any value outside 1 to 8 is only logged.
	 */
	public static final int TYPE_DOWNLOAD_PROMPT = 2;
	public static final int TYPE_DOWNLOAD_PROMPT_NO_BUTTON = 3;
	public static final int TYPE_UPGRADE_PROMPT = 4;
	public static final int TYPE_UPGRADE_PROMPT_NO_BUTTON = 5;
	public static final int TYPE_UPGRADE_ONLY = 6;
	public static final int TYPE_DOWNLOADING_PROMPT = 7;
	public static final int TYPE_DOWNLOADING_PROGRESS = 8;

	/**
	 * Shown in every state except TYPE_HIDDEN.
	 */
	private LinearLayout lineLayout;
	// 扩展词库下载布局
	private LinearLayout downloadPromptLayout;
	private TextView downloadText;
	private Button downloadButton;
	// 扩展词库升级布局
	private LinearLayout upgradePromptLayout;
	private TextView upgradeText;
	private Button upgradeButton;
	// 扩展词库正在下载布局
	private RelativeLayout downloadingPromptLayout;
	private TextView downloadingText;
	// 扩展词库下载进度布局
	private TextView downloadingProgressText; // 扩展词库下载进度
	private ProgressBar downloadProgressBar; // 扩展词库下载进度显示
	// 扩展词库无数据布局
	private LinearLayout nullContentLayout;
	private TextView nullContentText;

	/**
	 * Starts in TYPE_HIDDEN; the footer view itself stays visible and only its inner layouts are
	 * hidden.
	 */
	public FooterViewOfDetail(Context context) {
		super(context);
		this.context = context;
		initViews();
		setState(TYPE_HIDDEN);
	}

	public FooterViewOfDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		setState(TYPE_HIDDEN);
	}

	/**
	 * 
	 * @param dmr
	 *            下载通知
	 * @param umr
	 *            更新通知
	 * @param dingr
	 *            正在下载中
	 * @param d
	 *            下载
	 * @param u
	 *            更新
	 * @param nc
	 *            无数据
	 */
	public void setPromptResources(int dmr, int umr, int dingr, int d, int u, int nc) {
		// The two message ids are stored for startDownload; the four text ids are applied
		// immediately.
		downloadMessageRes = dmr;
		upgradeMessageRes = umr;
		// A 0 id leaves that text as inflated, so callers can replace only some of the texts.
		if (dingr != 0) {
			downloadingText.setText(dingr);
			TypefaceUtils.applyTypeface(context, downloadingText);
		}
		if (d != 0) {
			downloadText.setText(d);
			TypefaceUtils.applyTypeface(context, downloadText);
		}
		if (u != 0) {
			upgradeText.setText(u);
			TypefaceUtils.applyTypeface(context, upgradeText);
		}
		if (nc != 0) {
			nullContentText.setText(nc);
			TypefaceUtils.applyTypeface(context, nullContentText);
		}
	}

	/**
	 * 扩展词库包类型赋值
	 * 
	 * @param type
	 *            功能包类型
	 */
	public void setNeedDownloadFunctionPackageType(String type) {
		packageType = type;
	}

	/**
	 * 刷新状态
	 * 
	 * @param type
	 *            状态标志位
	 */
	public void setState(int type) {
		// Every case sets all five top-level layouts, so no part of the previous state stays
		// visible; the nested buttons and progress views are set only by the cases that show their
		// layout.
		switch (type) {
		case TYPE_HIDDEN:
			// 隐藏下载、更新显示
			lineLayout.setVisibility(View.GONE);
			downloadPromptLayout.setVisibility(View.GONE);
			upgradePromptLayout.setVisibility(View.GONE);
			downloadingPromptLayout.setVisibility(View.GONE);
			nullContentLayout.setVisibility(View.GONE);
			break;
		case TYPE_DOWNLOAD_PROMPT:
			// 显示下载提示
			lineLayout.setVisibility(View.VISIBLE);
			downloadPromptLayout.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.VISIBLE);
			upgradePromptLayout.setVisibility(View.GONE);
			downloadingPromptLayout.setVisibility(View.GONE);
			nullContentLayout.setVisibility(View.GONE);
			break;
		case TYPE_DOWNLOAD_PROMPT_NO_BUTTON:
			// 显示下载提示 不显示下载按钮
			lineLayout.setVisibility(View.VISIBLE);
			downloadPromptLayout.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.GONE);
			upgradePromptLayout.setVisibility(View.GONE);
			downloadingPromptLayout.setVisibility(View.GONE);
			nullContentLayout.setVisibility(View.GONE);
			break;
		case TYPE_UPGRADE_PROMPT:
			// 显示升级提示
			lineLayout.setVisibility(View.VISIBLE);
			downloadPromptLayout.setVisibility(View.GONE);
			upgradePromptLayout.setVisibility(View.VISIBLE);
			upgradeButton.setVisibility(View.VISIBLE);
			downloadingPromptLayout.setVisibility(View.GONE);
			nullContentLayout.setVisibility(View.GONE);
			break;
		case TYPE_UPGRADE_PROMPT_NO_BUTTON:
			// 显示升级提示 不显示升级按钮
			lineLayout.setVisibility(View.VISIBLE);
			downloadPromptLayout.setVisibility(View.GONE);
			upgradePromptLayout.setVisibility(View.VISIBLE);
			upgradeButton.setVisibility(View.GONE);
			downloadingPromptLayout.setVisibility(View.GONE);
			nullContentLayout.setVisibility(View.GONE);
			break;
		// Despite its name, this state shows only the no-content layout.
		case TYPE_UPGRADE_ONLY:
			// 显示无数据提示
			lineLayout.setVisibility(View.VISIBLE);
			downloadPromptLayout.setVisibility(View.GONE);
			upgradePromptLayout.setVisibility(View.GONE);
			downloadingPromptLayout.setVisibility(View.GONE);
			nullContentLayout.setVisibility(View.VISIBLE);
			break;
		case TYPE_DOWNLOADING_PROMPT:
			// 显示正在下载提示
			lineLayout.setVisibility(View.VISIBLE);
			downloadPromptLayout.setVisibility(View.GONE);
			upgradePromptLayout.setVisibility(View.GONE);
			downloadingPromptLayout.setVisibility(View.VISIBLE);
			downloadingProgressText.setVisibility(View.VISIBLE);
			downloadProgressBar.setVisibility(View.VISIBLE);
			nullContentLayout.setVisibility(View.GONE);
			break;
		case TYPE_DOWNLOADING_PROGRESS:
			// 显示正在下载提示 不显示下载进度
			lineLayout.setVisibility(View.VISIBLE);
			downloadPromptLayout.setVisibility(View.GONE);
			upgradePromptLayout.setVisibility(View.GONE);
			downloadingPromptLayout.setVisibility(View.VISIBLE);
			downloadingProgressText.setVisibility(View.GONE);
			downloadProgressBar.setVisibility(View.GONE);
			nullContentLayout.setVisibility(View.GONE);
			break;
		default:
			LogUtils.logUnexpected(type);
			break;
		}

	}

	/**
	 * 更新进度文字
	 * 
	 * @param progress
	 *            下载进度
	 */
	public void setProgress(int progress) {
		// Example: 65 shows "65%" and moves the bar to 65; -1 blanks the text. Visibility is
		// unchanged, so the numbers appear only in TYPE_DOWNLOADING_PROMPT.
		String text = "";
		if (progress >= 0) {
			text = progress + "%";
		}
		downloadingProgressText.setText(text);
		TypefaceUtils.applyTypeface(context, downloadingProgressText);
		downloadProgressBar.setProgress(progress);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// Inflating with this footer as root attaches the layout and returns the footer, so the
		// lookups below search its children.
		LinearLayout layout = (LinearLayout) ((Activity) context)
				.getLayoutInflater().inflate(R.layout.footer_detail, this);

		lineLayout = (LinearLayout) layout
				.findViewById(R.id.footer_detail_line_id);
		downloadPromptLayout = (LinearLayout) layout
				.findViewById(R.id.linear_download_prompt);
		downloadText = (TextView) layout.findViewById(R.id.text_download);
		downloadButton = (Button) layout.findViewById(R.id.button_download);
		upgradePromptLayout = (LinearLayout) layout
				.findViewById(R.id.linear_upgrade_prompt);
		upgradeText = (TextView) layout.findViewById(R.id.text_upgrade);
		upgradeButton = (Button) layout.findViewById(R.id.button_upgrade);
		downloadingPromptLayout = (RelativeLayout) layout
				.findViewById(R.id.linear_downloading_prompt);
		downloadingText = (TextView) layout.findViewById(R.id.text_downloading);
		downloadingProgressText = (TextView) layout
				.findViewById(R.id.footer_detail_action_downloading_button_id);
		downloadProgressBar = (ProgressBar) layout
				.findViewById(R.id.footer_detail_download_step_progressbar_id);
		nullContentLayout = (LinearLayout) layout
				.findViewById(R.id.linear_nullcontent_prompt);
		nullContentText = (TextView) layout.findViewById(R.id.text_nullcontent);

		// Only the two buttons get the typeface here; the texts get it when setPromptResources or
		// setProgress sets them.
		TypefaceUtils.applyTypeface(context, downloadButton, upgradeButton);

		downloadButton.setOnClickListener(this);
		upgradeButton.setOnClickListener(this);
	}

	/**
	 * 开始下载文件
	 * 
	 * @param messageRes
	 *            资源消息内容
	 * @param pkgName
	 *            包的资源名称
	 */
	private void startDownload(int messageRes, String pkgName) {
		// A zero message id skips everything, the network checks and toasts included.
		if (messageRes != 0) {
			if (NetworkUtils.isMobileConnected(context)) {
				if (DictResourceHelper.isDownloading(pkgName)) {
					DictResourceHelper.clearAutoDownload(pkgName);
					Toast.makeText(context, R.string.package_downloading,
							Toast.LENGTH_SHORT).show();
				} else {
					ConfirmDialog confirmDialog;
					confirmDialog = new ConfirmDialog(context);
					confirmDialog.setMessage(messageRes);
					confirmDialog.setNegativeText(R.string.no);
					confirmDialog.setPositiveText(R.string.yes);
					confirmDialog
							.setNegativeListener(new DownloadCancelListener(
									FooterViewOfDetail.this, confirmDialog));
					// Unlike the cizu footer, the confirm listener is given the package name along
					// with the footer and dialog.
					confirmDialog
							.setPositiveListener(new DownloadConfirmListener(
									FooterViewOfDetail.this, pkgName,
									confirmDialog));
					confirmDialog.showDialog();
				}
			} else if (NetworkUtils.isConnected(context)) {
				if (DictResourceHelper.isDownloading(pkgName)) {
					DictResourceHelper.clearAutoDownload(pkgName);
					Toast.makeText(context, R.string.package_downloading,
							Toast.LENGTH_SHORT).show();
				} else {
					// When checkDownloadSpace returns false, nothing is started and no toast is
					// shown.
					if(GlobalUtils.checkDownloadSpace(context, pkgName)){
						DictResourceHelper.download(context, pkgName, false);
						Toast.makeText(context,
								R.string.package_download_start,
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(context, R.string.without_network_to_download,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Starts the download first, then logs an analytics event picked by packageType: an empty
		// value logs the zuci event, "xiangjie" logs the xiangjie event, any other value logs
		// nothing. The event is logged whether or not a download started.
		if (v.equals(upgradeButton)) {
			startDownload(upgradeMessageRes, packageType);
			if (packageType.equals("")) {
				Analytics.onEvent(context, "detail_zuci_upgrade_click");
			} else if (packageType
					.equals("xiangjie")) {
				Analytics.onEvent(context, "detail_xiangjie_upgrade_click");
			} else if (packageType
					.equals("")) {
				Analytics.onEvent(context, "detail_guhanyu_upgrade_click");
			}
		} else if (v.equals(downloadButton)) {
			// Same flow as the upgrade button, with the download message and the download events.
			startDownload(downloadMessageRes, packageType);
			if (packageType.equals("")) {
				Analytics.onEvent(context, "detail_zuci_download_click");
			} else if (packageType
					.equals("xiangjie")) {
				Analytics.onEvent(context, "detail_xiangjie_download_click");
			} else if (packageType
					.equals("")) {
				Analytics.onEvent(context, "detail_guhanyu_download_click");
			}
		}
	}

}
