package chjserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Home tab, banners, news and announcements, site-wide search (area 1). */
public class Home {
	/** Site-wide search: the app's tag, the table searched, the array the app reads. */
	private static final String[][] SEARCH = { { "agency", "agencys", "agencys" },
			{ "stretch", "stretches", "prepStretchs" }, { "professional", "professionals", "professionals" },
			{ "device", "devices", "devices" }, { "agency_give", "agency_gives", "agencyGives" },
			{ "policy", "policys", "policys" }, { "", "newses", "newses" } };

	static void register(final Server s) {
		// 热点新闻：首页滚动公告只读标题
		s.on("api/common/news/hot", req -> {
			JSONArray a = new JSONArray();
			for (JSONObject o : newest(s)) {
				if (o.optBoolean("hot")) {
					a.put(new JSONObject().put("id", o.getString("id")).put("title", o.optString("title")));
				}
			}
			return new JSONObject().put("status", true).put("newses", a);
		});
		// 新闻公告列表：新的在前，分页
		s.on("api/common/news/list", req -> Server.page(req, newest(s), "newses"));
		// 首页轮播图：图文内容里的图片给出完整地址，App 按地址取图
		s.on("api/common/carousel", req -> {
			JSONArray a = new JSONArray();
			for (JSONObject o : s.table("carousels")) {
				JSONObject c = new JSONObject(o.toString());
				c.put("content", c.optString("content").replace("src=\"/", "src=\"http://127.0.0.1:" + s.port() + "/"));
				a.put(c);
			}
			return new JSONObject().put("status", true).put("carousels", a);
		});
		// 图文轮播里的图片：纯色占位图，不压缩，文件有照片大(RichTextActivity 丢掉小于 10000 字节的缓存图)
		for (JSONObject o : s.table("carousels")) {
			Matcher m = Pattern.compile("src=\"/([^\"]+)\"").matcher(o.optString("content"));
			while (m.find()) {
				final String path = m.group(1);
				s.on(path, req -> Placeholder.png(path, 120, 90, true));
			}
		}
		// 全站搜索：在类别的表里按名称或标题找关键字，答 id 和名称(政策、公告为标题)
		s.on("api/common/search", req -> {
			String[] c = null;
			for (String[] k : SEARCH) {
				c = k[0].equals(req.get("tag")) ? k : c;
			}
			String key = req.get("searchValue").trim();
			if (c == null || key.isEmpty()) {
				return Server.status(false, "没有找到相关内容");
			}
			String shown = c[0].equals("policy") || c[0].isEmpty() ? "title" : "name";
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject o : c[0].isEmpty() ? newest(s) : s.table(c[1])) {
				String name = o.has("name") ? o.optString("name") : o.optString("title");
				String title = o.has("title") ? o.optString("title") : o.optString("name");
				if (name.contains(key) || title.contains(key)) {
					found.add(new JSONObject().put("id", o.getString("id")).put(shown, shown.equals("name") ? name : title));
				}
			}
			return found.isEmpty() ? Server.status(false, "没有找到相关内容") : Server.page(req, found, c[2]);
		});
	}

	/** The news, newest first. */
	static List<JSONObject> newest(Server s) {
		List<JSONObject> list = s.table("newses");
		Collections.sort(list, (a, b) -> b.optString("create_date").compareTo(a.optString("create_date")));
		return list;
	}
}
