/*
 * Stand-in for the app's backend (RobotService.asmx / mobileservice.asmx), which can't be had: a
 * small ASP.NET-style JSON web service on loopback that stores what the app sends and answers
 * from it (accounts, robot bindings, the action library with praise and comments, each robot's
 * phone book, alarm clocks, infrared data and the commands sent to it, feedback). Seeded from
 * stubs/data/backend.json; images are served from stubs/data/images.
 *
 * URL forms: POST {base}/{method}, where the path may hold any prefix such as
 * "server/RobotService.asmx/" or "server/mobileservice.asmx/" (the method name alone decides),
 * body = one JSON object (single quotes allowed), reply = {"d": value}. An unknown method or a
 * body that is not a JSON object gets HTTP 500 {"Message": ...}. GET {base}/images/{file} and
 * {base}/files/{id}.jpg serve the action and audio images and the phone book's head images.
 * Dates are "/Date(milliseconds)/".
 *
 * Methods (request fields -> "d"):
 *   R_registerUser_V1   LoginName, PassWord, Email, NickName, Phone -> "1" done, "2" name taken,
 *                       "3" e-mail taken, "0" name empty or password under 6 characters
 *   R_VailEmail_V2      Email -> "1" free, "2" taken, "0" not an address
 *   R_loginUser_V2      LoginName, PassWord, Key, Str, TimeOffsetMin, lan -> user or null
 *                       (user: LoginName, NickName, Email, Phone, Sex, Birthday, Address,
 *                       ContactPerson, RegisterTime, LastLoginTime)
 *   R_FindPwdByLoginName_V2  _id (login name), ext -> "1" no such user, "2" no e-mail, "3" mailed
 *   UpdateUserInfo      LoginName, Username (nickname), Address, Phone, ContactPerson, Sex,
 *                       Birthday -> "1", or "" for an unknown user
 *   R_loginOut_V1       LoginName -> "1", or "" for an unknown user
 *   SaveFeedBack_V2     AppName, FeedBack{Contact, Content, Id, LoginName, FeedBackDate} -> the
 *                       Id, or "" when the text (outside its CDATA header) is empty
 *   R_BindDevice_V1     LoginName, Serialnumber, Name -> "6" bound as main guardian, "7" bound as
 *                       a user awaiting authorisation, "2" no such user, "3" no such robot,
 *                       "4" already bound by this user, "5:<main guardian>" robot has its
 *                       MaxUsers already
 *   R_GetBindDevicesByLoginName_V3  LoginName, deviceTypeids[] -> [binding] of those robot types
 *   R_GetBindDevicesByLoginName_V1  LoginName -> [binding]
 *   R_GetBindUsersBySerialnumber_V1 Serialnumber -> [binding], main guardian first
 *                       (binding: LoginName, Serialnumber, IsMain, IsEnable, BindTime,
 *                       Dev{SerialNumber, DeviceTypeID, DeviceName, LastLocation{IsOnline},
 *                       SHX520Device_Config{Infrared_State}})
 *   R_UnBindDevice_V1   LoginName, Serialnumber -> "1" unbound, "0" not bound, "4" main guardian
 *                       while other users are still bound
 *   R_UpdateBindDeviceEnable_V1  LoginName, Serialnumber, IsEnable -> "4" done, "0" no such user
 *                       binding (the main guardian's own included)
 *   R_GetActionLib_Types_V1  -> [{Name, IsTypeName:true}]
 *   R_SearchActionLibs_V3  DeviceTypeId -> [{IsTypeName, Name, Data:[action]}]: one per category
 *                       (newest few), then "最新推荐" (recommended) and "最新上传" (newest)
 *   R_SearchActionLibs_V1  opt{Name (part of), IsStateOk, type (category), LoginName (uploader),
 *                       Device_TypeId, PageIndex (from 1), PageSize} -> {total, rows:[action]}
 *                       (action: _id, Name, Type, Img_url, DownCount, FabulousCount, CreateUser,
 *                       CreateTime, CommentCount)
 *   R_AddActionLibs_V1  entity{Name, Type, Img, CreateUser, DeviceTypeIds[], IsRecommend} (or
 *                       the fields alone) -> the new action's _id, "" without a name or known type
 *   R_DeleteActionLibs_V1  _id, LoginName (the uploader) -> "1" deleted, "0" not
 *   R_ActionLibs_dianzan   _id -> the new praise count as text, "" for an unknown action
 *   R_DownLoad          _id -> the new download count as text, "" for an unknown action
 *   R_Get_Robot_DZ_Comment_V1  Robot_DZ_Id, PageIndex (from 1), PageCount -> {total, rows:
 *                       [{_id, Robot_DZ_Id, CreateUser, CreateTIme, Context}]}, oldest first
 *   R_Add_Robot_DZ_Comment_V1  Robot_DZ_Id, CreateUser, Context -> new comment's _id, "" when the
 *                       text is blank or the action unknown
 *   SHX520GetPhoneBook_V2  Serialnumber -> {_id, PL[10], Name[10], Icon[10] (image URLs)}, null
 *                       for an unknown robot
 *   SHX520SetPhoneBook_V2  entity{_id (serial), PL[10], Name[10], Icon[10] (Base64 or a URL
 *                       given before)} -> "命令提交成功", null for an unknown robot
 *   SHX520Getalarmclock    Serialnumber -> the clock object last set, or null
 *   SHX5200SetAlarmclock_V2  SHX520AlarmClock{_id (serial), SHX520AlarmClockEntity[]} -> "命令提交成功"
 *   SHX_Get_Device_CommandData  Serialnumber, keylist[] -> [{Serialnumber, Key, Conntext,
 *                       UpdateTime}]
 *   SHX520_Send_Device_Command_V2  Serialnumber, Command, Data[], Cache_Desc (key),
 *                       Cache_DataSre (text kept under the key) -> "命令提交成功"
 *   SHX520_Send_Device_Command  Serialnumber, Command, Data[bytes] -> "命令提交成功", "设备不在线"
 *                       when the robot is offline (the command is recorded only when sent)
 *   SHX520_007E         Serialnumber, State (human sensor) -> "命令提交成功"
 * The robot methods answer null for an unknown robot.
 */
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import stubs.LoopbackHttpServer;

