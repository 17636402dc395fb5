/*
 * Agency, service and platform lists are paged through Server.page. A two-row key table gives
 * agencies and platforms the same detail, rating-list, rating and follow-up routes. Posting a
 * rating updates the stored agency or platform in place: stars becomes the rounded mean of its
 * scores (5, 4 and 4 give 13 / 3 ≈ 4.33, so 4), and the count field becomes their number.
 * enterprise() accepts a session only if its user is the very object held in enterprise_users.
 * Four application forms share one handler, and only the first also checks operatingId.
 */
package chjserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Agencies, platforms, ratings, experts, consulting forms, association pages (area 4). */
public class Agencies {

	static void register(final Server s) {
		// 专利机构及其服务（专利超市、知识产权托管）：服务只列机构的，不含平台的
		s.on("api/common/agency", req -> Server.page(req, s.table("agencys"), "agencys"));
		s.on("api/common/agency_give", req -> {
			List<JSONObject> g = s.table("agency_gives");
			g.removeIf(o -> !o.has("agency_id"));
			return Server.page(req, g, "agencyGives");
		});
		s.on("api/common/help_agency", req -> Server.page(req, s.table("help_agencys"), "help_agencys"));
		s.on("api/common/professional", req -> Server.page(req, s.table("professionals"), "professionals"));
		s.on("api/common/operating",
				req -> new JSONObject().put("status", true).put("operatings", new JSONArray(s.table("operating"))));
		s.on("api/common/research", req -> s.table("research").get(0));
		s.on("api/common/plantform_type",
				req -> new JSONObject().put("status", true).put("plantformTypes", new JSONArray(s.table("plantform_types"))));
		// 平台列表：按类型筛选（空为全部），列表的图片键是 disIcon
		s.on("api/common/plantform", req -> {
			JSONObject p = Server.page(req, Server.where(s.table("plantforms"), "plantform_type_id", req.get("plantformTypeId")), "plantforms");
			for (int i = 0; i < p.getJSONArray("plantforms").length(); i++) {
				JSONObject o = p.getJSONArray("plantforms").getJSONObject(i);
				p.getJSONArray("plantforms").put(i, new JSONObject(o.toString()).put("disIcon", o.optString("dis_icon")));
			}
			return p;
		});
		// 服务详情页：名称、价格、介绍
		s.on("h5/common/agency_give/detail", req -> {
			JSONObject g = s.find("agency_gives", "id", req.get("id"));
			return g == null ? null : Server.html(g.optString("name"), "<p>" + g.optString("title") + "</p><div>" + g.optString("memo") + "</div>");
		});
		for (final String[] k : new String[][] { { "agency", "agencys", "agency_id", "agencyId", "rated", "rateds", "countRated" },
				{ "plantform", "plantforms", "plantform_id", "plantformId", "rated_plantform", "rated_plantforms", "rated_count" } }) {
			final String table = k[1], owner = k[2], param = k[3], list = k[5], count = k[6];
			// 详情：机构或平台本身（评价数、星级）及其服务
			s.on("api/common/" + k[0] + "/detail", req -> {
				JSONObject o = s.find(table, "id", req.get("id"));
				if (o == null) {
					return Server.status(false, "不存在");
				}
				return new JSONObject(o.toString()).put("status", true)
						.put("agency_gives", new JSONArray(Server.where(s.table("agency_gives"), owner, o.getString("id"))));
			});
			// 评价列表：新的在前，追评在 children
			s.on("api/common/" + k[4] + "/search", req -> {
				List<JSONObject> r = Server.where(s.table("rateds"), owner, req.get(param).isEmpty() ? "-" : req.get(param));
				Collections.reverse(r);
				return Server.page(req, r, list);
			});
			s.on("api/enterprise/" + k[4], req -> {
				JSONObject u = enterprise(s, req);
				if (u == null) {
					return Server.invalid();
				}
				JSONObject o = s.find(table, "id", req.get(param));
				int score = req.getInt("score", -1);
				if (o == null || score < 0 || score > 5 || empty(req, "name", "companyName", "telPhone", "content")) {
					return Server.status(false, "评价信息不完整");
				}
				synchronized (s) {
					s.insert("rateds", Server.fields(req, "name", "companyName", "telPhone", "isService", "content")
							.put(owner, o.getString("id")).put("enterprise_id", u.getString("id")).put("score", score)
							.put("rated_date", today()).put("head_img", u.optString("headImg")));
					// 星级为全部评价的平均分（四舍五入），评价数为条数
					List<JSONObject> all = Server.where(s.table("rateds"), owner, o.getString("id"));
					int sum = 0;
					for (JSONObject r : all) {
						sum += r.optInt("score");
					}
					o.put("stars", Math.round((float) sum / all.size())).put(count, all.size());
				}
				return Server.status(true, "评价成功");
			});
			// 追加评价：只能追加自己对该机构或平台的评价
			s.on("api/enterprise/" + k[4] + "/bolt", req -> {
				JSONObject u = enterprise(s, req);
				if (u == null) {
					return Server.invalid();
				}
				JSONObject r = s.find("rateds", "id", req.get("parentId"));
				if (r == null || !r.optString(owner).equals(req.get(param)) || !r.optString("enterprise_id").equals(u.getString("id"))) {
					return Server.status(false, "只能追加自己的评价");
				}
				if (empty(req, "content")) {
					return Server.status(false, "请输入评价内容");
				}
				synchronized (s) {
					if (r.optJSONArray("children") == null) {
						r.put("children", new JSONArray());
					}
					r.getJSONArray("children").put(Server.fields(req, "isService", "content").put("rated_date", today()));
				}
				return Server.status(true, "追加成功");
			});
		}
		// 申请加入企业协会（带经营规模）及阿里云、科技服务、黑马客户登记
		for (final String[] f : new String[][] { { "join_association", "join_associations", "contactor", "operatingId" },
				{ "ali_register", "ali_registers", "name" }, { "assoc_tech/reg", "assoc_tech_regs", "name" },
				{ "bh_customer/reg", "bh_customer_regs", "name" } }) {
			s.on("api/enterprise/" + f[0], req -> {
				JSONObject u = enterprise(s, req);
				if (u == null) {
					return Server.invalid();
				}
				if (empty(req, "content", "enterpriseName", "telPhone", f[2])
						|| f.length > 3 && s.find("operating", "id", req.get(f[3])) == null) {
					return Server.status(false, "申请信息不完整");
				}
				JSONObject o = Server.fields(req, "content", "enterpriseName", "telPhone", f[2]).put("user_id", u.getString("id"));
				if (f.length > 3) {
					o.put(f[3], req.get(f[3]));
				}
				s.insert(f[1], o);
				return Server.status(true, "提交成功");
			});
		}
	}

	/** The enterprise user of the session; a personal session is not one. */
	static JSONObject enterprise(Server s, Server.Req req) {
		JSONObject u = s.user(req);
		return u != null && s.find("enterprise_users", "id", u.optString("id")) == u ? u : null;
	}

	static boolean empty(Server.Req req, String... keys) {
		for (String k : keys) {
			if (req.get(k).trim().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
