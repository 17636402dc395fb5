/*
 * Robolectric tests that drive the equipment lease platform, the equipment post and apply forms,
 * the application lists and the service-platform list against the test server, checking both what
 * the screens show and what the server then holds. Each test logs in as needed, starts a screen
 * with an Intent, acts on its views and follows the Intent it fires into the next screen; results
 * are handed back by hand with receiveResult. Data is usually prepared through server API calls
 * rather than the UI, via the helpers at the bottom (post, aptFrom, session). The login session
 * kept in SPFUtils and the rows in the server tables are shared across tests, so tests that add
 * platform rows remove them again in a finally block.
 */
package cn.com.ralnoren.framework.chj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.com.ralnoren.framework.chj.JobTest;
import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.fragment.NeedEquipmentFragment;
import cn.com.ralnoren.framework.chj.fragment.ProvideEquipmentFragment;
import cn.com.ralnoren.framework.chj.lib.ImgFileListActivity;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import chjserver.Server;

/**
 * Uses the helpers and the static server inherited from JobTest; the flag extras passed to the
 * screens select their mode (1 public platform, 2 the user's own devices, 3 applications
 * received).
 */
public class EquipmentJobsTest extends JobTest {

	// ---------- jobs ----------

	@Test
	public void needsAndSuppliesArePagedGridsWhoseItemsOpenTheirPages() throws Exception {
		// A title plus flag 1 opens the public platform, whose pager holds the need tab at index 0
		// and the supply tab at index 1.
		InstrumentsLeasePlatformActivity a = platform("园区科研设备租赁平台", 1);
		// The total number of needs is read with a page size of 100, so it is the count the grid
		// must reach once every page is loaded.
		final int needs = call("api/common/device_need", "pageSize", "100").getJSONArray("devices").length();
		final GridView need = grid(a, 0), supply = grid(a, 1);
		// The first page shows 10 needs; the later wait expects a single pull to reach the full
		// total, so the seeded needs must fit in two pages.
		waitFor(() -> count(need) == 10 && count(supply) > 0);
		// The pull acts on the grid's parent, which is the refresh container that loads the next
		// page.
		pull((View) need.getParent(), false);
		waitFor(() -> count(need) == needs);

		// The offer button must also switch the pager to the supply tab, which the next assert
		// checks.
		click(a, R.id.instruments_lease_platform_offer_btn);
		assertEquals(1, ((ViewPager) a.findViewById(R.id.instruments_lease_platform_viewpager)).getCurrentItem());
		// The name is read before the click so it can be looked for in the detail page the server
		// serves.
		String name = item(supply, 0).get("name");
		supply.performItemClick(null, 0, 0);
		Intent it = next(a);
		assertEquals(EquipmentDetailsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(1, it.getIntExtra("flag", 0));
		EquipmentDetailsActivity d = start(EquipmentDetailsActivity.class, it);
		String url = shadowOf((WebView) d.findViewById(R.id.equipment_details_webview)).getLastLoadedUrl();
		// The details screen loads the shared device page, built from the clicked item's id.
		assertEquals(url("h5/common/device/detail?id=" + item(supply, 0).get("id")), url);
		assertTrue(fetch(url).contains(name));
	}

	@Test
	public void needsAndSuppliesKeepTheirKindWhenRecreatedAndShowAgainInANewView() throws Exception {
		// Built through a controller instead of start() so the same activity can be recreated
		// later in the test.
		ActivityController<InstrumentsLeasePlatformActivity> c = Robolectric.buildActivity(InstrumentsLeasePlatformActivity.class,
				new Intent().putExtra("title", "园区科研设备租赁平台").putExtra("flag", 1)).setup();
		GridView supply = grid(c.get(), 1);
		waitFor(() -> count(supply) > 0);
		// The supply count is kept to compare against what the recreated page shows.
		int supplies = count(supply);
		c.recreate(); // a rotation: the system makes the pages anew
		Class<?>[] types = { NeedEquipmentFragment.class, ProvideEquipmentFragment.class };
		for (int i = 0; i < 2; i++) {
			// After recreate the pages are new fragment instances, so they are looked up by class
			// on the new activity rather than through the grid helper.
			Fragment f = fragment(c.get(), types[i]);
			// Needs must fall back to the first page of 10, while supplies must come back to the
			// count seen before recreating.
			int n = i == 0 ? 10 : supplies;
			GridView g = (GridView) f.getView().findViewById(R.id.common_refresh_gridview);
			waitFor(() -> count(g) == n);
			if (i == 0) { // a second page is shown: a new view starts again from the first
				pull((View) g.getParent(), false);
				waitFor(() -> count(g) > 10);
			}
			// Asking the fragment for a fresh view must reload it from the first page, so the
			// extra needs fetched by the pull must not remain.
			newView(f);
			GridView again = (GridView) f.getView().findViewById(R.id.common_refresh_gridview);
			waitFor(() -> count(again) == n);
		}
	}

	@Test
	public void anEnterprisePostsASupplyWithPhotosFromThePlatform() throws Exception {
		loginAs(Help.enterprise);
		// Logged in as an enterprise, the post button on the need tab opens the form with flag 0,
		// and on the supply tab the form is opened for a supply.
		InstrumentsLeasePlatformActivity a = platform("园区科研设备租赁平台", 1);
		click(a, R.id.instruments_lease_platform_post_btn);
		assertEquals(0, next(a).getIntExtra("flag", -1)); // 需求页发布需求
		click(a, R.id.instruments_lease_platform_offer_btn);
		click(a, R.id.instruments_lease_platform_post_btn);
		PostEquipmentActivity p = start(PostEquipmentActivity.class, next(a));
		assertEquals(p.getString(R.string.i_provide_the_equipment), text(p, R.id.post_equipment_title_text));
		assertTrue(((RadioButton) p.findViewById(R.id.post_equipment_radiobutton_need)).isChecked());
		form(p, "共享离心机");
		click(p, R.id.post_equipment_data);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month index 2 shows as month 3 in the field text
		// checked below.
		date.updateDate(2016, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the date listener's update of the field run before the text is read.
		idle();
		assertEquals("2016年3月5日", text(p, R.id.post_equipment_data));

		// 两张图片经 ImgFileListActivity 选入，再在网格里去掉一张
		File one = photo("one.png"), two = photo("two.png");
		// Item 0 of the photo grid is the add slot; clicking it opens the image picker.
		final GridView photos = (GridView) p.findViewById(R.id.post_equipment_gridview);
		photos.performItemClick(null, 0, 0);
		Intent pick = next(p);
		// The post form asks the picker with flag 1001, while the apply form uses 2002.
		assertEquals(1001, pick.getIntExtra("flag", 0));
		ImgFileListActivity picker = start(ImgFileListActivity.class, pick);
		final ListView files = (ListView) picker.findViewById(R.id.listView1);
		// Waits until the picker has scanned external storage and lists at least the two files
		// written by photo().
		waitFor(() -> count(files) >= 2);
		for (File f : new File[] { one, two }) {
			int i = 0;
			// Finds each file's row by its absolute path; if a file is not listed, getItem runs
			// past the end and the test fails there.
			while (!files.getAdapter().getItem(i).equals(f.getAbsolutePath())) {
				i++;
			}
			files.performItemClick(null, i, i);
		}
		click(picker, R.id.photo_grally_affirm_btn);
		// Robolectric does not route the picker's result back, so its result Intent is delivered
		// by hand with result code 3223.
		shadowOf(p).receiveResult(pick, 3223, shadowOf(picker).getResultIntent());
		// Three entries: the add slot plus the two chosen photos.
		assertEquals(3, count(photos));
		idle();
		// Entry 1 is the first photo; deleting the item at child 2 removes the second, so only
		// one.png stays.
		String kept = (String) photos.getAdapter().getItem(1);
		photos.getChildAt(2).findViewById(R.id.select_image_item_delete).performClick();
		assertEquals(2, count(photos));

		click(p, R.id.post_equipment_post_btn);
		waitFor(p::isFinishing);
		assertEquals("发布成功", toast());
		// Takes the first supply returned, so the newest post is expected first in the list.
		JSONObject d = call("api/common/device_support").getJSONArray("devices").getJSONObject(0);
		assertEquals("共享离心机", d.getString("name"));
		assertEquals("2016年3月5日", d.getString("buyDate"));
		assertEquals(1, d.getJSONArray("images").length());
		// photo() wrote "png " followed by the file name as the file's content, so the served
		// image bytes show which photo was uploaded.
		assertEquals("png " + new File(kept).getName(), fetch(url(d.getString("device_img"))));
	}

	@Test
	public void aPersonPostsANeedFromHisListWhichShowsIt() throws Exception {
		loginAs(Help.personage);
		// Flag 2 opens the person's own device list, whose post button leads to the post form.
		PersonCenterMyEquipment l = start(PersonCenterMyEquipment.class, new Intent().putExtra("flag", 2));
		click(l, R.id.person_center_my_equipment_post_btn);
		Intent it = next(l);
		PostEquipmentActivity p = start(PostEquipmentActivity.class, it);
		assertFalse(p.findViewById(R.id.post_equipment_radiobutton_need).isClickable()); // 个人只能发布需求
		// For a person the lease radio button is the one checked, and the need button cannot be
		// clicked.
		assertTrue(((RadioButton) p.findViewById(R.id.post_equipment_radiobutton_lease)).isChecked());
		form(p, "求购显微镜");
		click(p, R.id.post_equipment_post_btn);
		waitFor(p::isFinishing);
		// The form's result code is forwarded to the list, which reloads; a count of exactly 1
		// means this user had no devices before.
		shadowOf(l).receiveResult(it, shadowOf(p).getResultCode(), null);
		final GridView g = (GridView) l.findViewById(R.id.person_center_my_equipment_refresh_gridview);
		waitFor(() -> count(g) == 1);
		assertEquals("求购显微镜", item(g, 0).get("name"));
		assertEquals("求购显微镜", call("api/common/device_need").getJSONArray("devices").getJSONObject(0).getString("name"));
	}

	@Test
	public void aUserAppliesToUseADeviceWithPhotosAndAGuestIsSentToLogin() throws Exception {
		loginAs(Help.personage);
		// Device id 12 is a seeded device; its name is checked in the application record below.
		EquipmentDetailsActivity d = start(EquipmentDetailsActivity.class, new Intent().putExtra("id", "12").putExtra("flag", 1));
		click(d, R.id.equipment_details_apply_btn);
		ApplyJoinResearchActivity a = start(ApplyJoinResearchActivity.class, next(d));
		apply(a, "13912345678");
		GridView photos = (GridView) a.findViewById(R.id.apply_join_research_gridview);
		photos.performItemClick(null, 0, 0);
		Intent pick = next(a);
		assertEquals(2002, pick.getIntExtra("flag", 0));
		// The result lists a "default" entry and one real path; the grid then holds 2 entries and
		// the server records a single image.
		shadowOf(a).receiveResult(pick, 3223, new Intent().putStringArrayListExtra("files",
				new ArrayList<String>(Arrays.asList("default", photo("apply.png").getAbsolutePath()))));
		assertEquals(2, count(photos));
		click(a, R.id.apply_join_research_commit_btn);
		Intent ok = next(a);
		assertEquals(AnnouncementDetailsActivity.class.getName(), ok.getComponent().getClassName());
		assertEquals("提交成功", ok.getStringExtra("title"));
		// The success screen is opened with title, flag 2051 and the device id, which builds its
		// page address.
		assertEquals(2051, ok.getIntExtra("flag", 0));
		AnnouncementDetailsActivity s = start(AnnouncementDetailsActivity.class, ok);
		String url = shadowOf((WebView) s.findViewById(R.id.announcement_details_webview)).getLastLoadedUrl();
		assertEquals(url("h5/common/device/success?id=12"), url);
		assertTrue(fetch(url).contains("申请已提交"));
		JSONObject apt = call("api/personal/apt_device/list", "session_id", SPFUtils.getSessId()).getJSONArray("aptdevices").getJSONObject(0);
		assertEquals("12", apt.getString("device_id"));
		assertEquals("电感耦合等离子体质谱仪", apt.getString("name"));
		assertEquals("申请企业", apt.getString("enterpriseName"));
		assertEquals(1, apt.getJSONArray("images").length());
		// Cancelling the success screen must also close the apply form.
		shadowOf(a).receiveResult(ok, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());

		// Clearing only the login flag makes the same apply button route to login instead of the
		// form.
		SPFUtils.setLoginState(false);
		click(d, R.id.equipment_details_apply_btn);
		assertEquals(LoginActivity.class.getName(), next(d).getComponent().getClassName());
	}

	@Test
	public void anEnterpriseSeesItsNeedsAndSuppliesApartAndDeletesOne() throws Exception {
		loginAs(Help.enterprise);
		// Devices are created through the API, so the lists below need only load them.
		post("enterprise/device_need", "企业需求设备");
		post("enterprise/device_support", "企业供应设备");
		// Flag 2 shows only the logged-in enterprise's own needs and supplies, each in its own
		// tab.
		InstrumentsLeasePlatformActivity a = platform("我的设备", 2);
		final GridView need = grid(a, 0), supply = grid(a, 1);
		waitFor(() -> count(need) == 1 && count(supply) == 1);
		assertEquals("企业需求设备", item(need, 0).get("name"));
		assertEquals("企业供应设备", item(supply, 0).get("name"));
		need.performItemClick(null, 0, 0);
		Intent it = next(a);
		// Items of the user's own list open the details screen with flag 2, which offers delete
		// instead of apply.
		assertEquals(2, it.getIntExtra("flag", 0));
		delete(it);
		// Result code 5486 tells the list a device was deleted, so it reloads.
		shadowOf(a).receiveResult(it, 5486, null);
		// Once the need list is empty the refresh container is hidden, which is what the wait
		// watches for.
		waitFor(() -> ((View) need.getParent()).getVisibility() == View.GONE);
		assertEquals(0, count(need));
	}

	@Test
	public void aPersonDeletesOneOfHisDevicesAndItLeavesHisList() throws Exception {
		loginAs(Help.personage);
		post("personal/device_need", "个人需求一");
		post("personal/device_need", "个人需求二");
		PersonCenterMyEquipment l = start(PersonCenterMyEquipment.class, new Intent().putExtra("flag", 2));
		final GridView g = (GridView) l.findViewById(R.id.person_center_my_equipment_refresh_gridview);
		waitFor(() -> count(g) == 2);
		g.performItemClick(null, 0, 0);
		Intent it = next(l);
		assertEquals(EquipmentDetailsActivity.class.getName(), it.getComponent().getClassName());
		delete(it);
		shadowOf(l).receiveResult(it, 5486, null);
		waitFor(() -> count(g) == 1);
		assertEquals("个人需求一", item(g, 0).get("name"));
	}

	@Test
	public void theApplicationsReceivedForADeviceOpenFromIt() throws Exception {
		// Two further users are registered apart from the app, so each application comes from
		// someone other than the device owner.
		String person = session("personal"), firm = session("enterprise");
		loginAs(Help.enterprise);
		aptFrom(person, "personal", post("enterprise/device_support", "共享示波器"), "申请人企业甲");
		// Flag 3 lists devices that received applications, and this mode hides the post button.
		InstrumentsLeasePlatformActivity a = platform(RuntimeEnvironment.getApplication().getString(R.string.my_receive_research_equipment), 3);
		assertEquals(View.GONE, a.findViewById(R.id.instruments_lease_platform_post_btn).getVisibility());
		final GridView supply = grid(a, 1);
		waitFor(() -> count(supply) == 1);
		supply.performItemClick(null, 0, 0);
		received(next(a), "申请人企业甲");

		loginAs(Help.personage);
		// The enterprise session registered earlier applies to a need posted by the newly
		// logged-in person.
		aptFrom(firm, "enterprise", post("personal/device_need", "个人闲置天平"), "申请人企业乙");
		PersonCenterMyEquipment l = start(PersonCenterMyEquipment.class, new Intent().putExtra("flag", 3));
		assertEquals(View.GONE, l.findViewById(R.id.person_center_my_equipment_post_btn).getVisibility());
		final GridView g = (GridView) l.findViewById(R.id.person_center_my_equipment_refresh_gridview);
		waitFor(() -> count(g) == 1);
		g.performItemClick(null, 0, 0);
		received(next(l), "申请人企业乙");
	}

	@Test
	public void myApplicationsAreListedOneIsDeletedFromItsPageAndTheRestCleared() throws Exception {
		loginAs(Help.personage);
		// Two applications by the current user, to seeded devices 12 and 13.
		aptFrom(SPFUtils.getSessId(), "personal", "12", "企业一");
		aptFrom(SPFUtils.getSessId(), "personal", "13", "企业二");
		ResearchequipmentParticularsActivity r = start(ResearchequipmentParticularsActivity.class);
		final GridView g = (GridView) r.findViewById(R.id.research_refresh_gridview);
		waitFor(() -> count(g) == 2);
		g.performItemClick(null, 0, 0);
		Intent it = next(r);
		EquipmentParticularsActivity e = start(EquipmentParticularsActivity.class, it);
		String url = shadowOf((WebView) e.findViewById(R.id.equipment_particulars_webview)).getLastLoadedUrl();
		assertEquals(url("h5/common/apt_device/detail?id=" + item(g, 0).get("id")), url);
		// The first row is the later application, to the second enterprise name, so the list shows
		// newest first.
		assertTrue(fetch(url).contains("企业二"));
		click(e, R.id.equipment_partculars_delete);
		confirm(e);
		// Result code 4874 tells the application list one entry was deleted.
		assertEquals(4874, shadowOf(e).getResultCode());
		shadowOf(r).receiveResult(it, 4874, null);
		waitFor(() -> count(g) == 1);
		assertTrue(fetch(url("h5/common/apt_device/detail?id=" + item(g, 0).get("id"))).contains("企业一"));

		click(r, R.id.resaec_clean);
		// In this confirmation dialog the negative button is the one that carries out the action,
		// as in confirm().
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		waitFor(() -> r.getString(R.string.empty_successful).equals(toast()));
		assertEquals(View.VISIBLE, r.findViewById(R.id.research_null_imageview).getVisibility());
		assertEquals(0, call("api/personal/apt_device/list", "session_id", SPFUtils.getSessId()).getJSONArray("aptdevices").length());
	}

	@Test
	public void servicePlatformsArePagedFilteredByCategoryAndOpenTheirDetails() throws Exception {
		Server s = JobTest.server;
		List<JSONObject> added = new ArrayList<JSONObject>();
		// Rows are added until there are at least 12, so the list needs a second page of 10.
		while (s.table("plantforms").size() < 12) { // 两页
			added.add(s.insert("plantforms", new JSONObject().put("plantform_type_id", "2").put("name", "测试平台").put("stars", 3)));
		}
		// The try/finally removes every added row so later tests see the original table.
		try {
			final CommonServicePlatformsActivity c = start(CommonServicePlatformsActivity.class);
			final ListView list = (ListView) c.findViewById(R.id.common_service_plat_listview);
			// Popup row 1 is the first category, because row 0 is the "all categories" entry.
			JSONObject type = s.table("plantform_types").get(0);
			final List<JSONObject> ofType = Server.where(s.table("plantforms"), "plantform_type_id", type.getString("id"));
			final int all = s.table("plantforms").size();
			waitFor(() -> count(list) == 10);
			pull((View) list.getParent(), false);
			waitFor(() -> count(list) == all);

			// The button is clicked only while no popup exists, so repeated polling does not open
			// it again and again.
			waitFor(() -> {
				if (popup() == null) {
					c.findViewById(R.id.common_service_plat_screen_btn).performClick();
				}
				return popup() != null;
			});
			final ListView types = (ListView) popup().getContentView().findViewById(R.id.popup_windows_screen_listview);
			// One row per category plus the leading "all" row.
			assertEquals(s.table("plantform_types").size() + 1, count(types));
			assertEquals("服务机构全部分类", ((Map<?, ?>) types.getAdapter().getItem(0)).get("name"));
			types.performItemClick(null, 1, 1);
			waitFor(() -> count(list) == ofType.size());
			assertEquals(type.getString("name"), text(c, R.id.common_service_plat_screen_text));
			assertEquals(ofType.get(0).getString("name"), item(list, 0).get("name"));
			list.performItemClick(null, 0, 0);
			Intent it = next(c);
			assertEquals(InstitutionDetailsActivity.class.getName(), it.getComponent().getClassName());
			assertEquals(item(list, 0).get("id"), it.getStringExtra("id"));
			// Service-platform items open the institution details with their id and flag 2.
			assertEquals(2, it.getIntExtra("flag", 0));
		} finally {
			for (JSONObject o : added) {
				s.delete("plantforms", o.getString("id"));
			}
		}
	}

	@Test
	public void equipmentListsClosedDuringAPullFailNothing() throws Exception {
		loginAs(Help.personage);
		// Each list screen is closed while a pull is loading; the boolean differs per screen, and
		// the platform screen needs its title and flag extras.
		leaveDuringPull(ResearchequipmentParticularsActivity.class, null, R.id.research_refresh_gridview_view, true);
		leaveDuringPull(CommonServicePlatformsActivity.class, null, R.id.common_service_plat_refresh_view, false);
		leaveDuringPull(InstrumentsLeasePlatformActivity.class, new Intent().putExtra("title", "园区科研设备租赁平台").putExtra("flag", 1),
				R.id.common_refresh_gridview_view, true);
	}

	@Test
	public void aFilterPickedWhileTheLastOneIsStillLoadingShowsOnlyItsOwnRows() throws Exception {
		Server s = JobTest.server;
		final CommonServicePlatformsActivity c = start(CommonServicePlatformsActivity.class);
		final ListView list = (ListView) c.findViewById(R.id.common_service_plat_listview);
		// Unfiltered, the first page holds 10 rows, or fewer if the table is smaller.
		final int all = Math.min(10, s.table("plantforms").size());
		// The first category must have rows, so its answer would differ from the full list if it
		// were kept.
		assertTrue(Server.where(s.table("plantforms"), "plantform_type_id", s.table("plantform_types").get(0).getString("id")).size() > 0);
		waitFor(() -> {
			if (popup() == null) {
				c.findViewById(R.id.common_service_plat_screen_btn).performClick();
			}
			return popup() != null && count(list) == all;
		});
		((ListView) popup().getContentView().findViewById(R.id.popup_windows_screen_listview)).performItemClick(null, 1, 1);
		c.findViewById(R.id.common_service_plat_screen_btn).performClick(); // again while the first category loads
		((ListView) popup().getContentView().findViewById(R.id.popup_windows_screen_listview)).performItemClick(null, 0, 0);
		waitFor(() -> count(list) == all);
		Thread.sleep(500); // the first category's answer, were it kept, would be in by now
		// Runs main-looper tasks posted by the late answer, so a stale update would show in the
		// count.
		idle();
		assertEquals(all, count(list));
	}

	// ---------- rules and error paths ----------

	@Test
	public void thePostFormWantsItsFieldsAValidPhoneAndALiveSession() throws Exception {
		loginAs(Help.enterprise);
		PostEquipmentActivity p = start(PostEquipmentActivity.class, new Intent().putExtra("flag", 0));
		assertEquals(p.getString(R.string.i_want_to_equipment), text(p, R.id.post_equipment_title_text));
		int[] fields = { R.id.post_equipment_name, R.id.post_equipment_people, R.id.post_equipment_telephone, R.id.post_equipment_indicators };
		int[] toasts = { R.string.please_input_device_name, R.string.please_input_the_contact, R.string.please_input_telephone,
				R.string.input_details_and_indication };
		// The phone value has only 10 digits, so the fifth click must fail on the phone format.
		String[] values = { "离心机", "张三", "1381234567", "转速一万转" };
		// Each click must report the first empty field in form order, which is then filled, so the
		// fields are checked one by one.
		for (int i = 0; i < 4; i++) {
			click(p, R.id.post_equipment_post_btn);
			assertEquals(p.getString(toasts[i]), toast());
			type(p, fields[i], values[i]);
		}
		click(p, R.id.post_equipment_post_btn);
		assertEquals(p.getString(R.string.phone_number_format), toast());
		type(p, R.id.post_equipment_telephone, "13812345678");
		// A session the server does not know must send the user to login, clear the login state
		// and show the expired-info toast.
		SPFUtils.setSessId("expired");
		click(p, R.id.post_equipment_post_btn);
		assertEquals(LoginActivity.class.getName(), next(p).getComponent().getClassName());
		assertFalse(SPFUtils.getLoginState());
		assertEquals(p.getString(R.string.user_info_failure), toast());
		// 个人的会话发布不了供应
		assertEquals(Server.SESSION_INVALID, call("api/enterprise/device_support/record", "session_id", session("personal"), "name", "x",
				"contactor", "x", "telPhone", "13812345678", "introduct", "x").getString("msg"));
	}

	@Test
	public void theApplyFormWantsItsFieldsAValidPhoneAnExistingDeviceAndALiveSession() throws Exception {
		loginAs(Help.enterprise);
		// A device id the server does not know lets every local check pass but makes the
		// submission itself fail.
		ApplyJoinResearchActivity a = start(ApplyJoinResearchActivity.class, new Intent().putExtra("id", "no-such-device"));
		int[] fields = { R.id.apply_join_research_edit_details_content, R.id.apply_join_research_edit_enterprisename,
				R.id.apply_join_research_edit_people, R.id.apply_join_research_edit_phone };
		int[] toasts = { R.string.please_input_details_content, R.string.please_input_enterprise_name, R.string.please_input_the_contact,
				R.string.please_input_contact };
		// "12345" fills the phone field but is too short, so the next click fails on the phone
		// format.
		String[] values = { "每周使用一次", "申请企业", "李四", "12345" };
		for (int i = 0; i < 4; i++) {
			click(a, R.id.apply_join_research_commit_btn);
			assertEquals(a.getString(toasts[i]), toast());
			type(a, fields[i], values[i]);
		}
		click(a, R.id.apply_join_research_commit_btn);
		assertEquals(a.getString(R.string.phone_number_format), toast());
		type(a, R.id.apply_join_research_edit_phone, "13912345678");
		click(a, R.id.apply_join_research_commit_btn);
		// The submission is asynchronous, so the failure toast is awaited.
		waitFor(() -> a.getString(R.string.submit_failure).equals(toast()));
		SPFUtils.setSessId("expired");
		click(a, R.id.apply_join_research_commit_btn);
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		assertFalse(SPFUtils.getLoginState());
	}

	@Test
	public void anApplicationAnsweredWithAPageInsteadOfJsonSaysItFailed() throws Exception {
		loginAs(Help.enterprise);
		ApplyJoinResearchActivity a = start(ApplyJoinResearchActivity.class, new Intent().putExtra("id", "12"));
		apply(a, "13912345678");
		// Replaces the handler with one returning HTML; on() gives back the previous handler,
		// which the finally block puts back.
		Server.Handler apt = server.on("api/enterprise/apt_device", req -> "<html>系统维护中</html>");
		try {
			click(a, R.id.apply_join_research_commit_btn);
			waitFor(() -> a.getString(R.string.submit_failure).equals(toast()));
			// The progress dialog must be closed after the failure as well.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.on("api/enterprise/apt_device", apt);
		}
	}

	// ---------- helpers ----------

	private static InstrumentsLeasePlatformActivity platform(String title, int flag) {
		// Starts the lease platform with the title and mode flag it reads from its Intent.
		return start(InstrumentsLeasePlatformActivity.class, new Intent().putExtra("title", title).putExtra("flag", flag));
	}

	/** The grid of the platform's tab (0 need, 1 supply). */
	private static GridView grid(InstrumentsLeasePlatformActivity a, int tab) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.instruments_lease_platform_viewpager);
		// Takes the page's fragment from the pager's adapter and returns the shared refresh grid
		// inside its view.
		return (GridView) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.common_refresh_gridview);
	}

	private static int count(AdapterView<?> v) {
		// A view with no adapter yet counts as 0 rows, so waits can poll before the first load.
		return v.getAdapter() == null ? 0 : v.getAdapter().getCount();
	}





	/** Scrolls to the last row and pulls up; the screen loads the next page 800 ms later. */

	private static PopupWindow popup() {
		// The latest popup window known to the shadow application, or null if none has been shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static File photo(String name) throws Exception {
		// Files go under DCIM on external storage, where the image picker looks for them; mkdirs
		// lets this work on a fresh storage root.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		// The content "png " followed by the name lets a test tell the files apart by their served
		// bytes.
		out.write(("png " + name).getBytes("UTF-8"));
		out.close();
		return f;
	}

	/** The required fields of the post form. */
	private static void form(Activity p, String name) {
		type(p, R.id.post_equipment_name, name);
		type(p, R.id.post_equipment_people, "张三");
		type(p, R.id.post_equipment_telephone, "13812345678");
		type(p, R.id.post_equipment_indicators, "精度0.1微米");
	}

	private static void apply(Activity a, String phone) {
		// Fills every required apply field; only the phone is passed in, so callers choose a valid
		// or invalid number.
		type(a, R.id.apply_join_research_edit_details_content, "每周使用两次");
		type(a, R.id.apply_join_research_edit_enterprisename, "申请企业");
		type(a, R.id.apply_join_research_edit_people, "李四");
		type(a, R.id.apply_join_research_edit_phone, phone);
	}

	/** Posts a device as the logged-in user (kind/device_need or kind/device_support) and gives its id. */
	private static String post(String record, String name) throws Exception {
		assertTrue(call("api/" + record + "/record", "session_id", SPFUtils.getSessId(), "name", name, "contactor", "张三",
				"telPhone", "13812345678", "introduct", "详情").getBoolean("status"));
		// The user kind is the part before the slash, e.g. "enterprise" from
		// "enterprise/device_need".
		String kind = record.substring(0, record.indexOf('/'));
		// Needs are listed with tag "need" and supplies with an empty tag; the first entry is
		// taken as the one just posted.
		JSONArray mine = call("api/" + kind + "/device/list", "session_id", SPFUtils.getSessId(), "tag",
				record.endsWith("need") ? "need" : "").getJSONArray("devices");
		return mine.getJSONObject(0).getString("id");
	}

	private static void aptFrom(String session, String kind, String deviceId, String enterpriseName) throws Exception {
		// Applies to a device under the given session and user kind, asserting the server reports
		// success.
		assertTrue(call("api/" + kind + "/apt_device", "session_id", session, "deviceId", deviceId, "content", "申请内容",
				"enterpriseName", enterpriseName, "contactor", "李四", "telPhone", "13912345678").getBoolean("status"));
	}

	/** A new user of that kind, logged in apart from the app: its session. */
	private static String session(String kind) throws Exception {
		String phone = newPhone();
		// Registers with a fresh phone number as username, so each call makes a new user.
		call("api/common/register/" + kind, "username", phone, "password", "123456");
		return call("api/" + kind + "_login", "username", phone, "password", "123456").getString("session_id");
	}

	/** Deletes the device of the details screen opened with flag 2, as the user does. */
	private static void delete(Intent it) throws Exception {
		// The details screen opened from the user's own list must show the delete button and hide
		// apply.
		EquipmentDetailsActivity d = start(EquipmentDetailsActivity.class, it);
		assertEquals(View.VISIBLE, d.findViewById(R.id.equipment_details_clear_btn).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.equipment_details_apply_btn).getVisibility());
		click(d, R.id.equipment_details_clear_btn);
		confirm(d);
		assertEquals(5486, shadowOf(d).getResultCode());
	}

	/** Presses the delete button of the confirmation and waits for the screen to close. */
	private static void confirm(Activity a) throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		// The screen closes once the delete is done, and only then is the toast checked.
		waitFor(a::isFinishing);
		assertEquals(a.getString(R.string.delete_successful), toast());
	}

	/** MyApplyForActivity opened from a device lists the application made for it. */
	private static void received(Intent it, String enterpriseName) throws Exception {
		assertEquals(MyApplyForActivity.class.getName(), it.getComponent().getClassName());
		// The list of applications for a device is opened with flag 3, and this device must have
		// exactly one.
		assertEquals(3, it.getIntExtra("flag", 0));
		MyApplyForActivity m = start(MyApplyForActivity.class, it);
		final ListView list = (ListView) m.findViewById(R.id.my_apply_for_listview);
		waitFor(() -> count(list) == 1);
		assertEquals(enterpriseName, item(list, 0).get("enterpriseName"));
	}
}