public class BackendServer extends LoopbackHttpServer {

	/** One web method: reads the request's fields and answers the value of "d". */
	interface WebMethod {
		JsonElement call(JsonObject params, String base);
	}

	public static final int DEFAULT_PORT = 18080;

	final Map<String, WebMethod> methods = new HashMap<>();
	final Accounts accounts;
	final Robots robots;
	final RobotData robotData;
	final ActionLibrary actions;
	private final File dataDir;

	public BackendServer() {
		this(new File(System.getProperty("stubs.data", "stubs/data")));
	}

	public BackendServer(File dataDir) {
		this.dataDir = dataDir;
		JsonObject seed = readJson(new File(dataDir, "backend.json")).getAsJsonObject();
		accounts = new Accounts(seed, methods);
		robots = new Robots(seed, accounts, methods);
		robotData = new RobotData(robots, methods);
		actions = new ActionLibrary(seed, methods);
	}

	public static void main(String[] args) throws IOException {
		final BackendServer backend = new BackendServer();
		backend.start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
		System.out.println("Backend stand-in on http://127.0.0.1:" + backend.getPort() + "/");
	}

	// What the backend recorded, for reading back.

	/** The commands sent to a robot: {Serialnumber, Command, Data (the bytes as text), Time}. */
	public synchronized List<JsonObject> sentCommands(String serial) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject c : robotData.commands) {
			if (serial.equals(str(c, "Serialnumber"))) list.add(c.deepCopy());
		}
		return list;
	}

	/** The bindings of a robot, each {LoginName, Serialnumber, IsMain, IsEnable, BindTime}. */
	public synchronized List<JsonObject> bindings(String serial) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject b : robots.bindings) {
			if (serial.equals(str(b, "Serialnumber"))) list.add(b.deepCopy());
		}
		return list;
	}

	/** Runs one web method as a request to this server would, for reading back what it stored: "d". */
	public synchronized JsonElement call(String method, JsonObject params) {
		return methods.get(method).call(params, "http://127.0.0.1:" + getPort() + "/");
	}

	/** The feedback stored, each {AppName, Contact, Content, Id, LoginName, FeedBackDate}. */
	public synchronized List<JsonObject> feedback() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject f : accounts.feedback) list.add(f.deepCopy());
		return list;
	}

	/** The stored account of this login name (a copy), or null. */
	public synchronized JsonObject user(String loginName) {
		JsonObject user = accounts.user(loginName);
		return user == null ? null : user.deepCopy();
	}

	/** The stored robot of this serial (a copy), or null. */
	public synchronized JsonObject robot(String serial) {
		JsonObject robot = robots.robots.get(serial);
		return robot == null ? null : robot.deepCopy();
	}

	/** The password mails sent, each "address: text". */
	public synchronized List<String> mails() {
		return new ArrayList<>(accounts.mails);
	}

	@Override
	protected void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			if ("GET".equals(ex.getRequestMethod())) {
				serveFile(ex, path, name);
				return;
			}
			WebMethod method = methods.get(name);
			if (method == null) {
				reply(ex, 500, error("Unknown web method " + name + "."));
				return;
			}
			JsonObject params;
			try {
				String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
				params = body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
			} catch (RuntimeException e) {
				reply(ex, 500, error("Invalid JSON: " + e.getMessage()));
				return;
			}
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			JsonObject out = new JsonObject();
			try {
				synchronized (this) {
					JsonElement d = method.call(params, base);
					out.add("d", d == null ? JsonNull.INSTANCE : d.deepCopy());
				}
			} catch (RuntimeException e) {
				reply(ex, 500, error(e.toString()));
				return;
			}
			reply(ex, 200, out);
		} finally {
			ex.close();
		}
	}

	private void serveFile(HttpExchange ex, String path, String name) throws IOException {
		byte[] bytes = null;
		if (path.endsWith("/images/" + name) && name.matches("[A-Za-z0-9_.-]+")) {
			File f = new File(new File(dataDir, "images"), name);
			if (f.isFile()) bytes = Files.readAllBytes(f.toPath());
		} else if (path.endsWith("/files/" + name)) {
			synchronized (this) {
				bytes = robotData.files.get(name);
			}
		}
		if (bytes == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static JsonObject error(String message) {
		JsonObject e = new JsonObject();
		e.addProperty("Message", message);
		e.addProperty("ExceptionType", "System.InvalidOperationException");
		return e;
	}

	private static void reply(HttpExchange ex, int code, JsonObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}


	// Field helpers shared by the method groups.

	/** The field as text; "" when it is missing or null. */
	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int num(JsonObject o, String key, int dflt) {
		try {
			return (int) Double.parseDouble(str(o, key));
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static boolean flag(JsonObject o, String key) {
		return "true".equalsIgnoreCase(str(o, key)) || "1".equals(str(o, key));
	}

	static JsonObject obj(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	static JsonPrimitive text(String s) {
		return new JsonPrimitive(s);
	}

	/** ASP.NET's JSON date form. */
	static String date(long millis) {
		return "/Date(" + millis + ")/";
	}

	/** "yyyy-MM-dd HH:mm:ss" in UTC, as the seed file writes times. */
	static long time(String s) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return f.parse(s).getTime();
		} catch (ParseException e) {
			return 0L;
		}
	}
}
