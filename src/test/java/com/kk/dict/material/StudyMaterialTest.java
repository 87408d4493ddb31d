package com.kk.dict.material;

import static com.kk.dict.AppTestSupport.answerDialog;
import static com.kk.dict.AppTestSupport.open;
import static com.kk.dict.AppTestSupport.rowWith;
import static com.kk.dict.AppTestSupport.setNetwork;
import static com.kk.dict.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.AppTestSupport;
import com.kk.dict.R;
import com.kk.dict.activity.HomeActivity;
import com.kk.dict.activity.MaterialAllActivity;
import com.kk.dict.activity.MaterialCatalogActivity;
import com.kk.dict.activity.MaterialListActivity;
import com.kk.dict.activity.StudyPlanActivity;
import com.kk.dict.activity.StudyThemeActivity;
import com.kk.dict.activity.StudyThemeListActivity;
import com.kk.dict.activity.WordListActivity;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.provider.StudyPlanTable;
import com.kk.dict.request.catalog.AccountManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 11: the study materials (material.db) and themes, whose lessons come in the "datum" package. */
@RunWith(RobolectricTestRunner.class)
public class StudyMaterialTest {

	/* The texts of the views with that id in the list's rows (its adapter's views, on screen or not). */
	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView text = row.findViewById(id);
			// Rows without that view are skipped, which is how one list gives section names and
			// entry names separately.
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	@Test
	public void foundTabMaterialDownloadsItsDatumAndListsItsLessonsToPlan() throws Exception {
		HomeActivity home = AppTestSupport.startApp();
		home.findViewById(R.id.home_found_button).performClick();
		home.findViewById(R.id.study_line).performClick();
		MaterialAllActivity all = open(home, MaterialAllActivity.class);
		AppTestSupport.idle(500);
		ListView materials = all.findViewById(R.id.material_all_list);
		// Sections and their entries are rows of the same list; the two assertions below read them
		// apart by view id.
		assertEquals(List.of("小学", "国学", "更多资料"), texts(materials, R.id.material_section_name));
		assertEquals(List.of("小学生字听写", "小学词汇", "百家姓", "快快语文"), texts(materials, R.id.material_entry_name));

		rowWith(materials, R.id.material_entry_name, "小学生字听写").performClick();
		MaterialCatalogActivity catalog = open(all, MaterialCatalogActivity.class);
		AppTestSupport.idle(500);
		assertEquals("小学生字听写", text(catalog, R.id.meterial_name_title_id));
		assertEquals("下载", text(catalog, R.id.meterial_data_package_option));
		catalog.findViewById(R.id.meterial_data_package_option).performClick();
		// The test network is mobile, so the download first asks about data use;
		// answerDialog(true) confirms and returns the message.
		assertEquals("当前使用移动网络，下载学习资料将消耗流量，是否继续？", answerDialog(true));
		// The download runs in the background, so the button text is polled for up to 10 s.
		assertTrue(AppTestSupport.waitFor(() -> "已下载".equals(text(catalog, R.id.meterial_data_package_option)), 10000));
		assertTrue(AccountManager2.getInstance().hasDatum());
		assertTrue(catalog.findViewById(R.id.material_catalog_text).isShown());

		ListView lessons = catalog.findViewById(R.id.meterial_catalog_list_container);
		List<String> names = texts(lessons, R.id.material_catalog_list_item_name_text_id);
		assertEquals("识字1 天地人", names.get(0));
		assertEquals("6个生字", texts(lessons, R.id.material_catalog_list_item_number_text_id).get(0));

		View lesson = rowWith(lessons, R.id.material_catalog_list_item_name_text_id, "识字1 天地人");
		lesson.findViewById(R.id.material_catalog_list_item_collection_button_id).performClick();
		// The row is looked up again on every poll rather than reusing lesson, so the check sees
		// the row as the adapter builds it now.
		assertTrue(AppTestSupport.waitFor(() -> rowWith(lessons, R.id.material_catalog_list_item_name_text_id, "识字1 天地人")
				.findViewById(R.id.material_catalog_list_item_cancel_collection_button_id).getVisibility() == View.VISIBLE, 15000));
		List<StudyPlanTable.StudyPlanInfo> plans = StudyPlanTable.queryAllPlans(catalog);
		assertEquals(1, plans.size());
		assertEquals("识字1 天地人", plans.get(0).name);

		lesson.performClick();
		Intent words = AppTestSupport.waitForStart(catalog, WordListActivity.class);
		// The word list is told the lesson name, the package it comes from and the table to read.
		assertEquals("识字1 天地人", words.getStringExtra("name"));
		assertEquals("datum", words.getStringExtra("data"));
		assertEquals("tingxie", words.getStringExtra("table"));
	}

