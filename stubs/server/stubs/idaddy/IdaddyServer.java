/*
 * Stand-in for the children's audio content API (IdaddyService: list, query, glossary), which
 * can't be had: serves the small catalogue of stubs/data/idaddy.json (categories with
 * sub-categories, resources with icon, name, performer, age range, price and chapters) on
 * loopback, filtered and paged by the parameters the app sends.
 *
 * URL forms: {base}/list, {base}/query, {base}/glossary (any path prefix such as "audio/v2/",
 * "?format=json" allowed), GET or POST; the parameters come from the query string, a form body
 * or a JSON body. List values may be written [6711], ['r1'], 6711 or 6711,6712.
 *   list     cat_ids[] (blank: the top level), listtype ("" or hot_week: most played this week
 *            first), offset, limit (default 0, 20), verbose (1: with description and chapters)
 *            -> {retcode:0, msg, audioinfos:{cats:[{cat_id, cat_name, cat_icon_url, parent_id,
 *            has_sub}], cat_total, contents:[resource], total}}: the sub-categories of cat_ids
 *            and the resources under them (their sub-categories included), each list paged
 *   query    content_ids[], offset, limit (default 0, 50: the page of chapters), verbose
 *            -> {retcode:0, msg, audioinfos:{contents:[resource], total}}
 *   glossary -> {retcode:0, msg, glossary:{listtype:[...], age:[...], performer:[...]}}
 * resource: id, name, icon, performer, age_from, age_to, price, chapter_count, has_chapter,
 * plays_week, and with verbose description and chapters:[{chapter_id, name, order_no}].
 * Errors: retcode 1 with msg (unknown list type, no content_ids, unknown api).
 */
package stubs.idaddy;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.LoopbackHttpServer;

public class IdaddyServer extends LoopbackHttpServer {

	public static final int DEFAULT_PORT = 18081;

	/** The categories by id: cat_id, cat_name, icon, parent_id. */
	private final Map<Long, JsonObject> cats = new LinkedHashMap<>();
	/** The resources: id, name, icon, performer, age_from, age_to, price, cat_ids, plays_week, description, chapters. */
	private final List<JsonObject> contents = new ArrayList<>();
	private final File dataDir;

	public IdaddyServer() {
		this(new File(System.getProperty("stubs.data", "stubs/data")));
	}

	public IdaddyServer(File dataDir) {
		this.dataDir = dataDir;
		JsonObject seed = readJson(new File(dataDir, "idaddy.json")).getAsJsonObject();
		for (JsonElement e : seed.getAsJsonArray("cats")) cats.put(e.getAsJsonObject().get("cat_id").getAsLong(), e.getAsJsonObject());
		for (JsonElement e : seed.getAsJsonArray("contents")) contents.add(e.getAsJsonObject());
	}

	public static void main(String[] args) throws IOException {
		final IdaddyServer idaddy = new IdaddyServer();
		idaddy.start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		Runtime.getRuntime().addShutdownHook(new Thread(idaddy::stop));
		System.out.println("Children's audio stand-in on http://127.0.0.1:" + idaddy.getPort() + "/");
	}

