// Stand-in for Craigslist, which these machines cannot reach: a small HTTP server on 127.0.0.1
// that computes every reply from a JSON file of posts. The app reaches it through the JVM proxy
// setting (useProxy), so the app's own URLs stay as they are.
package craigslist;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CraigslistServer implements HttpHandler {
	private static final String DOMAIN = ".craigslist.org";
	private static final Pattern SEARCH = Pattern.compile("/jsonsearch/(?:([^/]+)/)?gms/?");
	private static final Pattern POST_PAGE = Pattern.compile("(?:/[^/]+)?/gms/([^/]+)\\.html");
	/** Posts closer than this, in degrees of latitude and longitude, come back as one cluster. */
	private static final double CLUSTER_DEGREES = 0.01;

	/** One garage sale post, as the posts file gives it. */
	static class Post {
		String id;
		String state;
		/** the city's host name, as in lincoln.craigslist.org */
		String city;
		String subarea;
		String title;
		String body;
		double latitude;
		double longitude;
		/** weekday names, as in "Saturday" */
		List<String> days;
		/** how its PostingURL is written: "relative" (the default), "absolute" or "scheme-relative" */
		String link;
	}

	private final List<Post> posts;
	private final HttpServer server;

	private CraigslistServer(List<Post> posts) throws IOException {
		this.posts = posts;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/**
	 * Starts a server answering from the posts in the given JSON file.
	 */
	public static CraigslistServer start(String postsFile) throws IOException {
		try (Reader reader = new FileReader(postsFile, StandardCharsets.UTF_8)) {
			List<Post> posts = new Gson().fromJson(reader, new TypeToken<List<Post>>() {}.getType());
			return new CraigslistServer(posts);
		}
	}

	/**
	 * Sends this JVM's plain HTTP requests through this server.
	 */
	public void useProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String path = uri.getPath();
		Map<String, String> query = parseQuery(uri.getRawQuery());
		String reply = null;
		String type = "text/html";
		if (host != null && host.endsWith(DOMAIN)) {
			String city = host.substring(0, host.length() - DOMAIN.length());
			Matcher search = SEARCH.matcher(path);
			Matcher postPage = POST_PAGE.matcher(path);
			if (city.equals("www")) {
				reply = path.equals("/about/sites") ? sitesPage() : null;
			} else if (path.equals("/") || path.isEmpty()) {
				reply = cityPage(city);
			} else if (search.matches()) {
				reply = search(host, city, search.group(1), query);
				type = "application/json";
			} else if (postPage.matches()) {
				reply = postPage(city, postPage.group(1));
			}
		}
		byte[] bytes = (reply == null ? "Not found" : reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Each state as a heading, followed by the list of its cities' links. */
	private String sitesPage() {
		Map<String, TreeSet<String>> cities = new TreeMap<String, TreeSet<String>>();
		for (Post post : posts) {
			if (!cities.containsKey(post.state)) {
				cities.put(post.state, new TreeSet<String>());
			}
			cities.get(post.state).add(post.city);
		}
		StringBuilder html = new StringBuilder("<html><body><h1>craigslist sites</h1>\n");
		for (Map.Entry<String, TreeSet<String>> state : cities.entrySet()) {
			html.append("<h4>").append(escape(state.getKey())).append("</h4>\n<ul>\n");
			for (String city : state.getValue()) {
				html.append("<li><a href=\"//").append(city).append(DOMAIN).append("/\">").append(escape(city)).append("</a></li>\n");
			}
			html.append("</ul>\n");
		}
		return html.append("</body></html>").toString();
	}

	/** The city's home page: a sublinks list of its sub-areas, when it has any. */
	private String cityPage(String city) {
		TreeSet<String> subareas = new TreeSet<String>();
		boolean known = false;
		for (Post post : posts) {
			if (post.city.equals(city)) {
				known = true;
				if (post.subarea != null) {
					subareas.add(post.subarea);
				}
			}
		}
		if (!known) {
			return null;
		}
		StringBuilder html = new StringBuilder("<html><body><div id=\"topban\"><h2>").append(escape(city)).append("</h2>");
		if (!subareas.isEmpty()) {
			html.append("<ul class=\"sublinks\">");
			for (String subarea : subareas) {
				html.append("<li><a href=\"/").append(subarea).append("/\" title=\"").append(escape(subarea)).append("\">")
					.append(escape(subarea)).append("</a></li>");
			}
			html.append("</ul>");
		}
		return html.append("</div></body></html>").toString();
	}

	/**
	 * The city's (or sub-area's) posts that run on the sale date's weekday and hold every query
	 * word, or the posts an ids parameter names; nearby posts are grouped into clusters.
	 */
	private String search(String host, String city, String subarea, Map<String, String> query) {
		List<Post> found = new ArrayList<Post>();
		String ids = query.get("ids");
		if (ids != null) {
			List<String> wanted = Arrays.asList(ids.split(","));
			for (Post post : posts) {
				if (post.city.equals(city) && wanted.contains(post.id)) {
					found.add(post);
				}
			}
		} else {
			String date = query.get("sale_date");
			if (date == null) {
				return null;
			}
			String day = LocalDate.parse(date).getDayOfWeek().name();
			String[] words = query.containsKey("query") ? query.get("query").toLowerCase(Locale.US).trim().split("\\s+") : new String[0];
			for (Post post : posts) {
				if (post.city.equals(city) && (subarea == null || subarea.equals(post.subarea))
						&& runsOn(post, day) && holdsAll(post, words)) {
					found.add(post);
				}
			}
		}
		JsonArray listings = new JsonArray();
		boolean[] taken = new boolean[found.size()];
		for (int i = 0; i < found.size(); i++) {
			if (taken[i]) {
				continue;
			}
			List<String> near = new ArrayList<String>();
			for (int j = i; j < found.size(); j++) {
				if (!taken[j] && ids == null && Math.abs(found.get(i).latitude - found.get(j).latitude) <= CLUSTER_DEGREES
						&& Math.abs(found.get(i).longitude - found.get(j).longitude) <= CLUSTER_DEGREES) {
					taken[j] = true;
					near.add(found.get(j).id);
				}
			}
			JsonObject entry = new JsonObject();
			if (near.size() > 1) {
				entry.addProperty("GeoCluster", String.valueOf(listings.size() + 1));
				entry.addProperty("url", "/jsonsearch/gms/?ids=" + String.join(",", near));
			} else {
				Post post = found.get(i);
				entry.addProperty("PostingID", post.id);
				entry.addProperty("PostingTitle", post.title);
				entry.addProperty("Latitude", post.latitude);
				entry.addProperty("Longitude", post.longitude);
				entry.addProperty("PostingURL", postingUrl(host, post));
			}
			listings.add(entry);
		}
		JsonArray reply = new JsonArray();
		reply.add(listings);
		return reply.toString();
	}

	private static boolean runsOn(Post post, String day) {
		for (String d : post.days) {
			if (d.equalsIgnoreCase(day)) {
				return true;
			}
		}
		return false;
	}

	private static boolean holdsAll(Post post, String[] words) {
		String text = (post.title + " " + post.body).toLowerCase(Locale.US);
		for (String word : words) {
			if (!word.isEmpty() && !text.contains(word)) {
				return false;
			}
		}
		return true;
	}

	private static String postingUrl(String host, Post post) {
		String path = (post.subarea == null ? "" : "/" + post.subarea) + "/gms/" + post.id + ".html";
		if ("absolute".equals(post.link)) {
			return "http://" + host + path;
		} else if ("scheme-relative".equals(post.link)) {
			return "//" + host + path;
		}
		return path;
	}

	/** The post's page, its body inside the postingbody section. */
	private String postPage(String city, String id) {
		for (Post post : posts) {
			if (post.city.equals(city) && post.id.equals(id)) {
				return "<html><body><h2 class=\"postingtitle\">" + escape(post.title) + "</h2>\n"
						+ "<section id=\"postingbody\">" + escape(post.body) + "</section>\n</body></html>";
			}
		}
		return null;
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