	@Test
	public void themeAsksForTheDatumThenPlansAllItsLessons() throws Exception {
		HomeActivity home = AppTestSupport.startApp();
		home.findViewById(R.id.home_mine_button).performClick();
		home.findViewById(R.id.home_mine_study_plan).performClick();
		StudyPlanActivity plan = open(home, StudyPlanActivity.class);
		AppTestSupport.idle(500);
		plan.findViewById(R.id.study_prompt_button).performClick();
		StudyThemeActivity themes = open(plan, StudyThemeActivity.class);
		AppTestSupport.idle(500);
		ListView themeList = themes.findViewById(R.id.study_theme_container);
		assertEquals(List.of("一年级上册 识字", "一年级上册 课文", "百家姓"), texts(themeList, R.id.study_theme_item_title_id));

		// no datum yet: the theme asks to download it first
		rowWith(themeList, R.id.study_theme_item_title_id, "一年级上册 识字").performClick();
		// With no datum yet, the first tap offers the download instead of opening the theme.
		assertEquals("当前使用移动网络，继续下载学习资料将消耗流量，是否继续？", answerDialog(true));
		// Both conditions are needed: the next tap must find the package installed and no download
		// still running.
		assertTrue(AppTestSupport.waitFor(() -> AccountManager2.getInstance().hasDatum() && !DictResourceHelper.isDownloading("datum"), 10000));
		// Nothing was started by the tap that downloaded; the theme opens only on the second tap
		// below.
		assertEquals(null, AppTestSupport.nextStarted(themes));

		rowWith(themeList, R.id.study_theme_item_title_id, "一年级上册 识字").performClick();
		StudyThemeListActivity lessons = open(themes, StudyThemeListActivity.class);
		AppTestSupport.idle(500);
		assertEquals("一年级上册 识字", lessons.getIntent().getStringExtra(StudyThemeListActivity.EXTRA_TOPIC_NAME));
		ListView lessonList = lessons.findViewById(R.id.meterial_catalog_list_container);
		assertTrue(AppTestSupport.waitFor(() -> lessonList.isShown(), 5000));
		List<String> names = texts(lessonList, R.id.study_theme_list_item_name_text_id);
		assertEquals(5, names.size());
		assertEquals("识字1 天地人", names.get(0));

		lessons.findViewById(R.id.add_all_button_id).performClick();
		// Adding all plans the five lessons in the background, so this polls up to 30 s for every
		// row to offer cancelling.
		assertTrue(AppTestSupport.waitFor(() -> planned(lessonList) == 5, 30000));
		assertEquals(5, StudyPlanTable.queryAllPlans(lessons).size());
		// Lets the list settle before a row's button is tapped.
		AppTestSupport.idle(500);

		// a lesson taken out of the plan again
		rowWith(lessonList, R.id.study_theme_list_item_name_text_id, "识字2 金木水火土")
				.findViewById(R.id.study_theme_list_item_cancel_collection_button_id).performClick();
		assertEquals("确定删除这个学习计划吗？", answerDialog(true));
		assertTrue(AppTestSupport.waitFor(() -> StudyPlanTable.queryAllPlans(lessons).size() == 4, 5000));
	}

	/* The lessons whose row offers to take them out of the plan. */
	private static int planned(ListView lessonList) {
		int planned = 0;
		for (int i = 0; i < lessonList.getAdapter().getCount(); i++) {
			View button = lessonList.getAdapter().getView(i, null, lessonList)
					.findViewById(R.id.study_theme_list_item_cancel_collection_button_id);
			if (button != null && button.getVisibility() == View.VISIBLE) {
				planned++;
			}
		}
		return planned;
	}

