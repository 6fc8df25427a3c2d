/*
 * Stand-in for the wedding app's web server (see WeddingServer): the replies of the app's requests,
 * each computed from the server state (WeddingServer.db) and the request parameters.
 */
package com.syrezo.stub;

import static com.syrezo.stub.WeddingServer.BASE;

import com.syrezo.stub.WeddingServer.Failure;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

class WeddingApi {
	/** Routes that answer a result object (code, msg): their failures are ordinary results, not envelopes. */
	static final Set<String> ACTIONS = Set.of("register", "login", "invitationLogin", "updateUser", "forget",
			"join", "addMood", "reply", "deleteReply", "deleteContent", "blessing", "deleteBlessing", "addGuest",
			"editGuest", "deleteGuest", "addTable", "editTable", "deleteTable", "uploadFile");
	static final String PHOTO = BASE + "/files/placeholder.png";
	static final String[] MEMBER = { "id", "loginName", "type", "photoUrl", "mobile", "gender", "trueName", "age" };
	static final String[] GUEST = { "id", "userId", "userName", "personCount", "relationship", "guestType", "cash",
			"roundId", "roundName", "demo" };

	interface Fn {
		JSONObject apply(JSONObject o) throws JSONException;
	}

	interface Test {
		boolean test(JSONObject o) throws JSONException;
	}

	private final WeddingServer s;

	WeddingApi(WeddingServer s) {
		this.s = s;
	}

	/** The reply to /route: a JSONObject, a JSONArray or plain text; null for an unknown route. */
	Object reply(String route, Map<String, String> p, byte[] upload) throws JSONException {
		try {
			return answer(route, p, upload);
		} catch (NumberFormatException e) {
			throw new Failure(1, "数据格式不正确");
		}
	}

