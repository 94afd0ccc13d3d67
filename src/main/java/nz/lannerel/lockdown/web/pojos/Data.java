package nz.lannerel.lockdown.web.pojos;

/**
 * The logged-in user, the first element of the login response's "data" array. PrefsManager
 * stores it with Gson under the key "data". All fields are strings and stay null when the JSON
 * key is absent.
 */
public class Data {
	private String id;
	private String user_type;
	private String school_id;
	private String login_email;
	private String name;
	private String room_number;
	private String position;
	private String phonenumber;
	private String other_email;
	private String mobile;
	private String landline;
	private String area_code;
	private String first_login;

	public String getId() {
		return id;
	}

	/**
	 * "warden" or "staff".
	 */
	public String getUser_type() {
		return user_type;
	}

	public String getSchool_id() {
		return school_id;
	}

	public String getLogin_email() {
		return login_email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRoom_number() {
		return room_number;
	}

	public void setRoom_number(String room_number) {
		this.room_number = room_number;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getOther_email() {
		return other_email;
	}

	public void setOther_email(String other_email) {
		this.other_email = other_email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLandline() {
		return landline;
	}

	public void setLandline(String landline) {
		this.landline = landline;
	}

	public String getArea_code() {
		return area_code;
	}

	public void setArea_code(String area_code) {
		this.area_code = area_code;
	}

	public String getFirst_login() {
		return first_login;
	}

}
