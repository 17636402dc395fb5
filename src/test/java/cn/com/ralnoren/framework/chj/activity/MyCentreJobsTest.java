/*
 * Drives the "my" area of the app end to end under Robolectric against the test server from
 * JobTest: the my tab, the personal and enterprise profile screens and their edit forms, the
 * enterprise statistics form, and the mail, course, consultation, device-request and
 * enrolled-activity lists with their detail pages. Each test logs in with loginAs, seeds server
 * tables through insert or server.insert, starts a screen, acts on views, and then checks the
 * screens, intents and toasts together with the server records read back through me, mine and
 * server.find. Some tests swap route handlers with server.on and restore the previous ones in a
 * finally block, so later tests see the usual routes. The private helpers at the bottom fake the
 * gallery, scroll wheels, read files and URLs, and wait for list rows.
 */
package cn.com.ralnoren.framework.chj.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import chjserver.Placeholder;
import chjserver.Server;
import cn.com.ralnoren.framework.chj.JobTest;
import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;

public class MyCentreJobsTest extends JobTest {

	// ---------- jobs ----------

	@Test
	public void myTabShowsTheUserItsUnreadDotAndTheEnterpriseItems() throws Exception {
		// An enterprise account with a name, a head picture and one unread message should show all
		// three on the my tab; a personal account with no unread message shows no dot.
		loginAs(Help.enterprise);
		me().put("name", "星火科技").put("headImg", "img/logo_xh.png");
		insert("messages", "title", "通知", "memo", "内容", "send_date", "2024-05-01 09:00").put("is_read", false);
		HomeActivity home = myTab();
		ImageView head = (ImageView) home.findViewById(R.id.head_portrait);
		// The head view counts as loaded once its drawable no longer comes from the default
		// personal_center_18 resource.
		waitFor(() -> "星火科技".equals(text(home, R.id.pseonal_centre_username)) && shown(home, R.id.is_read_state)
				&& shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.personal_center_18);
		// The enterprise-only entry and its divider line are visible for an enterprise user and
		// hidden for a personal one (checked at 76).
		assertTrue(shown(home, R.id.my_eventl) && shown(home, R.id.my_div_line));
		click(home, R.id.head_portrait);
		assertEquals(EnterpriseDataActivity.class.getName(), next(home).getComponent().getClassName());

		loginAs(Help.personage);
		HomeActivity personal = myTab();
		waitFor(() -> !shown(personal, R.id.is_read_state));
		assertFalse(shown(personal, R.id.my_eventl) || shown(personal, R.id.my_div_line));
		click(personal, R.id.head_portrait);
		assertEquals(PersonalDataActivity.class.getName(), next(personal).getComponent().getClassName());
	}

	@Test
	public void loggedOutEveryItemOfTheMyTabOpensLogin() throws Exception {
		// No loginAs call here, so the tab opens logged out, and every listed entry, the header
		// and settings included, must lead to LoginActivity.
		HomeActivity home = myTab();
		for (int id : new int[] { R.id.mail, R.id.set, R.id.head_portrait, R.id.my_course, R.id.myequipment,
				R.id.myresearch_equipment, R.id.myreceive_equipment, R.id.myconsult, R.id.my_eventl }) {
			click(home, id);
			assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
		}
	}

	@Test
	public void viewMyPersonalAndEnterpriseProfiles() throws Exception {
		String phone = loginAs(Help.personage);
		me().put("name", "李明").put("commpanyName", "明日科技").put("headImg", "img/head_lm.png");
		PersonalDataActivity p = start(PersonalDataActivity.class);
		// The profile caches the head picture to a local file whose name ends in head_img_11.png
		// for a personal user (head_img_22.png for an enterprise user at 109); its bytes must
		// equal what the server serves at the stored path.
		waitFor(() -> "李明".equals(text(p, R.id.personal_data_name)) && headImg().endsWith("head_img_11.png"));
		assertEquals("明日科技", text(p, R.id.persional_data_company_name));
		assertEquals(phone, text(p, R.id.persional_data_phone));
		assertArrayEquals(bytes(url("img/head_lm.png")), read(headImg()));
		click(p, R.id.updata);
		Intent edit = next(p);
		// Opened from the profile, the edit form gets the extra "name" set to "false" plus the
		// current picture path; the first-time completion forms at 120 and 160 are started with
		// "true" instead.
		assertEquals("false", edit.getStringExtra("name"));
		assertEquals("img/head_lm.png", edit.getStringExtra("path"));

		loginAs(Help.enterprise);
		me().put("name", "星火科技").put("unicode", "91330100MA2").put("contactor", "王芳").put("job", "经理")
				.put("headImg", "img/logo_xh.png");
		EnterpriseDataActivity e = start(EnterpriseDataActivity.class);
		waitFor(() -> "星火科技".equals(text(e, R.id.enterprise_data_copmany_name)) && headImg().endsWith("head_img_22.png"));
		assertEquals("91330100MA2", text(e, R.id.enterprise_data_code));
		assertEquals("王芳", text(e, R.id.enterprise_data_name));
		assertEquals("经理", text(e, R.id.enterprise_data_manager));
		click(e, R.id.enterprise_dataupdata);
		assertEquals("91330100MA2", next(e).getStringExtra("code"));
	}