	private Object answer(String route, Map<String, String> p, byte[] upload) throws JSONException {
		JSONObject c, h, o;
		switch (route) {
		// accounts
		case "register":
			String name = p.get("username");
			need(has(name) && has(p.get("password")), "用户名和密码不能为空");
			need(first("members", "loginName", name) == null, "用户名已存在");
			h = first("members", "code", p.get("code"));
			need(h != null || !has(p.get("code")), "邀请码无效");
			o = new JSONObject().put("id", id()).put("loginName", name).put("password", p.get("password"))
					.put("type", 1).put("photoUrl", PHOTO).put("email", p.get("email"))
					.put("trueName", p.get("trueName")).put("mobile", p.get("mobile"));
			if (has(p.get("gender")))
				o.put("gender", Integer.parseInt(p.get("gender")));
			a("members").put(o);
			if (h != null)
				a("friends").put(new JSONArray().put(h.getString("id")).put(o.getString("id")));
			return ok("注册成功");
		case "login":
			o = first("members", "loginName", p.get("username"));
			if (o == null || !o.getString("password").equals(p.get("password")))
				return new JSONObject().put("code", 1).put("retText", "用户名或密码错误");
			String token = UUID.randomUUID().toString().replace("-", "");
			s.db.getJSONObject("tokens").put(token, o.getString("id"));
			return new JSONObject().put("code", 0).put("retText", "登录成功").put("token", token)
					.put("member", pick(o, MEMBER));
		case "invitationLogin":
			o = first("members", "code", p.get("code"));
			if (o == null)
				return new JSONObject().put("code", 1).put("retText", "邀请码无效");
			return new JSONObject().put("code", 0).put("retText", "欢迎光临").put("token", "")
					.put("member", pick(o, MEMBER));
		case "userInfo":
			return pick(caller(p), MEMBER);
		case "updateUser":
			c = caller(p);
			if (p.containsKey("old_psw")) {
				need(c.getString("password").equals(p.get("old_psw")), "原密码不正确");
				need(has(p.get("new_psw")), "新密码不能为空");
				c.put("password", p.get("new_psw"));
			}
			for (String k : new String[] { "trueName", "mobile" })
				if (p.containsKey(k))
					c.put(k, p.get(k));
			for (String k : new String[] { "gender", "age" })
				if (has(p.get(k)))
					c.put(k, Integer.parseInt(p.get(k)));
			return ok("修改成功");
		case "forget":
			o = first("members", "loginName", p.get("username"));
			need(o != null && has(p.get("email")) && p.get("email").equals(o.optString("email")), "用户名与邮箱不匹配");
			return ok("新密码已发送到您的邮箱");
		case "uploadFile":
			c = caller(p);
			need(upload != null && upload.length > 0, "没有收到文件");
			String file = p.getOrDefault("filename", "");
			String path = "files/upload/" + id() + (file.contains(".") ? file.substring(file.lastIndexOf('.')) : ".png");
			s.files.put(path, upload);
			c.put("photoUrl", BASE + "/" + path);
			return ok("上传成功").put("action", path);
		case "version":
			need(has(p.get("device")), "未知设备");
			return s.db.getJSONObject("version");
		case "feedback":
			if (!has(p.get("content")))
				return "false";
			a("feedback").put(new JSONObject().put("userid", p.get("userid")).put("name", p.get("name"))
					.put("phone", p.get("phone")).put("content", p.get("content")).put("time", now("yyyy-MM-dd HH:mm")));
			return "true";
		case "message":
			return list(where("messages", "userId", caller(p).getString("id")), x -> pick(x, "id", "sendTime", "content"));
		case "friends":
			caller(p);
			String of = byId("members", p.get("userId"), "会员不存在").getString("id");
			JSONArray friends = new JSONArray();
			for (JSONObject m : each(a("members")))
				if (linked(of, m.getString("id")))
					friends.put(pick(m, "id", "loginName", "type", "photoUrl", "gender"));
			return friends;

		// a couple's public pages
		case "homepage":
			o = host(p).optJSONObject("homepage");
			need(o != null, "主页尚未设置");
			return o;
		case "wedding":
			h = host(p);
			need(h.has("invitation"), "请帖尚未设置");
			JSONArray rounds = new JSONArray();
			for (JSONObject r : where("rounds", "member", h.getString("id"))) {
				int joined = 0;
				for (JSONObject g : where("guests", "roundId", r.getString("id")))
					if (has(g.optString("userId")))
						joined += Integer.parseInt(g.getString("personCount"));
				rounds.put(pick(r, "id", "roundName", "hotelName", "hotelAddress", "hotelCity", "detailTime", "gregorian",
						"lunar", "dayOfWeek", "latitude", "longitude", "procedure").put("joinCount", String.valueOf(joined)));
			}
			return new JSONObject(h.getJSONObject("invitation").toString())
					.put("contentUrl", BASE + "/front/story.htm?member=" + h.getString("id")).put("list", rounds);
		case "join":
			h = host(p);
			JSONObject round = byId("rounds", p.get("round"), "请选择场次");
			need(round.getString("member").equals(h.getString("id")), "请选择场次");
			need(has(p.get("name")), "姓名不能为空");
			need(Integer.parseInt(p.getOrDefault("personCount", "1")) > 0, "人数不正确");
			o = null;
			for (JSONObject g : where("guests", "roundId", round.getString("id")))
				if (has(p.get("guest")) && p.get("guest").equals(g.optString("userId")))
					o = g;
			if (o == null) {
				o = new JSONObject().put("id", id()).put("member", h.getString("id")).put("roundId", round.getString("id"))
						.put("cash", "0").put("userId", p.getOrDefault("guest", ""));
				a("guests").put(o);
			}
			o.put("userName", p.get("name")).put("personCount", p.getOrDefault("personCount", "1"))
					.put("relationship", p.getOrDefault("relationship", "2")).put("guestType", p.getOrDefault("type", "1"))
					.put("demo", p.getOrDefault("desc", ""));
			message(h, p.get("name") + "报名参加了" + round.getString("roundName"));
			return ok("报名成功");
		case "moodList":
			return list(page(where("moods", "member", host(p).getString("id")), p), this::mood);
		case "addMood":
			c = caller(p);
			need(has(p.get("content")), "内容不能为空");
			o = new JSONObject().put("id", id()).put("member", c.getString("id")).put("title", p.get("content"))
					.put("createTime", now("yyyy年MM月dd日")).put("replies", new JSONArray());
			a("moods").put(o);
			return ok("发表成功").put("id", o.getString("id"));
		case "reply":
			c = caller(p);
			need(has(p.get("content")), "回复内容不能为空");
			o = byId(a("moods"), p.get("id"));
			if (o == null)
				o = byId("videos", p.get("id"), "回复的内容不存在");
			o.getJSONArray("replies").put(new JSONObject().put("id", id()).put("userId", c.getString("id"))
					.put("userName", c.getString("loginName")).put("content", p.get("content"))
					.put("publishTime", now("MM月dd日 HH:mm")).put("titleurl", c.getString("photoUrl")));
			if (!o.getString("member").equals(c.getString("id")))
				message(member(o.getString("member")), c.getString("loginName") + "回复了你：" + p.get("content"));
			return ok("回复成功");
		case "deleteReply":
			c = caller(p);
			for (String kind : new String[] { "moods", "videos" })
				for (JSONObject t : each(a(kind))) {
					JSONArray replies = t.getJSONArray("replies");
					for (int i = 0; i < replies.length(); i++)
						if (replies.getJSONObject(i).getString("id").equals(p.get("id"))) {
							need(c.getString("id").equals(replies.getJSONObject(i).getString("userId"))
									|| c.getString("id").equals(t.getString("member")), "无权删除");
							replies.remove(i);
							return ok("删除成功");
						}
				}
			throw new Failure(1, "回复不存在");
		case "deleteContent":
			remove("moods", owned("moods", p.get("id"), caller(p), "心情不存在"));
			return ok("删除成功");
		case "blessing":
			c = has(p.get("token")) ? caller(p) : null;
			h = host(p);
			need(has(p.get("content")), "祝福内容不能为空");
			need(has(p.get("userName")), "姓名不能为空");
			a("blessings").put(new JSONObject().put("id", id()).put("member", h.getString("id"))
					.put("userId", c == null ? "" : c.getString("id")).put("userName", p.get("userName"))
					.put("target", "1".equals(p.get("target")) ? "1" : "0").put("relationship", p.getOrDefault("relationship", ""))
					.put("content", p.get("content")).put("blessingTime", now("yyyy年MM月dd日"))
					.put("headPortrait", c == null ? PHOTO : c.getString("photoUrl")));
			message(h, p.get("userName") + "送来了祝福：" + p.get("content"));
			return ok("祝福已送出");
		case "blessingList":
			return list(page(where("blessings", "member", host(p).getString("id")), p),
					x -> pick(x, "id", "userName", "target", "relationship", "content", "blessingTime", "headPortrait"));
		case "deleteBlessing":
			c = caller(p);
			o = byId("blessings", p.get("id"), "祝福不存在");
			need(c.getString("id").equals(o.getString("member")) || c.getString("id").equals(o.getString("userId")), "无权删除");
			remove("blessings", o);
			return ok("删除成功");
		case "albums":
			return list(where("albums", "member", host(p).getString("id")), x -> pick(x, "id", "photoName", "photoUrl")
					.put("photoCount", String.valueOf(where("photos", "cid", x.getString("id")).size())));
		case "albumList":
			o = byId("albums", p.get("cid"), "相册不存在");
			need(o.getString("member").equals(host(p).getString("id")), "相册不存在");
			return list(page(where("photos", "cid", o.getString("id")), p), x -> pick(x, "id", "cid", "photoName", "photoUrl"));
		case "videoList":
			return list(page(where("videos", "member", host(p).getString("id")), p), this::video);
		case "videoDetail":
			return video(byId("videos", p.get("id"), "视频不存在"));
		case "storyList":
			List<JSONObject> stories = where("stories", "member", host(p).getString("id"));
			if (p.containsKey("pageNo"))
				return list(page(stories, p), x -> pick(x, "id", "title", "content", "storyTime", "picUrl"));
			need(!stories.isEmpty(), "爱情故事尚未设置");
			return pick(stories.get(0), "id", "title", "content", "storyTime", "picUrl");
		case "marketCata":
			return a("marketCata");
		case "newsCata":
			return a("newsCata");
		case "marketContent":
			return list(page(where("markets", "cid", p.get("cid")), p), x -> pick(x, "id", "cid", "title", "content",
					"picUrl", "visitCount").put("contentUrl", BASE + "/front/market.htm?id=" + x.getString("id")));
		case "newsList":
			return list(page(where("news", "cid", p.get("cid")), p), x -> pick(x, "id", "cid", "title", "content",
					"picUrl", "publishTime"));

		// the couple's own rounds, guests, gift money and tables (the caller owns them)
		case "rounds":
			return list(where("rounds", "member", caller(p).getString("id")), x -> pick(x, "id", "roundName"));
		case "relations":
			String side = p.getOrDefault("relationId", "1");
			TreeMap<String, JSONObject> types = new TreeMap<String, JSONObject>();
			int persons = 0;
			for (JSONObject g : guests(caller(p), x -> x.getString("roundId").equals(p.get("roundId"))
					&& x.getString("relationship").equals(side))) {
				if (!types.containsKey(g.getString("guestType")))
					types.put(g.getString("guestType"), new JSONObject().put("type", g.getString("guestType"))
							.put("personCount", "0").put("guests", new JSONArray()));
				JSONObject t = types.get(g.getString("guestType"));
				int n = Integer.parseInt(g.getString("personCount"));
				t.put("personCount", String.valueOf(Integer.parseInt(t.getString("personCount")) + n));
				t.getJSONArray("guests").put(guest(g));
				persons += n;
			}
			return new JSONArray().put(new JSONObject().put("relation", side).put("personCount", String.valueOf(persons))
					.put("types", new JSONArray(types.values())));
		case "addGuest":
			c = caller(p);
			o = new JSONObject().put("id", id()).put("member", c.getString("id")).put("userId", "");
			a("guests").put(setGuest(o, c, p));
			return ok("添加宾客成功");
		case "editGuest":
			c = caller(p);
			setGuest(owned("guests", p.get("joinId"), c, "宾客不存在"), c, p);
			return ok("修改宾客成功");
		case "deleteGuest":
			remove("guests", owned("guests", p.get("joinId"), caller(p), "宾客不存在"));
			return ok("删除宾客成功");
		case "guestInfo":
			return guest(owned("guests", p.get("guestId"), caller(p), "宾客不存在"));
		case "guestCash":
			// type "1": the gift money records only (guests who gave cash); otherwise every guest
			return list(guests(caller(p), x -> !"1".equals(p.get("type")) || Double.parseDouble(x.getString("cash")) > 0),
					this::guest);
		case "roundCash":
			c = caller(p);
			JSONArray cash = new JSONArray();
			for (JSONObject r : where("rounds", "member", c.getString("id")))
				cash.put(pick(r, "id", "roundName").put("total",
						total(guests(c, x -> x.getString("roundId").equals(r.getString("id"))))));
			return cash;
		case "relationCash":
			return totals(guests(caller(p), x -> !has(p.get("roundId")) || x.getString("roundId").equals(p.get("roundId"))),
					"relationship");
		case "typeCash":
			return totals(guests(caller(p), x -> true), "guestType");
		case "guestsByRelation":
			return list(guests(caller(p), x -> (!has(p.get("roundId")) || x.getString("roundId").equals(p.get("roundId")))
					&& (!p.containsKey("relationId") || x.getString("relationship").equals(p.get("relationId")))), this::guest);
		case "guestsByType":
			return list(guests(caller(p), x -> x.getString("guestType").equals(p.get("guestType"))), this::guest);
		case "roundTables":
			c = caller(p);
			round = owned("rounds", p.get("roundId"), c, "场次不存在");
			JSONArray tables = new JSONArray();
			int capacity = 0, seated = 0;
			for (JSONObject t : where("tables", "roundId", round.getString("id"))) {
				JSONObject table = table(t);
				tables.put(table);
				capacity += Integer.parseInt(t.getString("capacity"));
				seated += Integer.parseInt(table.getString("distributedAmount"));
			}
			List<JSONObject> free = guests(c, x -> x.getString("roundId").equals(round.getString("id"))
					&& byId(a("tables"), x.optString("tableId")) == null);
			return new JSONObject().put("arrangedCount", String.valueOf(seated)).put("totalCapacity", String.valueOf(capacity))
					.put("tableCount", String.valueOf(tables.length())).put("notArrangedCount", persons(free))
					.put("tables", tables).put("guests", list(free, this::guest));
		case "tableInfo":
			return table(owned("tables", p.get("tableId"), caller(p), "餐桌不存在"));
		case "addTable":
			c = caller(p);
			round = owned("rounds", p.get("round"), c, "场次不存在");
			a("tables").put(setTable(new JSONObject().put("id", id()).put("member", c.getString("id"))
					.put("roundId", round.getString("id")), p));
			return ok("添加餐桌成功");
		case "editTable":
			setTable(owned("tables", p.get("tid"), caller(p), "餐桌不存在"), p);
			return ok("修改餐桌成功");
		case "deleteTable":
			o = owned("tables", p.get("tid"), caller(p), "餐桌不存在");
			remove("tables", o);
			return ok("删除餐桌成功");
		default:
			return null;
		}
	}

