/*
 * Drives the event screens end to end under Robolectric against the test server: listing,
 * filtering and paging events, their details, the enterprise enrolment form, the workstation
 * drawer, course forms, and what guests, persons, lost sessions and failed loads get. A test
 * starts a screen and polls with waitFor until a list or label reaches the expected state. It then
 * checks that state against the same server queried with call. Login state and the session id sit
 * in SPFUtils and carry over between steps, so each test sets them before starting screens. Tests
 * that swap a server handler put the saved one back in finally.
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
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import chjserver.Server;
import cn.com.ralnoren.framework.chj.JobTest;
import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.adapter.ActiveAdapter;
import cn.com.ralnoren.framework.chj.fragment.EventForeshowFragment;
import cn.com.ralnoren.framework.chj.fragment.EventShowFragment;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;

/**
 * The static helpers below read list rows as maps of strings and wrap the polling, filter and form
 * steps that several tests share, so each test reads as a path through the screens.
 */
public class EventsJobsTest extends JobTest {

	static Adapter adapter(ListView l) {
		// A list with header or footer views wraps its adapter in a HeaderViewListAdapter;
		// unwrapping gives the screen's own adapter, whose positions and items are the data rows
		// alone.
		Adapter a = l.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int rows(ListView l) {
		// Counts zero while no adapter is set, so a poll can begin before the first load has
		// arrived.
		return adapter(l) == null ? 0 : adapter(l).getCount();
	}

	@SuppressWarnings("unchecked")
	static String row(ListView l, int i, String key) {
		// Each item is taken as a Map from column name to string value; a missing key gives null,
		// and an item of another type throws ClassCastException.
		return ((Map<String, String>) adapter(l).getItem(i)).get(key);
	}

	/** The position of the row whose key holds the value, after waiting for it. */
	static int find(ListView l, String key, String value) throws Exception {
		// A one-slot array, since the lambda can only write through an effectively final
		// reference.
		final int[] at = { -1 };
		waitFor(() -> {
			// Every row is scanned on each poll without breaking, so when several rows hold the
			// value the last position wins.
			for (int i = 0; i < rows(l); i++) {
				if (value.equals(row(l, i, key))) {
					at[0] = i;
				}
			}
			// Stays -1 until a match shows up, which keeps waitFor polling.
			return at[0] >= 0;
		});
		return at[0];
	}

	static void waitRows(ListView l, int n) throws Exception {
		// The count must match exactly, so a list holding more than n rows keeps the wait going.
		waitFor(() -> rows(l) == n);
	}

	/** Pulls the list's layout down (refresh) or, at the list's end, up (next page), and waits out the delay. */



	/** Picks row pos of the popup list that the filter button opens (once its rows have arrived). */
	static void filter(Activity a, int button, int pos) throws Exception {
		// The button is clicked again on each poll until the application's latest popup differs
		// from the one seen just before the click, because the popup opens only once its rows have
		// arrived.
		waitFor(() -> {
			PopupWindow old = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			click(a, button);
			return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != old;
		});
		// The popup that just opened; its row is picked by position, passing the same number as
		// item id and no row view.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) p.getContentView().findViewById(R.id.popup_windows_screen_listview)).performItemClick(null, pos, pos);
	}

	static JSONObject detail(String id) throws Exception {
		// The server's own record of an event, the reference for the counts and field flags the
		// screens should show.
		return call("api/common/prep_stretch/detail", "stretchId", id);
	}

	/** Opens the details of the activity of that name from a list of activities. */
	static Intent open(Activity a, ListView l, String name) throws Exception {
		// Waits for the named row, clicks it and returns the intent that next reads off the list
		// screen.
		int i = find(l, "name", name);
		l.performItemClick(null, i, i);
		return next(a);
	}

	@Test
	public void upcomingActivitiesFilterByTimeAndTypePageAndOpenFromTheHomeMoreLink() throws Exception {
		// As a guest, the list is the public one.
		SPFUtils.setLoginState(false);
		ActiveActivity a = start(ActiveActivity.class);
		ListView l = (ListView) a.findViewById(R.id.active_listview);
		// The first page holds 10 rows.
		waitRows(l, 10);
		// With false the pull loads the next page, appending 2 rows for 12 in all; with true it
		// refreshes, and the list falls back to the first page's 10.
		pull(a.findViewById(R.id.active_refresh_view), false);
		waitRows(l, 12);
		pull(a.findViewById(R.id.active_refresh_view), true);
		waitRows(l, 10);
		assertEquals("园区企业数字化转型沙龙", row(l, 1, "name"));

		// Filter rows are picked by position; the trailing comments give the label at each
		// position.
		filter(a, R.id.active_time_screen_btn, 1); // 今天
		waitRows(l, 2);
		assertEquals("今天", text(a, R.id.active_time_screen_text));
		// The time field begins with a yyyy-MM-dd date, the format of LocalDate.toString, so the
		// prefix test checks the day.
		assertTrue(row(l, 0, "stretch_time").startsWith(LocalDate.now().toString()));
		filter(a, R.id.active_class_screen_btn, 2); // 金融活动
		assertEquals("金融活动", text(a, R.id.active_class_screen_text));
		// This time and type together leave no rows, which the screen shows with its empty image.
		waitFor(() -> a.findViewById(R.id.active_null_image).getVisibility() == View.VISIBLE);
		// The type filter stays set while the time changes: row 1 still carries the chosen type.
		filter(a, R.id.active_time_screen_btn, 3); // 近一周
		waitRows(l, 2);
		assertEquals("科技金融政策宣讲会", row(l, 0, "name"));
		assertEquals("金融活动", row(l, 1, "stretch_type"));
		filter(a, R.id.active_time_screen_btn, 2); // 明天
		filter(a, R.id.active_class_screen_btn, 0); // 全部活动
		// Two rows were already shown before this change, so a bare count would pass at once; the
		// first name pins the new result.
		waitFor(() -> rows(l) == 2 && "创新创业项目路演".equals(row(l, 0, "name")));

		HomeActivity home = start(HomeActivity.class);
		// The home screen's more link carries a preselected type into the list screen it opens.
		click(home, R.id.home_select_more_text_btn);
		ActiveActivity more = start(ActiveActivity.class, next(home));
		ListView ml = (ListView) more.findViewById(R.id.active_listview);
		waitRows(ml, 5);
		assertEquals("精选活动", text(more, R.id.active_class_screen_text));
		// Each of the 5 rows carries the preselected type.
		for (int i = 0; i < 5; i++) {
			assertEquals("精选活动", row(ml, i, "stretch_type"));
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aCardWithoutNameTimeOrCountShowsNoneOfTheCardBefore() throws Exception {
		ActiveActivity a = start(ActiveActivity.class);
		ListView l = (ListView) a.findViewById(R.id.active_listview);
		waitRows(l, 10);
		// Item 1's three text fields get the literal string "null".
		for (String k : new String[] { "name", "stretch_time", "enroll" }) {
			((Map<String, String>) adapter(l).getItem(1)).put(k, "null"); // how the server's empty fields read
		}
		// Rebinding a view that already shows card 0 checks that the adapter clears the old texts
		// rather than leaving card 0's values behind.
		View card = adapter(l).getView(1, adapter(l).getView(0, null, l), l); // card 0's view, recycled
		for (int id : new int[] { R.id.active_item_title, R.id.active_item_time, R.id.active_item_people }) {
			// Each of the three texts must come out empty, neither "null" nor card 0's text.
			assertEquals("", ((TextView) card.findViewById(id)).getText().toString());
		}
	}

	@Test
	public void detailsOfUpcomingAndPastActivitiesWithTheSignUpButtonState() throws Exception {
		SPFUtils.setLoginState(false);
		ActiveActivity a = start(ActiveActivity.class);
		Intent it = open(a, (ListView) a.findViewById(R.id.active_listview), "人工智能技术交流会");
		// The list opens upcoming events with flag 1.
		assertEquals(1, it.getIntExtra("flag", 0));
		ActiveDetailsActivity d = start(ActiveDetailsActivity.class, it);
		Button apply = (Button) d.findViewById(R.id.active_details_apply_btn);
		// The expected count comes from the server, so the label check follows the live data.
		int count = detail(it.getStringExtra("id")).getInt("enroll");
		// The details load asynchronously, so the label is polled.
		waitFor(() -> apply.getText().toString().equals("马上报名(" + count + "人报名)"));
		assertEquals("人工智能技术交流会", text(d, R.id.active_details_name));
		// Today's date followed by the 10:00 start the server holds.
		assertTrue(text(d, R.id.active_details_time).startsWith(LocalDate.now() + " 10:00"));
		assertEquals("创新中心一楼", text(d, R.id.active_details_address));
		assertEquals("科技城科协", text(d, R.id.active_details_class));
		// The description reaches the WebView as HTML through loadDataWithBaseURL, and the data
		// string passed there is compared.
		assertEquals("<p>人工智能应用案例交流。</p>",
				shadowOf((WebView) d.findViewById(R.id.active_details_content)).getLastLoadDataWithBaseURL().data);
		// The picture is set only after its download finishes, so it is polled.
		waitFor(() -> ((android.widget.ImageView) d.findViewById(R.id.active_details_image)).getDrawable() != null);
		// the past activities of the same type (科技活动), latest first
		ListView past = (ListView) d.findViewById(R.id.active_details_listview);
		waitRows(past, 2);
		assertEquals("智能制造论坛", row(past, 0, "title"));
		assertEquals("科技创新大赛颁奖典礼", row(past, 1, "title"));

		past.performItemClick(null, 0, 0);
		// A past row opens details in which sign-up is shut: the button shows a fixed label,
		// ignores clicks, and the past list is hidden.
		ActiveDetailsActivity old = start(ActiveDetailsActivity.class, next(d));
		waitFor(() -> text(old, R.id.active_details_name).equals("智能制造论坛"));
		assertEquals("我要报名", text(old, R.id.active_details_apply_btn));
		assertFalse(old.findViewById(R.id.active_details_apply_btn).isClickable());
		assertEquals(View.GONE, old.findViewById(R.id.active_details_listview).getVisibility());

		// an enterprise sees the sign-up of a closed activity as ended
		loginAs(Help.enterprise);
		// Opened straight by intent with the extras the list would pass: id 12 and flag 1.
		ActiveDetailsActivity closed = start(ActiveDetailsActivity.class, new Intent().putExtra("id", "12").putExtra("flag", 1));
		waitFor(() -> text(closed, R.id.active_details_apply_btn).equals("报名已截止"));
		assertFalse(closed.findViewById(R.id.active_details_apply_btn).isClickable());
	}

	/** Opens a picker of the enrolment form (once its options arrived) and confirms the wheel's pick. */
	static String choose(Activity f, int field, boolean turn) throws Exception {
		// The picker overlay shared by the form's select fields.
		View picker = f.findViewById(R.id.picker_rel);
		// The field is clicked again on each poll until the picker shows, as it opens only once
		// the field's options have loaded.
		waitFor(() -> {
			click(f, field);
			return picker.getVisibility() == View.VISIBLE;
		});
		if (turn) { // drags the wheel up by one item: the next option comes to the middle
			View wheel = f.findViewById(R.id.pickerscrlllview);
			// One gesture on the wheel: down at y 100, move to y 55, up at y 55, 10 ms apart, so
			// the wheel is dragged 45 pixels upward.
			long t = SystemClock.uptimeMillis();
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 55, 0));
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 55, 0));
		}
		// Confirming takes the option in the middle and hides the picker.
		click(f, R.id.picker_yes);
		assertEquals(View.GONE, picker.getVisibility());
		// The field then shows the chosen option's name, or nothing when the picker had no
		// options.
		return text(f, field);
	}

	/** Submits the enrolment form and waits for its answer. */
	static void submit(Activity f, String toast) throws Exception {
		// Clearing old toasts means toast() can only match one raised by this submit.
		ShadowToast.reset();
		click(f, R.id.active_apply_commit_btn);
		// The expected text is the receiver of equals, so the check does not depend on what
		// toast() returns before a toast appears.
		waitFor(() -> toast.equals(toast()));
	}

	@Test
	public void enrolAsAnEnterpriseFromTheDetailsAndFromACardButton() throws Exception {
		// The phone that loginAs returns goes into the form's phone field.
		String phone = loginAs(Help.enterprise);
		// The count before enrolling, for comparison at the end.
		int count = detail("1").getInt("enroll");
		ActiveDetailsActivity d = start(ActiveDetailsActivity.class, new Intent().putExtra("id", "1").putExtra("flag", 1));
		waitFor(() -> text(d, R.id.active_details_apply_btn).equals("马上报名(" + count + "人报名)"));
		click(d, R.id.active_details_apply_btn);
		Intent it = next(d);
		// The sign-up button opens the enrolment form.
		assertEquals(ActiveApplyActivity.class.getName(), it.getComponent().getClassName());
		ActiveApplyActivity f = start(ActiveApplyActivity.class, it);
		// the fields activity 1 asks for, and no others
		int[] shown = { R.id.active_apply_edit_firmname_edit, R.id.active_apply_contacts_edit, R.id.active_apply_phone_edit,
				R.id.active_apply_nature_text, R.id.active_apply_operating_text, R.id.active_apply_devmoney_text,
				R.id.active_apply_developer_text, R.id.active_apply_exporting_text, R.id.active_apply_people_edit };
		// The nine fields event 1 asks for are visible.
		for (int id : shown) {
			assertEquals(View.VISIBLE, f.findViewById(id).getVisibility());
		}
		// The county field stays hidden because event 1 does not ask for it.
		assertEquals(View.GONE, f.findViewById(R.id.active_apply_county_edit).getVisibility());
		type(f, R.id.active_apply_edit_firmname_edit, "星河科技有限公司");
		type(f, R.id.active_apply_contacts_edit, "张三");
		type(f, R.id.active_apply_phone_edit, phone);
		type(f, R.id.active_apply_people_edit, "35");
		String[] ids = new String[5];
		int[] fields = { R.id.active_apply_nature_text, R.id.active_apply_operating_text, R.id.active_apply_devmoney_text,
				R.id.active_apply_developer_text, R.id.active_apply_exporting_text };
		// Pairs of endpoint suffix and JSON array key; dev_money uses the same name for both.
		String[][] lists = { { "nature", "natures" }, { "operating", "operatings" }, { "dev_money", "dev_money" },
				{ "developer", "developers" }, { "exporting", "exportings" } };
		for (int k = 0; k < 5; k++) { // the first option, or the second one by turning the wheel
			JSONArray options = call("api/common/" + lists[k][0]).getJSONArray(lists[k][1]);
			// Left untouched, the wheel gives option 0.
			assertEquals(options.getJSONObject(0).getString("name"), choose(f, fields[k], false));
			// Fields 0 and 1 are picked again with one turn, so they end on option 1: for k 0 the
			// kept id is that of natures[1], for k 2 that of dev_money[0].
			if (k < 2) {
				assertEquals(options.getJSONObject(1).getString("name"), choose(f, fields[k], true));
			}
			ids[k] = options.getJSONObject(k < 2 ? 1 : 0).getString("id");
		}
		submit(f, "提交成功");
		// On success the form finishes with result code 5219.
		assertTrue(f.isFinishing());
		assertEquals(5219, shadowOf(f).getResultCode());
		// The first enrolment the server lists for this session.
		JSONObject e = call("api/enterprise/enroll_stretch/list", "session_id", SPFUtils.getSessId()).getJSONArray("enrolls").getJSONObject(0);
		// The fields are joined with | so one assertion compares them all and shows every value on
		// failure.
		assertEquals("1|星河科技有限公司|张三|35", e.getString("stretch_id") + "|" + e.getString("enterriseName") + "|"
				+ e.getString("contactor") + "|" + e.getString("people"));
		// The option ids as stored, in the order of the five fields.
		assertEquals(String.join("|", ids), e.getString("natureId") + "|" + e.getString("operatingId") + "|"
				+ e.getString("devMoneyId") + "|" + e.getString("developerId") + "|" + e.getString("exportingId"));
		// back on the details: the count rose and this enterprise is enrolled
		shadowOf(d).receiveResult(it, 5219, null);
		// Once enrolled, the button shows the same ended label a closed event shows.
		waitFor(() -> text(d, R.id.active_details_apply_btn).equals("报名已截止"));
		// The server's count rose by exactly one.
		assertEquals(count + 1, detail("1").getInt("enroll"));

		// a card's quick button: the form asks for activity 2's three fields
		loginAs(Help.enterprise);
		ActiveActivity a = start(ActiveActivity.class);
		ListView l = (ListView) a.findViewById(R.id.active_listview);
		int i = find(l, "name", "创新创业项目路演");
		// After this login the card still reads not enrolled.
		assertEquals("false", row(l, i, "enrol_status"));
		// A card built by the adapter for that position, so its button can be clicked directly.
		View card = adapter(l).getView(i, null, l);
		card.findViewById(R.id.active_item_apply_btn).performClick();
		it = next(a);
		// The card's intent carries the event's field flags: the contact is asked for, the nature
		// is not.
		assertTrue(it.getBooleanExtra("isContactor", false));
		assertFalse(it.getBooleanExtra("isNature", true));
		f = start(ActiveApplyActivity.class, it);
		type(f, R.id.active_apply_edit_firmname_edit, "云帆网络");
		type(f, R.id.active_apply_contacts_edit, "李四");
		type(f, R.id.active_apply_phone_edit, newPhone());
		submit(f, "提交成功");
		// The same result code delivered to the list, which then reloads.
		shadowOf(a).receiveResult(it, 5219, null);
		// The position is found anew on each poll, since the reload replaces the rows.
		waitFor(() -> "true".equals(row(l, find(l, "name", "创新创业项目路演"), "enrol_status")));
		card = adapter(l).getView(find(l, "name", "创新创业项目路演"), null, l);
		assertEquals("报名已截止", ((Button) card.findViewById(R.id.active_item_apply_btn)).getText().toString());
	}

	@Test
	public void aSignUpReloadsThePastActivitiesFromTheirFirstPage() throws Exception {
		// The slot lets the wrapper lambda reach the handler that server.on returns while
		// installing the wrapper.
		Server.Handler[] old = { null };
		old[0] = server.on("api/common/old_stretch", req -> {
			req.params.put("pageSize", "1"); // one past activity a page
			// The saved handler then answers the rewritten request.
			return old[0].handle(req);
		});
		try {
			loginAs(Help.enterprise);
			ActiveDetailsActivity d = start(ActiveDetailsActivity.class, new Intent().putExtra("id", "4").putExtra("flag", 1));
			ListView past = (ListView) d.findViewById(R.id.active_details_listview);
			waitRows(past, 1);
			ScrollView scroll = (ScrollView) d.findViewById(R.id.active_details_scrollview);
			// Scrolls to the bottom of the content, taken as the child's measured height.
			scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
			// A synthetic ACTION_UP on the scroll view at its bottom asks for the next page of
			// past events.
			d.onTouch(scroll, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			// The second one-row page is appended.
			waitRows(past, 2);
			click(d, R.id.active_details_apply_btn);
			// A sign-up result reloads past events from page one, so one row remains.
			shadowOf(d).receiveResult(next(d), 5219, null);
			waitRows(past, 1);
			assertEquals("智能制造论坛", row(past, 0, "title"));
		} finally {
			server.on("api/common/old_stretch", old[0]);
		}
	}

	@Test
	public void twoQuickCardTapsOpenEachFormWithItsOwnFields() throws Exception {
		loginAs(Help.enterprise);
		ActiveActivity a = start(ActiveActivity.class);
		ListView l = (ListView) a.findViewById(R.id.active_listview);
		// The rows of events 1 and 2.
		int[] at = { find(l, "id", "1"), find(l, "id", "2") };
		for (int i : at) {
			// Each quick button starts its own background request.
			adapter(l).getView(i, null, l).findViewById(R.id.active_item_apply_btn).performClick();
		}
		// both answers are in before the screen reads either
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().startsWith(ActiveAdapter.class.getName()))) {
			Thread.sleep(20);
		}
		// Runs what those threads posted to the main looper, so both forms get started.
		idle();
		String ids = "";
		for (int n = 0; n < 2; n++) {
			// Started intents come out one at a time in start order.
			Intent it = shadowOf(a).getNextStartedActivity();
			JSONObject d = detail(it.getStringExtra("id"));
			for (String k : new String[] { "isNature", "isContactor", "isOperating", "isPeople", "isTelPhone" }) {
				// The default is the opposite of the server's flag, so a missing extra fails as
				// well; k names the flag in the failure message.
				assertEquals(k, d.optBoolean(k), it.getBooleanExtra(k, !d.optBoolean(k)));
			}
			ids += it.getStringExtra("id");
		}
		// The answers may arrive in either order, but each form must belong to its own event.
		assertTrue(ids.equals("12") || ids.equals("21"));
	}

	@Test
	public void deleteMyEnrolmentFromMyActivities() throws Exception {
		loginAs(Help.enterprise);
		int count = detail("4").getInt("enroll");
		// Enrols directly through the server so the personal list holds one event.
		assertTrue(call("api/enterprise/enroll_stretch", "session_id", SPFUtils.getSessId(), "prepStretchId", "4",
				"enterriseName", "星河科技", "telPhone", newPhone()).getBoolean("status"));
		MyEventlActivity my = start(MyEventlActivity.class);
		ListView l = (ListView) my.findViewById(R.id.my_join_eventl_listview);
		waitRows(l, 1);
		View card = adapter(l).getView(0, null, l);
		// The card label shows the count including this enrolment.
		assertEquals("活动报名中·人数" + (count + 1) + "人", ((TextView) card.findViewById(R.id.active_item_people)).getText().toString());
		l.performItemClick(null, 0, 0);
		ActiveDetailsActivity d = start(ActiveDetailsActivity.class, next(my));
		waitFor(() -> text(d, R.id.active_details_name).equals("人工智能技术交流会"));
		click(d, R.id.active_details_clear_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick(); // 删除
		waitFor(() -> "删除成功".equals(toast()));
		assertTrue(d.isFinishing());
		// After deleting, the details finish with result code 6542.
		assertEquals(6542, shadowOf(d).getResultCode());
		// The enrolment is gone and the event's count is back where it began.
		assertEquals(0, call("api/enterprise/enroll_stretch/list", "session_id", SPFUtils.getSessId()).getJSONArray("enrolls").length());
		assertEquals(count, detail("4").getInt("enroll"));
	}

	/** The list of the pager's page i (both pages show the same layout). */
	static ListView page(Activity a, int pager, int i) {
		// The pager's i-th child, its list found by the layout id both pages share; the pager must
		// already hold that child.
		return (ListView) ((ViewGroup) a.findViewById(pager)).getChildAt(i).findViewById(R.id.common_refresh_listview);
	}

	@Test
	public void scienceAndFinanceActivitiesFromTheirTabs() throws Exception {
		HomeActivity home = start(HomeActivity.class);
		// The second tab shows the science grid; its first cell opens upcoming science events.
		click(home, R.id.home_radio2);
		android.widget.GridView g = (android.widget.GridView) home.findViewById(R.id.science_gridview);
		g.performItemClick(null, 0, 0);
		ScienceUpcomingEventsActivity sc = start(ScienceUpcomingEventsActivity.class, next(home));
		ListView l = (ListView) sc.findViewById(R.id.science_upcoming_events_listview);
		waitRows(l, 4); // the upcoming 科技活动, soonest first
		assertEquals("人工智能技术交流会", row(l, 0, "name"));
		assertEquals("科技企业孵化器开放日", row(l, 3, "name"));
		l.performItemClick(null, 1, 1);
		// Row 1 opens event 5.
		assertEquals("5", next(sc).getStringExtra("id"));

		click(home, R.id.home_radio3);
		click(home, R.id.financeial_event);
		FinanciaEventlActivity f = start(FinanciaEventlActivity.class, next(home));
		// Page 0 holds upcoming finance events, page 1 past ones.
		ListView upcoming = page(f, R.id.financia_eventl_viewpager, 0), past = page(f, R.id.financia_eventl_viewpager, 1);
		waitRows(upcoming, 3);
		waitRows(past, 1);
		assertEquals("科技金融政策宣讲会", row(upcoming, 0, "name"));
		assertEquals("小微企业融资对接会", row(past, 0, "name"));
		click(f, R.id.financia_eventl_service);
		past.performItemClick(null, 0, 0);
		Intent it = next(f);
		assertEquals("15", it.getStringExtra("id"));
		// The past event opens with id 15 and an over extra of 3.
		assertEquals(3, it.getIntExtra("over", 0));
	}


	@Test
	public void activityListsShowReloadWhenTheirLoadFailsAndClosingThemDuringAPullFailsNothing() throws Exception {
		failThenReload(ScienceUpcomingEventsActivity.class, null, "api/common/prep_stretch",
				R.id.cience_upcoming_events_refresh_view, R.id.science_upcoming_events_null_imageview);
		leaveDuringPull(ScienceUpcomingEventsActivity.class, null, R.id.cience_upcoming_events_refresh_view, true);
		leaveDuringPull(ActiveActivity.class, null, R.id.active_refresh_view, false);
		leaveDuringPull(FinanciaEventlActivity.class, null, R.id.common_refresh_listview_view, true);
		// StationActivity is only opened and left, with flag 1.
		leave(StationActivity.class, new Intent().putExtra("flag", 1));
	}

	@Test
	public void financeActivitiesListAgainInANewView() throws Exception {
		FinanciaEventlActivity a = start(FinanciaEventlActivity.class);
		Class<?>[] types = { EventForeshowFragment.class, EventShowFragment.class };
		String[] first = { "科技金融政策宣讲会", "小微企业融资对接会" };
		for (int i = 0; i < 2; i++) {
			// The fragment of that type that the activity hosts.
			Fragment f = fragment(a, types[i]);
			ListView l = (ListView) f.getView().findViewById(R.id.common_refresh_listview);
			waitFor(() -> rows(l) > 0);
			// newView rebuilds the fragment's view, so the list must be looked up again and fill
			// from the server anew.
			newView(f);
			ListView again = (ListView) f.getView().findViewById(R.id.common_refresh_listview);
			waitFor(() -> rows(again) > 0);
			// The first row is the same event as before the rebuild.
			assertEquals(first[i], row(again, 0, "name"));
		}
	}

	@Test
	public void makerSchoolButtonsOpenAliCloudDarkHorseAndTheTwoPages() throws Exception {
		MakerActivity m = start(MakerActivity.class);
		click(m, R.id.maker_alicloud_btn);
		assertEquals(AliCloudActivity.class.getName(), next(m).getComponent().getClassName());
		click(m, R.id.maker_road_show_btn);
		assertEquals(DarkHorseActivity.class.getName(), next(m).getComponent().getClassName());
		int[] buttons = { R.id.maker_college_btn, R.id.maker_open_day_btn };
		String[] pages = { "h5/common/black_horse/detail?id=1", "h5/common/black_horse_sports/detail?id=1" };
		String[] words = { "黑马学院", "黑马城市运动会" };
		for (int i = 0; i < 2; i++) {
			click(m, buttons[i]);
			AnnouncementDetailsActivity a = start(AnnouncementDetailsActivity.class, next(m));
			assertEquals(words[i], text(a, R.id.announcement_details_title_text));
			String url = shadowOf((WebView) a.findViewById(R.id.announcement_details_webview)).getLastLoadedUrl();
			// The expected address is built by url from the path, and the fetched page must name
			// the same title.
			assertEquals(url(pages[i]), url);
			assertTrue(fetch(url).contains(words[i]));
		}
	}

	static int free(String site) throws Exception {
		// The free stations at a site, as counted by the server.
		return call("api/common/" + site + "/isBookCount").getInt("count");
	}

	/** The station tab and the sign-up tab of the dark-horse or Ali screen, for an enterprise. */
	static void stationAndSignUpTabs(Activity a, int station, int stationPage, int signUp, String site, String page,
			int flag) throws Exception {
		// The label is polled until it shows the server's free count.
		waitFor(() -> text(a, station).equals("申请工位(剩余工位" + free(site) + ")"));
		String url = shadowOf((WebView) a.findViewById(stationPage)).getLastLoadedUrl();
		// Flag 1 loads station page id 1, flag 2 id 2.
		assertEquals(url("h5/common/work_place_info/detail?id=" + (flag == 1 ? 1 : 2)), url);
		assertTrue(fetch(url).contains(flag == 1 ? "黑马创业工位" : "阿里云创客工位"));
		click(a, station);
		Intent it = next(a);
		assertEquals(StationActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(flag, it.getIntExtra("flag", 0));
		// Both screens show their sign-up page in a view with the same id.
		url = shadowOf((WebView) a.findViewById(R.id.ali_accept_webview)).getLastLoadedUrl();
		assertEquals(url(page), url);
		assertTrue(fetch(url).contains(flag == 1 ? "黑马客户" : "阿里云创客"));
		click(a, signUp);
		it = next(a);
		assertEquals(ConsultingActivity.class.getName(), it.getComponent().getClassName());
		// Flag 1 opens the consulting form with flag 4, flag 2 with flag 2.
		assertEquals(flag == 1 ? 4 : 2, it.getIntExtra("flag", 0));
		assertEquals("申请加入", text(start(ConsultingActivity.class, it), R.id.consulting_title_text));
	}

	@Test
	public void darkHorseShowsItsFreeStationsAndItsCustomerSignUp() throws Exception {
		loginAs(Help.enterprise);
		stationAndSignUpTabs(start(DarkHorseActivity.class), R.id.dark_station_apply_btn, R.id.dark_station_webview,
				R.id.ali_accept_apply_join_btn, "work_place", "h5/common/bh_customer/detail?id=1", 1);
	}

	@Test
	public void aliCloudShowsItsFreeStationsAndItsPlanSignUp() throws Exception {
		loginAs(Help.enterprise);
		stationAndSignUpTabs(start(AliCloudActivity.class), R.id.ali_station_apply_btn, R.id.ali_station_webview,
				R.id.ali_accept_apply_join_btn, "ali_work_place", "h5/common/ali/detail?id=1", 2);
	}

	/** Opens the station drawer (flag 1: dark horse, 2: Ali), picks the first two free stations and confirms. */
	static Intent pickStations(int flag, StringBuilder names) throws Exception {
		StationActivity st = start(StationActivity.class, new Intent().putExtra("flag", flag));
		ListView l = (ListView) st.findViewById(R.id.station_drawer_listview);
		// Flag 1 lists 8 stations, flag 2 lists 6.
		waitFor(() -> rows(l) == (flag == 1 ? 8 : 6));
		click(st, R.id.station_screen);
		DrawerLayout drawer = (DrawerLayout) st.findViewById(R.id.station_drawer_layout);
		for (int i = 0; i < 20; i++) { // the drawer slides in on the frames that Robolectric does not draw
			// Twenty steps of 50 ms move the main looper one second in all; computeScroll lets the
			// drawer advance its slide on each step.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
		click(st, R.id.station_drawer_confirm_btn);
		// Confirming with nothing picked is refused with a toast.
		assertEquals("请选择工位号", toast());
		StringBuilder ids = new StringBuilder();
		int picked = 0;
		for (int i = 0; i < rows(l); i++) {
			// A fresh row view per position, built by the adapter.
			View r = adapter(l).getView(i, null, l);
			// Free means enabled and not booked.
			boolean free = "true".equals(row(l, i, "isEnabled")) && "false".equals(row(l, i, "isBook"));
			// The mark text shows on rows that cannot be picked and hides on free ones.
			assertEquals(free ? View.GONE : View.VISIBLE, r.findViewById(R.id.drawer_select_item_text).getVisibility());
			assertEquals(free, r.performClick()); // only free, enabled stations can be picked
			// Only the first two free rows stay picked: picked++ runs only for free rows, since &&
			// stops before it otherwise; picked 0 and 1 pass, while a third free row sees 2 and is
			// clicked again to unpick it.
			if (free && picked++ < 2) {
				// Ids and names each end with a comma, as in "3,5,".
				ids.append(row(l, i, "id")).append(",");
				names.append(row(l, i, "name")).append(",");
			} else if (free) {
				r.performClick(); // picked again: unpicked
			}
		}
		click(st, R.id.station_drawer_confirm_btn);
		Intent it = next(st);
		assertEquals("申请工位", it.getStringExtra("title"));
		// The intent carries exactly those lists, trailing comma included.
		assertEquals(ids.toString(), it.getStringExtra("id"));
		assertEquals(names.toString(), it.getStringExtra("name"));
		assertEquals(flag, it.getIntExtra("flag", 0));
		return it;
	}

	@Test
	public void chooseWorkstationsInTheDrawer() throws Exception {
		loginAs(Help.enterprise);
		pickStations(1, new StringBuilder());
	}

	/** Fills the station / course form and submits it; gives the success page it opens. */
	static AnnouncementDetailsActivity applyCourse(Intent form, int flag, String title) throws Exception {
		// The form opened from the drawer or course intent; its four fields get valid values.
		ApplyCourseActivity f = start(ApplyCourseActivity.class, form);
		type(f, R.id.apply_course_edit_name, "星河科技有限公司");
		type(f, R.id.apply_course_edit_contacts, "张三");
		type(f, R.id.apply_course_edit_phone, newPhone());
		type(f, R.id.apply_course_edit_email, "zhang@xinghe.cn");
		click(f, R.id.apply_course_commit_btn);
		// Submitting opens the success screen, whose flag and title are checked before it starts.
		Intent it = next(f);
		assertEquals(flag, it.getIntExtra("flag", 0));
		assertEquals(title, it.getStringExtra("title"));
		return start(AnnouncementDetailsActivity.class, it);
	}

	/** The page the success screen shows, after checking its address. */
	static String successPage(AnnouncementDetailsActivity a, String path) throws Exception {
		String url = shadowOf((WebView) a.findViewById(R.id.announcement_details_webview)).getLastLoadedUrl();
		// The address must start with the success path and not end with id=0; the url serves as
		// the failure message.
		assertTrue(url, url.startsWith(url(path)) && !url.endsWith("id=0"));
		// The page text, for the caller to search.
		return fetch(url);
	}

	@Test
	public void applyForWorkstationsBooksThem() throws Exception {
		String[][] sites = { { "work_place", "h5/common/work_place_reg/success?id=" },
				{ "ali_work_place", "h5/common/ali_work_place_reg/success?id=" } };
		for (int flag = 1; flag <= 2; flag++) { // an enterprise at the dark horse, a person at the Ali cloud
			loginAs(flag == 1 ? Help.enterprise : Help.personage);
			String site = sites[flag - 1][0];
			// The free count before booking.
			int free = free(site);
			StringBuilder names = new StringBuilder();
			Intent form = pickStations(flag, names);
			String[] picked = names.toString().split(",");
			ApplyCourseActivity f = start(ApplyCourseActivity.class, form);
			// The form names both picked stations, joined by 、.
			assertEquals("当前选择工位号：" + picked[0] + "、" + picked[1], text(f, R.id.apply_course_select_number_text));
			// The success flag is 102 for flag 1 and 108 for flag 2.
			AnnouncementDetailsActivity ok = applyCourse(form, flag == 1 ? 102 : 108, "申请成功");
			assertTrue(successPage(ok, sites[flag - 1][1]).contains(picked[0] + "、" + picked[1]));
			// Exactly two stations left the free count.
			assertEquals(free - 2, free(site));
			JSONArray all = call("api/common/" + site).getJSONArray(site + "s");
			for (int i = 0; i < all.length(); i++) {
				// Wrapping in commas matches whole names only: names "A,B," become ",A,B,", which
				// holds ",A," but not ",A1,".
				if (("," + names).contains("," + all.getJSONObject(i).getString("name") + ",")) {
					assertTrue(all.getJSONObject(i).getBoolean("isBook"));
				}
			}
		}
	}

	@Test
	public void joinACourseListsItInMyCourses() throws Exception {
		loginAs(Help.personage);
		// The first course the server lists.
		JSONObject lesson = call("api/common/lesson").getJSONArray("lessones").getJSONObject(0);
		ExpertsDetailsActivity e = start(ExpertsDetailsActivity.class, new Intent().putExtra("id", lesson.getString("id"))
				.putExtra("title", RuntimeEnvironment.getApplication().getString(R.string.course_details)));
		click(e, R.id.experts_details_apply);
		Intent form = next(e);
		// A course form has no station label.
		assertEquals(View.GONE, start(ApplyCourseActivity.class, form).findViewById(R.id.apply_course_select_number_text).getVisibility());
		// The course success flag is 101.
		AnnouncementDetailsActivity ok = applyCourse(form, 101, "提交成功");
		// The success page names the course.
		assertTrue(successPage(ok, "h5/common/lesson/success?id=").contains(lesson.getString("name")));
		MyCourseActivity my = start(MyCourseActivity.class);
		ListView l = (ListView) my.findViewById(R.id.my_course_listview);
		waitRows(l, 1);
		assertEquals(lesson.getString("name"), row(l, 0, "name"));
	}


	/** Clicks the view and expects that toast. */
	static void refused(Activity a, View v, int toast) throws Exception {
		// Clears old toasts so only the one from this click can match.
		ShadowToast.reset();
		v.performClick();
		// string turns the resource id into its text.
		waitFor(() -> string(toast).equals(toast()));
	}

	@Test
	public void enrolmentIsForEnterprisesWithTheAskedFieldsAndAnOpenActivity() throws Exception {
		for (String nature : new String[] { null, Help.personage }) { // a guest logs in, a person is refused
			if (nature == null) {
				SPFUtils.setLoginState(false);
			} else {
				loginAs(nature);
			}
			// Details and list both show event 2.
			ActiveDetailsActivity d = start(ActiveDetailsActivity.class, new Intent().putExtra("id", "2").putExtra("flag", 1));
			ActiveActivity a = start(ActiveActivity.class);
			ListView l = (ListView) a.findViewById(R.id.active_listview);
			int at = find(l, "id", "2");
			// The quick button of a freshly built card.
			View card = adapter(l).getView(at, null, l).findViewById(R.id.active_item_apply_btn);
			if (nature == null) {
				click(d, R.id.active_details_apply_btn);
				// A guest is sent to login from both buttons.
				assertEquals(LoginActivity.class.getName(), next(d).getComponent().getClassName());
				card.performClick();
				assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
			} else {
				// A person is refused by both with the enterprise-only message.
				refused(d, d.findViewById(R.id.active_details_apply_btn), R.string.enterprise_user_sign);
				refused(a, card, R.string.enterprise_user_sign);
				// The refusals start nothing.
				assertNull(shadowOf(a).getNextStartedActivity());
			}
		}

		loginAs(Help.enterprise);
		Intent it = new Intent().putExtra("id", "1");
		// The nine field flags are set, so the form asks for all of them.
		for (String k : new String[] { "iEenterriseName", "isContactor", "isTelPhone", "isNature", "isOperating",
				"isDev_money", "isDeveloper", "isExporting", "isPeople" }) {
			it.putExtra(k, true);
		}
		ActiveApplyActivity f = start(ActiveApplyActivity.class, it);
		View commit = f.findViewById(R.id.active_apply_commit_btn);
		// Each refusal names the first field still missing; filling it exposes the next, in this
		// order.
		refused(f, commit, R.string.please_input_enterprise_name);
		type(f, R.id.active_apply_edit_firmname_edit, "星河科技");
		refused(f, commit, R.string.please_input_the_contact);
		type(f, R.id.active_apply_contacts_edit, "张三");
		refused(f, commit, R.string.please_input_contact);
		type(f, R.id.active_apply_phone_edit, "12345");
		// The short phone number passes these steps; its format is checked only after the other
		// fields are filled.
		refused(f, commit, R.string.please_select_into_enter_enterprise1);
		choose(f, R.id.active_apply_nature_text, false);
		refused(f, commit, R.string.please_input_into_enter_enterprise2);
		type(f, R.id.active_apply_people_edit, "20");
		refused(f, commit, R.string.please_select_into_enter_enterprise2);
		for (int field : new int[] { R.id.active_apply_operating_text, R.id.active_apply_devmoney_text,
				R.id.active_apply_developer_text, R.id.active_apply_exporting_text }) {
			choose(f, field, false);
		}
		refused(f, commit, R.string.phone_number_format);
		// A refused form stays open.
		assertFalse(f.isFinishing());

		// the server refuses a closed activity
		f = start(ActiveApplyActivity.class, new Intent().putExtra("id", "12").putExtra("iEenterriseName", true)
				.putExtra("isTelPhone", true));
		type(f, R.id.active_apply_edit_firmname_edit, "星河科技");
		type(f, R.id.active_apply_phone_edit, newPhone());
		submit(f, "提交失败");
		assertFalse(f.isFinishing());
		// The count of 50 is unchanged.
		assertEquals(50, detail("12").getInt("enroll"));
	}

	@Test
	public void aSelectorWithoutOptionsOpensEmptyAndPicksNothingAndOptionsThatFailToLoadShowReload() throws Exception {
		Intent it = new Intent().putExtra("id", "1").putExtra("isNature", true);
		// A handler that answers null makes the option load fail; the previous handler is kept to
		// restore.
		Server.Handler natures = server.on("api/common/nature", req -> null);
		ActiveApplyActivity failed;
		try {
			// g is an effectively final alias for the lambda; failed outlives the try for the
			// reload below.
			ActiveApplyActivity g = failed = start(ActiveApplyActivity.class, it);
			waitFor(() -> g.findViewById(R.id.load_failure_layout).getVisibility() == View.VISIBLE);
			// The options now load as an empty list.
			server.on("api/common/nature", req -> new JSONObject().put("status", true).put("natures", new JSONArray()));
			ActiveApplyActivity f = start(ActiveApplyActivity.class, it);
			// An empty picker confirms nothing, so the field stays empty.
			assertEquals("", choose(f, R.id.active_apply_nature_text, false));
			// The empty field still counts as unselected.
			refused(f, f.findViewById(R.id.active_apply_commit_btn), R.string.please_select_into_enter_enterprise1);
		} finally {
			server.on("api/common/nature", natures);
		}
		// With the saved handler back, the reload button fetches the options.
		click(failed, R.id.load_afresh_btn);
		assertFalse(choose(failed, R.id.active_apply_nature_text, false).isEmpty());
		// The failure layout hides once they arrive.
		assertEquals(View.GONE, failed.findViewById(R.id.load_failure_layout).getVisibility());
	}

	@Test
	public void aLostSessionSendsTheEnterpriseToLogIn() throws Exception {
		loginAs(Help.enterprise);
		// A session id the server does not know.
		SPFUtils.setSessId("lost");
		// the list falls back to the public one
		ActiveActivity a = start(ActiveActivity.class);
		ListView l = (ListView) a.findViewById(R.id.active_listview);
		waitRows(l, 10);
		// The public list carries an empty enrol status.
		assertEquals("", row(l, 0, "enrol_status")); // the public list has none

		ActiveDetailsActivity d = start(ActiveDetailsActivity.class, new Intent().putExtra("id", "3").putExtra("flag", 1));
		// The details send the enterprise to login, show the session failure toast and log out.
		assertEquals(LoginActivity.class.getName(), next(d).getComponent().getClassName());
		assertEquals(string(R.string.user_info_failure), toast());
		assertFalse(SPFUtils.getLoginState());

		// The logged-in flag is set again, so the form is tried with the same lost session.
		SPFUtils.setLoginState(true);
		ActiveApplyActivity f = start(ActiveApplyActivity.class, new Intent().putExtra("id", "3"));
		click(f, R.id.active_apply_commit_btn);
		// The enrolment form sends it to login too.
		assertEquals(LoginActivity.class.getName(), next(f).getComponent().getClassName());
		assertFalse(SPFUtils.getLoginState());

		SPFUtils.setLoginState(true);
		ApplyCourseActivity c = start(ApplyCourseActivity.class, new Intent().putExtra("id", "1").putExtra("title", "申请报名"));
		type(c, R.id.apply_course_edit_name, "星河科技");
		type(c, R.id.apply_course_edit_contacts, "张三");
		type(c, R.id.apply_course_edit_phone, newPhone());
		type(c, R.id.apply_course_edit_email, "zhang@xinghe.cn");
		click(c, R.id.apply_course_commit_btn);
		// The course form does the same.
		assertEquals(LoginActivity.class.getName(), next(c).getComponent().getClassName());
		assertFalse(SPFUtils.getLoginState());
	}

	@Test
	public void theStationFormChecksItsFieldsAndRefusesBookedStations() throws Exception {
		loginAs(Help.enterprise);
		Intent form = pickStations(1, new StringBuilder());
		ApplyCourseActivity f = start(ApplyCourseActivity.class, form);
		View commit = f.findViewById(R.id.apply_course_commit_btn);
		// Each refusal names the first field still missing or malformed, in this order.
		refused(f, commit, R.string.please_input_enterprise_name);
		type(f, R.id.apply_course_edit_name, "星河科技");
		refused(f, commit, R.string.please_input_the_contact);
		type(f, R.id.apply_course_edit_contacts, "张三");
		refused(f, commit, R.string.please_input_contact);
		// Ten digits are refused as a bad format.
		type(f, R.id.apply_course_edit_phone, "1380013800");
		refused(f, commit, R.string.phone_number_format);
		type(f, R.id.apply_course_edit_phone, newPhone());
		refused(f, commit, R.string.please_input_email);
		// An address without a domain is refused.
		type(f, R.id.apply_course_edit_email, "zhang@");
		refused(f, commit, R.string.email_format_incorrectness);
		type(f, R.id.apply_course_edit_email, "zhang@xinghe.cn");
		// another enterprise books the same stations first
		String mine = SPFUtils.getSessId();
		loginAs(Help.enterprise);
		String ids = form.getStringExtra("id");
		// A second enterprise books the same stations directly, with the ids' trailing comma cut
		// off.
		assertTrue(call("api/enterprise/work_place/reg", "session_id", SPFUtils.getSessId(), "enterpriseName", "云帆网络",
				"contactor", "李四", "mail", "li@yunfan.cn", "telPhone", newPhone(), "workPlaceIds",
				ids.substring(0, ids.length() - 1)).getBoolean("status"));
		// Back to the first session.
		SPFUtils.setSessId(mine);
		// The submit now fails, and no screen opens.
		refused(f, commit, R.string.submit_failure);
		assertNull(shadowOf(f).getNextStartedActivity());
	}
}
