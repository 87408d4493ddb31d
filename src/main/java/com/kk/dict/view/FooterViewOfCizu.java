/*
 * A result-list footer that offers to download or update a phrase package, shows the running
 * download's progress, and carries a search button. updateFooter reads the install and update
 * status of two packages, picks the resource name and a display state, and setState shows or hides
 * the child views for that state. The download and update buttons go through requestDownload,
 * which checks the network before asking DictResourceHelper to fetch resName. DownloadReceiver
 * then follows local broadcasts for that same resName and switches between the downloading state
 * and the download or update offer. The receiver only works between registerDownloadReceiver and
 * unregisterDownloadReceiver.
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
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.data.ciku.CikuPackageState;
import com.kk.dict.request.cizu.CizuLocalManager;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.TypefaceUtils;

/**
 * Built from the footer_cizu layout inflated into this LinearLayout, so the found child views
 * belong to this view.
 */
public class FooterViewOfCizu extends LinearLayout implements View.OnClickListener {

    /**
     * The five state codes are only read by setState; HIDDEN and IDLE lay out the children the
     * same way.
     */
    private static final int STATE_HIDDEN = 0;

    private static final int STATE_IDLE = 1;

    private static final int STATE_DOWNLOAD = 2;

    private static final int STATE_UPDATE = 3;

    private static final int STATE_DOWNLOADING = 4;
    /**
     * Cast to Activity in initViews to get the layout inflater, so constructing this view with any
     * other Context fails.
     */
    Context context;

    /**
     * Either "ciku" or "ciku_full", set by updateFooter; it is passed to DictResourceHelper and
     * compared with the resource name in each download broadcast.
     */
    String resName;

    private LinearLayout operateLayout;

    private TextView promptText;

    private TextView downloadingText;

    private ProgressBar progressBar;

    private Button downloadButton;

    private Button updateButton;

    private Button searchButton;

    /**
     * Chooses whether a paused or failed download returns the footer to the update offer or to the
     * download offer.
     */
    private boolean updateAvailable;

    private DownloadReceiver downloadReceiver;

    private OnFooterButtonClickListener listener;

    /**
     * Message resource for the mobile-data confirmation dialog shown by the download button;
     * updatePromptRes is the one for the update button.
     */
    private int downloadPromptRes;

    private int updatePromptRes;

    /**
     * The footer starts GONE and only appears once updateFooter or show is called.
     */
    public FooterViewOfCizu(Context context) {
        super(context);
        this.context = context;
        initViews();
        setVisibility(View.GONE);
    }

