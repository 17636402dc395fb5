/*
 * Drives the account screens (registration, login, forgotten and changed password, settings) under
 * Robolectric against the JobTest server, checking both what the UI shows and what the server
 * accepts afterwards. Each test types into views, clicks, and waits for a toast or the next
 * started Intent. It then checks the stored login through SPFUtils, or calls the server API
 * directly to confirm the effect. Verification codes are read from server.inbox, keyed by phone,
 * once the sent-code toast has shown. register is shared by several tests and leaves the new user
 * logged in with password abc123.
 */
package cn.com.ralnoren.framework.chj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import cn.com.ralnoren.framework.chj.JobTest;
import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;

public class AccountJobsTest extends JobTest {


	/**
	 * Posts to api/personal_login or api/enterprise_login, so kind must be personal or enterprise;
	 * optBoolean gives false when the answer has no status field, which counts as a failed login.
	 */
	static boolean loginWorks(String kind, String phone, String password) throws Exception {
		return call("api/" + kind + "_login", "username", phone, "password", password).optBoolean("status");
	}

	/** Registers through RegisterActivity, reading the code from the phone's inbox; gives the next screen. */
	static Intent register(String phone, boolean enterprise) throws Exception {
		// All steps act on one RegisterActivity; the radio button set first decides the account
		// kind and which profile screen next(r) returns.
		RegisterActivity r = start(RegisterActivity.class);
		((RadioButton) r.findViewById(enterprise ? R.id.Radio_enterprise : R.id.Radio_personage)).setChecked(true);
		type(r, R.id.register_phone, phone);
		click(r, R.id.send_code);
		// Sending the code is asynchronous; waiting for the sent toast makes sure the code is in
		// server.inbox before it is read.
		waitFor(() -> "验证码已发送，请注意查收".equals(toast()));
		type(r, R.id.register_code, server.inbox.get(phone));
		// Both password fields get abc123, the password loginWorks is later called with.
		type(r, R.id.register_password, "abc123");
		type(r, R.id.register_agin_password, "abc123");
		((CheckBox) r.findViewById(R.id.agree)).setChecked(true);
		// next(r) returns the Intent of the screen the submission opened.
		click(r, R.id.register_next);
		return next(r);
	}

	@Test
	public void registerPersonalAndEnterpriseUsersLogsThemInAndOpensTheProfile() throws Exception {
		String phone = newPhone();
		Intent it = register(phone, false);
		assertEquals(UpdataPersonalDataActivity.class.getName(), it.getComponent().getClassName());
		// The profile screen receives the extra name as the string "true", not as a boolean.
		assertEquals("true", it.getStringExtra("name"));
		assertTrue(SPFUtils.getLoginState());
		assertEquals(Help.personage, SPFUtils.getUserNature());
		assertEquals(phone, SPFUtils.getUserTelePhone());
		assertTrue(loginWorks("personal", phone, "abc123"));

		String firm = newPhone();
		assertEquals(UpdataEnterpriseDataActivity.class.getName(), register(firm, true).getComponent().getClassName());
		assertEquals(Help.enterprise, SPFUtils.getUserNature());
		assertTrue(loginWorks("enterprise", firm, "abc123"));
	}

	@Test
	public void registerRefusesAKnownPhoneABadPhoneAndAWrongCode() throws Exception {
		String phone = newPhone();
		// Registering first makes the number known to the server, so the second code request is
		// refused.
		register(phone, false);
		RegisterActivity r = start(RegisterActivity.class);
		type(r, R.id.register_phone, phone);
		click(r, R.id.send_code);
		waitFor(() -> "该手机号码已注册".equals(toast()));
		type(r, R.id.register_phone, "12345");
		click(r, R.id.send_code);
		// Asserted right after the click with no wait: the five-digit 12345 is refused on the
		// spot.
		assertEquals("手机号码格式不正确", toast());

		String other = newPhone();
		type(r, R.id.register_phone, other);
		click(r, R.id.send_code);
		waitFor(() -> "验证码已发送，请注意查收".equals(toast()));
		// Prefixing x makes only the code wrong, so the code is the single cause of the refusal.
		type(r, R.id.register_code, "x" + server.inbox.get(other));
		type(r, R.id.register_password, "abc123");
		type(r, R.id.register_agin_password, "abc123");
		((CheckBox) r.findViewById(R.id.agree)).setChecked(true);
		click(r, R.id.register_next);
		assertEquals("验证码错误", toast());
		// The refused registration must leave the second number unregistered on the server.
		assertFalse(call("api/common/personal_check_mobile/is_register", "username", other).optBoolean("status"));
	}