	private JSONObject setGuest(JSONObject g, JSONObject c, Map<String, String> p) throws JSONException {
		for (String k : new String[] { "roundId", "name", "relationship", "type", "cash", "count" })
			need(has(p.get(k)), "请填写完整的宾客信息");
		Double.parseDouble(p.get("cash"));
		Integer.parseInt(p.get("count"));
		String round = owned("rounds", p.get("roundId"), c, "场次不存在").getString("id");
		if (!round.equals(g.optString("roundId")))
			g.remove("tableId");
		return g.put("roundId", round).put("userName", p.get("name")).put("relationship", p.get("relationship"))
				.put("guestType", p.get("type")).put("cash", p.get("cash")).put("personCount", p.get("count"))
				.put("demo", p.getOrDefault("demo", ""));
	}

	private JSONObject setTable(JSONObject t, Map<String, String> p) throws JSONException {
		need(has(p.get("name")) && has(p.get("capacity")), "请填写桌名和座位数");
		need(Integer.parseInt(p.get("capacity")) > 0, "座位数不正确");
		return t.put("tableName", p.get("name")).put("capacity", p.get("capacity")).put("demo", p.getOrDefault("demo", ""));
	}

	private JSONObject table(JSONObject t) throws JSONException {
		List<JSONObject> seated = where("guests", "tableId", t.getString("id"));
		return pick(t, "id", "tableName", "capacity", "demo").put("tid", t.getString("id"))
				.put("distributedAmount", persons(seated)).put("guests", list(seated, this::guest));
	}

