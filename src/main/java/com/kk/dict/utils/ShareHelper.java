/*
 * Shares text, links and images from an Activity to social apps. The channel-based share methods
 * send Weixin chats and timeline posts through the Weixin SDK. For Weibo, QQ and Qzone they start
 * ACTION_SEND intents aimed at those clients, and failures are reported to the optional
 * ShareListener. QQ and Qzone are started for a result, which the Activity must forward to
 * handleActivityResult. The type-based share methods only build and return an Intent for the
 * caller to start, falling back to the system chooser when the target app is absent. Bitmaps are
 * written to one JPEG in the cache directory before being attached.
 */
package com.kk.dict.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.share.ShareListener;
import com.kk.dict.wxapi.WBEntryActivity;
import com.kk.dict.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class ShareHelper {

    private static final String TAG = "ShareHelper";

    /**
     * Type codes for the Intent-building share methods; an unknown value falls back to a plain
     * chooser intent.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_WEIBO = 1;
    public static final int TYPE_TENCNET = 2;
    public static final int TYPE_WECHAT = 3;
    public static final int TYPE_WEIXIN_PYQ = 4;
    public static final int TYPE_QZONE = 5;
    public static final int TYPE_SMS = 6;

    /** QQ / QQ空间 分享的 requestCode (与 QQ 互联 SDK 的取值相同) */
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    private static final String PACKAGE_WEIXIN = "com.tencent.mm";
    private static final String PACKAGE_WEIBO = "com.sina.weibo";
    private static final String PACKAGE_TENCENT_WEIBO = "com.tencent.WBlog";
    private static final String PACKAGE_QQ = "com.tencent.mobileqq";
    private static final String PACKAGE_QZONE = "com.qzone";
    private static final String WEIXIN_SHARE_FRIEND_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WEIXIN_SHARE_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    private static final int THUMB_SIZE = 100;

    /**
     * Channels for the share methods that start sharing themselves rather than returning an
     * Intent.
     */
    public enum ShareChannel {
        QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE
    }

    private final Activity activity;
    private final ShareListener listener;
    /**
     * Created and registered with the app id in the constructor, before any send goes through it.
     */
    private final IWXAPI wxApi;

    public ShareHelper(Activity activity) {
        this(activity, null);
    }

    public ShareHelper(Activity activity, ShareListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.wxApi = WXAPIFactory.createWXAPI(activity, WEIXIN_APP_ID, false);
        this.wxApi.registerApp(WEIXIN_APP_ID);
    }

    /*********************************
     * 按渠道分享 (SDK / 客户端)
     ********************************/

    public void share(ShareChannel channel, String title, String content, int imageResId, String url) {
        Bitmap bitmap = null;
        try {
            // If decoding throws, sharing goes on with a null image and therefore no attachment or
            // thumbnail.
            bitmap = BitmapFactory.decodeResource(activity.getResources(), imageResId);
        } catch (Exception e) {
            LogUtils.logError("decode share image failed: " + e);
        }
        share(channel, title, content, bitmap, url);
    }

    public void share(ShareChannel channel, String title, String content, Bitmap image, String url) {
        Log.d(TAG, "share " + channel + ": " + title + " " + url);
        // Weixin channels send a title, a description and a thumbnail through the SDK. The other
        // channels join title, content and url into one text and attach the saved image, if there
        // is one.
        switch (channel) {
            case WEIXIN:
                shareToWeixin(SendMessageToWX.Req.WXSceneSession, title, content, image, url);
                break;
            case WEIXIN_CIRCLE:
                shareToWeixin(SendMessageToWX.Req.WXSceneTimeline, title, content, image, url);
                break;
            case SINA:
                // Weibo is started with request code 0, so no result comes back through
                // handleActivityResult.
                shareToApp(PACKAGE_WEIBO, 0, R.string.share_weibo_not_installed,
                        joinText(title, content, url), saveShareImage(image));
                break;
            case QQ:
                shareToApp(PACKAGE_QQ, REQUEST_QQ_SHARE, R.string.share_qq_not_installed,
                        joinText(title, content, url), saveShareImage(image));
                break;
            case QZONE:
                shareToApp(PACKAGE_QZONE, REQUEST_QZONE_SHARE, R.string.share_qzone_not_installed,
                        joinText(title, content, url), saveShareImage(image));
                break;
            default:
                LogUtils.logUnexpected();
                break;
        }
    }

    /**
     * 分享一张本地图片 (如动态卡片的截图)
     */
    public void share(ShareChannel channel, String imagePath) {
        Log.d(TAG, "share image " + channel + ": " + imagePath);
        // A missing path, or one whose file does not exist, is reported to the listener as an
        // error before any channel is tried.
        File file = TextUtils.isEmpty(imagePath) ? null : new File(imagePath);
        if (file == null || !file.exists()) {
            LogUtils.logError("share image not found: " + imagePath);
            notifyError();
            return;
        }
        switch (channel) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                // Chats use WXSceneSession and the timeline uses WXSceneTimeline;
                // shareImageToWeixin picks the matching share screen from the scene.
                int scene = (channel == ShareChannel.WEIXIN)
                        ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                shareImageToWeixin(scene, file);
                break;
            case SINA:
                shareToApp(PACKAGE_WEIBO, 0, R.string.share_weibo_not_installed, null, file);
                break;
            case QQ:
                shareToApp(PACKAGE_QQ, REQUEST_QQ_SHARE, R.string.share_qq_not_installed, null, file);
                break;
            case QZONE:
                shareToApp(PACKAGE_QZONE, REQUEST_QZONE_SHARE, R.string.share_qzone_not_installed, null, file);
                break;
            default:
                LogUtils.logUnexpected();
                break;
        }
    }

    /**
     * QQ / QQ空间 客户端返回后由 Activity.onActivityResult 转交过来
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored, so the Activity can forward every result
        // here.
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return;
        }
        String event = (requestCode == REQUEST_QQ_SHARE) ? "share_qq" : "share_qzone";
        // Any result other than RESULT_OK is counted and reported as a cancel.
        if (resultCode == Activity.RESULT_OK) {
            Toast.makeText(activity, R.string.share_success, Toast.LENGTH_SHORT).show();
            Analytics.onEvent(activity, event + "_success");
            if (listener != null) {
                listener.onComplete();
            }
        } else {
            Analytics.onEvent(activity, event + "_cancel");
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    /*********************************
     * 按类型生成系统分享 Intent
     ********************************/

    public Intent share(int type, String text) {
        // Returns an Intent without starting it. TYPE_WECHAT and TYPE_WEIXIN_PYQ build the same
        // Intent for the Weixin package.
        switch (type) {
            case TYPE_SMS:
                // The smsto: URI with an sms_body extra opens a message composer with the text
                // filled in.
                Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                sms.putExtra("sms_body", text);
                return sms;
            case TYPE_WEIBO:
                return buildSendIntent(PACKAGE_WEIBO, null, text, null);
            case TYPE_TENCNET:
                return buildSendIntent(PACKAGE_TENCENT_WEIBO, null, text, null);
            case TYPE_WECHAT:
            case TYPE_WEIXIN_PYQ:
                return buildSendIntent(PACKAGE_WEIXIN, null, text, null);
            case TYPE_QZONE:
                return buildSendIntent(PACKAGE_QZONE, null, text, null);
            case TYPE_DEFAULT:
                return buildSendIntent(null, null, text, null);
            default:
                LogUtils.logUnknownValue(type);
                return buildSendIntent(null, null, text, null);
        }
    }

    public Intent share(int type, String title, String content, Bitmap image, String url) {
        // Title, content and url are joined with single spaces, e.g. "T", "" and "u" give "T u".
        // The title is also passed as the subject.
        String text = joinText(title, content, url);
        File imageFile = saveShareImage(image);
        switch (type) {
            case TYPE_WECHAT:
            case TYPE_WEIXIN_PYQ:
                return buildSendIntent(PACKAGE_WEIXIN, title, text, imageFile);
            case TYPE_QZONE:
                return buildSendIntent(PACKAGE_QZONE, title, text, imageFile);
            case TYPE_WEIBO:
                return buildSendIntent(PACKAGE_WEIBO, title, text, imageFile);
            case TYPE_TENCNET:
                return buildSendIntent(PACKAGE_TENCENT_WEIBO, title, text, imageFile);
            case TYPE_SMS:
                // SMS reuses the text-only path, so neither the image nor the subject is attached.
                return share(TYPE_SMS, text);
            default:
                return buildSendIntent(null, title, text, imageFile);
        }
    }

    /*********************************
     * 私有方法
     ********************************/

    private void shareToWeixin(int scene, String title, String content, Bitmap image, String url) {
        if (!checkWeixin()) {
            return;
        }
        WXMediaMessage message;
        // Without a url the message is plain text; otherwise it is a web page link. Title and
        // description are set either way.
        if (TextUtils.isEmpty(url)) {
            message = new WXMediaMessage(new WXTextObject(content));
        } else {
            message = new WXMediaMessage(new WXWebpageObject(url));
        }
        message.title = title;
        message.description = content;
        if (image != null && !image.isRecycled()) {
            // The thumbnail is scaled to exactly 100 by 100 pixels, whatever the image's aspect
            // ratio.
            Bitmap thumb = Bitmap.createScaledBitmap(image, THUMB_SIZE, THUMB_SIZE, true);
            message.setThumbImage(thumb);
        }
        sendToWeixin(scene, message);
    }

    /**
     * 图片交给微信的系统分享界面: 好友为 ShareImgUI, 朋友圈为 ShareToTimeLineUI
     */
    private void shareImageToWeixin(int scene, File file) {
        if (!checkWeixin()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        String className = (scene == SendMessageToWX.Req.WXSceneSession)
                ? WEIXIN_SHARE_FRIEND_UI : WEIXIN_SHARE_TIMELINE_UI;
        intent.setClassName(PACKAGE_WEIXIN, className);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // As in checkWeixin, the entry activity's result broadcast is switched off when the
            // share never reaches Weixin.
            WXEntryActivity.setSendResultBroadcast(false);
            Toast.makeText(activity, R.string.share_faild_weixin, Toast.LENGTH_SHORT).show();
            notifyError();
        }
    }

    private boolean checkWeixin() {
        if (!wxApi.isWXAppInstalled()) {
            // 没有微信客户端, 不会有 WXEntryActivity 的回调
            WXEntryActivity.setSendResultBroadcast(false);
            Toast.makeText(activity, R.string.share_weixin_not_installed, Toast.LENGTH_SHORT).show();
            Analytics.onEvent(activity, "share_weixin_not_installed");
            notifyError();
            return false;
        }
        return true;
    }

    private void sendToWeixin(int scene, WXMediaMessage message) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // WXEntryActivity 根据 transaction 区分好友和朋友圈
        String prefix = (scene == SendMessageToWX.Req.WXSceneSession)
                ? activity.getString(R.string.share_weixin) : "timeline";
        req.transaction = prefix + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        // false means the request was not handed over, so the same failure path as a missing
        // client is taken.
        if (!wxApi.sendReq(req)) {
            WXEntryActivity.setSendResultBroadcast(false);
            Toast.makeText(activity, R.string.share_faild_weixin, Toast.LENGTH_SHORT).show();
            notifyError();
        }
    }

    private void shareToApp(String packageName, int requestCode, int notInstalledRes, String text, File image) {
        if (!isInstalled(packageName)) {
            // Only the Weibo case switches off its entry activity's result broadcast.
            if (PACKAGE_WEIBO.equals(packageName)) {
                WBEntryActivity.setSendResultBroadcast(false);
            }
            Toast.makeText(activity, notInstalledRes, Toast.LENGTH_SHORT).show();
            notifyError();
            return;
        }
        Intent intent = buildSendIntent(packageName, null, text, image);
        try {
            // A positive request code (QQ and Qzone) starts the client for a result; Weibo passes
            // 0 and is started plainly.
            if (requestCode > 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, notInstalledRes, Toast.LENGTH_SHORT).show();
            notifyError();
        }
    }

    /**
     * 生成 ACTION_SEND; 指定的客户端不存在时改为系统选择框
     */
    private Intent buildSendIntent(String packageName, String subject, String text, File image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (image != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        } else {
            intent.setType("text/plain");
        }
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        // A null or absent package gets the system chooser instead of a targeted intent.
        if (packageName != null && isInstalled(packageName)) {
            intent.setPackage(packageName);
            return intent;
        }
        return Intent.createChooser(intent, activity.getString(R.string.share_to));
    }

    private boolean isInstalled(String packageName) {
        // A package counts as installed only if it has an activity that accepts a text/plain
        // ACTION_SEND.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(packageName);
        List<ResolveInfo> list = activity.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && !list.isEmpty();
    }

    private File saveShareImage(Bitmap image) {
        if (image == null || image.isRecycled()) {
            return null;
        }
        // The external cache is preferred, and the internal cache directory is used when
        // getExternalCacheDir returns null.
        File dir = activity.getExternalCacheDir();
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        // Every call writes to this same file name, replacing the previous image.
        File file = new File(dir, "share_image.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file;
        } catch (Exception e) {
            // Frame 0 of a new Throwable is this method, so the reported location is this file and
            // the line where that Throwable was created.
            StackTraceElement trace = new Throwable().getStackTrace()[0];
            Analytics.reportError(trace.getFileName() + ":" + trace.getLineNumber(), e.toString(),
                    "error_report_other", "error_report_other_share");
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Empty parts are skipped and the rest are joined with single spaces, so no leading or doubled
     * spaces appear; if every part is empty the result is "".
     */
    private static String joinText(String title, String content, String url) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            sb.append(title);
        }
        if (!TextUtils.isEmpty(content)) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(content);
        }
        if (!TextUtils.isEmpty(url)) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(url);
        }
        return sb.toString();
    }

    /**
     * Used on the failure paths that end a share attempt; without a listener those failures appear
     * only as toasts or logs.
     */
    private void notifyError() {
        if (listener != null) {
            listener.onError();
        }
    }
}
