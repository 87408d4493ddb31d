/*
 * Shows the locally saved moments as a stack of cards and lets the user create a new one, share
 * the top card or save it as an image. loadMoments asks AsyncDictDatabase for the list, and
 * onResult rebuilds the adapter from it, toggling the empty text and the share and save buttons.
 * Creating goes through MomentEditActivity. An OK result sets pendingCreateSuccess and reloads, so
 * the success dialog appears only after the new list is on screen. Saving captures a card view
 * into a bitmap, stamps a text mark on it, writes it as a JPEG on a background task and then asks
 * the media scanner to index the file. Sharing looks up the card's word and continues in
 * MomentGalleryCaptureCallback. ShareImageTask writes a bitmap to a file named with a word id and
 * opens the share dialog when the write succeeds.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.provider.AsyncDictBase;
import com.kk.dict.provider.AsyncDictDatabase;
import com.kk.dict.provider.MomentDao;
import com.kk.dict.request.DataRequester;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.ShareHelper;
import com.kk.dict.utils.StorageUtils;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.ShareDialog;
import com.kk.dict.view.card.CardItem2;
import com.kk.dict.view.card.order.CardOrder;
import com.kk.dict.view.view.CardContainer;
import com.kk.dict.view.view.MomentCardAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MomentGalleryActivity extends BaseActivity implements View.OnClickListener, AsyncDictBase.DataCallback {

    private static final String LOG_TAG = "MomentGalleryAct";

    /**
     * REQUEST_LIST is matched in onResult, TASK_LOOKUP goes with the share lookup, and
     * REQUEST_EDIT is matched in onActivityResult.
     */
    private static final int REQUEST_LIST = 65;
    private static final int TASK_LOOKUP = 51;
    private static final int REQUEST_EDIT = 1;

    CardContainer cardContainer;
    MomentCardAdapter adapter;
    ShareHelper shareHelper;

    private View backButton;
    private View createButton;
    private View shareButton;
    private View saveButton;
    private TextView emptyText;

    /**
     * Set by a successful edit and cleared once the dialog has been shown. It stays set while the
     * reloaded list is empty.
     */
    private boolean pendingCreateSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_gallery);

        backButton = findViewById(R.id.moment_gallery_back);
        createButton = findViewById(R.id.moment_gallery_create);
        shareButton = findViewById(R.id.moment_gallery_share);
        saveButton = findViewById(R.id.moment_gallery_save);
        emptyText = (TextView) findViewById(R.id.moment_gallery_empty_text);
        cardContainer = (CardContainer) findViewById(R.id.moment_gallery_card_container);

        backButton.setOnClickListener(this);
        createButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        adapter = new MomentCardAdapter(this);
        // Cards in this gallery show neither the type nor the praise part.
        adapter.setTypeVisible(false);
        adapter.setPraiseVisible(false);
        cardContainer.setOrientation(CardOrder.Ordered);
        cardContainer.setIsCircle(true);

        loadMoments();
    }

    @Override
    protected void onResume() {
        setDarkStatusBar(false);
        super.onResume();
        Analytics.onEvent(this, "moment_gallery_local_resume");
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(createButton)) {
            startActivityForResult(new Intent(this, MomentEditActivity.class), REQUEST_EDIT);
            Analytics.onEvent(this, "moment_gallery_local_create_click");
        } else if (v.equals(shareButton)) {
            shareFirstCard();
        } else if (v.equals(saveButton)) {
            saveFirstCard();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK) {
            // a card was written: show it on top, then offer to share it
            pendingCreateSuccess = true;
            loadMoments();
        }
    }

    @Override
    public void onResult(int requestId, Object result) {
        // Results for any other request id are ignored.
        if (requestId != REQUEST_LIST) {
            return;
        }
        // Clearing first makes each reload replace the cards instead of adding to them.
        adapter.clearItems();
        @SuppressWarnings("unchecked")
        ArrayList<MomentDao.Moment> moments = (ArrayList<MomentDao.Moment>) result;
        if (moments != null) {
            // the list comes newest first; the adapter's last item is the top card
            for (int i = moments.size() - 1; i >= 0; i--) {
                adapter.addItem(createCard(moments.get(i)));
            }
        }
        // Set on every result, the first included, because onCreate builds the adapter but never
        // attaches it.
        cardContainer.setAdapter(adapter);
        // The share and save buttons become INVISIBLE, not GONE, so they keep their space in the
        // layout.
        boolean empty = adapter.getCount() == 0;
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        cardContainer.setVisibility(empty ? View.GONE : View.VISIBLE);
        shareButton.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        saveButton.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        if (pendingCreateSuccess && !empty) {
            pendingCreateSuccess = false;
            showCreateSuccessDialog();
        }
    }

    private void loadMoments() {
        AsyncDictDatabase.getInstance(this).listItems(REQUEST_LIST, this, true, this);
    }

    private CardItem2 createCard(MomentDao.Moment moment) {
        // Uses the update time when it is positive, otherwise the creation time. For example, a
        // record with timeUpdate 0 shows its creation date.
        long time = moment.timeUpdate > 0 ? moment.timeUpdate : moment.timeCreate;
        CardItem2 card = new CardItem2(GlobalUtils.formatDateWithPattern(time, "M月d日"),
                String.valueOf(moment.pinyin), String.valueOf(moment.word), moment.comment);
        card.setId(moment.id);
        card.setType(CardItem2.TYPE_LOCAL);
        return card;
    }

    private void showCreateSuccessDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this, getResources().getString(R.string.moment_create_success_title));
        dialog.setMessage(R.string.moment_create_success_draft);
        dialog.setCancelable(false);
        dialog.setOnConfirmListener(new MomentGalleryPublishListener(this, dialog));
        dialog.setConfirmText(R.string.detail_header_share);
        dialog.show();
    }

    /**
     * 分享最上面的一张：先查出它的字，存下的图片以字的编号命名
     */
    final void shareFirstCard() {
        // With no cards there is nothing to share. Without a network, a toast is shown and no
        // lookup starts.
        if (adapter.getCount() == 0) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.moment_share_without_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // The word of the card returned by getReversedItem(0) is looked up; the capture callback
        // carries on from the lookup result.
        CardItem2 card = (CardItem2) adapter.getReversedItem(0);
        DataRequester.getInstance().requestWordList(TASK_LOOKUP, card.getWord(), 2080L,
                new MomentGalleryCaptureCallback(this));
        Analytics.onEvent(this, "moment_gallery_local_share_click");
    }

    private void saveFirstCard() {
        if (adapter.getCount() == 0) {
            return;
        }
        // ct is the smaller of the container's visible maximum and the card count, and the child
        // at ct - 1 is captured. For example, with a maximum of 3 and 5 cards, child 2 is taken;
        // with 2 cards, child 1.
        int ct = cardContainer.getMaxVisible() > adapter.getCount() ? adapter.getCount() : cardContainer.getMaxVisible();
        View view = cardContainer.getChildAt(ct - 1);
        // The drawing cache is enabled only long enough to copy it into a new bitmap, which
        // remains usable after the cache is turned off.
        view.setDrawingCacheEnabled(true);
        Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        // No second bitmap is passed, so only the text mark is drawn.
        bm = drawShareBitmap(bm, null, getResources().getString(R.string.app_mark_name));
        SaveImageTask task = new SaveImageTask(bm);
        // From Honeycomb on, execute() runs tasks one after another, so the thread pool executor
        // is requested explicitly there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
        Analytics.onEvent(this, "moment_gallery_local_save_click");
    }

    private void showShareDialog(String path) {
        // Created once, on first use, and then kept.
        if (shareHelper == null) {
            shareHelper = new ShareHelper(this);
        }
        ShareDialog dialog = new ShareDialog(this, R.string.share_invite_friends);
        dialog.setShareCallback(new MomentGalleryShareCallback(this, path));
        dialog.show();
    }

    /**
     * 在卡片图片的右下角画上水印文字
     */
    final Bitmap drawShareBitmap(Bitmap bitmap1, Bitmap bitmap2, String info) {
        // Draws onto a new ARGB_8888 bitmap of the same size. A second bitmap goes at a fixed
        // pixel offset from the bottom right, and the text at offsets scaled by density. For
        // example, at density 2 the text is 20 px tall, starts 160 px from the right edge and has
        // its baseline 40 px above the bottom.
        if (bitmap1 == null) {
            return null;
        }
        int w = bitmap1.getWidth();
        int h = bitmap1.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBitmap);
        cv.drawBitmap(bitmap1, 0, 0, null);
        Paint p = new Paint();
        if (bitmap2 != null) {
            cv.drawBitmap(bitmap2, w - 300, h - 85, p);
        }
        if (info != null) {
            TextPaint tpaint = new TextPaint();
            tpaint.setAlpha(125);
            tpaint.setColor(Color.GRAY);
            tpaint.setTextSize(10 * GlobalUtils.getDensity(this));
            cv.drawText(info, w - 80 * GlobalUtils.getDensity(this),
                    h - 20 * GlobalUtils.getDensity(this), tpaint);
        }
        // The source bitmap is recycled, so callers must use only the returned one.
        bitmap1.recycle();
        return newBitmap;
    }

    private static boolean writeImage(Bitmap bitmap, String filePath) {
        File folder = new File(filePath).getParentFile();
        // A missing parent folder is created; if that fails, nothing is written.
        if (!folder.exists() && !folder.mkdirs()) {
            // no storage to write to
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            // Compressed as JPEG at quality 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            return true;
        } catch (IOException e) {
            // A fresh Throwable's top stack frame gives this method's file and line for the error
            // report.
            StackTraceElement trace = new Throwable().getStackTrace()[0];
            Analytics.reportError(trace.getFileName() + ":" + trace.getLineNumber(), e.toString(),
                    "error_report_other", "error_report_other_view");
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // closed already
                }
            }
            // Recycled in the finally block on success and failure alike, so the bitmap cannot be
            // used once it has been written.
            bitmap.recycle();
        }
    }

    class SaveImageTask extends AsyncTask<Object, Void, Boolean> {
        private final Bitmap bitmap;
        private final String filePath;

        SaveImageTask(Bitmap bm) {
            bitmap = bm;
            // Files are named by the current time in milliseconds, under the image folder of the
            // storage root.
            filePath = StorageUtils.getRootPath() + "image/" + System.currentTimeMillis() + ".jpg";
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // Runs on a background thread, and the media scan is requested only after a successful
            // write.
            boolean saved = writeImage(bitmap, filePath);
            if (saved) {
                // Scanning makes the new file known to the media store, so galleries can list it.
                MediaScannerConnection.scanFile(MomentGalleryActivity.this, new String[] { filePath }, null,
                        new MomentGalleryScanListener(this));
            }
            return saved;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // Runs on the UI thread and reports the outcome with a toast.
            if (saved) {
                Toast.makeText(MomentGalleryActivity.this, R.string.moment_save_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MomentGalleryActivity.this, R.string.create_file_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    class ShareImageTask extends AsyncTask<Object, Void, Boolean> {
        private final Bitmap bitmap;
        private final String filePath;

        ShareImageTask(Bitmap bm, int wordId) {
            bitmap = bm;
            // The name combines the word id with the current time in milliseconds.
            filePath = StorageUtils.getRootPath() + "image/" + wordId + "_" + System.currentTimeMillis() + ".jpg";
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            return writeImage(bitmap, filePath);
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            if (saved) {
                // The share dialog opens only once the image file exists.
                showShareDialog(filePath);
            } else {
                Toast.makeText(MomentGalleryActivity.this, R.string.create_file_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
