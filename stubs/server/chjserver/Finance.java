package chjserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finance (area 7): the amount and term options and the "双无双信" loan application (ApplyForActivity), the
 * small-loan, tech-loan and special-credit applications (FinancialApplyForActivity), the special credit
 * products and the financial alliance's members; their h5 pages are in seed.json's pages_finance.
 */
public class Finance {
	private static final String[] LOAN_FIELDS = { "content", "enterpriseName", "contactor", "telPhone" };

	static void register(final Server s) {
		s.on("api/enterprise/register_ammount", req -> options(s, req, "register_ammounts", "registerAmmounts"));
		s.on("api/enterprise/register_time", req -> options(s, req, "register_times", "registerTimes"));
		s.on("api/enterprise/finance_register", req -> {
			JSONObject u = s.user(req);
			if (u == null) {
				return Server.invalid();
			}
			JSONObject o = Server.fields(req, "enterpriseName", "isHiTech", "patentCount", "contactor", "telPhone",
					"registerAmmountId", "registerTimeId");
			if (s.find("register_ammounts", "id", req.get("registerAmmountId")) == null
					|| s.find("register_times", "id", req.get("registerTimeId")) == null) {
				return Server.status(false, "请选择申请金额和年限");
			}
			return apply(s, u, o, "finance_registers", "enterpriseName", "patentCount", "contactor", "telPhone");
		});
		s.on("api/enterprise/loans_register", req -> loan(s, req, "loans_registers"));
		s.on("api/enterprise/tech_loans_register", req -> loan(s, req, "tech_loans_registers"));
		s.on("api/enterprise/join_specil_loans", req -> {
			if (s.user(req) != null && s.find("specil_loans", "id", req.get("specilLoansId")) == null) {
				return Server.status(false, "没有该信贷产品");
			}
			return loan(s, req, "specil_loans_registers");
		});

		s.on("api/common/specil_loans", req -> Server.page(req, s.table("specil_loans"), "specilLoanses"));
		s.on("api/common/leagues_enterprise",
				req -> Server.page(req, s.table("leagues_enterprises"), "leaguesEnterprises"));
		// a product's or a member's page: its name, its summary (title) and its text
		for (final String[] h5 : new String[][] { { "specil_loans", "specil_loans" },
				{ "leagues_enterprise", "leagues_enterprises" } }) {
			s.on("h5/common/" + h5[0] + "/detail", req -> {
				JSONObject p = s.find(h5[1], "id", req.get("id"));
				return p == null ? null : Server.html(p.getString("name"),
						"<p>" + p.optString("title") + "</p><div>" + p.optString("content") + "</div>");
			});
		}
		s.on("h5/common/specil_loans/success", req -> {
			JSONObject p = s.find("specil_loans", "id", req.get("id"));
			return p == null ? null : Server.html("提交成功", "<p>您申请的“" + p.getString("name") + "”已提交，金融机构将尽快与您联系。</p>");
		});
	}

	/** The options of an enterprise's loan application, for a known session. */
	private static JSONObject options(Server s, Server.Req req, String table, String key) throws Exception {
		if (s.user(req) == null) {
			return Server.invalid();
		}
		return new JSONObject().put("status", true).put(key, new JSONArray(s.table(table)));
	}

	/** A small-loan, tech-loan or special-credit application (specilLoansId kept when sent). */
	private static JSONObject loan(Server s, Server.Req req, String table) throws Exception {
		JSONObject u = s.user(req);
		if (u == null) {
			return Server.invalid();
		}
		JSONObject o = Server.fields(req, LOAN_FIELDS);
		if (table.startsWith("specil")) {
			o.put("specilLoansId", req.get("specilLoansId"));
		}
		return apply(s, u, o, table, LOAN_FIELDS);
	}

	/** Stores the enterprise's application when the required fields are there. */
	private static JSONObject apply(Server s, JSONObject u, JSONObject o, String table, String... required)
			throws Exception {
		if (!s.table("enterprise_users").contains(u)) {
			return Server.status(false, "只有企业用户才能申请");
		}
		for (String k : required) {
			if (o.optString(k).trim().isEmpty()) {
				return Server.status(false, "请填写完整信息");
			}
		}
		if (!o.getString("telPhone").matches("^1[3-9]\\d{9}$")) {
			return Server.status(false, "手机号码格式不正确");
		}
		s.insert(table, o.put("user_id", u.getString("id")));
		return Server.status(true, "提交成功");
	}
}
