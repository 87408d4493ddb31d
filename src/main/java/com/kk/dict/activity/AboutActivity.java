/*
 * Shows the about screen with the app version, an update check, a link to the user protocol and
 * two hidden diagnostics. onCreate binds the views and sends clicks to onClick and long presses on
 * the channel view to onLongClick. Every third tap on the logo copies the two push registration
 * ids to the clipboard. A long press on the channel view shows the channel with a build label and
 * logs the same ids. The logo tap counter is the only state kept between events.
 */
package com.kk.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.PackageSignatureUtils;
import com.kk.dict.utils.StorageUtils;
import com.kk.dict.utils.TypefaceUtils;
import com.tencent.bugly.beta.Beta;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    private  static final String TAG = "AboutActivity";

    private ImageView logoImage;

    private Button    backButton;

    private Button checkUpdateButton;

    private View      channelView;

    private TextView  userProtocolText;

    /**
     * Counts logo taps for the life of this activity and is never reset, so copies happen on the
     * 3rd, 6th, 9th tap and so on.
     */
    private int clickCount = 0;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about);

        backButton = (Button) findViewById(R.id.button_back);
        logoImage = (ImageView) findViewById(R.id.image_icon);
        TextView versionNameTV = (TextView) findViewById(R.id.version_tv_id);
        checkUpdateButton = (Button) findViewById(R.id.button_check_update);
        channelView = findViewById(R.id.view_channel);
        userProtocolText = (TextView) findViewById(R.id.text_user_protocol);

        View aboutTitleText = findViewById(R.id.setting_about_title);
        View aboutBottomWordDetail = findViewById(R.id.setting_about_bottom_detail_text);
        View aboutBottomWordDetail2 = findViewById(R.id.setting_about_bottom_detail2_text);
        // checkUpdateButton is cast to TextView, which works because Button extends TextView, so
        // it gets the bold face too.
        TypefaceUtils.applyBoldTypeface(this, userProtocolText, (TextView) aboutTitleText, (TextView) aboutBottomWordDetail,
                (TextView) aboutBottomWordDetail2, (TextView) checkUpdateButton);

        // A version name of "2.1" is shown as "v2.1".
        versionNameTV.setText("v" + StorageUtils.getVersionName());

        backButton.setOnClickListener(this);
        checkUpdateButton.setOnClickListener(this);
        channelView.setOnLongClickListener(this);
        userProtocolText.setOnClickListener(this);
        logoImage.setOnClickListener(this);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        setDarkStatusBar(false);
        super.onResume();
        // Records an analytics event each time this screen returns to the foreground.
        Analytics.onEvent(this, "about_resume");
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Dispatches by comparing the clicked view with the stored fields; a view that matches
        // none of them is ignored.
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(checkUpdateButton)) {
            // 检测设备联网状态 未联网则提示错误消息
            if (NetworkUtils.isNetworkAvailable(this)) {
                // The upgrade check starts only when a network is available; offline taps show a
                // toast instead.
                Beta.checkUpgrade();
            } else {
                Toast.makeText(this, R.string.about_without_network, Toast.LENGTH_SHORT).show();
            }
        } else if (v.equals(userProtocolText)) {
            Intent intent = new Intent(this, UserProtocolActivity.class);
            startActivity(intent);
        } else if (v.equals(logoImage)) {
            // Pre-increment then modulo: taps 1 and 2 do nothing, tap 3 copies, taps 4 and 5 do
            // nothing, tap 6 copies again.
            if (++clickCount % 3 == 0) {
                    String stringBuilder = "UMengPushDeviceToken: " +
                            PushAgent.getInstance(this).getRegistrationId() +
                            "\n" +
                            "XiaomiPushRegId: " +
                            MiPushClient.getRegId(this);
                    ClipboardManager clipboardManager =
                            (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Replaces the clipboard contents with both ids, one per line.
                    clipboardManager.setText(stringBuilder);
                    Toast.makeText(this, "Push Key Copied!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.equals(channelView)) {
            // Builds "channel(Debug)", "channel(Release)" or "channel(Release Piracy)" depending
            // on the branch taken below.
            String channelInfo = GlobalUtils.getChannel(this) + "(";
            if (LogUtils.isDebug()) {
                channelInfo += "Debug";
            } else {
                channelInfo += "Release";
                // In release builds, the hex MD5 of the first signing certificate is compared with
                // a fixed digest. Any mismatch, including when no signature can be read, adds the
                // " Piracy" label.
                if (!getSignatureHash().equals("47f4637cfb4fee7e91debefab92c5e31")) {
                    channelInfo += " Piracy";
                }
            }
            channelInfo += ")";
            Toast.makeText(this, channelInfo, Toast.LENGTH_SHORT).show();
            Log.i(TAG, "UMengPushDeviceToken: " + PushAgent.getInstance(this).getRegistrationId());
            Log.i(TAG, "XiaomiPushRegId: " + MiPushClient.getRegId(this));
        }
        // Returns false, so the framework treats the long press as unhandled.
        return false;
    }

    /**
     * Hashes only the first signature the package reports, and returns an empty string when the
     * array is null or empty so the caller's equals check cannot fail on null.
     */
    private String getSignatureHash() {
        android.content.pm.Signature[] signs = PackageSignatureUtils.getPackageSignatures(this,
                getPackageName());
        if (signs == null || signs.length == 0) {
            return "";
        }
        return PackageSignatureUtils.md5Hex(signs[0].toByteArray());
    }

}