    public FooterViewOfCizu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        setVisibility(View.GONE);
    }

    /**
     * Offers at most one action, checking the basic package before the full one. Example:
     * youdao=true, baidu=true, ciku installed with no update, full package not installed gives
     * resName "ciku_full" and STATE_DOWNLOAD. youdao=false with baidu=true is rejected with a log
     * entry and leaves the footer unchanged. Every other combination without a pending action ends
     * in STATE_IDLE.
     */
    public void updateFooter(boolean youdao, boolean baidu) {
        if (!youdao && baidu) {
            LogUtils.logError(" params error !!!");
            return;
        }
        if (youdao) {
            if (!CikuPackageState.getInstance().isInstalled()) {
                resName = "ciku";
                promptText.setText(R.string.footer_cizu_operation_download_text);
                TypefaceUtils.applyTypeface(context, promptText);
                updateAvailable = false;
                setState(STATE_DOWNLOAD);
            }
            else {
                // With ciku installed, its update wins over anything about the full package; the
                // full package is looked at only when baidu is true.
                if (CikuPackageState.getInstance().hasUpdate()) {
                    resName = "ciku";
                    promptText.setText(R.string.footer_cizu_operation_update_text);
                    TypefaceUtils.applyTypeface(context, promptText);
                    updateAvailable = true;
                    setState(STATE_UPDATE);
                }
                else {
                    if (baidu) {
                        if (CizuLocalManager.getInstance().isInstalled()) {
                            if (CizuLocalManager.getInstance().hasUpdate()) {
                                resName = "ciku_full";
                                promptText.setText(R.string.footer_cizu_full_operation_update_text);
                                TypefaceUtils.applyTypeface(context, promptText);
                                updateAvailable = true;
                                setState(STATE_UPDATE);
                            }
                            else {
                                setState(STATE_IDLE);
                            }
                        }
                        else {
                            resName = "ciku_full";
                            promptText.setText(R.string.footer_cizu_full_operation_download_text);
                            TypefaceUtils.applyTypeface(context, promptText);
                            updateAvailable = false;
                            setState(STATE_DOWNLOAD);
                        }
                    } else {
                        setState(STATE_IDLE);
                    }
                }
            }
        } else {
            setState(STATE_IDLE);
        }
    }

    /**
     * Only toggles visibility; the state chosen by updateFooter is kept for the next show.
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void setFooterButtonClickListener(OnFooterButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each call makes a new receiver and overwrites the field, so a second call without
     * unregistering leaves the first receiver registered with LocalBroadcastManager.
     */
    public void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.dict.action.broadcast_download_start");
        filter.addAction("com.kk.dict.action.broadcast_download_step");
        filter.addAction("com.kk.dict.action.broadcast_download_paused");
        filter.addAction("com.kk.dict.action.broadcast_download_finished");
        downloadReceiver = new DownloadReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(downloadReceiver, filter);
    }

    /**
     * Does nothing if the receiver was never registered. The field is not cleared, so a second
     * call passes the same receiver again.
     */
    public void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * Binds the child views and the typeface once. The two-value-code buttons go to onClick, and
     * the two confirmation prompts are fixed here.
     */
    private void initViews() {
        LinearLayout mainView = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.footer_cizu,
                this);
        operateLayout = (LinearLayout) mainView.findViewById(R.id.footer_cizu_prompt_operate_linearlayout_id);
        promptText = (TextView) mainView.findViewById(R.id.footer_cizu_prompt_textview_id);
        downloadingText = (TextView) mainView.findViewById(R.id.footer_cizu_action_downloading_button_id);
        progressBar = (ProgressBar) mainView.findViewById(R.id.footer_cizu_download_step_progressbar_id);
        downloadButton = (Button) mainView.findViewById(R.id.footer_cizu_action_download_button_id);
        updateButton = (Button) mainView.findViewById(R.id.footer_cizu_action_update_button_id);
        searchButton = (Button) mainView.findViewById(R.id.footer_cizu_baidu_search_button_id);
        // This local promptText is a different view id from the field of the same name and is only
        // used for the typeface call.
        TextView promptText = (TextView) mainView.findViewById(R.id.footer_cizu_prompt_text);
        TextView searchText = (TextView) mainView.findViewById(R.id.footer_cizu_baidu_search_text_id);
        TypefaceUtils.applyTypeface(context, searchButton, updateButton, downloadButton, promptText, searchText);
        downloadButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        downloadPromptRes = R.string.mobiledata_download_ciku_package;
        updatePromptRes = R.string.mobiledata_upgrade_ciku_package;
    }

    // On mobile data the user is asked to confirm before the download starts
    private void requestDownload(int promptRes) {
        if (NetworkUtils.isMobileNetwork(context)) {
            // If this resource is already downloading, its auto-download flag is cleared and a
            // toast is shown instead of starting a second download.
            if (DictResourceHelper.isDownloading(resName)) {
                DictResourceHelper.clearAutoDownload(resName);
                Toast.makeText(context, R.string.package_downloading, Toast.LENGTH_SHORT).show();
            }
            else {
                final ConfirmDialog confirmDialog = new ConfirmDialog(context);
                confirmDialog.setMessage(promptRes);
                confirmDialog.setNegativeButtonText(R.string.no);
                confirmDialog.setPositiveButtonText(R.string.yes);
                confirmDialog.setPositiveListener(new OnClickListener() {

                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        // Starts only after the user confirms. On this mobile-data path
                        // GlobalUtils.checkDownloadable is not called.
                        DictResourceHelper.download(context, resName, false);
                        Toast.makeText(context, R.string.package_download_start, Toast.LENGTH_SHORT).show();
                    }
                });
                confirmDialog.setNegativeListener(new OnClickListener() {

                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            }
        }
        else if (NetworkUtils.isNetworkConnected(context)) {
            if (DictResourceHelper.isDownloading(resName)) {
                DictResourceHelper.clearAutoDownload(resName);
                Toast.makeText(context, R.string.package_downloading, Toast.LENGTH_SHORT).show();
            }
            else {
                if (GlobalUtils.checkDownloadable(context, resName)) {
                    DictResourceHelper.download(context, resName, false);
                    Toast.makeText(context, R.string.package_download_start, Toast.LENGTH_SHORT).show();
                }
            }
        }
        else {
            // With no connection only a toast is shown and the footer state does not change.
            Toast.makeText(context, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the percentage label and the bar together. A step of 42 shows "42%", and a negative
     * step leaves the label empty.
     */
    private void updateProgress(int step) {
        String progressText = (step >= 0) ? (step + "%") : "";
        downloadingText.setText(progressText);
        TypefaceUtils.applyTypeface(context, downloadingText);
        progressBar.setProgress(step);
    }

    /**
     * Always makes the whole footer visible, IDLE included. searchButton is never hidden or shown
     * here, so it keeps its layout visibility in every state.
     */
    private void setState(int state) {
        setVisibility(View.VISIBLE);
        switch (state) {
            case STATE_HIDDEN:
                operateLayout.setVisibility(View.GONE);
                promptText.setVisibility(View.GONE);
                promptText.setText("");
                downloadButton.setVisibility(View.GONE);
                updateButton.setVisibility(View.GONE);
                downloadingText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            case STATE_IDLE:
                operateLayout.setVisibility(View.GONE);
                promptText.setVisibility(View.GONE);
                promptText.setText("");
                downloadButton.setVisibility(View.GONE);
                updateButton.setVisibility(View.GONE);
                downloadingText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            case STATE_DOWNLOAD:
                operateLayout.setVisibility(View.VISIBLE);
                promptText.setVisibility(View.VISIBLE);
                // The prompt is recomputed from resName, so the text stays correct when the
                // receiver returns to this state after a pause or failure.
                promptText.setText("ciku_full".equals(resName) ? R.string.footer_cizu_full_operation_download_text
                        : R.string.footer_cizu_operation_download_text);
                TypefaceUtils.applyTypeface(context, promptText);
                downloadButton.setVisibility(View.VISIBLE);
                updateButton.setVisibility(View.GONE);
                downloadingText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            case STATE_UPDATE:
                operateLayout.setVisibility(View.VISIBLE);
                promptText.setVisibility(View.VISIBLE);
                promptText.setText("ciku_full".equals(resName) ? R.string.footer_cizu_full_operation_update_text
                        : R.string.footer_cizu_operation_update_text);
                TypefaceUtils.applyTypeface(context, promptText);
                downloadButton.setVisibility(View.GONE);
                updateButton.setVisibility(View.VISIBLE);
                downloadingText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            // Shows the label and bar that updateProgress fills; the receiver calls updateProgress
            // before switching to this state.
            case STATE_DOWNLOADING:
                operateLayout.setVisibility(View.VISIBLE);
                promptText.setVisibility(View.VISIBLE);
                promptText.setText(R.string.footer_cizu_operation_text_downloading);
                TypefaceUtils.applyTypeface(context, promptText);
                downloadButton.setVisibility(View.GONE);
                updateButton.setVisibility(View.GONE);
                downloadingText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            default:
                LogUtils.logError(state);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity with the three stored buttons; clicks from any other view
        // are ignored.
        if (v.equals(updateButton)) {
            requestDownload(updatePromptRes);
        }
        else if (v.equals(downloadButton)) {
            requestDownload(downloadPromptRes);
        }
        else if (v.equals(searchButton)) {
            // The search click is passed to the listener, which must be set through
            // setFooterButtonClickListener before the button can be clicked.
            listener.onSearchButtonClick();
        }
    }

    /**
     * Reacts only to foreground downloads of the current resName. The background extra defaults to
     * true, so a broadcast without it is ignored.
     */
    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.kk.dict.action.broadcast_download_start")) {
                boolean background = intent.getBooleanExtra("param_download_background", true);
                String downloadResName = intent.getStringExtra("param_download_resname");
                // The resource name extra has equals called on it, so each of these broadcasts
                // must carry it.
                if ((!background) && (downloadResName.equals(resName))) {
                    updateProgress(0);
                    setState(STATE_DOWNLOADING);
                }
            }
            else if (action.equals("com.kk.dict.action.broadcast_download_step")) {
                boolean background = intent.getBooleanExtra("param_download_background", true);
                String downloadResName = intent.getStringExtra("param_download_resname");
                if ((!background) && (downloadResName.equals(resName))) {
                    // A step broadcast without a step extra shows 0%.
                    int step = intent.getIntExtra("param_download_step", 0);
                    updateProgress(step);
                    setState(STATE_DOWNLOADING);
                }
            }
            else if (action.equals("com.kk.dict.action.broadcast_download_paused")) {
                boolean background = intent.getBooleanExtra("param_download_background", true);
                String downloadResName = intent.getStringExtra("param_download_resname");
                if ((!background) && (downloadResName.equals(resName))) {
                    updateProgress(0);
                    // A pause resets the progress to 0 and brings back whichever offer
                    // updateFooter last chose, so the user can start the download again.
                    if (updateAvailable) {
                        setState(STATE_UPDATE);
                    }
                    else {
                        setState(STATE_DOWNLOAD);
                    }
                }
            }
            else if (action.equals("com.kk.dict.action.broadcast_download_finished")) {
                boolean background = intent.getBooleanExtra("param_download_background", true);
                String downloadResName = intent.getStringExtra("param_download_resname");
                if ((!background) && (downloadResName.equals(resName))) {
                    boolean downloadResult = intent.getBooleanExtra("param_download_result", false);
                    // On success the final step is shown and the footer goes to IDLE, which hides
                    // the progress views. On failure the footer behaves as on a pause.
                    if (downloadResult) {
                        int step = intent.getIntExtra("param_download_step", 0);
                        updateProgress(step);
                        setState(STATE_IDLE);
                    }
                    else {
                        updateProgress(0);
                        if (updateAvailable) {
                            setState(STATE_UPDATE);
                        }
                        else {
                            setState(STATE_DOWNLOAD);
                        }
                    }
                }
            }
        }

    }

    /**
     * Implemented by the host to handle the search button; it is the only callback this footer
     * sends out.
     */
    public interface OnFooterButtonClickListener {

        void onSearchButtonClick();

    }

}
