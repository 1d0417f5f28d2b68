/*
 * Part of the stand-in for the app's backend (RobotService.asmx / mobileservice.asmx), which
 * can't be had: the action library (actions in categories, with image, download and praise
 * counts), its searches and pages, praise, and the comments on each action. Seeded from the
 * "actionLibrary", "actions" and "comments" of stubs/data/backend.json.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubs.backend.BackendServer.date;
import static stubs.backend.BackendServer.flag;
import static stubs.backend.BackendServer.num;
import static stubs.backend.BackendServer.obj;
import static stubs.backend.BackendServer.str;
import static stubs.backend.BackendServer.text;
import static stubs.backend.BackendServer.time;

class ActionLibrary {

	/** The category names, and the names of the two lists drawn across them. */
	private final List<String> types = new ArrayList<>();
	private final String recommended;
	private final String latest;
	/** How many actions each classification of R_SearchActionLibs_V3 carries. */
	private final int listSize;
	/** _id, Name, Type, Img, DownCount, FabulousCount, DeviceTypeIds, CreateUser, CreateTime, IsStateOk, IsRecommend. */
	final List<JsonObject> actions = new ArrayList<>();
	/** _id, Robot_DZ_Id, CreateUser, CreateTime, Context; oldest first. */
	final List<JsonObject> comments = new ArrayList<>();
	private int uploads;
	private long lastUpload;

	ActionLibrary(JsonObject seed, Map<String, BackendServer.WebMethod> methods) {
		JsonObject library = seed.getAsJsonObject("actionLibrary");
		for (JsonElement e : library.getAsJsonArray("types")) types.add(e.getAsString());
		recommended = str(library, "recommended");
		latest = str(library, "latest");
		listSize = num(library, "listSize", 10);
		for (JsonElement e : seed.getAsJsonArray("actions")) {
			JsonObject action = e.getAsJsonObject().deepCopy();
			action.addProperty("CreateTime", time(str(action, "CreateTime")));
			actions.add(action);
		}
		for (JsonElement e : seed.getAsJsonArray("comments")) {
			JsonObject comment = e.getAsJsonObject().deepCopy();
			comment.addProperty("_id", "C" + (comments.size() + 1));
			comment.addProperty("CreateTime", time(str(comment, "CreateTime")));
			comments.add(comment);
		}
		methods.put("R_GetActionLib_Types_V1", (p, base) -> typeList());
		methods.put("R_AddActionLibs_V1", (p, base) -> upload(p.has("entity") ? obj(p, "entity") : p));
		methods.put("R_DeleteActionLibs_V1", (p, base) -> delete(str(p, "_id"), str(p, "LoginName")));
		methods.put("R_SearchActionLibs_V3", (p, base) -> classifications(num(p, "DeviceTypeId", 0), base));
		methods.put("R_SearchActionLibs_V1", (p, base) -> search(obj(p, "opt"), base));
		methods.put("R_ActionLibs_dianzan", (p, base) -> count(str(p, "_id"), "FabulousCount"));
		methods.put("R_DownLoad", (p, base) -> count(str(p, "_id"), "DownCount"));
		methods.put("R_Get_Robot_DZ_Comment_V1", (p, base) -> commentPage(str(p, "Robot_DZ_Id"), num(p, "PageIndex", 1), num(p, "PageCount", 30)));
		methods.put("R_Add_Robot_DZ_Comment_V1", (p, base) -> addComment(str(p, "Robot_DZ_Id"), str(p, "CreateUser"), str(p, "Context")));
	}

	private JsonObject action(String id) {
		for (JsonObject a : actions) {
			if (str(a, "_id").equals(id)) return a;
		}
		return null;
	}

	/** Approved actions that run on the robot type (0: any), newest first. */
	private List<JsonObject> approved(int deviceTypeId) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject a : actions) {
			if (flag(a, "IsStateOk") && runsOn(a, deviceTypeId)) list.add(a);
		}
		list.sort(Comparator.comparingLong((JsonObject a) -> a.get("CreateTime").getAsLong()).reversed());
		return list;
	}

	private static boolean runsOn(JsonObject action, int deviceTypeId) {
		JsonElement ids = action.get("DeviceTypeIds");
		if (deviceTypeId == 0 || ids == null || ids.getAsJsonArray().size() == 0) return true;
		for (JsonElement id : ids.getAsJsonArray()) {
			if (id.getAsInt() == deviceTypeId) return true;
		}
		return false;
	}

	/** An action as the app reads it. */
	private JsonObject view(JsonObject a, String base) {
		JsonObject v = new JsonObject();
		for (String key : new String[]{"_id", "Name", "Type", "CreateUser"}) v.addProperty(key, str(a, key));
		v.addProperty("Img_url", base + "images/" + str(a, "Img"));
		v.addProperty("DownCount", num(a, "DownCount", 0));
		v.addProperty("FabulousCount", num(a, "FabulousCount", 0));
		v.addProperty("CreateTime", date(a.get("CreateTime").getAsLong()));
		v.addProperty("CommentCount", commentsOf(str(a, "_id")).size());
		return v;
	}

	private JsonArray views(List<JsonObject> list, int from, int count, String base) {
		JsonArray out = new JsonArray();
		for (int i = Math.max(from, 0); i < list.size() && i < from + count; i++) out.add(view(list.get(i), base));
		return out;
	}

	private JsonArray typeList() {
		JsonArray list = new JsonArray();
		for (String type : types) list.add(classification(true, type, new JsonArray()));
		return list;
	}

	private static JsonObject classification(boolean isType, String name, JsonArray data) {
		JsonObject c = new JsonObject();
		c.addProperty("IsTypeName", isType);
		c.addProperty("Name", name);
		c.add("Data", data);
		return c;
	}

	private JsonArray classifications(int deviceTypeId, String base) {
		List<JsonObject> all = approved(deviceTypeId);
		JsonArray list = new JsonArray();
		for (String type : types) {
			List<JsonObject> ofType = new ArrayList<>();
			for (JsonObject a : all) {
				if (type.equals(str(a, "Type"))) ofType.add(a);
			}
			list.add(classification(true, type, views(ofType, 0, listSize, base)));
		}
		List<JsonObject> picked = new ArrayList<>();
		for (JsonObject a : all) {
			if (flag(a, "IsRecommend")) picked.add(a);
		}
		list.add(classification(false, recommended, views(picked, 0, listSize, base)));
		list.add(classification(false, latest, views(all, 0, listSize, base)));
		return list;
	}

	private JsonObject search(JsonObject opt, String base) {
		String name = str(opt, "Name");
		String type = str(opt, "type");
		String uploader = str(opt, "LoginName");
		boolean approvedOnly = flag(opt, "IsStateOk");
		int deviceTypeId = num(opt, "Device_TypeId", 0);
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject a : actions) {
			if ((approvedOnly && !flag(a, "IsStateOk")) || !runsOn(a, deviceTypeId)) continue;
			if (!type.isEmpty() && !type.equals(str(a, "Type"))) continue;
			if (!uploader.isEmpty() && !uploader.equals(str(a, "CreateUser"))) continue;
			if (!str(a, "Name").contains(name)) continue;
			found.add(a);
		}
		found.sort(Comparator.comparingLong((JsonObject a) -> a.get("CreateTime").getAsLong()).reversed());
		int size = Math.max(num(opt, "PageSize", 30), 1);
		return grid(found.size(), views(found, (num(opt, "PageIndex", 1) - 1) * size, size, base));
	}

	private static JsonObject grid(int total, JsonArray rows) {
		JsonObject grid = new JsonObject();
		grid.addProperty("total", total);
		grid.add("rows", rows);
		return grid;
	}

	/** An action uploaded (by the PC client): approved at once. Answers its _id, or "" without a name or a known type. */
	private JsonElement upload(JsonObject entity) {
		if (str(entity, "Name").trim().isEmpty() || !types.contains(str(entity, "Type"))) return text("");
		JsonObject a = new JsonObject();
		a.addProperty("_id", "U" + (++uploads));
		a.addProperty("Name", str(entity, "Name"));
		a.addProperty("Type", str(entity, "Type"));
		a.addProperty("Img", str(entity, "Img").isEmpty() ? "action_basic.png" : str(entity, "Img"));
		a.addProperty("DownCount", 0);
		a.addProperty("FabulousCount", 0);
		a.add("DeviceTypeIds", entity.has("DeviceTypeIds") ? entity.get("DeviceTypeIds") : new JsonArray());
		a.addProperty("CreateUser", str(entity, "CreateUser"));
		// Strictly later than the last upload, so the newest is always first.
		lastUpload = Math.max(System.currentTimeMillis(), lastUpload + 1);
		a.addProperty("CreateTime", lastUpload);
		a.addProperty("IsStateOk", true);
		a.addProperty("IsRecommend", flag(entity, "IsRecommend"));
		actions.add(a);
		return text(str(a, "_id"));
	}

	/** Only the uploader deletes an action: "1" deleted, "0" not. */
	private JsonElement delete(String id, String loginName) {
		JsonObject a = action(id);
		if (a == null || !str(a, "CreateUser").equals(loginName)) return text("0");
		actions.remove(a);
		return text("1");
	}

	/** Raises a count of the action by one and answers it, or "" for an unknown action. */
	private JsonElement count(String id, String field) {
		JsonObject a = action(id);
		if (a == null) return text("");
		a.addProperty(field, num(a, field, 0) + 1);
		return text(str(a, field));
	}

	private List<JsonObject> commentsOf(String actionId) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject c : comments) {
			if (str(c, "Robot_DZ_Id").equals(actionId)) list.add(c);
		}
		return list;
	}

	private JsonObject commentPage(String actionId, int page, int size) {
		List<JsonObject> list = commentsOf(actionId);
		size = Math.max(size, 1);
		JsonArray rows = new JsonArray();
		for (int i = Math.max(page - 1, 0) * size; i < list.size() && i < page * size; i++) {
			JsonObject c = list.get(i);
			JsonObject row = new JsonObject();
			for (String key : new String[]{"_id", "Robot_DZ_Id", "CreateUser", "Context"}) row.addProperty(key, str(c, key));
			row.addProperty("CreateTIme", date(c.get("CreateTime").getAsLong()));
			rows.add(row);
		}
		return grid(list.size(), rows);
	}

	private JsonElement addComment(String actionId, String user, String text) {
		if (action(actionId) == null || text.trim().isEmpty()) return text("");
		JsonObject c = new JsonObject();
		c.addProperty("_id", "C" + (comments.size() + 1));
		c.addProperty("Robot_DZ_Id", actionId);
		c.addProperty("CreateUser", user);
		c.addProperty("CreateTime", System.currentTimeMillis());
		c.addProperty("Context", text);
		comments.add(c);
		return text(str(c, "_id"));
	}
}