	@Test
	public void completeThenEditMyPersonalProfileWithAndWithoutANewPicture() throws Exception {
		loginAs(Help.personage);
		UpdataPersonalDataActivity first = start(UpdataPersonalDataActivity.class, new Intent().putExtra("name", "true"));
		assertEquals("完善个人资料", text(first, R.id.updata_persnal_title));
		type(first, R.id.personal_data_imput_name, "李明");
		type(first, R.id.personal_imput_company_name_data, "明日科技");
		click(first, R.id.updata_persnal_submit);
		assertEquals(HomeActivity.class.getName(), next(first).getComponent().getClassName());
		assertEquals("明日科技", me().getString("commpanyName"));
		// No picture was picked, yet the stored head image is not empty, so completing a profile
		// sends a default picture.
		assertFalse(me().getString("headImg").isEmpty());

		PersonalDataActivity data = start(PersonalDataActivity.class);
		waitFor(() -> "李明".equals(text(data, R.id.personal_data_name)));
		click(data, R.id.updata);
		Intent edit = next(data);
		UpdataPersonalDataActivity upd = start(UpdataPersonalDataActivity.class, edit);
		assertEquals("明日科技", text(upd, R.id.personal_imput_company_name_data));
		byte[] picture = pick(upd, R.id.upata_personal_data_head);
		type(upd, R.id.personal_data_imput_name, "李明远");
		click(upd, R.id.updata_persnal_submit);
		waitFor(upd::isFinishing);
		// The edit form finishes with result code 988; handing that code back to the profile
		// screen makes it set 997 as its own result, the chain checked at 141 and 142.
		assertEquals(988, shadowOf(upd).getResultCode());
		assertArrayEquals(picture, bytes(url(me().getString("headImg"))));
		shadowOf(data).receiveResult(edit, 988, null);
		assertEquals(997, shadowOf(data).getResultCode());

		// the profile shows the new picture; saved again without picking one, that picture is sent
		PersonalDataActivity again = start(PersonalDataActivity.class);
		// The reopened profile must show the new name and have cached exactly the picked bytes,
		// not the earlier picture.
		waitFor(() -> "李明远".equals(text(again, R.id.personal_data_name)) && headImg().endsWith("head_img_11.png")
				&& java.util.Arrays.equals(picture, read(headImg())));
		String shown = me().getString("headImg");
		click(again, R.id.updata);
		UpdataPersonalDataActivity upd2 = start(UpdataPersonalDataActivity.class, next(again));
		click(upd2, R.id.updata_persnal_submit);
		waitFor(upd2::isFinishing);
		// Saving again without picking stores a new path while the served bytes stay the picked
		// ones, so the form uploads the picture it already shows.
		assertNotEquals(shown, me().getString("headImg"));
		assertArrayEquals(picture, bytes(url(me().getString("headImg"))));
	}

	@Test
	public void completeThenEditMyEnterpriseProfileWithAndWithoutANewPicture() throws Exception {
		loginAs(Help.enterprise);
		UpdataEnterpriseDataActivity first = start(UpdataEnterpriseDataActivity.class, new Intent().putExtra("name", "true"));
		assertEquals("完善企业资料", text(first, R.id.updata_enterprise_title));
		type(first, R.id.company_name, "星火科技");
		type(first, R.id.credit_code, "91330100MA2");
		type(first, R.id.contact_name, "王芳");
		type(first, R.id.endterposition, "经理");
		click(first, R.id.enterprise_submit);
		assertEquals(HomeActivity.class.getName(), next(first).getComponent().getClassName());
		assertEquals("王芳", me().getString("contactor"));

		EnterpriseDataActivity data = start(EnterpriseDataActivity.class);
		waitFor(() -> "星火科技".equals(text(data, R.id.enterprise_data_copmany_name)) && headImg() != null);
		click(data, R.id.enterprise_dataupdata);
		Intent edit = next(data);
		UpdataEnterpriseDataActivity upd = start(UpdataEnterpriseDataActivity.class, edit);
		assertEquals("经理", text(upd, R.id.endterposition));
		// Same flow as the personal test; the enterprise form takes its picture from a different
		// view id and returns the same result code 988.
		byte[] logo = pick(upd, R.id.remvoe_data_head_img);
		type(upd, R.id.endterposition, "总经理");
		click(upd, R.id.enterprise_submit);
		waitFor(upd::isFinishing);
		assertEquals(988, shadowOf(upd).getResultCode());
		assertEquals("总经理", me().getString("job"));
		assertArrayEquals(logo, bytes(url(me().getString("headImg"))));

		EnterpriseDataActivity again = start(EnterpriseDataActivity.class);
		waitFor(() -> "总经理".equals(text(again, R.id.enterprise_data_manager)) && headImg().endsWith("head_img_22.png")
				&& java.util.Arrays.equals(logo, read(headImg())));
		click(again, R.id.enterprise_dataupdata);
		UpdataEnterpriseDataActivity upd2 = start(UpdataEnterpriseDataActivity.class, next(again));
		click(upd2, R.id.enterprise_submit);
		waitFor(upd2::isFinishing);
		assertArrayEquals(logo, bytes(url(me().getString("headImg"))));
	}

	@Test
	public void aProfileThatCannotBeSentClosesItsProgressDialog() throws Exception {
		// A plain temporary file replaces the external storage directory, so nothing can be
		// written beneath it.
		File notADirectory = File.createTempFile("storage", ".txt"); // no storage for the default picture
		notADirectory.deleteOnExit();
		loginAs(Help.personage);
		UpdataPersonalDataActivity p = start(UpdataPersonalDataActivity.class, new Intent().putExtra("name", "true"));
		type(p, R.id.personal_data_imput_name, "李明");
		type(p, R.id.personal_imput_company_name_data, "明日科技");
		// The storage is swapped only after the form is filled, so just the submit path meets the
		// broken storage.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(notADirectory.toPath());
		click(p, R.id.updata_persnal_submit);
		// The progress dialog must close even though the submit failed, and the server record
		// keeps its empty name.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", me().getString("name"));

		// The storage override is still in place here, so the enterprise submit fails the same way
		// and contactor stays empty.
		loginAs(Help.enterprise);
		UpdataEnterpriseDataActivity e = start(UpdataEnterpriseDataActivity.class, new Intent().putExtra("name", "true"));
		int[] fields = { R.id.company_name, R.id.credit_code, R.id.contact_name, R.id.endterposition };
		for (int field : fields) {
			type(e, field, "值");
		}
		click(e, R.id.enterprise_submit);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", me().optString("contactor"));
	}

