/*
 * Robolectric tests that drive the policy, patent-subsidy, science, IP-trust, consultation and
 * application screens against the test server, whose tables they read through server.table to know
 * what each list should show. Each test starts an activity, waits for a list or page to fill, taps
 * a row or button, and checks the component and extras of the intent the activity tried to start.
 * Where a screen shows a web page, the test fetches the served URL to confirm the page content
 * matches the tapped row. The private helpers at the end build the intents for the shared trust
 * and apply screens, fill the form, and locate pager pages, rows and row names. Tests that log in
 * change the session held through SPFUtils, and later steps in the same test read it back.
 */
package cn.com.ralnoren.framework.chj.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.com.ralnoren.framework.chj.JobTest;
import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.fragment.GardenPatentFundingFragment;
import cn.com.ralnoren.framework.chj.fragment.PolicyAffirmFragment;
import cn.com.ralnoren.framework.chj.fragment.PolicyFinanceFragment;
import cn.com.ralnoren.framework.chj.fragment.PolicyFragment;
import cn.com.ralnoren.framework.chj.fragment.PolicyGardenFragment;
import cn.com.ralnoren.framework.chj.fragment.PolicyIndustryFragment;
import cn.com.ralnoren.framework.chj.fragment.PolicyScienceFragment;
import cn.com.ralnoren.framework.chj.fragment.PolicyTalentsFragment;
import cn.com.ralnoren.framework.chj.fragment.SHPatentFundingFragment;
import cn.com.ralnoren.framework.chj.fragment.SJPatentFundingFragment;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;

public class PolicyJobsTest extends JobTest {

