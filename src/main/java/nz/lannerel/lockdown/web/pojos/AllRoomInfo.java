package nz.lannerel.lockdown.web.pojos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One room in the getAllRoomsStatus response. Parcelable because the list is passed between
 * activities in an Intent extra ("roomsList").
 *
 * equals is deliberately not overridden: comparisons of rooms and room lists are by identity.
 */
public class AllRoomInfo implements Parcelable {
	private String id;
	private String name;
	private String phonenumber;
	private String room_number;
	/**
	 * "not_secured" means unsecured, any other value means secured.
	 */
	private String room_status;
	private String staff_message_count;

	public AllRoomInfo() {

	}

	protected AllRoomInfo(Parcel in) {
		id = in.readString();
		name = in.readString();
		phonenumber = in.readString();
		room_number = in.readString();
		room_status = in.readString();
		staff_message_count = in.readString();
	}

	public static final Parcelable.Creator<AllRoomInfo> CREATOR = new Parcelable.Creator<AllRoomInfo>() {
		@Override
		public AllRoomInfo createFromParcel(Parcel in) {
			return new AllRoomInfo(in);
		}

		@Override
		public AllRoomInfo[] newArray(int size) {
			return new AllRoomInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(phonenumber);
		dest.writeString(room_number);
		dest.writeString(room_status);
		dest.writeString(staff_message_count);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public String getRoom_number() {
		return room_number;
	}

	public String getRoom_status() {
		return room_status;
	}

	public String getStaff_message_count() {
		return staff_message_count;
	}

}
