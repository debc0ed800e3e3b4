/*
 * StubServer: a small working stand-in of the app's server, for the tests and the local start.
 * It answers the app's requests (a POST with the form field "json" = {"method_name": M,
 * "body": {...}}, on any path) on 127.0.0.1 and keeps the accounts and the four kinds of records
 * (operation, obstetric, ITU, pain) in memory, each record owned by its user.
 * Replies: [{"message": ...}] or [{"error": ...}] for accounts, add, edit and delete;
 * [{"total_noof_recods": "n"}, {"page": "p"}, [rows]] for the lists (pages of 20 rows);
 * a bare object for getDetails. Every value is a string, and every key the app reads is sent.
 * Alone: java -cp <test classes>:<a jar with org.json> stubserver.StubServer [port, default 18089]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer implements HttpHandler {

	static final int PAGE_SIZE = 20;

	/** One kind of record: its names in the protocol, its body keys and how a reply spells them. */
	static class Kind {
		final String module, name, idKey, dateKey;
		final char rule; // reply key from body key: C = first letter upper, L = C and the rest lower, K = kept
		final Map<String, String> renames = new HashMap<>();
		final String[] keys, rowKeys;

		Kind(String module, String name, String idKey, String dateKey, char rule, String renames, String keys, String rowKeys) {
			this.module = module;
			this.name = name;
			this.idKey = idKey;
			this.dateKey = dateKey;
			this.rule = rule;
			for (String pair : renames.split(" ")) {
				this.renames.put(pair.split("=")[0], pair.split("=")[1]);
			}
			this.keys = keys.split(" ");
			this.rowKeys = rowKeys.split(" ");
		}

		String replyKey(String key) {
			if (renames.containsKey(key)) {
				return renames.get(key);
			}
			if (rule == 'K') {
				return key;
			}
			String rest = key.substring(1);
			return Character.toUpperCase(key.charAt(0)) + (rule == 'L' ? rest.toLowerCase(Locale.ROOT) : rest);
		}
	}

	static final Kind OPERATION = new Kind("operation", "Operation", "operationId", "operationDate", 'C',
			"organisation=Organization operationDate=Operation_date startTime=Start_Time endTime=Finish_Time dob=DOB note=Notes"
					+ " anaesthetic=Anaesthetic_1 block1=Anaesthetic_2 block2=Anaesthetic_3 procedure1=Procedure_1"
					+ " procedure2=Procedure_2 procedure3=Procedure_3 procedure4=Procedure_4 procedure5=Procedure_5",
			"anaesthetic block1 block2 note procedure1 procedure2 procedure3 procedure4 procedure5"
					+ " operationDate startTime endTime supervision teaching organisation ASA dob operation priority sex speciality",
			"RecordNumber Operation Operation_date Priority Speciality Start_Time Finish_Time");
	static final Kind[] KINDS = {OPERATION,
			new Kind("obs", "Obstetric", "obstetricId", "date", 'C', "date=Operation_date attempt=Attempts postNatal=Postnatal note=Notes",
					"approach attempt complication depth drug needle position procedure1 procedure2 date supervision time"
							+ " critical note postNatal age anaestheticRisk category cervix disease obstetricRisk operation",
					"RecordNumber Operation Operation_date Time"),
			new Kind("itu", "ITU", "ituId", "admitted", 'K',
					"admitted=Operation_date day1=progression1 day2=progression2 day3=progression3 day4=progression4 day5=progression5",
					"admitted presentation source supervision event teaching day1 day2 day3 day4 day5 outcome airway inotropes nutrition"
							+ " procedure1 procedure2 procedure3 procedure4 procedure5 procedure6 procedure7 procedure8 procedure9 procedure10"
							+ " procedure1date procedure2date procedure3date procedure4date procedure5date procedure6date procedure7date"
							+ " procedure8date procedure9date procedure10date",
					"RecordNumber presentation Operation_date"),
			new Kind("pain", "Pain", "painId", "date", 'L',
					"Supervision=Supervisionlevel note=Notes medications1=Treatment1 medications2=Treatment2 medications3=Treatment3"
							+ " therapies1=Treatment4 therapies2=Treatment5 therapies3=Treatment6",
					"SessionType Supervision date painDuration patientCategory sessionStaffing blocksite1 blocksite1Type blocksite2"
							+ " blocksite2Type medications1 medications2 medications3 note therapies1 therapies2 therapies3"
							+ " mechanism1 mechanism2 painSite1 painSite2 sex",
					"RecordNumber Sessiontype Date")};

	/** A stored record: the values of its kind's body keys, whichever group of the body they came in. */
	static class Rec {
		final Kind kind;
		final int id;
		final String added = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		final Map<String, String> fields = new HashMap<>();
		String owner, source;

		Rec(Kind kind, int id, String owner) {
			this.kind = kind;
			this.id = id;
			this.owner = owner;
		}
	}

	private final HttpServer server;
	private final Map<String, JSONObject> users = new HashMap<>(); // userName -> the registration body
	private final List<Rec> records = new ArrayList<>();
	private int nextId = 1;

	private StubServer(HttpServer server) {
		this.server = server;
	}

	public static StubServer start(int port) {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			StubServer stub = new StubServer(http);
			http.createContext("/", stub);
			http.start();
			return stub;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
		start(port);
		System.out.println("StubServer listening on http://127.0.0.1:" + port + "/ws");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		// The app encodes the form as UTF-8.
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String json = "";
		for (String field : form.split("&")) {
			if (field.startsWith("json=")) {
				json = URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8);
			}
		}
		String reply;
		try {
			JSONObject request = new JSONObject(json);
			JSONObject body = request.optJSONObject("body");
			reply = answer(request.optString("method_name"), body == null ? new JSONObject() : body).toString();
		} catch (JSONException e) {
			reply = "[{\"error\":\"Unreadable request\"}]";
		}
		// Non-ASCII characters go out as JSON unicode escapes, so the reply reads the same in any charset.
		StringBuilder ascii = new StringBuilder();
		for (char c : reply.toCharArray()) {
			ascii.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		byte[] bytes = ascii.toString().getBytes(StandardCharsets.US_ASCII);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	synchronized Object answer(String method, JSONObject body) throws JSONException {
		String user = body.optString("userName");
		JSONObject account = users.get(user);
		switch (method) {
			case "register":
				if (user.isEmpty() || body.optString("password").isEmpty()) {
					return status("error", "User name and password are required");
				}
				if (account != null) {
					return status("error", "The user name " + user + " is taken");
				}
				users.put(user, new JSONObject(body.toString()));
				return status("message", "Registration successful");
			case "forgotpassword":
				String email = body.optString("forgotemail");
				for (JSONObject known : users.values()) {
					if (!email.isEmpty() && email.equalsIgnoreCase(known.optString("email"))) {
						return status("message", "Your password has been sent to " + email);
					}
				}
				return status("error", "No account has the e-mail " + email);
			case "getDetails":
				return details(account, user, body);
		}
		if (account == null) {
			return status("error", "Unknown user " + user);
		}
		switch (method) {
			case "login":
				if (!account.optString("password").equals(body.optString("password"))) {
					return status("error", "Wrong password");
				}
				return new JSONArray().put(obj("message", "Login successful")).put(obj("Language", account.optString("Language")))
						.put(obj("dateformat", account.optString("dateformat")));
			case "changepassword":
				String newPass = body.optString("newpass");
				if (!account.optString("password").equals(body.optString("oldpass"))) {
					return status("error", "Wrong password");
				}
				if (newPass.isEmpty() || !newPass.equals(body.optString("confirmnewpass"))) {
					return status("error", "The new passwords do not match");
				}
				account.put("password", newPass);
				return status("message", "Password changed");
			case "changeusername":
				String newName = body.optString("newusername");
				if (newName.isEmpty() || users.containsKey(newName)) {
					return status("error", "The user name " + newName + " is taken");
				}
				users.put(newName, users.remove(user).put("userName", newName));
				for (Rec rec : records) {
					if (rec.owner.equals(user)) {
						rec.owner = newName;
					}
				}
				return status("message", "User name changed");
		}
		for (Kind kind : KINDS) {
			if (method.equals("get" + kind.name)) {
				return list(kind, user, body);
			}
			if (method.equals("add" + kind.name)) {
				Rec rec = new Rec(kind, nextId++, user);
				fill(rec, body);
				records.add(rec);
				return new JSONArray().put(obj("message", kind.name + " record saved"));
			}
			if (method.equals("edit" + kind.name) || method.equals("delete" + kind.name)) {
				Rec rec = find(kind, user, body.optString(kind.idKey));
				if (rec == null) {
					return status("error", "No " + kind.name + " record " + body.optString(kind.idKey));
				}
				if (method.startsWith("edit")) {
					fill(rec, body);
					return status("message", kind.name + " record updated");
				}
				records.remove(rec);
				return status("message", kind.name + " record deleted");
			}
		}
		return status("error", "Unknown method " + method);
	}

	private static JSONObject obj(String key, String value) throws JSONException {
		return new JSONObject().put(key, value);
	}

	private static JSONArray status(String key, String text) throws JSONException {
		return new JSONArray().put(obj(key, text));
	}

	private Rec find(Kind kind, String user, String id) {
		for (Rec rec : records) {
			if (rec.kind == kind && rec.owner.equals(user) && String.valueOf(rec.id).equals(id)) {
				return rec;
			}
		}
		return null;
	}

	/** Takes each of the kind's keys from whichever group object of the body holds it; absent = "". */
	private static void fill(Rec rec, JSONObject body) {
		rec.source = body.optString("source", "Android");
		for (String key : rec.kind.keys) {
			String value = "";
			for (Iterator<String> groups = body.keys(); groups.hasNext(); ) {
				JSONObject group = body.optJSONObject(groups.next());
				if (group != null && group.has(key)) {
					value = group.optString(key);
				}
			}
			// Times are kept as HH:mm: the app sends back a viewed end time with ":59" added.
			rec.fields.put(key, value.matches("\\d\\d:\\d\\d:\\d\\d") ? value.substring(0, 5) : value);
		}
	}

	private static JSONObject detailsOf(Rec rec) throws JSONException {
		JSONObject reply = obj("RecordNumber", String.valueOf(rec.id)).put("TimestampAdded", rec.added)
				.put("Anaesthetist", rec.owner).put("Source", rec.source).put("RecordSource", rec.source);
		for (String key : rec.kind.keys) {
			reply.put(rec.kind.replyKey(key), rec.fields.get(key));
		}
		return reply;
	}

	private Object details(JSONObject account, String user, JSONObject body) throws JSONException {
		if (account == null) {
			return obj("error", "Unknown user " + user);
		}
		for (Kind kind : KINDS) {
			if (kind.module.equals(body.optString("moduleName"))) {
				Rec rec = find(kind, user, body.optString("id"));
				return rec == null ? obj("error", "No " + kind.name + " record " + body.optString("id")) : detailsOf(rec);
			}
		}
		return obj("error", "Unknown module " + body.optString("moduleName"));
	}

	private JSONArray list(Kind kind, String user, JSONObject body) throws JSONException {
		// The operation list sends its dates and filters in groups; the other lists send the dates at the top.
		JSONObject dates = kind == OPERATION ? group(body, "general") : body;
		List<Rec> found = new ArrayList<>();
		for (Rec rec : records) {
			if (rec.kind == kind && rec.owner.equals(user)
					&& within(rec.fields.get(kind.dateKey), dates.optString("startDate"), dates.optString("endDate"))
					&& (kind != OPERATION || matches(rec.fields, body))) {
				found.add(rec);
			}
		}
		found.sort(Comparator.comparing((Rec rec) -> rec.fields.get(kind.dateKey)).thenComparingInt(rec -> rec.id).reversed());
		int page;
		try {
			page = Math.max(1, Integer.parseInt(body.optString("page", "1").trim()));
		} catch (NumberFormatException e) {
			page = 1;
		}
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
			JSONObject details = detailsOf(found.get(i)), row = new JSONObject();
			for (String key : kind.rowKeys) {
				row.put(key, details.optString(key));
			}
			rows.put(row);
		}
		return new JSONArray().put(obj("total_noof_recods", String.valueOf(found.size()))).put(obj("page", String.valueOf(page))).put(rows);
	}

	/** The operation search: "*" (or nothing) is any value; "cases" is today, this week or this month. */
	private static boolean matches(Map<String, String> f, JSONObject body) {
		JSONObject a = group(body, "anaesthetic"), g = group(body, "general"), p = group(body, "patient");
		String[] equal = {"supervision", g.optString("supervision"), "teaching", g.optString("teaching"),
				"organisation", g.optString("organization"), "ASA", p.optString("ASA"), "priority", p.optString("priority"),
				"sex", p.optString("sex"), "speciality", p.optString("speciality"), "anaesthetic", a.optString("anaesthetic")};
		for (int i = 0; i < equal.length; i += 2) {
			if (!any(equal[i + 1]) && !equal[i + 1].equals(f.get(equal[i]))) {
				return false;
			}
		}
		String block = a.optString("block"), procedure = a.optString("procedure");
		if (!any(block) && !block.equals(f.get("block1")) && !block.equals(f.get("block2"))) {
			return false;
		}
		if (!any(procedure) && !Arrays.asList(f.get("procedure1"), f.get("procedure2"), f.get("procedure3"),
				f.get("procedure4"), f.get("procedure5")).contains(procedure)) {
			return false;
		}
		LocalDate today = LocalDate.now();
		LocalDate[] period = {today, today};
		switch (body.optString("cases")) {
			case "week":
				period = new LocalDate[] {today.with(DayOfWeek.MONDAY), today.with(DayOfWeek.SUNDAY)};
				break;
			case "month":
				period = new LocalDate[] {today.withDayOfMonth(1), today.withDayOfMonth(today.lengthOfMonth())};
				break;
			case "today":
				break;
			default:
				period = null;
		}
		return within(f.get("startTime"), hhmm(g.optString("startAfterTime")), "")
				&& within(f.get("endTime"), "", hhmm(g.optString("finishBeforeTime")))
				&& within(f.get("dob"), p.optString("bornAfter"), "")
				&& (period == null || within(f.get("operationDate"), period[0].toString(), period[1].toString()));
	}

	private static JSONObject group(JSONObject body, String name) {
		JSONObject group = body.optJSONObject(name);
		return group == null ? new JSONObject() : group;
	}

	private static boolean any(String filter) {
		return filter.isEmpty() || filter.equals("*");
	}

	private static String hhmm(String time) {
		return time.length() > 5 ? time.substring(0, 5) : time;
	}

	/** Inclusive range on yyyy-MM-dd or HH:mm text; an open bound or a record without the value passes. */
	private static boolean within(String value, String low, String high) {
		return value.isEmpty() || ((any(low) || value.compareTo(low) >= 0) && (any(high) || value.compareTo(high) <= 0));
	}
}
