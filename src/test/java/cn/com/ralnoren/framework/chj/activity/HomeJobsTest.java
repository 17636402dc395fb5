/*
 * Robolectric tests of the home tab and the screens it opens: banners, news ticker, featured
 * activities, buttons and grid, navigation, announcements, search, and two small screens. Expected
 * counts and rows are read from the test server's tables rather than hard-coded, so rows a test
 * inserts are deleted in finally blocks to keep other tests' counts. Some tests hold a server
 * route on a CountDownLatch to keep a load in flight. They find the screen's worker threads by
 * class name and join them, to check what happens when answers come late or after the screen is
 * gone. The search helpers drive the keyword box, the category popup and scroll-to-end paging,
 * then poll for the list's state.
 */
package cn.com.ralnoren.framework.chj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import chjserver.Server;
import cn.com.ralnoren.framework.chj.JobTest;
import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.fragment.HomeFragment;
import cn.com.ralnoren.framework.chj.refresh.PullToRefreshLayout;

public class HomeJobsTest extends JobTest {


	/** A pull, then the 800 ms the screens wait before they reload. */

	static int res(ImageView v) {
		// The shadow records which drawable resource the ImageView's drawable was made from, so
		// tests can compare it with R.drawable ids.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** The home tab, once its news, banners and featured activities are shown. */
	static HomeActivity home() throws Exception {
		HomeActivity a = start(HomeActivity.class);
		// The tab counts as ready only when all three are in: ticker rows, the banner adapter, and
		// the third featured tile shown.
		waitFor(() -> ((ListView) a.findViewById(R.id.home_announcement_listview)).getCount() > 0
				&& ((ViewPager) a.findViewById(R.id.home_top_viewpager)).getAdapter() != null
				&& a.findViewById(R.id.home_select_active_3).getVisibility() == View.VISIBLE);
		return a;
	}

	/** The banner page at position i (pages lie side by side, one pager width each). */
	static View page(ViewPager pager, int i) {
		// A larger offscreen limit makes the pager create more banner pages around the current
		// one, and idling lays them out so their positions can be read.
		pager.setOffscreenPageLimit(5);
		idle();
		for (int c = 0; c < pager.getChildCount(); c++) {
			// Pages sit one pager width apart. With a 480 px pager, page 2 is the child whose left
			// edge is at 960.
			if (pager.getChildAt(c).getLeft() == i * pager.getWidth()) {
				return pager.getChildAt(c);
			}
		}
		throw new AssertionError("no page " + i);
	}

	static int count(String table, boolean hotOnly) {
		int n = 0;
		for (JSONObject o : server.table(table)) {
			// optBoolean treats a row without "hot" as not hot, so with hotOnly it is not counted.
			n += !hotOnly || o.optBoolean("hot") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void dashboardShowsHotNewsBannersWithDotsAndFeaturedActivitiesAndPullReloadsThem() throws Exception {
		HomeActivity a = home();
		ListView ticker = (ListView) a.findViewById(R.id.home_announcement_listview);
		ViewPager pager = (ViewPager) a.findViewById(R.id.home_top_viewpager);
		LinearLayout dots = (LinearLayout) a.findViewById(R.id.home_dot_line);
		int hot = count("newses", true), banners = count("carousels", false);
		assertEquals(hot, ticker.getCount());
		assertEquals("园区2017年科技创新券开始申领", ((TextView) ticker.getChildAt(0).findViewById(R.id.tv)).getText().toString());
		assertEquals(banners, pager.getAdapter().getCount());
		// Each banner adds two children to the dot row, and the dot image is checked at the odd
		// index. For example, banner 1's dot is child 3.
		assertEquals(2 * banners, dots.getChildCount());
		for (int i = 0; i < banners; i++) {
			int dot = res((ImageView) dots.getChildAt(2 * i + 1));
			assertEquals(i == pager.getCurrentItem() ? R.drawable.home_dot_focus_11 : R.drawable.home_dot_not_focus_09, dot);
		}
		// The three featured tiles must open the first three rows of this endpoint's answer, in
		// order.
		JSONArray featured = new JSONObject(fetch(MyURL.PREP_STRETCH("3", 1, ""))).getJSONArray("prepStretchs");
		int[] ids = { R.id.home_select_active_1, R.id.home_select_active_2, R.id.home_select_active_3 };
		for (int i = 0; i < 3; i++) {
			click(a, ids[i]);
			Intent it = next(a);
			assertEquals(ActiveDetailsActivity.class.getName(), it.getComponent().getClassName());
			assertEquals(featured.getJSONObject(i).getString("id"), it.getStringExtra("id"));
		}

		// One hot news row and one banner are added before the pull, so the reload must show
		// exactly one more of each, and two more dot-row children.
		JSONObject news = server.insert("newses", new JSONObject().put("title", "园区新闻速递").put("hot", true)
				.put("create_date", "2099-01-01").put("memo", "").put("dis_path", "img/n.png").put("isNew", true));
		JSONObject banner = server.insert("carousels", new JSONObject().put("title", "新横幅").put("url", "img/b.png")
				.put("type", 1).put("type_url", "http://www.portal.example/new"));
		try {
			pull(a.findViewById(R.id.home_refresh_view), true);
			waitFor(() -> ticker.getCount() == hot + 1 && pager.getAdapter().getCount() == banners + 1
					&& dots.getChildCount() == 2 * (banners + 1));
			// The row dated 2099-01-01 is expected at the top of the ticker.
			assertEquals("园区新闻速递", ticker.getAdapter().getItem(0));
			// the pages shown are the reloaded ones: paging through them leaves no stale page behind
			for (int i = 0; i <= banners; i++) {
				pager.setCurrentItem(i, false);
				idle();
			}
			// Back at item 0, exactly two children are expected, pages 0 and 1. A page left over
			// from the old adapter would raise the count.
			pager.setCurrentItem(0, false);
			idle();
			assertEquals(2, pager.getChildCount());
			waitFor(() -> a.findViewById(R.id.home_select_active_3).getVisibility() == View.VISIBLE);
			click(a, R.id.home_select_active_1);
			assertEquals(featured.getJSONObject(0).getString("id"), next(a).getStringExtra("id"));
		} finally {
			// The inserted rows are removed so other tests still count the seeded tables.
			server.delete("newses", news.getString("id"));
			server.delete("carousels", banner.getString("id"));
		}
	}

	@Test
	public void closingHomeDropsItsWaitingLoadAndReloadAndEndsItsTimers() throws Exception {
		List<Thread> others = threads(); // of screens that other tests leave open
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		List<Thread> timers = threads(); // with the first load's
		timers.removeAll(others);
		// At least two of the threads that appeared with the first load must still be alive, and
		// are treated as the screen's timers.
		assertTrue(timers.size() >= 2);
		waitFor(() -> c.get().findViewById(R.id.home_select_active_3).getVisibility() == View.VISIBLE);
		HomeFragment home = (HomeFragment) c.get().getFragmentManager().findFragmentByTag("f1");
		PullToRefreshLayout layout = (PullToRefreshLayout) c.get().findViewById(R.id.home_refresh_view);
		CountDownLatch held = new CountDownLatch(1);
		// Setting a null handler returns the current one. The replacement then blocks each request
		// on the latch for up to 30 s before passing it on, and answers with no result if the
		// latch times out.
		Server.Handler news = server.on("api/common/news/hot", null);
		server.on("api/common/news/hot", req -> held.await(30, TimeUnit.SECONDS) ? news.handle(req) : null);
		try {
			home.onRefresh(layout); // a pull: the reload waits 800 ms, then loads on a thread
			// Idling one second runs past the 800 ms delay, so the reload starts and blocks on the
			// latch.
			ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
			held.countDown();
			for (Thread t : threads()) {
				// Threads that are neither timers nor from other tests are this reload's loaders;
				// joining them makes sure their answers are queued before the screen is destroyed.
				if (!timers.contains(t) && !others.contains(t)) {
					t.join(); // its answers wait on the main looper
				}
			}
		} finally {
			server.on("api/common/news/hot", news);
		}
		home.onRefresh(layout); // and a second pull waits
		c.destroy(); // at once: the answers still wait
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		// The test passes only once every thread counted as a timer has ended after destroy.
		waitFor(() -> timers.stream().noneMatch(Thread::isAlive));
	}

	@Test
	public void aPullHidesTheFeaturedActivitiesAndTheTickerTakesItsNewTitlesOnlyWhenTold() throws Exception {
		HomeActivity a = home();
		ListView ticker = (ListView) a.findViewById(R.id.home_announcement_listview);
		int hot = ticker.getCount();
		List<Thread> before = threads();
		JSONObject news = server.insert("newses", new JSONObject().put("title", "园区新闻速递").put("hot", true)
				.put("create_date", "2099-01-01").put("memo", "").put("dis_path", "img/n.png").put("isNew", true));
		CountDownLatch held = new CountDownLatch(1);
		Server.Handler titles = server.on("api/common/news/hot", null);
		server.on("api/common/news/hot", req -> held.await(30, TimeUnit.SECONDS) ? titles.handle(req) : null);
		try {
			((HomeFragment) a.getFragmentManager().findFragmentByTag("f1")).onRefresh((PullToRefreshLayout) a.findViewById(R.id.home_refresh_view));
			// While the reload is held, the featured tiles must already be hidden.
			ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS); // the lists are cleared, the reload waits
			assertEquals(View.GONE, a.findViewById(R.id.home_select_active_1).getVisibility());
			held.countDown();
			for (Thread t : threads()) {
				if (!before.contains(t)) {
					t.join(); // its answers wait on the main looper
				}
			}
			// The ListView's own count is asserted below once the answer has been delivered, which
			// grows it to hot + 1.
			assertEquals(hot, ticker.getAdapter().getCount()); // what the list was last told
			waitFor(() -> ticker.getCount() == hot + 1 && a.findViewById(R.id.home_select_active_3).getVisibility() == View.VISIBLE);
		} finally {
			server.on("api/common/news/hot", titles);
			server.delete("newses", news.getString("id"));
		}
	}

	/** The live threads of home screens. */
	static List<Thread> threads() {
		List<Thread> list = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Nested and anonymous classes are named Outer$Inner, so this prefix matches the
			// thread subclasses declared inside HomeFragment.
			if (t.getClass().getName().startsWith(HomeFragment.class.getName())) {
				list.add(t);
			}
		}
		return list;
	}

	@Test
	public void homeButtonsAndInnovationCellsOpenTheirScreensWithTheirExtras() throws Exception {
		HomeActivity a = home();
		// Each row holds a button id, the activity it must open, an extra key and its expected
		// value. A null key skips the extra check, while a key with a null value, as for
		// home_classify_active_btn, expects that extra to be absent.
		Object[][] buttons = { { R.id.home_search_btn, SearchActivity.class, null, null },
				{ R.id.home_classify_policy_btn, NewPolicyActivity.class, null, null },
				{ R.id.home_classify_active_btn, ActiveActivity.class, "stretchTypeId", null },
				{ R.id.home_classify_patent_btn, SciencePatentApplyActivity.class, null, null },
				{ R.id.home_classify_guest_btn, MakerActivity.class, null, null },
				{ R.id.home_classify_navigation_btn, NavigationActivity.class, null, null },
				{ R.id.home_announcement_list_btn, AnnouncementActivity.class, null, null },
				{ R.id.home_financial_services, FinancingtTerraceActivity.class, null, null },
				{ R.id.home_experts_committee, AdvisoryCommitteeActivity.class, null, null },
				{ R.id.home_science_association, GardenEnterpriseAssociationActivity.class, "title", "科技城企业协会" },
				{ R.id.home_info_statistical, GardenEnterpriseAssociationActivity.class, "title", "信息统计" },
				{ R.id.home_shanghai_science_service, GardenEnterpriseAssociationActivity.class, "title", "上海科技服务" },
				{ R.id.home_maker_community, NotActivity.class, "title", "创客社区" },
				{ R.id.home_space, NotActivity.class, "title", "空间" },
				{ R.id.home_join_development_service_platform, JoinDevelopmentServicesActivity.class, null, null },
				{ R.id.home_join_small_service_platform, CommonServicePlatformsActivity.class, null, null },
				{ R.id.home_select_more_text_btn, ActiveActivity.class, "stretchTypeId", "3" } };
		for (Object[] b : buttons) {
			click(a, (Integer) b[0]);
			Intent it = next(a);
			assertEquals(((Class<?>) b[1]).getName(), it.getComponent().getClassName());
			if (b[2] != null) {
				assertEquals(b[3], it.getStringExtra((String) b[2]));
			}
		}
		// a row of the news ticker opens the announcements too
		ListView ticker = (ListView) a.findViewById(R.id.home_announcement_listview);
		ticker.getChildAt(0).findViewById(R.id.tv).performClick();
		assertEquals(AnnouncementActivity.class.getName(), next(a).getComponent().getClassName());

		GridView grid = (GridView) a.findViewById(R.id.home_innovation_gridview);
		// The first two cells open the same activity and differ only by their title extra; the
		// last two carry no title.
		Class<?>[] cells = { IntellPropertyTrustActivity.class, IntellPropertyTrustActivity.class, DarkHorseActivity.class,
				AliCloudActivity.class };
		String[] titles = { a.getString(R.string.g60_corridor_policy), a.getString(R.string.lesson_info_detail), null, null };
		assertEquals(4, grid.getCount());
		for (int i = 0; i < 4; i++) {
			grid.performItemClick(grid.getChildAt(i), i, i);
			Intent it = next(a);
			assertEquals(cells[i].getName(), it.getComponent().getClassName());
			assertEquals(titles[i], it.getStringExtra("title"));
		}
	}

	@Test
	public void bannersOpenRichTextTheirActivityOrAfterAskingTheBrowser() throws Exception {
		HomeActivity a = home();
		ViewPager pager = (ViewPager) a.findViewById(R.id.home_top_viewpager);
		List<JSONObject> banners = server.table("carousels");
		for (int i = 0; i < banners.size(); i++) {
			JSONObject b = banners.get(i);
			page(pager, i).performClick();
			// Type 1 asks before opening the browser and then starts ACTION_VIEW on type_url. Type
			// 0 opens the activity details for stretch_id with flag 1. Any other type opens the
			// rich text.
			if (b.getInt("type") == 1) {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals("是否打开外部浏览器？", shadowOf(d).getMessage().toString());
				d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				Intent it = next(a);
				assertEquals(Intent.ACTION_VIEW, it.getAction());
				assertEquals(b.getString("type_url"), it.getDataString());
				continue;
			}
			Intent it = next(a);
			if (b.getInt("type") == 0) {
				assertEquals(ActiveDetailsActivity.class.getName(), it.getComponent().getClassName());
				assertEquals(b.getString("stretch_id"), it.getStringExtra("id"));
				assertEquals(1, it.getIntExtra("flag", 0));
				continue;
			}
			assertEquals(RichTextActivity.class.getName(), it.getComponent().getClassName());
			// The picture's source in the content must point to an absolute address under
			// MyURL.HEAD_URL.
			assertTrue(it.getStringExtra("content").contains("src=\"" + MyURL.HEAD_URL + "img/rich/"));
			RichTextActivity r = start(RichTextActivity.class, it);
			TextView tv = (TextView) r.findViewById(R.id.rich_textview);
			waitFor(() -> tv.getText().toString().contains("园区企业可在线申领科技创新券"));
			// the picture came from the server (a failed one is the unsized "defect" placeholder)
			ImageSpan[] pictures = ((Spanned) tv.getText()).getSpans(0, tv.length(), ImageSpan.class);
			assertEquals(1, pictures.length);
			assertTrue(pictures[0].getDrawable().getBounds().width() > 0);
		}
	}

	/** A rich text with one picture, once its text shows. */
	static void richText(String picture) throws Exception {
		// The content is a single paragraph followed by a single picture from the given address.
		RichTextActivity r = start(RichTextActivity.class, new Intent().putExtra("content", "<p>申领指南</p><img src=\"" + picture + "\"/>"));
		waitFor(() -> text(r, R.id.rich_textview).contains("申领指南"));
	}

	@Test
	public void aPictureCutOffMidwayIsNotCachedSoTheNextLoadFetchesItWhole() throws Exception {
		// The cached copy is deleted first, so the file checked at the end can only come from this
		// test's loads.
		java.io.File cached = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "CHJData/voucher.png");
		cached.delete();
		// Port 0 lets the system pick a free port; the socket listens on loopback with a backlog
		// of one.
		java.net.ServerSocket cut = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		new Thread(() -> { // 20000 of the 40000 bytes, then the connection drops
			try (java.net.Socket s = cut.accept()) {
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 40000\r\n\r\n".getBytes("UTF-8"));
				s.getOutputStream().write(new byte[20000]);
				Thread.sleep(300);
				// With SO_LINGER on and a timeout of 0, closing the socket resets the connection
				// rather than ending it normally, so the client sees a broken read.
				s.setSoLinger(true, 0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		richText("http://127.0.0.1:" + cut.getLocalPort() + "/img/rich/voucher.png");
		cut.close();
		richText(url("img/rich/voucher.png"));
		// The cache must match the full length the server reports. A kept partial download would
		// leave only the 20000 bytes received on the cut connection.
		assertEquals(new java.net.URL(url("img/rich/voucher.png")).openConnection().getContentLength(), cached.length());
	}

	@Test
	public void navigationSwitchesBetweenTheMapAndTheGardenPlan() throws Exception {
		NavigationActivity n = start(NavigationActivity.class);
		Fragment map = n.getFragmentManager().findFragmentByTag("f1");
		Fragment garden = n.getFragmentManager().findFragmentByTag("f2");
		ImageButton path = (ImageButton) n.findViewById(R.id.navigation_path_btn);
		ImageButton plan = (ImageButton) n.findViewById(R.id.navigation_garden_btn);
		assertTrue(map.isVisible() && !garden.isVisible());
		// The first fragment must hold a Baidu MapView under R.id.map.
		assertTrue(map.getView().findViewById(R.id.map) instanceof com.baidu.mapapi.map.MapView);
		click(n, R.id.navigation_garden_btn);
		assertTrue(garden.isVisible() && !map.isVisible());
		// The two buttons swap between white and blue drawables to show which view is active.
		assertEquals(R.drawable.navigation_blue_03, res(path));
		assertEquals(R.drawable.navigation_white_04, res(plan));
		click(n, R.id.navigation_path_btn);
		assertTrue(map.isVisible() && !garden.isVisible());
		assertEquals(R.drawable.navigation_white_03, res(path));
		assertEquals(R.drawable.navigation_blue_04, res(plan));
		click(n, R.id.navigation_back_btn);
		assertTrue(n.isFinishing());
	}

	@Test
	public void navigationKeepsItsTwoFragmentsWhenRecreated() throws Exception {
		ActivityController<NavigationActivity> c = Robolectric.buildActivity(NavigationActivity.class).setup();
		click(c.get(), R.id.navigation_garden_btn);
		// Recreating after the garden view was chosen must still give two fragments, not
		// duplicates, with the map shown again.
		NavigationActivity n = c.recreate().get();
		Fragment map = n.getFragmentManager().findFragmentByTag("f1");
		Fragment garden = n.getFragmentManager().findFragmentByTag("f2");
		assertEquals(2, n.getFragmentManager().getFragments().size());
		assertTrue(map.isVisible() && !garden.isVisible());
		click(n, R.id.navigation_garden_btn);
		assertTrue(garden.isVisible() && !map.isVisible());
	}

	@Test
	public void announcementsPageRefreshOpenTheirPageAndMarkOnlyTheUnread() throws Exception {
		ActivityController<AnnouncementActivity> c = Robolectric.buildActivity(AnnouncementActivity.class).setup();
		AnnouncementActivity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.announcement_listview);
		View ptr = a.findViewById(R.id.announcement_refresh_view);
		waitFor(() -> list.getCount() == 10);
		int all = count("newses", false);
		// The first page holds 10 rows. Pulling with false loads the rest, up to the table's
		// total, and pulling with true goes back to the first 10.
		pull(ptr, false);
		waitFor(() -> list.getCount() == all);
		pull(ptr, true);
		waitFor(() -> list.getCount() == 10);
		idle();
		assertEquals("园区2017年科技创新券开始申领",
				((TextView) list.getChildAt(0).findViewById(R.id.announcement_item_title)).getText().toString());
		// The first two rows both carry the unread mark before anything is opened.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.announcement_item_news).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.announcement_item_news).getVisibility());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent it = next(a);
		assertEquals(AnnouncementDetailsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("12", it.getStringExtra("id"));
		AnnouncementDetailsActivity d = start(AnnouncementDetailsActivity.class, it);
		assertEquals(a.getString(R.string.announcement_details),
				((TextView) d.findViewById(R.id.announcement_details_title_text)).getText().toString());
		String url = shadowOf((WebView) d.findViewById(R.id.announcement_details_webview)).getLastLoadedUrl();
		assertEquals(MyURL.ANNOUNCEMENT_DETAILS + "12", url);
		assertTrue(fetch(url).contains("园区2017年科技创新券开始申领"));
		// back on the list, the read one has lost its mark
		c.pause().stop().restart().start().resume();
		idle();
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.announcement_item_news).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.announcement_item_news).getVisibility());
	}


	@Test
	public void announcementsShowReloadWhenTheirLoadFailsAndClosingThemDuringAPullFailsNothing() throws Exception {
		failThenReload(AnnouncementActivity.class, null, "api/common/news/list", R.id.announcement_refresh_view,
				R.id.announcement_null_image);
		leaveDuringPull(AnnouncementActivity.class, null, R.id.announcement_refresh_view, true);
	}

	static void pick(SearchActivity a, int category) {
		click(a, R.id.search_classify_btn);
		// The popup is not part of the activity's views, so it is found through the application
		// shadow's most recent popup.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView kinds = (ListView) p.getContentView().findViewById(R.id.popup_windows_search_listview);
		// Categories are chosen by position. In the search test below, positions 0 to 6 are paired
		// with agencys, stretches, professionals, devices, agency_gives, policys and newses, in
		// that order.
		kinds.performItemClick(null, category, category);
		idle();
	}

	static void search(SearchActivity a, String word) {
		EditText e = (EditText) a.findViewById(R.id.search_edittext);
		e.setText(word);
		// Firing the IME search action runs the search as the keyboard's search key would.
		e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** The rows of the search list (history or results), without the footer. */
	static int rows(ListView list) {
		// The footer is the row holding the clear-history button, which is not a term or a result.
		return list.getCount() - list.getFooterViewsCount();
	}

	@SuppressWarnings("unchecked")
	static String row(ListView list, int i, String key) {
		return ((java.util.Map<String, String>) list.getItemAtPosition(i)).get(key);
	}

	@Test
	public void searchFindsEachCategoryPageByPageAndOpensItsDetails() throws Exception {
		SearchActivity a = start(SearchActivity.class);
		ListView list = (ListView) a.findViewById(R.id.search_recently_listview);
		// These arrays are parallel, by category position: keyword, server table, detail screen,
		// and expected title extra.
		String[] words = { "知识产权", "沙龙", "王", "显微镜", "专利", "认定", "园区" };
		String[] tables = { "agencys", "stretches", "professionals", "devices", "agency_gives", "policys", "newses" };
		Class<?>[] screens = { InstitutionDetailsActivity.class, ActiveDetailsActivity.class, ExpertsDetailsActivity.class,
				EquipmentDetailsActivity.class, ProductDetailsActivity.class, PatentSubsidizeDetailsActivity.class,
				AnnouncementDetailsActivity.class };
		String[] titles = { null, null, "专家详情", null, null, "政策详情", "公告详情" };
		// policys' second page sets the page number: the news search after it starts again from page 1
		for (int k = 0; k < words.length; k++) {
			int found = found(tables[k], words[k]);
			assertTrue(tables[k] + " has no record of " + words[k], found > 0);
			((EditText) a.findViewById(R.id.search_edittext)).setText(""); // a new category searches the shown keyword again
			pick(a, k);
			search(a, words[k]);
			// The first page holds at most 10 rows. For example, 14 matches show 10 and then 14
			// after the next page, while 25 matches show 10 and then 20.
			int firstPage = Math.min(10, found);
			waitFor(() -> rows(list) == firstPage && !a.findViewById(R.id.search_record_text).isShown());
			assertTrue(row(list, 0, "name").contains(words[k]));
			if (found > 10) { // the next page comes when the list is scrolled to its end
				// Selecting row 9, the last of the first page, and reporting an idle scroll is how
				// the screen notices the list's end.
				list.setSelection(9);
				idle();
				shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
				int all = found;
				waitFor(() -> rows(list) == Math.min(20, all));
			}
			list.performItemClick(list.getChildAt(0), 0, 0);
			Intent it = next(a);
			assertEquals(screens[k].getName(), it.getComponent().getClassName());
			// The opened detail screen receives the id of the row that was clicked.
			assertEquals(row(list, 0, "id"), it.getStringExtra("id"));
			assertEquals(titles[k], it.getStringExtra("title"));
		}
	}

	static int found(String table, String word) {
		int n = 0;
		for (JSONObject o : server.table(table)) {
			// A row counts if its name or its title holds the word; a missing field reads as an
			// empty string.
			n += (o.optString("name") + "|" + o.optString("title")).contains(word) ? 1 : 0;
		}
		return n;
	}

	static boolean results(SearchActivity a, int n) {
		ListView list = (ListView) a.findViewById(R.id.search_recently_listview);
		// Results are showing when the list has n rows and the history heading is hidden.
		return rows(list) == n && !a.findViewById(R.id.search_record_text).isShown();
	}

	static boolean history(SearchActivity a, String... terms) {
		ListView list = (ListView) a.findViewById(R.id.search_recently_listview);
		// Terms are compared in order only when the row count already matches. With no terms, the
		// check stands for an empty history that is showing.
		for (int i = 0; i < terms.length && rows(list) == terms.length; i++) {
			if (!terms[i].equals(row(list, i, "name"))) {
				return false;
			}
		}
		return rows(list) == terms.length && a.findViewById(R.id.search_record_text).isShown();
	}

	@Test
	public void searchHistoryShowsTheThreeNewestTermsSearchesATermAgainAndClears() throws Exception {
		SearchActivity a = start(SearchActivity.class);
		ListView list = (ListView) a.findViewById(R.id.search_recently_listview);
		// Four searches are made, and the history keeps the three newest, newest first, so 园区
		// drops out.
		for (String word : new String[] { "园区", "沙龙", "认定", "园区人才" }) {
			search(a, word);
			waitFor(() -> results(a, Math.min(10, found("newses", word))));
			click(a, R.id.search_back_btn); // 取消: back to the history
		}
		waitFor(() -> history(a, "园区人才", "认定", "沙龙"));
		// Row 1 is 认定; clicking it puts the term back in the box and searches it again.
		list.performItemClick(list.getChildAt(1), 1, 1);
		waitFor(() -> results(a, found("newses", "认定")));
		assertEquals("认定", ((EditText) a.findViewById(R.id.search_edittext)).getText().toString());
		click(a, R.id.search_back_btn);
		waitFor(() -> history(a, "园区人才", "认定", "沙龙"));
		click(a, R.id.search_listview_footer_clear_history);
		assertEquals(0, list.getCount());
		// A new screen starting with no history shows that clearing also removes the saved terms.
		SearchActivity again = start(SearchActivity.class);
		waitFor(() -> history(again));
		assertEquals(0, ((ListView) again.findViewById(R.id.search_recently_listview)).getCount());
	}

	@Test
	public void aSearchTheServerFailsOnNoLongerShowsTheLastKeywordsResults() throws Exception {
		SearchActivity a = start(SearchActivity.class);
		search(a, "沙龙");
		waitFor(() -> results(a, found("newses", "沙龙")));
		chjserver.Server.Handler search = server.on("api/common/search", req -> null); // the route answers 404
		try {
			search(a, "认定");
			// The no-result view must replace the previous keyword's results.
			waitFor(() -> a.findViewById(R.id.search_not_result).isShown());
		} finally {
			server.on("api/common/search", search);
		}
	}

	/** Scrolls the results to their end, which starts loading the next page. */
	static void nextPage(ListView list) {
		list.setSelection(list.getCount() - 1);
		idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Waits until no search or history thread of the screen runs, then lets their answers arrive. */
	static void searchesDone() throws Exception {
		// getEnclosingClass picks out the thread classes declared inside SearchActivity; the idle
		// afterwards delivers what they posted to the main looper.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getEnclosingClass() == SearchActivity.class));
		idle();
	}

	@Test
	public void aPageStillLoadingIsDroppedWhenTheUserCancelsOrSearchesAgain() throws Exception {
		// More than 10 matches are needed so that a second page exists to interrupt.
		assertTrue(found("newses", "园区") > 10);
		android.database.sqlite.SQLiteDatabase db = cn.com.ralnoren.framework.chj.MyApplication.createDB.getWritableDatabase();
		db.beginTransaction(); // the history waits for the database, so it is still loading at the first search
		SearchActivity a = start(SearchActivity.class);
		ListView list = (ListView) a.findViewById(R.id.search_recently_listview);
		search(a, "园区");
		// Committing releases the database, so the history load held earlier can finish after the
		// first search has started.
		db.setTransactionSuccessful();
		db.endTransaction();
		waitFor(() -> results(a, 10));
		nextPage(list);
		click(a, R.id.search_back_btn); // 取消 while page 2 loads
		searchesDone();
		// Only the history, holding the one term, may show; the late page 2 must not bring the
		// results back.
		assertTrue(history(a, "园区"));

		search(a, "园区");
		waitFor(() -> results(a, 10));
		nextPage(list);
		search(a, "沙龙"); // another search while page 2 loads
		searchesDone();
		// All rows belong to 沙龙, so the page 2 of 园区 still loading was dropped.
		assertTrue(results(a, found("newses", "沙龙")));
		assertTrue(row(list, 0, "name").contains("沙龙"));
	}

	@Test
	public void searchRefusesAnEmptyKeywordShowsNoResultAndKeepsRowsToTheirCategory() throws Exception {
		SearchActivity a = start(SearchActivity.class);
		ListView list = (ListView) a.findViewById(R.id.search_recently_listview);
		search(a, "  ");
		assertEquals("搜索内容不能为空", toast());
		// The toast record is cleared so the next assertion sees the back button's own toast and
		// not the earlier one.
		org.robolectric.shadows.ShadowToast.reset();
		click(a, R.id.search_back_btn);
		assertEquals("搜索内容不能为空", toast());
		waitFor(() -> history(a));

		search(a, "沙龙");
		waitFor(() -> results(a, found("newses", "沙龙")));
		click(a, R.id.search_back_btn);
		waitFor(() -> history(a, "沙龙"));
		// the footer row (around the clear button) is no term
		View footer = (View) a.findViewById(R.id.search_listview_footer_clear_history).getParent();
		// Clicking the footer, at position 1 after the one term, must not start a search or change
		// the history.
		list.performItemClick(footer, 1, 1);
		idle();
		assertTrue(history(a, "沙龙"));

		// nothing found (the whole keyword, & included, is searched): the no-result picture; back to the history
		search(a, "园区&人才");
		waitFor(() -> a.findViewById(R.id.search_not_result).isShown());
		assertFalse(list.isShown());
		click(a, R.id.search_back_btn);
		waitFor(() -> history(a, "园区&人才", "沙龙"));
		// The clear-history footer stays attached once, after the screen has gone through a result
		// and back.
		assertEquals(1, list.getFooterViewsCount());

		// a category picked after a search searches again in it, so its rows open its screen
		pick(a, 4);
		search(a, "专利");
		waitFor(() -> results(a, found("agency_gives", "专利")));
		pick(a, 0);
		waitFor(() -> results(a, found("agencys", "专利")));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent it = next(a);
		assertEquals(InstitutionDetailsActivity.class.getName(), it.getComponent().getClassName());
		assertTrue(server.find("agencys", "id", it.getStringExtra("id")).optString("name").length() > 0);
	}

	@Test
	public void aBannerLinkIsOpenedOnlyWhenConfirmedAndWhenThereIsOne() throws Exception {
		// A type 1 banner with a null type_url has no link to open.
		JSONObject blank = server.insert("carousels", new JSONObject().put("title", "无链接").put("url", "img/b.png")
				.put("type", 1).put("type_url", JSONObject.NULL));
		try {
			HomeActivity a = home();
			ViewPager pager = (ViewPager) a.findViewById(R.id.home_top_viewpager);
			List<JSONObject> banners = server.table("carousels");
			for (int i = 0; i < banners.size(); i++) {
				if (banners.get(i).getInt("type") == 1) {
					page(pager, i).performClick();
					AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
					// The blank banner is confirmed and every other type 1 banner is refused.
					// Either way no activity may start.
					d.getButton(banners.get(i) == blank ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
					idle();
					assertNull(shadowOf(a).getNextStartedActivity());
				}
			}
		} finally {
			server.delete("carousels", blank.getString("id"));
		}
	}

	@Test
	public void notScreenShowsItsTitleAndSubmitSucceededAnswers988() throws Exception {
		NotActivity n = start(NotActivity.class, new Intent().putExtra("title", "创客社区"));
		TextView title = (TextView) n.findViewById(R.id.not_title_text);
		assertEquals("创客社区", title.getText().toString());
		click(n, R.id.not_back_btn);
		assertTrue(n.isFinishing());
		SubmitSucceedActivity s = start(SubmitSucceedActivity.class);
		click(s, R.id.submit_succeed_finish);
		// Finishing the success screen sets result code 988 for the screen that started it.
		assertEquals(988, shadowOf(s).getResultCode());
		assertTrue(s.isFinishing());
	}
}
