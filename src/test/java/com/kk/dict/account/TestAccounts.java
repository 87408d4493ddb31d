package com.kk.dict.account;

import static com.kk.dict.AppTestSupport.waitFor;

import android.app.Activity;
import android.widget.EditText;

import com.kk.dict.R;
import com.kk.dict.activity.PhoneLoginActivity;
import com.kk.dict.utils.GlobalUtils;
import com.kk.server.BackendServer;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Accounts on the backend stand-in, and signing in to them the way a user does. */
public final class TestAccounts {

	private TestAccounts() {
	}

	/** Registers phone with password on the stand-in, as the sign-up pages do (code sent, checked, password set). */
	public static void register(String phone, String password) throws Exception {
		// The code is requested first; register.do checks it.
		post("auth.do", "phone=" + phone + "&type=0");
		String code = BackendServer.getSentCode(phone);
		String answer = post("register.do", "phone=" + phone + "&auth=" + code
				+ "&password=" + GlobalUtils.md5(password.getBytes()));
		// Success is read from the JSON status, not from the HTTP status.
		if (!answer.contains("\"status\":200")) {
			throw new AssertionError("register " + phone + ": " + answer);
		}
	}

	/** Signs in on PhoneLoginActivity with phone and password; returns when the page has closed. */
	public static void signIn(String phone, String password) {
		final Activity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone_number)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// The page only finishes after a successful sign-in; this waits up to 10 seconds.
		if (!waitFor(() -> login.isFinishing(), 10000)) {
			throw new AssertionError("sign-in of " + phone + " did not finish");
		}
	}

	static String post(String path, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://account.example/oauth/" + path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// HttpURLConnection throws from getInputStream at 400 and above, so the error stream is
		// read to return the refusal body.
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static byte[] getBytes(String url) throws Exception {
		// Throws on an error status instead of returning its body.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	static String encode(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
