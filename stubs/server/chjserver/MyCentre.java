package chjserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Personal centre (area 2): profiles on the user records, the enterprise statistics record and its option
 * lists, messages, and the "my ..." lists over the records other areas' apply screens store, each with the
 * "user_id" of its maker: join_lessons (Events), professional_registers (Policy), enrolls (Events) and
 * apt_devices (Equipment; "owner_id" is the device owner's id, "device_id" the device).
 */
public class MyCentre {
	/** The enterprise statistics options: request key, record key, option table. */
	private static final String[][] OPTIONS = { { "natureId", "nature", "natures" },
			{ "operatingId", "operating", "operating" }, { "devMoneyId", "dev_money", "dev_money" },
			{ "developerId", "developer", "developers" }, { "exportingId", "exporting", "exportings" } };
	private static final String[] INFO = { "county", "people", "college", "doctor", "nosh_people", "abroad_people",
			"maincore" };

	static void register(final Server s) {
		for (final String nature : new String[] { "personal", "enterprise" }) {
			final String api = "api/" + nature + "/";
			final boolean ent = nature.equals("enterprise");
			// profile: the fields live on the user record; its picture path is "headImg", which login answers
			s.on(api + "info/view", req -> {
				JSONObject u = user(s, req, nature);
				if (u == null) {
					return Server.invalid();
				}
				JSONObject o = Server.status(true, "").put("name", u.optString("name")).put("telphone",
						u.optString("telphone", u.optString("username")));
				if (ent) {
					return o.put("job", u.optString("job")).put("contactor", u.optString("contactor"))
							.put("unicode", u.optString("unicode")).put("logoPath", u.optString("headImg"));
				}
				return o.put("commpanyName", u.optString("commpanyName")).put("headPath", u.optString("headImg"));
			});
			s.on(api + "info/update", req -> {
				JSONObject u = user(s, req, nature);
				if (u == null) {
					return Server.invalid();
				}
				String[] keys = ent ? new String[] { "name", "unicode", "contactor", "job" }
						: new String[] { "name", "commpanyName" };
				for (String k : keys) {
					if (req.get(k).trim().isEmpty()) {
						return Server.status(false, "请填写完整资料");
					}
				}
				for (String k : keys) {
					u.put(k, req.get(k).trim());
				}
				u.put("telphone", req.get("telphone"));
				if (req.files.containsKey("imageFile")) {
					u.put("headImg", s.keepImage(req.files.get("imageFile")));
				}
				return Server.status(true, "修改成功");
			});
			// messages
			s.on(api + "message", req -> {
				JSONObject u = user(s, req, nature);
				if (u == null) {
					return Server.invalid();
				}
				List<JSONObject> list = mine(s, "messages", "user_id", u);
				list.sort((a, b) -> b.optString("send_date").compareTo(a.optString("send_date")));
				return Server.page(req, list, "messages");
			});
			s.on(api + "message/isRead", req -> {
				JSONObject u = user(s, req, nature);
				if (u == null) {
					return Server.invalid();
				}
				return Server.status(!Server.where(mine(s, "messages", "user_id", u), "is_read", "false").isEmpty(), "");
			});
			s.on(api + "message/read", req -> {
				JSONObject u = user(s, req, nature);
				if (u == null) {
					return Server.invalid();
				}
				for (JSONObject m : Server.where(mine(s, "messages", "user_id", u), "id", req.get("id"))) {
					m.put("is_read", true);
				}
				return Server.status(true, "");
			});
			s.on(api + "message/delete", req -> delete(s, req, nature, "messages", "user_id"));
			// the "my ..." lists
			s.on(api + "join_lesson/list", req -> {
				JSONObject u = user(s, req, nature);
				return u == null ? Server.invalid() : Server.page(req, mine(s, "join_lessons", "user_id", u), "lessones");
			});
			s.on(api + "join_lesson/delete", req -> delete(s, req, nature, "join_lessons", "user_id"));
			s.on(api + "professional/register/list", req -> {
				JSONObject u = user(s, req, nature);
				return u == null ? Server.invalid()
						: Server.page(req, mine(s, "professional_registers", "user_id", u), "pres");
			});
			s.on(api + "professional/register/delete", req -> delete(s, req, nature, "professional_registers", "user_id"));
			s.on(api + "apt_device/receive", req -> {
				JSONObject u = user(s, req, nature);
				return u == null ? Server.invalid()
						: Server.page(req, Server.where(mine(s, "apt_devices", "owner_id", u), "device_id", req.get("deviceId")),
								"aptDevices");
			});
			s.on(api + "apt_device/receive/delete", req -> delete(s, req, nature, "apt_devices", "owner_id"));
		}
		// the enterprise's enrolments in activities (their delete is Events'), each with its activity's enrolment count
		s.on("api/enterprise/enroll_stretch/list", req -> {
			JSONObject u = user(s, req, "enterprise");
			if (u == null) {
				return Server.invalid();
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject e : mine(s, "enrolls", "user_id", u)) {
				JSONObject o = s.find("stretches", "id", e.optString("stretch_id"));
				list.add(new JSONObject(e.toString()).put("enroll_id", e.getString("id")).put("enrol_status", "true")
						.put("enroll", o == null ? JSONObject.NULL : o.optInt("enroll")));
			}
			return Server.page(req, list, "enrolls");
		});
		// the enterprise statistics record: a GET with the session only reads it, a POST of the form saves it
		s.on("api/enterprise/enterprise_info", req -> {
			JSONObject u = user(s, req, "enterprise");
			if (u == null) {
				return Server.invalid();
			}
			JSONObject rec = s.find("enterprise_infos", "user_id", u.getString("id"));
			if (!req.params.containsKey("natureId")) {
				return rec == null ? Server.status(false, "暂无信息") : new JSONObject(rec.toString()).put("status", true);
			}
			for (String[] o : OPTIONS) {
				if (s.find(o[2], "id", req.get(o[0])) == null) {
					return Server.status(false, "请选择" + o[1]);
				}
			}
			for (String k : INFO) {
				if (req.get(k).trim().isEmpty()) {
					return Server.status(false, "请填写完整信息");
				}
			}
			if (rec == null) {
				rec = s.insert("enterprise_infos", new JSONObject().put("user_id", u.getString("id")));
			}
			for (String[] o : OPTIONS) {
				rec.put(o[1], req.get(o[0]));
			}
			for (String k : INFO) {
				rec.put(k, req.get(k).trim());
			}
			return Server.status(true, "提交成功");
		});
		// the operating list (api/common/operating over table "operating") is Agencies'
		for (final String[] o : new String[][] { { "nature", "natures" }, { "developer", "developers" },
				{ "exporting", "exportings" }, { "dev_money", "dev_money" } }) {
			s.on("api/common/" + o[0], req -> new JSONObject().put("status", true).put(o[1], new JSONArray(s.table(o[1]))));
		}
		// h5 pages of single records (apt_device/detail is Equipment's); the fixed pages are in seed.json
		h5(s, "message/detail", "stretchId", "messages", "title", "", "memo", "发送时间", "send_date");
		h5(s, "common/lesson/success", "id", "join_lessons", "name", "报名成功。授课老师", "teacher", "上课时间",
				"lesson_time", "联系人", "contactor", "联系电话", "telPhone");
		for (String p : new String[] { "reg_personal", "reg_enterprise", "success" }) {
			h5(s, "common/professional/" + p, "id", "professional_registers", "professional_name", "职称",
					"professional_title", "公司名称", "companyName", "联系人", "contactor", "联系电话", "telphone",
					"咨询内容", "content");
		}
	}

	/** The session's user, if it is a user of that nature (personal or enterprise). */
	private static JSONObject user(Server s, Server.Req req, String nature) {
		JSONObject u = s.user(req);
		return u != null && s.table(nature + "_users").contains(u) ? u : null;
	}

	private static List<JSONObject> mine(Server s, String table, String key, JSONObject u) throws Exception {
		return Server.where(s.table(table), key, u.getString("id"));
	}

	/** Deletes the user's records whose ids are in str ("5,9," or one id). */
	private static JSONObject delete(Server s, Server.Req req, String nature, String table, String key)
			throws Exception {
		JSONObject u = user(s, req, nature);
		if (u == null) {
			return Server.invalid();
		}
		List<String> ids = Arrays.asList(req.get("str").split(","));
		int n = 0;
		for (JSONObject o : mine(s, table, key, u)) {
			if (ids.contains(o.getString("id")) && s.delete(table, o.getString("id"))) {
				n++;
			}
		}
		return Server.status(n > 0, n > 0 ? "删除成功" : "删除失败");
	}

	/** The page of one record: its title key, then label and key pairs ("" label: the value alone). */
	private static void h5(final Server s, String path, final String param, final String table, final String title,
			final String... rows) {
		s.on("h5/" + path, req -> {
			JSONObject o = s.find(table, "id", req.get(param));
			if (o == null) {
				return null;
			}
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < rows.length; i += 2) {
				b.append("<p>").append(rows[i].isEmpty() ? "" : rows[i] + "：").append(o.optString(rows[i + 1])).append("</p>");
			}
			return Server.html(o.optString(title), b.toString());
		});
	}
}
