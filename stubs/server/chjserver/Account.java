/*
 * Registers one set of handlers per account kind, personal and enterprise, each looking users up
 * by username in its own table. Login compares passwords as stored text and returns a fresh
 * session. The sms handler returns in its reply the six-digit code it also keeps in inbox.
 */
package chjserver;

import org.json.JSONObject;

import java.util.Random;

/** Accounts: registration, login, SMS codes, passwords, logout (area 1). */
public class Account {
	private static final Random RANDOM = new Random();

	static void register(final Server s) {
		for (final String nature : new String[] { "personal", "enterprise" }) {
			final String users = nature + "_users";
			s.on("api/" + nature + "_login", req -> {
				JSONObject u = s.find(users, "username", req.get("username"));
				if (u == null || !u.optString("password").equals(req.get("password"))) {
					return Server.status(false, "用户名或密码错误");
				}
				return Server.status(true, "登录成功").put("session_id", s.newSession(u)).put("id", u.getString("id"))
						.put("name", u.optString("name"))
						.put("headImg", u.optString("headImg").isEmpty() ? JSONObject.NULL : u.optString("headImg"));
			});
			s.on("api/common/register/" + nature, req -> {
				if (req.get("username").isEmpty() || req.get("password").isEmpty()) {
					return Server.status(false, "请输入手机号和密码");
				}
				if (s.find(users, "username", req.get("username")) != null) {
					return Server.status(false, "该手机号已注册");
				}
				s.insert(users, Server.fields(req, "username", "password").put("name", "").put("headImg", ""));
				return Server.status(true, "注册成功");
			});
			s.on("api/common/" + nature + "_check_mobile/is_register",
					req -> new JSONObject().put("status", s.find(users, "username", req.get("username")) != null));
			s.on("api/common/modify_" + nature + "_password", req -> {
				JSONObject u = s.find(users, "username", req.get("username"));
				if (u == null || req.get("password").isEmpty()) {
					return Server.status(false, "修改失败");
				}
				u.put("password", req.get("password"));
				return Server.status(true, "修改成功");
			});
			s.on("api/" + nature + "/reset_password/reset", req -> {
				JSONObject u = s.user(req);
				if (u == null) {
					return Server.invalid();
				}
				if (!u.optString("password").equals(req.get("password"))) {
					return Server.status(false, "原密码错误");
				}
				if (req.get("repassword").isEmpty()) {
					return Server.status(false, "请输入新密码");
				}
				u.put("password", req.get("repassword"));
				return Server.status(true, "修改成功");
			});
			s.on("api/" + nature + "_log_out", req -> {
				s.endSession(req.get("session_id"));
				return Server.status(true, "已退出登录");
			});
		}
		// The SMS gateway is a device: the code is made here and answered, which is what the app reads.
		s.on("api/common/sms", req -> {
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			s.inbox.put(req.get("mobile"), code);
			return new JSONObject().put("status", req.get("mobile").length() == 11).put("random", code);
		});
	}
}
