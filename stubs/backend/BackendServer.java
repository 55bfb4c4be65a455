/*
 * The backend replacement: a small working stand-in for the app's server, on loopback only. A JDK HttpServer on
 * 127.0.0.1 answers the app's form POSTs at /baas/servlet/controller by action and type, computed from
 * backend/data.json (its dates are relative to today) and the request, and serves the pictures and the update
 * file that the data names at GET /app/<name>; StaticMap answers the alarm list's static map pictures.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {
	static final int PAGE_SIZE = 10; // LocationPanelActivity.pageSize
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
			PARAM = DateTimeFormatter.ofPattern("yyyyMMddHHmmss"), MONTH = DateTimeFormatter.ofPattern("yyyyMM");
	private static String base;
	/** Session keys to user names; push registrations by channel id; message ids each channel has opened; the published version. */
	public static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
	public static final Map<String, JSONObject> DEVICES = new ConcurrentHashMap<>();
	public static final Map<String, Set<String>> OPENED = new ConcurrentHashMap<>();
	public static JSONObject VERSION;

	final JSONObject d;
	final LocalDate today = LocalDate.now();
	final Map<String, JSONObject> orgs = new LinkedHashMap<>(), vehicles = new HashMap<>();
	final List<JSONObject> cars = new ArrayList<>(), alarms, messages, stations;
	final Set<String> files = new HashSet<>();

	/** Starts the server once per class loader, points the app's CONFIG at it and returns its base URL. */
	public static synchronized String start() {
		if (base == null) try {
			BackendServer b = new BackendServer();
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			s.createContext("/baas/servlet/controller", b::api);
			s.createContext("/app/", b::file);
			s.createContext("/v3/staticmap", StaticMap::picture);
			// the dispatcher thread takes the daemon flag of the thread that starts it: it never keeps the JVM up
			Thread t = new Thread(s::start);
			t.setDaemon(true);
			t.start();
			t.join();
			base = "http://127.0.0.1:" + s.getAddress().getPort();
			System.setProperty("tianxingjian.url_host", base + "/baas/servlet/controller");
			System.setProperty("tianxingjian.news_host", base + "/app/");
			System.setProperty("tianxingjian.static_map_host", base + "/");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return base;
	}

	BackendServer() throws IOException {
		try (InputStream in = BackendServer.class.getResourceAsStream("data.json")) {
			d = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		for (JSONObject o : objs(d, "orgs")) {
			orgs.put(o.getString("id"), o);
		}
		for (JSONObject v : objs(d, "vehicles")) {
			String t = v.getString("terminal_id");
			JSONObject g = orgs.get(v.getString("group")), root = g;
			while (orgs.containsKey(root.getString("parent_id"))) {
				root = orgs.get(root.getString("parent_id"));
			}
			vehicles.put(t, v);
			cars.add(o("id", v.getString("id"), "car_no", v.get("car_no"), "no___", v.get("car_no"), "terminal_id", t,
					"parent_id", g.get("id"), "name", g.get("name"), "orgs_id", root.get("id"), "state", v.get("state"),
					"postion", v.get("postion"), "lat", v.get("lat"), "lng", v.get("lng"), "speed", v.get("speed"),
					"mileage", v.get("mileage"), "direction", v.get("direction"), "warn", 0));
			for (String k : new String[] { "engine", "electric" }) {
				for (JSONObject f : objs(v, k)) {
					f.putAll(d.getJSONObject(k + "_faults").getJSONObject(f.getString(k.equals("engine") ? "dm" : "code")));
					f.put("date", day(f));
					f.remove("days_ago");
				}
			}
		}
		alarms = objs(d, "alarms");
		for (JSONObject a : alarms) {
			JSONObject c = car(a.getString("terminal_id"));
			if (a.getIntValue("days_ago") == 0) { // a car's warn: its alarms today
				c.put("warn", c.getIntValue("warn") + 1);
			}
			a.put("begin_date", at(a, (String) a.remove("time")));
			a.remove("days_ago");
			a.put("car_no", c.get("car_no"));
			a.put("name", c.get("name"));
		}
		alarms.sort((x, y) -> y.getString("begin_date").compareTo(x.getString("begin_date")));
		messages = objs(d, "messages");
		for (JSONObject m : messages) {
			m.put("time", at(m, m.getString("time")));
			m.remove("days_ago");
			files.add(m.getString("picture"));
		}
		messages.sort((x, y) -> y.getString("time").compareTo(x.getString("time")));
		stations = objs(d, "stations");
		files.add((VERSION = d.getJSONObject("version")).getString("file"));
	}

	void api(HttpExchange x) throws IOException {
		JSONObject r;
		try {
			Map<String, String> p = new HashMap<>();
			form(x.getRequestURI().getRawQuery(), p);
			form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			r = answer(p);
		} catch (Exception e) {
			e.printStackTrace();
			r = o("result", 500);
		}
		send(x, 200, "application/json;charset=UTF-8", r.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	void file(HttpExchange x) throws IOException {
		String n = x.getRequestURI().getPath().substring(5);
		InputStream in = files.contains(n) ? BackendServer.class.getResourceAsStream(n) : null;
		if (in == null) {
			send(x, 404, "text/plain", new byte[0]);
			return;
		}
		try (in) {
			send(x, 200, n.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive", in.readAllBytes());
		}
	}

	JSONObject answer(Map<String, String> p) {
		String a = p.get("action") + "/" + p.get("type"), key = p.get("key");
		if (a.equals("login/login")) {
			return login(p);
		}
		String name = key == null ? null : SESSIONS.get(key);
		JSONObject u = user(name), fail = o("result", 300), r = o("result", 200);
		if (u == null || !name.equals(p.get("user"))) {
			return fail;
		}
		JSONArray l = new JSONArray();
		switch (a) {
		case "login/logout":
			SESSIONS.remove(key);
			return r;
		case "login/getVersion": {
			JSONObject v = VERSION;
			l.add(o("latest_version", v.get("name"), "description", v.get("description"), "url", base + "/app/" + v.get("file")));
			break;
		}
		case "index/info":
			for (JSONObject m : messages) {
				if (m.getBooleanValue("banner")) {
					l.add(m);
				}
			}
			break;
		case "index/vehicle": {
			int on = 0, drive = 0;
			List<JSONObject> cs = cars(u, p);
			for (JSONObject c : cs) {
				on += c.getIntValue("state") != 2 ? 1 : 0; // online: every car not offline
				drive += c.getIntValue("state") == 3 ? 1 : 0;
			}
			l.add(o("total", cs.size(), "online", on, "driving", drive));
			break;
		}
		case "index/warn":
		case "inspect/warn": {
			Map<String, Integer> n = new LinkedHashMap<>();
			for (JSONObject t : objs(d, "alarm_types")) {
				n.put(t.getString("id"), 0);
			}
			for (JSONObject al : alarms(u, p)) {
				n.merge(al.getString("alarmid"), 1, Integer::sum);
			}
			n.forEach((k, v) -> l.add(o("alarmid", k, "numbers", v)));
			break;
		}
		case "inspect/warnDetail":
			return page(r, alarms(u, p), p);
		case "inspect/kanban": {
			List<JSONObject> cs = cars(u, p);
			sort(cs, p.get("car_no_order"), "car_no");
			sort(cs, p.get("state_order"), "state");
			return page(r, cs, p);
		}
		case "inspect/list":
			l.addAll(cars(u, p));
			break;
		case "inspect/real_time": // the map screens' states: 2 offline, 3 driving, 5 paused (online or alarm, standing)
			for (JSONObject c : cars(u, p)) {
				l.add(c.clone().fluentPut("state", c.getIntValue("state") == 2 ? 2 : c.getIntValue("speed") > 0 ? 3 : 5));
			}
			break;
		case "inspect/list2": {
			Set<String> g = tree(has(p, "orgs_id") ? p.get("orgs_id") : u.getString("orgs_id"));
			g.retainAll(tree(u.getString("orgs_id")));
			for (JSONObject o : orgs.values()) {
				if (g.contains(o.getString("id"))) {
					l.add(o);
				}
			}
			return r.fluentPut("data", cars(u, p)).fluentPut("org_data", l);
		}
		case "inspect/serviceStation": {
			double lat = Double.parseDouble(p.get("lat")), lng = Double.parseDouble(p.get("lng"));
			for (JSONObject s : stations) {
				double km = Math.hypot(s.getDoubleValue("lat") - lat, (s.getDoubleValue("lng") - lng) * Math.cos(Math.toRadians(lat))) * 111.2;
				if (km <= Double.parseDouble(p.get("radius"))) {
					l.add(s.clone().fluentPut("distance", Math.round(km * 10) / 10.0));
				}
			}
			l.sort(Comparator.comparingDouble(s -> ((JSONObject) s).getDoubleValue("distance")));
			break;
		}
		case "inspect/history": {
			JSONObject v = vehicle(u, p);
			if (v == null) {
				return fail;
			}
			LocalDateTime now = LocalDateTime.now().withNano(0);
			l.addAll(track(v, time(p.get("fromTime"), today.atStartOfDay()), time(p.get("endTime"), now)));
			break;
		}
		case "maintain/engine":
		case "maintain/electric": {
			JSONObject v = vehicle(u, p);
			if (v == null) {
				return fail;
			}
			l.addAll(v.getJSONArray(p.get("type")));
			r.put("total", o("engine", v.getJSONArray("engine").size(), "electric", v.getJSONArray("electric").size()));
			break;
		}
		case "maintain/serviceOfficeStation":
			l.addAll(d.getJSONArray("offices"));
			break;
		case "maintain/serviceStation":
		case "maintain/serviceStationDetail":
			for (JSONObject s : stations) {
				if (s.getString(a.endsWith("Detail") ? "id" : "office_id").equals(p.get("id"))) {
					l.add(s);
				}
			}
			break;
		case "operation/org_fuel":
		case "operation/org_mileage":
		case "operation/org_fuel_add":
		case "operation/org_fuel_exception":
		case "operation/org_bgl":
			return stats(u, p, p.get("type"), r);
		case "information/info_type":
			l.addAll(d.getJSONArray("message_types"));
			break;
		case "information/info_list": {
			List<String> t = list(p.get("info_type"));
			for (JSONObject m : messages) {
				if (t.isEmpty() || t.contains(m.getString("type"))) {
					l.add(m);
				}
			}
			break;
		}
		case "information/info_detail":
			for (JSONObject m : messages) {
				if (m.getString("id").equals(p.get("id"))) {
					l.add(m);
				}
			}
			break;
		case "information/info_unread_open": {
			// marks read, for the channel, every message up to the given time (all when none is given)
			Set<String> s = OPENED.computeIfAbsent(p.getOrDefault("channel_id", ""), k -> ConcurrentHashMap.newKeySet());
			String t = has(p, "time") ? LocalDateTime.parse(p.get("time"), PARAM).format(TIME) : null;
			for (JSONObject m : messages) {
				if (t == null || m.getString("time").compareTo(t) <= 0) {
					s.add(m.getString("id"));
				}
			}
			return r;
		}
		case "information/info_unread": {
			Set<String> s = OPENED.getOrDefault(p.getOrDefault("channel_id", ""), Set.of());
			int n = 0;
			for (JSONObject m : messages) {
				n += s.contains(m.getString("id")) ? 0 : 1;
			}
			l.add(o("numbers", n));
			break;
		}
		case "push/addDevicesToTag":
		case "push/push_customer":
		case "push/delDevices": {
			String c = p.get("channel_id");
			if (c == null || c.isEmpty()) {
				return fail;
			}
			if (a.endsWith("delDevices")) {
				DEVICES.remove(c);
			} else {
				JSONObject dv = DEVICES.computeIfAbsent(c, k -> new JSONObject(true));
				dv.put("user", name);
				for (String k : new String[] { "tag", "device_type", "alarm_type", "alarm_tip", "start", "over" }) {
					if (p.containsKey(k)) {
						dv.put(k, p.get(k));
					}
				}
			}
			return r;
		}
		default:
			return fail;
		}
		return r.fluentPut("data", l);
	}

	JSONObject login(Map<String, String> p) {
		String n = p.getOrDefault("username", p.get("user"));
		JSONObject u = user(n);
		if (u == null || !u.getString("password").equals(p.get("pswd"))) {
			return o("result", 300);
		}
		String key = UUID.randomUUID().toString().replace("-", "");
		SESSIONS.put(key, n);
		return o("result", 200, "key", key, "data", List.of(o("orgs_id", u.get("orgs_id"))));
	}

	/** The monthly reports: six-month series (newest first, ending this month), the detail rows of the `date` month. */
	JSONObject stats(JSONObject u, Map<String, String> p, String type, JSONObject r) {
		List<JSONObject> set = cars(u, p), ref = set;
		boolean one = has(p, "terminal_id");
		if (one && !set.isEmpty()) { // one car: its averages are those of its organisation's cars
			ref = cars(u, Map.of("orgs_id", set.get(0).getString("orgs_id")));
		}
		for (int m = 0; m < 6; m++) {
			switch (type) {
			case "org_fuel":
				add(r, "chart", "oil_cost", sum(set, "oil", "used", m));
				add(r, "chart3", "lng_cost", sum(set, "gas", "used", m));
				add(r, "chart2", "avg", avg(ref, "oil", "used", m));
				add(r, "chart4", "avg", avg(ref, "gas", "used", m));
				break;
			case "org_mileage":
				add(r, "chart", "mileage", sum(set, "oil", "mileage", m), "avg", avg(ref, null, "mileage", m));
				add(r, "chart3", "mileage", sum(set, "gas", "mileage", m));
				break;
			case "org_fuel_add":
				add(r, "chart", "oil_add", sum(set, "oil", "added", m), "avg", avg(ref, "oil", "added", m));
				add(r, "chart3", "lng_add", sum(set, "gas", "added", m), "avg", avg(ref, "gas", "added", m));
				break;
			case "org_fuel_exception":
				add(r, "chart2", "oil_exception", sum(set, "oil", "abnormal", m), "avg", avg(ref, null, "abnormal", m));
				add(r, "chart3", "oil_exception", sum(set, "gas", "abnormal", m));
				break;
			default:
				add(r, "chart", "oil_bgl", bgl(set, "oil", m));
				add(r, "chart2", "lng_bgl", bgl(set, "gas", m));
				add(r, "chart3", "oil_avg", bgl(ref, "oil", m));
				add(r, "chart4", "lng_avg", bgl(ref, "gas", m));
			}
		}
		YearMonth now = YearMonth.from(today), month = has(p, "date") ? YearMonth.parse(p.get("date"), MONTH) : now;
		int m = (int) ChronoUnit.MONTHS.between(month, now);
		r.put("data", new JSONArray());
		r.put("data2", new JSONArray());
		for (JSONObject c : set) {
			JSONObject v = vehicles.get(c.getString("terminal_id")), rec = rec(v, m);
			if (rec == null) {
				continue;
			}
			boolean oil = "oil".equals(v.getString("fuel"));
			JSONObject row = o("car_no", c.get("car_no"), "name", c.get("name"), "times", month.toString());
			if (one && type.matches("org_fuel_(add|exception)")) {
				row.put("postion", c.get("postion"));
			}
			String k = oil ? "data" : "data2";
			switch (type) {
			case "org_fuel":
				row.put(oil ? "oil_cost" : "lng_cost", rec.get("used"));
				break;
			case "org_fuel_add":
				row.put(oil ? "oil_add" : "lng_add", rec.get("added"));
				break;
			case "org_bgl":
				row.put("bgl", bgl(List.of(c), v.getString("fuel"), m));
				break;
			case "org_mileage":
				row.put("mileage", rec.get("mileage"));
				break;
			default: // abnormal fuel: the cars that had some
				if (rec.getIntValue("abnormal") == 0) {
					continue;
				}
				row.put("oil_exception", rec.get("abnormal"));
			}
			r.getJSONArray(k).add(row);
		}
		return r;
	}

	/** A day's track leaves the car's position at 00:00 and is back there at 23:50 (no track today when offline):
	 * a point every 10 minutes, 1 km further out, then back, on a course that turns by day. */
	JSONArray track(JSONObject v, LocalDateTime from, LocalDateTime to) {
		JSONArray l = new JSONArray();
		double lat = v.getDoubleValue("lat"), lng = v.getDoubleValue("lng");
		LocalDate day = from.toLocalDate().isBefore(today.minusDays(31)) ? today.minusDays(31) : from.toLocalDate();
		for (; !day.isAfter(to.toLocalDate()) && !day.isAfter(today); day = day.plusDays(1)) {
			int ago = (int) ChronoUnit.DAYS.between(day, today), dir = (v.getIntValue("direction") + 47 * ago) % 360;
			LocalDateTime end = day.atTime(23, 50);
			long n = Duration.between(day.atStartOfDay(), end).toMinutes() / 10;
			for (long j = n; j >= 0 && (ago > 0 || v.getIntValue("state") != 2); j--) {
				LocalDateTime t = end.minusMinutes(10 * j);
				long km = Math.min(j, n - j);
				double h = Math.toRadians(dir);
				if (!t.isBefore(from) && !t.isAfter(to)) {
					l.add(o("lat", Math.round((lat - km * Math.cos(h) / 111.2) * 1e6) / 1e6,
							"lng", Math.round((lng - km * Math.sin(h) / 111.2 / Math.cos(Math.toRadians(lat))) * 1e6) / 1e6,
							"speed", ago == 0 && j == 0 ? v.getIntValue("speed") : 30 + (j * 13 + ago * 7) % 31,
							"direction", 2 * j > n ? (dir + 180) % 360 : dir, "mileage", v.getIntValue("mileage") - n * ago - j,
							"time", t.format(TIME), "postion", km == 0 ? v.getString("postion") : "距" + v.getString("postion") + km + "公里"));
				}
			}
		}
		return l;
	}

	/** The user's cars, narrowed by terminal_id (comma list) or else orgs_id (comma list, each org with its subtree), and by state (0 all). */
	List<JSONObject> cars(JSONObject u, Map<String, String> p) {
		Set<String> scope = tree(u.getString("orgs_id")), g = has(p, "orgs_id") ? tree(p.get("orgs_id")) : scope;
		List<String> t = has(p, "terminal_id") ? list(p.get("terminal_id")) : null;
		String st = has(p, "state") ? p.get("state").trim() : "0";
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : cars) {
			if (scope.contains(c.getString("parent_id")) && (t != null ? t.contains(c.getString("terminal_id")) : g.contains(c.getString("parent_id")))
					&& (st.equals("0") || st.equals(c.getString("state")))) {
				l.add(c);
			}
		}
		return l;
	}

	/** Alarms of those cars, of type alarmid when given, from s_date (yyyy-MM-dd) to before e_date (at least one day). */
	List<JSONObject> alarms(JSONObject u, Map<String, String> p) {
		Set<String> t = new HashSet<>();
		for (JSONObject c : cars(u, p)) {
			t.add(c.getString("terminal_id"));
		}
		String s = has(p, "s_date") ? p.get("s_date") : "", e = has(p, "e_date") ? p.get("e_date") : "~";
		if (!s.isEmpty() && e.compareTo(s) <= 0) {
			e = LocalDate.parse(s).plusDays(1).toString();
		}
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject a : alarms) {
			String b = a.getString("begin_date");
			if (t.contains(a.getString("terminal_id")) && (!has(p, "alarmid") || p.get("alarmid").equals(a.getString("alarmid")))
					&& b.compareTo(s) >= 0 && b.compareTo(e) < 0) {
				l.add(a);
			}
		}
		return l;
	}

	JSONObject vehicle(JSONObject u, Map<String, String> p) {
		List<JSONObject> l = has(p, "terminal_id") ? cars(u, p) : List.of();
		return l.isEmpty() ? null : vehicles.get(l.get(0).getString("terminal_id"));
	}

	JSONObject car(String terminal) {
		for (JSONObject c : cars) {
			if (c.getString("terminal_id").equals(terminal)) {
				return c;
			}
		}
		return null;
	}

	JSONObject user(String name) {
		for (JSONObject u : objs(d, "users")) {
			if (u.getString("user").equals(name)) {
				return u;
			}
		}
		return null;
	}

	/** The given orgs with all their sub-groups. */
	Set<String> tree(String ids) {
		Set<String> s = new HashSet<>(list(ids));
		for (boolean more = true; more;) {
			more = false;
			for (JSONObject o : orgs.values()) {
				more |= s.contains(o.getString("parent_id")) && s.add(o.getString("id"));
			}
		}
		return s;
	}

	static JSONObject rec(JSONObject v, int month) {
		for (JSONObject r : objs(v, "monthly")) {
			if (r.getIntValue("month_offset") == month) {
				return r;
			}
		}
		return null;
	}

	/** Sums a monthly field over the cars of one fuel (null: all), or averages it per such car. */
	Object sum(List<JSONObject> cs, String fuel, String field, int m, boolean avg) {
		double n = 0, k = 0;
		for (JSONObject c : cs) {
			JSONObject v = vehicles.get(c.getString("terminal_id")), r = rec(v, m);
			if (fuel == null || fuel.equals(v.getString("fuel"))) {
				k++;
				n += r == null ? 0 : r.getDoubleValue(field);
			}
		}
		return num(avg ? (k == 0 ? 0 : n / k) : n);
	}

	Object sum(List<JSONObject> cs, String fuel, String field, int m) {
		return sum(cs, fuel, field, m, false);
	}

	Object avg(List<JSONObject> cs, String fuel, String field, int m) {
		return sum(cs, fuel, field, m, true);
	}

	/** Consumption per 100 km of the cars of one fuel. */
	Object bgl(List<JSONObject> cs, String fuel, int m) {
		double km = ((Number) sum(cs, fuel, "mileage", m)).doubleValue();
		return km == 0 ? 0 : num(((Number) sum(cs, fuel, "used", m)).doubleValue() * 100 / km);
	}

	String day(JSONObject x) {
		return today.minusDays(x.getIntValue("days_ago")).toString();
	}

	/** the day and time of x; a time later today than now is taken as now */
	String at(JSONObject x, String time) {
		String now = DateTimeFormatter.ofPattern("HH:mm:ss").format(LocalDateTime.now()).substring(0, time.length());
		return day(x) + " " + (x.getIntValue("days_ago") == 0 && time.compareTo(now) > 0 ? now : time);
	}

	static void sort(List<JSONObject> l, String order, String k) {
		if (order != null && !order.isEmpty()) {
			l.sort("desc".equals(order) ? Comparator.comparing((JSONObject c) -> c.getString(k)).reversed() : Comparator.comparing(c -> c.getString(k)));
		}
	}

	static JSONObject page(JSONObject r, List<JSONObject> l, Map<String, String> p) {
		int n = has(p, "page") ? Math.max(1, Integer.parseInt(p.get("page").trim())) : 1, from = Math.min((n - 1) * PAGE_SIZE, l.size());
		r.put("pageInfo", o("page", n, "pageTotal", (l.size() + PAGE_SIZE - 1) / PAGE_SIZE, "total", l.size()));
		return r.fluentPut("data", new JSONArray(new ArrayList<>(l.subList(from, Math.min(from + PAGE_SIZE, l.size())))));
	}

	static void add(JSONObject r, String k, Object... kv) {
		if (!r.containsKey(k)) {
			r.put(k, new JSONArray());
		}
		r.getJSONArray(k).add(o(kv));
	}

	/** A number with at most one decimal; a whole one without any, so that zero reads "0". */
	static Object num(double x) {
		double y = Math.round(x * 10) / 10.0;
		return y == (long) y ? (Object) (long) y : y;
	}

	static LocalDateTime time(String s, LocalDateTime none) {
		return s == null || s.isEmpty() ? none : LocalDateTime.parse(s, PARAM);
	}

	static boolean has(Map<String, String> p, String k) {
		return p.get(k) != null && !p.get(k).trim().isEmpty();
	}

	static List<String> list(String s) {
		List<String> l = new ArrayList<>();
		for (String x : s == null ? new String[0] : s.split(",")) {
			if (!x.trim().isEmpty()) {
				l.add(x.trim());
			}
		}
		return l;
	}

	static List<JSONObject> objs(JSONObject o, String k) {
		List<JSONObject> l = new ArrayList<>();
		for (Object x : o.getJSONArray(k)) {
			l.add((JSONObject) x);
		}
		return l;
	}

	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			j.put((String) kv[i], kv[i + 1]);
		}
		return j;
	}

	static void form(String s, Map<String, String> p) {
		for (String kv : s == null ? new String[0] : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
	}

	static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}
}
