/*
 * Part of the stand-in for the app's backend (RobotService.asmx / mobileservice.asmx), which
 * can't be had: what each robot keeps (its phone book of 10 slots with head images, its alarm
 * clocks, the infrared devices and other data kept under a key, the human-sensor switch) and the
 * commands sent to it, recorded as they arrive.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.backend.BackendServer.date;
import static stubs.backend.BackendServer.flag;
import static stubs.backend.BackendServer.obj;
import static stubs.backend.BackendServer.str;
import static stubs.backend.BackendServer.text;

class RobotData {

	static final String DONE = "命令提交成功";
	static final String OFFLINE = "设备不在线";
	static final int SLOTS = 10;

	final Map<String, JsonObject> phoneBooks = new HashMap<>();
	final Map<String, JsonObject> alarmClocks = new HashMap<>();
	/** Per robot, the data kept under each key: {Serialnumber, Key, Conntext, UpdateTime}. */
	final Map<String, Map<String, JsonObject>> keyed = new HashMap<>();
	/** {Serialnumber, Command, Data, Time} in the order sent. */
	final List<JsonObject> commands = new ArrayList<>();
	/** The phone book's head images by file name. */
	final Map<String, byte[]> files = new HashMap<>();
	private final Robots robots;

	RobotData(Robots robots, Map<String, BackendServer.WebMethod> methods) {
		this.robots = robots;
		methods.put("SHX520GetPhoneBook_V2", (p, base) -> phoneBook(str(p, "Serialnumber")));
		methods.put("SHX520SetPhoneBook_V2", (p, base) -> setPhoneBook(obj(p, "entity"), base));
		methods.put("SHX520Getalarmclock", (p, base) -> alarmClocks.get(str(p, "Serialnumber")));
		methods.put("SHX5200SetAlarmclock_V2", (p, base) -> setAlarmClocks(obj(p, "SHX520AlarmClock")));
		methods.put("SHX_Get_Device_CommandData", (p, base) -> keyedData(str(p, "Serialnumber"), p.get("keylist")));
		methods.put("SHX520_Send_Device_Command_V2", (p, base) -> keep(p));
		methods.put("SHX520_Send_Device_Command", (p, base) -> send(p));
		methods.put("SHX520_007E", (p, base) -> humanSensor(str(p, "Serialnumber"), flag(p, "State")));
	}

	private JsonElement phoneBook(String serial) {
		if (robots.robot(serial) == null) return JsonNull.INSTANCE;
		JsonObject book = phoneBooks.get(serial);
		if (book == null) {
			book = new JsonObject();
			book.addProperty("_id", serial);
			for (String key : new String[]{"PL", "Name", "Icon"}) book.add(key, slots(null));
		}
		return book;
	}

	private JsonElement setPhoneBook(JsonObject entity, String base) {
		String serial = str(entity, "_id");
		if (robots.robot(serial) == null) return JsonNull.INSTANCE;
		JsonObject book = new JsonObject();
		book.addProperty("_id", serial);
		book.add("PL", slots(entity.get("PL")));
		book.add("Name", slots(entity.get("Name")));
		JsonArray icons = slots(entity.get("Icon"));
		for (int i = 0; i < SLOTS; i++) {
			String icon = icons.get(i).getAsString();
			// A head image comes as Base64 once; it is kept as a file and given back as its URL.
			if (!icon.isEmpty() && !icon.startsWith("http")) {
				String name = serial + "_" + i + "_" + files.size() + ".jpg";
				try {
					files.put(name, Base64.getMimeDecoder().decode(icon.substring(icon.indexOf(',') + 1)));
					icon = base + "files/" + name;
				} catch (IllegalArgumentException e) {
					icon = "";
				}
			}
			icons.set(i, text(icon));
		}
		book.add("Icon", icons);
		phoneBooks.put(serial, book);
		return text(DONE);
	}

	/** Exactly ten slots of text, empty where none was given. */
	private static JsonArray slots(JsonElement given) {
		JsonArray in = given != null && given.isJsonArray() ? given.getAsJsonArray() : new JsonArray();
		JsonArray out = new JsonArray();
		for (int i = 0; i < SLOTS; i++) {
			JsonElement e = i < in.size() ? in.get(i) : null;
			out.add(e == null || e.isJsonNull() ? "" : e.getAsString());
		}
		return out;
	}

	private JsonElement setAlarmClocks(JsonObject clocks) {
		String serial = str(clocks, "_id");
		if (robots.robot(serial) == null) return JsonNull.INSTANCE;
		alarmClocks.put(serial, clocks.deepCopy());
		return text(DONE);
	}

	private JsonArray keyedData(String serial, JsonElement keys) {
		JsonArray list = new JsonArray();
		Map<String, JsonObject> data = keyed.get(serial);
		if (data == null) return list;
		if (keys == null || !keys.isJsonArray() || keys.getAsJsonArray().size() == 0) {
			for (JsonObject entry : data.values()) list.add(entry);
		} else {
			for (JsonElement key : keys.getAsJsonArray()) {
				if (data.containsKey(key.getAsString())) list.add(data.get(key.getAsString()));
			}
		}
		return list;
	}

	/** Keeps Cache_DataSre under the key Cache_Desc, and sends Data when there is any. */
	private JsonElement keep(JsonObject p) {
		String serial = str(p, "Serialnumber");
		if (robots.robot(serial) == null) return JsonNull.INSTANCE;
		String key = str(p, "Cache_Desc");
		if (!key.isEmpty()) {
			JsonObject entry = new JsonObject();
			entry.addProperty("Serialnumber", serial);
			entry.addProperty("Key", key);
			entry.addProperty("Conntext", str(p, "Cache_DataSre"));
			entry.addProperty("UpdateTime", date(System.currentTimeMillis()));
			keyed.computeIfAbsent(serial, s -> new LinkedHashMap<>()).put(key, entry);
		}
		JsonElement data = p.get("Data");
		if (data != null && data.isJsonArray() && data.getAsJsonArray().size() > 0) return send(p);
		return text(DONE);
	}

	private JsonElement send(JsonObject p) {
		String serial = str(p, "Serialnumber");
		JsonObject robot = robots.robot(serial);
		if (robot == null) return JsonNull.INSTANCE;
		if (!flag(robot, "IsOnline")) return text(OFFLINE);
		JsonElement data = p.get("Data");
		JsonArray bytes = data != null && data.isJsonArray() ? data.getAsJsonArray() : new JsonArray();
		byte[] raw = new byte[bytes.size()];
		for (int i = 0; i < raw.length; i++) raw[i] = (byte) bytes.get(i).getAsInt();
		JsonObject command = new JsonObject();
		command.addProperty("Serialnumber", serial);
		command.addProperty("Command", str(p, "Command"));
		command.addProperty("Data", new String(raw, StandardCharsets.UTF_8));
		command.addProperty("Time", System.currentTimeMillis());
		commands.add(command);
		return text(DONE);
	}

	private JsonElement humanSensor(String serial, boolean on) {
		JsonObject robot = robots.robot(serial);
		if (robot == null) return JsonNull.INSTANCE;
		robot.addProperty("Infrared_State", on);
		return text(DONE);
	}
}
