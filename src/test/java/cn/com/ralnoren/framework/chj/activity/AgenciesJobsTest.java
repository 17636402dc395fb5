/*
 * Exercises the agency screens against the JobTest server: the facilitating-agency list,
 * institution and platform details with their services and ratings, the rating and follow-up
 * forms, the expert, course and association pages, and the join and registration forms. Paged
 * lists are checked by waiting for a first page of 10 rows and then pulling for more. Timing tests
 * use hold to park a server route on a CountDownLatch, and queued to wait for a message on the
 * activity's private handler without running the main looper. With these, a test can destroy a
 * screen or deliver a result while answers are still pending. Tests that replace a route with
 * server.on put the old handler back in a finally block.
 */
package cn.com.ralnoren.framework.chj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import chjserver.Server;
import cn.com.ralnoren.framework.chj.JobTest;
import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.fragment.OrganizationFragment;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;

public class AgenciesJobsTest extends JobTest {

	@Test
	public void facilitatingAgenciesPageAndARowOpensItsPage() throws Exception {
		// The service tab adds an OrganizationFragment; the loop keeps the view of the last such
		// fragment in the manager's list and leaves v as it was for other fragments.
		InTheMarketActivity a = start(InTheMarketActivity.class);
		click(a, R.id.in_the_market_service);
		View v = null;
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			v = f instanceof OrganizationFragment ? f.getView() : v;
		}
		ListView list = (ListView) v.findViewById(R.id.common_refresh_listview);
		// The first page shows 10 rows; pull with false asks for the next page, which adds one
		// row, so the count reaches 11.
		waitFor(() -> list.getCount() == 10);
		pull(v.findViewById(R.id.common_refresh_listview_view), false);
		waitFor(() -> list.getCount() == 11);
		assertEquals("科技城企业培训中心", item(list, 10).get("name"));
		// Position 10 is the eleventh row, whose id 11 ends up appended to the detail URL.
		list.performItemClick(null, 10, 10);
		Intent it = next(a);
		assertEquals(FacilitatingAgencyActivity.class.getName(), it.getComponent().getClassName());
		// The click's Intent is passed to start so the detail screen gets the same extras.
		String page = loaded(start(FacilitatingAgencyActivity.class, it), R.id.facilitating_agency_webview);
		assertEquals(MyURL.FACILITATING_AGENCY_PARTICULARS + "11", page);
		assertTrue(fetch(page).contains("企业培训中心提供专业服务"));
	}

	@Test
	public void facilitatingAgenciesListAgainInANewView() throws Exception {
		Fragment f = fragment(start(InTheMarketActivity.class), OrganizationFragment.class);
		ListView list = (ListView) f.getView().findViewById(R.id.common_refresh_listview);
		waitFor(() -> list.getCount() == 10);
		pull(f.getView().findViewById(R.id.common_refresh_listview_view), false);
		waitFor(() -> list.getCount() == 11);
		// The thread count is taken while only the first view's request queue runs, as the level
		// the count must fall back to.
		int threads = volleyThreads();
		newView(f); // a new view starts again from the first page
		ListView again = (ListView) f.getView().findViewById(R.id.common_refresh_listview);
		// The new list may have no adapter until its first page arrives, so the adapter is checked
		// before the count.
		waitFor(() -> again.getAdapter() != null && again.getCount() == 10);
		waitFor(() -> volleyThreads() <= threads); // the old view's request queue has ended
	}

	@Test
	public void institutionAndPlatformDetailsShowTheirPartsAndAServiceOpensItsPage() throws Exception {
		// flag 1 opens an institution and flag 2 a platform; both use id 1 here but show different
		// records.
		InstitutionDetailsActivity a = details("1", 1);
		ListView services = (ListView) a.findViewById(R.id.institution_details_service_listview);
		ListView ratings = (ListView) a.findViewById(R.id.institution_details_evaluate_listview);
		// Both lists come from the same load, so once both adapters are set the details have
		// arrived.
		waitFor(() -> ratings.getAdapter() != null && services.getAdapter() != null);
		assertEquals("科创知识产权代理事务所", text(a, R.id.institution_details_title));
		assertEquals(4f, ((RatingBar) a.findViewById(R.id.institution_details_ratingbar)).getRating(), 0);
		// The header shows 4 ratings while the list below holds only 3, and the link to all
		// ratings is visible.
		assertEquals("机构评价(4)", text(a, R.id.institution_details_evaluation_layout));
		assertEquals(View.VISIBLE, a.findViewById(R.id.institution_details_all_evaluation_layout).getVisibility());
		assertTrue(shadowOf((WebView) a.findViewById(R.id.institution_details_content)).getLastLoadDataWithBaseURL().data
				.contains("服务园区企业三百余家"));
		ImageView picture = (ImageView) a.findViewById(R.id.institution_details_image);
		waitFor(() -> picture.getDrawable() != null); // the placeholder picture, not the failure art
		assertTrue(shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.defect);
		assertEquals(3, services.getCount());
		assertEquals(3, ratings.getCount());
		assertEquals("赵女士", item(ratings, 0).get("name"));
		// Position 1 is the second service, so the product screen receives id 2.
		services.performItemClick(null, 1, 1);
		Intent it = next(a);
		assertEquals(ProductDetailsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("2", it.getStringExtra("id"));
		assertTrue(fetch(MyURL.PATENT_SERVICE_DETAILS + "2").contains("实用新型专利申请"));
		click(a, R.id.institution_details_all_evaluation_layout);
		it = next(a);
		assertEquals(InstitutionalEvaluationActivtiy.class.getName(), it.getComponent().getClassName());
		// The all-ratings screen gets the record's kind through the flag extra, here 1.
		assertEquals(1, it.getIntExtra("flag", 0));

		InstitutionDetailsActivity p = details("1", 2);
		ListView pRatings = (ListView) p.findViewById(R.id.institution_details_evaluate_listview);
		waitFor(() -> pRatings.getAdapter() != null);
		assertEquals("星火众创空间", text(p, R.id.institution_details_title));
		assertEquals("机构评价(1)", text(p, R.id.institution_details_evaluation_layout));
		assertEquals(2, ((ListView) p.findViewById(R.id.institution_details_service_listview)).getCount());
		// With a single rating the platform hides the link to all ratings, unlike the institution
		// with four.
		assertEquals(View.GONE, p.findViewById(R.id.institution_details_all_evaluation_layout).getVisibility());
	}

	@Test
	public void detailsLeftWithTheirPartsStillQueuedCloseQuietly() throws Exception {
		// The detail route is held before the screen starts, so its request waits on the server
		// while setup finishes.
		CountDownLatch gate = hold("api/common/agency/detail");
		ActivityController<InstitutionDetailsActivity> c = Robolectric.buildActivity(InstitutionDetailsActivity.class,
				new Intent().putExtra("id", "1").putExtra("flag", 1)).setup();
		gate.countDown(); // the loader's answers come once the screen is up
		queued(c.get(), 546); // details, services and ratings wait on the main looper
		// Destroying the screen while its answers still wait on the main looper, then idling the
		// looper, must not throw.
		c.destroy();
		idle();
	}

	@Test
	public void allServicesOfAnInstitutionOpenTheirPages() throws Exception {
		InstitutionDetailsActivity a = details("1", 1);
		// Waiting for the link to become visible keeps the click from coming before the details
		// arrive.
		waitFor(() -> a.findViewById(R.id.institution_details_service_text).getVisibility() == View.VISIBLE);
		click(a, R.id.institution_details_service_text);
		// The full service list has 4 entries, one more than the details screen shows.
		ServiceListActivity s = start(ServiceListActivity.class, next(a));
		ListView list = (ListView) s.findViewById(R.id.common_refresh_listview);
		assertEquals(4, list.getCount());
		assertEquals("专利侵权分析", item(list, 3).get("name"));
		// The price is shown with a yen sign in front, so 8000 reads as ¥8000.
		assertEquals("¥8000", item(list, 3).get("price"));
		list.performItemClick(null, 3, 3);
		Intent it = next(s);
		assertEquals(ProductDetailsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("4", it.getStringExtra("id"));
	}

	@Test
	public void allRatingsArePaged() throws Exception {
		loginAs(Help.enterprise);
		// Ten new ratings take the agency past one page of 10, so a second page has to be pulled.
		for (int i = 0; i < 10; i++) {
			assertTrue(rate("agency", "agencyId", "2", "第" + i + "条评价").getBoolean("status"));
		}
		// pageSize 99 fetches every rating at once, giving the total the paged list must reach
		// after one pull.
		int total = call("api/common/rated/search", "agencyId", "2", "pageSize", "99").getJSONArray("rateds").length();
		Intent it = new Intent().putExtra("id", "2").putExtra("flag", 1);
		InstitutionalEvaluationActivtiy a = start(InstitutionalEvaluationActivtiy.class, it);
		ListView list = (ListView) a.findViewById(R.id.institutional_evaluate_listview);
		waitFor(() -> list.getCount() == 10);
		pull(a.findViewById(R.id.institutional_evaluate_refresh_view), false);
		waitFor(() -> list.getCount() == total);
		// The last row does not carry the name 测试企业 used by the ten new ratings, so those come
		// first in the list.
		assertEquals("陈经理", item(list, total - 1).get("name"));
	}

	@Test
	public void aRatingWithoutNameDateTextOrScoreShowsNoneOfTheRowBefore() throws Exception {
		InstitutionalEvaluationActivtiy a = start(InstitutionalEvaluationActivtiy.class, new Intent().putExtra("id", "1").putExtra("flag", 1));
		ListView list = (ListView) a.findViewById(R.id.institutional_evaluate_listview);
		// At least two rows are needed so that row 0's view can be reused for row 1.
		waitFor(() -> list.getCount() > 1);
		for (String k : new String[] { "name", "rated_date", "content", "score" }) {
			item(list, 1).put(k, "null"); // how the server's empty fields read
		}
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list); // row 0's view, recycled
		for (int id : new int[] { R.id.evaluation_details_item_phone, R.id.evaluation_details_item_time,
				R.id.evaluation_details_item_content }) {
			// Each text field must be emptied when its data reads null, so nothing of row 0 stays
			// in the reused view.
			assertEquals("", text(row, id));
		}
		// A null score must reset the bar to 0 rather than keep row 0's stars.
		assertEquals(0, ((RatingBar) row.findViewById(R.id.evaluation_details_item_ratingbar)).getRating(), 0);
	}

	@Test
	public void anEnterpriseRatesAnInstitutionAndAPlatform() throws Exception {
		loginAs(Help.enterprise);
		// kind 1 rates an institution and kind 2 a platform, both id 3; flag is a final copy
		// because lambdas capture only effectively final locals.
		for (int kind = 1; kind <= 2; kind++) {
			final int flag = kind;
			InstitutionDetailsActivity a = details("3", flag);
			waitFor(() -> text(a, R.id.institution_details_title).length() > 0);
			String before = text(a, R.id.institution_details_evaluation_layout);
			// Removes every non-digit from the header, so 机构评价(4) gives 4.
			int n = Integer.parseInt(before.replaceAll("\\D", ""));
			click(a, R.id.institution_details_need_evaluation);
			Intent it = next(a);
			EvaluateActivity e = Robolectric.buildActivity(EvaluateActivity.class, it).setup().get();
			fill(e, "周先生", "星辰科技有限公司", "13912345678", "服务周到" + flag);
			((RatingBar) e.findViewById(R.id.evaluate_rating_bar)).setRating(2);
			click(e, R.id.evaluate_commit_btn);
			waitFor(e::isFinishing);
			assertEquals(e.getString(R.string.evaluate_successful), toast());
			// The form's result code is passed back to the details screen, which then reloads its
			// count and lists.
			shadowOf(a).receiveResult(it, shadowOf(e).getResultCode(), null);
			// The header count must rise by exactly one, from n to n + 1.
			waitFor(() -> text(a, R.id.institution_details_evaluation_layout).equals("机构评价(" + (n + 1) + ")"));
			ListView ratings = (ListView) a.findViewById(R.id.institution_details_evaluate_listview);
			waitFor(() -> ratings.getCount() > 0 && ("服务周到" + flag).equals(item(ratings, 0).get("content")));
			assertEquals("2", item(ratings, 0).get("score"));
			assertEquals("周先生", item(ratings, 0).get("name"));
			// Institution and platform ratings come from different routes with different id keys
			// and array names.
			JSONArray all = flag == 1 ? call("api/common/rated/search", "agencyId", "3", "pageSize", "99").getJSONArray("rateds")
					: call("api/common/rated_plantform/search", "plantformId", "3", "pageSize", "99").getJSONArray("rated_plantforms");
			int sum = 0;
			for (int i = 0; i < all.length(); i++) {
				sum += all.getJSONObject(i).getInt("score");
			}
			assertEquals(n + 1, all.length());
			// The details bar shows the rounded mean of all scores: for scores 4, 4 and 2 the mean
			// 3.33 rounds to 3.
			assertEquals(Math.round((float) sum / all.length()), ((RatingBar) a.findViewById(R.id.institution_details_ratingbar)).getRating(), 0);
		}
	}

	@Test
	public void theReloadAfterARatingRefillsTheShownListsOnTheUiThread() throws Exception {
		loginAs(Help.enterprise);
		InstitutionDetailsActivity a = details("1", 1);
		ListView services = (ListView) a.findViewById(R.id.institution_details_service_listview);
		ListView ratings = (ListView) a.findViewById(R.id.institution_details_evaluate_listview);
		waitFor(() -> services.getCount() == 3 && ratings.getCount() == 3);
		click(a, R.id.institution_details_need_evaluation);
		// The route is held only after the lists are filled, so it catches the reload the result
		// starts, not the first load.
		CountDownLatch gate = hold("api/common/agency/detail");
		// Delivers a result with code 6548 to the rating request's Intent; the reload it starts
		// then waits on the gate.
		shadowOf(a).receiveResult(next(a), 6548, null);
		gate.countDown();
		queued(a, 546); // the loader has read both lists again; no row may change behind the lists' backs
		// ListView and adapter counts must agree while the reload's message is still queued; a
		// ListView whose adapter data changed off the UI thread would show a mismatch.
		assertEquals(services.getCount(), services.getAdapter().getCount());
		assertEquals(ratings.getCount(), ratings.getAdapter().getCount());
		waitFor(() -> services.getCount() == 3 && ratings.getCount() == 3);
	}

	@Test
	public void aRatingAnsweredAfterItsPageClosedStillTellsTheResult() throws Exception {
		loginAs(Help.enterprise);
		// A controller keeps a handle that can destroy the screen while its request is pending.
		ActivityController<EvaluateActivity> c = Robolectric.buildActivity(EvaluateActivity.class,
				new Intent().putExtra("id", "3").putExtra("flag", 1)).setup();
		fill(c.get(), "周先生", "星辰科技有限公司", "13912345678", "答复晚到");
		CountDownLatch gate = hold("api/enterprise/rated");
		click(c.get(), R.id.evaluate_commit_btn);
		// Polls up to 1500 times at 20 ms, about 30 seconds, while the count is still 2.
		for (int i = 0; i < 1500 && gate.getCount() == 2; i++) {
			Thread.sleep(20); // until the rating has reached the server
		}
		// The screen is destroyed before the server answers; the success toast must still appear
		// once the gate opens.
		c.destroy();
		gate.countDown();
		waitFor(() -> string(R.string.evaluate_successful).equals(toast()));
	}

	@Test
	public void aFollowUpIsOfferedOnOnesOwnRatingOnlyAndShown() throws Exception {
		loginAs(Help.enterprise);
		// This user's platform rating becomes the first row, the only one offering a follow-up.
		assertTrue(rate("plantform", "plantformId", "3", "环境安静").getBoolean("status"));
		Intent open = new Intent().putExtra("id", "3").putExtra("flag", 2);
		InstitutionalEvaluationActivtiy a = start(InstitutionalEvaluationActivtiy.class, open);
		ListView list = (ListView) a.findViewById(R.id.institutional_evaluate_listview);
		waitFor(() -> list.getCount() > 0);
		idle();
		for (int i = 1; i < list.getChildCount(); i++) { // others' ratings offer none
			assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.evaluation_details_item_additional_evaluation).getVisibility());
		}
		View own = list.getChildAt(0).findViewById(R.id.evaluation_details_item_additional_evaluation);
		assertEquals(View.VISIBLE, own.getVisibility());
		own.performClick();
		Intent it = next(a);
		// The follow-up screen receives the rating's id and the platform's id 3 under
		// enterprise_id.
		assertEquals(item(list, 0).get("id"), it.getStringExtra("id"));
		assertEquals("3", it.getStringExtra("enterprise_id"));
		AdditionalEvaluateActivity e = Robolectric.buildActivity(AdditionalEvaluateActivity.class, it).setup().get();
		((EditText) e.findViewById(R.id.additional_evaluate_reason_edit)).setText("后来又去了一次，依然满意");
		click(e, R.id.apply_additional_commit_btn);
		waitFor(e::isFinishing);
		// Passing the follow-up screen's result back makes the list reload and fill addcontent.
		shadowOf(a).receiveResult(it, shadowOf(e).getResultCode(), null);
		waitFor(() -> "后来又去了一次，依然满意".equals(item(list, 0).get("addcontent")));
		idle();
		assertEquals("[追加]：后来又去了一次，依然满意", text(list.getChildAt(0), R.id.evaluation_details_item_additional_content));
		// Once a follow-up exists, the row no longer offers to add one.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.evaluation_details_item_additional_evaluation).getVisibility());

		// a newer rating of another enterprise takes the first row: it shows no follow-up of the row before
		loginAs(Help.enterprise);
		rate("plantform", "plantformId", "3", "交通便利");
		// Pulling with true reloads from the first page, so the newer rating moves to the top.
		pull(a.findViewById(R.id.institutional_evaluate_refresh_view), true);
		waitFor(() -> "交通便利".equals(item(list, 0).get("content")));
		idle();
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.evaluation_details_item_additional_content).getVisibility());
	}

	@Test
	public void theExpertCommitteePagesAndAnExpertLeadsToTheConsultation() throws Exception {
		// Logged out, the consult button first opens LoginActivity; after loginAs the same button
		// opens the consultation.
		SPFUtils.setLoginState(false);
		AdvisoryCommitteeActivity a = start(AdvisoryCommitteeActivity.class);
		ListView list = (ListView) a.findViewById(R.id.advisory_committee_listview);
		waitFor(() -> list.getCount() == 10);
		pull(a.findViewById(R.id.advisory_committee_refresh_view), false);
		waitFor(() -> list.getCount() == 11);
		// Position 1 is the second expert, so the Intent carries id 2 and the experts_details
		// title.
		list.performItemClick(null, 1, 1);
		Intent it = next(a);
		assertEquals("2", it.getStringExtra("id"));
		assertEquals(a.getString(R.string.experts_details), it.getStringExtra("title"));
		ExpertsDetailsActivity e = start(ExpertsDetailsActivity.class, it);
		String page = loaded(e, R.id.experts_details_webview);
		assertEquals(MyURL.PROFESSIONAL_DETAILS + "2", page);
		assertTrue(fetch(page).contains("集成电路领域专家"));
		// Expert pages hide the sign-up button and course pages hide the consult button.
		assertEquals(View.GONE, e.findViewById(R.id.experts_details_apply).getVisibility());
		click(e, R.id.experts_details_consulting);
		assertEquals(LoginActivity.class.getName(), next(e).getComponent().getClassName());
		loginAs(Help.personage);
		click(e, R.id.experts_details_consulting);
		it = next(e);
		assertEquals(ApplyIntellPropertyActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(e.getString(R.string.consulting), it.getStringExtra("title"));
		assertEquals("2", it.getStringExtra("id"));
	}

	@Test
	public void agencyListsShowReloadWhenTheirLoadFailsAndClosingThemDuringAPullFailsNothing() throws Exception {
		Intent rated = new Intent().putExtra("id", "2").putExtra("flag", 1);
		// The same failure and pull checks run on each list screen; rated gives the ratings screen
		// the id and flag it needs.
		failThenReload(AdvisoryCommitteeActivity.class, null, "api/common/professional", R.id.advisory_committee_refresh_view,
				R.id.advisory_committee_null_imageview);
		failThenReload(InstitutionalEvaluationActivtiy.class, rated, "api/common/rated/search",
				R.id.institutional_evaluate_refresh_view, R.id.institutional_evaluate_null_image);
		leaveDuringPull(AdvisoryCommitteeActivity.class, null, R.id.advisory_committee_refresh_view, true);
		leaveDuringPull(InstitutionalEvaluationActivtiy.class, rated, R.id.institutional_evaluate_refresh_view, false);
		leaveDuringPull(InTheMarketActivity.class, null, R.id.common_refresh_listview_view, true);
	}

	@Test
	public void aCoursePageLeadsToTheSignUp() throws Exception {
		SPFUtils.setLoginState(false);
		// With this title the screen loads the course page for id 1 rather than an expert page.
		Intent it = new Intent().putExtra("id", "1").putExtra("title", "课程详情");
		ExpertsDetailsActivity e = start(ExpertsDetailsActivity.class, it);
		String page = loaded(e, R.id.experts_details_webview);
		assertEquals(MyURL.COMMON_LESSON_DETAIL + "1", page);
		assertTrue(fetch(page).length() > 0);
		assertEquals(View.GONE, e.findViewById(R.id.experts_details_consulting).getVisibility());
		click(e, R.id.experts_details_apply);
		assertEquals(LoginActivity.class.getName(), next(e).getComponent().getClassName());
		loginAs(Help.enterprise);
		click(e, R.id.experts_details_apply);
		it = next(e);
		assertEquals(ApplyCourseActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1", it.getStringExtra("id"));
		assertEquals(e.getString(R.string.apply), it.getStringExtra("title"));
	}

	@Test
	public void associationScienceServiceAndStatisticsPagesLoadAndTheirButtonsLeadOn() throws Exception {
		// The three arrays pair by index: page title, expected URL and a phrase the page must
		// contain.
		int[] titles = { R.string.science_city_enterprise_association, R.string.shanghai_science_service, R.string.information_statistics };
		String[] urls = { MyURL.SCIENCE_ASSOCIATION, MyURL.COMMON_ASSOC_TECH, MyURL.STATISTICE_CONTENT };
		String[] texts = { "科技城企业协会由园区企业", "科协组织专家", "按季度录入" };
		for (int i = 0; i < 3; i++) {
			// Each round starts logged out, so the apply button first goes to LoginActivity.
			SPFUtils.setLoginState(false);
			Activity a = start(GardenEnterpriseAssociationActivity.class, new Intent().putExtra("title", string(titles[i])));
			String page = loaded(a, R.id.garden_enterprise_association_webview);
			assertEquals(urls[i], page);
			assertTrue(fetch(page).contains(texts[i]));
			click(a, R.id.garden_enterprise_association_apply);
			assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
			loginAs(Help.enterprise);
			click(a, R.id.garden_enterprise_association_apply);
			Intent it = next(a);
			// Only index 2, the statistics page, relabels its button and opens
			// IntoEnterpriseInfoActivity; the others open ConsultingActivity with flag 1 or 3.
			if (i == 2) {
				assertEquals("录入企业信息", text(a, R.id.garden_enterprise_association_apply));
				assertEquals(IntoEnterpriseInfoActivity.class.getName(), it.getComponent().getClassName());
			} else {
				assertEquals(ConsultingActivity.class.getName(), it.getComponent().getClassName());
				assertEquals(i == 0 ? 1 : 3, it.getIntExtra("flag", 0));
			}
			// 5324 is the result code ConsultingActivity sets after a successful submission, as
			// the next test asserts; receiving it must close the page.
			shadowOf(a).receiveResult(it, 5324, null);
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void joinAndRegistrationFormsAreStoredAndTheirResultFollows() throws Exception {
		loginAs(Help.enterprise);
		ConsultingActivity c = consulting(1);
		TextView bracket = (TextView) c.findViewById(R.id.loan_money_text);
		assertEquals(View.VISIBLE, bracket.getVisibility());
		// The bracket list loads asynchronously, so the click is repeated inside the wait until
		// the picker opens.
		waitFor(() -> {
			click(c, R.id.loan_money_text);
			return c.findViewById(R.id.picker_rel).getVisibility() == View.VISIBLE;
		});
		click(c, R.id.picker_yes);
		assertEquals("100万元以下", bracket.getText().toString());
		fillConsulting(c, "13912345678");
		click(c, R.id.consulting_commit_btn);
		waitFor(c::isFinishing);
		assertEquals(c.getString(R.string.apply_succeed), toast());
		assertEquals(5324, shadowOf(c).getResultCode());

		// Flags 2 to 4 index these arrays at flag - 2, so flag 3 expects page 122 and the second
		// success text.
		int[] pages = { 112, 122, 124 };
		String[] success = { "阿里云创客登记已提交", "科协将尽快安排专家", "黑马客户登记已提交" };
		for (int flag = 2; flag <= 4; flag++) {
			ConsultingActivity f = consulting(flag);
			fillConsulting(f, "13912345678");
			click(f, R.id.consulting_commit_btn);
			// These flags set no result; the form closes and opens AnnouncementDetailsActivity
			// with a confirmation page.
			Intent it = next(f);
			assertTrue(f.isFinishing());
			assertEquals(AnnouncementDetailsActivity.class.getName(), it.getComponent().getClassName());
			assertEquals(pages[flag - 2], it.getIntExtra("flag", 0));
			assertEquals(f.getString(R.string.commit_successful), it.getStringExtra("title"));
			String page = loaded(start(AnnouncementDetailsActivity.class, it), R.id.announcement_details_webview);
			assertTrue(fetch(page).contains(success[flag - 2]));
		}
	}

	@Test
	public void aBracketIsTakenOnlyWhenConfirmedAndAnEmptyListOffersNone() throws Exception {
		loginAs(Help.enterprise);
		ConsultingActivity c = consulting(1);
		fillConsulting(c, "13912345678");
		waitFor(() -> {
			click(c, R.id.loan_money_text);
			return c.findViewById(R.id.picker_rel).getVisibility() == View.VISIBLE;
		});
		View wheel = c.findViewById(R.id.pickerscrlllview); // turned by one item, then closed
		long t = SystemClock.uptimeMillis();
		// A drag from y 100 up to 55 turns the wheel without confirming, so picker_close must
		// leave the field empty.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 55, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 55, 0));
		click(c, R.id.picker_close);
		assertEquals("", text(c, R.id.loan_money_text));
		click(c, R.id.consulting_commit_btn);
		assertEquals(c.getString(R.string.please_select_into_enter_enterprise2), toast());
		assertFalse(c.isFinishing());

		// The bracket route answers an empty list, so no bracket can be chosen.
		Server.Handler operating = server.on("api/common/operating",
				req -> new JSONObject().put("status", true).put("operatings", new JSONArray()));
		try {
			ConsultingActivity e = consulting(1);
			fillConsulting(e, "13912345678");
			assertEquals("", EventsJobsTest.choose(e, R.id.loan_money_text, false));
			// Clears earlier toasts so that the toast read after the click is the one the click
			// caused.
			ShadowToast.reset();
			click(e, R.id.consulting_commit_btn);
			assertEquals(e.getString(R.string.please_select_into_enter_enterprise2), toast());
		} finally {
			server.on("api/common/operating", operating);
		}
	}

	@Test
	public void aFailedBracketLoadIsLoadedAgain() throws Exception {
		Server.Handler operating = server.on("api/common/operating", req -> null); // the route answers 404
		try {
			ConsultingActivity c = consulting(1);
			View failure = c.findViewById(R.id.load_failure_layout);
			waitFor(() -> failure.getVisibility() == View.VISIBLE);
			// The route is restored before the retry, so the reload succeeds and the failure view
			// hides.
			server.on("api/common/operating", operating);
			click(c, R.id.load_afresh_btn);
			waitFor(() -> failure.getVisibility() == View.GONE);
			click(c, R.id.loan_money_text);
			assertEquals(View.VISIBLE, c.findViewById(R.id.picker_rel).getVisibility());
		} finally {
			server.on("api/common/operating", operating);
		}
	}

	@Test
	public void allianceMemberAndDevelopmentServicesPages() throws Exception {
		String page = loaded(start(EnterpriseParticularsActivity.class, new Intent().putExtra("id", "1")),
				R.id.enterprise_particulars_webview);
		assertEquals(MyURL.FINANCIAL_ENTERPRISE_ALLIANCE_PARTICULARS + "1", page);
		assertTrue(fetch(page).length() > 0);

		JoinDevelopmentServicesActivity j = start(JoinDevelopmentServicesActivity.class);
		page = loaded(j, R.id.join_development_services_webview);
		assertEquals(MyURL.RESEARCH_DETAILS + "1", page);
		assertTrue(fetch(page).contains("科技城产业技术研究院"));
		click(j, R.id.join_development_services_platform);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否打开外部浏览器？", shadowOf(d).getMessage().toString());
		// Confirming the dialog fires an ACTION_VIEW Intent for MyURL.SGST.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent it = next(j);
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals(MyURL.SGST, it.getDataString());
		click(j, R.id.join_development_services_lease_platform);
		it = next(j);
		assertEquals(InstrumentsLeasePlatformActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(j.getString(R.string.join_garden_science_lease_platform), it.getStringExtra("title"));
		assertEquals(1, it.getIntExtra("flag", 0));
	}

	// ---------- rules and error paths ----------

	@Test
	public void ratingNeedsAnEnterpriseAndEveryFieldAndAValidPhoneAndALiveSession() throws Exception {
		// Logged out, rating leads to login; logged in as a person it is refused with a toast and
		// nothing opens.
		SPFUtils.setLoginState(false);
		InstitutionDetailsActivity a = details("2", 1);
		click(a, R.id.institution_details_need_evaluation);
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		loginAs(Help.personage);
		click(a, R.id.institution_details_need_evaluation);
		assertEquals(a.getString(R.string.enterprise_user_evaluation), toast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// the enterprise endpoint does not take a person's session
		assertEquals(string(R.string.session_invalid), rate("agency", "agencyId", "2", "个人评价").getString("msg"));
		Activity all = start(InstitutionalEvaluationActivtiy.class, new Intent().putExtra("id", "2").putExtra("flag", 1));
		click(all, R.id.institutional_evaluate_post_btn);
		assertEquals(a.getString(R.string.enterprise_user_evaluation), toast());
		assertNull(shadowOf(all).getNextStartedActivity());

		loginAs(Help.enterprise);
		EvaluateActivity e = start(EvaluateActivity.class, new Intent().putExtra("id", "2").putExtra("flag", 1));
		// The rows pair by index with toasts, each breaking one rule: a reason of one space counts
		// as empty, and 1234567 fails the phone format.
		String[][] forms = { { "", "公司", "13912345678", "理由" }, { "周", "", "13912345678", "理由" },
				{ "周", "公司", "", "理由" }, { "周", "公司", "13912345678", " " }, { "周", "公司", "1234567", "理由" } };
		int[] toasts = { R.string.please_input_name, R.string.please_input_company_name, R.string.please_input_telephone,
				R.string.please_input_score_reasons, R.string.phone_number_format };
		for (int i = 0; i < forms.length; i++) {
			fill(e, forms[i][0], forms[i][1], forms[i][2], forms[i][3]);
			click(e, R.id.evaluate_commit_btn);
			assertEquals(e.getString(toasts[i]), toast());
		}
		// An unknown session sends the user to LoginActivity and clears the login state, while the
		// form stays open.
		SPFUtils.setSessId("expired");
		fill(e, "周", "公司", "13912345678", "理由");
		click(e, R.id.evaluate_commit_btn);
		assertEquals(LoginActivity.class.getName(), next(e).getComponent().getClassName());
		assertFalse(SPFUtils.getLoginState());
		assertFalse(e.isFinishing());
	}

	@Test
	public void aFollowUpNeedsAReasonAndOnesOwnRating() throws Exception {
		loginAs(Help.enterprise);
		AdditionalEvaluateActivity e = start(AdditionalEvaluateActivity.class,
				new Intent().putExtra("id", "1").putExtra("enterprise_id", "1").putExtra("flag", 1));
		click(e, R.id.apply_additional_commit_btn);
		assertEquals(e.getString(R.string.please_input_score_reasons), toast());
		((EditText) e.findViewById(R.id.additional_evaluate_reason_edit)).setText("不是我的评价");
		click(e, R.id.apply_additional_commit_btn);
		// Rating 1 is not this user's, so the server refuses the follow-up and the screen stays
		// open.
		waitFor(() -> e.getString(R.string.evaluate_failure).equals(toast()));
		assertFalse(e.isFinishing());
		JSONObject own = rate("agency", "agencyId", "3", "我的评价");
		// The newest rating of agency 3 is the one just posted, and its id is the parent for both
		// calls below.
		String id = call("api/common/rated/search", "agencyId", "3").getJSONArray("rateds").getJSONObject(0).getString("id");
		assertTrue(own.getBoolean("status"));
		// A follow-up must name the agency its parent belongs to: agency 1 is refused, agency 3
		// accepted.
		assertFalse(call("api/enterprise/rated/bolt", "session_id", SPFUtils.getSessId(), "parentId", id, "agencyId", "1",
				"content", "机构不对").getBoolean("status"));
		assertTrue(call("api/enterprise/rated/bolt", "session_id", SPFUtils.getSessId(), "parentId", id, "agencyId", "3",
				"content", "追加").getBoolean("status"));
	}

	@Test
	public void formsNeedEveryFieldAValidPhoneABracketAndALiveSession() throws Exception {
		loginAs(Help.enterprise);
		ConsultingActivity c = consulting(1);
		EditText[] edits = { edit(c, R.id.consulting_edit_content), edit(c, R.id.consulting_edit_name),
				edit(c, R.id.consulting_edit_contact), edit(c, R.id.consulting_edit_phone) };
		int[] toasts = { R.string.please_input_details_content, R.string.please_input_enterprise_name,
				R.string.please_input_the_contact, R.string.please_input_contact };
		// Each round refills the whole form and blanks one field with a space, so exactly one rule
		// is broken per click.
		for (int i = 0; i < 4; i++) {
			fillConsulting(c, "13912345678");
			edits[i].setText(" ");
			click(c, R.id.consulting_commit_btn);
			assertEquals(c.getString(toasts[i]), toast());
		}
		fillConsulting(c, "1391234");
		click(c, R.id.consulting_commit_btn);
		assertEquals(c.getString(R.string.phone_number_format), toast());
		fillConsulting(c, "13912345678");
		click(c, R.id.consulting_commit_btn);
		// With every field valid, only the missing bracket is left to refuse.
		assertEquals(c.getString(R.string.please_select_into_enter_enterprise2), toast());
		// the server wants a known bracket too
		assertFalse(call("api/enterprise/join_association", "session_id", SPFUtils.getSessId(), "content", "申请",
				"enterpriseName", "星辰科技", "telPhone", "13912345678", "contactor", "周", "operatingId", "9").getBoolean("status"));

		// flag 3 is submitted with an expired session, which must lead to LoginActivity and clear
		// the login state.
		ConsultingActivity f = consulting(3);
		SPFUtils.setSessId("expired");
		fillConsulting(f, "13912345678");
		click(f, R.id.consulting_commit_btn);
		assertEquals(LoginActivity.class.getName(), next(f).getComponent().getClassName());
		assertFalse(SPFUtils.getLoginState());

		loginAs(Help.personage);
		Activity g = start(GardenEnterpriseAssociationActivity.class, new Intent().putExtra("title", string(R.string.shanghai_science_service)));
		click(g, R.id.garden_enterprise_association_apply);
		assertEquals(g.getString(R.string.enterprise_user_apply), toast());
		assertNull(shadowOf(g).getNextStartedActivity());
		// The enterprise route also refuses a person's session by itself.
		assertEquals(string(R.string.session_invalid), call("api/enterprise/assoc_tech/reg", "session_id", SPFUtils.getSessId(),
				"content", "申请", "enterpriseName", "星辰科技", "telPhone", "13912345678", "name", "周").getString("msg"));
	}

	// ---------- helpers ----------

	private static InstitutionDetailsActivity details(String id, int flag) {
		return start(InstitutionDetailsActivity.class, new Intent().putExtra("id", id).putExtra("flag", flag));
	}

	/**
	 * Holds the answer of a server path until the test counts the returned latch down; its count drops from 2 to 1
	 * when the request has come. Then the path answers as before.
	 */
	private static CountDownLatch hold(String path) {
		// The handler parks the request thread on the latch for up to 30 seconds, then puts the
		// earlier handler back before delegating, so only the first request is held.
		CountDownLatch gate = new CountDownLatch(2);
		// A one-element array lets the lambda reach the handler that server.on returns only after
		// the lambda is built.
		Server.Handler[] was = { null };
		was[0] = server.on(path, req -> {
			gate.countDown();
			gate.await(30, TimeUnit.SECONDS);
			server.on(path, was[0]);
			return was[0].handle(req);
		});
		return gate;
	}

	/** Waits, without running the main looper, until the screen's handler holds a message of that kind. */
	private static void queued(Activity a, int what) throws Exception {
		// Reads the activity's private field handler by reflection; the loop only sleeps between
		// checks, so queued messages stay unprocessed.
		Handler h = ReflectionHelpers.getField(a, "handler");
		// Polls up to 1500 times at 20 ms, about 30 seconds; the assertion after the loop fails if
		// no such message ever arrives.
		for (int i = 0; i < 1500 && !h.hasMessages(what); i++) {
			Thread.sleep(20);
		}
		assertTrue(h.hasMessages(what));
	}

	private static ConsultingActivity consulting(int flag) {
		return start(ConsultingActivity.class, new Intent().putExtra("flag", flag).putExtra("title", "申请加入"));
	}

	/** Posts a rating of the logged-in user, as EvaluateActivity does. */
	private static JSONObject rate(String kind, String key, String id, String content) throws Exception {
		// agency ratings go to api/enterprise/rated and any other kind to
		// api/enterprise/rated_plantform, always with score 4.
		return call("api/enterprise/rated" + (kind.equals("agency") ? "" : "_plantform"), "session_id", SPFUtils.getSessId(),
				key, id, "name", "测试企业", "companyName", "测试公司", "telPhone", "13912345678", "score", "4",
				"isService", "true", "content", content);
	}

	/**
	 * Fills the four EvaluateActivity fields in one call, so a test can vary one field at a time.
	 */
	private static void fill(Activity e, String name, String firm, String phone, String reason) {
		edit(e, R.id.evaluate_name_edit).setText(name);
		edit(e, R.id.evaluate_firmname_edit).setText(firm);
		edit(e, R.id.evaluate_telephone_edit).setText(phone);
		edit(e, R.id.evaluate_reason).setText(reason);
	}

	/**
	 * Fills the ConsultingActivity form with valid text; only the phone is left for the caller to
	 * choose.
	 */
	private static void fillConsulting(Activity c, String phone) {
		edit(c, R.id.consulting_edit_content).setText("希望加入，共同发展");
		edit(c, R.id.consulting_edit_name).setText("星辰科技有限公司");
		edit(c, R.id.consulting_edit_contact).setText("周先生");
		edit(c, R.id.consulting_edit_phone).setText(phone);
	}

	private static EditText edit(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}


	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}


	/** The URL the screen's WebView loads, once it has one. */


	/** Scrolls the list to its end and pulls up: the screen asks for the next page. */
}