	@Override
	protected void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String api = path.substring(path.lastIndexOf('/') + 1);
			if (path.endsWith("/images/" + api)) {
				serveImage(ex, api);
				return;
			}
			Map<String, List<String>> params = new HashMap<>();
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			JsonObject out;
			try {
				addForm(params, ex.getRequestURI().getRawQuery());
				if (body.startsWith("{")) {
					for (Map.Entry<String, JsonElement> e : new JsonParser().parse(body).getAsJsonObject().entrySet()) {
						JsonElement v = e.getValue();
						params.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(v.isJsonPrimitive() ? v.getAsString() : v.toString());
					}
				} else {
					addForm(params, body);
				}
				switch (api) {
					case "list":
						out = list(params, base);
						break;
					case "query":
						out = query(params, base);
						break;
					case "glossary":
						out = glossary();
						break;
					default:
						out = failure("unknown api " + api);
				}
			} catch (RuntimeException e) {
				out = failure(e.toString());
			}
			byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes);
			}
		} finally {
			ex.close();
		}
	}

	private void serveImage(HttpExchange ex, String name) throws IOException {
		File f = new File(new File(dataDir, "images"), name);
		if (!name.matches("[A-Za-z0-9_.-]+") || !f.isFile()) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		byte[] bytes = Files.readAllBytes(f.toPath());
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private static void addForm(Map<String, List<String>> params, String form) {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			params.computeIfAbsent(decode(pair.substring(0, eq)), k -> new ArrayList<>()).add(decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** Every value given under the name, brackets, quotes and blanks taken off. */
	private static List<String> values(Map<String, List<String>> params, String name) {
		List<String> list = new ArrayList<>();
		for (String value : params.getOrDefault(name, new ArrayList<>())) {
			for (String item : value.replaceAll("^\\s*\\[|]\\s*$", "").split(",")) {
				item = item.trim().replaceAll("^['\"]|['\"]$", "").trim();
				if (!item.isEmpty()) list.add(item);
			}
		}
		return list;
	}

	private static int number(Map<String, List<String>> params, String name, int dflt) {
		List<String> v = values(params, name);
		try {
			return v.isEmpty() ? dflt : (int) Double.parseDouble(v.get(0));
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static JsonObject failure(String msg) {
		JsonObject out = new JsonObject();
		out.addProperty("retcode", 1);
		out.addProperty("msg", msg);
		return out;
	}

	private static JsonObject success(String key, JsonObject value) {
		JsonObject out = new JsonObject();
		out.addProperty("retcode", 0);
		out.addProperty("msg", "ok");
		out.add(key, value);
		return out;
	}

	private JsonObject list(Map<String, List<String>> params, String base) {
		String listType = values(params, "listtype").isEmpty() ? "" : values(params, "listtype").get(0);
		if (!listType.isEmpty() && !"hot_week".equals(listType)) return failure("unknown listtype " + listType);
		Set<Long> parents = new LinkedHashSet<>();
		for (String id : values(params, "cat_ids")) parents.add((long) Double.parseDouble(id));
		boolean top = parents.isEmpty();
		int offset = number(params, "offset", 0);
		int limit = number(params, "limit", 20);

		List<JsonObject> subCats = new ArrayList<>();
		for (long parent : top ? Set.of(0L) : parents) {
			for (JsonObject cat : cats.values()) {
				if (cat.get("parent_id").getAsLong() == parent) subCats.add(cat);
			}
		}
		JsonArray catsOut = new JsonArray();
		for (JsonObject cat : page(subCats, offset, limit)) {
			JsonObject c = new JsonObject();
			c.add("cat_id", cat.get("cat_id"));
			c.add("cat_name", cat.get("cat_name"));
			c.addProperty("cat_icon_url", base + "images/" + cat.get("icon").getAsString());
			c.add("parent_id", cat.get("parent_id"));
			c.addProperty("has_sub", !children(cat.get("cat_id").getAsLong()).isEmpty());
			catsOut.add(c);
		}

		Set<Long> under = new LinkedHashSet<>();
		for (long parent : parents) under.addAll(subtree(parent));
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject content : contents) {
			if (top || inAny(content, under)) found.add(content);
		}
		if ("hot_week".equals(listType)) {
			found.sort(Comparator.comparingInt((JsonObject c) -> c.get("plays_week").getAsInt()).reversed());
		}
		boolean verbose = number(params, "verbose", 0) == 1;
		JsonArray contentsOut = new JsonArray();
		for (JsonObject content : page(found, offset, limit)) contentsOut.add(resource(content, verbose, 0, Integer.MAX_VALUE, base));

		JsonObject info = new JsonObject();
		info.add("cats", catsOut);
		info.addProperty("cat_total", subCats.size());
		info.add("contents", contentsOut);
		info.addProperty("total", found.size());
		return success("audioinfos", info);
	}

	private JsonObject query(Map<String, List<String>> params, String base) {
		List<String> ids = values(params, "content_ids");
		if (ids.isEmpty()) return failure("content_ids required");
		boolean verbose = number(params, "verbose", 0) == 1;
		int offset = number(params, "offset", 0);
		int limit = number(params, "limit", 50);
		JsonArray out = new JsonArray();
		for (String id : ids) {
			for (JsonObject content : contents) {
				if (content.get("id").getAsString().equals(id)) out.add(resource(content, verbose, offset, limit, base));
			}
		}
		JsonObject info = new JsonObject();
		info.add("contents", out);
		info.addProperty("total", out.size());
		return success("audioinfos", info);
	}

	private JsonObject glossary() {
		Set<String> ages = new LinkedHashSet<>();
		Set<String> performers = new LinkedHashSet<>();
		for (JsonObject c : contents) {
			ages.add(c.get("age_from").getAsInt() + "-" + c.get("age_to").getAsInt());
			performers.add(c.get("performer").getAsString());
		}
		JsonObject glossary = new JsonObject();
		JsonArray listTypes = new JsonArray();
		listTypes.add("hot_week");
		glossary.add("listtype", listTypes);
		glossary.add("age", array(ages));
		glossary.add("performer", array(performers));
		return success("glossary", glossary);
	}

	private static JsonArray array(Set<String> items) {
		JsonArray a = new JsonArray();
		for (String s : items) a.add(s);
		return a;
	}

	private List<Long> children(long parent) {
		List<Long> ids = new ArrayList<>();
		for (JsonObject cat : cats.values()) {
			if (cat.get("parent_id").getAsLong() == parent) ids.add(cat.get("cat_id").getAsLong());
		}
		return ids;
	}

	private Set<Long> subtree(long id) {
		Set<Long> ids = new LinkedHashSet<>();
		ids.add(id);
		for (long child : children(id)) ids.addAll(subtree(child));
		return ids;
	}

	private static boolean inAny(JsonObject content, Set<Long> catIds) {
		for (JsonElement id : content.getAsJsonArray("cat_ids")) {
			if (catIds.contains(id.getAsLong())) return true;
		}
		return false;
	}

	private static <T> List<T> page(List<T> list, int offset, int limit) {
		int from = Math.min(Math.max(offset, 0), list.size());
		return list.subList(from, (int) Math.min((long) from + Math.max(limit, 0), list.size()));
	}

	/** A resource as the app reads it; with verbose, its description and a page of its chapters. */
	private static JsonObject resource(JsonObject content, boolean verbose, int offset, int limit, String base) {
		JsonObject r = new JsonObject();
		for (String key : new String[]{"id", "name", "performer", "age_from", "age_to", "price", "plays_week"}) r.add(key, content.get(key));
		r.addProperty("icon", base + "images/" + content.get("icon").getAsString());
		JsonArray chapters = content.has("chapters") ? content.getAsJsonArray("chapters") : new JsonArray();
		r.addProperty("chapter_count", chapters.size());
		r.addProperty("has_chapter", chapters.size() > 0 ? 1 : 0);
		if (verbose) {
			r.add("description", content.get("description"));
			List<JsonObject> all = new ArrayList<>();
			for (int i = 0; i < chapters.size(); i++) {
				JsonObject c = new JsonObject();
				c.add("chapter_id", chapters.get(i).getAsJsonObject().get("chapter_id"));
				c.add("name", chapters.get(i).getAsJsonObject().get("name"));
				c.addProperty("order_no", i + 1);
				all.add(c);
			}
			JsonArray pageOut = new JsonArray();
			for (JsonObject c : page(all, offset, limit)) pageOut.add(c);
			r.add("chapters", pageOut);
		}
		return r;
	}
}