	@Test
	public void enterThenUpdateTheEnterpriseStatisticsRecord() throws Exception {
		loginAs(Help.enterprise);
		IntoEnterpriseInfoActivity a = start(IntoEnterpriseInfoActivity.class);
		int[] pickers = { R.id.into_enterprise_info_nature_text, R.id.into_enterprise_info_operatingid_text,
				R.id.into_enterprise_info_devmoneyid_text, R.id.into_enterprise_info_developerid_text,
				R.id.into_enterprise_info_exportingid_text };
		String[] options = { "natures", "operating", "dev_money", "developers", "exportings" };
		View panel = a.findViewById(R.id.picker_rel);
		// Each of the five pickers is opened by clicking until the shared panel shows, then
		// confirmed with picker_yes; options[i] names the server table behind pickers[i].
		for (int i = 0; i < 5; i++) {
			int picker = pickers[i];
			waitFor(() -> {
				click(a, picker);
				return panel.getVisibility() == View.VISIBLE;
			});
			// Dragging the first wheel up by 1.2 item heights makes it settle one row down, so the
			// nature picker shows row 1 of its table while the other four keep row 0.
			if (i == 0) { // the wheel turned by one: the second option
				drag(a.findViewById(R.id.pickerscrlllview), -1.2f);
			}
			click(a, R.id.picker_yes);
			assertEquals(server.table(options[i]).get(i == 0 ? 1 : 0).getString("name"), text(a, picker));
		}
		int[] edits = { R.id.into_enterprise_info_county_edit, R.id.into_enterprise_info_people_edit,
				R.id.into_enterprise_info_college_edit, R.id.into_enterprise_info_doctor_edit,
				R.id.into_enterprise_info_nosh_people_edit, R.id.into_enterprise_info_abroad_people_edit,
				R.id.into_enterprise_info_maincore_edit };
		String[] values = { "高新区", "120", "30", "3", "45", "5", "软件开发" };
		for (int i = 0; i < 7; i++) {
			type(a, edits[i], values[i]);
		}
		click(a, R.id.into_enterprise_info_commit_btn);
		waitFor(a::isFinishing);
		assertEquals("录入企业信息成功", toast());
		// Saving finishes the form with result code 5324 and a toast; the record read back through
		// the API holds the values chosen and typed.
		assertEquals(5324, shadowOf(a).getResultCode());
		JSONObject rec = call("api/enterprise/enterprise_info", "session_id", SPFUtils.getSessId());
		assertEquals("2", rec.getString("nature"));
		assertEquals("1", rec.getString("exporting"));
		assertEquals("120", rec.getString("people"));

		// A second visit must load the saved record into the form, including the picked nature,
		// and saving again updates that record: one row with the same id and the new head count of
		// 150.
		IntoEnterpriseInfoActivity b = start(IntoEnterpriseInfoActivity.class);
		waitFor(() -> "120".equals(text(b, R.id.into_enterprise_info_people_edit)));
		assertEquals(server.table("natures").get(1).getString("name"), text(b, R.id.into_enterprise_info_nature_text));
		assertEquals("软件开发", text(b, R.id.into_enterprise_info_maincore_edit));
		type(b, R.id.into_enterprise_info_people_edit, "150");
		click(b, R.id.into_enterprise_info_commit_btn);
		waitFor(b::isFinishing);
		assertEquals(1, mine("enterprise_infos", "user_id").size());
		assertEquals("150", mine("enterprise_infos", "user_id").get(0).getString("people"));
		assertEquals(rec.getString("id"), mine("enterprise_infos", "user_id").get(0).getString("id"));
	}

	@Test
	public void enterpriseStatisticsThatFailToLoadOrToSaveSaySo() throws Exception {
		loginAs(Help.enterprise);
		// Seeds a complete statistics record through the API first, so the later reload has data
		// to fill in.
		assertTrue(call("api/enterprise/enterprise_info", "session_id", SPFUtils.getSessId(), "natureId", "1", "operatingId", "1",
				"devMoneyId", "1", "developerId", "1", "exportingId", "1", "county", "高新区", "people", "120", "college", "30",
				"doctor", "3", "nosh_people", "45", "abroad_people", "5", "maincore", "软件开发").getBoolean("status"));
		Server.Handler natures = server.on("api/common/nature", req -> null); // the route answers 404
		// The original handler is taken out and put straight back, keeping a reference for the
		// finally block while the route keeps working; only the nature list fails on the first
		// load.
		Server.Handler info = server.on("api/enterprise/enterprise_info", req -> null);
		server.on("api/enterprise/enterprise_info", info);
		try {
			IntoEnterpriseInfoActivity a = start(IntoEnterpriseInfoActivity.class);
			View failure = a.findViewById(R.id.load_failure_layout);
			waitFor(() -> failure.getVisibility() == View.VISIBLE);
			// Restoring the nature route before the reload button is pressed lets the second load
			// fill both the saved fields and the pickers.
			server.on("api/common/nature", natures);
			click(a, R.id.load_afresh_btn);
			waitFor(() -> "120".equals(text(a, R.id.into_enterprise_info_people_edit)) && !text(a, R.id.into_enterprise_info_nature_text).isEmpty());
			// Now the save route fails: the form shows its failure string and stays open instead
			// of finishing.
			server.on("api/enterprise/enterprise_info", req -> null);
			click(a, R.id.into_enterprise_info_commit_btn);
			waitFor(() -> a.getString(R.string.into_enterprise_info_failure).equals(toast()));
			assertFalse(a.isFinishing());
		} finally {
			server.on("api/common/nature", natures);
			server.on("api/enterprise/enterprise_info", info);
		}
	}

