/*
 * Part of the stand-in for the app's backend (RobotService.asmx / mobileservice.asmx), which
 * can't be had: the accounts (register, log in, find the password, update the user's info, log
 * out) and the feedback users send. Seeded from the "users" of stubs/data/backend.json.
 */
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.backend.BackendServer.date;
import static stubs.backend.BackendServer.obj;
import static stubs.backend.BackendServer.str;
import static stubs.backend.BackendServer.text;
import static stubs.backend.BackendServer.time;

class Accounts {

	/** The users by login name; each keeps its password under PassWord. */
	final Map<String, JsonObject> users = new LinkedHashMap<>();
	final List<JsonObject> feedback = new ArrayList<>();
	final List<String> mails = new ArrayList<>();

	Accounts(JsonObject seed, Map<String, BackendServer.WebMethod> methods) {
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject user = e.getAsJsonObject().deepCopy();
			user.addProperty("RegisterTime", time(str(user, "RegisterTime")));
			users.put(str(user, "LoginName"), user);
		}
		methods.put("R_registerUser_V1", (p, base) -> register(p));
		methods.put("R_VailEmail_V2", (p, base) -> text(checkEmail(str(p, "Email"))));
		methods.put("R_loginUser_V2", (p, base) -> login(p));
		methods.put("R_FindPwdByLoginName_V2", (p, base) -> findPassword(str(p, "_id")));
		methods.put("UpdateUserInfo", (p, base) -> update(p));
		methods.put("R_loginOut_V1", (p, base) -> logout(str(p, "LoginName")));
		methods.put("SaveFeedBack_V2", (p, base) -> saveFeedback(p));
	}

	JsonObject user(String loginName) {
		return users.get(loginName);
	}

	private JsonElement register(JsonObject p) {
		String name = str(p, "LoginName").trim();
		String password = str(p, "PassWord");
		String email = str(p, "Email").trim();
		if (name.isEmpty() || password.length() < 6) return text("0");
		if (users.containsKey(name)) return text("2");
		if (!email.isEmpty() && !"1".equals(checkEmail(email))) return text("3");
		JsonObject user = new JsonObject();
		user.addProperty("LoginName", name);
		user.addProperty("PassWord", password);
		user.addProperty("NickName", str(p, "NickName").isEmpty() ? name : str(p, "NickName"));
		user.addProperty("Email", email);
		user.addProperty("Phone", str(p, "Phone"));
		user.addProperty("Sex", str(p, "Sex"));
		user.addProperty("Birthday", str(p, "Birthday"));
		user.addProperty("Address", "");
		user.addProperty("ContactPerson", "");
		user.addProperty("RegisterTime", System.currentTimeMillis());
		users.put(name, user);
		return text("1");
	}

	private String checkEmail(String email) {
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "0";
		for (JsonObject user : users.values()) {
			if (email.equalsIgnoreCase(str(user, "Email"))) return "2";
		}
		return "1";
	}

	private JsonElement login(JsonObject p) {
		JsonObject user = users.get(str(p, "LoginName"));
		if (user == null || !str(user, "PassWord").equals(str(p, "PassWord"))) return JsonNull.INSTANCE;
		user.addProperty("LastLoginTime", System.currentTimeMillis());
		user.addProperty("Token", str(p, "Str"));
		user.addProperty("Logined", true);
		JsonObject view = new JsonObject();
		for (String key : new String[]{"LoginName", "NickName", "Email", "Phone", "Sex", "Birthday", "Address", "ContactPerson"}) {
			view.addProperty(key, str(user, key));
		}
		view.addProperty("RegisterTime", date(user.get("RegisterTime").getAsLong()));
		view.addProperty("LastLoginTime", date(user.get("LastLoginTime").getAsLong()));
		return view;
	}

	private JsonElement findPassword(String loginName) {
		JsonObject user = users.get(loginName.trim());
		if (user == null) return text("1");
		if (str(user, "Email").isEmpty()) return text("2");
		mails.add(str(user, "Email") + ": the password of " + loginName.trim() + " is " + str(user, "PassWord"));
		return text("3");
	}

	private JsonElement update(JsonObject p) {
		JsonObject user = users.get(str(p, "LoginName"));
		if (user == null) return text("");
		user.addProperty("NickName", str(p, "Username"));
		for (String key : new String[]{"Address", "Phone", "ContactPerson", "Sex", "Birthday"}) {
			user.addProperty(key, str(p, key));
		}
		return text("1");
	}

	private JsonElement logout(String loginName) {
		JsonObject user = users.get(loginName);
		if (user == null) return text("");
		user.addProperty("Logined", false);
		return text("1");
	}

	private JsonElement saveFeedback(JsonObject p) {
		JsonObject entry = obj(p, "FeedBack").deepCopy();
		// The app puts its version in a CDATA header before the text the user wrote.
		String written = str(entry, "Content").replaceAll("(?s)<!\\[CDATA\\[.*?]]>", "").trim();
		if (written.isEmpty()) return text("");
		if (str(entry, "Id").isEmpty()) entry.addProperty("Id", "FB" + (feedback.size() + 1));
		entry.addProperty("AppName", str(p, "AppName"));
		feedback.add(entry);
		return text(str(entry, "Id"));
	}
}
