/*
 * Runs the active-lockdown screen: onCreateView inflates the layout, init fills it from
 * PrefsManager and shows by user type either the staff "room secured" button or the warden's rooms
 * button and release area, and setListeners wires the taps. Each tap leads to one action: opening
 * messages or pictures, taking and uploading a photo, reporting the room secured, fetching every
 * room's status, or calling the stored police number. A warden releases by holding on the full
 * layout, where onTouch starts the CountDownTimer built in onResume and its onFinish calls
 * releaseLockdown. Server calls share the progress dialog and the login and lockdown data kept in
 * PrefsManager, and a successful release clears that stored lockdown state before SafeActivity
 * opens.
 */
package nz.lannerel.lockdown;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;

import java.io.File;

import nz.lannerel.lockdown.utils.ActivatedBy;
import nz.lannerel.lockdown.utils.GeneralFunctions;
import nz.lannerel.lockdown.utils.LockDownConstants;
import nz.lannerel.lockdown.utils.PrefsManager;
import nz.lannerel.lockdown.utils.TransparentProgressDialog;
import nz.lannerel.lockdown.utils.Utility;
import nz.lannerel.lockdown.web.api.RestClient;
import nz.lannerel.lockdown.web.pojos.Data;
import nz.lannerel.lockdown.web.pojos.LockDownRecord;
import nz.lannerel.lockdown.web.pojos.PojoAllRoomStatus;
import nz.lannerel.lockdown.web.pojos.PojoMessage;
import nz.lannerel.lockdown.web.pojos.PojoReleaseLockDown;
import nz.lannerel.lockdown.web.pojos.PojoSuccessMessage;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * The lockdown itself: who activated it, messages, pictures, the police number, and by user type
 * the staff member's "room secured" or the warden's rooms view and hold-to-release.
 */