	@Test
	public void readMailPageByPageOpenOneDeleteItAndClearTheLoaded() throws Exception {
		loginAs(Help.personage);
		// Twelve unread messages, one per day, so the list shows 10 rows at first and 12 after one
		// pull for the next page.
		for (int d = 1; d <= 12; d++) {
			insert("messages", "title", "园区通知" + d, "memo", "通知内容" + d, "send_date",
					String.format("2024-05-%02d 09:00", d)).put("is_read", false);
		}
		MailActivity mail = start(MailActivity.class);
		ListView list = rows(mail, R.id.mail_listview, 10);
		more(mail, R.id.mail_refresh_view, list, 12);
		// Row 0 is the message with the latest send date (number 12), so the list runs newest
		// first; opening it marks it read on the server.
		list.performItemClick(null, 0, 0);
		Intent open = next(mail);
		JSONObject newest = server.find("messages", "id", open.getStringExtra("id"));
		assertEquals("园区通知12", newest.getString("title"));
		waitFor(() -> newest.optBoolean("is_read"));

		MailParticularsActivity one = start(MailParticularsActivity.class, open);
		String page = fetch(loaded(one, R.id.mail_particulars_webview));
		assertTrue(page.contains("园区通知12") && page.contains("通知内容12"));
		click(one, R.id.mail_dele);
		confirm();
		waitFor(one::isFinishing);
		assertEquals("删除成功", toast());
		assertEquals(null, server.find("messages", "id", newest.getString("id")));

		// After the delete, the list reloads its first page: 11 messages remain, 10 are shown.
		shadowOf(mail).receiveResult(open, Activity.RESULT_CANCELED, null);
		waitFor(() -> list.getAdapter().getCount() == 10);
		click(mail, R.id.empty);
		confirm();
		waitFor(() -> "清空成功".equals(toast()));
		// Clearing removes only the 10 loaded messages, so the oldest, number 1, which never got
		// loaded, survives.
		assertEquals(1, mine("messages", "user_id").size()); // the one not loaded
		assertEquals("园区通知1", mine("messages", "user_id").get(0).getString("title"));
	}

	@Test
	public void myCoursesPageOpenOneThatCancelsItAndClear() throws Exception {
		loginAs(Help.personage);
		for (int i = 1; i <= 11; i++) {
			// i % 9 + 1 stays between 1 and 9, so appending it after the "0" always gives a
			// two-digit day; eleven records give 10 rows on the first page and 11 after a pull.
			insert("join_lessons", "lesson_id", "" + i, "name", "创业课程" + i, "teacher", "张老师", "lesson_time",
					"2024-06-0" + (i % 9 + 1), "img_path", "img/lesson.png", "contactor", "李明", "telPhone", "13800000000");
		}
		MyCourseActivity courses = start(MyCourseActivity.class);
		ListView list = rows(courses, R.id.my_course_listview, 10);
		more(courses, R.id.my_course_refresh_view, list, 11);
		list.performItemClick(null, 0, 0);
		Intent open = next(courses);
		// Course rows open the announcement page with flag 101, which loads the lesson page for
		// the given id.
		assertEquals(101, open.getIntExtra("flag", 0));
		AnnouncementDetailsActivity course = start(AnnouncementDetailsActivity.class, open);
		String url = loaded(course, R.id.announcement_details_webview);
		assertEquals(MyURL.COMMON_LESSON_SUCCESS + open.getStringExtra("id"), url);
		assertTrue(fetch(url).contains("创业课程1"));
		click(course, R.id.course_dele);
		confirm();
		waitFor(course::isFinishing);
		// Cancelling from the detail page removes one of the 11 courses; the 10 left are all
		// loaded, so clearing later leaves none.
		assertEquals(10, mine("join_lessons", "user_id").size());

		shadowOf(courses).receiveResult(open, Activity.RESULT_CANCELED, null);
		waitFor(() -> list.getAdapter().getCount() == 10);
		click(courses, R.id.my_course_clear);
		confirm();
		waitFor(() -> "清空成功".equals(toast()));
		assertEquals(0, mine("join_lessons", "user_id").size());
	}

	@Test
	public void aCourseDeletedAsItsPageClosesStillTellsTheResult() throws Exception {
		loginAs(Help.personage);
		String id = insert("join_lessons", "lesson_id", "1", "name", "创业课程", "teacher", "张老师", "lesson_time", "2024-06-01",
				"img_path", "img/lesson.png", "contactor", "李明", "telPhone", "13800000000").getString("id");
		// The activity is built through a controller so it can be destroyed while the delete
		// request is still out.
		ActivityController<AnnouncementDetailsActivity> c = Robolectric.buildActivity(AnnouncementDetailsActivity.class, new Intent()
				.putExtra("title", string(R.string.my_course_details)).putExtra("flag", 101).putExtra("id", id)).setup();
		click(c.get(), R.id.course_dele);
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick(); // the answer comes once the page is gone
		c.destroy();
		// The success toast and the removed record show that the delete still ends after the page
		// is gone.
		waitFor(() -> string(R.string.delete_successful).equals(toast()));
		assertEquals(0, mine("join_lessons", "user_id").size());
	}

