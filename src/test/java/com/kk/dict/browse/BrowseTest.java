package com.kk.dict.browse;

import static com.kk.dict.AppTestSupport.findText;
import static com.kk.dict.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.AppTestSupport;
import com.kk.dict.R;
import com.kk.dict.activity.BihuashuActivity;
import com.kk.dict.activity.BihuashuResultActivity;
import com.kk.dict.activity.BushouActivity;
import com.kk.dict.activity.DetailActivity;
import com.kk.dict.activity.HomeActivity;
import com.kk.dict.activity.PinyinActivity;
import com.kk.dict.activity.PinyinResultActivity;
import com.kk.dict.provider.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Jobs 4, 5 and 6: browsing the characters by pinyin, by radical and by stroke count from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@Test
	public void pinyinKeyOpensItsSyllablesAndASyllableItsCharactersByTone() {
		HomeActivity home = AppTestSupport.startApp();
		Activity pinyin = open(home, R.id.button_pinyin, PinyinActivity.class);
		View panel = pinyin.findViewById(R.id.expand_view_xyz);
		assertFalse(panel.isShown());
		pinyin.findViewById(R.id.button_syllable_z).performClick();
		// The syllables panel stays folded until a key is pressed.
		assertTrue(panel.isShown());
		assertNotNull(findText(panel, "zuo"));
		findText(panel, "zhong").performClick();
		Activity result = AppTestSupport.open(AppTestSupport.waitForStart(pinyin, PinyinResultActivity.class));
		assertEquals("zhong", result.getIntent().getStringExtra(PinyinResultActivity.EXTRA_PY));
		// a section a tone; the character is under each of its readings, that reading first
		assertEquals("zhōng", text(result, R.id.pinyin_list_tone_0));
		// No section for the second tone, as no character here is read with it.
		assertFalse(result.findViewById(R.id.pinyin_list_tone_1).isShown());
		assertEquals("zhòng", text(result, R.id.pinyin_list_tone_3));
		List<String> cells = cells(result.findViewById(R.id.pinyin_list_container));
		// Each header is followed by its characters, with all readings listed and that section's
		// reading first: 中 shows "zhōng,zhòng" under zhōng and "zhòng,zhōng" under zhòng.
		assertEquals("[zhōng, 中 zhōng,zhòng, zhòng, 中 zhòng,zhōng]", cells.toString());
		View first = findText(result.findViewById(R.id.pinyin_list_container), "中");
		((View) first.getParent()).performClick();
		Intent detail = AppTestSupport.nextStarted(result);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// EXTRA_ID carries the code point; 0x4e2d is 中.
		assertEquals(0x4e2d, detail.getIntExtra(DetailActivity.EXTRA_ID, 0));

		// the same key again folds its syllables
		pinyin.findViewById(R.id.button_syllable_z).performClick();
		assertFalse(panel.isShown());
	}

	@Test
	public void pinyinResultOffersSimilarSyllablesAndRareCharactersOnlyWithAllCharacters() {
		HomeActivity home = AppTestSupport.startApp();
		Activity result = pinyinResult(home, "zhong");
		View similar = result.findViewById(R.id.similar_text_0);
		assertEquals("zong", text(result, R.id.similar_text_0));
		similar.performClick();
		Intent next = AppTestSupport.nextStarted(result);
		assertEquals("zong", next.getStringExtra(PinyinResultActivity.EXTRA_PY));
		// Choosing a similar syllable replaces this page.
		assertTrue(result.isFinishing());

		// 淼 is a rare character: hidden while the character range is the common ones
		result = pinyinResult(home, "miao");
		assertTrue(cells(result.findViewById(R.id.pinyin_list_container)).isEmpty());
		result.findViewById(R.id.goto_moreword_action_seemore_button_id).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("更多生僻字需在设置中将字库范围设为“全部汉字”并下载生僻字字体",
				text(prompt, R.id.confirm_dialog_message));
		// COMMON_WORD_MODE_3 widens the range so rare characters are listed.
		SettingsStore.setCommonWord(home, SettingsStore.COMMON_WORD_MODE_3);
		try {
			result = pinyinResult(home, "miao");
			assertEquals("[miǎo, 淼 miǎo]", cells(result.findViewById(R.id.pinyin_list_container)).toString());
		} finally {
			// the settings are kept in a static cache that outlives this test
			SettingsStore.setCommonWord(home, SettingsStore.COMMON_WORD_MODE_1);
		}
	}

	@Test
	public void radicalShowsItsCharactersByStrokesOutsideIt() {
		HomeActivity home = AppTestSupport.startApp();
		BushouActivity bushou = open(home, R.id.button_bushou, BushouActivity.class);
		// The stroke tab lists the radicals written with that many strokes.
		findText(bushou.findViewById(R.id.bushou_key_container), "4画").performClick();
		View radical = findText(bushou.findViewById(R.id.bushou_key_container), "木");
		assertTrue(radical.isShown());
		radical.performClick();
		// Gives the radical's characters time to load.
		AppTestSupport.idle(1000);

		assertEquals("木部", text(bushou, R.id.bushou_title));
		assertFalse(bushou.findViewById(R.id.bushou_scrollview).isShown());
		assertEquals("5画以内", text(bushou, R.id.button_bushou_bihuashu_type_0));
		assertEquals("6-10画", text(bushou, R.id.button_bushou_bihuashu_type_1));
		// The third range is disabled here; the extra strokes (0, 4 and 8) all fall in the first
		// two.
		assertFalse(bushou.findViewById(R.id.button_bushou_bihuashu_type_2).isEnabled());
		List<String> cells = cells(bushou.findViewById(R.id.list_container));
		// Headers count the strokes outside the radical: 木 0, 林 4, 森 8.
		assertEquals("[0画, 木 mù, 4画, 林 lín, 8画, 森 sēn]", cells.toString());
		((View) findText(bushou.findViewById(R.id.list_container), "林").getParent()).performClick();
		Intent detail = AppTestSupport.nextStarted(bushou);
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(0x6797, detail.getIntExtra(DetailActivity.EXTRA_ID, 0));

		// back: the radicals again, then the home screen
		bushou.onBackPressed();
		// The first back returns to the radicals and keeps the page open.
		assertEquals("部首查字", text(bushou, R.id.bushou_title));
		assertTrue(bushou.findViewById(R.id.bushou_scrollview).isShown());
		assertFalse(bushou.isFinishing());
		bushou.onBackPressed();
		assertTrue(bushou.isFinishing());
	}

	@Test
	public void strokeCountShowsItsCharactersByRadical() {
		HomeActivity home = AppTestSupport.startApp();
		BihuashuActivity bihuashu = open(home, R.id.button_bihua, BihuashuActivity.class);
		GridView grid = bihuashu.findViewById(R.id.bihuashu_gridview_id);
		// Keys for 1 to 31 strokes and one "more" key: 32 in all.
		assertEquals(32, grid.getAdapter().getCount());
		// Positions start at 0, so position 3 is 4画.
		View four = grid.getAdapter().getView(3, null, grid).findViewById(R.id.bihuashu_gridview_item_button_id);
		assertEquals("4画", ((TextView) four).getText().toString());
		four.performClick();
		Activity result = AppTestSupport.open(AppTestSupport.waitForStart(bihuashu, BihuashuResultActivity.class));
		assertEquals(4, result.getIntent().getIntExtra(BihuashuResultActivity.EXTRA_NUMBER, 0));
		assertEquals("4画", text(result, R.id.bihuashu_text_header));
		List<String> cells = cells(result.findViewById(R.id.list_container));
		assertEquals("[丨部, 中 中学,中国,中心, 日部, 日 日月,明日,日新月异, 月部, 月 日月,明月,月亮, 木部, 木 木头,树木,独木不成林, 水部, 水 山水,水果,水落石出]",
				cells.toString());
		((View) findText(result.findViewById(R.id.list_container), "日").getParent()).performClick();
		Intent detail = AppTestSupport.nextStarted(result);
		assertEquals(0x65e5, detail.getIntExtra(DetailActivity.EXTRA_ID, 0));

		// the last key is "more": 32 strokes and over
		View more = grid.getAdapter().getView(31, null, grid).findViewById(R.id.bihuashu_gridview_item_button_id);
		assertEquals("更多", ((TextView) more).getText().toString());
		more.performClick();
		result = AppTestSupport.open(AppTestSupport.waitForStart(bihuashu, BihuashuResultActivity.class));
		// The "more" key passes 32, the start of "32 strokes and over".
		assertEquals(32, result.getIntent().getIntExtra(BihuashuResultActivity.EXTRA_NUMBER, 0));
		assertEquals(bihuashu.getString(R.string.zongbihaushu_more_text), text(result, R.id.bihuashu_text_header));
		assertTrue(cells(result.findViewById(R.id.list_container)).isEmpty());
	}

	static <T extends Activity> T open(HomeActivity home, int buttonId, Class<T> type) {
		home.findViewById(buttonId).performClick();
		T activity = AppTestSupport.open(home, type);
		// Gives the page time to fill its lists.
		AppTestSupport.idle(500);
		return activity;
	}

	static Activity pinyinResult(HomeActivity home, String py) {
		return AppTestSupport.open(new Intent(home, PinyinResultActivity.class).putExtra(PinyinResultActivity.EXTRA_PY, py));
	}

	/** The section headers and the cells ("character info") of a section list, in order. */
	static List<String> cells(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Header rows have a header text; rows with neither a header nor cells are skipped.
			if (row.findViewById(R.id.section_header_text) != null) {
				out.add(text(row, R.id.section_header_text));
				continue;
			}
			ViewGroup cellRow = row.findViewById(R.id.section_row_container);
			if (cellRow == null) {
				continue;
			}
			for (int c = 0; c < cellRow.getChildCount(); c++) {
				View cell = cellRow.getChildAt(c);
				TextView character = cell.findViewById(R.id.section_cell_character);
				// Hidden or blank cells pad out a row and are left out.
				if (cell.getVisibility() == View.VISIBLE && character != null && character.getText().length() > 0) {
					out.add(character.getText() + " " + ((TextView) cell.findViewById(R.id.section_cell_info)).getText());
				}
			}
		}
		return out;
	}
}
