package nz.lannerel.lockdown.web.pojos;

import java.util.ArrayList;

/**
 * Response of login. On success, data and school_detail each hold one element.
 */
public class PojoUserDetails {
	private boolean success;
	private String description;
	private ArrayList<Data> data;
	private ArrayList<SchoolData> school_detail;

	public boolean isSuccess() {
		return success;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList<Data> getData() {
		return data;
	}

	public ArrayList<SchoolData> getSchool_detail() {
		return school_detail;
	}

}