	@Test
	public void myConsultationsViewOneDeleteItAndClear() throws Exception {
		loginAs(Help.personage);
		for (String name : new String[] { "赵律师", "钱会计" }) {
			insert("professional_registers", "professional_id", "7", "professional_name", name, "professional_title",
					"高级顾问", "professional_img", "img/expert.png", "companyName", "明日科技", "contactor", "李明",
					"telphone", "13800000000", "content", "咨询专利申请");
		}
		MyConsultActivity consults = start(MyConsultActivity.class);
		// Two consultations give two rows; deleting one from its page ends with result code 4895,
		// the list reloads to one row, and clearing empties the table for this user.
		ListView list = rows(consults, R.id.consult_listview, 2);
		list.performItemClick(null, 0, 0);
		Intent open = next(consults);
		ConsultParticularsActivity one = start(ConsultParticularsActivity.class, open);
		String page = fetch(loaded(one, R.id.consult_particulars_webview));
		assertTrue(page.contains("赵律师") && page.contains("咨询专利申请"));
		click(one, R.id.consult_particulars_dele);
		confirm();
		waitFor(one::isFinishing);
		assertEquals(4895, shadowOf(one).getResultCode());

		shadowOf(consults).receiveResult(open, 4895, null);
		waitFor(() -> list.getAdapter().getCount() == 1);
		click(consults, R.id.consult_clear);
		confirm();
		waitFor(() -> "清空成功".equals(toast()));
		assertEquals(0, mine("professional_registers", "user_id").size());
	}

	@Test
	public void requestsReceivedForOneOfMyDevicesViewOneDeleteItAndClear() throws Exception {
		loginAs(Help.personage);
		// Two requests for device 88 and one for device 89; opening the screen for id 88 lists
		// only the first two.
		for (String[] r : new String[][] { { "88", "星火科技" }, { "88", "明日科技" }, { "89", "远航科技" } }) {
			insert("apt_devices", "owner_id", SPFUtils.getUserId(), "device_id", r[0], "name", "光谱仪", "enterpriseName",
					r[1], "contactor", "王芳", "telPhone", "13900000000", "apt_date", "2024-05-20", "content", "借用两周");
		}
		MyApplyForActivity a = start(MyApplyForActivity.class, new Intent().putExtra("id", "88").putExtra("flag", 3));
		ListView list = rows(a, R.id.my_apply_for_listview, 2);
		list.performItemClick(null, 0, 0);
		Intent open = next(a);
		ApplyForParticularsActivity one = start(ApplyForParticularsActivity.class, open);
		String page = fetch(loaded(one, R.id.apply_for_device_webview));
		assertTrue(page.contains("星火科技") && page.contains("借用两周"));
		click(one, R.id.apply_for_particulars_dele);
		confirm();
		waitFor(one::isFinishing);
		assertEquals(6851, shadowOf(one).getResultCode());

		shadowOf(a).receiveResult(open, 6851, null);
		waitFor(() -> list.getAdapter().getCount() == 1);
		click(a, R.id.apply_for_empty);
		confirm();
		waitFor(() -> "清空成功".equals(toast()));
		List<JSONObject> left = mine("apt_devices", "owner_id");
		assertEquals(1, left.size());
		// Clearing the device 88 list leaves the request for device 89 untouched, so the clear is
		// bounded by the device shown.
		assertEquals("89", left.get(0).getString("device_id"));
	}

	@Test
	public void myEnrolledActivitiesPageOpenOneCancelItAndClear() throws Exception {
		loginAs(Help.enterprise);
		// Only the first enrollment points at a real activity record, so its detail page can load;
		// the other ten use ids 502 to 511.
		JSONObject stretch = server.table("stretches").get(0);
		for (int i = 1; i <= 11; i++) {
			insert("enrolls", "stretch_id", i == 1 ? stretch.getString("id") : "" + (500 + i), "title", "路演活动" + i, "dis_img", "img/stretch.png",
					"timeStr", "2024-07-01", "stretch_type", "科技活动");
		}
		MyEventlActivity a = start(MyEventlActivity.class);
		ListView list = rows(a, R.id.my_join_eventl_listview, 10);
		more(a, R.id.my_join_eventl_refresh_view, list, 11);
		// Idling the looper for another second and finding 11 rows still shows that no extra page
		// arrives after the last one.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(11, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent open = next(a);
		assertEquals(stretch.getString("id"), open.getStringExtra("id"));
		ActiveDetailsActivity details = start(ActiveDetailsActivity.class, open);
		waitFor(() -> stretch.getString("name").equals(text(details, R.id.active_details_name)));
		click(details, R.id.active_details_clear_btn);
		confirm();
		waitFor(details::isFinishing);
		// Cancelling the enrollment from the detail page ends with result code 6542 and leaves 10
		// enrollments for this user.
		assertEquals(6542, shadowOf(details).getResultCode());
		assertEquals(10, mine("enrolls", "user_id").size());

		shadowOf(a).receiveResult(open, 6542, null);
		waitFor(() -> list.getAdapter().getCount() == 10);
		click(a, R.id.my_join_eventl_clear);
		confirm();
		waitFor(() -> "清空成功".equals(toast()));
		assertEquals(0, mine("enrolls", "user_id").size());
	}

