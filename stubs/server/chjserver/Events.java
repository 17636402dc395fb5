package chjserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Activities, enrolment, courses, maker school, workstations (area 5). An activity (table stretches) is seeded
 * with "day", its date counted from the day the server starts (negative: past), and "enrol_day", the last day of
 * sign-up (default: the activity's day); "fields" names the switches of the enrolment form it asks for.
 */
public class Events {
	/** The enrolment form's switches (as the detail names them) and the field the app posts for each. */
	private static final String[] SWITCHES = { "iEenterriseName", "enterriseName", "isContactor", "contactor",
			"isTelPhone", "telPhone", "isNature", "natureId", "isOperating", "operatingId", "isDev_money", "devMoneyId",
			"isDeveloper", "developerId", "isExporting", "exportingId", "isCounty", "county", "isPeople", "people",
			"isCollege", "college", "isDoctor", "doctor", "isNosh_people", "nosh_people", "isAbroad_people",
			"abroad_people", "isMaincore", "maincore" };
	private static final String[] FORM = { "enterpriseName", "contactor", "mail", "telPhone" };

	static void register(final Server s) throws Exception {
		LocalDate today = LocalDate.now();
		for (JSONObject o : s.table("stretches")) {
			LocalDate day = today.plusDays(o.optInt("day"));
			o.put("date", day.toString()).put("stretch_time", day + " " + o.optString("hour", "09:00"))
					.put("enrol_end", today.plusDays(o.optInt("enrol_day", o.optInt("day"))).toString());
		}

		s.on("api/common/stretch_type", req -> new JSONObject().put("stretch_types", new JSONArray(s.table("stretch_types"))));
		s.on("api/common/prep_stretch", req -> Server.page(req, items(s, req, false, null), "prepStretchs"));
		s.on("api/enterprise/prep_stretch/list", req -> {
			JSONObject u = user(s, req, "enterprise");
			return u == null ? Server.invalid() : Server.page(req, items(s, req, false, u), "prepStretchs");
		});
		s.on("api/common/old_stretch", req -> Server.page(req, items(s, req, true, null), "oldStretchs"));
		for (String when : new String[] { "prep", "old" }) {
			s.on("api/common/" + when + "_stretch/detail", req -> {
				JSONObject o = s.find("stretches", "id", req.get("stretchId"));
				if (o == null) {
					return Server.status(false, "活动不存在");
				}
				JSONObject d = new JSONObject().put("status", true).put("enroll", o.optInt("enroll"))
						.put("stretch_type", type(s, o)).put("disImg", o.optString("stretch_img"))
						.put("title", o.optString("name")).put("timeStr", o.optString("stretch_time"))
						.put("addr", o.optString("addr")).put("org", o.optString("org"))
						.put("content", o.optString("content"));
				for (int i = 0; i < SWITCHES.length; i += 2) {
					d.put(SWITCHES[i], asks(o, SWITCHES[i]));
				}
				return d;
			});
		}
		s.on("api/enterprise/prep_stretch/isEnrol", req -> {
			JSONObject u = user(s, req, "enterprise");
			if (u == null) {
				return Server.invalid();
			}
			JSONObject o = s.find("stretches", "id", req.get("stretchId"));
			return o == null || closed(o) ? Server.status(false, "报名已截止")
					: enrolment(s, u, o) != null ? Server.status(false, "已报名") : Server.status(true, "可以报名");
		});
		s.on("api/enterprise/enroll_stretch", req -> {
			JSONObject u = user(s, req, "enterprise");
			if (u == null) {
				return Server.invalid();
			}
			JSONObject o = s.find("stretches", "id", req.get("prepStretchId"));
			if (o == null || closed(o)) {
				return Server.status(false, "报名已截止");
			}
			if (enrolment(s, u, o) != null) {
				return Server.status(false, "您已报名该活动");
			}
			JSONObject e = new JSONObject();
			for (int i = 0; i < SWITCHES.length; i += 2) {
				if (asks(o, SWITCHES[i]) && req.get(SWITCHES[i + 1]).trim().isEmpty()) {
					return Server.status(false, "请填写完整信息");
				}
				e.put(SWITCHES[i + 1], req.get(SWITCHES[i + 1]));
			}
			// the keys of the "my activities" list (MyEventlActivity)
			e.put("user_id", u.optString("id")).put("stretch_id", o.optString("id")).put("title", o.optString("name"))
					.put("dis_img", o.optString("stretch_img")).put("timeStr", o.optString("stretch_time"))
					.put("stretch_type", type(s, o)).put("enrol_status", "true");
			s.insert("enrolls", e).put("enroll_id", e.optString("id"));
			o.put("enroll", o.optInt("enroll") + 1);
			return Server.status(true, "报名成功");
		});
		s.on("api/enterprise/enroll_stretch/delete", req -> {
			JSONObject u = user(s, req, "enterprise");
			if (u == null) {
				return Server.invalid();
			}
			int n = 0;
			for (String id : req.get("str").split(",")) {
				JSONObject e = s.find("enrolls", "id", id.trim());
				if (e != null && e.optString("user_id").equals(u.optString("id")) && s.delete("enrolls", id.trim())) {
					JSONObject o = s.find("stretches", "id", e.optString("stretch_id"));
					if (o != null) {
						o.put("enroll", Math.max(0, o.optInt("enroll") - 1));
					}
					n++;
				}
			}
			return Server.status(n > 0, n > 0 ? "删除成功" : "删除失败");
		});

		for (final String site : new String[] { "work_place", "ali_work_place" }) {
			s.on("api/common/" + site, req -> new JSONObject().put(site + "s", new JSONArray(s.table(site + "s"))));
			s.on("api/common/" + site + "/isBookCount", req -> {
				int free = 0;
				for (JSONObject w : s.table(site + "s")) {
					free += free(w) ? 1 : 0;
				}
				return new JSONObject().put("count", free);
			});
			for (final String kind : new String[] { "personal", "enterprise" }) {
				s.on("api/" + kind + "/" + site + "/reg", req -> {
					JSONObject u = user(s, req, kind);
					if (u == null) {
						return Server.invalid();
					}
					if (!filled(req)) {
						return Server.status(false, "请填写完整信息");
					}
					synchronized (s) {
						List<JSONObject> picked = new ArrayList<JSONObject>();
						String names = "";
						for (String id : req.get("workPlaceIds").split(",")) {
							JSONObject w = s.find(site + "s", "id", id.trim());
							if (w == null || !free(w) || picked.contains(w)) {
								return Server.status(false, "所选工位已被预订");
							}
							picked.add(w);
							names += (names.isEmpty() ? "" : "、") + w.optString("name");
						}
						for (JSONObject w : picked) {
							w.put("isBook", true);
						}
						JSONObject r = s.insert(site + "_regs", Server.fields(req, "enterpriseName", "contactor", "mail",
								"telPhone", "workPlaceIds").put("user_id", u.optString("id")).put("names", names));
						return Server.status(true, "申请成功").put("id", Integer.parseInt(r.getString("id")));
					}
				});
			}
			s.on("h5/common/" + site + "_reg/success", req -> {
				JSONObject r = s.find(site + "_regs", "id", req.get("id"));
				return r == null ? null : Server.html("申请成功", "<p>" + r.optString("enterpriseName") + "，您已成功申请工位："
						+ r.optString("names") + "，工作人员将与" + r.optString("contactor") + "联系。</p>");
			});
		}

		for (final String kind : new String[] { "personal", "enterprise" }) {
			s.on("api/" + kind + "/join_lesson", req -> {
				JSONObject u = user(s, req, kind);
				if (u == null) {
					return Server.invalid();
				}
				JSONObject l = s.find("lessons", "id", req.get("lessonId"));
				if (l == null || !filled(req)) {
					return Server.status(false, l == null ? "课程不存在" : "请填写完整信息");
				}
				for (JSONObject j : s.table("join_lessons")) {
					if (j.optString("user_id").equals(u.optString("id")) && j.optString("lesson_id").equals(l.optString("id"))) {
						return Server.status(false, "您已报名该课程");
					}
				}
				// the keys of the "my courses" list (MyCourseActivity)
				JSONObject j = s.insert("join_lessons", Server.fields(req, FORM).put("user_id", u.optString("id"))
						.put("lesson_id", l.optString("id")).put("name", l.optString("name"))
						.put("teacher", l.optString("teacher")).put("lesson_time", l.optString("lesson_time"))
						.put("img_path", l.optString("imgPath")));
				return Server.status(true, "报名成功").put("join_lesson_id", Integer.parseInt(j.getString("id")));
			});
		}
	}

	/** The session's user when it is of that kind (personal or enterprise), else null. */
	static JSONObject user(Server s, Server.Req req, String kind) {
		JSONObject u = s.user(req);
		return u != null && s.find(kind + "_users", "id", u.optString("id")) != null ? u : null;
	}

	/** Upcoming (from today) or past activities of stretchTypeId ("" or "0": all) and date tag, as listed. */
	static List<JSONObject> items(Server s, Server.Req req, boolean old, JSONObject u) throws Exception {
		String type = req.get("stretchTypeId"), tag = req.get("tag");
		LocalDate today = LocalDate.now();
		String from = (tag.equals("2") ? today.plusDays(1) : today).toString();
		String to = tag.equals("1") ? from : tag.equals("2") ? from : tag.equals("3") ? today.plusDays(6).toString() : "9";
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : s.table("stretches")) {
			String d = o.optString("date");
			if ((type.isEmpty() || type.equals("0") || type.equals(o.optString("stretchTypeId")))
					&& (old ? d.compareTo(today.toString()) < 0 : d.compareTo(from) >= 0 && d.compareTo(to) <= 0)) {
				JSONObject i = new JSONObject().put("id", o.optString("id")).put("stretch_img", o.optString("stretch_img"))
						.put("name", o.optString("name")).put("org", o.optString("org"))
						.put("stretch_time", o.optString("stretch_time")).put("enroll", o.optInt("enroll"))
						.put("type_title", type(s, o)).put("isEnrol", !closed(o));
				if (u != null) {
					i.put("enrol_status", String.valueOf(closed(o) || enrolment(s, u, o) != null));
				}
				out.add(i);
			}
		}
		out.sort((a, b) -> (old ? -1 : 1) * a.optString("stretch_time").compareTo(b.optString("stretch_time")));
		return out;
	}

	static String type(Server s, JSONObject o) {
		JSONObject t = s.find("stretch_types", "id", o.optString("stretchTypeId"));
		return t == null ? "" : t.optString("title");
	}

	/** Sign-up has ended: the last day of sign-up is past. */
	static boolean closed(JSONObject o) {
		return o.optString("enrol_end").compareTo(LocalDate.now().toString()) < 0;
	}

	static boolean asks(JSONObject o, String field) {
		JSONArray f = o.optJSONArray("fields");
		for (int i = 0; f != null && i < f.length(); i++) {
			if (field.equals(f.optString(i))) {
				return true;
			}
		}
		return false;
	}

	static JSONObject enrolment(Server s, JSONObject u, JSONObject o) {
		for (JSONObject e : s.table("enrolls")) {
			if (e.optString("user_id").equals(u.optString("id")) && e.optString("stretch_id").equals(o.optString("id"))) {
				return e;
			}
		}
		return null;
	}

	static boolean free(JSONObject w) {
		return w.optBoolean("isEnabled") && !w.optBoolean("isBook");
	}

	static boolean filled(Server.Req req) {
		for (String k : FORM) {
			if (req.get(k).trim().isEmpty()) {
				return false;
			}
		}
		return true;
	}
}
