/*
 * Robolectric tests of the finance screens. Each test starts a screen against the test server,
 * drives its views, and then checks the next started intent, the URL its WebView loaded, the toast
 * shown, or the rows the server stored for the logged-in user. Login state is set through SPFUtils
 * or loginAs before the buttons are pressed, because the apply buttons branch on it. The picker
 * helpers open the option wheel, drag it by a number of rows and confirm, so a form's amount and
 * term are chosen by row index. Tests that swap a server route restore the old handler in a
 * finally block so later tests see the seeded behaviour.
 */
package cn.com.ralnoren.framework.chj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.com.ralnoren.framework.chj.JobTest;
import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.fragment.OrganizationFragment;
import cn.com.ralnoren.framework.chj.fragment.PolicyFragment;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;

public class FinanceJobsTest extends JobTest {

	@Test
	public void financeTabTilesOpenTheirScreens() throws Exception {
		HomeActivity home = start(HomeActivity.class);
		((RadioButton) home.findViewById(R.id.home_radio3)).setChecked(true);
		// Checking the radio button switches tabs through a fragment transaction, and fragment
		// commits run asynchronously. Idling the main looper lets it commit before the fragment
		// tagged f3 is looked up.
		ShadowLooper.idleMainLooper();
		View tab = home.getFragmentManager().findFragmentByTag("f3").getView();
		// tiles and screens are parallel arrays: the tile at index i must open the activity at the
		// same index, so a new tile needs its class added at that position.
		int[] tiles = { R.id.financing_platform, R.id.loan, R.id.science_honour_an_agreement, R.id.feature_credit,
				R.id.in_the_market, R.id.financial_alliance, R.id.financeial_event };
		Class<?>[] screens = { FinancingtTerraceActivity.class, PettyLoanActivity.class,
				ScienceHonourAnAgreementActivity.class, FeaturCreditProductActivity.class, InTheMarketActivity.class,
				FinancialAllianceActivity.class, FinanciaEventlActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			tab.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
		}
	}