	@Test
	public void myListsShowReloadWhenTheirLoadFailsAndLoadAgain() throws Exception {
		loginAs(Help.personage);
		// Five list screens go through the same failure and reload check; each call passes the
		// screen, its start intent, its list route and two of its view ids.
		failThenReload(MailActivity.class, null, "api/personal/message", R.id.mail_refresh_view, R.id.mail_imageview);
		failThenReload(MyCourseActivity.class, null, "api/personal/join_lesson/list", R.id.my_course_refresh_view,
				R.id.my_course_null_image);
		failThenReload(MyConsultActivity.class, null, "api/personal/professional/register/list", R.id.consult_refresh_view,
				R.id.my_consult_null_imageview);
		failThenReload(MyApplyForActivity.class, new Intent().putExtra("id", "88"), "api/personal/apt_device/receive",
				R.id.refresh_view, R.id.my_apply_for_null_imageview);
		// The enrolled-activity list belongs to the enterprise side, so it runs under an
		// enterprise login.
		loginAs(Help.enterprise);
		failThenReload(MyEventlActivity.class, null, "api/enterprise/enroll_stretch", R.id.my_join_eventl_refresh_view,
				R.id.my_join_eventl_null_image);
	}

	@Test
	public void closingAMyListDuringItsPullsDelayFailsNothingAndEndsItsQueue() throws Exception {
		loginAs(Help.personage);
		// The boolean differs per screen and is passed through as it stands to leaveDuringPull.
		leaveDuringPull(MailActivity.class, null, R.id.mail_refresh_view, true);
		leaveDuringPull(MyCourseActivity.class, null, R.id.my_course_refresh_view, false);
		leaveDuringPull(MyConsultActivity.class, null, R.id.consult_refresh_view, true);
		leaveDuringPull(MyApplyForActivity.class, new Intent().putExtra("id", "88"), R.id.refresh_view, false);
		leaveDuringPull(PersonCenterMyEquipment.class, null, R.id.person_center_my_equipment_refresh_gridview_view, true);
		loginAs(Help.enterprise);
		leaveDuringPull(MyEventlActivity.class, null, R.id.my_join_eventl_refresh_view, true);
	}

	@Test
	public void resultAndIntroPagesLoadForEachFlagTheirCallersGive() throws Exception {
		loginAs(Help.personage);
		String join = insert("join_lessons", "name", "创业课程", "teacher", "张老师").getString("id");
		String reg = insert("professional_registers", "professional_name", "赵律师", "content", "咨询商标").getString("id");
		String loan = server.insert("specil_loans", new JSONObject().put("name", "科创贷").put("memo", "利率优惠")).getString("id");
		int station = Integer.parseInt(insert("work_place_regs", "enterpriseName", "明日科技", "names", "A101").getString("id"));
		int ali = Integer.parseInt(insert("ali_work_place_regs", "enterpriseName", "远航科技", "names", "B2").getString("id"));
		// Each row holds the flag, the id extra (Integer, String or null), the titleStr extra, the
		// URL the page must load, and text the served page must contain, with null meaning no text
		// is checked.
		Object[][] cases = { { 101, Integer.valueOf(join), null, MyURL.COMMON_LESSON_SUCCESS + join, "创业课程" },
				{ 102, station, null, MyURL.COMMON_WORK_PLACE_REG_SUCCESS + station, "明日科技" },
				{ 103, null, null, MyURL.BLACK_HORSE, null }, { 104, null, null, MyURL.BLACK_HORSE_SPORTS, null },
				{ 108, ali, null, MyURL.COMMON_ALIWORK_PLACE_REG_SUCCESS + ali, "远航科技" },
				{ 112, 1, null, MyURL.COMMON_ALI_SUCCESS + 1, null }, { 122, 1, null, MyURL.ASSOC_TECH_SUCCESS + 1, null },
				{ 124, 1, null, MyURL.COMMON_BH_CUSTOMER_SUCCESS + 1, null },
				{ 204, Integer.valueOf(reg), null, MyURL.PROFESSIONAL_SUCCESS + reg, "赵律师" },
				{ 301, null, null, MyURL.FINANCE_SUCCESS, null }, { 302, null, "申请小额贷款", MyURL.LOANS_SUCCESS, null },
				{ 302, null, "申请科技履约贷", MyURL.TECH_LOANS_SUCCESS, null },
				{ 302, loan, "申请特色信贷", MyURL.SPECIL_LOANS_SUCCESS + loan, "科创贷" },
				{ 2051, "5", null, MyURL.DEVICE_SUCCESS + 5, null } };
		for (Object[] c : cases) {
			Intent it = new Intent().putExtra("title", "提交成功").putExtra("flag", (Integer) c[0]).putExtra("titleStr", (String) c[2]);
			// The id goes in with the type the row gives it, so screens that read an int extra and
			// screens that read a String extra are both covered.
			if (c[1] instanceof Integer) {
				it.putExtra("id", (Integer) c[1]);
			} else if (c[1] != null) {
				it.putExtra("id", (String) c[1]);
			}
			String url = loaded(start(AnnouncementDetailsActivity.class, it), R.id.announcement_details_webview);
			assertEquals(c[3], url);
			String page = fetch(url); // served, or fetch throws
			assertTrue(c[0] + ": " + page, c[4] == null || page.contains((String) c[4]));
		}
	}

	// ---------- rules and error paths ----------

