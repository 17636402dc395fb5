/*
 * A device post needs name, contactor and introduct, plus a phone number matching 1[3-9] followed
 * by nine digits. Its photos are read from imageFiles, imageFiles+, imageFiles++ and so on until a
 * key is missing, and the first one becomes device_img, or img/device.png if there is none.
 * Personal and enterprise sessions get the same list, delete and application routes, each gated by
 * user(), which checks that the session's user is in that kind's table. Every list is a reversed
 * copy, newest first. Deleting applications takes comma-separated ids and succeeds if at least one
 * of the caller's is removed.
 */
package chjserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Equipment lease: needs, supplies, applications, service platforms (area 6). Tables: devices (tag "need" or
 * "support", user_id of the poster, device_img = its first photo) and apt_devices (user_id the applicant, owner_id
 * the device's poster, device_id, and the device's name and device_img for the lists).
 */
public class Equipment {
	static final String[] DEVICE = { "name", "creator", "cateCode", "sn", "buyDate", "country", "specil", "contactor",
			"telPhone", "introduct", "memo" };
	static final String[] DEVICE_LABELS = { "设备名称", "生产厂商", "分类编码", "仪器编码", "购置日期", "产地国别", "规格型号", "联系人",
			"联系电话", "主要技术指标及详情", "服务信息" };
	static final String[] APT = { "name", "content", "enterpriseName", "contactor", "telPhone", "apt_date" };
	static final String[] APT_LABELS = { "设备名称", "申请内容", "企业名称", "联系人", "联系电话", "申请日期" };

