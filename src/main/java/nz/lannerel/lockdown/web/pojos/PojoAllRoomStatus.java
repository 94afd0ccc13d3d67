/*
 * Holds the reply of the getAllRoomsStatus call in the API interface: two boolean flags, a
 * description, secure and not-secure counts, and a list of per-room entries.
 */
package nz.lannerel.lockdown.web.pojos;

import java.util.ArrayList;

public class PojoAllRoomStatus {
	boolean status;
	boolean success;

	public boolean isStatus() {
		return status;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * Starts as an empty list, so getData returns an empty list instead of null when no rooms were
	 * set, unless setData stores null.
	 */
	public ArrayList<AllRoomInfo> data = new ArrayList<AllRoomInfo>();

	public PojoAllRoomStatus() {

	}

	public ArrayList<AllRoomInfo> getData() {
		return data;
	}

	public void setData(ArrayList<AllRoomInfo> data) {
		this.data = data;
	}

	public String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Boxed Integer, so an absent count reads as null rather than 0, and unboxing it straight into
	 * an int would then throw.
	 */
	public Integer not_secure_count;

	public Integer getNot_secure_count() {
		return not_secure_count;
	}

	public void setNot_secure_count(Integer not_secure_count) {
		this.not_secure_count = not_secure_count;
	}

	public Integer secure_count;

	public Integer getSecure_count() {
		return secure_count;
	}

	public void setSecure_count(Integer secure_count) {
		this.secure_count = secure_count;
	}

	public Object lockdown_record;

	public Object getLockdown_record() {
		return lockdown_record;
	}

	public void setLockdown_record(Object lockdown_record) {

	}

}
