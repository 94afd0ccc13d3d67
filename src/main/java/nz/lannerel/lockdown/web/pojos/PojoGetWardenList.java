/*
 * Holds the warden-list reply as Gson fills it: a success flag and the WardenData rows, left null
 * when the reply has no data key.
 */
package nz.lannerel.lockdown.web.pojos;

import java.util.ArrayList;

/**
 * Response of AllWardensOfSchool.
 */
public class PojoGetWardenList {
	private boolean success;
	private ArrayList<WardenData> data;

	public boolean isSuccess() {
		return success;
	}

	public ArrayList<WardenData> getData() {
		return data;
	}

}