	private JSONObject guest(JSONObject g) throws JSONException {
		return pick(g, GUEST).put("roundName", byId(a("rounds"), g.getString("roundId")).getString("roundName"));
	}

	private JSONObject mood(JSONObject m) throws JSONException {
		JSONObject owner = member(m.getString("member"));
		return pick(m, "id", "title", "createTime").put("author", owner.getString("loginName"))
				.put("titleurl", owner.getString("photoUrl")).put("replyCount", String.valueOf(m.getJSONArray("replies").length()))
				.put("replies", list(each(m.getJSONArray("replies")), r -> pick(r, "id", "userName", "content", "publishTime", "titleurl")));
	}

	private JSONObject video(JSONObject v) throws JSONException {
		return pick(v, "id", "title", "content", "picUrl").put("videoUrl", BASE + "/front/video.htm?id=" + v.getString("id")).put("replies",
				list(each(v.getJSONArray("replies")), r -> pick(r, "id", "userName", "content", "publishTime", "titleurl")));
	}

	private List<JSONObject> guests(JSONObject owner, Test filter) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject g : where("guests", "member", owner.getString("id")))
			if (filter.test(g))
				out.add(g);
		return out;
	}

	/** Gift money grouped by a guest field: [{name:<code>, total}]. */
	private JSONArray totals(List<JSONObject> guests, String by) throws JSONException {
		TreeMap<String, List<JSONObject>> groups = new TreeMap<String, List<JSONObject>>();
		for (JSONObject g : guests)
			groups.computeIfAbsent(g.getString(by), k -> new ArrayList<JSONObject>()).add(g);
		JSONArray out = new JSONArray();
		for (Map.Entry<String, List<JSONObject>> e : groups.entrySet())
			out.put(new JSONObject().put("name", e.getKey()).put("total", total(e.getValue())));
		return out;
	}

	private static String total(List<JSONObject> guests) throws JSONException {
		double sum = 0;
		for (JSONObject g : guests)
			sum += Double.parseDouble(g.getString("cash"));
		return sum == Math.rint(sum) ? String.valueOf((long) sum) : String.valueOf(sum);
	}

	private static String persons(List<JSONObject> guests) throws JSONException {
		int n = 0;
		for (JSONObject g : guests)
			n += Integer.parseInt(g.getString("personCount"));
		return String.valueOf(n);
	}

	private void message(JSONObject to, String text) throws JSONException {
		a("messages").put(new JSONObject().put("id", id()).put("userId", to.getString("id"))
				.put("sendTime", now("yyyy-MM-dd HH:mm")).put("content", text));
	}

	/** The logged-in caller named by the token; an unknown token means the login is outdated. */
	private JSONObject caller(Map<String, String> p) throws JSONException {
		String id = s.db.getJSONObject("tokens").optString(p.getOrDefault("token", ""), null);
		if (id == null)
			throw new Failure(-10, "登录已过期，请重新登录");
		return member(id);
	}

	/** The member whose pages are shown (parameter "member"). */
	private JSONObject host(Map<String, String> p) throws JSONException {
		return byId("members", p.get("member"), "会员不存在");
	}

	private JSONObject member(String id) throws JSONException {
		return byId("members", id, "会员不存在");
	}

	private JSONObject owned(String kind, String id, JSONObject owner, String missing) throws JSONException {
		JSONObject o = byId(kind, id, missing);
		need(o.getString("member").equals(owner.getString("id")), missing);
		return o;
	}

	private JSONObject byId(String kind, String id, String missing) throws JSONException {
		JSONObject o = byId(a(kind), id);
		need(o != null, missing);
		return o;
	}

	static JSONObject byId(JSONArray list, String id) throws JSONException {
		for (JSONObject o : each(list))
			if (o.getString("id").equals(id))
				return o;
		return null;
	}

	private JSONObject first(String kind, String key, String value) throws JSONException {
		List<JSONObject> l = where(kind, key, value);
		return l.isEmpty() || !has(value) ? null : l.get(0);
	}

	/** The records whose key equals value; all of them when value is empty. */
	private List<JSONObject> where(String kind, String key, String value) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : each(a(kind)))
			if (!has(value) || value.equals(o.optString(key, null)))
				out.add(o);
		return out;
	}

	/** Whether two members are friends (a pair in "friends"). */
	private boolean linked(String one, String two) throws JSONException {
		for (int i = 0; i < a("friends").length(); i++) {
			JSONArray pair = a("friends").getJSONArray(i);
			if (pair.getString(0).equals(one) && pair.getString(1).equals(two)
					|| pair.getString(1).equals(one) && pair.getString(0).equals(two))
				return true;
		}
		return false;
	}

	private void remove(String kind, JSONObject o) throws JSONException {
		JSONArray list = a(kind);
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i) == o)
				list.remove(i);
	}

	/** Page pageNo (1-based) of count items; everything when no pageNo is given. */
	private static List<JSONObject> page(List<JSONObject> l, Map<String, String> p) throws JSONException {
		if (!has(p.get("pageNo")))
			return l;
		int count = Integer.parseInt(p.getOrDefault("count", "10"));
		int from = (Integer.parseInt(p.get("pageNo")) - 1) * count;
		return from < 0 || from >= l.size() ? new ArrayList<JSONObject>() : l.subList(from, Math.min(l.size(), from + count));
	}

	static List<JSONObject> each(JSONArray a) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			out.add(a.getJSONObject(i));
		return out;
	}

	private static JSONArray list(List<JSONObject> l, Fn f) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject o : l)
			out.put(f.apply(o));
		return out;
	}

	private static JSONObject pick(JSONObject o, String... keys) throws JSONException {
		JSONObject out = new JSONObject();
		for (String k : keys)
			if (o.has(k))
				out.put(k, o.get(k));
		return out;
	}

	private JSONArray a(String kind) throws JSONException {
		return s.db.getJSONArray(kind);
	}

	private String id() throws JSONException {
		int n = s.db.getInt("nextId");
		s.db.put("nextId", n + 1);
		return String.valueOf(n);
	}

	private static JSONObject ok(String msg) throws JSONException {
		return new JSONObject().put("code", 0).put("msg", msg);
	}

	private static void need(boolean condition, String msg) {
		if (!condition)
			throw new Failure(1, msg);
	}

	private static boolean has(String s) {
		return s != null && !s.isEmpty();
	}

	private static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}
}
