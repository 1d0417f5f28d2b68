/*
 * Part of the stand-in for the app's backend (RobotService.asmx / mobileservice.asmx), which
 * can't be had: the robots and their bindings to users (bind, list by user or by robot, unbind,
 * authorise). The first user to bind a robot is its main guardian; later users wait for the
 * main guardian's authorisation. Seeded from the "robots" and "bindings" of
 * stubs/data/backend.json.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubs.backend.BackendServer.date;
import static stubs.backend.BackendServer.flag;
import static stubs.backend.BackendServer.num;
import static stubs.backend.BackendServer.str;
import static stubs.backend.BackendServer.text;
import static stubs.backend.BackendServer.time;

class Robots {

	/** The robots by serial: SerialNumber, DeviceTypeID, DeviceName, IsOnline, MaxUsers, Infrared_State. */
	final Map<String, JsonObject> robots = new LinkedHashMap<>();
	/** LoginName, Serialnumber, IsMain, IsEnable, BindTime; in the order they were made. */
	final List<JsonObject> bindings = new ArrayList<>();
	private final Accounts accounts;

	Robots(JsonObject seed, Accounts accounts, Map<String, BackendServer.WebMethod> methods) {
		this.accounts = accounts;
		for (JsonElement e : seed.getAsJsonArray("robots")) {
			JsonObject robot = e.getAsJsonObject().deepCopy();
			robots.put(str(robot, "SerialNumber"), robot);
		}
		for (JsonElement e : seed.getAsJsonArray("bindings")) {
			JsonObject binding = e.getAsJsonObject().deepCopy();
			binding.addProperty("BindTime", time(str(binding, "BindTime")));
			bindings.add(binding);
		}
		methods.put("R_BindDevice_V1", (p, base) -> bind(str(p, "LoginName"), str(p, "Serialnumber"), str(p, "Name")));
		methods.put("R_GetBindDevicesByLoginName_V3", (p, base) -> devicesOf(str(p, "LoginName"), typeIds(p)));
		methods.put("R_GetBindDevicesByLoginName_V1", (p, base) -> devicesOf(str(p, "LoginName"), null));
		methods.put("R_GetBindUsersBySerialnumber_V1", (p, base) -> usersOf(str(p, "Serialnumber")));
		methods.put("R_UnBindDevice_V1", (p, base) -> unbind(str(p, "LoginName"), str(p, "Serialnumber")));
		methods.put("R_UpdateBindDeviceEnable_V1", (p, base) -> authorise(str(p, "LoginName"), str(p, "Serialnumber"), flag(p, "IsEnable")));
	}

	JsonObject robot(String serial) {
		return robots.get(serial);
	}

	private JsonObject binding(String loginName, String serial) {
		for (JsonObject b : bindings) {
			if (str(b, "LoginName").equals(loginName) && str(b, "Serialnumber").equals(serial)) return b;
		}
		return null;
	}

	private List<JsonObject> bindingsOf(String serial) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject b : bindings) {
			if (str(b, "Serialnumber").equals(serial)) {
				if (flag(b, "IsMain")) list.add(0, b);
				else list.add(b);
			}
		}
		return list;
	}

	private JsonElement bind(String loginName, String serial, String name) {
		if (accounts.user(loginName) == null) return text("2");
		JsonObject robot = robots.get(serial);
		if (robot == null) return text("3");
		if (binding(loginName, serial) != null) return text("4");
		List<JsonObject> others = bindingsOf(serial);
		if (others.size() >= num(robot, "MaxUsers", 5)) {
			return text("5:" + (others.isEmpty() ? "" : str(others.get(0), "LoginName")));
		}
		JsonObject b = new JsonObject();
		b.addProperty("LoginName", loginName);
		b.addProperty("Serialnumber", serial);
		b.addProperty("IsMain", others.isEmpty());
		b.addProperty("IsEnable", others.isEmpty());
		b.addProperty("BindTime", System.currentTimeMillis());
		bindings.add(b);
		if (others.isEmpty() && !name.isEmpty()) robot.addProperty("DeviceName", name);
		return text(others.isEmpty() ? "6" : "7");
	}

	private static Set<Integer> typeIds(JsonObject p) {
		Set<Integer> ids = new HashSet<>();
		JsonElement list = p.get("deviceTypeids");
		if (list != null && list.isJsonArray()) {
			for (JsonElement e : list.getAsJsonArray()) ids.add((int) Double.parseDouble(e.getAsString()));
		}
		return ids;
	}

	private JsonArray devicesOf(String loginName, Set<Integer> typeIds) {
		JsonArray list = new JsonArray();
		for (JsonObject b : bindings) {
			if (!str(b, "LoginName").equals(loginName)) continue;
			JsonObject robot = robots.get(str(b, "Serialnumber"));
			if (typeIds == null || typeIds.isEmpty() || typeIds.contains(num(robot, "DeviceTypeID", 0))) list.add(view(b));
		}
		return list;
	}

	private JsonArray usersOf(String serial) {
		JsonArray list = new JsonArray();
		for (JsonObject b : bindingsOf(serial)) list.add(view(b));
		return list;
	}

	private JsonElement unbind(String loginName, String serial) {
		JsonObject b = binding(loginName, serial);
		if (b == null) return text("0");
		if (flag(b, "IsMain") && bindingsOf(serial).size() > 1) return text("4");
		bindings.remove(b);
		return text("1");
	}

	private JsonElement authorise(String loginName, String serial, boolean enable) {
		JsonObject b = binding(loginName, serial);
		if (b == null || flag(b, "IsMain")) return text("0");
		b.addProperty("IsEnable", enable);
		return text("4");
	}

	/** A binding as the app reads it, with the robot under Dev. */
	private JsonObject view(JsonObject b) {
		JsonObject robot = robots.get(str(b, "Serialnumber"));
		JsonObject dev = new JsonObject();
		dev.addProperty("SerialNumber", str(robot, "SerialNumber"));
		dev.addProperty("DeviceTypeID", num(robot, "DeviceTypeID", 0));
		dev.addProperty("DeviceName", str(robot, "DeviceName"));
		JsonObject location = new JsonObject();
		location.addProperty("IsOnline", flag(robot, "IsOnline"));
		dev.add("LastLocation", location);
		JsonObject config = new JsonObject();
		config.addProperty("Infrared_State", flag(robot, "Infrared_State"));
		dev.add("SHX520Device_Config", config);
		JsonObject view = new JsonObject();
		view.addProperty("LoginName", str(b, "LoginName"));
		view.addProperty("Serialnumber", str(b, "Serialnumber"));
		view.addProperty("IsMain", flag(b, "IsMain"));
		view.addProperty("IsEnable", flag(b, "IsEnable"));
		view.addProperty("BindTime", date(b.get("BindTime").getAsLong()));
		view.add("Dev", dev);
		return view;
	}
}