	@Test
	public void olderDatumIsOfferedAsAnUpdateAndWithoutNetworkNothingIsFetched() throws Exception {
		HomeActivity home = AppTestSupport.startApp();
		// the datum package an older app version installed (user_version 0)
		File datum = new File(AccountManager2.getInstance().getDirectory() + AccountManager2.getInstance().getFileName());
		Files.copy(new File("stubs/server/packages/datum.db").toPath(), datum.toPath());
		RandomAccessFile file = new RandomAccessFile(datum, "rw");
		// Offset 60 of an SQLite file header is its 4-byte big-endian user_version, the byte order
		// writeInt uses; 0 makes the package look older than the app expects.
		file.seek(60);
		file.writeInt(0);
		file.close();
		// Closed after the edit, so the manager is not working from a database opened before the
		// header changed.
		AccountManager2.getInstance().close();

		Intent intent = new Intent(home, MaterialCatalogActivity.class).putExtra(MaterialCatalogActivity.EXTRA_MATERIAL_ID, 1);
		MaterialCatalogActivity catalog = open(intent);
		assertEquals("更新", text(catalog, R.id.meterial_data_package_option));
		// The lessons are not shown while the package needs updating.
		assertFalse(catalog.findViewById(R.id.material_catalog_text).isShown());

		setNetwork(null);
		catalog.findViewById(R.id.meterial_data_package_option).performClick();
		AppTestSupport.idle(200);
		assertEquals("网络未连接，无法下载", ShadowToast.getTextOfLatestToast());
		// With no network the tap only reports it; no download is left running.
		assertFalse(DictResourceHelper.isDownloading("datum"));

		// Built directly rather than reached from home, while the catalog screen stays open.
		StudyThemeActivity themes = Robolectric.buildActivity(StudyThemeActivity.class).setup().get();
		AppTestSupport.idle(500);
		ListView themeList = themes.findViewById(R.id.study_theme_container);
		rowWith(themeList, R.id.study_theme_item_title_id, "百家姓").performClick();
		AppTestSupport.idle(200);
		assertEquals("网络未连接，无法下载", ShadowToast.getTextOfLatestToast());

		setNetwork(ConnectivityManager.TYPE_MOBILE);
		rowWith(themeList, R.id.study_theme_item_title_id, "百家姓").performClick();
		// The update prompt has its own wording, distinct from the first-download ones.
		assertEquals("当前使用移动网络，更新学习资料将消耗流量，是否继续？", answerDialog(true));
		// needsUpdate false means the fetched package carries the version the app expects.
		assertTrue(AppTestSupport.waitFor(() -> !DictResourceHelper.isDownloading("datum") && !AccountManager2.getInstance().needsUpdate(), 10000));
		// The catalog opened earlier also picks up the finished update.
		assertTrue(AppTestSupport.waitFor(() -> "已下载".equals(text(catalog, R.id.meterial_data_package_option)), 5000));
		rowWith(themeList, R.id.study_theme_item_title_id, "百家姓").performClick();
		AppTestSupport.waitForStart(themes, StudyThemeListActivity.class);
	}

	@Test
	public void materialCoverListsItsBooksAndOffersKkYuwen() throws Exception {
		HomeActivity home = AppTestSupport.startApp();
		home.findViewById(R.id.home_found_button).performClick();
		LinearLayout covers = home.findViewById(R.id.home_found_study_content_line);
		covers.getChildAt(1).performClick();
		MaterialListActivity books = open(home, MaterialListActivity.class);
		AppTestSupport.idle(500);
		assertEquals("国学", text(books, R.id.material_list_title));
		ListView list = books.findViewById(R.id.material_list_view);
		assertEquals(List.of("百家姓", "快快语文"), texts(list, R.id.material_entry_name));

		list.performItemClick(list.getChildAt(1), 1, 1);
		// Declining the install prompt must start nothing.
		assertEquals("安装快快语文，查看更多学习资料", answerDialog(false));
		assertEquals(null, AppTestSupport.nextStarted(books));

		list.performItemClick(list.getChildAt(0), 0, 0);
		AppTestSupport.waitForStart(books, MaterialCatalogActivity.class);
		// a catalog without a material closes at once
		Intent none = new Intent(books, MaterialCatalogActivity.class);
		// With no material id in the intent the catalog finishes straight from onCreate.
		assertTrue(Robolectric.buildActivity(MaterialCatalogActivity.class, none).create().get().isFinishing());
	}
}
