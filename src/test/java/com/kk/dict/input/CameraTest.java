package com.kk.dict.input;

import static com.kk.dict.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.kk.dict.AppTestSupport;
import com.kk.dict.R;
import com.kk.dict.activity.CameraActivity;
import com.kk.dict.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Job 19, look up by camera (CameraActivity, opened by the home screen's camera button): a photo, from the
 * camera or the gallery, the characters circled with a finger, recognized by the OCR engine (its stand-in
 * finds nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	@Test
	public void photoTakenCircledAndRecognizedFindsNothing() {
		CameraActivity camera = openCamera();
		SurfaceView preview = camera.findViewById(R.id.camera_preview);
		// Robolectric's fake surface holder never reports a surface by itself, so every registered
		// callback is told the surface exists, as the platform would once the preview is laid out.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		assertEquals("拍照", text(camera, R.id.camera_shutter_text));
		// The same button first takes the photo, then reads 识别 and starts recognition, so the
		// order of these clicks matters.
		camera.findViewById(R.id.camera_shutter_button).performClick();
		assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_photo).getVisibility());
		assertEquals(View.GONE, camera.findViewById(R.id.camera_preview).getVisibility());
		assertEquals("识别", text(camera, R.id.camera_shutter_text));
		assertEquals("请用手指圈出要识别的字", text(camera, R.id.camera_indication_text));
		// the photo is kept in the pictures folder
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "kkdict");
		// The photo may be written after the click returns, so this polls for up to 5 s; exactly
		// one file means one shot gave one photo.
		assertTrue(AppTestSupport.waitFor(() -> folder.list() != null && folder.list().length == 1, 5000));

		// nothing circled yet
		camera.findViewById(R.id.camera_shutter_button).performClick();
		// With no circle drawn, recognizing only repeats the prompt as a toast and starts nothing.
		assertEquals("请用手指圈出要识别的字", ShadowToast.getTextOfLatestToast());

		circle(camera.findViewById(R.id.camera_photo));
		assertEquals("点击识别", text(camera, R.id.camera_indication_text));
		camera.findViewById(R.id.camera_shutter_button).performClick();
		// Recognition answers asynchronously, so this waits up to 10 s for the toast rather than
		// checking at once.
		assertTrue(AppTestSupport.waitFor(
				() -> "没有识别出文字，请重新圈选或重拍".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// After an empty result the grid stays hidden and the prompt goes back to asking for a
		// circle, so the same photo can be circled again.
		assertEquals(View.GONE, camera.findViewById(R.id.camera_result_grid).getVisibility());
		assertEquals("请用手指圈出要识别的字", text(camera, R.id.camera_indication_text));

		// back to the camera
		camera.findViewById(R.id.camera_retake_button).performClick();
		assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_preview).getVisibility());
		assertEquals("拍照", text(camera, R.id.camera_shutter_text));
	}

	@Test
	public void aGalleryPhotoThatCannotBeReadIsReported() {
		CameraActivity camera = openCamera();
		camera.findViewById(R.id.camera_gallery_button).performClick();
		Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// No image is registered for this URI here, so reading it fails; the screen must then stay
		// on the camera with no photo shown.
		shadowOf(camera).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/404")));
		assertEquals("照片读取失败，请重试", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, camera.findViewById(R.id.camera_photo).getVisibility());
		assertEquals("拍照", text(camera, R.id.camera_shutter_text));
	}

	// the home screen's camera button, shown on a phone with a camera
	private static CameraActivity openCamera() {
		// Robolectric's package manager reports no camera unless told, and the button is asserted
		// shown just below.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		HomeActivity home = AppTestSupport.startApp();
		View button = home.findViewById(R.id.main_ocr_button);
		assertTrue(button.isShown());
		button.performClick();
		return AppTestSupport.open(home, CameraActivity.class);
	}

	/**
	 * A closed 50×50 px square from (10,10) to (60,60) and back to its start, moves 20 ms apart
	 * and the lift at 200 ms, so the trace encloses an area.
	 */
	private static void circle(View view) {
		long now = SystemClock.uptimeMillis();
		float[][] points = { { 10, 10 }, { 60, 10 }, { 60, 60 }, { 10, 60 }, { 10, 10 } };
		// Every event shares the down time now, which makes them one gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
		for (int i = 1; i < points.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, points[i][0],
					points[i][1], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 10, 10, 0));
	}
}
