/*
 * Serves every request through one synchronized handler, which parses the XML body, finds the
 * session from the cookie, routes by path and answers status 200 with an XML hash whose response
 * success flag is 1 or 0. Users and sessions live in two in-memory maps shared by all requests,
 * and every path other than the root, sign-up, login and password reset needs the cookie from an
 * earlier sign-up or login.
 */
package brainservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the brain service, the sign-in and game server the app talks to. It is not that
 * server: it answers the app's requests on loopback from what it was sent and keeps everything in
 * memory until it stops. Run it as {@code java BrainService.java PORT}; the app reaches it through
 * the system property {@code brainservice.url=http://127.0.0.1:PORT}.
 *
 * Rules:
 * - sign up refuses a name already taken; the trial ends seven days after sign-up, and nothing
 *   here extends it; no user has ever logged in on a website, so none is reported;
 * - login takes the name or the e-mail address with its password; login and sign-up open a
 *   session, given back as the cookie _session_id, that every user request needs;
 * - brain profile: Speed is the best score the user posted, the four other categories stay 0
 *   (this app posts only speed games), overall is the mean of the five, and its percentile is
 *   the share of users whose overall is lower;
 * - histories: after each posted score, the Speed value (and the overall value) it gave.
 */
public class BrainService {

	static final String[] CATEGORIES = { "Speed", "Memory", "Attention", "Flexibility", "Problem Solving" };
	static final long TRIAL_MILLIS = 7L * 24 * 60 * 60 * 1000;

	static class User {
		String name, password, email, toParam, gender, educationLevel, birthYear, birthMonth, birthDay;
		Date activeUntil;
		List<Integer> scores = new ArrayList<Integer>();

		int best(int count) {
			int best = 0;
			for (int i = 0; i < count; i++)
				best = Math.max(best, scores.get(i));
			return best;
		}

		int overall(int count) {
			return best(count) / CATEGORIES.length;
		}
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, User> sessions = new HashMap<String, User>();
	private final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("brain service stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the service on loopback; port 0 takes a free port. */
	public static HttpServer start(int port) throws IOException {
		final BrainService service = new BrainService();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> service.handle(exchange));
		server.start();
		return server;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Document body = parse(exchange.getRequestBody());
		User session = sessions.get(cookie(exchange));
		String answer;
		if (path.equals("/") || path.isEmpty()) {
			answer = success("");
		} else if (path.equals("/account/sign_up_free")) {
			answer = signUp(exchange, body);
		} else if (path.equals("/account/login")) {
			answer = login(exchange, body);
		} else if (path.equals("/password_reset_requests/create")) {
			answer = passwordReset(body);
		} else if (session == null) {
			answer = failure("user", "You must be signed in");
		} else if (path.equals("/account/logout")) {
			sessions.remove(cookie(exchange));
			answer = success("");
		} else if (path.equals("/account/update")) {
			session.birthYear = text(body, "date_of_birth_year", session.birthYear);
			session.birthMonth = text(body, "date_of_birth_month", session.birthMonth);
			session.birthDay = text(body, "date_of_birth_day", session.birthDay);
			session.educationLevel = text(body, "education_level", session.educationLevel);
			session.gender = text(body, "gender", session.gender);
			answer = success("");
		} else if (path.equals("/games/speed-brain-android/game_results")) {
			session.scores.add(Integer.valueOf(text(body, "score", "0").trim()));
			answer = success("");
		} else {
			answer = userPage(session, path);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String signUp(HttpExchange exchange, Document body) {
		String name = text(body, "unique_name", "");
		if (name.isEmpty() || text(body, "password", "").isEmpty() || text(body, "email_address", "").isEmpty())
			return failure("user", "Unique name, e-mail address and password are required");
		if (users.containsKey(name))
			return failure("user", "Unique name has already been taken");
		User user = new User();
		user.name = name;
		user.password = text(body, "password", "");
		user.email = text(body, "email_address", "");
		user.toParam = name.replaceAll("[^A-Za-z0-9_-]", "-");
		user.activeUntil = new Date(System.currentTimeMillis() + TRIAL_MILLIS);
		users.put(name, user);
		openSession(exchange, user);
		return success("<user><to_param>" + user.toParam + "</to_param></user>");
	}

	private String login(HttpExchange exchange, Document body) {
		String login = text(body, "login", "");
		User user = users.get(login);
		for (User each : users.values())
			if (user == null && each.email.equalsIgnoreCase(login))
				user = each;
		if (user == null || !user.password.equals(text(body, "password", null)))
			return failure("login", "Invalid login or password");
		openSession(exchange, user);
		return success("<user><to_param>" + user.toParam + "</to_param></user><login><active_until>"
				+ new SimpleDateFormat("yyyy-MM-dd").format(user.activeUntil) + "</active_until></login>");
	}

	private String passwordReset(Document body) {
		String email = text(body, "email_address", "");
		for (User user : users.values())
			if (user.email.equalsIgnoreCase(email))
				return success("");
		return failure("user", "No account with that e-mail address");
	}

	private String userPage(User user, String path) {
		String[] parts = path.split("/");
		if (parts.length < 4 || !parts[1].equals("users") || !parts[2].equals(user.toParam))
			return failure("user", "Not found");
		String page = parts[3];
		if (page.equals("profile") && parts.length == 4) {
			return success("<profile>" + element("gender", user.gender) + element("education_level", user.educationLevel)
					+ element("date_of_birth_year", user.birthYear) + element("date_of_birth_month", user.birthMonth)
					+ element("date_of_birth_day", user.birthDay) + "</profile>");
		}
		if (page.equals("brain_profile") && parts.length == 4) {
			int overall = user.overall(user.scores.size());
			int lower = 0;
			for (User other : users.values())
				if (other.overall(other.scores.size()) < overall)
					lower++;
			StringBuilder xml = new StringBuilder("<brain_profile><overall><bpi>" + overall + "</bpi><percentile>"
					+ (100 * lower / users.size()) + "</percentile></overall><brain_attribute_categories>");
			for (String category : CATEGORIES)
				xml.append("<brain_attribute_category name=\"" + category + "\"><bpi>"
						+ (category.equals("Speed") ? user.best(user.scores.size()) : 0) + "</bpi></brain_attribute_category>");
			return success(xml + "</brain_attribute_categories></brain_profile>");
		}
		if (page.equals("overall_history") && parts.length == 4) {
			return success("<overall_history><bpi_history>" + history(user, true) + "</bpi_history></overall_history>");
		}
		if (page.equals("brain_attribute_category_histories") && parts.length == 5) {
			for (String category : CATEGORIES) {
				if (category.toLowerCase().replace(' ', '-').equals(parts[4])) {
					return success("<brain_attribute_category_history><brain_attribute_category>" + category
							+ "</brain_attribute_category><bpi_history>"
							+ (category.equals("Speed") ? history(user, false) : "<all_games></all_games>")
							+ "</bpi_history></brain_attribute_category_history>");
				}
			}
		}
		return failure("user", "Not found");
	}

	private static String history(User user, boolean overall) {
		StringBuilder xml = new StringBuilder("<all_games>");
		for (int i = 1; i <= user.scores.size(); i++)
			xml.append("<score value=\"" + (overall ? user.overall(i) : user.best(i)) + "\"/>");
		return xml + "</all_games>";
	}

	private void openSession(HttpExchange exchange, User user) {
		String id = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		sessions.put(id, user);
		exchange.getResponseHeaders().add("Set-Cookie", "_session_id=" + id + "; path=/");
	}

	private static String cookie(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Cookie");
		if (header != null)
			for (String part : header.split(";"))
				if (part.trim().startsWith("_session_id="))
					return part.trim().substring("_session_id=".length());
		return null;
	}

	private static Document parse(InputStream in) throws IOException {
		byte[] bytes = in.readAllBytes();
		if (bytes.length == 0)
			return null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(bytes));
		} catch (Exception e) {
			return null;
		}
	}

	/** The text of the first element of that name in the request, or the fallback. */
	private static String text(Document body, String name, String fallback) {
		NodeList nodes = body == null ? null : body.getElementsByTagName(name);
		return nodes != null && nodes.getLength() > 0 ? nodes.item(0).getTextContent() : fallback;
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String element(String name, String value) {
		return value == null ? "" : "<" + name + ">" + escape(value) + "</" + name + ">";
	}

	private static String success(String content) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><hash><response success=\"1\">" + content + "</response></hash>";
	}

	private static String failure(String root, String error) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><hash><response success=\"0\"><" + root + "><errors><error>"
				+ escape(error) + "</error></errors></" + root + "></response></hash>";
	}
}
