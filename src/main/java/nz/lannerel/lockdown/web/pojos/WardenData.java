package nz.lannerel.lockdown.web.pojos;

/**
 * One warden in the AllWardensOfSchool response. WardenListAdapter shows a row per warden and
 * calls the mobile number.
 */
public class WardenData {
	private String id;
	private String name;
	private String mobile;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

}
