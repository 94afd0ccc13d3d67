package nz.lannerel.lockdown.web.pojos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The current lockdown of a school, built by hand from the untyped "lockdown_record" object of
 * the getAllRoomsStatus response. Parcelable so it can travel in an Intent extra
 * ("lockdown_record").
 */
public class LockDownRecord implements Parcelable {
	private String name;
	private String phonenumber;
	private String lockdown_id;
	/**
	 * Gson reads numbers in an untyped map as Double, so the count arrives as, e.g., 4.0. May be
	 * null.
	 */
	private Double msg_count;

	public LockDownRecord() {

	}

	protected LockDownRecord(Parcel in) {
		name = in.readString();
		phonenumber = in.readString();
		lockdown_id = in.readString();
		msg_count = (Double) in.readValue(Double.class.getClassLoader());
	}

	public static final Parcelable.Creator<LockDownRecord> CREATOR = new Parcelable.Creator<LockDownRecord>() {
		@Override
		public LockDownRecord createFromParcel(Parcel in) {
			return new LockDownRecord(in);
		}

		@Override
		public LockDownRecord[] newArray(int size) {
			return new LockDownRecord[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(phonenumber);
		dest.writeString(lockdown_id);
		dest.writeValue(msg_count);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getLockdown_id() {
		return lockdown_id;
	}

	public void setLockdown_id(String lockdown_id) {
		this.lockdown_id = lockdown_id;
	}

	public Double getMsg_count() {
		return msg_count;
	}

	public void setMsg_count(Double msg_count) {
		this.msg_count = msg_count;
	}

}
