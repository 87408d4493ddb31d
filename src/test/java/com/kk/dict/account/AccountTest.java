package com.kk.dict.account;

import static com.kk.dict.AppTestSupport.answerDialog;
import static com.kk.dict.AppTestSupport.idle;
import static com.kk.dict.AppTestSupport.install;
import static com.kk.dict.AppTestSupport.nextStarted;
import static com.kk.dict.AppTestSupport.open;
import static com.kk.dict.AppTestSupport.setUpDevice;
import static com.kk.dict.AppTestSupport.startApp;
import static com.kk.dict.AppTestSupport.text;
import static com.kk.dict.AppTestSupport.waitFor;
import static com.kk.dict.AppTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.kk.dict.R;
import com.kk.dict.activity.AccountInfoActivity;
import com.kk.dict.activity.EditNicknameActivity;
import com.kk.dict.activity.EditPhoneActivity;
import com.kk.dict.activity.HomeActivity;
import com.kk.dict.activity.PhoneLoginActivity;
import com.kk.dict.activity.PhoneRegisterActivity;
import com.kk.dict.activity.SetPasswordActivity;
import com.kk.dict.activity.ThirdPartyLoginActivity;
import com.kk.dict.activity.ValidatePhoneActivity;
import com.kk.dict.user.AsyncAgent;
import com.kk.dict.user.ProtraitAgent;
import com.kk.dict.user.account.LoginState;
import com.kk.dict.user.account.UserInfo;
import com.kk.dict.user.account.UserManager;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.wxapi.WXEntryActivity;
import com.kk.server.BackendServer;