	static void register(final Server s) {
		// 公开的需求与供应，新发布的在前
		s.on("api/common/device_need", req -> Server.page(req, newest(Server.where(s.table("devices"), "tag", "need")), "devices"));
		s.on("api/common/device_support", req -> Server.page(req, newest(Server.where(s.table("devices"), "tag", "support")), "devices"));
		s.on("h5/common/device/detail", req -> page(s.find("devices", "id", req.get("id")), DEVICE, DEVICE_LABELS));
		s.on("h5/common/apt_device/detail", req -> page(s.find("apt_devices", "id", req.get("id")), APT, APT_LABELS));
		// 个人只能发布需求
		s.on("api/personal/device_need/record", req -> post(s, req, "personal", "need"));
		s.on("api/enterprise/device_need/record", req -> post(s, req, "enterprise", "need"));
		s.on("api/enterprise/device_support/record", req -> post(s, req, "enterprise", "support"));
		for (final String nature : new String[] { "personal", "enterprise" }) {
			final String api = "api/" + nature + "/";
			// 我发布的设备；企业的分需求(tag need或2)和供应(tag 空或1)
			s.on(api + "device/list", req -> {
				JSONObject u = user(s, req, nature);
				if (u == null) {
					return Server.invalid();
				}
				List<JSONObject> mine = Server.where(s.table("devices"), "user_id", u.getString("id"));
				if (nature.equals("enterprise")) {
					String tag = req.get("tag");
					mine = Server.where(mine, "tag", tag.equals("need") || tag.equals("2") ? "need" : "support");
				}
				return Server.page(req, newest(mine), "devices");
			});
			s.on(api + "device/delete", req -> {
				JSONObject u = user(s, req, nature);
				if (u == null) {
					return Server.invalid();
				}
				JSONObject d = s.find("devices", "id", req.get("id"));
				boolean ok = d != null && d.optString("user_id").equals(u.getString("id")) && s.delete("devices", req.get("id"));
				return Server.status(ok, ok ? "删除成功" : "删除失败");
			});
			// 申请使用设备
			s.on(api + "apt_device", req -> {
				JSONObject u = user(s, req, nature);
				if (u == null) {
					return Server.invalid();
				}
				JSONObject d = s.find("devices", "id", req.get("deviceId"));
				if (d == null) {
					return Server.status(false, "该设备不存在");
				}
				if (!filled(req, "content", "enterpriseName", "contactor") || !phone(req)) {
					return Server.status(false, "请填写完整的申请信息");
				}
				JSONObject a = Server.fields(req, "content", "enterpriseName", "contactor", "telPhone")
						.put("user_id", u.getString("id")).put("owner_id", d.optString("user_id"))
						.put("device_id", d.getString("id")).put("name", d.optString("name"))
						.put("device_img", d.optString("device_img")).put("images", images(s, req))
						.put("apt_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
				s.insert("apt_devices", a);
				return Server.status(true, "提交成功");
			});
			// 我的设备申请
			s.on(api + "apt_device/list", req -> {
				JSONObject u = user(s, req, nature);
				if (u == null) {
					return Server.invalid();
				}
				return Server.page(req, newest(Server.where(s.table("apt_devices"), "user_id", u.getString("id"))), "aptdevices");
			});
			// str: 一个id，或"id1,id2,"
			s.on(api + "apt_device/delete", req -> {
				JSONObject u = user(s, req, nature);
				if (u == null) {
					return Server.invalid();
				}
				int n = 0;
				for (String id : req.get("str").split(",")) {
					JSONObject a = s.find("apt_devices", "id", id.trim());
					if (a != null && a.optString("user_id").equals(u.getString("id")) && s.delete("apt_devices", id.trim())) {
						n++;
					}
				}
				return Server.status(n > 0, n > 0 ? "删除成功" : "删除失败");
			});
		}
	}

	/** The user of the session, if that session is of this nature (personal or enterprise). */
	static JSONObject user(Server s, Server.Req req, String nature) {
		JSONObject u = s.user(req);
		return u != null && s.find(nature + "_users", "id", u.optString("id")) != null ? u : null;
	}

	static JSONObject post(Server s, Server.Req req, String nature, String tag) throws Exception {
		JSONObject u = user(s, req, nature);
		if (u == null) {
			return Server.invalid();
		}
		if (!filled(req, "name", "contactor", "introduct") || !phone(req)) {
			return Server.status(false, "请填写设备名称、联系人、联系电话和详情");
		}
		JSONArray images = images(s, req);
		s.insert("devices", Server.fields(req, DEVICE).put("tag", tag).put("user_id", u.getString("id"))
				.put("images", images).put("device_img", images.length() > 0 ? images.getString(0) : "img/device.png"));
		return Server.status(true, "发布成功");
	}

	static boolean filled(Server.Req req, String... keys) {
		for (String k : keys) {
			if (req.get(k).trim().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	static boolean phone(Server.Req req) {
		return req.get("telPhone").matches("1[3-9]\\d{9}");
	}

	/** Keeps the uploaded imageFiles parts (the server names repeats imageFiles+, imageFiles++, ...). */
	static JSONArray images(Server s, Server.Req req) {
		JSONArray a = new JSONArray();
		for (String k = "imageFiles"; req.files.containsKey(k); k += "+") {
			a.put(s.keepImage(req.files.get(k)));
		}
		return a;
	}

	static List<JSONObject> newest(List<JSONObject> items) {
		List<JSONObject> l = new ArrayList<JSONObject>(items);
		Collections.reverse(l);
		return l;
	}

	/** An h5 page of a record: its fields with their labels, then its photos. */
	static String page(JSONObject o, String[] keys, String[] labels) {
		if (o == null) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		for (int i = 1; i < keys.length; i++) {
			if (o.optString(keys[i]).length() > 0) {
				b.append("<p>").append(labels[i]).append("：").append(o.optString(keys[i])).append("</p>");
			}
		}
		JSONArray images = o.optJSONArray("images");
		for (int i = 0; images != null && i < images.length(); i++) {
			b.append("<img src=\"/").append(images.optString(i)).append("\" width=\"100%\">");
		}
		return Server.html(o.optString("name"), b.toString());
	}
}
