package com.kk.dict.moment;

import static com.kk.dict.AppTestSupport.idle;
import static com.kk.dict.AppTestSupport.itemCount;
import static com.kk.dict.AppTestSupport.open;
import static com.kk.dict.AppTestSupport.setNetwork;
import static com.kk.dict.AppTestSupport.setUpDevice;
import static com.kk.dict.AppTestSupport.startApp;
import static com.kk.dict.AppTestSupport.tap;
import static com.kk.dict.AppTestSupport.text;
import static com.kk.dict.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.kk.dict.R;
import com.kk.dict.account.TestAccounts;
import com.kk.dict.activity.HomeActivity;
import com.kk.dict.activity.MomentEditActivity;
import com.kk.dict.activity.MomentEditOnlineActivity;
import com.kk.dict.activity.MomentGalleryActivity;
import com.kk.dict.activity.MomentGalleryDrawerActivity;
import com.kk.dict.activity.MomentSplashActivity;
import com.kk.dict.activity.ThirdPartyLoginActivity;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.view.CardContainer;

import java.io.InputStreamReader;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 15: the picture cards (字卡) of the community: posted, listed as mine, praised, the author told. */
@RunWith(RobolectricTestRunner.class)
public class MomentTest {

	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Runs before every test, so each starts from the same device setup.
		setUpDevice();
	}

	@Test
	public void cardWrittenFromTheHomeCardIsPublishedAndListedAsMine() throws Exception {
		// Each test registers numbers no other test uses, so accounts and cards from one test
		// don't meet another's.
		TestAccounts.register("13712350001", "secret1");
		TestAccounts.signIn("13712350001", "secret1");
		HomeActivity home = startApp();
		home.findViewById(R.id.home_card_moment_container).performClick();
		MomentSplashActivity splash = open(home, MomentSplashActivity.class);
		// The finger hint appears only after a delay; 1100 ms idles just past it.
		assertFalse(splash.findViewById(R.id.moment_splash_finger).isShown());
		idle(1100);
		assertTrue(splash.findViewById(R.id.moment_splash_finger).isShown());
		splash.findViewById(R.id.moment_splash_root).performClick();
		// Tapping anywhere on the splash ends it and opens the gallery.
		assertTrue(splash.isFinishing());
		MomentGalleryDrawerActivity gallery = open(splash, MomentGalleryDrawerActivity.class);
		idle(500);

		gallery.findViewById(R.id.moment_gallery_drawer_create).performClick();
		// The editor is started for a result; Robolectric does not deliver that result back by
		// itself, so it is passed in by hand below.
		ShadowActivity.IntentForResult edit = Shadows.shadowOf(gallery).getNextStartedActivityForResult();
		assertEquals(MomentEditOnlineActivity.class.getName(), edit.intent.getComponent().getClassName());
		MomentEditOnlineActivity editor = write(edit.intent, "森", "三木成森，林木茂盛。", "小明");
		assertEquals("森", text(editor, R.id.moment_edit_word_result));
		assertEquals("sēn", text(editor, R.id.moment_edit_pinyin));
		assertEquals("公开", text(editor, R.id.moment_edit_type));
		// The signature is shown framed by dashes.
		assertEquals("---- 小明 ----", text(editor, R.id.moment_edit_signed));
		editor.findViewById(R.id.moment_edit_save).performClick();
		assertTrue(waitFor(() -> editor.isFinishing(), 10000));
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());

		// Hands the editor's result to the gallery, as the platform would on return, so the list
		// of own cards reloads.
		Shadows.shadowOf(gallery).callOnActivityResult(edit.requestCode, Activity.RESULT_OK,
				Shadows.shadowOf(editor).getResultIntent());
		assertTrue(waitFor(() -> topCard(gallery, R.id.moment_mine_fragment_card_container) != null, 10000));
		View mine = topCard(gallery, R.id.moment_mine_fragment_card_container);
		assertEquals("森", text(mine, R.id.moment_gallery_word));
		assertEquals("sēn", text(mine, R.id.moment_gallery_pinyin));
		assertEquals("三木成森，林木茂盛。", text(mine, R.id.moment_gallery_comment_test));
		assertEquals("---- 小明 ----", text(mine, R.id.moment_gallery_signed));
		assertEquals("公开", text(mine, R.id.moment_gallery_type));
		// The confirmation dialog shows only after publishing, so this waits for it.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog, 5000));
		assertEquals("发布成功，大家都能在广场看到你的图片了",
				text(ShadowDialog.getLatestDialog(), R.id.confirm_dialog_message));

		// deleted: nothing of mine is left, the stack ends with its "done" card
		tap(gallery.findViewById(R.id.moment_mine_fragment_card_container));
		AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
		// Tapping a card offers a list of actions; the second one deletes.
		assertEquals("删除", Shadows.shadowOf(actions).getItems()[1].toString());
		Shadows.shadowOf(actions).clickOnItem(1);
		// With no own cards left the stack ends with its closing card, whose word is 完.
		assertTrue(waitFor(() -> "完".equals(topWord(gallery, R.id.moment_mine_fragment_card_container)), 10000));
	}

	@Test
	public void praiseOfAPublishedCardReachesItsAuthor() throws Exception {
		TestAccounts.register("13712350002", "secret2");
		TestAccounts.register("13712350003", "secret3");
		TestAccounts.signIn("13712350002", "secret2");
		MomentEditOnlineActivity editor = write(new Intent(app, MomentEditOnlineActivity.class).putExtra("mode", 1),
				"林", "双木成林。", "");
		editor.findViewById(R.id.moment_edit_save).performClick();
		assertTrue(waitFor(() -> editor.isFinishing(), 10000));

		// another user finds the card among the public ones and praises it
		TestAccounts.signIn("13712350003", "secret3");
		MomentGalleryDrawerActivity gallery = Robolectric.buildActivity(MomentGalleryDrawerActivity.class)
				.setup().get();
		assertTrue(waitFor(() -> topCard(gallery, R.id.moment_gallery_fragment_card_container) != null, 10000));
		View top = topCard(gallery, R.id.moment_gallery_fragment_card_container);
		assertEquals("双木成林。", text(top, R.id.moment_gallery_comment_test));
		// The hot count is the card's praise count, 0 before anyone praises.
		assertEquals("0", text(top, R.id.moment_gallery_hot));
		gallery.findViewById(R.id.moment_gallery_fragment_fragment_praise).performClick();
		// The first praise shows a guide that must be confirmed before it counts.
		Dialog guide = ShadowDialog.getLatestDialog();
		assertEquals("点赞", text(guide, R.id.confirm_dialog_title));
		guide.findViewById(R.id.confirm_dialog_positive).performClick();
		assertTrue(waitFor(() -> "1".equals(text(top, R.id.moment_gallery_hot)), 10000));

		// a second praise takes it back; once the server has it, a third praises again
		gallery.findViewById(R.id.moment_gallery_fragment_fragment_praise).performClick();
		assertTrue(waitFor(() -> "0".equals(text(top, R.id.moment_gallery_hot)), 10000));
		// serverPraise reads the server's public list directly; waiting for 0 there keeps the
		// third tap from landing before the cancel is stored.
		assertTrue(waitFor(() -> "0".equals(serverPraise("林")), 10000));
		gallery.findViewById(R.id.moment_gallery_fragment_fragment_praise).performClick();
		assertTrue(waitFor(() -> "1".equals(text(top, R.id.moment_gallery_hot)), 10000));

		gallery.findViewById(R.id.moment_gallery_drawer_menu).performClick();
		assertTrue(gallery.findViewById(R.id.left_drawer).isShown());
		gallery.findViewById(R.id.drawer_praise_container).performClick();
		// Choosing an entry closes the drawer.
		assertFalse(gallery.findViewById(R.id.left_drawer).isShown());
		assertTrue(waitFor(() -> topCard(gallery, R.id.moment_praise_fragment_card_container) != null, 10000));
		assertEquals("林", text(topCard(gallery, R.id.moment_praise_fragment_card_container), R.id.moment_gallery_word));

		// the author reads it among the messages
		TestAccounts.signIn("13712350002", "secret2");
		gallery.findViewById(R.id.drawer_message_container).performClick();
		assertTrue(waitFor(() -> gallery.findViewById(R.id.moment_message_list_container) != null
				&& itemCount((ListView) gallery.findViewById(R.id.moment_message_list_container)) > 0, 10000));
		ListView messages = (ListView) gallery.findViewById(R.id.moment_message_list_container);
		// The adapter of a list with headers counts them as positions, so the first message sits
		// at the header count.
		View message = messages.getAdapter().getView(messages.getHeaderViewsCount(), null, messages);
		assertEquals("用户0003赞了你的字卡「林」", text(message, R.id.moment_message_item_desc_textview));
	}

	@Test
	public void signedOutUsersAreSentToSignIn() {
		// No one is signed in for this test.
		MomentGalleryDrawerActivity gallery = Robolectric.buildActivity(MomentGalleryDrawerActivity.class)
				.setup().get();
		assertTrue(waitFor(() -> topCard(gallery, R.id.moment_gallery_fragment_card_container) != null, 10000));
		gallery.findViewById(R.id.moment_gallery_fragment_fragment_praise).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// Each check takes the next started activity, so every refusal must start exactly one
		// sign-in screen.
		assertSignInAsked(gallery);

		gallery.findViewById(R.id.drawer_message_container).performClick();
		assertSignInAsked(gallery);

		MomentEditOnlineActivity editor = write(new Intent(app, MomentEditOnlineActivity.class).putExtra("mode", 1),
				"木", "一棵树。", "");
		editor.findViewById(R.id.moment_edit_save).performClick();
		assertSignInAsked(editor);
		// A refused save leaves the editor open with the card unsaved.
		assertFalse(editor.isFinishing());
	}

	@Test
	public void withoutNetworkCardsAreKeptOnThisPhoneAsDrafts() {
		HomeActivity home = startApp();
		// The network goes off after the app starts, so the card button leads to the local
		// gallery, not the online one.
		setNetwork(null);
		home.findViewById(R.id.home_card_moment_container).performClick();
		MomentSplashActivity splash = open(home, MomentSplashActivity.class);
		splash.findViewById(R.id.moment_splash_root).performClick();
		MomentGalleryActivity local = open(splash, MomentGalleryActivity.class);
		assertTrue(waitFor(() -> local.findViewById(R.id.moment_gallery_empty_text).isShown(), 5000));

		local.findViewById(R.id.moment_gallery_create).performClick();
		ShadowActivity.IntentForResult edit = Shadows.shadowOf(local).getNextStartedActivityForResult();
		MomentEditActivity editor = Robolectric.buildActivity(MomentEditActivity.class, edit.intent).setup().get();
		editor.findViewById(R.id.moment_edit_save).performClick();
		assertEquals("请先选择一个字", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		write(editor, "林", "双木成林。", "");
		// Offline a card is saved as a draft instead of published.
		assertEquals("草稿", text(editor, R.id.moment_edit_type));
		editor.findViewById(R.id.moment_edit_save).performClick();
		assertTrue(waitFor(() -> editor.isFinishing(), 5000));

		// Passes on whatever result the editor set, not a fixed OK.
		Shadows.shadowOf(local).callOnActivityResult(edit.requestCode, Shadows.shadowOf(editor).getResultCode(),
				Shadows.shadowOf(editor).getResultIntent());
		assertTrue(waitFor(() -> topCard(local, R.id.moment_gallery_card_container) != null, 5000));
		View card = topCard(local, R.id.moment_gallery_card_container);
		assertEquals("林", text(card, R.id.moment_gallery_word));
		assertEquals("lín", text(card, R.id.moment_gallery_pinyin));
		assertFalse(local.findViewById(R.id.moment_gallery_empty_text).isShown());
		assertEquals("已保存到草稿，可以稍后再发布", text(ShadowDialog.getLatestDialog(), R.id.confirm_dialog_message));
	}

	@Test
	public void praiseWorksAgainWhenTheGalleryIsReloadedOnceTheNetworkIsBack() {
		HomeActivity home = startApp();
		home.findViewById(R.id.home_card_moment_container).performClick();
		MomentSplashActivity splash = open(home, MomentSplashActivity.class);
		splash.findViewById(R.id.moment_splash_root).performClick();
		setNetwork(null);
		MomentGalleryDrawerActivity gallery = open(splash, MomentGalleryDrawerActivity.class);
		assertTrue(waitFor(() -> gallery.findViewById(R.id.moment_no_network).isShown(), 10000));
		setNetwork(ConnectivityManager.TYPE_WIFI);
		// Tapping the no-network view reloads the gallery once the network is back.
		gallery.findViewById(R.id.moment_no_network).performClick();
		assertTrue(waitFor(() -> gallery.findViewById(R.id.moment_gallery_fragment_fragment_praise).isShown(), 10000));
		gallery.findViewById(R.id.moment_gallery_fragment_fragment_praise).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertSignInAsked(gallery);
	}

	@Test
	public void aCardWithoutItsWordIsNotPublished() throws Exception {
		TestAccounts.register("13712350004", "secret4");
		TestAccounts.signIn("13712350004", "secret4");
		MomentEditOnlineActivity editor = Robolectric.buildActivity(MomentEditOnlineActivity.class,
				new Intent(app, MomentEditOnlineActivity.class).putExtra("mode", 1)).setup().get();
		editor.findViewById(R.id.moment_edit_add_comment).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.moment_dialog_comment_edit)).setText("双木成林。");
		dialog.findViewById(R.id.moment_dialog_done_container).performClick();
		editor.findViewById(R.id.moment_edit_save).performClick();
		assertEquals("请先选择一个字", ShadowToast.getTextOfLatestToast());
		// waitFor gives false if the editor never finishes in 2 s; asserting false checks it stays
		// open.
		assertFalse(waitFor(() -> editor.isFinishing(), 2000));
	}

	/**
	 * The sign-in screen must be started for a result and told it comes from the moments.
	 */
	private static void assertSignInAsked(Activity from) {
		ShadowActivity.IntentForResult login = Shadows.shadowOf(from).getNextStartedActivityForResult();
		assertEquals(ThirdPartyLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertTrue(login.intent.getBooleanExtra("moment", false));
	}

	private static MomentEditOnlineActivity write(Intent intent, String word, String comment, String signature) {
		MomentEditOnlineActivity editor = Robolectric.buildActivity(MomentEditOnlineActivity.class, intent)
				.setup().get();
		write(editor, word, comment, signature);
		return editor;
	}

	/** Writes a card on an editor: the character, then the words and the signature in the comment dialog. */
	private static void write(Activity editor, String word, String comment, String signature) {
		// The word indicator is tapped before the field gets its text, as a user would.
		editor.findViewById(R.id.moment_edit_word_indicator).performClick();
		((EditText) editor.findViewById(R.id.moment_edit_word)).setText(word);
		// Gives the editor time to react to the new word; callers check the pinyin it shows.
		idle(500);
		editor.findViewById(R.id.moment_edit_add_comment).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.moment_dialog_comment_edit)).setText(comment);
		((EditText) dialog.findViewById(R.id.moment_dialog_sign)).setText(signature);
		dialog.findViewById(R.id.moment_dialog_done_container).performClick();
		// Done must have copied the comment from the dialog onto the editor.
		assertEquals(comment, text(editor, R.id.moment_edit_comment));
	}

	/** The card on top of a card stack, null while it has none. */
	private static View topCard(Activity activity, int containerId) {
		// Later children draw over earlier ones, so the last child is the top card.
		ViewGroup cards = (CardContainer) activity.findViewById(containerId);
		return cards == null || cards.getChildCount() == 0 ? null : cards.getChildAt(cards.getChildCount() - 1);
	}

	private static String topWord(Activity activity, int containerId) {
		View card = topCard(activity, containerId);
		return card == null ? null : text(card, R.id.moment_gallery_word);
	}

	/* The praise count the moments server holds for the public card of that word. */
	private static String serverPraise(String word) throws Exception {
		// Only the first page of 30 cards is read; a card further down is not found and null is
		// returned.
		URL topics = new URL("http://moment.kkdict.example/moment/topics.do?page=1&size=30");
		try (InputStreamReader in = new InputStreamReader(topics.openStream(), "UTF-8")) {
			for (JsonElement card : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("data")) {
				if (word.equals(card.getAsJsonObject().get("word").getAsString())) {
					return card.getAsJsonObject().get("praise").getAsString();
				}
			}
		}
		// null never equals the count a caller waits for, so waitFor keeps polling.
		return null;
	}
}