	@Test
	public void requiredFieldsAreAskedForAndNothingIsSentWithoutThem() throws Exception {
		loginAs(Help.personage);
		UpdataPersonalDataActivity p = start(UpdataPersonalDataActivity.class, new Intent().putExtra("name", "true"));
		// Submitting an empty form asks for the first missing field; each later click asks for the
		// next one, and nothing is sent until all are filled.
		click(p, R.id.updata_persnal_submit);
		assertEquals("请输入姓名", toast());
		type(p, R.id.personal_data_imput_name, "李明");
		click(p, R.id.updata_persnal_submit);
		assertEquals("请输入公司名称", toast());
		// The server also rejects a company name that is only a space, so the record's name stays
		// empty.
		assertEquals(false, call("api/personal/info/update", "session_id", SPFUtils.getSessId(), "name", "李明",
				"commpanyName", " ").getBoolean("status"));
		assertEquals("", me().getString("name"));

		loginAs(Help.enterprise);
		UpdataEnterpriseDataActivity e = start(UpdataEnterpriseDataActivity.class, new Intent().putExtra("name", "true"));
		String[] asks = { "请输入公司名称", "请输入统一的社会信用代码", "请输入联系人姓名", "请输入职位" };
		int[] fields = { R.id.company_name, R.id.credit_code, R.id.contact_name, R.id.endterposition };
		// Clicks alternate with typing: each submit names the next empty field, and filling that
		// field moves the prompt to the one after it.
		for (int i = 0; i < 4; i++) {
			click(e, R.id.enterprise_submit);
			assertEquals(asks[i], toast());
			type(e, fields[i], "值");
		}
		IntoEnterpriseInfoActivity info = start(IntoEnterpriseInfoActivity.class);
		click(info, R.id.into_enterprise_info_commit_btn);
		assertEquals("请选择经营规模", toast());
		// The API refuses an unknown nature id, so no statistics record exists, and none of the
		// three forms has finished.
		assertEquals(false, call("api/enterprise/enterprise_info", "session_id", SPFUtils.getSessId(), "natureId", "99",
				"operatingId", "1", "devMoneyId", "1", "developerId", "1", "exportingId", "1", "county", "高新区")
				.getBoolean("status"));
		assertEquals(0, mine("enterprise_infos", "user_id").size());
		assertFalse(info.isFinishing() || e.isFinishing() || p.isFinishing());
	}

	@Test
	public void anInvalidSessionSendsTheUserToLogin() throws Exception {
		loginAs(Help.enterprise);
		String enterpriseSession = SPFUtils.getSessId();
		loginAs(Help.personage);
		// a personal session is not an enterprise one
		assertEquals(Server.SESSION_INVALID, call("api/enterprise/enterprise_info", "session_id", SPFUtils.getSessId())
				.getString("msg"));
		// Swapping in a made-up session id makes the my tab open login, show the expired toast and
		// clear the login state.
		SPFUtils.setSessId("gone");
		HomeActivity home = myTab();
		assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
		assertEquals("用户信息已失效", toast());
		assertFalse(SPFUtils.getLoginState());

		for (Class<? extends Activity> screen : new Class[] { PersonalDataActivity.class, MailActivity.class }) {
			Activity a = start(screen);
			Intent login = next(a);
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			// Cancelling the login screen must finish the screen that asked for it.
			shadowOf(a).receiveResult(login, Activity.RESULT_CANCELED, null);
			assertTrue(a.isFinishing());
		}
		// The user nature is switched so that the enterprise-only statistics screen runs its own
		// session check and opens login.
		SPFUtils.setUserNature(Help.enterprise);
		assertEquals(LoginActivity.class.getName(), next(start(IntoEnterpriseInfoActivity.class)).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(),
				next(start(MyApplyForActivity.class, new Intent().putExtra("id", "88"))).getComponent().getClassName());
		assertEquals(Server.SESSION_INVALID, call("api/personal/info/view", "session_id", enterpriseSession).getString("msg"));
	}

	@Test
	public void eachUserListsAndDeletesOnlyTheirOwnRecords() throws Exception {
		loginAs(Help.personage);
		String theirs = insert("join_lessons", "name", "别人的课程").getString("id");
		String msg = insert("messages", "title", "别人的消息").put("is_read", false).getString("id");
		// The second login gives a different user, as the empty lesson list shows, and that user
		// then tries to delete, read and list the first user's records.
		loginAs(Help.personage);
		String sid = SPFUtils.getSessId();
		assertEquals(0, call("api/personal/join_lesson/list", "session_id", sid).getJSONArray("lessones").length());
		call("api/personal/join_lesson/delete", "session_id", sid, "str", theirs + ",");
		call("api/personal/message/delete", "session_id", sid, "str", msg);
		call("api/personal/message/read", "session_id", sid, "id", msg);
		// The lesson still exists and the message is still unread, so the delete and read routes
		// were bounded by the session's user.
		assertEquals(theirs, server.find("join_lessons", "id", theirs).getString("id"));
		assertFalse(server.find("messages", "id", msg).getBoolean("is_read"));
		assertFalse(call("api/personal/message/isRead", "session_id", sid).getBoolean("status"));
	}

	// ---------- helpers ----------

	/** A record of the logged-in user in a table others fill, as their create endpoints store it. */
	private static JSONObject insert(String table, String... kv) throws Exception {
		// user_id is filled with the logged-in user's id first; a later pair with the same key
		// replaces it, since JSONObject.put overwrites.
		JSONObject o = new JSONObject().put("user_id", SPFUtils.getUserId());
		// kv holds alternating keys and values; an odd count runs past the end at kv[i + 1] and
		// throws.
		for (int i = 0; i < kv.length; i += 2) {
			o.put(kv[i], kv[i + 1]);
		}
		return server.insert(table, o);
	}

