package com.kk.dict.download;

import static com.kk.dict.AppTestSupport.answerDialog;
import static com.kk.dict.AppTestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.AppTestSupport;
import com.kk.dict.R;
import com.kk.dict.activity.DownloadActivity;
import com.kk.dict.activity.HomeActivity;
import com.kk.dict.db.xiangjie.XiangjieDatabase;
import com.kk.dict.dialect.DialectDatabase;
import com.kk.dict.font.FontPathManager;
import com.kk.dict.provider.DownloadTable;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.utils.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/** Job 12: the packages of DownloadActivity, fetched from the backend stand-in, installed, upgraded, deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStorageVolumes.class)
public class DownloadTest {

	/**
	 * A relative path, resolved against the working directory of the test run; the server side
	 * serves its packages from here.
	 */
	private static final File SERVER_PACKAGES = new File("stubs/server/packages");

	private DownloadActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		AppTestSupport.setUpDevice();
		// card is static and survives between tests, so it is cleared to keep a later test from
		// seeing a second volume.
		ShadowStorageVolumes.card = null;
	}

	private void open() {
		activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		list = activity.findViewById(R.id.download_list_container);
		AppTestSupport.idle(200);
	}

	/** The row of the package with that title, scrolled onto the screen. */
	private View row(int titleRes) {
		String title = activity.getString(titleRes);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The adapter makes a fresh view only to read the title; the view that is returned is
			// the one on screen.
			View view = list.getAdapter().getView(i, null, list);
			TextView titleView = view.findViewById(R.id.download_item_package_title_id);
			if (titleView != null && title.contentEquals(titleView.getText())) {
				// no row is selectable (setSelection does nothing): scroll it onto the screen
				while (i > list.getLastVisiblePosition()) {
					list.scrollListBy(list.getHeight() / 2);
				}
				while (i < list.getFirstVisiblePosition()) {
					list.scrollListBy(-list.getHeight() / 2);
				}
				// Children are numbered from the first visible row: with first visible 5 and i 7,
				// this is child 2.
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("no row " + title);
	}

	private static String status(View row) {
		return text(row, R.id.download_item_package_status_id);
	}

	private static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private boolean waitForStatus(final int titleRes, int statusRes) {
		final String wanted = activity.getString(statusRes);
		// The row is looked up again on every poll, because a view found earlier may have been
		// rebound to another package.
		return AppTestSupport.waitFor(() -> wanted.equals(status(row(titleRes))), 10000);
	}

	private static File dictFile(String name) {
		return new File(StorageUtils.getRootPath() + "dict/" + name);
	}

	@Test
	public void packageIsDownloadedInstalledAndDeleted() throws Exception {
		HomeActivity home = AppTestSupport.startApp();
		home.findViewById(R.id.home_mine_button).performClick();
		home.findViewById(R.id.home_mine_function_download).performClick();
		Intent next = AppTestSupport.nextStarted(home);
		assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
		activity = Robolectric.buildActivity(DownloadActivity.class, next).setup().get();
		list = activity.findViewById(R.id.download_list_container);
		assertEquals("功能包下载", text(activity, R.id.download_title));
		View row = row(R.string.fangyan_huiji);
		assertEquals("未下载", status(row));
		row.findViewById(R.id.download_item_package_image_download_id).performClick();
		// The device starts on a mobile network, so the download asks first; true answers yes.
		assertEquals("当前使用移动网络，继续下载方言汇集将消耗流量，是否继续？", answerDialog(true));

		assertTrue(waitForStatus(R.string.fangyan_huiji, R.string.setting_download_ok_text));
		File db = dictFile("fangyan.db");
		// The installed file must equal the server's file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(SERVER_PACKAGES, "fangyan.db").toPath()), Files.readAllBytes(db.toPath()));
		assertEquals(1, DialectDatabase.getInstance().getVersion());
		assertFalse(shown(row(R.string.fangyan_huiji), R.id.download_item_package_image_download_id));

		// performLongClick returns true only when the row handled the long press, which here
		// offers deletion.
		assertTrue(row(R.string.fangyan_huiji).performLongClick());
		assertEquals("确定删除方言汇集吗？", answerDialog(true));
		assertTrue(waitForStatus(R.string.fangyan_huiji, R.string.setting_download_no_text));
		assertFalse(db.exists());
		// After deletion the download button is back, so the package can be fetched again.
		assertTrue(shown(row(R.string.fangyan_huiji), R.id.download_item_package_image_download_id));
	}

	@Test
	public void fontPackageIsUnpackedIntoTheFontFolderAndItsDeletionTurnsTheFontOff() throws Exception {
		open();
		row(R.string.detail_typeface_kkdict).findViewById(R.id.download_item_package_image_download_id).performClick();
		answerDialog(true);
		assertTrue(waitForStatus(R.string.detail_typeface_kkdict, R.string.setting_download_ok_text));
		FontPathManager fonts = FontPathManager.getInstance();
		assertTrue(fonts.isAvailable());
		assertEquals(1, fonts.getVersion());

		// The rare-character typeface is switched on first, so that turning it off on deletion can
		// be seen.
		SettingsStore.setTypeface(activity, true);
		row(R.string.detail_typeface_kkdict).performLongClick();
		assertEquals("确定删除生僻字字体吗？删除后部分生僻字将无法显示", answerDialog(true));
		// Deletion runs in the background; the font folder going away marks its end.
		assertTrue(AppTestSupport.waitFor(() -> !new File(fonts.getBaseDir()).exists(), 5000));
		AppTestSupport.idle(200);
		assertFalse(SettingsStore.isTypeface(activity));
		assertEquals("未下载", status(row(R.string.detail_typeface_kkdict)));
	}

	@Test
	public void olderInstalledPackageIsOfferedAsAnUpgrade() throws Exception {
		// xiangjie.db of the server with user_version 2: what an older app version installed
		File db = dictFile("xiangjie.db");
		db.getParentFile().mkdirs();
		Files.copy(new File(SERVER_PACKAGES, "xiangjie.db").toPath(), db.toPath());
		RandomAccessFile file = new RandomAccessFile(db, "rw");
		// An SQLite header keeps user_version as a 4-byte big-endian number at offset 60, and
		// writeInt writes big-endian, so the copy reads as version 2.
		file.seek(60);
		file.writeInt(2);
		file.close();

		open();
		View row = row(R.string.detail_xiangjie);
		assertEquals("可更新", status(row));
		assertTrue(shown(row, R.id.download_item_package_image_upgrade_id));
		row.findViewById(R.id.download_item_package_image_upgrade_id).performClick();
		assertEquals("当前使用移动网络，更新汉字详解将消耗流量，是否继续？", answerDialog(true));
		assertTrue(waitForStatus(R.string.detail_xiangjie, R.string.setting_download_ok_text));
		// After the upgrade the installed file reads version 3, above the 2 written before, so no
		// further upgrade is offered.
		assertEquals(3, XiangjieDatabase.getInstance().getVersion());
		assertFalse(XiangjieDatabase.getInstance().needsUpgrade());
	}

	@Test
	public void pausedDownloadResumesFromItsKeptPartAndACorruptPartFailsTheCheck() throws Exception {
		byte[] whole = Files.readAllBytes(new File(SERVER_PACKAGES, "songben.db").toPath());
		// Half the file is kept: for a 1000-byte file, bytes 0 to 499.
		int kept = whole.length / 2;
		// a download of songben paused half-way: its info, its kept part, its size
		keepPart("songben", whole, kept, (byte) 0);
		open();
		View row = row(R.string.songben_guangyun);
		assertEquals("已暂停", status(row));
		row.findViewById(R.id.download_item_package_image_continue_id).performClick();
		answerDialog(true);
		assertTrue(waitForStatus(R.string.songben_guangyun, R.string.setting_download_ok_text));
		assertArrayEquals(whole, Files.readAllBytes(dictFile("songben.db").toPath()));

		// the kept part of shuowen is damaged: the whole file fails its md5 check
		byte[] shuowen = Files.readAllBytes(new File(SERVER_PACKAGES, "shuowen.db").toPath());
		keepPart("shuowen", shuowen, shuowen.length / 2, (byte) 1);
		// This page was opened before the shuowen part existed, so a new page is built to read its
		// paused state.
		activity.finish();
		open();
		row(R.string.detail_shuowen).findViewById(R.id.download_item_package_image_continue_id).performClick();
		answerDialog(true);
		// The failed check is seen as the download stopping with its recorded size set back to 0.
		assertTrue(AppTestSupport.waitFor(() -> !DictResourceHelper.isDownloading("shuowen")
				&& DownloadTable.getByResourceName(activity, "shuowen").localDownloadedSize == 0, 10000));
		AppTestSupport.idle(200);
		assertFalse(dictFile("shuowen.db").exists());
		// A part that fails its check leaves no file and the package paused rather than failed, so
		// it can be tried again.
		assertEquals("已暂停", status(row(R.string.detail_shuowen)));
		// the next try starts over and succeeds
		row(R.string.detail_shuowen).findViewById(R.id.download_item_package_image_continue_id).performClick();
		answerDialog(true);
		assertTrue(waitForStatus(R.string.detail_shuowen, R.string.setting_download_ok_text));
		assertArrayEquals(shuowen, Files.readAllBytes(dictFile("shuowen.db").toPath()));
	}

	/* What a download stopped after `kept` bytes leaves: the package's info, the part (damaged when damage != 0), its size. */
	private void keepPart(String name, byte[] whole, int kept, byte damage) throws Exception {
		com.kk.resource.ResourceService.ResourceInfo info = com.kk.resource.ResourceService.queryResourceInfo(
				RuntimeEnvironment.getApplication(), ResourceInitializer.ownerName, ResourceInitializer.secretKey, name, 0, 1);
		DownloadInfoStore.saveDownloadInfo(name, info);
		// The part is kept under download/ with the last path segment of the url as its name: a
		// url ending in /a/b.part gives download/b.part.
		File part = new File(StorageUtils.getBasePath() + "download/" + info.url.substring(info.url.lastIndexOf('/') + 1));
		part.getParentFile().mkdirs();
		byte[] bytes = java.util.Arrays.copyOf(whole, kept);
		// XOR with 0 leaves the byte unchanged; XOR with 1 flips its lowest bit, so the part
		// differs from the server's file by one bit in its middle.
		bytes[kept / 2] ^= damage;
		Files.write(part.toPath(), bytes);
		// The recorded size must match the part's length for the download to resume from it.
		DownloadTable.updateLocalDownloadedSize(RuntimeEnvironment.getApplication(), name, kept);
	}

	@Test
	public void downloadIsRefusedWhenTheStorageIsNearlyFull() {
		// 1 MB free is too little for the package, so the download is refused after the question.
		AppTestSupport.setFreeSpace(Environment.getExternalStorageDirectory(), 1024 * 1024);
		open();
		row(R.string.detail_kangxi).findViewById(R.id.download_item_package_image_download_id).performClick();
		answerDialog(true);
		AppTestSupport.idle(500);
		assertEquals("存储空间不足，请清理后再下载", ShadowToast.getTextOfLatestToast());
		assertFalse(DictResourceHelper.isDownloading("kangxi"));
		assertEquals("未下载", status(row(R.string.detail_kangxi)));
	}

	@Test
	public void withoutNetworkNothingStartsAndOnWifiNoQuestionIsAsked() {
		AppTestSupport.setNetwork(null);
		open();
		row(R.string.detail_guhanyu).findViewById(R.id.download_item_package_image_download_id).performClick();
		AppTestSupport.idle(200);
		assertEquals("网络未连接，无法下载", ShadowToast.getTextOfLatestToast());
		// No network means the toast alone, without the mobile-data question.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(DictResourceHelper.isDownloading("guhanyu"));

		AppTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
		row(R.string.detail_guhanyu).findViewById(R.id.download_item_package_image_download_id).performClick();
		// On wifi the download starts without any dialog.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(waitForStatus(R.string.detail_guhanyu, R.string.setting_download_ok_text));
		assertTrue(dictFile("guhanyu.db").exists());
	}

	@Test
	public void packagesMoveToTheOtherStorageUnlessItHasNoRoom() throws Exception {
		File card = ShadowEnvironment.addExternalDir("sdcard1");
		ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
		ShadowStorageVolumes.card = card;
		// Read before the move so the refused move can be shown to leave the path as it was.
		String internal = SettingsStore.getSdcardPath(RuntimeEnvironment.getApplication());
		open();
		row(R.string.fangyan_huiji).findViewById(R.id.download_item_package_image_download_id).performClick();
		answerDialog(true);
		assertTrue(waitForStatus(R.string.fangyan_huiji, R.string.setting_download_ok_text));
		File moved = new File(card, "kkdict/dict/fangyan.db");

		// the card has too little room for the packages and 64 MB more
		AppTestSupport.setFreeSpace(card, 32L * 1024 * 1024);
		// Volume 1 is the card: ShadowStorageVolumes appends it after the phone's own storage.
		pickStorage(1);
		assertEquals("确定将已下载的功能包迁移到新的存储位置吗？", answerDialog(true));
		assertTrue(AppTestSupport.waitFor(() -> "目标存储空间不足，无法迁移".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(moved.exists());
		// A refused move leaves the files and the stored path where they were.
		assertEquals(internal, SettingsStore.getSdcardPath(activity));

		AppTestSupport.setFreeSpace(card, AppTestSupport.FREE_SPACE);
		TextView pathText = pickStorage(1);
		answerDialog(true);
		assertTrue(AppTestSupport.waitFor(() -> "功能包迁移成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(moved.exists());
		assertFalse(new File(internal, "kkdict/dict/fangyan.db").exists());
		assertEquals(card.getAbsolutePath(), SettingsStore.getSdcardPath(activity));
		// The storage row shows the new root: the card path followed by /kkdict/.
		assertEquals("当前存储位置：" + card.getAbsolutePath() + "/kkdict/", pathText.getText().toString());
		assertEquals(card.getAbsolutePath() + "/kkdict/", StorageUtils.getRootPath());
		// A successful move asks the app to restart through this broadcast.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.kk.dict.action.broadcast_self_restart".equals(i.getAction())));
	}

	/* Taps the storage row and picks the volume at that place of the picker; returns the row's path text. */
	private TextView pickStorage(int volume) {
		// Scrolling to the top puts list position 1, the storage row, at child 1.
		while (list.getFirstVisiblePosition() > 0) {
			list.scrollListBy(-list.getHeight());
		}
		View pathRow = list.getChildAt(1);
		pathRow.findViewById(R.id.relative_download_path).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView volumes = picker.findViewById(R.id.sdcard_picker_list);
		// Two volumes: the phone's storage and the card added by ShadowStorageVolumes.
		assertEquals(2, volumes.getAdapter().getCount());
		// The picker shows both rows, so child index and position are the same.
		volumes.performItemClick(volumes.getChildAt(volume), volume, volume);
		return pathRow.findViewById(R.id.text_sdcard_usage);
	}
}