	@Test
	public void policyCategoriesShowSixImagesAndOpenTheTappedType() throws Exception {
		NewPolicyActivity a = start(NewPolicyActivity.class);
		GridView grid = (GridView) a.findViewById(R.id.new_policy_gridview);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(6, grid.getAdapter().getCount());
		// Position 2 is the third image; the test expects that position to be passed on unchanged
		// as the flag, while the id array always lists all six category ids whatever is tapped.
		grid.performItemClick(null, 2, 0);
		Intent it = next(a);
		assertEquals(PolicyClassifyActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(2, it.getIntExtra("flag", -1));
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5, 6 }, it.getIntArrayExtra("id"));
	}

	@Test
	public void policySearchListsMatchingTitlesPageByPageAndOpensTheDetail() throws Exception {
		NewPolicyActivity a = start(NewPolicyActivity.class);
		EditText edit = (EditText) a.findViewById(R.id.new_policy_search_edit);
		shadowOf(a).setCurrentFocus(edit); // the box the user types in
		// With the box empty the warning toast is checked at once, without waiting, so no request
		// is expected before it appears.
		click(a, R.id.new_policy_search_btn);
		assertEquals(a.getString(R.string.search_not_null), toast());
		edit.setText("无此政策");
		click(a, R.id.new_policy_search_btn);
		// A term with no match gives a different toast that only appears after the server answers,
		// hence the wait.
		waitFor(() -> a.getString(R.string.not_search_info).equals(toast()));

		edit.setText("认定");
		click(a, R.id.new_policy_search_btn);
		// Matching results open in a popup window rather than in the activity, so the list is
		// reached through the popup's content view.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.popup_windows_screen_listview);
		// The first page holds 10 rows; the pull up on the list's parent asks for the next page,
		// and the wait for 12 means the server holds 12 matches and the second page appends 2.
		assertEquals(10, list.getCount());
		assertTrue(name(list, 0).contains("认定"));
		pull((View) list.getParent(), false);
		waitFor(() -> list.getCount() == 12);
		// Row 11 is the last of the 12, so this tap only works if the appended rows are clickable
		// too.
		list.performItemClick(null, 11, 0);
		Intent it = next(a);
		assertEquals(PatentSubsidizeDetailsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(a.getString(R.string.policy_details), it.getStringExtra("title"));
		// The detail id arrives as a string extra and is checked against the served page rather
		// than a fixed value.
		assertTrue(fetch(url("h5/common/policy/detail?id=" + it.getStringExtra("id"))).contains(name(list, 11)));
		assertTrue(!popup.isShowing());
	}

	@Test
	public void policiesByCategoryListEachTypeRefreshLoadMoreAndOpenTheDetail() throws Exception {
		PolicyClassifyActivity a = start(PolicyClassifyActivity.class,
				new Intent().putExtra("flag", 0).putExtra("id", new int[] { 1, 2, 3, 4, 5, 6 }));
		ViewPager pager = (ViewPager) a.findViewById(R.id.policy_classify_viewpager);
		int[] tabs = { R.id.policy_classify_affirm, R.id.policy_classify_science, R.id.policy_classify_industry,
				R.id.policy_classify_talents, R.id.policy_classify_finance, R.id.policy_classify_garden };
		String[] first = { "高新技术企业认定办法", "科技创新券使用办法", "产业扶持资金管理办法", "高层次人才引进办法", "研发费用加计扣除政策",
				"园区入驻企业租金补贴" };
		// Going from the last tab down means each click lands on a different page from the one
		// before, and the loop ends on tab 0, whose page is pulled below.
		for (int i = 5; i >= 0; i--) {
			click(a, tabs[i]);
			assertEquals(i, pager.getCurrentItem());
			// Only the first category fills a full page of 10 rows; every other category has 2.
			ListView list = rows(page(pager, i), R.id.common_refresh_listview, i == 0 ? 10 : 2);
			assertEquals(first[i], name(list, 0));
		}
		View ptrl = page(pager, 0).findViewById(R.id.common_refresh_listview_view);
		ListView list = (ListView) page(pager, 0).findViewById(R.id.common_refresh_listview);
		// A pull up appends the second page (10 becomes 12); the pull down that follows refreshes
		// from the first page, so the count drops back to 10 instead of growing.
		pull(ptrl, false);
		waitFor(() -> list.getCount() == 12);
		pull(ptrl, true);
		waitFor(() -> list.getCount() == 10);
		// After the refresh, row 3 is expected to carry id "4".
		Intent it = tap(a, list, 3);
		assertEquals(PatentSubsidizeDetailsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(a.getString(R.string.policy_details), it.getStringExtra("title"));
		assertEquals("4", it.getStringExtra("id"));
	}

	@Test
	public void policiesByCategoryKeepTheirTypeWhenRecreatedAndListAgainInANewView() throws Exception {
		ActivityController<PolicyClassifyActivity> c = Robolectric.buildActivity(PolicyClassifyActivity.class,
				new Intent().putExtra("flag", 0).putExtra("id", new int[] { 1, 2, 3, 4, 5, 6 })).setup();
		c.recreate(); // a rotation: the system makes the pages anew
		Class<?>[] types = { PolicyAffirmFragment.class, PolicyScienceFragment.class, PolicyIndustryFragment.class,
				PolicyTalentsFragment.class, PolicyFinanceFragment.class, PolicyGardenFragment.class };
		String[] first = { "高新技术企业认定办法", "科技创新券使用办法", "产业扶持资金管理办法", "高层次人才引进办法", "研发费用加计扣除政策",
				"园区入驻企业租金补贴" };
		for (int i = 0; i < 6; i++) {
			// After recreation the pages are looked up by fragment class, so each fragment must
			// still show its own category's list.
			Fragment f = fragment(c.get(), types[i]);
			ListView list = rows(f.getView(), R.id.common_refresh_listview, i == 0 ? 10 : 2);
			assertEquals(first[i], name(list, 0));
			if (i == 0) { // a second page is shown: a new view starts again from the first
				pull(f.getView().findViewById(R.id.common_refresh_listview_view), false);
				waitFor(() -> list.getCount() == 12);
			}
			// A fresh view for the same fragment must start again from the first page: for
			// category 0 the list goes from 12 rows back to 10 with the same first row.
			newView(f);
			assertEquals(first[i], name(rows(f.getView(), R.id.common_refresh_listview, i == 0 ? 10 : 2), 0));
		}
	}

	@Test
	public void detailPagesLoadThePolicyGrantAndCorridorPages() throws Exception {
		// Each case is the title, the page path, the id, and a text the served page must contain.
		String[][] cases = { { "政策详情", "h5/common/policy/detail?id=", "2", "科技型中小企业认定指引" },
				{ "专利资助详情", "h5/common/patent_grant/detail?id=", "3", "松江区发明专利资助" },
				{ "走廊政策详情", "h5/common/corridor/detail?id=", "2", "G60科创走廊产业协同政策" } };
		for (String[] c : cases) {
			Activity a = start(PatentSubsidizeDetailsActivity.class, new Intent().putExtra("title", c[0]).putExtra("id", c[2]));
			// The web view is expected to load exactly the path plus the id.
			assertEquals(url(c[1] + c[2]), loaded(a, R.id.patent_subsidize_details_webview));
			assertTrue(fetch(url(c[1] + c[2])).contains(c[3]));
			// The corridor title is shown in the header as the plain policy-detail title; the
			// other two titles are shown as passed.
			assertEquals(c[0].equals("走廊政策详情") ? "政策详情" : c[0],
					((TextView) a.findViewById(R.id.patent_subsidize_details_title_text)).getText().toString());
		}
	}

	@Test
	public void scienceTabOpensItsScreensAndOverYearsListsPastActivities() throws Exception {
		HomeActivity home = start(HomeActivity.class);
		((RadioButton) home.findViewById(R.id.home_radio2)).setChecked(true);
		// Lets the tab switch run before the science grid is read.
		idle();
		GridView grid = (GridView) home.findViewById(R.id.science_gridview);
		Class<?>[] screens = { ScienceUpcomingEventsActivity.class, PatentSubsidizeActivity.class, OverYearsActivity.class };
		// Grid positions 0, 1 and 2 open the three screens in that order.
		for (int i = 0; i < 3; i++) {
			grid.performItemClick(null, i, 0);
			assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
		}
		OverYearsActivity a = start(OverYearsActivity.class);
		ListView list = (ListView) a.findViewById(R.id.over_years_listview);
		waitFor(() -> list.getAdapter() != null);
		// First page of past activities of type 1 with page size 10; the first row's name must
		// appear in it.
		String old = fetch(url("api/common/old_stretch?stretchTypeId=1&pageSize=10&pageNumber=1"));
		assertTrue(old.contains(name(list, 0)));
		Intent it = tap(a, list, 0);
		assertEquals(ActiveDetailsActivity.class.getName(), it.getComponent().getClassName());
		// Past-activity rows open the detail screen with over set to 3.
		assertEquals(3, it.getIntExtra("over", -1));
		TextView title = (TextView) start(ActiveDetailsActivity.class, it).findViewById(R.id.active_details_name);
		// The title is filled only after the detail is loaded, so it is awaited before comparing.
		waitFor(() -> title.getText().length() > 0);
		assertEquals(name(list, 0), title.getText().toString());
	}


	@Test
	public void policyAndPatentListsClosedDuringAPullFailNothing() throws Exception {
		// The test passes only if none of these calls throws: each list screen is closed while its
		// load is still running.
		failThenReload(OverYearsActivity.class, null, "api/common/old_stretch", R.id.over_years_refresh_view,
				R.id.over_years_null_imageview);
		leaveDuringPull(OverYearsActivity.class, null, R.id.over_years_refresh_view, true);
		leaveDuringPull(PolicyClassifyActivity.class, new Intent().putExtra("flag", 0).putExtra("id", new int[] { 1, 2, 3, 4, 5, 6 }),
				R.id.common_refresh_listview_view, true);
		leaveDuringPull(PatentSubsidizeActivity.class, null, R.id.common_refresh_listview_view, false);
		leaveDuringPull(SciencePatentApplyActivity.class, null, R.id.common_refresh_listview_view, true);
		leave(NewPolicyActivity.class, null);
		leaveDuringPull(IntellPropertyTrustActivity.class,
				new Intent().putExtra("title", RuntimeEnvironment.getApplication().getString(R.string.intell_property_trust)),
				R.id.intell_property_truse_refresh_view, true);
	}

	@Test
	public void patentSubsidiesListTheFirstThreeTypesAndOpenTheDetail() throws Exception {
		PatentSubsidizeActivity a = start(PatentSubsidizeActivity.class);
		ViewPager pager = (ViewPager) a.findViewById(R.id.patent_subsidize_viewpager);
		waitFor(() -> pager.getAdapter() != null);
		int[] tabs = { R.id.patent_subsidize_shanghai_funding, R.id.patent_subsidize_songjiang_funding,
				R.id.patent_subsidize_garden_funding };
		String[] first = { "上海市发明专利资助", "松江区发明专利资助", "园区发明专利资助" };
		// Declared outside the loop so the last tab's list, the garden one, is tapped after it.
		ListView list = null;
		for (int i = 0; i < 3; i++) {
			click(a, tabs[i]);
			list = rows(page(pager, i), R.id.common_refresh_listview, 2);
			assertEquals(first[i], name(list, 0));
		}
		Intent it = tap(a, list, 1);
		assertEquals(PatentSubsidizeDetailsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(a.getString(R.string.patent_subsidize_details), it.getStringExtra("title"));
		// Row 1 of the garden list is expected to carry id "6", as a string extra.
		assertEquals("6", it.getStringExtra("id"));
	}

	@Test
	public void patentSubsidiesSurviveARecreationAndListAgainInANewView() throws Exception {
		ActivityController<PatentSubsidizeActivity> c = Robolectric.buildActivity(PatentSubsidizeActivity.class).setup();
		// The pager's adapter is set only later, so it is awaited both before and after the
		// recreation.
		waitFor(() -> ((ViewPager) c.get().findViewById(R.id.patent_subsidize_viewpager)).getAdapter() != null);
		c.recreate(); // a rotation: the system makes the pages anew
		waitFor(() -> ((ViewPager) c.get().findViewById(R.id.patent_subsidize_viewpager)).getAdapter() != null);
		Class<?>[] types = { SHPatentFundingFragment.class, SJPatentFundingFragment.class, GardenPatentFundingFragment.class };
		String[] first = { "上海市发明专利资助", "松江区发明专利资助", "园区发明专利资助" };
		for (int i = 0; i < 3; i++) {
			// The three funding fragments are found by class after recreation, not by pager
			// position.
			Fragment f = fragment(c.get(), types[i]);
			assertEquals(first[i], name(rows(f.getView(), R.id.common_refresh_listview, 2), 0));
			newView(f);
			assertEquals(first[i], name(rows(f.getView(), R.id.common_refresh_listview, 2), 0));
		}
	}

	@Test
	public void patentHubListsAgenciesAndServicesAndOpensThem() throws Exception {
		SciencePatentApplyActivity a = start(SciencePatentApplyActivity.class);
		ViewPager pager = (ViewPager) a.findViewById(R.id.science_patent_apply_viewpager);
		// The agency tab shows every row of the agencys table at once, so its count equals the
		// table size.
		ListView agencies = rows(page(pager, 0), R.id.common_refresh_listview, server.table("agencys").size());
		Intent it = tap(a, agencies, 1);
		assertEquals(InstitutionDetailsActivity.class.getName(), it.getComponent().getClassName());
		// The id extra must equal the id of the tapped row's own item.
		assertEquals(item(agencies, 1).get("id"), it.getStringExtra("id"));
		// Flag 1 is what agency rows pass to the institution detail screen.
		assertEquals(1, it.getIntExtra("flag", -1));

		// The service button moves the pager to page 1, whose list is awaited before tapping.
		click(a, R.id.science_patent_apply_service);
		assertEquals(1, pager.getCurrentItem());
		ListView services = (ListView) page(pager, 1).findViewById(R.id.common_refresh_listview);
		waitFor(() -> services.getCount() > 0);
		it = tap(a, services, 0);
		assertEquals(ProductDetailsActivity.class.getName(), it.getComponent().getClassName());
		Activity p = start(ProductDetailsActivity.class, it);
		assertTrue(fetch(loaded(p, R.id.product_details_webview)).contains(name(services, 0)));
	}

	@Test
	public void ipTrustShowsItsIntroAndAgenciesOpeningTheirDetails() throws Exception {
		// The title alone selects what the shared screen shows: its intro page and the text that
		// page must contain.
		IntellPropertyTrustActivity a = trust(R.string.intell_property_trust, "h5/common/knowledge/detail?id=1", "知识产权托管");
		ListView list = rows(a.getWindow().getDecorView(), R.id.intell_property_truse_listview,
				server.table("agencys").size());
		Intent it = tap(a, list, 2);
		assertEquals(InstitutionDetailsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(item(list, 2).get("id"), it.getStringExtra("id"));
		assertEquals(1, it.getIntExtra("flag", -1));
	}

	@Test
	public void corridorPoliciesShowTheIntroAndOpenAPolicy() throws Exception {
		IntellPropertyTrustActivity a = trust(R.string.g60_corridor_policy, "h5/common/corridor_content/detail?id=1", "G60");
		// The corridor title makes the same screen list three policies, which open the detail
		// screen with the corridor title also used by the detail-page test.
		ListView list = rows(a.getWindow().getDecorView(), R.id.intell_property_truse_listview, 3);
		Intent it = tap(a, list, 0);
		assertEquals(PatentSubsidizeDetailsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("走廊政策详情", it.getStringExtra("title"));
		assertTrue(fetch(url("h5/common/corridor/detail?id=" + it.getStringExtra("id"))).contains(name(list, 0)));
	}

	@Test
	public void trainingCoursesShowTheIntroAndOpenTheCoursePage() throws Exception {
		IntellPropertyTrustActivity a = trust(R.string.lesson_info_detail, "h5/common/lesson_info/detail?id=1", "培训课程");
		ListView list = rows(a.getWindow().getDecorView(), R.id.intell_property_truse_listview, 3);
		// Under the course title, rows open the expert detail screen titled as course details.
		Intent it = tap(a, list, 1);
		assertEquals(ExpertsDetailsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(a.getString(R.string.course_details), it.getStringExtra("title"));
		Activity c = start(ExpertsDetailsActivity.class, it);
		assertTrue(fetch(loaded(c, R.id.experts_details_webview)).contains("专利申请与布局"));
	}

	@Test
	public void helpPoliciesListAndOpenTheirPage() throws Exception {
		InTheMarketActivity a = start(InTheMarketActivity.class);
		ViewPager pager = (ViewPager) a.findViewById(R.id.in_the_market_viewpager);
		// The help-policy page lists three rows, the first being the listing-support policy.
		ListView list = rows(page(pager, 0), R.id.common_refresh_listview, 3);
		assertEquals("企业上市扶持办法", name(list, 0));
		Intent it = tap(a, list, 1);
		assertEquals(SupportivePolicyActivity.class.getName(), it.getComponent().getClassName());
		Activity p = start(SupportivePolicyActivity.class, it);
		// Row 1 is expected to open the help-policy page with id 2.
		assertEquals(url("h5/common/help_policy/detail?id=2"), loaded(p, R.id.supportive_webview));
		assertTrue(fetch(url("h5/common/help_policy/detail?id=2")).contains("新三板挂牌补贴"));
	}

	@Test
	public void helpPoliciesListAgainInANewView() throws Exception {
		Fragment f = fragment(start(InTheMarketActivity.class), PolicyFragment.class);
		rows(f.getView(), R.id.common_refresh_listview, 3);
		newView(f);
		// After a new view the same three rows must list again, with the same first row.
		assertEquals("企业上市扶持办法", name(rows(f.getView(), R.id.common_refresh_listview, 3), 0));
	}

	@Test
	public void applyForIpTrusteeshipStoresTheFormForTheAgencyOrPlatform() throws Exception {
		loginAs(Help.enterprise);
		// Each case is the flag, the table the target comes from, the table the application is
		// stored in, and the field that holds the target: flag 1 stores an agency under
		// enterpriseId, flag 2 a platform under plantformId.
		String[][] cases = { { "1", "agencys", "knowledge_registers", "enterpriseId" },
				{ "2", "plantforms", "plantform_registers", "plantformId" } };
		for (String[] c : cases) {
			// Row 1 of the source table is used so the stored id cannot just be the first row's by
			// default.
			String target = server.table(c[1]).get(1).getString("id");
			ApplyIntellPropertyActivity a = apply(R.string.apply_intell_property_trust, target, Integer.parseInt(c[0]));
			fill(a, "托管五件发明专利", "星河科技有限公司", "张三", "13800138000");
			click(a, R.id.apply_intell_property_commit_btn);
			// A successful submit closes the form; the toast and stored row are checked only after
			// that.
			waitFor(a::isFinishing);
			assertEquals(a.getString(R.string.apply_succeed), toast());
			List<JSONObject> stored = server.table(c[2]);
			// The newest row of the table is the one this submit added.
			JSONObject r = stored.get(stored.size() - 1);
			assertEquals(target, r.getString(c[3]));
			assertEquals(SPFUtils.getUserId(), r.getString("user_id"));
			// Joining the four fields with bars checks them all in one assertion.
			assertEquals("托管五件发明专利|星河科技有限公司|张三|13800138000", r.getString("content") + "|"
					+ r.getString("companyName") + "|" + r.getString("contactor") + "|" + r.getString("telphone"));
		}
	}

	@Test
	public void consultAnExpertAsPersonAndEnterpriseIsListedInMyConsultations() throws Exception {
		JSONObject expert = server.table("professionals").get(0);
		for (String nature : new String[] { Help.personage, Help.enterprise }) {
			loginAs(nature);
			// Flag -1 marks a consultation rather than a trusteeship application.
			ApplyIntellPropertyActivity a = apply(R.string.consulting, expert.getString("id"), -1);
			fill(a, "咨询专利布局" + nature, "个人", "李四", "13900139000");
			click(a, R.id.apply_intell_property_commit_btn);
			Intent it = next(a);
			assertEquals(AnnouncementDetailsActivity.class.getName(), it.getComponent().getClassName());
			// The confirmation page is opened with flag 204.
			assertEquals(204, it.getIntExtra("flag", -1));
			Activity done = start(AnnouncementDetailsActivity.class, it);
			// The content carries the account nature, so each round's confirmation page can only
			// match its own submit.
			assertTrue(fetch(loaded(done, R.id.announcement_details_webview)).contains("咨询专利布局" + nature));

			MyConsultActivity my = start(MyConsultActivity.class);
			// Each account sees exactly one consultation, its own, even though two are stored for
			// the same expert.
			ListView list = rows(my.getWindow().getDecorView(), R.id.consult_listview, 1);
			assertEquals(expert.getString("name"), name(list, 0));
		}
	}

	@Test
	public void applyFormNeedsEachFieldAMobileNumberAndAnEnterpriseSession() throws Exception {
		loginAs(Help.enterprise);
		ApplyIntellPropertyActivity a = apply(R.string.apply_intell_property_trust, "1", 1);
		int[] toasts = { R.string.please_input_details_content, R.string.please_input_enterprise_name,
				R.string.please_input_the_contact, R.string.please_input_contact, R.string.phone_number_format };
		String[] input = { "托管", "星河科技", "张三", "23800138000" };
		for (int i = 0; i < toasts.length; i++) {
			// Round i fills the first i fields: round 0 fills none and expects the content
			// warning, round 1 fills content and expects the company warning, round 3 leaves only
			// the phone empty, and round 4 fills all four with a number starting with 2, which
			// expects the format warning.
			fill(a, Arrays.copyOf(input, Math.min(i, 4)));
			click(a, R.id.apply_intell_property_commit_btn);
			assertEquals(a.getString(toasts[i]), toast());
		}
		// The row count is taken before the rejected submits to show they store nothing.
		int before = server.table("knowledge_registers").size();
		// Two bad sessions are tried: an unknown session id, then, marked by null, a valid login
		// of a person.
		for (String session : new String[] { "no-such-session", null }) {
			if (session == null) {
				loginAs(Help.personage); // a person's session is not an enterprise's
			} else {
				SPFUtils.setSessId(session);
			}
			a = apply(R.string.apply_intell_property_trust, "1", 1);
			fill(a, "托管", "星河科技", "张三", "13800138000");
			click(a, R.id.apply_intell_property_commit_btn);
			// Either bad session sends the user to login with a failure toast and clears the login
			// state.
			assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
			assertEquals(a.getString(R.string.user_info_failure), toast());
			assertTrue(!SPFUtils.getLoginState());
		}
		// The count is unchanged, so neither rejected submit stored a row.
		assertEquals(before, server.table("knowledge_registers").size());
	}

	private static IntellPropertyTrustActivity trust(int title, String intro, String text) throws Exception {
		// The title string, resolved from the resource, is the only extra; it picks the content.
		IntellPropertyTrustActivity a = start(IntellPropertyTrustActivity.class,
				new Intent().putExtra("title", RuntimeEnvironment.getApplication().getString(title)));
		// Checks both that the intro URL was loaded and that the served page contains the expected
		// text.
		assertEquals(url(intro), loaded(a, R.id.intell_property_trust_webview));
		assertTrue(fetch(url(intro)).contains(text));
		return a;
	}

	private static ApplyIntellPropertyActivity apply(int title, String id, int flag) {
		// The title picks the form's purpose, id names the target and flag tells the kind of
		// target.
		return start(ApplyIntellPropertyActivity.class, new Intent().putExtra("title",
				RuntimeEnvironment.getApplication().getString(title)).putExtra("id", id).putExtra("flag", flag));
	}

	/** Types the form: content, company, contact person, phone (as many as given; the rest empty). */
	private static void fill(Activity a, String... texts) {
		// The field order matches the order of the texts passed in.
		int[] ids = { R.id.apply_intell_property_edit_content, R.id.apply_intell_property_edit_name,
				R.id.apply_intell_property_edit_contacts, R.id.apply_intell_property_edit_phone };
		for (int i = 0; i < ids.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(i < texts.length ? texts[i] : "");
		}
	}


	/** The fragment's view of the pager's page i. */
	private static View page(ViewPager pager, int i) {
		// The view of the fragment the adapter hands out for position i.
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getView();
	}

	/** The list, once it shows n rows. */
	private static ListView rows(View root, int id, int n) throws Exception {
		ListView list = (ListView) root.findViewById(id);
		// The count must equal n exactly, so a list that grows past n, such as 12 rows when 10 are
		// expected, keeps the wait going.
		waitFor(() -> list.getAdapter() != null && list.getCount() == n);
		return list;
	}

	private static Intent tap(Activity a, ListView list, int i) throws Exception {
		// Only the position matters here; the view is null and the id is 0.
		list.performItemClick(null, i, 0);
		return next(a);
	}

	/** Scrolls the list to a row: a pull up loads more at the last, a pull down refreshes at the first. */

	/** Drags the popup's list up to its end and lets it settle: the search asks for the next page there. */


	private static String name(ListView list, int i) {
		// Reads the name entry of the row's item map.
		return item(list, i).get("name");
	}
}
