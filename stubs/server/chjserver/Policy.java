/*
 * Registers policy, patent, corridor and lesson list endpoints, paged and optionally filtered by
 * type id, plus endpoints storing a session user's application to an agency, platform or expert;
 * user() accepts a session only when its record is the very object in the personal or enterprise
 * users table.
 */
package chjserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** Policies, patents, IP trust, corridor policies, training courses (area 3). */
public class Policy {
	static void register(final Server s) {
		s.on("api/common/policy_type", req -> new JSONObject().put("policy_types", new JSONArray(s.table("policy_types"))));
		s.on("api/common/policy", req -> Server.page(req,
				Server.where(s.table("policys"), "policy_type_id", req.get("policyTypeId")), "policys"));
		s.on("api/common/help_policy", req -> Server.page(req, s.table("help_policys"), "help_policys"));
		s.on("api/common/patent_grant_type",
				req -> new JSONObject().put("patentGrantTypes", new JSONArray(s.table("patent_grant_types"))));
		s.on("api/common/patent_grant", req -> Server.page(req,
				Server.where(s.table("patent_grants"), "patent_grant_type_id", req.get("patentGrantTypeId")), "patentGrants"));
		s.on("api/common/corridor", req -> Server.page(req, s.table("corridors"), "corridors"));
		s.on("api/common/lesson", req -> Server.page(req, s.table("lessons"), "lessones"));

		// 知识产权托管：企业向机构（enterpriseId 实为机构 id）或平台申请
		s.on("api/enterprise/knowledge_register", req -> apply(s, req, "knowledge_registers", "enterpriseId", "agencys"));
		s.on("api/enterprise/plantform_register", req -> apply(s, req, "plantform_registers", "plantformId", "plantforms"));
		// 专家咨询：个人或企业，MyConsultActivity 按 user_id 列出
		for (final String nature : new String[] { "personal", "enterprise" }) {
			s.on("api/" + nature + "/professional/register", req -> {
				JSONObject u = user(s, req, nature);
				JSONObject p = s.find("professionals", "id", req.get("professionalId"));
				if (u == null) {
					return Server.invalid();
				}
				if (p == null) {
					return Server.status(false, "专家不存在");
				}
				JSONObject r = s.insert("professional_registers", form(req).put("user_id", u.getString("id"))
						.put("professional_id", p.getString("id")).put("professional_name", p.optString("name"))
						.put("professional_title", p.optString("memo")).put("professional_img", p.optString("head_img_path")));
				return Server.status(true, "提交成功").put("profession_id", Integer.parseInt(r.getString("id")));
			});
		}
	}

	private static Object apply(Server s, Server.Req req, String table, String key, String targets) throws Exception {
		JSONObject u = user(s, req, "enterprise");
		if (u == null) {
			return Server.invalid();
		}
		if (s.find(targets, "id", req.get(key)) == null) {
			return Server.status(false, "申请对象不存在");
		}
		s.insert(table, form(req).put(key, req.get(key)).put("user_id", u.getString("id")));
		return Server.status(true, "申请成功");
	}

	private static JSONObject form(Server.Req req) throws Exception {
		return Server.fields(req, "content", "companyName", "contactor", "telphone");
	}

	/** The session's user when it is a user of that nature (personal / enterprise), else null. */
	private static JSONObject user(Server s, Server.Req req, String nature) {
		JSONObject u = s.user(req);
		return u != null && s.find(nature + "_users", "id", u.optString("id")) == u ? u : null;
	}
}