public class LockDownFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Request code that ties the camera result in onActivityResult back to takePicture.
	 */
	private static final int REQUEST_TAKE_PICTURE = 1;
	/**
	 * Request code checked in onRequestPermissionsResult, so only the prompt raised by tapping the
	 * police number can place the call.
	 */
	private static final int REQUEST_CALL_PHONE = 101;

	View createdView;
	RelativeLayout lockdown_full_layout;
	TextView text_lockdown_by, text_call_police, release_tvCounter;
	LinearLayout release_layout, release_counter_layout;
	Button btn_messages, btn_pictures, btn_take_picture, btn_room_secured, btn_rooms_status;
	private PrefsManager mPrefsManager;
	private TransparentProgressDialog dialog;
	/**
	 * Built anew in each onResume and cancelled in onPause, so onTouch relies on onResume having
	 * run first.
	 */
	private CountDownTimer mCountDownTimer;
	/**
	 * Ticks shown in the current hold: 0 before the first, 3 after "1". It is reset to 0 when the
	 * finger lifts or a release is refused, so the next hold again starts at "3".
	 */
	int counter = 0;
	/**
	 * Kept from takePicture until onActivityResult because the camera writes into this file and
	 * its result does not say where.
	 */
	private File pictureFile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		createdView = inflater.inflate(R.layout.fragment_lockdown, container, false);
		// init must run before setListeners, which reads the release area's visibility that init
		// sets.
		init();
		setListeners();
		return createdView;
	}

	private void init() {
		mPrefsManager = new PrefsManager(getActivity());
		dialog = new TransparentProgressDialog(getActivity());
		lockdown_full_layout = (RelativeLayout) createdView.findViewById(R.id.lockdown_full_layout);
		text_lockdown_by = (TextView) createdView.findViewById(R.id.text_lockdown_by);
		text_call_police = (TextView) createdView.findViewById(R.id.text_call_police);
		release_layout = (LinearLayout) createdView.findViewById(R.id.release_layout);
		release_counter_layout = (LinearLayout) createdView.findViewById(R.id.release_counter_layout);
		release_tvCounter = (TextView) createdView.findViewById(R.id.release_tvCounter);
		btn_messages = (Button) createdView.findViewById(R.id.btn_messages);
		btn_pictures = (Button) createdView.findViewById(R.id.btn_pictures);
		btn_take_picture = (Button) createdView.findViewById(R.id.btn_take_picture);
		btn_room_secured = (Button) createdView.findViewById(R.id.btn_room_secured);
		btn_rooms_status = (Button) createdView.findViewById(R.id.btn_rooms_status);

		// The "by" line is only filled when an activator was stored; otherwise the layout's own
		// text stays.
		ActivatedBy activatedBy = mPrefsManager.getLockdownBy();
		if (activatedBy != null) {
			text_lockdown_by.setText(getResources().getString(R.string.by) + " " + activatedBy.getWarden_name());
		}
		// The same stored number is dialled by callPolice.
		text_call_police.setText("Call police " + mPrefsManager.getAthorityNumber());
		// Shown only while the stored open-camera flag is set; a successful releaseLockdown clears
		// that flag.
		btn_take_picture.setVisibility(mPrefsManager.getOpenCamera() ? View.VISIBLE : View.GONE);
		// Compared case-insensitively, so "Warden" also counts; any other user type gets the staff
		// layout. This assumes stored login data with a user type.
		boolean warden = mPrefsManager.getLoginData().getUser_type().equalsIgnoreCase("warden");
		btn_room_secured.setVisibility(warden ? View.GONE : View.VISIBLE);
		btn_rooms_status.setVisibility(warden ? View.VISIBLE : View.GONE);
		release_layout.setVisibility(warden ? View.VISIBLE : View.GONE);
	}

	private void setListeners() {
		btn_messages.setOnClickListener(this);
		btn_pictures.setOnClickListener(this);
		btn_take_picture.setOnClickListener(this);
		btn_room_secured.setOnClickListener(this);
		btn_rooms_status.setOnClickListener(this);
		text_call_police.setOnClickListener(this);
		// Only wardens see the release area, so only they get hold-to-release; staff touches on
		// the layout do nothing here.
		if (release_layout.getVisibility() == View.VISIBLE) {
			lockdown_full_layout.setOnTouchListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Holding counts "3", "2", "1" as on the hold screens and releases after about 4 s.
		mCountDownTimer = new CountDownTimer(4000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The guard stops at "1": counter 0 shows "3", 1 shows "2", 2 shows "1", and any
				// further tick leaves the text alone until onFinish.
				if (counter <= 2) {
					release_tvCounter.setText("" + (3 - counter));
					counter++;
				}
			}

			@Override
			public void onFinish() {
				releaseLockdown();
			}
		};
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling stops a hold in progress from releasing the lockdown while the screen is not
		// showing.
		mCountDownTimer.cancel();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Lifting before the timer ends cancels the release and brings the release prompt back.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mCountDownTimer.cancel();
			counter = 0;
			release_layout.setVisibility(View.VISIBLE);
			release_counter_layout.setVisibility(View.GONE);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			release_layout.setVisibility(View.GONE);
			release_counter_layout.setVisibility(View.VISIBLE);
			mCountDownTimer.start();
		}
		// Returning true keeps the gesture's later events, including ACTION_UP, coming to this
		// listener.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_messages:
				Intent intent = new Intent(getActivity(), MessageActivity.class);
				intent.putExtra("Entered zone", "Entered");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
				((LockDownActivity) getActivity()).setOnMessageScreen();
				break;
			case R.id.btn_pictures:
				Utility.replaceFragment(getActivity(), new LockDownGridImagesFragment(), true);
				break;
			case R.id.btn_take_picture:
				takePicture();
				break;
			case R.id.btn_room_secured:
				roomSecured();
				break;
			case R.id.btn_rooms_status:
				roomsStatus();
				break;
			case R.id.text_call_police:
				// With CALL_PHONE granted the call starts at once. Otherwise the system prompt is
				// shown, and onRequestPermissionsResult places the call only if the first result
				// is a grant, so a refusal does nothing.
				if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
					callPolice();
				} else {
					requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
				}
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CALL_PHONE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			callPolice();
		}
	}

	private void callPolice() {
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + mPrefsManager.getAthorityNumber()));
		startActivity(callIntent);
	}

	private void takePicture() {
		File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// The current time in milliseconds gives each picture a different name from the last.
		pictureFile = new File(dir, LockDownConstants.JPEG_FILE_PREFIX + System.currentTimeMillis() + LockDownConstants.JPEG_FILE_SUFFIX);
		// The authority, the package name plus ".fileprovider", must match a FileProvider declared
		// for the app, or getUriForFile throws. The content URI plus the write grant lets the
		// camera app write into this app-private folder.
		Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", pictureFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_TAKE_PICTURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled captures and other request codes upload nothing; the null check covers a
		// result arriving with no file prepared.
		if (requestCode == REQUEST_TAKE_PICTURE && resultCode == Activity.RESULT_OK && pictureFile != null) {
			uploadPicture(pictureFile);
		}
	}

	private void uploadPicture(File file) {
		// With no network only a toast is shown and no dialog opens; roomSecured, roomsStatus and
		// releaseLockdown use the same check.
		if (Utility.isNetworkAvailable(getActivity())) {
			dialog.show();
			MultipartTypedOutput data = new MultipartTypedOutput();
			// Three parts are sent: the stored lockdown id, the user's id, and the JPEG under the
			// upload key.
			data.addPart("lockdown_id", new TypedString(mPrefsManager.getLockdownId()));
			data.addPart("user_id", new TypedString(mPrefsManager.getLoginData().getId()));
			data.addPart(LockDownConstants.KEY_UPLOAD_FILE, new TypedFile("image/jpeg", file));
			RestClient.get().savePictures(data, new Callback<PojoSuccessMessage>() {
				@Override
				public void success(PojoSuccessMessage pojoSuccessMessage, Response response) {
					dialog.dismiss();
					// A server that answers but refuses shows its own description; a failed call
					// shows a fixed message instead.
					GeneralFunctions.showToastCenter(getActivity(), pojoSuccessMessage.isSuccess() ? "Picture uploaded" : pojoSuccessMessage.getDescription());
				}

				@Override
				public void failure(RetrofitError error) {
					dialog.dismiss();
					GeneralFunctions.showToastCenter(getActivity(), "Picture not uploaded");
				}
			});
		} else {
			GeneralFunctions.showToastCenter(getActivity(), "no internet connection");
		}
	}

	/**
	 * These parts are shared by roomSecured and roomsStatus; releaseLockdown builds its own set
	 * because it sends the id as warden_id.
	 */
	private MultipartTypedOutput lockdownParts() {
		Data loginData = mPrefsManager.getLoginData();
		MultipartTypedOutput data = new MultipartTypedOutput();
		data.addPart("user_id", new TypedString(loginData.getId()));
		data.addPart("school_id", new TypedString(loginData.getSchool_id()));
		data.addPart("lockdown_id", new TypedString(mPrefsManager.getLockdownId()));
		return data;
	}

	private void roomSecured() {
		if (Utility.isNetworkAvailable(getActivity())) {
			dialog.show();
			RestClient.get().StaffUpdateRoomStatus(lockdownParts(), new Callback<PojoMessage>() {
				@Override
				public void success(PojoMessage pojoMessage, Response response) {
					dialog.dismiss();
					if (pojoMessage.isSuccess()) {
						// The button is disabled after a successful report so the room is not
						// reported twice from this screen; the server's description is shown
						// either way.
						btn_room_secured.setEnabled(false);
					}
					GeneralFunctions.showToastCenter(getActivity(), pojoMessage.getDescription());
				}

				@Override
				public void failure(RetrofitError error) {
					dialog.dismiss();
				}
			});
		} else {
			GeneralFunctions.showToastCenter(getActivity(), "no internet connection");
		}
	}

	private void roomsStatus() {
		if (Utility.isNetworkAvailable(getActivity())) {
			dialog.show();
			RestClient.get().getAllRoomsStatus(lockdownParts(), new Callback<PojoAllRoomStatus>() {
				@Override
				public void success(PojoAllRoomStatus pojoAllRoomStatus, Response response) {
					dialog.dismiss();
					if (!pojoAllRoomStatus.isSuccess()) {
						GeneralFunctions.showToastCenter(getActivity(), pojoAllRoomStatus.getDescription());
						return;
					}
					Intent intent = new Intent(getActivity(), GetAllRoomStatusActivity.class);
					intent.putParcelableArrayListExtra("roomsList", pojoAllRoomStatus.getData());
					// Null counts become 0, so the next screen always gets two numbers.
					intent.putExtra("not_secure_count", pojoAllRoomStatus.getNot_secure_count() == null ? 0 : pojoAllRoomStatus.getNot_secure_count());
					intent.putExtra("secure_count", pojoAllRoomStatus.getSecure_count() == null ? 0 : pojoAllRoomStatus.getSecure_count());
					// Gson leaves an untyped field holding a JSON object as a LinkedTreeMap. Any
					// other shape, or an empty object, leaves the lockdown_record extra out.
					if (pojoAllRoomStatus.getLockdown_record() instanceof LinkedTreeMap && !((LinkedTreeMap) pojoAllRoomStatus.getLockdown_record()).isEmpty()) {
						LinkedTreeMap map = (LinkedTreeMap) pojoAllRoomStatus.getLockdown_record();
						LockDownRecord record = new LockDownRecord();
						record.setName((String) map.get("name"));
						record.setPhonenumber((String) map.get("phonenumber"));
						record.setLockdown_id((String) map.get("lockdown_id"));
						record.setMsg_count((Double) map.get("msg_count"));
						intent.putExtra("lockdown_record", record);
					}
					startActivity(intent);
				}

				@Override
				public void failure(RetrofitError error) {
					dialog.dismiss();
				}
			});
		} else {
			GeneralFunctions.showToastCenter(getActivity(), "no internet connection");
		}
	}

	private void releaseLockdown() {
		if (Utility.isNetworkAvailable(getActivity())) {
			dialog.show();
			MultipartTypedOutput data = new MultipartTypedOutput();
			// The id goes as warden_id rather than user_id, alongside the school and the stored
			// lockdown id.
			data.addPart("warden_id", new TypedString(mPrefsManager.getLoginData().getId()));
			data.addPart("school_id", new TypedString(mPrefsManager.getLoginData().getSchool_id()));
			data.addPart("lockdown_id", new TypedString(mPrefsManager.getLockdownId()));
			RestClient.get().releaseLockdown(data, new Callback<PojoReleaseLockDown>() {
				@Override
				public void success(PojoReleaseLockDown pojoReleaseLockDown, Response response) {
					dialog.dismiss();
					if (pojoReleaseLockDown.success) {
						// Clears every stored trace of the lockdown (its id, who activated and
						// requested it, the request and camera flags) and records the safe screen
						// before moving there. finish keeps this screen off the back stack.
						mPrefsManager.saveLockdownId("");
						mPrefsManager.removeLockdownBy();
						mPrefsManager.removeRequestedBy();
						mPrefsManager.setRequestedForLockDown(false);
						mPrefsManager.setOpenCamera(false);
						mPrefsManager.saveScreenName("safe");
						startActivity(new Intent(getActivity(), SafeActivity.class));
						getActivity().finish();
					} else {
						// A refused release restores the hold prompt and resets the counter so the
						// warden can hold again.
						counter = 0;
						release_layout.setVisibility(View.VISIBLE);
						release_counter_layout.setVisibility(View.GONE);
						GeneralFunctions.showToast(getActivity(), pojoReleaseLockDown.description);
					}
				}

				@Override
				public void failure(RetrofitError error) {
					dialog.dismiss();
				}
			});
		} else {
			GeneralFunctions.showToastCenter(getActivity(), "no internet connection");
		}
	}
}
