/*
 * Exercises the study plan end to end under Robolectric. The first lesson of the "datum" package
 * is downloaded when needed and opened in its word list, then added to the plan. It is then
 * studied on StudyActivity's card stack, scored on the result page and read back on the plan page.
 * The numbers pass from page to page through the stored plan: the answers given on the cards set
 * the new and due counts and the percentage the plan page shows later. openFirstLesson and
 * addFirstLessonToPlan are public and static, so other test classes can call them too. Every test
 * here that reads a plan page adds the lesson first.
 */
package com.kk.dict.study;

import static com.kk.dict.AppTestSupport.open;
import static com.kk.dict.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.kk.dict.AppTestSupport;
import com.kk.dict.R;
import com.kk.dict.activity.FavoriteActivity;
import com.kk.dict.activity.HomeActivity;
import com.kk.dict.activity.MaterialAllActivity;
import com.kk.dict.activity.MyNewWordActivity;
import com.kk.dict.activity.StudyActivity;
import com.kk.dict.activity.StudyPlanActivity;
import com.kk.dict.activity.StudyResultActivity;
import com.kk.dict.activity.StudySettingActivity;
import com.kk.dict.activity.StudyWordListActivity;
import com.kk.dict.activity.VocabularyActivity;
import com.kk.dict.activity.WordListActivity;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.provider.NewWordTable;
import com.kk.dict.provider.StudyPlanTable;
import com.kk.dict.request.catalog.AccountManager2;
import com.kk.dict.request.catalog.bean.WordEntry;
import com.kk.dict.user.sync.HistoryManager;
import com.kk.dict.view.CardView;
import com.kk.dict.view.StudyRemindReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Job 10: the study plan. A book of the "datum" package is added to the plan from its word list, studied card
 * by card (remembered / not remembered) and scored; the daily count and its new/review split, removing a
 * plan, and the daily reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyPlanTest {

	/**
	 * Application context, used to build intents for pages opened directly without clicking to
	 * them, and for table queries.
	 */
	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * The lesson's six words are answered remembered and not remembered in turn. The three
	 * remembered give 50 points and 50%, and the three not remembered become the plan's due count.
	 */
	@Test
	public void aBookAddedToThePlanIsStudiedCardByCardAndScored() {
		HomeActivity home = AppTestSupport.startApp();
		addFirstLessonToPlan();

		home.findViewById(R.id.home_mine_button).performClick();
		home.findViewById(R.id.home_mine_study_plan).performClick();
		// nextStarted gives the intent the study-plan entry started; open builds that activity so
		// its header and list can be read.
		StudyPlanActivity plan = open(AppTestSupport.nextStarted(home));
		// Before any study, the header counts all 6 words of the lesson as new and none as due
		// again.
		assertEquals("6", text(plan, R.id.study_header_count_study_id));
		assertEquals("0", text(plan, R.id.study_header_count_review_id));
		View row = planRow(plan, 0);
		assertEquals("识字1 天地人", text(row, R.id.study_plan_item_title_id));
		assertEquals("0%", text(row, R.id.study_plan_item_prompt_step));
		assertEquals("共6个", text(row, R.id.study_plan_item_prompt_total));

		plan.findViewById(R.id.study_prompt_button_study).performClick();
		StudyActivity study = open(AppTestSupport.nextStarted(plan));
		assertEquals("1", text(study, R.id.study_step_text));
		assertEquals("/6", text(study, R.id.study_count_text));
		// The first-use prompt lies over the cards, so it is dismissed before the answer buttons
		// are used.
		dismissFirstPrompt(study);

		// the answer turns the top card (NineOldAndroids fades its back in)
		CardView top = topCard(study);
		// The top card is the stack's last child, and its first word is the lesson's first
		// character.
		assertEquals("天", firstCardWord(top));
		study.findViewById(R.id.study_status_answer_text).performClick();
		// The flip is animated, so idling lets it reach its end before the alphas are read.
		AppTestSupport.idle(1000);
		assertEquals(1f, top.getBackView().getAlpha(), 0.01f);
		assertEquals(0f, top.getFrontView().getAlpha(), 0.01f);

		// remembered, not remembered, in turn: each card flies out and the next one is on top
		for (int i = 0; i < 6; i++) {
			// Even i presses remembered and odd i not remembered: i = 0, 2 and 4 remember and 1, 3
			// and 5 forget, three of each.
			study.findViewById(i % 2 == 0 ? R.id.study_status_remember_text : R.id.study_status_not_remember_text)
					.performClick();
			AppTestSupport.idle(1000);
			// The step and the next card are checked only after the first answer: step 2 is shown
			// with 地 on top.
			if (i == 0) {
				assertEquals("2", text(study, R.id.study_step_text));
				assertEquals("地", firstCardWord(topCard(study)));
			}
		}
		// After the sixth card the page starts the result page with the three counts and finishes
		// itself.
		Intent result = AppTestSupport.waitForStart(study, StudyResultActivity.class);
		assertEquals(6, result.getIntExtra("study_count", 0));
		assertEquals(3, result.getIntExtra("jizhu_count", 0));
		assertEquals(3, result.getIntExtra("not_jizhu_count", 0));
		assertTrue(study.isFinishing());

		Activity score = open(result);
		// The score is the share remembered, 3 of 6 giving 50. On the result list the plan's row
		// is read from child 1.
		assertEquals("50分", text(score, R.id.study_result_header_count_review_id));
		assertEquals("本次学习6个，记住3个", text(score, R.id.study_result_header_count_completed_id));
		View scored = ((ListView) score.findViewById(R.id.study_result_listview_id)).getChildAt(1);
		assertEquals("识字1 天地人", text(scored, R.id.study_plan_item_title_id));
		assertEquals("50%", text(scored, R.id.study_plan_item_prompt_step));

		// back on the plan: the three forgotten words are due for review, half the book is learned
		plan = open(new Intent(app, StudyPlanActivity.class));
		// 0 new words, because all 6 were shown once; the 3 due again are the ones not remembered.
		assertEquals("0", text(plan, R.id.study_header_count_study_id));
		assertEquals("3", text(plan, R.id.study_header_count_review_id));
		assertEquals("50%", text(planRow(plan, 0), R.id.study_plan_item_prompt_step));

		// a plan's words, lesson by lesson
		planRow(plan, 0).performClick();
		Activity wordList = open(AppTestSupport.waitForStart(plan, StudyWordListActivity.class));
		ListView list = wordList.findViewById(R.id.study_word_list_container);
		assertEquals("生字", text(list.getChildAt(0), R.id.text_header));
		assertEquals("天", text(list.getChildAt(1), R.id.exam_list_content_name_text_id));
		assertEquals("tiān", text(list.getChildAt(1), R.id.exam_list_content_pinyin_text_id));
	}

	/**
	 * The daily count is 5 and the lesson has 6 words. With nothing due, the first session is 5
	 * new words. Forgetting 2 of them leaves 1 new word plus 2 due words, a session of 3; after
	 * that every word has been remembered and the plan reads 100%.
	 */
	@Test
	public void theDailyCountIsSplitIntoNewAndReviewWords() {
		AppTestSupport.setUpDevice();
		addFirstLessonToPlan();

		// five words a day, 60% of them new
		StudySettingActivity settings = open(new Intent(app, StudySettingActivity.class));
		// The default daily count is 10. The dialog offers 5 choices, and choosing option 0 sets
		// 5, as the line shows after OK.
		assertEquals("10", text(settings, R.id.study_setting_study_count));
		settings.findViewById(R.id.study_setting_study_count_id).performClick();
		Dialog counts = ShadowDialog.getLatestDialog();
		ListView options = counts.findViewById(R.id.study_setting_count_listview_id);
		assertEquals(5, options.getAdapter().getCount());
		options.getAdapter().getView(0, null, options).performClick();
		counts.findViewById(R.id.study_setting_count_button_ok).performClick();
		// OK closes the dialog and writes the chosen count to the setting line.
		assertFalse(counts.isShowing());
		assertEquals("5", text(settings, R.id.study_setting_study_count));

		// nothing to review yet: all five places go to new words
		StudyPlanActivity plan = open(new Intent(app, StudyPlanActivity.class));
		assertEquals("5", text(plan, R.id.study_header_count_study_id));
		assertEquals("0", text(plan, R.id.study_header_count_review_id));
		StudyActivity study = open(new Intent(app, StudyActivity.class));
		assertEquals("/5", text(study, R.id.study_count_text));
		dismissFirstPrompt(study);
		// i = 0 and 1 are forgotten, and i = 2 to 4 are remembered.
		for (int i = 0; i < 5; i++) {
			study.findViewById(i < 2 ? R.id.study_status_not_remember_text : R.id.study_status_remember_text)
					.performClick();
			AppTestSupport.idle(1000);
		}
		// A started intent shows that the session ended after the fifth answer.
		assertNotNull(AppTestSupport.nextStarted(study));

		// the two forgotten words come back for review, with the one new word left
		plan = open(new Intent(app, StudyPlanActivity.class));
		// 6 − 5 = 1 new word is left and the 2 forgotten words are due, so the study page shows 3
		// cards.
		assertEquals("1", text(plan, R.id.study_header_count_study_id));
		assertEquals("2", text(plan, R.id.study_header_count_review_id));
		study = open(new Intent(app, StudyActivity.class));
		assertEquals("/3", text(study, R.id.study_count_text));
		List<String> words = new ArrayList<String>();
		// The word on top is collected before each answer. Only membership is checked, not the
		// order of new and due cards: the two forgotten characters and the new one (他) must all
		// appear.
		for (int i = 0; i < 3; i++) {
			words.add(firstCardWord(topCard(study)));
			study.findViewById(R.id.study_status_remember_text).performClick();
			AppTestSupport.idle(1000);
		}
		assertTrue(words.toString(), words.contains("天") && words.contains("地") && words.contains("他"));
		Intent result = AppTestSupport.nextStarted(study);
		assertEquals(3, result.getIntExtra("jizhu_count", 0));

		plan = open(new Intent(app, StudyPlanActivity.class));
		// All 6 words have now been remembered once, giving 100%.
		assertEquals("100%", text(planRow(plan, 0), R.id.study_plan_item_prompt_step));
	}

	/**
	 * Removal from the book page asks first, and only the positive answer removes the plan.
	 * Re-adding and then closing the row on the plan page removes it again. With no plan, the
	 * study page has no cards and no count.
	 */
	@Test
	public void aPlanIsRemovedFromThePlanPageOrFromItsBook() {
		AppTestSupport.setUpDevice();
		WordListActivity book = addFirstLessonToPlan();
		// While the lesson is in the plan, its word list shows the remove button.
		assertEquals(View.VISIBLE, book.findViewById(R.id.vocabulay_list_header_remove_plan_button_id).getVisibility());

		// from the book: asked first, "no" keeps it
		book.findViewById(R.id.vocabulay_list_header_remove_plan_button_id).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The negative button leaves the plan count at 1.
		ask.findViewById(R.id.confirm_dialog_negative).performClick();
		AppTestSupport.idle(500);
		assertEquals(1, planCount());
		book.findViewById(R.id.vocabulay_list_header_remove_plan_button_id).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
		AppTestSupport.idle(1000);
		assertEquals("已移出学习计划", ShadowToast.getTextOfLatestToast());
		// After removal, the word list shows the add button again, and the plan page shows its
		// prompt button in place of the study button.
		assertEquals(View.VISIBLE, book.findViewById(R.id.vocabulay_list_header_add_plan_button_id).getVisibility());
		StudyPlanActivity plan = open(new Intent(app, StudyPlanActivity.class));
		assertEquals(View.VISIBLE, plan.findViewById(R.id.study_prompt_button).getVisibility());
		assertEquals(View.GONE, plan.findViewById(R.id.study_prompt_button_study).getVisibility());

		// from the plan page: the row's close button
		book.findViewById(R.id.vocabulay_list_header_add_plan_button_id).performClick();
		AppTestSupport.idle(1000);
		plan = open(new Intent(app, StudyPlanActivity.class));
		assertEquals(1, planCount());
		planRow(plan, 0).findViewById(R.id.study_plan_item_close).performClick();
		AppTestSupport.idle(1000);
		assertEquals(0, planCount());
		// Closing the row clears the header count at once, without reopening the page.
		assertEquals("0", text(plan, R.id.study_header_count_study_id));
		assertEquals(View.VISIBLE, plan.findViewById(R.id.study_prompt_text).getVisibility());

		// no plan: no cards to study
		StudyActivity study = open(new Intent(app, StudyActivity.class));
		assertEquals(0, ((android.view.ViewGroup) study.findViewById(R.id.swipe_cards)).getChildCount());
		// With no plan, the count text is empty rather than a "/0".
		assertEquals("", text(study, R.id.study_count_text));
	}

	/**
	 * Round-trips a plan word through a Parcel: it is written, rewound with setDataPosition(0) so
	 * reading starts at the beginning, and rebuilt through CREATOR. Every field checked must
	 * survive, including detailDb and wordLearnCount, which are set after the constructor.
	 */
	@Test
	public void aPlanWordPassedThroughAParcelKeepsItsWordAndBook() {
		WordEntry entry = new WordEntry();
		entry.word = "木";
		entry.pinyin = "mù";
		entry.desc = "树木";
		// The constructor takes the entry, plan id 3, the unit, the plan name and the detail
		// database; they are read back as wordPlanId, wordUnit, planName and wordDetailDb.
		StudyPlanTable.StudyPlanInfo word = new StudyPlanTable.StudyPlanInfo(entry, 3, "第一单元", "一年级上册", "datum_detail");
		word.detailDb = "datum_detail";
		word.wordLearnCount = 200;
		android.os.Parcel parcel = android.os.Parcel.obtain();
		word.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		StudyPlanTable.StudyPlanInfo back = StudyPlanTable.StudyPlanInfo.CREATOR.createFromParcel(parcel);
		assertEquals("datum_detail", back.detailDb);
		assertEquals(3, back.wordPlanId);
		assertEquals("木 mù 树木 200", back.wordName + " " + back.wordPinyin + " " + back.wordDesc + " " + back.wordLearnCount);
		assertEquals("第一单元 一年级上册 datum_detail", back.wordUnit + " " + back.planName + " " + back.wordDetailDb);
	}

	/**
	 * The reminder toggle starts on, at 20:30. Turning it off leaves no alarm, and the receiver
	 * posts nothing even with a plan. Turning it on schedules one alarm that repeats daily, a new
	 * time replaces that alarm, and a received alarm posts a notification that opens the plan
	 * page.
	 */
	@Test
	public void theDailyReminderIsSetMovedAndCancelled() {
		AppTestSupport.setUpDevice();
		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		StudySettingActivity settings = open(new Intent(app, StudySettingActivity.class));
		View toggle = settings.findViewById(R.id.study_setting_is_remind_time_togglebutton_id);
		assertEquals("20时30分", text(settings, R.id.study_setting_remind_time));
		// Each click flips the toggle: the first click turns the reminder off and the second turns
		// it back on.
		assertTrue(((android.widget.ToggleButton) toggle).isChecked());

		// off: no alarm, and a due reminder shows nothing
		toggle.performClick();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		addFirstLessonToPlan();
		// The receiver is called directly, with the lesson in the plan, so the switched-off
		// reminder is the reason nothing is shown.
		new StudyRemindReceiver().onReceive(app, new Intent(app, StudyRemindReceiver.class));
		assertEquals(0, Shadows.shadowOf(notifications).size());

		// on: every day at 20:30, the next one still to come
		toggle.performClick();
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// The trigger must be the next 20:30 after now, no more than one day away.
		assertNextAt(alarm.getTriggerAtMs(), 20, 30);

		// another time moves the alarm
		settings.findViewById(R.id.study_setting_remind_time_id).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.remind_time_hour)).setValue(7);
		((NumberPicker) picker.findViewById(R.id.remind_time_minute)).setValue(5);
		picker.findViewById(R.id.remind_time_ok).performClick();
		assertFalse(picker.isShowing());
		assertEquals("07时05分", text(settings, R.id.study_setting_remind_time));
		// There is still one alarm: the new time replaced the old one instead of adding a second.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertNextAt(alarms.getScheduledAlarms().get(0).getTriggerAtMs(), 7, 5);

		// the alarm goes off: a notification that opens the study plan
		new StudyRemindReceiver().onReceive(app, new Intent(app, StudyRemindReceiver.class));
		Notification shown = Shadows.shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("学习提醒", Shadows.shadowOf(shown).getContentTitle().toString());
		// The content intent is a PendingIntent, and its shadow keeps the intent it was made from.
		Intent opens = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(StudyPlanActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void theVocabularyPageLeadsToFavoritesMaterialsAndTheLookupHistory() {
		AppTestSupport.setUpDevice();
		Activity vocabulary = open(new Intent(app, VocabularyActivity.class));
		vocabulary.findViewById(R.id.my_new_word_view_id).performClick();
		AppTestSupport.waitForStart(vocabulary, FavoriteActivity.class);
		vocabulary.findViewById(R.id.study_view_id).performClick();
		AppTestSupport.waitForStart(vocabulary, MaterialAllActivity.class);

		// no words kept by the older versions' new-word book: a hint, no list
		vocabulary.findViewById(R.id.button_new_word).performClick();
		assertNull(AppTestSupport.nextStarted(vocabulary));
		assertEquals("生词本中还没有字词，查过的字词会自动加入生词本", ShadowToast.getTextOfLatestToast());

		// with them, the button opens the lookup history ("生词本")
		NewWordTable.insertWord(app, new NewWordTable.WordEntry("中", "zhōng", 0, 4));
		HistoryManager.getInstance(app).addHistory("中", "zhōng", 0, 4);
		AppTestSupport.idle(500);
		vocabulary.findViewById(R.id.button_new_word).performClick();
		Activity list = open(AppTestSupport.waitForStart(vocabulary, MyNewWordActivity.class));
		assertEquals("生词本", text(list, R.id.my_new_word_title));
		ListView words = list.findViewById(R.id.my_new_word_listview_id);
		assertEquals("中", text(words.getChildAt(1), R.id.mynew_word_list_content_name_text_id));
	}

	/**
	 * The word list of the first lesson of the "datum" package (downloaded as the download page does), opened as
	 * the material catalog opens it.
	 */
	public static WordListActivity openFirstLesson() {
		// The database is downloaded only when AccountManager2 does not report it yet; the wait
		// then polls for it for up to 10000.
		Context app = RuntimeEnvironment.getApplication();
		if (!AccountManager2.getInstance().databaseExists()) {
			DictResourceHelper.download(app, "datum", false);
			assertTrue(AppTestSupport.waitFor(() -> AccountManager2.getInstance().databaseExists(), 10000));
		}
		// The extras describe lesson 1 of the "tingxie" table in the datum package, with
		// zidian_full.db as its detail database.
		Intent intent = new Intent(app, WordListActivity.class);
		intent.putExtra("_id", 1);
		intent.putExtra("name", "识字1 天地人");
		intent.putExtra("table", "tingxie");
		intent.putExtra("data", "datum");
		intent.putExtra("type", 1);
		intent.putExtra("ty", 1);
		intent.putExtra("desc", "6个生字");
		intent.putExtra("detaildb", "zidian_full.db");
		intent.putExtra("navbar_name", "小学生字\n听写");
		return open(intent);
	}

	/** {@link #openFirstLesson()}, added to the plan from its word list. */
	public static WordListActivity addFirstLessonToPlan() {
		WordListActivity book = openFirstLesson();
		// The add click writes the plan, and idling lets that finish before the toast is read.
		book.findViewById(R.id.vocabulay_list_header_add_plan_button_id).performClick();
		AppTestSupport.idle(1000);
		assertEquals("已加入学习计划", ShadowToast.getTextOfLatestToast());
		return book;
	}

	/**
	 * Counts the stored plans straight from the table rather than from any page.
	 */
	private int planCount() {
		return com.kk.dict.provider.StudyPlanTable.queryAllPlans(app).size();
	}

	/**
	 * Clicks the prompt up to three times while it is still shown, then fails unless it is gone.
	 */
	private static void dismissFirstPrompt(StudyActivity study) {
		View prompt = study.findViewById(R.id.study_first_prompt_line);
		for (int i = 0; i < 3 && prompt.getVisibility() == View.VISIBLE; i++) {
			prompt.performClick();
		}
		assertEquals(View.GONE, prompt.getVisibility());
	}

	private static View planRow(Activity plan, int index) {
		ListView list = plan.findViewById(R.id.study_plan_listview_id);
		// Skips the list's header views so index 0 is the first plan row; getChildAt reaches only
		// rows that have been laid out.
		return list.getChildAt(list.getHeaderViewsCount() + index);
	}

	private static CardView topCard(StudyActivity study) {
		android.view.ViewGroup cards = study.findViewById(R.id.swipe_cards);
		// A ViewGroup draws its children in order, so the last child is the card on top.
		return (CardView) cards.getChildAt(cards.getChildCount() - 1);
	}

	private static String firstCardWord(CardView card) {
		android.view.ViewGroup words = card.findViewById(R.id.view_card_front_words);
		// The word is the first text of the first row inside the front side's word container.
		return ((TextView) ((android.view.ViewGroup) words.getChildAt(0)).getChildAt(0)).getText().toString();
	}

	/**
	 * Reads the trigger time in the default time zone and checks its hour and minute, then that it
	 * lies after now and within one INTERVAL_DAY. A time already past today must therefore be
	 * tomorrow's: at 21:00, a 20:30 alarm is due in 23.5 hours.
	 */
	private static void assertNextAt(long when, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(when);
		assertEquals(hour, cal.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, cal.get(Calendar.MINUTE));
		assertTrue(when > System.currentTimeMillis());
		assertTrue(when <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
	}
}
