/*
 * Stand-in for the app's backend server (which can't be had here): its in-memory state and the
 * handling of every endpoint of the app's web/api/API.java. It starts from the seed file (one
 * school, its users, the current Android version code) and computes each answer from its state
 * and the request's parts; nothing is canned. Pushes the real server would send through Firebase
 * Cloud Messaging are queued per device token (see Push). All methods are synchronized on the
 * store, so requests from several threads see one consistent state.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class Store {

	// lockdown statuses, spelled as school_current_status answers them
	static final String REQUESTED = "lockdown_requested";
	static final String ACTIVE = "lockdown_yes";
	static final String RELEASED = "lockdown_released";
	static final String CANCELLED = "lockdown_cancel";
	static final String NONE = "lockdown_no";

	// notification_type values, spelled exactly as fcm/MyFirebaseMessagingService compares them
	static final String PUSH_REQUEST = "lockdown resquest";
	static final String PUSH_ACTIVATED = "lockdown response";
	static final String PUSH_RELEASE = "lockdown release";
	static final String PUSH_USERTYPE = "Usertype Updated.";
	static final String PUSH_DELETED = "delete_user";
	static final String PUSH_MESSAGE = "lockdown message";
	static final String PUSH_ROOM_SECURED = "room_secured";
	static final String PUSH_CANCEL = "lockdown cancel request";

	static final class User {
		String id, name, email, password, userType, roomNumber, position, phonenumber, mobile, landline,
				areaCode, otherEmail;
		String deviceToken = "";
		String deviceType = "";
		int logins;
		boolean loggedOut;

		boolean isStaff() {
			return "staff".equalsIgnoreCase(userType);
		}

		boolean isWarden() {
			return "warden".equalsIgnoreCase(userType);
		}

		/** The number to ring this person on: staff have a phone number, wardens a mobile or landline. */
		String contactNumber() {
			if (isWarden()) {
				return firstNonBlank(mobile, landline, phonenumber);
			}
			return firstNonBlank(phonenumber, mobile, landline);
		}
	}

	static final class Lockdown {
		int id;
		String status;
		String requesterId; // staff who asked; null when a warden locked down without a request
		String wardenId; // warden who activated; null until active
		String endedById; // who cancelled or released
		String createdUtc, activatedUtc, endedUtc;
		final Set<String> securedStaffIds = new LinkedHashSet<String>();
	}

	static final class Message {
		int id, lockdownId;
		String text, senderId, senderName, userType, utc;
	}

	static final class Image {
		String name, uploaderId, utc, originalName;
		int lockdownId;
		byte[] bytes;
	}

	static final class Note {
		final String kind, utc;
		final Map<String, String> parts;

		Note(String kind, String utc, Map<String, String> parts) {
			this.kind = kind;
			this.utc = utc;
			this.parts = new LinkedHashMap<String, String>(parts);
		}
	}

	// school
	private String schoolId, schoolName, policePhone, healthWebUrl, healthPdf;
	private String androidVersion;
	// users by id, in seed order
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Set<String> deletedEmails = new LinkedHashSet<String>();
	// lockdown history, the last one is the school's current lockdown
	private final List<Lockdown> lockdowns = new ArrayList<Lockdown>();
	private final List<Message> messages = new ArrayList<Message>();
	private final List<Image> images = new ArrayList<Image>();
	// contact_us messages and forgot_password requests, kept for inspection
	final List<Note> notes = new ArrayList<Note>();
	private final Map<String, List<Push>> pushes = new LinkedHashMap<String, List<Push>>();
	private int nextLockdownId = 1, nextMessageId = 1, nextImageId = 1;

	// ------------------------------------------------------------------------------------------
	// seed

	Store(String seedJson) {
		JsonObject root = JsonParser.parseString(seedJson).getAsJsonObject();
		JsonObject school = root.getAsJsonObject("school");
		if (school == null) {
			throw new IllegalArgumentException("seed: no \"school\" object");
		}
		schoolId = str(school, "school_id");
		schoolName = str(school, "school_name");
		policePhone = str(school, "police_phone");
		healthWebUrl = str(school, "health_safety_weburl");
		healthPdf = str(school, "health_safety_pdf");
		androidVersion = str(root, "android_version");
		if (schoolId.isEmpty() || androidVersion.isEmpty()) {
			throw new IllegalArgumentException("seed: school.school_id and android_version are required");
		}
		JsonArray list = root.getAsJsonArray("users");
		if (list == null) {
			throw new IllegalArgumentException("seed: no \"users\" array");
		}
		for (JsonElement e : list) {
			JsonObject o = e.getAsJsonObject();
			User u = new User();
			u.id = str(o, "id");
			u.name = str(o, "name");
			u.email = str(o, "email");
			u.password = str(o, "password");
			u.userType = str(o, "user_type").toLowerCase(Locale.ROOT);
			u.roomNumber = str(o, "room_number");
			u.position = str(o, "position");
			u.phonenumber = str(o, "phonenumber");
			u.mobile = str(o, "mobile");
			u.landline = str(o, "landline");
			u.areaCode = str(o, "area_code");
			u.otherEmail = str(o, "other_email");
			if (u.id.isEmpty() || u.email.isEmpty() || !(u.isStaff() || u.isWarden())) {
				throw new IllegalArgumentException("seed: user needs id, email and user_type staff|warden: " + o);
			}
			if (users.containsKey(u.id) || findByEmail(u.email) != null) {
				throw new IllegalArgumentException("seed: duplicate user id or email: " + o);
			}
			users.put(u.id, u);
		}
	}

	// ------------------------------------------------------------------------------------------
	// dispatch

	/**
	 * Handles one call. path is the request path (a base path before the endpoint is allowed);
	 * returns the JSON answer, or null when the path is no endpoint of this server.
	 */
	synchronized JsonObject handle(String path, Form f) {
		try {
			return answer(path, f);
		} catch (Refused r) {
			return r.answer;
		}
	}

	private JsonObject answer(String path, Form f) {
		String p = path == null ? "" : path;
		while (p.endsWith("/") && p.length() > 1) {
			p = p.substring(0, p.length() - 1);
		}
		int admin = p.indexOf("/admin/");
		if (admin >= 0) {
			return handleAdmin(p.substring(admin + "/admin/".length()), f);
		}
		String endpoint = p.substring(p.lastIndexOf('/') + 1);
		switch (endpoint) {
			case "device_version":
				return obj("success", true, "android_version", androidVersion, "data", androidVersion,
						"description", "Current Android version code is " + androidVersion + ".");
			case "login":
				return login(f);
			case "logout":
				return logout(f);
			case "forgot_password":
				return forgotPassword(f);
			case "contact_us":
				return contactUs(f);
			case "update_profile":
				return updateProfile(f);
			case "health_safety":
				return healthSafety(f);
			case "school_current_status":
				return schoolCurrentStatus(f);
			case "send_lockdown_request":
				return sendLockdownRequest(f);
			case "lockdown_cancel":
				return lockdownCancel(f);
			case "response_lockdown_request":
				return responseLockdownRequest(f);
			case "warden_put_school_lockdown":
				return wardenPutSchoolLockdown(f);
			case "release_lockdownState":
				return releaseLockdown(f);
			case "AllWardensOfSchool":
				return allWardens(f);
			case "send_message":
				return sendMessage(f);
			case "message_listing":
				return messageListing(f);
			case "getAllRoomStatus":
				return allRoomStatus(f);
			case "StaffUpdateRoomStatus":
				return staffUpdateRoomStatus(f);
			case "upload_images":
				return uploadImages(f);
			case "image_listng":
				return imageListing(f);
			default:
				return null;
		}
	}

	/** Operations of the school's admin and of the FCM host, which the app itself never calls. */
	private JsonObject handleAdmin(String op, Form f) {
		try {
			if (op.equals("pushes")) {
				String token = f.first("token", "devicetoken");
				if (token.isEmpty()) {
					return fail("token is required.");
				}
				JsonArray arr = new JsonArray();
				for (Push push : takePushes(token)) {
					JsonObject d = new JsonObject();
					for (Map.Entry<String, String> e : push.data.entrySet()) {
						d.addProperty(e.getKey(), e.getValue());
					}
					arr.add(obj("token", push.token, "body", push.body, "data", d));
				}
				return obj("success", true, "data", arr);
			}
			if (op.equals("change_user_type")) {
				changeUserType(f.get("user_id"), f.first("user_type", "usertype"));
				return obj("success", true, "description", "Usertype Updated.");
			}
			if (op.equals("delete_user")) {
				deleteUser(f.get("user_id"));
				return obj("success", true, "description", "User deleted.");
			}
		} catch (IllegalArgumentException e) {
			return fail(e.getMessage());
		}
		return null;
	}

	// ------------------------------------------------------------------------------------------
	// accounts

	private JsonObject login(Form f) {
		String email = f.get("email");
		String password = f.fields.containsKey("password") ? f.fields.get("password") : "";
		if (email.isEmpty() || password.isEmpty()) {
			return fail("Please enter your email and access token.");
		}
		User u = findByEmail(email);
		if (u == null || !u.password.equals(password)) {
			return fail("Invalid email or access token.");
		}
		checkSchool(f);
		String token = f.get("devicetoken");
		if (!token.isEmpty()) {
			// one device receives the pushes of one user: the last one who logged in on it
			for (User other : users.values()) {
				if (other != u && token.equals(other.deviceToken)) {
					other.deviceToken = "";
				}
			}
			u.deviceToken = token;
		}
		u.deviceType = f.get("device_type");
		boolean first = u.logins == 0;
		u.logins++;
		u.loggedOut = false;
		JsonObject data = userJson(u);
		data.addProperty("first_login", first ? "yes" : "no");
		JsonArray dataArr = new JsonArray();
		dataArr.add(data);
		JsonArray schoolArr = new JsonArray();
		schoolArr.add(obj("school_id", schoolId, "school_name", schoolName, "police_phone", policePhone,
				"health_safety_weburl", healthWebUrl, "health_safety_pdf", healthPdf));
		return obj("success", true, "description", "Login successful.", "data", dataArr, "school_detail", schoolArr);
	}

	private JsonObject logout(Form f) {
		User u = user(f.get("user_id"));
		u.loggedOut = true;
		u.deviceToken = ""; // a logged-out device gets no more pushes
		return obj("success", true, "description", "You have been logged out.");
	}

	private JsonObject forgotPassword(Form f) {
		String email = f.get("email");
		if (email.isEmpty()) {
			return fail("Please enter your email.");
		}
		User u = findByEmail(email);
		if (u == null) {
			return fail("Email " + email + " does not exist.");
		}
		Map<String, String> note = new LinkedHashMap<String, String>();
		note.put("user_id", u.id);
		note.put("email", u.email);
		notes.add(new Note("forgot_password", utcNow(), note));
		return obj("success", true, "description", "Password reset instructions have been sent to " + u.email + ".");
	}

	private JsonObject contactUs(Form f) {
		if (f.get("email").isEmpty() || f.get("comment").isEmpty()) {
			return fail("Please enter your email and a comment.");
		}
		Map<String, String> note = new LinkedHashMap<String, String>();
		for (String k : new String[] { "name", "email", "phone", "school", "comment" }) {
			note.put(k, f.get(k));
		}
		notes.add(new Note("contact_us", utcNow(), note));
		String name = f.get("name");
		return obj("success", true, "description",
				"Thank you" + (name.isEmpty() ? "" : ", " + name) + ". Your message has been received.");
	}

	private JsonObject updateProfile(Form f) {
		User u = user(f.get("user_id"));
		// the stored type decides which fields apply; the app sends its (possibly stale) copy too
		if (f.has("name")) {
			if (f.get("name").isEmpty()) {
				return fail("Name can't be empty.");
			}
			u.name = f.get("name");
		}
		if (f.has("area_code")) {
			u.areaCode = f.get("area_code");
		}
		if (u.isStaff()) {
			if (f.has("position")) {
				u.position = f.get("position");
			}
			if (f.has("room_number")) {
				u.roomNumber = f.get("room_number");
			}
			if (f.has("phonenumber")) {
				u.phonenumber = f.get("phonenumber");
			}
		} else {
			if (f.has("mobile")) {
				u.mobile = f.get("mobile");
			}
			if (f.has("landline")) {
				u.landline = f.get("landline");
			}
			if (f.has("other_email")) {
				u.otherEmail = f.get("other_email");
			}
		}
		JsonArray data = new JsonArray();
		data.add(userJson(u));
		return obj("success", true, "description", "Profile updated successfully.", "data", data);
	}

	private JsonObject healthSafety(Form f) {
		checkSchool(f);
		return obj("success", true, "status", true, "description", "Health and safety information.", "data",
				obj("id", schoolId, "school_name", schoolName, "health_safety_weburl", healthWebUrl,
						"health_safety_pdf", healthPdf));
	}

	private JsonObject allWardens(Form f) {
		checkSchool(f);
		JsonArray data = new JsonArray();
		for (User u : users.values()) {
			if (u.isWarden()) {
				data.add(userJson(u));
			}
		}
		if (data.size() == 0) {
			return obj("success", false, "description", "No wardens found.", "data", data);
		}
		return obj("success", true, "description", data.size() + " wardens.", "data", data);
	}

	// ------------------------------------------------------------------------------------------
	// lockdown life

	private JsonObject schoolCurrentStatus(Form f) {
		String email = f.first("email", "login_email");
		User u = findByEmail(email);
		if (u == null) {
			JsonObject r = fail(email.isEmpty() ? "User does not exist." : "User " + email + " does not exist.");
			if (deletedEmails.contains(email.toLowerCase(Locale.ROOT))) {
				r.addProperty("user_status", "yes"); // that login has ended: the user is gone
			}
			return r;
		}
		checkSchool(f);
		Lockdown l = current();
		JsonObject r = obj("success", true, "user_status", u.loggedOut ? "yes" : "no", "user_type", u.userType,
				"status", l == null ? NONE : l.status, "lockdown_id", l == null ? "" : String.valueOf(l.id));
		if (l != null) {
			User staff = users.get(l.requesterId);
			if (staff != null) {
				r.add("staff_data", obj("id", staff.id, "name", staff.name, "room_number", staff.roomNumber));
			}
			User warden = users.get(l.wardenId);
			if (warden != null) {
				r.add("warden_data", obj("id", warden.id, "name", warden.name));
			}
		}
		r.addProperty("description", describe(l));
		return r;
	}

	private JsonObject sendLockdownRequest(Form f) {
		User u = user(f.first("requested_user_id", "user_id"));
		checkSchool(f);
		if (!u.isStaff()) {
			return fail("Only staff can request a lockdown.");
		}
		Lockdown l = current();
		if (l != null && REQUESTED.equals(l.status)) {
			JsonObject r = fail("Already Requested.");
			r.addProperty("lockdown_id", String.valueOf(l.id));
			return r;
		}
		if (l != null && ACTIVE.equals(l.status)) {
			JsonObject r = fail("The school is already in lockdown.");
			r.addProperty("lockdown_id", String.valueOf(l.id));
			return r;
		}
		l = newLockdown(REQUESTED);
		l.requesterId = u.id;
		String body = u.name + " (Room " + u.roomNumber + ") has requested a lockdown.";
		for (User w : users.values()) {
			if (w.isWarden()) {
				push(w, PUSH_REQUEST, body, "lockdownid", String.valueOf(l.id), "username", u.name, "room_number",
						u.roomNumber, "staffId", u.id);
			}
		}
		return obj("success", true, "description", "Lockdown request sent.", "lockdown_id", String.valueOf(l.id));
	}

	private JsonObject lockdownCancel(Form f) {
		User u = user(f.first("user_id", "requested_user_id", "warden_id"));
		checkSchool(f);
		Lockdown l = current();
		checkLockdownId(f, l);
		if (l == null || !REQUESTED.equals(l.status)) {
			if (l != null && ACTIVE.equals(l.status)) {
				return fail("The lockdown is already active; a warden can release it.");
			}
			return fail("There is no open lockdown request to cancel.");
		}
		if (u.isStaff() && !u.id.equals(l.requesterId)) {
			return fail("Only the staff member who requested this lockdown can cancel it.");
		}
		endLockdown(l, CANCELLED, u);
		User requester = users.get(l.requesterId);
		String who = requester == null ? "" : requester.name + " (Room " + requester.roomNumber + ")";
		String body = u == requester ? "The lockdown request from " + who + " has been cancelled."
				: "The lockdown request from " + who + " has been cancelled by " + u.name + ".";
		for (User r : users.values()) {
			if (r != u && (r.isWarden() || r == requester)) {
				push(r, PUSH_CANCEL, body, "lockdownid", String.valueOf(l.id), "username",
						requester == null ? u.name : requester.name, "room_number",
						requester == null ? "" : requester.roomNumber);
			}
		}
		return obj("success", true, "status", true, "description", "Lockdown request cancelled.", "lockdown_id",
				String.valueOf(l.id));
	}

	private JsonObject responseLockdownRequest(Form f) {
		User w = user(f.first("warden_id", "response_user_id", "user_id"));
		checkSchool(f);
		if (!w.isWarden()) {
			return fail("Only a warden can answer a lockdown request.");
		}
		Lockdown l = current();
		checkLockdownId(f, l);
		if (l == null || !REQUESTED.equals(l.status)) {
			if (l != null && ACTIVE.equals(l.status)) {
				return fail("The school is already in lockdown.");
			}
			return fail("There is no open lockdown request.");
		}
		String answer = f.get("lockdown_status");
		if (answer.equalsIgnoreCase("yes")) {
			activate(l, w);
			return obj("success", true, "status", true, "description", "Lockdown activated.", "lockdown_id",
					String.valueOf(l.id));
		}
		if (answer.equalsIgnoreCase("no")) {
			endLockdown(l, CANCELLED, w);
			User requester = users.get(l.requesterId);
			if (requester != null) {
				push(requester, PUSH_CANCEL, "Your lockdown request has been declined by " + w.name + ".", "lockdownid",
						String.valueOf(l.id), "username", requester.name, "room_number", requester.roomNumber);
			}
			return obj("success", true, "status", true, "description", "Lockdown request declined.", "lockdown_id",
					String.valueOf(l.id));
		}
		return fail("lockdown_status must be yes or no.");
	}

	private JsonObject wardenPutSchoolLockdown(Form f) {
		User w = user(f.first("warden_id", "response_user_id", "user_id"));
		checkSchool(f);
		if (!w.isWarden()) {
			return fail("Only a warden can put the school in lockdown.");
		}
		Lockdown l = current();
		if (l != null && ACTIVE.equals(l.status)) {
			JsonObject r = fail("The school is already in lockdown.");
			r.addProperty("lockdown_id", String.valueOf(l.id));
			return r;
		}
		if (l == null || !REQUESTED.equals(l.status)) {
			l = newLockdown(REQUESTED); // no staff request: the warden's own lockdown
		}
		activate(l, w);
		return obj("success", true, "status", true, "description", "The school is now in lockdown.", "lockdown_id",
				String.valueOf(l.id));
	}

	private JsonObject releaseLockdown(Form f) {
		User w = user(f.first("warden_id", "user_id", "response_user_id"));
		checkSchool(f);
		if (!w.isWarden()) {
			return fail("Only a warden can release the lockdown.");
		}
		Lockdown l = current();
		checkLockdownId(f, l);
		if (l == null || !ACTIVE.equals(l.status)) {
			return fail("The school is not in lockdown.");
		}
		endLockdown(l, RELEASED, w);
		String body = "The lockdown has been released by " + w.name + ". " + schoolName + " is safe.";
		for (User r : users.values()) {
			if (r != w) {
				push(r, PUSH_RELEASE, body, "lockdownid", String.valueOf(l.id), "wardenId", w.id, "warden_name", w.name);
			}
		}
		return obj("success", true, "status", true, "description", "Lockdown released.", "warden_id", w.id,
				"lockdown_id", String.valueOf(l.id));
	}

	private void activate(Lockdown l, User w) {
		l.status = ACTIVE;
		l.wardenId = w.id;
		l.activatedUtc = utcNow();
		l.securedStaffIds.clear();
		String body = "Lockdown activated by " + w.name + ". Secure your room.";
		String staffId = l.requesterId == null ? "" : l.requesterId;
		for (User r : users.values()) {
			if (r != w) {
				push(r, PUSH_ACTIVATED, body, "lockdownid", String.valueOf(l.id), "wardenId", w.id, "warden_name",
						w.name, "staffId", staffId);
			}
		}
	}

	private Lockdown newLockdown(String status) {
		Lockdown l = new Lockdown();
		l.id = nextLockdownId++;
		l.status = status;
		l.createdUtc = utcNow();
		lockdowns.add(l);
		return l;
	}

	private void endLockdown(Lockdown l, String status, User by) {
		l.status = status;
		l.endedById = by.id;
		l.endedUtc = utcNow();
	}

	// ------------------------------------------------------------------------------------------
	// messages, rooms, pictures

	private JsonObject sendMessage(Form f) {
		User u = user(f.first("sender_id", "user_id"));
		Lockdown l = lockdownFor(f);
		if (l == null) {
			return fail("Lockdown " + f.get("lockdown_id") + " does not exist.");
		}
		if (!REQUESTED.equals(l.status) && !ACTIVE.equals(l.status)) {
			return fail("This lockdown has ended; messages can no longer be sent.");
		}
		String text = f.fields.containsKey("message") ? f.fields.get("message") : "";
		if (text.trim().isEmpty()) {
			return fail("Blank message can't be sent.");
		}
		Message m = new Message();
		m.id = nextMessageId++;
		m.lockdownId = l.id;
		m.text = text;
		m.senderId = u.id;
		m.senderName = u.name;
		m.userType = u.userType;
		m.utc = utcNow();
		messages.add(m);
		// to the other side: staff write to the wardens; a warden writes to the requester while the
		// lockdown is only requested, and to every staff member once it is active
		User requester = users.get(l.requesterId);
		String room = u.isStaff() ? u.roomNumber : (requester == null ? "" : requester.roomNumber);
		String body = u.name + ": " + text;
		for (User r : users.values()) {
			boolean to = u.isStaff() ? r.isWarden()
					: r.isStaff() && (ACTIVE.equals(l.status) || r == requester);
			if (to && r != u) {
				push(r, PUSH_MESSAGE, body, "lockdownid", String.valueOf(l.id), "username", u.name, "room_number", room,
						"sender_id", u.id, "message", text);
			}
		}
		return obj("success", true, "description", "Message sent.", "message_id", String.valueOf(m.id),
				"lockdown_id", String.valueOf(l.id));
	}

	private JsonObject messageListing(Form f) {
		Lockdown l = lockdownFor(f);
		JsonArray data = new JsonArray();
		if (l != null) {
			// newest first: the app reverses the list to show the oldest at the top
			for (int i = messages.size() - 1; i >= 0; i--) {
				Message m = messages.get(i);
				if (m.lockdownId == l.id) {
					data.add(obj("id", String.valueOf(m.id), "lockdown_id", String.valueOf(m.lockdownId), "message",
							m.text, "sender_id", m.senderId, "user_type", m.userType, "UTC_time", m.utc, "created_on",
							m.utc, "sender_name", m.senderName));
				}
			}
		}
		if (data.size() == 0) {
			return obj("success", false, "description", l == null ? "Lockdown does not exist." : "No messages found.",
					"data", data);
		}
		return obj("success", true, "description", data.size() + " messages.", "data", data);
	}

	private JsonObject allRoomStatus(Form f) {
		checkSchool(f);
		Lockdown l = lockdownFor(f);
		JsonArray data = new JsonArray();
		int secured = 0;
		for (User u : users.values()) {
			if (!u.isStaff()) {
				continue;
			}
			boolean isSecured = l != null && l.securedStaffIds.contains(u.id);
			if (isSecured) {
				secured++;
			}
			data.add(obj("id", u.id, "name", u.name, "phonenumber", u.phonenumber, "room_number", u.roomNumber,
					"room_status", isSecured ? "secured" : "not_secured", "staff_message_count",
					String.valueOf(l == null ? 0 : countMessages(l, u.id))));
		}
		JsonObject record = new JsonObject();
		if (l != null) {
			User who = users.get(l.requesterId);
			if (who == null) {
				who = users.get(l.wardenId);
			}
			record = obj("name", who == null ? "" : who.name, "phonenumber", who == null ? "" : who.contactNumber(),
					"lockdown_id", String.valueOf(l.id), "msg_count", countMessages(l, null));
		}
		return obj("success", true, "status", true, "description",
				l == null ? "There is no lockdown." : "Room status of lockdown " + l.id + ".", "data", data,
				"secure_count", secured, "not_secure_count", data.size() - secured, "lockdown_record", record);
	}

	private JsonObject staffUpdateRoomStatus(Form f) {
		User u = user(f.first("user_id", "staff_id", "sender_id"));
		checkSchool(f);
		if (!u.isStaff()) {
			return fail("Only staff can report a room.");
		}
		Lockdown l = lockdownFor(f);
		if (l == null || !ACTIVE.equals(l.status)) {
			return fail("The school is not in lockdown.");
		}
		String wanted = f.first("room_status", "status");
		boolean secure = wanted.isEmpty() || wanted.equalsIgnoreCase("secured") || wanted.equalsIgnoreCase("yes")
				|| wanted.equalsIgnoreCase("1") || wanted.equalsIgnoreCase("true");
		String description;
		if (secure) {
			if (l.securedStaffIds.add(u.id)) {
				description = "Room " + u.roomNumber + " has been secured.";
				String msg = "Room " + u.roomNumber + " has been secured by " + u.name + ".";
				for (User w : users.values()) {
					if (w.isWarden()) {
						push(w, PUSH_ROOM_SECURED, msg, "lockdownid", String.valueOf(l.id), "username", u.name,
								"room_number", u.roomNumber, "display_msg", msg, "staffId", u.id);
					}
				}
			} else {
				description = "Room " + u.roomNumber + " was already secured.";
			}
		} else {
			l.securedStaffIds.remove(u.id);
			description = "Room " + u.roomNumber + " is marked as not secured.";
		}
		return obj("success", true, "status", true, "description", description, "room_status",
				l.securedStaffIds.contains(u.id) ? "secured" : "not_secured", "lockdown_id", String.valueOf(l.id));
	}

	private JsonObject uploadImages(Form f) {
		Form.FilePart file = f.files.get("upload_file");
		if (file == null && !f.files.isEmpty()) {
			file = f.files.values().iterator().next();
		}
		if (file == null || file.bytes.length == 0) {
			return fail("No picture was uploaded (part upload_file).");
		}
		Lockdown l = lockdownFor(f);
		if (l == null) {
			return fail("Lockdown " + f.get("lockdown_id") + " does not exist.");
		}
		String userId = f.first("user_id", "sender_id");
		if (!userId.isEmpty()) {
			user(userId);
		}
		Image img = new Image();
		img.name = "lockdown_" + l.id + "_" + (nextImageId++) + ".jpg";
		img.lockdownId = l.id;
		img.uploaderId = userId;
		img.originalName = file.fileName;
		img.utc = utcNow();
		img.bytes = file.bytes;
		images.add(img);
		return obj("success", true, "description", "Picture uploaded.", "image_name", img.name, "lockdown_id",
				String.valueOf(l.id));
	}

	private JsonObject imageListing(Form f) {
		Lockdown l = lockdownFor(f);
		JsonArray data = new JsonArray();
		if (l != null) {
			for (Image img : images) {
				if (img.lockdownId == l.id) {
					data.add(obj("image_name", img.name, "utc_time", img.utc));
				}
			}
		}
		if (data.size() == 0) {
			return obj("success", false, "description", "There are no pictures", "data", data);
		}
		return obj("success", true, "description", data.size() + " pictures.", "data", data);
	}

	/** The stored bytes of a picture, or null. */
	synchronized byte[] image(String name) {
		for (Image img : images) {
			if (img.name.equals(name)) {
				return img.bytes;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------------------------------
	// admin and pushes

	synchronized void changeUserType(String userId, String newType) {
		User u = users.get(userId == null ? "" : userId.trim());
		if (u == null) {
			throw new IllegalArgumentException("User " + userId + " does not exist.");
		}
		String t = newType == null ? "" : newType.trim().toLowerCase(Locale.ROOT);
		if (!t.equals("staff") && !t.equals("warden")) {
			throw new IllegalArgumentException("user_type must be staff or warden.");
		}
		if (t.equals(u.userType)) {
			return;
		}
		u.userType = t;
		push(u, PUSH_USERTYPE, "Your account has been changed to " + t + ". Please log in again.", "user_type", t);
	}

	synchronized void deleteUser(String userId) {
		User u = users.get(userId == null ? "" : userId.trim());
		if (u == null) {
			throw new IllegalArgumentException("User " + userId + " does not exist.");
		}
		push(u, PUSH_DELETED, "Your account has been removed from " + schoolName + ".");
		users.remove(u.id);
		deletedEmails.add(u.email.toLowerCase(Locale.ROOT));
	}

	synchronized List<Push> takePushes(String token) {
		List<Push> queued = pushes.remove(token == null ? "" : token);
		return queued == null ? new ArrayList<Push>() : queued;
	}

	/**
	 * Queues a push for the user's device, if the user is logged in on one. Every push carries
	 * notification_type, body and sound ("default": MyFirebaseMessagingService suppresses the
	 * notification only for "none"), plus the given key/value pairs.
	 */
	private void push(User to, String type, String body, String... kv) {
		if (to.deviceToken == null || to.deviceToken.isEmpty() || to.loggedOut) {
			return;
		}
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("notification_type", type);
		data.put("body", body);
		data.put("sound", "default");
		for (int i = 0; i + 1 < kv.length; i += 2) {
			data.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		List<Push> queue = pushes.get(to.deviceToken);
		if (queue == null) {
			queue = new ArrayList<Push>();
			pushes.put(to.deviceToken, queue);
		}
		queue.add(new Push(to.deviceToken, body, data));
	}

	// ------------------------------------------------------------------------------------------
	// helpers

	private Lockdown current() {
		return lockdowns.isEmpty() ? null : lockdowns.get(lockdowns.size() - 1);
	}

	/** The lockdown named by the lockdown_id part, or the current one when the part is blank. */
	private Lockdown lockdownFor(Form f) {
		String id = f.get("lockdown_id");
		if (id.isEmpty()) {
			return current();
		}
		for (Lockdown l : lockdowns) {
			if (String.valueOf(l.id).equals(id)) {
				return l;
			}
		}
		return null;
	}

	/** Refuses a request whose non-blank lockdown_id part names another lockdown than the current one. */
	private void checkLockdownId(Form f, Lockdown current) {
		String id = f.get("lockdown_id");
		if (!id.isEmpty() && (current == null || !String.valueOf(current.id).equals(id))) {
			throw new Refused(fail("Lockdown " + id + " is not the school's current lockdown."));
		}
	}

	/** Refuses a request whose non-blank school_id part names another school. */
	private void checkSchool(Form f) {
		String id = f.get("school_id");
		if (!id.isEmpty() && !id.equals(schoolId)) {
			throw new Refused(fail("School " + id + " does not exist."));
		}
	}

	/** The user with this id; a request naming no known user is refused. */
	private User user(String id) {
		User u = users.get(id);
		if (u == null) {
			throw new Refused(fail("User does not exist."));
		}
		return u;
	}

	/** Ends a request early with its failure answer. */
	private static final class Refused extends RuntimeException {
		final JsonObject answer;

		Refused(JsonObject answer) {
			super(null, null, false, false);
			this.answer = answer;
		}
	}

	private User findByEmail(String email) {
		if (email == null) {
			return null;
		}
		String e = email.trim();
		for (User u : users.values()) {
			if (u.email.equalsIgnoreCase(e)) {
				return u;
			}
		}
		return null;
	}

	private int countMessages(Lockdown l, String senderId) {
		int n = 0;
		for (Message m : messages) {
			if (m.lockdownId == l.id && (senderId == null || senderId.equals(m.senderId))) {
				n++;
			}
		}
		return n;
	}

	private String describe(Lockdown l) {
		if (l == null) {
			return "There is no lockdown.";
		}
		if (REQUESTED.equals(l.status)) {
			return "Lockdown " + l.id + " has been requested.";
		}
		if (ACTIVE.equals(l.status)) {
			return "The school is in lockdown (" + l.id + ").";
		}
		if (RELEASED.equals(l.status)) {
			return "Lockdown " + l.id + " has been released.";
		}
		return "Lockdown request " + l.id + " has been cancelled.";
	}

	private JsonObject userJson(User u) {
		return obj("id", u.id, "user_type", u.userType, "school_id", schoolId, "login_email", u.email, "email", u.email,
				"name", u.name, "room_number", u.roomNumber, "position", u.position, "phonenumber", u.phonenumber,
				"other_email", u.otherEmail, "mobile", u.mobile, "landline", u.landline, "area_code", u.areaCode);
	}

	static JsonObject fail(String description) {
		return obj("success", false, "description", description);
	}

	/** Builds a JSON object from key/value pairs (String, Number, Boolean or JsonElement values). */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v instanceof JsonElement) {
				o.add(k, (JsonElement) v);
			} else if (v instanceof Boolean) {
				o.addProperty(k, (Boolean) v);
			} else if (v instanceof Number) {
				o.addProperty(k, (Number) v);
			} else {
				o.addProperty(k, v == null ? "" : v.toString());
			}
		}
		return o;
	}

	/** Now in UTC as "yyyy-MM-dd HH:mm:ss", the form LockDownImageDetailFragment parses. */
	static String utcNow() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df.format(new Date());
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
	}

	private static String firstNonBlank(String... values) {
		for (String v : values) {
			if (v != null && !v.trim().isEmpty()) {
				return v.trim();
			}
		}
		return "";
	}
}