import org.robolectric.shadows.ShadowInstrumentation;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Job 14: sign-in (WeChat, phone), phone sign-up, the profile and its edits, the avatar. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		setUpDevice();
	}

	@Test
	public void signUpWithPhoneNumberThenSignInShowsTheUserOnTheMineTab() {
		HomeActivity home = startApp();
		ThirdPartyLoginActivity login = openSignInFromMineTab(home);
		login.findViewById(R.id.third_party_login_phone).performClick();
		// Kept for its requestCode, which is handed back to login below.
		ShadowActivity.IntentForResult phoneLoginStart = Shadows.shadowOf(login).getNextStartedActivityForResult();
		// The controller is kept so that newIntent can later deliver the intent from
		// SetPasswordActivity to this same page.
		ActivityController<PhoneLoginActivity> phoneLoginController = Robolectric.buildActivity(PhoneLoginActivity.class,
				waitForStart(login, PhoneLoginActivity.class)).setup();
		PhoneLoginActivity phoneLogin = phoneLoginController.get();
		phoneLogin.findViewById(R.id.btn_register).performClick();
		PhoneRegisterActivity register = open(phoneLogin, PhoneRegisterActivity.class);

		type(register, R.id.et_phone_number, "13712340001");
		register.findViewById(R.id.btn_start).performClick();
		ValidatePhoneActivity validate = open(register, ValidatePhoneActivity.class);
		assertEquals("13712340001", text(validate, R.id.tv_send_to_number));
		// The countdown starts at 60 seconds as soon as the code page opens.
		assertEquals("60秒后可重新获取", text(validate, R.id.tv_count_down));

		// getSentCode reads the code the backend recorded for the number, so no message has to be
		// received.
		type(validate, R.id.et_code, BackendServer.getSentCode("13712340001"));
		validate.findViewById(R.id.btn_next).performClick();
		SetPasswordActivity setPassword = open(validate, SetPasswordActivity.class);
		type(setPassword, R.id.et_password, "secret1");
		type(setPassword, R.id.et_password_confirm, "secret1");
		setPassword.findViewById(R.id.btn_done).performClick();
		// Setting the password reopens the sign-in page instead of signing in.
		Intent backToLogin = waitForStart(setPassword, PhoneLoginActivity.class);
		assertEquals("密码设置成功，请登录", ShadowToast.getTextOfLatestToast());

		// the sign-in page comes back to the top with the new number filled in
		phoneLoginController.newIntent(backToLogin);
		assertEquals("13712340001", text(phoneLogin, R.id.et_phone_number));
		type(phoneLogin, R.id.et_password, "secret1");
		phoneLogin.findViewById(R.id.btn_login).performClick();
		// Sign-in replies arrive off the main thread, so the finish is polled for up to 10
		// seconds.
		assertTrue(waitFor(() -> phoneLogin.isFinishing(), 10000));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(phoneLogin).getResultCode());
		// Robolectric does not deliver results between activities, so the result is passed to
		// login by hand with the captured request code.
		Shadows.shadowOf(login).callOnActivityResult(phoneLoginStart.requestCode, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());

		// A new phone account is named "用户" plus the last four digits of its number: 13712340001
		// gives 用户0001.
		assertEquals("用户0001", mineTabName(home));
		assertEquals(LoginState.USER_TYPE_PHONE, LoginState.getLoginState(app));
		// Once signed in, the name opens the account page, not the sign-in page.
		home.findViewById(R.id.home_mine_user_name).performClick();
		waitForStart(home, AccountInfoActivity.class);
	}

	@Test
	public void signUpAndSignInRefuseWrongInput() throws Exception {
		// Created over HTTP, so only the steps under test go through the pages.
		TestAccounts.register("13712340002", "secret2");

		// a number that has an account already: offered to sign in with it
		PhoneRegisterActivity register = Robolectric.buildActivity(PhoneRegisterActivity.class).setup().get();
		type(register, R.id.et_phone_number, "13712340002");
		register.findViewById(R.id.btn_start).performClick();
		// The number is checked against the backend in the background, so the dialog appears
		// later.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog, 5000));
		// Answers the dialog with yes; the returned text is the dialog's message.
		assertEquals("手机号13712340002已注册，是否直接登录？", answerDialog(true));
		Intent toLogin = waitForStart(register, PhoneLoginActivity.class);
		assertEquals("13712340002", toLogin.getStringExtra("param_phone_number"));

		// a wrong code is refused and cleared
		PhoneRegisterActivity second = Robolectric.buildActivity(PhoneRegisterActivity.class).setup().get();
		type(second, R.id.et_phone_number, "13712340003");
		second.findViewById(R.id.btn_start).performClick();
		ValidatePhoneActivity validate = open(second, ValidatePhoneActivity.class);
		String code = BackendServer.getSentCode("13712340003");
		// Any code but the sent one: 54321 only when the sent code is 12345.
		type(validate, R.id.et_code, code.equals("12345") ? "54321" : "12345");
		validate.findViewById(R.id.btn_next).performClick();
		assertTrue(waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("", text(validate, R.id.et_code));
		// Draws every start from the page, so this also checks that nothing at all opened
		// SetPasswordActivity.
		assertNotStarted(validate, SetPasswordActivity.class);

		// a password that differs from its confirmation is not sent
		SetPasswordActivity setPassword = Robolectric.buildActivity(SetPasswordActivity.class,
				new Intent(app, SetPasswordActivity.class).putExtra("param_phone_number", "13712340003")
						.putExtra("param_phone_option", "register").putExtra("param_phone_message_code", code))
				.setup().get();
		type(setPassword, R.id.et_password, "secret3");
		type(setPassword, R.id.et_password_confirm, "secret4");
		setPassword.findViewById(R.id.btn_done).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertNotStarted(setPassword, PhoneLoginActivity.class);

		// a wrong password: the sign-in is refused, nobody is signed in
		PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
		type(login, R.id.et_phone_number, "13712340002");
		type(login, R.id.et_password, "secret9");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(login.isFinishing());
		assertEquals(LoginState.STATE_LOGGED_OUT, LoginState.getLoginState(app));
		// After a refused sign-in, no token is stored.
		assertEquals("", UserManager.getInstance().getUserInfo(app).token);
	}

	@Test
	public void weChatSignInFromTheMineTabFailsWithoutWeChatAndSignsInWithIt() {
		HomeActivity home = startApp();
		ThirdPartyLoginActivity login = openSignInFromMineTab(home);
		login.findViewById(R.id.third_party_login_weixin).performClick();
		// Without WeChat installed, the click fails straight away; the short idle lets the toast
		// show.
		idle(200);
		assertEquals("登录失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginState.STATE_LOGGED_OUT, LoginState.getLoginState(app));

		// With the package present, the click goes on to authorisation.
		install("com.tencent.mm");
		login.findViewById(R.id.third_party_login_weixin).performClick();
		// the reply WeChat sends once the user agrees: the authorisation code
		Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)
				.putExtra("_wxapi_command_type", 1).putExtra("_wxapi_baseresp_errcode", 0)
				.putExtra("_wxapi_sendauth_resp_token", "wxcode1")).setup();
		// The bind offer appears once the code has been exchanged for an account.
		assertTrue(waitFor(() -> login.findViewById(R.id.third_party_bind_layout).isShown(), 10000));
		login.findViewById(R.id.third_party_bind_skip).performClick();
		assertTrue(login.isFinishing());
		// A WeChat account is named "微信用户" plus its user id.
		assertEquals("微信用户" + UserManager.getInstance().getUserInfo(app).userId, mineTabName(home));
		assertEquals(LoginState.USER_TYPE_WEIXIN, LoginState.getLoginState(app));
	}

	@Test
	public void profileEditsAreKeptAndSentToTheAccount() throws Exception {
		TestAccounts.register("13712340004", "secret4");
		TestAccounts.signIn("13712340004", "secret4");
		ActivityController<AccountInfoActivity> infoController = Robolectric.buildActivity(AccountInfoActivity.class)
				.setup();
		AccountInfoActivity info = infoController.get();
		// Same naming as for sign-up: 13712340004 gives 用户0004.
		assertEquals("用户0004", text(info, R.id.user_info_nick_name_text));
		assertEquals("13712340004", text(info, R.id.user_info_area_phone_number));

		info.findViewById(R.id.user_info_nick_name).performClick();
		EditNicknameActivity nickname = open(info, EditNicknameActivity.class);
		// A nickname of spaces only counts as empty.
		type(nickname, R.id.edit_nickname_input, "  ");
		nickname.findViewById(R.id.edit_nickname_save).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(nickname.isFinishing());
		type(nickname, R.id.edit_nickname_input, "小明");
		nickname.findViewById(R.id.edit_nickname_save).performClick();
		assertTrue(nickname.isFinishing());

		info.findViewById(R.id.user_info_phone).performClick();
		EditPhoneActivity phone = open(info, EditPhoneActivity.class);
		// Seven digits are refused; the number must have 11.
		type(phone, R.id.edit_phone_input, "1371234");
		phone.findViewById(R.id.edit_phone_save).performClick();
		assertEquals("请输入正确的11位手机号", ShadowToast.getTextOfLatestToast());
		assertFalse(phone.isFinishing());

		info.findViewById(R.id.user_info_sex).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gender_picker_female).performClick();
		info.findViewById(R.id.user_info_grade).performClick();
		assertTrue(info.findViewById(R.id.user_info_school_type).isShown());
		// The grade picker covers the title line while open.
		assertFalse(info.findViewById(R.id.account_info_title_line).isShown());
		info.findViewById(R.id.user_info_school_meddle_button).performClick();
		info.findViewById(R.id.user_info_selete_grade_ok_button).performClick();
		assertTrue(info.findViewById(R.id.account_info_title_line).isShown());
		// Pause and resume make the page read the stored profile again.
		infoController.pause().resume();
		assertEquals("小明", text(info, R.id.user_info_nick_name_text));
		assertEquals("女", text(info, R.id.user_info_sex_text));
		assertEquals("初中一年级", text(info, R.id.user_info_grade_text));

		// Leaving the page sends the edits, so the account is polled for up to 5 seconds.
		info.onBackPressed();
		assertTrue(info.isFinishing());
		UserInfo user = UserManager.getInstance().getUserInfo(app);
		String url = "http://account.example/oauth/user.do?uid=" + user.uid + "&token=" + user.token;
		assertTrue(waitFor(() -> new JSONObject(TestAccounts.get(url)).getJSONObject("data")
				.optString("nickName").equals("小明"), 5000));
		JSONObject profile = new JSONObject(TestAccounts.get(url)).getJSONObject("data");
		// The page shows 女, and the account stores gender "2".
		assertEquals("2", profile.getString("gender"));
		// The page shows the school type with the grade, 初中一年级, while the account keeps only 一年级.
		assertEquals("一年级", profile.getString("grade"));
	}

	@Test
	public void avatarIsUploadedAndFoundAgainByPhoneNumber() throws Exception {
		File photo = new File(app.getCacheDir(), "me.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// An 8×8 PNG; its byte length is compared with the download at the end.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// One-element arrays, so the callbacks can hand their values out; null means no reply yet.
		final Object[] uploaded = new Object[1];
		final Object[] found = new Object[1];
		ProtraitAgent agent = ProtraitAgent.getInstance(app);
		agent.queryProtraitPair(1, "13712340005", photo.getPath(), new AsyncAgent.Callback() {
			@Override
			public void onResult(int requestCode, Object value) {
				uploaded[0] = value;
			}
		});
		assertTrue(waitFor(() -> uploaded[0] != null, 5000));
		agent.queryProtrait(2, "13712340005", new AsyncAgent.Callback() {
			@Override
			public void onResult(int requestCode, Object value) {
				found[0] = value;
			}
		});
		assertTrue(waitFor(() -> found[0] != null, 5000));
		// Avatar URLs start with avatar/, the phone number and an underscore.
		assertTrue(String.valueOf(uploaded[0]).startsWith("http://account.example/oauth/avatar/13712340005_"));
		assertEquals(uploaded[0], found[0]);
		// Only the length is compared: the stored avatar has the uploaded file's size.
		assertEquals(photo.length(), TestAccounts.getBytes((String) found[0]).length);
	}

	private static ThirdPartyLoginActivity openSignInFromMineTab(HomeActivity home) {
		home.findViewById(R.id.home_mine_button).performClick();
		home.findViewById(R.id.home_mine_user_name).performClick();
		return open(home, ThirdPartyLoginActivity.class);
	}

	/** The user name on the Mine tab when the home screen comes back to the front. */
	private static String mineTabName(HomeActivity home) {
		// The name on the Mine tab is refreshed on resume, so a pause and resume shows the current
		// user.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
		return text(home, R.id.home_mine_user_name);
	}

	/** from asked for no start of cls (others' starts are passed over). */
	private static void assertNotStarted(Activity from, Class<? extends Activity> cls) {
		Intent intent;
		// nextStarted returns null once no starts are left, so the loop uses up every start from
		// the page.
		while ((intent = nextStarted(from)) != null) {
			// Intents without a component cannot name cls and are passed over.
			assertFalse(cls.getSimpleName() + " was started",
					intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName()));
		}
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
