package com.kk.dict.input;

import static com.kk.dict.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.kk.dict.AppTestSupport;
import com.kk.dict.R;
import com.kk.dict.activity.HomeActivity;
import com.kk.dict.activity.SearchActivity;
import com.kk.dict.view.HwrHandwriteView;
import com.kk.dict.view.HwrSettingsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 19, handwriting: with handwriting turned on in the settings, the home screen's handwriting button opens
 * SearchActivity with its pad (HwrHandwriteView); a written character goes to the recognition engine
 * (HciCloudHwrHelper over the SinoVoice stand-in, which gives no candidates); HwrSettingsDialog sets the ink
 * and how soon a character counts as written.
 */
@RunWith(RobolectricTestRunner.class)
public class HandwritingTest {

	@Test
	public void writtenCharacterGetsNoCandidatesAndThePadFollowsItsSettings() {
		Activity search = openHandwriting();
		HwrHandwriteView pad = search.findViewById(R.id.hwr_strokeview);
		assertTrue(AppTestSupport.waitFor(() -> search.findViewById(R.id.hwr_layout).isShown(), 5000));
		assertEquals("请在下方手写区域书写汉字", text(search, R.id.hwr_input_prompt_id));

		// one stroke; after the pause the engine is asked, and answers with no candidate
		write(pad);
		// 10 after the three points of one stroke, 2 once the strokes were handed to the engine; a
		// change to how the pad stores strokes changes both numbers.
		assertEquals(10, pad.getStroke().length);
		// 1000 ms is longer than the pause at the default medium speed; recognition fires from a
		// delayed task, so the looper must be run past it.
		AppTestSupport.idle(1000);
		assertEquals("the strokes went to the engine", 2, pad.getStroke().length);
		LinearLayout candidates = search.findViewById(R.id.hwr_horizontal_scrollview_content);
		assertEquals(0, candidates.getChildCount());
		assertEquals(View.VISIBLE, search.findViewById(R.id.hwr_input_prompt_id).getVisibility());

		// the settings: thickest ink, fastest recognition
		search.findViewById(R.id.hwr_setting).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		// Medium is checked when no speed has been saved yet.
		assertEquals(R.id.hwr_settings_speed_medium,
				((RadioGroup) settings.findViewById(R.id.hwr_settings_speed_group)).getCheckedRadioButtonId());
		settings.findViewById(R.id.hwr_settings_stroke_thick).performClick();
		settings.findViewById(R.id.hwr_settings_speed_fast).performClick();
		settings.findViewById(R.id.hwr_settings_ok).performClick();
		assertFalse(settings.isShowing());
		// The default passed is 1, so reading 2 proves fast was actually written, not just left at
		// the default.
		assertEquals(2, search.getSharedPreferences(HwrSettingsDialog.PREFS_NAME, Context.MODE_PRIVATE)
				.getInt(HwrSettingsDialog.KEY_SPEED_LEVEL, 1));
		write(pad);
		AppTestSupport.idle(500);
		// Only 500 ms of idling this time: the fast setting must recognize sooner than the 1000 ms
		// the default needed.
		assertEquals("recognized after the shorter pause", 2, pad.getStroke().length);

		// the search box's last character goes; the pad closes
		EditText input = search.findViewById(R.id.edit_search_input);
		input.setText("明月");
		// Only the last character goes, not the whole text.
		search.findViewById(R.id.hwr_delete_one).performClick();
		assertEquals("明", input.getText().toString());
		search.findViewById(R.id.hwr_close).performClick();
		assertEquals(View.GONE, search.findViewById(R.id.hwr_layout).getVisibility());
	}

	@Test
	public void handwritingWithoutNetworkIsNotOffered() {
		// The network is off before the screen opens; the idle gives its check time to end with
		// the toast and a hidden pad.
		AppTestSupport.setNetwork(null);
		Activity search = openHandwriting();
		AppTestSupport.idle(500);
		assertEquals("手写识别暂不可用", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, search.findViewById(R.id.hwr_layout).getVisibility());
	}

	private static Activity openHandwriting() {
		HomeActivity home = AppTestSupport.startApp();
		home.findViewById(R.id.main_hwr_button).performClick();
		return AppTestSupport.open(home, SearchActivity.class);
	}

	/**
	 * One horizontal stroke at y 100 from x 20 to x 180, over 100 ms.
	 */
	private static void write(View pad) {
		long now = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 100, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 180, 100, 0));
	}
}