	@Test
	public void userAgreementLoadsItsPage() throws Exception {
		RegisterActivity r = start(RegisterActivity.class);
		click(r, R.id.user_agreement);
		assertEquals(UserAgreementActivity.class.getName(), next(r).getComponent().getClassName());
		// A fresh UserAgreementActivity is started so its WebView can be inspected; its last
		// loaded URL is then fetched to check the page is served.
		UserAgreementActivity a = start(UserAgreementActivity.class);
		String url = shadowOf((WebView) a.findViewById(R.id.agerrment_webview)).getLastLoadedUrl();
		assertEquals(MyURL.USER_AGREEMEN, url);
		assertTrue(fetch(url).contains("用户协议"));
	}

	@Test
	public void loginAsPersonOrEnterpriseStoresTheUserAndOpensHome() throws Exception {
		for (String kind : new String[] { "personal", "enterprise" }) {
			String phone = newPhone();
			call("api/common/register/" + kind, "username", phone, "password", "pw1234");
			LoginActivity l = start(LoginActivity.class);
			((RadioButton) l.findViewById(kind.equals("personal") ? R.id.login_Radio_personage : R.id.login_Radio_enterprise)).setChecked(true);
			type(l, R.id.login_username, phone);
			type(l, R.id.login_password, "pw1234");
			click(l, R.id.login_btn);
			assertEquals(HomeActivity.class.getName(), next(l).getComponent().getClassName());
			assertTrue(SPFUtils.getLoginState());
			assertEquals(phone, SPFUtils.getUserTelePhone());
			assertEquals(kind.equals("personal") ? Help.personage : Help.enterprise, SPFUtils.getUserNature());
			// Resetting to the same password with the stored session shows the session id saved at
			// login is live on the server.
			assertTrue(call("api/" + kind + "/reset_password/reset", "session_id", SPFUtils.getSessId(), "password", "pw1234",
					"repassword", "pw1234").optBoolean("status"));
		}
	}

	@Test
	public void loginShowsTheServersRefusalAndChecksItsFieldsBeforeSending() throws Exception {
		String phone = newPhone();
		call("api/common/register/personal", "username", phone, "password", "pw1234");
		LoginActivity l = start(LoginActivity.class);
		type(l, R.id.login_username, phone);
		type(l, R.id.login_password, "wrong");
		click(l, R.id.login_btn);
		waitFor(() -> "用户名或密码错误".equals(toast()));
		// From here on each click breaks one rule, and the toast is read without waiting.
		type(l, R.id.login_username, "");
		click(l, R.id.login_btn);
		assertEquals("请输入用户名", toast());
		type(l, R.id.login_username, phone);
		type(l, R.id.login_password, "");
		click(l, R.id.login_btn);
		assertEquals("请输入密码", toast());
		type(l, R.id.login_username, "1234567");
		type(l, R.id.login_password, "pw1234");
		click(l, R.id.login_btn);
		assertEquals("用户名格式不正确", toast());
		assertNull(shadowOf(l).getNextStartedActivity());
	}

	@Test
	public void aLoginAnsweredWithAPageInsteadOfJsonSaysItFailed() throws Exception {
		// The personal login route is replaced by one that answers HTML instead of JSON; server.on
		// returns the replaced handler, which the finally block puts back for later tests.
		chjserver.Server.Handler login = server.on("api/personal_login", req -> "<html>系统维护中</html>");
		try {
			LoginActivity l = start(LoginActivity.class);
			type(l, R.id.login_username, newPhone());
			type(l, R.id.login_password, "pw1234");
			click(l, R.id.login_btn);
			waitFor(() -> "登录失败".equals(toast()));
			assertNull(shadowOf(l).getNextStartedActivity());
		} finally {
			server.on("api/personal_login", login);
		}
	}

	@Test
	public void forgottenPasswordIsResetOnlyForARegisteredPhone() throws Exception {
		String phone = newPhone();
		call("api/common/register/enterprise", "username", phone, "password", "old123");
		FogetPasswordActivity f = start(FogetPasswordActivity.class);
		((RadioButton) f.findViewById(R.id.forget_Radio_enterprise)).setChecked(true);
		// A fresh number is unregistered, so its code request is refused first.
		type(f, R.id.forget_phone, newPhone());
		click(f, R.id.forget_send_code);
		waitFor(() -> "您的手机号未注册".equals(toast()));
		type(f, R.id.forget_phone, phone);
		click(f, R.id.forget_send_code);
		waitFor(() -> "短信已发送，请注意查收".equals(toast()));
		type(f, R.id.forget_code, server.inbox.get(phone));
		type(f, R.id.forget_password, "new123");
		type(f, R.id.forget_agin_password, "new123");
		click(f, R.id.forget_accomplish);
		// The toast is checked only once the screen is finishing, which follows an accepted reset.
		waitFor(() -> f.isFinishing());
		assertEquals("修改成功", toast());
		assertTrue(loginWorks("enterprise", phone, "new123"));
		// The old password must stop working, not only the new one start.
		assertFalse(loginWorks("enterprise", phone, "old123"));
	}