	@Test
	public void financingPlatformPageAndApplyByUserKind() throws Exception {
		// The account goes through three states in order. Logged out, apply goes to login. A
		// personal account gets a toast and no start. Only the enterprise account reaches the
		// form.
		SPFUtils.setLoginState(false);
		FinancingtTerraceActivity a = start(FinancingtTerraceActivity.class);
		assertEquals(MyURL.FIANLCING_PLATFORM, loaded(a, R.id.financingt_webview));
		// The page is also fetched from the server, so the test checks both the URL the WebView
		// got and that this URL serves the expected content.
		assertTrue(fetch(MyURL.FIANLCING_PLATFORM).contains("双无双信"));
		click(a, R.id.apply_for);
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		loginAs(Help.personage);
		click(a, R.id.apply_for);
		assertEquals(string(R.string.enterprise_user_apply), toast());
		assertNull(shadowOf(a).getNextStartedActivity());
		loginAs(Help.enterprise);
		click(a, R.id.apply_for);
		assertEquals(ApplyForActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void applyForALoanIsStoredAndTheSuccessPageFollows() throws Exception {
		// Rows 1 and 2 of the pickers are stored as registerAmmountId 2 and registerTimeId 3, one
		// above the picked row. Checking Radio_yes makes isHiTech true.
		ApplyForActivity a = loanForm(1, 2);
		((RadioButton) a.findViewById(R.id.Radio_yes)).setChecked(true);
		assertEquals("50-100万元", text(a, R.id.loan_money));
		assertEquals("3年", text(a, R.id.loan_deadline));
		click(a, R.id.apply_for_submit);
		Intent it = next(a);
		assertEquals(AnnouncementDetailsActivity.class.getName(), it.getComponent().getClassName());
		// The success screen is told which form it follows through the flag extra: 301 here, and
		// 302 for the general application form further down.
		assertEquals(301, it.getIntExtra("flag", 0));
		JSONObject r = mine("finance_registers").get(0);
		assertEquals("科技城光电有限公司|2|3|true|6|王经理|13912345678", r.getString("enterpriseName") + "|"
				+ r.getString("registerAmmountId") + "|" + r.getString("registerTimeId") + "|" + r.getString("isHiTech")
				+ "|" + r.getString("patentCount") + "|" + r.getString("contactor") + "|" + r.getString("telPhone"));
		String page = loaded(start(AnnouncementDetailsActivity.class, it), R.id.announcement_details_webview);
		assertEquals(MyURL.FINANCE_SUCCESS, page);
		assertTrue(fetch(page).contains("贷款申请已提交"));
		// Answering the success screen's start with RESULT_OK is what makes the form finish
		// itself.
		shadowOf(a).receiveResult(it, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void aLoanApplicationTheServerFailsOnSaysSo() throws Exception {
		ApplyForActivity a = loanForm(0, 0);
		// server.on returns the handler it replaces, kept here so the finally block can put the
		// route back.
		chjserver.Server.Handler register = server.on("api/enterprise/finance_register", req -> null); // the route answers 404
		try {
			click(a, R.id.apply_for_submit);
			// The failure toast only appears once the request has been answered, so the test polls
			// for it rather than asserting straight after the click.
			waitFor(() -> string(R.string.submit_failure).equals(toast()));
			assertNull(shadowOf(a).getNextStartedActivity());
		} finally {
			server.on("api/enterprise/finance_register", register);
		}
	}

	/** An enterprise's loan form, filled in, with the amount and the term at those rows of their pickers. */
	private static ApplyForActivity loanForm(int money, int deadline) throws Exception {
		// The login comes before start because the form checks the session as it opens; with an
		// unknown session it goes to login instead, as the unknown-session test shows.
		loginAs(Help.enterprise);
		ApplyForActivity a = start(ApplyForActivity.class);
		type(a, R.id.enterprise_name, "科技城光电有限公司");
		pick(a, R.id.loan_money_layout, money);
		pick(a, R.id.loan_deadline_layout, deadline);
		type(a, R.id.patent_num, "6");
		type(a, R.id.contacts, "王经理");
		type(a, R.id.contacts_information, "13912345678");
		return a;
	}

	@Test
	public void smallLoanAndTechLoanPagesLeadAnEnterpriseToTheFormWithTheLoansName() throws Exception {
		loginAs(Help.enterprise);
		PettyLoanActivity p = start(PettyLoanActivity.class);
		assertEquals(MyURL.DRIBBLET, loaded(p, R.id.petty_loan_webview));
		assertTrue(fetch(MyURL.DRIBBLET).contains("单笔额度不超过100万元"));
		click(p, R.id.petty_call_phone);
		Intent it = next(p);
		assertEquals(FinancialApplyForActivity.class.getName(), it.getComponent().getClassName());
		// The name extra carries the loan's title. The application form builds its heading from
		// it, as "申请" plus the name.
		assertEquals("小额贷款", it.getStringExtra("name"));
		ScienceHonourAnAgreementActivity s = start(ScienceHonourAnAgreementActivity.class);
		assertEquals(MyURL.HONOUR_AN_AGREEMENT, loaded(s, R.id.science_webview));
		assertTrue(fetch(MyURL.HONOUR_AN_AGREEMENT).contains("履约保证贷款"));
		click(s, R.id.cience_call_phone);
		it = next(s);
		assertEquals(FinancialApplyForActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("科技履约贷", it.getStringExtra("name"));
	}

	@Test
	public void creditProductsPageAndAProductsPageLeadsToTheFormWithItsId() throws Exception {
		loginAs(Help.enterprise);
		FeaturCreditProductActivity a = start(FeaturCreditProductActivity.class);
		ListView list = (ListView) a.findViewById(R.id.featur_credit_product_listview);
		waitFor(() -> list.getCount() == 10);
		assertEquals("知识产权质押贷", item(list, 0).get("name"));
		assertEquals("工商银行·额度最高100万元", item(list, 0).get("memo"));
		// pull with false loads the next page, growing the list from 10 rows to the whole table;
		// pull with true refreshes back to the first 10, as the announcements test shows.
		pull(a.findViewById(R.id.featur_credit_refresh_view), false);
		waitFor(() -> list.getCount() == server.table("specil_loans").size()); // 12 seeded, plus any another test adds
		// Position 11 is the twelfth row, whose id in the seeded table is "12". That id is passed
		// on to the detail screen and appended to its page URL.
		list.performItemClick(null, 11, 11);
		Intent it = next(a);
		assertEquals(FeatureCreditActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("12", it.getStringExtra("id"));
		FeatureCreditActivity f = start(FeatureCreditActivity.class, it);
		String page = loaded(f, R.id.feature_credit_webview);
		assertEquals(MyURL.CHARACTERISTICS_OF_CREDIT_PRODUCTS_PARTICULARS + "12", page);
		assertTrue(fetch(page).contains("园区贷由华夏银行提供"));
		click(f, R.id.feature_apply_for);
		it = next(f);
		assertEquals(FinancialApplyForActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("特色信贷|12", it.getStringExtra("name") + "|" + it.getStringExtra("id"));
	}

	@Test
	public void applicationFormStoresEachKindAndItsSuccessPageFollows() throws Exception {
		loginAs(Help.enterprise);
		// Columns: name extra, id extra, server table, expected success URL, text the page must
		// contain. Only 特色信贷 carries an id, which is stored as specilLoansId and appended to its
		// success URL.
		String[][] kinds = { { "小额贷款", null, "loans_registers", MyURL.LOANS_SUCCESS, "小额贷款申请已提交" },
				{ "科技履约贷", null, "tech_loans_registers", MyURL.TECH_LOANS_SUCCESS, "科技履约贷申请已提交" },
				{ "特色信贷", "3", "specil_loans_registers", MyURL.SPECIL_LOANS_SUCCESS + "3", "订单融资贷" } };
		for (String[] k : kinds) {
			FinancialApplyForActivity a = start(FinancialApplyForActivity.class,
					new Intent().putExtra("name", k[0]).putExtra("id", k[1]));
			assertEquals("申请" + k[0], text(a, R.id.financial_apply_for_title));
			fill(a, "用于" + k[0] + "研发投入", "科技城生物科技公司", "刘经理", "13812345678");
			click(a, R.id.financial_apply_for_submit);
			Intent it = next(a);
			assertEquals(AnnouncementDetailsActivity.class.getName(), it.getComponent().getClassName());
			assertEquals(302, it.getIntExtra("flag", 0));
			assertEquals("申请" + k[0], it.getStringExtra("titleStr"));
			JSONObject r = mine(k[2]).get(0);
			assertEquals("用于" + k[0] + "研发投入|科技城生物科技公司|刘经理|13812345678", r.getString("content") + "|"
					+ r.getString("enterpriseName") + "|" + r.getString("contactor") + "|" + r.getString("telPhone"));
			// optString with a null fallback makes the two kinds without an id expect no
			// specilLoansId at all.
			assertEquals(k[1], r.optString("specilLoansId", null));
			String page = loaded(start(AnnouncementDetailsActivity.class, it), R.id.announcement_details_webview);
			assertEquals(k[3], page);
			assertTrue(fetch(page).contains(k[4]));
			shadowOf(a).receiveResult(it, Activity.RESULT_OK, null);
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void inTheMarketTabsListHelpPoliciesAndAgencies() throws Exception {
		InTheMarketActivity a = start(InTheMarketActivity.class);
		ViewPager pager = (ViewPager) a.findViewById(R.id.in_the_market_viewpager);
		// Each tab is a fragment with its own list; list() finds the ListView inside the first
		// fragment of the given class.
		ListView policies = list(a, PolicyFragment.class), agencies = list(a, OrganizationFragment.class);
		waitFor(() -> policies.getCount() > 0 && agencies.getCount() > 0);
		assertEquals(server.table("help_policys").get(0).getString("title"), item(policies, 0).get("name"));
		assertEquals(server.table("help_agencys").get(0).getString("name"), item(agencies, 0).get("name"));
		// The service button moves the pager to page 1 and the institutions button back to page 0.
		click(a, R.id.in_the_market_service);
		assertEquals(1, pager.getCurrentItem());
		click(a, R.id.in_the_market_institutions);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void financialAlliancePageAndMembersAndAMembersPage() throws Exception {
		FinancialAllianceActivity a = start(FinancialAllianceActivity.class);
		assertEquals(MyURL.FINANCIAL_ALLIANCE_PARTICULARS, loaded(a, R.id.financial_alliance_webview));
		assertTrue(fetch(MyURL.FINANCIAL_ALLIANCE_PARTICULARS).contains("一站式金融服务"));
		ListView list = (ListView) a.findViewById(R.id.financil_alliance_listview);
		// The first page holds 10 members; loading the next page brings the seeded total of 12,
		// the last being the one opened below.
		waitFor(() -> list.getCount() == 10);
		assertEquals("img/league1.png", item(list, 0).get("head_img_path"));
		pull(a.findViewById(R.id.financil_alliance_refresh_view), false);
		waitFor(() -> list.getCount() == 12);
		assertEquals("科技城律师事务所", item(list, 11).get("name"));
		list.performItemClick(null, 11, 11);
		Intent it = next(a);
		assertEquals(EnterpriseParticularsActivity.class.getName(), it.getComponent().getClassName());
		String page = loaded(start(EnterpriseParticularsActivity.class, it), R.id.enterprise_particulars_webview);
		assertEquals(MyURL.FINANCIAL_ENTERPRISE_ALLIANCE_PARTICULARS + "12", page);
		assertTrue(fetch(page).contains("科技城律师事务所为联盟企业提供专业金融服务"));
	}


	@Test
	public void creditProductsAndAllianceClosedDuringAPullFailNothing() throws Exception {
		// Each screen is closed while a pull is in flight. The test passes if nothing throws once
		// the pending work is run.
		leaveDuringPull(FeaturCreditProductActivity.class, null, R.id.featur_credit_refresh_view, true);
		leaveDuringPull(FinancialAllianceActivity.class, null, R.id.financil_alliance_refresh_view, false);
	}

	@Test
	public void patentServicePage() throws Exception {
		// The expected id and name come from the first seeded row, so the test follows the seed
		// data rather than fixed values.
		JSONObject give = server.table("agency_gives").get(0);
		String id = give.getString("id");
		ProductDetailsActivity a = start(ProductDetailsActivity.class, new Intent().putExtra("id", id));
		String page = loaded(a, R.id.product_details_webview);
		assertEquals(MyURL.PATENT_SERVICE_DETAILS + id, page);
		assertTrue(fetch(page).contains(give.getString("name")));
	}

	// ---------- rules and error paths ----------

	@Test
	public void loanApplyButtonsSendAGuestToLoginAndRefuseAPerson() throws Exception {
		// FeatureCreditActivity is given an id extra because it reads one for its product.
		Intent product = new Intent().putExtra("id", "1");
		Activity[] screens = { start(PettyLoanActivity.class), start(ScienceHonourAnAgreementActivity.class),
				start(FeatureCreditActivity.class, product) };
		int[] buttons = { R.id.petty_call_phone, R.id.cience_call_phone, R.id.feature_apply_for };
		// Each pass logs out first, since the pass before it left a personal account logged in.
		for (int i = 0; i < 3; i++) {
			SPFUtils.setLoginState(false);
			click(screens[i], buttons[i]);
			assertEquals(LoginActivity.class.getName(), next(screens[i]).getComponent().getClassName());
			loginAs(Help.personage);
			click(screens[i], buttons[i]);
			// The second screen's refusal text is asserted as a literal, while the other two use
			// the shared string resource.
			assertEquals(i == 1 ? "非企业用户不可申请" : string(R.string.enterprise_user_apply), toast());
			assertNull(shadowOf(screens[i]).getNextStartedActivity());
		}
	}

	@Test
	public void loanFormToastsMissingFieldsAndABadPhoneAndAnUnknownSessionGoesToLogin() throws Exception {
		loginAs(Help.enterprise);
		ApplyForActivity a = start(ApplyForActivity.class);
		// The toasts are listed in the order the form checks its fields. After each toast the
		// switch fills only the field just reported, so the next click fails on the next check.
		String[] toasts = { "请输入企业名称", "请选择申请金额", "请选择申请年限", "请输入专利数量", "请输入联系人", "请输入联系方式",
				string(R.string.phone_number_format) };
		for (int i = 0; i < toasts.length; i++) {
			click(a, R.id.apply_for_submit);
			assertEquals(toasts[i], toast());
			switch (i) {
			case 0: type(a, R.id.enterprise_name, "科技城光电有限公司"); break;
			case 1: pick(a, R.id.loan_money_layout, 0); break;
			case 2: pick(a, R.id.loan_deadline_layout, 0); break;
			case 3: type(a, R.id.patent_num, "2"); break;
			case 4: type(a, R.id.contacts, "王经理"); break;
			// Ten digits, so the following click passes every empty-field check and fails on the
			// phone format. The default branch then types the eleven-digit number.
			case 5: type(a, R.id.contacts_information, "1391234567"); break;
			default: type(a, R.id.contacts_information, "13912345678");
			}
		}
		// With every field valid, an unknown session makes the server refuse the user. The form
		// then starts login for result with request code 6464, logs out and stores nothing.
		SPFUtils.setSessId("no-such-session");
		click(a, R.id.apply_for_submit);
		ShadowActivity.IntentForResult login = startedForResult(a);
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(6464, login.requestCode);
		assertEquals(string(R.string.user_info_failure), toast());
		assertFalse(SPFUtils.getLoginState());
		assertTrue(mine("finance_registers").isEmpty());
		// Cancelling that login finishes the form, so a refused user does not stay on it.
		shadowOf(a).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());

		// an unknown session when the form opens: the options are refused and login opens
		SPFUtils.setLoginState(true);
		ApplyForActivity b = start(ApplyForActivity.class);
		assertEquals(LoginActivity.class.getName(), next(b).getComponent().getClassName());
		assertFalse(SPFUtils.getLoginState());
		// The options were never loaded for an unknown session, so opening the amount picker
		// leaves the wheel hidden.
		click(b, R.id.loan_money_layout);
		assertEquals(View.GONE, b.findViewById(R.id.picker_rel).getVisibility());
	}

	@Test
	public void pickerConfirmTakesTheOptionShownAndCloseKeepsTheEarlierChoice() throws Exception {
		loginAs(Help.enterprise);
		ApplyForActivity a = start(ApplyForActivity.class);
		pick(a, R.id.loan_money_layout, 3);
		assertEquals("300万元以上", text(a, R.id.loan_money));
		pick(a, R.id.loan_money_layout, 0); // opens on the first option; confirmed as it is
		assertEquals("50万元以下", text(a, R.id.loan_money));
		// Opening the picker, dragging two rows and then closing it must leave the previous choice
		// in place; only picker_yes takes the option shown.
		click(a, R.id.loan_money_layout);
		drag(a.findViewById(R.id.pickerscrlllview), 2);
		click(a, R.id.picker_close);
		assertEquals(View.GONE, a.findViewById(R.id.picker_rel).getVisibility());
		assertEquals("50万元以下", text(a, R.id.loan_money));
		pick(a, R.id.loan_deadline_layout, 1);
		type(a, R.id.enterprise_name, "科技城光电有限公司");
		type(a, R.id.patent_num, "0");
		type(a, R.id.contacts, "王经理");
		type(a, R.id.contacts_information, "13912345678");
		click(a, R.id.apply_for_submit);
		next(a);
		JSONObject r = mine("finance_registers").get(0);
		// Amount row 0 and term row 1 become ids 1 and 2. Radio_yes was never checked, so isHiTech
		// is false.
		assertEquals("1|2|false", r.getString("registerAmmountId") + "|" + r.getString("registerTimeId") + "|"
				+ r.getString("isHiTech"));
	}

	@Test
	public void applicationFormToastsMissingFieldsAndABadPhoneAndAnUnknownSessionGoesToLogin() throws Exception {
		loginAs(Help.enterprise);
		FinancialApplyForActivity a = start(FinancialApplyForActivity.class, new Intent().putExtra("name", "小额贷款"));
		String[] fields = { "用于研发", "科技城生物科技公司", "刘经理", "1381234567" };
		int[] toasts = { R.string.please_input_details_content, R.string.please_input_enterprise_name,
				R.string.please_input_the_contact, R.string.please_input_contact, R.string.phone_number_format };
		// On pass i the first i fields are filled and the rest left blank. For example, pass 2
		// fills the details and the enterprise name and expects please_input_the_contact. Pass 4
		// fills all four but with the ten-digit phone, so it expects the format toast.
		for (int i = 0; i < toasts.length; i++) {
			String[] f = new String[4];
			for (int j = 0; j < 4; j++) {
				f[j] = j < i ? fields[j] : "";
			}
			fill(a, f);
			click(a, R.id.financial_apply_for_submit);
			assertEquals(string(toasts[i]), toast());
		}
		assertNull(shadowOf(a).getNextStartedActivity());
		// Unlike the loan form, this form starts login with a plain start. The test reads it with
		// next() and does not expect a request code.
		SPFUtils.setSessId("no-such-session");
		fill(a, "用于研发", "科技城生物科技公司", "刘经理", "13812345678");
		click(a, R.id.financial_apply_for_submit);
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals(string(R.string.user_info_failure), toast());
		assertFalse(SPFUtils.getLoginState());
		assertTrue(mine("loans_registers").isEmpty());
	}

	// ---------- helpers ----------




	/** Types the form's details, enterprise name, contact and phone. */
	private static void fill(Activity a, String... f) {
		// The ids follow fill's argument order: details, enterprise name, contact, phone. Callers
		// must pass at least four strings.
		int[] ids = { R.id.particulars_content, R.id.financial_apply_for_enterprise_name, R.id.financial_apply_for_contact,
				R.id.financial_apply_for_contact_information };
		for (int i = 0; i < 4; i++) {
			type(a, ids[i], f[i]);
		}
	}

	/** The logged-in user's records in a table of the server. */
	private static List<JSONObject> mine(String table) {
		// Rows are filtered by the user id SPFUtils holds now, so records that other users or
		// other tests created are left out.
		return chjserver.Server.where(server.table(table), "user_id", SPFUtils.getUserId());
	}

	/** The URL the screen's WebView loads, once it has one. */


	private static ListView list(InTheMarketActivity a, Class<?> tab) {
		// Returns the list of the first fragment of that class, or null if the activity holds
		// none.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f)) {
				return (ListView) f.getView().findViewById(R.id.common_refresh_listview);
			}
		}
		return null;
	}

	/** Scrolls the list to its end and pulls up: the screen asks for the next page. */

	/** Opens a picker (once its options are in), moves it down to the option and confirms. */
	private static void pick(Activity a, int layout, int option) throws Exception {
		// The click is retried inside waitFor because a picker opened before its options arrive
		// stays hidden.
		waitFor(() -> {
			a.findViewById(layout).performClick();
			return a.findViewById(R.id.picker_rel).getVisibility() == View.VISIBLE;
		});
		drag(a.findViewById(R.id.pickerscrlllview), option);
		click(a, R.id.picker_yes);
	}

	/** Drags the wheel up by that many options (none: leaves it untouched). */
	private static void drag(View wheel, int options) {
		if (options == 0) {
			return;
		}
		// Drags 40 dp per option, converted to pixels, plus 5 px. For example, 3 options at
		// density 1.5 give 3 × 40 × 1.5 + 5 = 185 px, so the finger moves from y = 300 to y = 115.
		float dy = options * 40 * wheel.getResources().getDisplayMetrics().density + 5;
		long t = SystemClock.uptimeMillis();
		// Down, move and up share the down time t and come 10 ms apart at x = 50, so the wheel
		// sees a single upward drag.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 300 - dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 300 - dy, 0));
	}

	private static ShadowActivity.IntentForResult startedForResult(Activity a) throws Exception {
		ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
		// A one-element array lets the polling lambda hand the found start back out, since a
		// lambda cannot assign a local variable.
		waitFor(() -> (r[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
		shadowOf(a).getNextStartedActivity(); // the same start, left in the list that next() reads
		return r[0];
	}
}