	/**
	 * Rows of the table whose column key equals the logged-in user's id; a key such as owner_id
	 * lets a test count records owned by the user instead of created by them.
	 */
	private static List<JSONObject> mine(String table, String key) {
		return Server.where(server.table(table), key, SPFUtils.getUserId());
	}

	/** The logged-in user's record on the server. */
	private static JSONObject me() {
		// The same id is looked up among personal users first, then among enterprise users.
		JSONObject u = server.find("personal_users", "id", SPFUtils.getUserId());
		return u != null ? u : server.find("enterprise_users", "id", SPFUtils.getUserId());
	}

	private static String headImg() {
		// String.valueOf turns a missing value into "null", so the endsWith checks in the waits
		// return false instead of throwing.
		return String.valueOf(SPFUtils.getHeadImg());
	}

	@Test
	public void aLostSessionAnsweredAfterTheMyTabClosedOpensNothing() throws Exception {
		loginAs(Help.personage);
		SPFUtils.setSessId("lost");
		// held keeps the profile request from answering until the tab is open; asked opens once
		// the unread-count request reaches the server.
		CountDownLatch held = new CountDownLatch(1), asked = new CountDownLatch(1);
		Server.Handler info = server.on("api/personal/info/view", null), isRead = server.on("api/personal/message/isRead", null);
		// Setting null takes the current handler out and returns it; the wrapper then delegates to
		// it once held opens, or answers nothing after 30 seconds.
		server.on("api/personal/info/view", req -> held.await(30, TimeUnit.SECONDS) ? info.handle(req) : null);
		server.on("api/personal/message/isRead", req -> {
			asked.countDown();
			return isRead.handle(req);
		});
		try {
			ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
			((RadioButton) c.get().findViewById(R.id.home_radio4)).setChecked(true);
			idle();
			held.countDown();
			assertTrue(asked.await(30, TimeUnit.SECONDS)); // the answer that the session is lost waits on the main looper
			// The activity is torn down after the lost-session answer has been queued but before
			// the main looper runs it, so the later idle must start no login screen.
			c.pause().stop().destroy();
			idle();
			assertNull(shadowOf(c.get()).getNextStartedActivity());
		} finally {
			server.on("api/personal/info/view", info);
			server.on("api/personal/message/isRead", isRead);
		}
	}

	private static HomeActivity myTab() {
		// The fourth radio button selects the my tab; idling lets its views and loads settle
		// before the caller looks at them.
		HomeActivity home = start(HomeActivity.class);
		((RadioButton) home.findViewById(R.id.home_radio4)).setChecked(true);
		idle();
		return home;
	}


	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}


	/** Waits for the list to hold n rows. */
	private static ListView rows(Activity a, int id, int n) throws Exception {
		// A list without an adapter counts as not ready, so the wait does not throw before the
		// first load.
		ListView list = (ListView) a.findViewById(id);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		return list;
	}

	/** Scrolls to the last row and pulls up for the next page, until the list holds n rows. */
	private static void more(Activity a, int ptrl, ListView list, int n) throws Exception {
		// The false argument is passed through to pull for the page-up gesture; the wait then
		// needs the exact row count n.
		pull(a.findViewById(ptrl), false);
		waitFor(() -> list.getAdapter().getCount() == n);
	}

	/** Presses the dialog's destructive button ("清空"/"删除"). */
	private static void confirm() {
		// The confirmation dialog's negativeButton is the one that performs the action.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		idle();
	}


	/** Taps the picture, and the gallery answers with a new picture file, as MediaStore gives it. */
	private static byte[] pick(Activity a, int id) throws Exception {
		click(a, id);
		Intent it = next(a);
		assertEquals(Intent.ACTION_PICK, it.getAction());
		// The file name carries the current uptime, so each pick hands Placeholder a different
		// name.
		byte[] png = Placeholder.png("picked" + SystemClock.uptimeMillis() + ".png");
		File f = new File(a.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(f);
		out.write(png);
		out.close();
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
				c.addRow(new Object[] { f.getAbsolutePath() });
				return c;
			}

			public String getType(Uri u) {
				return null;
			}

			public Uri insert(Uri u, ContentValues v) {
				return null;
			}

			public int delete(Uri u, String s, String[] a) {
				return 0;
			}

			public int update(Uri u, ContentValues v, String s, String[] a) {
				return 0;
			}
		});
		// Answering with an images URI ending in 7 makes the screen query the provider above; the
		// returned bytes are what the server should later serve.
		shadowOf(a).receiveResult(it, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		return png;
	}

	/** Drags a wheel by that many item heights (40dp each; negative: up). */
	private static void drag(View wheel, float items) {
		// Worked example: with density 2 and items -1.2, d = 40 * 2 * -1.2 = -96 pixels, so the
		// move and up events land 96 pixels above the down event.
		float d = 40 * wheel.getResources().getDisplayMetrics().density * items;
		long t = SystemClock.uptimeMillis();
		// Down, move and up share one start time and are 20 ms apart, forming one short drag at x
		// = 50.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 100 + d, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 100 + d, 0));
	}

	private static byte[] bytes(String url) throws Exception {
		// Opens the URL and reads the whole body, used to compare served pictures with picked or
		// cached bytes.
		return readAll(new URL(url).openStream());
	}

	/** The file's bytes; none while it is missing. */
	private static byte[] read(String path) {
		// Any failure, a missing file included, gives an empty array, so the wait conditions just
		// stay false until the file is written.
		try {
			return readAll(new FileInputStream(path));
		} catch (Exception e) {
			return new byte[0];
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// read() returns -1 at the end of the stream, which ends the loop; bytes are copied one at
		// a time and the stream is closed afterwards.
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		in.close();
		return out.toByteArray();
	}
}