	@Test
	public void aResetCodeIsGoodOnlyForThePhoneItWasSentTo() throws Exception {
		String mine = newPhone(), other = newPhone();
		call("api/common/register/personal", "username", mine, "password", "old123");
		call("api/common/register/personal", "username", other, "password", "old123");
		FogetPasswordActivity f = start(FogetPasswordActivity.class);
		type(f, R.id.forget_phone, mine);
		click(f, R.id.forget_send_code);
		waitFor(() -> "短信已发送，请注意查收".equals(toast()));
		// The phone is switched after the code went to mine, so the form pairs other with a code
		// never sent to it.
		type(f, R.id.forget_phone, other);
		type(f, R.id.forget_code, server.inbox.get(mine));
		type(f, R.id.forget_password, "new123");
		type(f, R.id.forget_agin_password, "new123");
		click(f, R.id.forget_accomplish);
		assertEquals("验证码不正确", toast());
		assertFalse(f.isFinishing());
		assertTrue(loginWorks("personal", other, "old123"));
	}

	@Test
	public void changePasswordWithTheOldOneAndAnswerAWrongOneOrAnUnknownSession() throws Exception {
		// loginAs returns the logged-in user's phone; the later attempt shows its password is
		// 123456.
		String phone = loginAs(Help.personage);
		UpdataPasswordActivity u = start(UpdataPasswordActivity.class);
		type(u, R.id.updata_password_old_password, "bad");
		type(u, R.id.updata_password_new_password, "next12");
		type(u, R.id.updata_password_agin_password, "next12");
		click(u, R.id.updata_password_finish);
		waitFor(() -> "原密码错误".equals(toast()));
		assertFalse(u.isFinishing());
		type(u, R.id.updata_password_old_password, "123456");
		click(u, R.id.updata_password_finish);
		waitFor(() -> u.isFinishing());
		assertTrue(loginWorks("personal", phone, "next12"));

		// An unknown session id makes the change end differently: the screen opens LoginActivity
		// and clears the login state.
		SPFUtils.setSessId("unknown");
		UpdataPasswordActivity v = start(UpdataPasswordActivity.class);
		type(v, R.id.updata_password_old_password, "next12");
		type(v, R.id.updata_password_new_password, "x12345");
		type(v, R.id.updata_password_agin_password, "x12345");
		click(v, R.id.updata_password_finish);
		assertEquals(LoginActivity.class.getName(), next(v).getComponent().getClassName());
		assertFalse(SPFUtils.getLoginState());
		assertEquals(string(R.string.user_info_failure), toast());
	}

	@Test
	public void settingsShowAboutUsClearTheImageCacheAndLogOut() throws Exception {
		loginAs(Help.enterprise);
		String session = SPFUtils.getSessId();
		SetActivity set = start(SetActivity.class);
		click(set, R.id.about_us);
		assertEquals(AboutUsActivity.class.getName(), next(set).getComponent().getClassName());
		String url = shadowOf((WebView) start(AboutUsActivity.class).findViewById(R.id.about_webview)).getLastLoadedUrl();
		assertTrue(fetch(url).contains("科技城"));

		// An empty file is put in the CHJData folder on external storage; clearing the cache must
		// delete it.
		File cached = new File(Environment.getExternalStorageDirectory() + "/CHJData/", "cached.png");
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		click(set, R.id.clear_cache);
		Dialog d = ShadowDialog.getLatestDialog();
		// In this dialog the negativeButton starts the clearing, which then reports through a
		// toast.
		d.findViewById(R.id.negativeButton).performClick();
		waitFor(() -> string(R.string.clear_cache_succeed).equals(toast()));
		assertFalse(cached.exists());

		click(set, R.id.exit);
		Intent it = next(set);
		assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("home", it.getStringExtra("action"));
		assertFalse(SPFUtils.getLoginState());
		assertNull(SPFUtils.getSessId());
		// The server rejects the old session too, so logging out ended it there and not only
		// locally.
		assertEquals(chjserver.Server.SESSION_INVALID,
				call("api/enterprise/reset_password/reset", "session_id", session).optString("msg"));
	}

}
