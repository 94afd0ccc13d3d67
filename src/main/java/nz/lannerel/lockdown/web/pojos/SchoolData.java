package nz.lannerel.lockdown.web.pojos;

/**
 * The user's school, the first element of the login response's "school_detail" array.
 * PrefsManager stores it with Gson under the key "school_data".
 */
public class SchoolData {
	private String school_name;
	private String police_phone;

	public String getSchool_name() {
		return school_name;
	}

	public String getPolice_phone() {
		return police_phone;
	}

}
