/*
 * Camera character recognition screen: it shows a live camera preview, takes or picks a photo,
 * lets the user paint over the characters in it and sends the painted image to the cloud OCR
 * service. Two modes alternate, live preview and photo shown, switched by showPhoto and
 * showPreview; photoShown decides whether the shutter takes a picture or recognizes, and whether
 * resume or surface events start the preview. The camera is opened in onResume and released in
 * onPause. previewing follows whether the preview runs, so start and stop happen once each. The
 * recognized text is split into distinct CJK characters shown in a grid; tapping one opens its
 * detail page and can record history.
 */
package com.kk.dict.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.kk.dict.R;
import com.kk.dict.hci.HciCloudSysHelper;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.stats.Analytics;
import com.kk.dict.user.sync.HistoryManager;
import com.kk.dict.utils.CjkCharacters;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.ImageTouchView;
import com.sinovoice.hcicloudsdk.api.ocr.HciCloudOcr;
import com.sinovoice.hcicloudsdk.common.HciErrorCode;
import com.sinovoice.hcicloudsdk.common.ocr.OcrRecogResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

    private static final String TAG = "CameraActivity";
    /**
     * Request code for the gallery pick, matched in onActivityResult.
     */
    private static final int REQUEST_GALLERY = 1;
    /**
     * Upper bound used when choosing the picture size.
     */
    private static final int MAX_PICTURE_HEIGHT = 1080;
    /**
     * OCR capability key, used both to init the engine and for each recognition.
     */
    private static final String OCR_CAP_KEY = "ocr.cloud";

    private Button backButton;
    private ToggleButton flashToggle;
    private Button galleryButton;
    private Button retakeButton;
    private SurfaceView previewView;
    private ImageTouchView photoView;

    /**
     * Package-visible so helper listeners given this activity can reach them.
     */
    View shutterButton;
    TextView shutterText;
    View indicatorLayout;
    View controlIndicator;
    TextView indicationText;
    GridView resultGrid;
    BaseAdapter resultAdapter;
    List<String> recognizedWords;
    List<String> resultItems;
    /**
     * Set false by showPhoto; the shutter starts recognition only once it is true and otherwise
     * asks the user to paint.
     */
    boolean canRecognize;

    private Camera camera;
    /**
     * True only between startPreview succeeding and a stop, whether by stopping, releasing or
     * taking a picture.
     */
    private boolean previewing;
    /**
     * True while a photo, taken or picked, replaces the preview.
     */
    private boolean photoShown;
    /**
     * Guards against starting a second recognition while one is running; cleared in onRecognized.
     */
    private boolean recognizing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        backButton = (Button) findViewById(R.id.camera_back_button);
        flashToggle = (ToggleButton) findViewById(R.id.camera_flash_toggle);
        galleryButton = (Button) findViewById(R.id.camera_gallery_button);
        retakeButton = (Button) findViewById(R.id.camera_retake_button);
        previewView = (SurfaceView) findViewById(R.id.camera_preview);
        photoView = (ImageTouchView) findViewById(R.id.camera_photo);
        shutterButton = findViewById(R.id.camera_shutter_button);
        shutterText = (TextView) findViewById(R.id.camera_shutter_text);
        indicatorLayout = findViewById(R.id.camera_indicator_layout);
        controlIndicator = findViewById(R.id.camera_control_indicator);
        indicationText = (TextView) findViewById(R.id.camera_indication_text);
        resultGrid = (GridView) findViewById(R.id.camera_result_grid);
        TypefaceUtils.applyBoldTypeface(this, (TextView) findViewById(R.id.camera_title), shutterText,
                indicationText, (TextView) findViewById(R.id.camera_take_guide));

        recognizedWords = new ArrayList<String>();
        resultItems = new ArrayList<String>();
        resultAdapter = new ResultAdapter();
        resultGrid.setAdapter(resultAdapter);
        resultGrid.setOnItemClickListener(new ResultClickListener());

        // Painting on the photo is reported to CameraRecognizeStateListener.
        photoView.setPaintStateListener(new CameraRecognizeStateListener(this));
        // Surface callbacks start and stop the preview as the surface comes and goes.
        previewView.getHolder().addCallback(this);
        backButton.setOnClickListener(this);
        flashToggle.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        retakeButton.setOnClickListener(this);
        shutterButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.setDarkStatusBar(false);
        super.onResume();
        // With a photo on screen the camera stays closed until the user retakes.
        if (!photoShown) {
            openCamera();
        }
        Analytics.onEvent(this, "camera_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released on every pause so other apps can open it.
        releaseCamera();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(flashToggle)) {
            Analytics.onEvent(this, "camera_flashlight_click");
            setFlash(flashToggle.isChecked());
        } else if (v.equals(galleryButton)) {
            Analytics.onEvent(this, "camera_gallery_click");
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // The pick can fail when no app handles image picking; the user sees a toast instead
            // of a crash.
            try {
                startActivityForResult(intent, REQUEST_GALLERY);
            } catch (Exception e) {
                Toast.makeText(this, R.string.camera_photo_failed, Toast.LENGTH_SHORT).show();
            }
        } else if (v.equals(retakeButton)) {
            showPreview();
        } else if (v.equals(shutterButton)) {
            // The same button takes a picture in preview mode and starts recognition in photo
            // mode.
            if (photoShown) {
                if (canRecognize) {
                    recognize();
                } else {
                    Toast.makeText(this, R.string.paint_to_recognize, Toast.LENGTH_SHORT).show();
                }
            } else {
                Analytics.onEvent(this, "camera_shutter_click");
                takePicture();
            }
        }
    }

    /**
     * Does nothing when a camera is already open. If the surface is already valid the preview
     * starts at once; otherwise surfaceCreated starts it later.
     */
    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (Exception e) {
            Log.e(TAG, "open camera failed: " + e);
            // Keeps camera null after a failed open, so the failure dialog below is shown.
            camera = null;
        }
        if (camera == null) {
            showCameraFailure();
            return;
        }
        if (previewView.getHolder().getSurface() != null && previewView.getHolder().getSurface().isValid()) {
            startPreview(previewView.getHolder());
        }
    }

    private void showCameraFailure() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.camera_open_failed);
        dialog.setButtonText(R.string.ok);
        dialog.setButtonClickListener(new CameraDismissClickListener(this, dialog));
        dialog.show();
    }

    /**
     * Stops a running preview before release so previewing stays accurate for the next open.
     */
    private void releaseCamera() {
        if (camera != null) {
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            camera.release();
            camera = null;
        }
    }

    /**
     * Returns early without a camera or while already previewing, so the repeated calls from
     * surfaceCreated, surfaceChanged and showPreview start it only once.
     */
    private void startPreview(SurfaceHolder holder) {
        if (camera == null || previewing) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            // Rotates the preview 90 degrees for portrait display.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            if (previewSizes != null && previewSizes.size() > 0) {
                Collections.sort(previewSizes, new CameraSizeHeightComparator(this));
                // With the preview turned 90 degrees, a size's height spans the screen width, so
                // the screen width is the limit.
                Camera.Size size = pickSize(previewSizes, GlobalUtils.getScreenWidth(this));
                parameters.setPreviewSize(size.width, size.height);
            }
            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
            if (pictureSizes != null && pictureSizes.size() > 0) {
                Collections.sort(pictureSizes, new CameraSizeHeightComparator2(this));
                // Picture sizes are limited to MAX_PICTURE_HEIGHT by the same pick.
                Camera.Size size = pickSize(pictureSizes, MAX_PICTURE_HEIGHT);
                parameters.setPictureSize(size.width, size.height);
            }
            camera.setParameters(parameters);
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            Log.e(TAG, "start preview failed: " + e);
        }
    }

    // The highest size not higher than maxHeight (sizes sorted by height, highest first)
    private static Camera.Size pickSize(List<Camera.Size> sizes, int maxHeight) {
        for (Camera.Size size : sizes) {
            if (size.height <= maxHeight) {
                return size;
            }
        }
        return sizes.get(sizes.size() - 1);
    }

    /**
     * Torch mode keeps the light on for the preview, not only at the moment of capture.
     */
    private void setFlash(boolean on) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (Exception e) {
            Log.e(TAG, "flash: " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!photoShown) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (!photoShown) {
            startPreview(holder);
        }
    }

    /**
     * The preview stops but the camera stays open; the next surfaceCreated restarts it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * A picture is only taken while the preview runs.
     */
    private void takePicture() {
        if (camera == null || !previewing) {
            return;
        }
        try {
            camera.takePicture(null, null, new PictureCallback());
        } catch (Exception e) {
            Log.e(TAG, "take picture failed: " + e);
            Toast.makeText(this, R.string.camera_photo_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private class PictureCallback implements Camera.PictureCallback {
        @SuppressLint("NewApi")
        @Override
        public void onPictureTaken(byte[] data, Camera cam) {
            // The camera stops its preview after takePicture, so the flag is cleared to let
            // showPreview restart it.
            previewing = false;
            Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                Toast.makeText(CameraActivity.this, R.string.camera_photo_failed, Toast.LENGTH_SHORT).show();
                // A failed decode returns to preview mode so the user can try again.
                showPreview();
                return;
            }
            // the preview is shown upright (portrait), the camera sensor lies on its side
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            // The rotated copy is both shown and saved, so both match the portrait preview.
            Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            showPhoto(upright);
            // Saving runs in the background while the photo is already on screen.
            SaveBitmapTask task = new SaveBitmapTask(CameraActivity.this, upright);
            if (Build.VERSION.SDK_INT > 10) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful gallery pick that carries an image URI.
        if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = null;
            InputStream in = null;
            try {
                in = getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e(TAG, "read photo failed: " + e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        Log.e(TAG, "close: " + e);
                    }
                }
            }
            if (bitmap == null) {
                Toast.makeText(this, R.string.camera_photo_failed, Toast.LENGTH_SHORT).show();
            } else {
                // A picked photo replaces the preview, so the camera is released right away.
                releaseCamera();
                showPhoto(bitmap);
            }
        }
    }

    /**
     * Switches to photo mode: hides the preview and flash toggle, shows retake, turns the shutter
     * into the recognize button and clears old results.
     */
    private void showPhoto(Bitmap bitmap) {
        photoShown = true;
        previewView.setVisibility(View.GONE);
        photoView.setVisibility(View.VISIBLE);
        photoView.setImageBitmap(bitmap);
        retakeButton.setVisibility(View.VISIBLE);
        flashToggle.setVisibility(View.GONE);
        indicatorLayout.setVisibility(View.GONE);
        controlIndicator.setVisibility(View.VISIBLE);
        canRecognize = false;
        shutterText.setText(R.string.camera_recognize);
        shutterButton.setBackgroundResource(R.drawable.button_submit_pendding_selector);
        indicationText.setText(R.string.paint_to_recognize);
        clearResults();
    }

    /**
     * Switches back to preview mode, reversing showPhoto. openCamera reopens a camera released by
     * a gallery pick; startPreview restarts one stopped by a capture.
     */
    private void showPreview() {
        photoShown = false;
        photoView.setImageBitmap(null);
        photoView.setVisibility(View.GONE);
        previewView.setVisibility(View.VISIBLE);
        retakeButton.setVisibility(View.INVISIBLE);
        flashToggle.setVisibility(View.VISIBLE);
        indicatorLayout.setVisibility(View.VISIBLE);
        controlIndicator.setVisibility(View.GONE);
        shutterText.setText(R.string.camera_take_photo);
        shutterButton.setBackgroundResource(R.drawable.button_submit_selector);
        clearResults();
        openCamera();
        startPreview(previewView.getHolder());
    }

    /**
     * Clears both result lists and hides the grid.
     */
    private void clearResults() {
        recognizedWords.clear();
        resultItems.clear();
        resultAdapter.notifyDataSetChanged();
        resultGrid.setVisibility(View.GONE);
    }

    @SuppressLint("NewApi")
    private void recognize() {
        Bitmap painted = photoView.getPaintedBitmap();
        if (painted == null || recognizing) {
            return;
        }
        recognizing = true;
        indicationText.setText(R.string.camera_recognizing);
        RecognizeTask task = new RecognizeTask(this, painted);
        if (Build.VERSION.SDK_INT > 10) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Runs on the UI thread with the OCR text, which may be empty or null. Walking by code point
     * keeps characters outside the basic plane whole. recognizedWords keeps every CJK character in
     * order, resultItems only the distinct ones in order of first appearance: for "x字y字" they
     * become [字, 字] and [字].
     */
    final void onRecognized(String text) {
        recognizing = false;
        recognizedWords.clear();
        resultItems.clear();
        if (!TextUtils.isEmpty(text)) {
            int offset = 0;
            while (offset < text.length()) {
                int codePoint = text.codePointAt(offset);
                offset += Character.charCount(codePoint);
                if (CjkCharacters.isCjkChar(codePoint)) {
                    String word = new String(Character.toChars(codePoint));
                    recognizedWords.add(word);
                    if (!resultItems.contains(word)) {
                        resultItems.add(word);
                    }
                }
            }
        }
        resultAdapter.notifyDataSetChanged();
        // Without any CJK character the grid stays hidden and the user is asked to paint again.
        if (resultItems.size() == 0) {
            resultGrid.setVisibility(View.GONE);
            indicationText.setText(R.string.paint_to_recognize);
            Toast.makeText(this, R.string.camera_no_result, Toast.LENGTH_SHORT).show();
        } else {
            resultGrid.setVisibility(View.VISIBLE);
            indicationText.setText(R.string.click_to_recognize);
        }
    }

    /**
     * Runs the cloud OCR off the UI thread and returns an empty string on any error code, which
     * onRecognized treats as no result.
     */
    private static class RecognizeTask extends AsyncTask<Object, Object, String> {
        private final CameraActivity activity;
        private final Bitmap bitmap;

        RecognizeTask(CameraActivity activity, Bitmap bitmap) {
            this.activity = activity;
            this.bitmap = bitmap;
        }

        @Override
        protected String doInBackground(Object... params) {
            Context context = activity.getApplicationContext();
            // The shared system helper is set up only once; the OCR engine is initialized and
            // released around each recognition.
            if (!HciCloudSysHelper.getInstance().isInitialized()) {
                HciCloudSysHelper.getInstance().init(context);
            }
            int code = HciCloudOcr.hciOcrInit("dataPath=" + context.getFilesDir().getAbsolutePath()
                    + ",initCapKeys=" + OCR_CAP_KEY);
            if (code != HciErrorCode.HCI_ERR_NONE) {
                Log.e(TAG, "hciOcrInit failed: " + code);
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The bitmap is sent as JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            OcrRecogResult result = new OcrRecogResult();
            code = HciCloudOcr.hciOcrRecog(out.toByteArray(), "capKey=" + OCR_CAP_KEY, result);
            HciCloudOcr.hciOcrRelease();
            if (code != HciErrorCode.HCI_ERR_NONE) {
                Log.e(TAG, "hciOcrRecog failed: " + code);
                return "";
            }
            return result.getResultText();
        }

        @Override
        protected void onPostExecute(String text) {
            // A result that arrives while the activity is finishing is dropped.
            if (!activity.isFinishing()) {
                activity.onRecognized(text);
            }
        }
    }

    /**
     * Writes the photo as a JPEG into an app folder under the public Pictures directory, then asks
     * the media scanner to index it. It returns the file path, or null when the folder cannot be
     * made or the write fails.
     */
    static class SaveBitmapTask extends AsyncTask<Object, Object, String> {
        final CameraActivity activity;
        private final Bitmap bitmap;

        SaveBitmapTask(CameraActivity activity, Bitmap bitmap) {
            this.activity = activity;
            this.bitmap = bitmap;
        }

        @Override
        protected String doInBackground(Object... params) {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "kkdict");
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            // The millisecond timestamp in the name keeps each capture in its own file.
            File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                return file.getAbsolutePath();
            } catch (Exception e) {
                Log.e(TAG, "save photo failed: " + e);
                return null;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        Log.e(TAG, "close: " + e);
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String path) {
            // Only a file that was written gets scanned.
            if (path != null) {
                MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[] { path },
                        new String[] { "image/jpeg" }, new CameraMediaScanListener(this));
            }
        }
    }

    /**
     * Grid adapter over resultItems; its count and items follow that list directly, so
     * notifyDataSetChanged must follow each change to it.
     */
    private class ResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return resultItems.size();
        }

        @Override
        public Object getItem(int position) {
            return resultItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, so only the text and typeface are set on each bind.
            TextView view = (TextView) convertView;
            if (view == null) {
                view = (TextView) LayoutInflater.from(CameraActivity.this).inflate(R.layout.camera_result_item,
                        parent, false);
            }
            view.setText(resultItems.get(position));
            TypefaceUtils.applyTypeface(CameraActivity.this, view);
            return view;
        }
    }

    /**
     * Opens the detail page for the tapped character by its first code point and, when history
     * recording is on, adds the character to history.
     */
    private class ResultClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String word = resultItems.get(position);
            Intent intent = new Intent(CameraActivity.this, DetailActivity.class);
            intent.putExtra(DetailActivity.EXTRA_ID, GlobalUtils.getFirstCodePoint(word));
            startActivity(intent);
            if (SettingsStore.isRecordHistory(CameraActivity.this)) {
                HistoryManager.getInstance(CameraActivity.this).addHistory(word, "", 0, 4);
            }
        }
    }
}
