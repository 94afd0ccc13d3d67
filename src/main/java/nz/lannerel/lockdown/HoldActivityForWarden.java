/*
 * Runs a warden's press-and-hold screen. Holding the full layout starts a three-second countdown.
 * When it completes, the warden either confirms a stored staff lockdown request or starts a new
 * lockdown through the REST client, then moves to LockDownActivity. PrefsManager holds the shared
 * state: the request flag, requester, lockdown id and activator. Broadcast receivers and a
 * school-status check on every resume update that state, and checkForLockdownRequest redraws the
 * request banner from it. onPause discards the countdown timer, so onResume must create a new one
 * before any hold can work.
 */
package nz.lannerel.lockdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import nz.lannerel.lockdown.basic.BaseFragmentActivity;
import nz.lannerel.lockdown.utils.ActivatedBy;
import nz.lannerel.lockdown.utils.GeneralFunctions;
import nz.lannerel.lockdown.utils.LockDownConstants;
import nz.lannerel.lockdown.utils.PrefsManager;
import nz.lannerel.lockdown.utils.RequestedBy;
import nz.lannerel.lockdown.utils.TransparentProgressDialog;
import nz.lannerel.lockdown.utils.Utility;
import nz.lannerel.lockdown.web.api.RestClient;
import nz.lannerel.lockdown.web.pojos.PojoCheckLockDown;
import nz.lannerel.lockdown.web.pojos.PojoUpdataLockDownRequest;
import nz.lannerel.lockdown.web.pojos.PojoWardenRequestForLockDown;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

/**
 * Serves as its own touch listener for the hold gesture and as the click listener for the profile,
 * message and cancel buttons.
 */
public class HoldActivityForWarden extends BaseFragmentActivity implements View.OnTouchListener, View.OnClickListener {
	RelativeLayout activity_hold_warden_full_layout, activate_lockdown_layout;
	ImageButton warden_goto_profile_image;
	LinearLayout warden_counter_layout, warden_requested_lockdown_layout;
	LinearLayout llBottom;
	TextView warden_tvCounter, activity_hold_warden_from_text;
	Button buttonMessageRequester, btnCancel;
	/**
	 * Number of countdown ticks shown during the current hold, from 0 to 3. It is reset to 0 when
	 * the finger lifts, so the next press shows 3 again.
	 */
	int counter = 0;
	private CountDownTimer mCountDownTimer;
	private TransparentProgressDialog dialog;
	private PrefsManager mprefsManager;
	/**
	 * True after MessageActivity was opened from this screen. While set, newMessageReceived shows
	 * no chat popup; onResume clears it when the user returns.
	 */
	private boolean onMessageScreen = false;

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling keeps onFinish from firing while the screen is hidden. Nulling the field
		// leaves the timer built in onResume as the only live one.
		if (mCountDownTimer != null) {
			try {
				mCountDownTimer.cancel();
				mCountDownTimer = null;
			} catch (Exception e) {
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(activateLockdownReceiver);
		unregisterReceiver(locationReceiver);
		unregisterReceiver(newMessageReceived);
		unregisterReceiver(lockdownCancelRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		onMessageScreen = false;
		// Builds a fresh timer on each resume to replace the one discarded in onPause.
		initializeCountDowntimer();

		// Re-syncs the lockdown state with the server each time the screen comes to the front.
		checkSchoolStatus();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hold_activity_for_warden);
		Log.d("oncreate", "on create hold_activity_for_warden");
		init();
		setListeners();
		// Draws the banner from the stored preferences before any server reply arrives.
		checkForLockdownRequest();
		// Registered once, here, and released in onDestroy.
		registerReceiver(locationReceiver, new IntentFilter(LockDownConstants.INTENT_GET_LOCATION));
		registerReceiver(activateLockdownReceiver, new IntentFilter(LockDownConstants.INTENT_ACTIVATE_LOCKDOWN));
		registerReceiver(newMessageReceived, new IntentFilter(LockDownConstants.INTENT_MESSAGE_RECEIVED));
		registerReceiver(lockdownCancelRequest, new IntentFilter(LockDownConstants.INTENT_CANCEL_LOCKDOWN));
	}

	public void initializeCountDowntimer() {
		// The timer runs 4000 ms with 1000 ms ticks, so ticks fall at about 4, 3, 2 and 1 seconds
		// left. The counter guard lets at most three through, showing 3, 2, 1, and onFinish runs
		// only after the full hold.
		mCountDownTimer = new CountDownTimer(4000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				if (counter <= 2) {
					warden_tvCounter.setText("" + (3 - counter));
					counter++;
				}
			}

			@Override
			public void onFinish() {

				activate_lockdown_layout.setVisibility(View.VISIBLE);
				warden_counter_layout.setVisibility(View.GONE);

				// A stored request means a staff member already asked, so the warden confirms that
				// lockdown by its stored id. With no request, the warden asks the server to open a
				// new lockdown.
				if (mprefsManager.getRequestedForLockDown()) {
					llBottom.setVisibility(View.GONE);
					updateLockdownStatus();
				} else {
					llBottom.setVisibility(View.VISIBLE);
					wardenRequestLockdownStatus();
				}
			}
		};
	}

	private void setListeners() {
		activity_hold_warden_full_layout.setOnTouchListener(this);
		warden_goto_profile_image.setOnClickListener(this);
		buttonMessageRequester.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	private void init() {
		mprefsManager = new PrefsManager(this);
		dialog = new TransparentProgressDialog(this);
		warden_goto_profile_image = (ImageButton) findViewById(R.id.warden_goto_profile_image);
		activity_hold_warden_full_layout = (RelativeLayout) findViewById(R.id.activity_hold_warden_full_layout);
		activate_lockdown_layout = (RelativeLayout) findViewById(R.id.activate_lockdown_layout);
		warden_counter_layout = (LinearLayout) findViewById(R.id.warden_counter_layout);
		warden_requested_lockdown_layout = (LinearLayout) findViewById(R.id.warden_requested_lockdown_layout);
		llBottom = (LinearLayout) findViewById(R.id.llBottom);
		warden_tvCounter = (TextView) findViewById(R.id.warden_tvCounter);
		activity_hold_warden_from_text = (TextView) findViewById(R.id.activity_hold_warden_from_text);
		buttonMessageRequester = (Button) findViewById(R.id.button_message_requester);
		btnCancel = (Button) findViewById(R.id.btnCancel);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.warden_goto_profile_image:
				startActivity(new Intent(HoldActivityForWarden.this, UserProfileActivity.class));
				// Finishing removes this screen, so going back from the profile does not return
				// here.
				finish();
				break;
			case R.id.button_message_requester:
				Intent intent = new Intent(HoldActivityForWarden.this, MessageActivity.class);
				intent.putExtra("Entered zone", "Black Zone");
				startActivity(intent);
				// Set after the launch, so chat popups stay suppressed until onResume runs again.
				onMessageScreen = true;
				break;
			case R.id.btnCancel:
				cancelAPI();
				break;
		}

	}

	/**
	 * Posts a warden cancel for the stored lockdown id as multipart fields. On success it clears
	 * the screen name, activator and request flag and hides the banner and bottom bar. A refusal
	 * shows the server's description; a network failure only dismisses the dialog.
	 */
	private void cancelAPI() {
		if (Utility.isNetworkAvailable(this)) {
			dialog.show();
			MultipartTypedOutput data = new MultipartTypedOutput();
			data.addPart("type", new TypedString("wardens"));
			data.addPart("user_id", new TypedString(mprefsManager.getLoginData().getId()));
			data.addPart("school_id", new TypedString(mprefsManager.getLoginData().getSchool_id()));
			data.addPart("lockdown_id", new TypedString(mprefsManager.getLockdownId()));
			RestClient.get().cancelLockdownRequest(data, new Callback<PojoUpdataLockDownRequest>() {

				@Override
				public void success(PojoUpdataLockDownRequest mPojoGeneralSuccess, Response response) {
					dialog.dismiss();
					// Either flag in the reply counts as success for this call.
					if (mPojoGeneralSuccess.isStatus() || mPojoGeneralSuccess.isSuccess()) {
						mprefsManager.saveScreenName("");
						mprefsManager.saveLockdownBy(null);
						mprefsManager.setRequestedForLockDown(false);
						warden_requested_lockdown_layout
								.setVisibility(View.GONE);
						llBottom.setVisibility(View.GONE);
					} else {
						GeneralFunctions.showToast(HoldActivityForWarden.this, mPojoGeneralSuccess.getDescription());
					}
				}

				@Override
				public void failure(RetrofitError error) {
					dialog.dismiss();
					error.printStackTrace();
				}
			});
		} else {
			GeneralFunctions.showToastCenter(HoldActivityForWarden.this, "no internet connection");
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Lifting before the timer finishes cancels it, so no lockdown call is made.
				mCountDownTimer.cancel();
				counter = 0;
				activate_lockdown_layout.setVisibility(View.VISIBLE);
				warden_counter_layout.setVisibility(View.GONE);
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				activate_lockdown_layout.setVisibility(View.GONE);
				warden_counter_layout.setVisibility(View.VISIBLE);
				// Between onPause and onResume the timer is null. The call then throws, the catch
				// below swallows it, and the press only swaps the two layouts.
				mCountDownTimer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Consuming ACTION_DOWN by returning true is what lets this view receive the later
		// ACTION_UP.
		return true;
	}

	BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Redraws the banner from preferences only; nothing in the intent is read.
				checkForLockdownRequest();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	BroadcastReceiver lockdownCancelRequest = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Hides the banner directly and leaves the stored preferences as they are.
				warden_requested_lockdown_layout.setVisibility(View.GONE);
				llBottom.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reads preferences alone, so the banner reflects whatever checkSchoolStatus, parseAPIResponse
	 * or cancelAPI last stored. The requester's name and room come from the saved RequestedBy.
	 */
	public void checkForLockdownRequest() {
		if (mprefsManager.getRequestedForLockDown()) {
			activity_hold_warden_from_text.setText("from " + mprefsManager.getRequestedBy().getName() + " Room "
					+ mprefsManager.getRequestedBy().getRoom());
			warden_requested_lockdown_layout.setVisibility(View.VISIBLE);
			llBottom.setVisibility(View.VISIBLE);
		} else {
			warden_requested_lockdown_layout.setVisibility(View.GONE);
			llBottom.setVisibility(View.GONE);
		}

	}
	BroadcastReceiver newMessageReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// No popup is shown while the user is already in MessageActivity opened from here.
				if (!onMessageScreen) {
					GeneralFunctions.dialogPopup(context, intent.getStringExtra("username"),
							intent.getStringExtra("chat_message"), new GeneralFunctions.ClickHandler() {

								@Override
								public void onOkClick() {
									// The banner's visibility at the moment OK is tapped decides
									// whether the request is still open.
									if (warden_requested_lockdown_layout.getVisibility() == View.VISIBLE) {
										Intent msg_intent = new Intent(HoldActivityForWarden.this, MessageActivity.class);
										msg_intent.putExtra("Entered zone", "Entered");
										startActivity(msg_intent);
										overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
										onMessageScreen = true;
									} else {
										GeneralFunctions.showToast(HoldActivityForWarden.this,
												"This request has been cancelled.");
									}

								}
							});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	BroadcastReceiver activateLockdownReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// The lockdown was activated elsewhere, so this screen hands over to
				// LockDownActivity and closes.
				startActivity(new Intent(HoldActivityForWarden.this, LockDownActivity.class));
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Confirms an existing request by sending lockdown_status "yes" for the stored lockdown id. On
	 * success it records this warden as activator and "lockdown" as the screen name, then opens
	 * LockDownActivity.
	 */
	private void updateLockdownStatus() {
		if (Utility.isNetworkAvailable(this)) {
			dialog.show();
			MultipartTypedOutput data = new MultipartTypedOutput();
			data.addPart("warden_id", new TypedString(mprefsManager.getLoginData().getId()));
			data.addPart("school_id", new TypedString(mprefsManager.getLoginData().getSchool_id()));
			data.addPart("lockdown_id", new TypedString(mprefsManager.getLockdownId()));
			data.addPart("lockdown_status", new TypedString("yes"));

			RestClient.get().updateLockdownStatus(data, new Callback<PojoUpdataLockDownRequest>() {

				@Override
				public void success(PojoUpdataLockDownRequest mPojoUpdataLockDownRequest, Response response) {
					dialog.dismiss();
					if (mPojoUpdataLockDownRequest.isSuccess()) {

						mprefsManager.saveScreenName("lockdown");
						mprefsManager.saveLockdownBy(new ActivatedBy(mprefsManager.getLoginData().getId(), mprefsManager
								.getLoginData().getName()));
						startActivity(new Intent(HoldActivityForWarden.this, LockDownActivity.class));
						finish();
					} else {
						GeneralFunctions.showToast(HoldActivityForWarden.this,
								mPojoUpdataLockDownRequest.getDescription());
					}
				}

				@Override
				public void failure(RetrofitError error) {
					dialog.dismiss();
					error.printStackTrace();
				}
			});
		} else {
			GeneralFunctions.showToastCenter(HoldActivityForWarden.this, "no internet connection");
		}
	}

	/**
	 * Starts a lockdown with no prior request, sending the warden's id as both warden_id and
	 * response_user_id. The reply's lockdown_id is stored, whereas updateLockdownStatus reuses the
	 * id already stored.
	 */
	private void wardenRequestLockdownStatus() {
		if (Utility.isNetworkAvailable(this)) {
			dialog.show();
			MultipartTypedOutput data = new MultipartTypedOutput();
			data.addPart("warden_id", new TypedString(mprefsManager.getLoginData().getId()));
			data.addPart("response_user_id", new TypedString(mprefsManager.getLoginData().getId()));
			data.addPart("school_id", new TypedString(mprefsManager.getLoginData().getSchool_id()));
			Log.d("request", "wardenRequestLockdownStatus data " + data);
			Log.d("request", "wardenRequestLockdownStatus warden id " + mprefsManager.getLoginData().getId());
			Log.d("request", "wardenRequestLockdownStatus response_user_id id " + mprefsManager.getLoginData().getId());
			Log.d("request", "wardenRequestLockdownStatus school_id id " + mprefsManager.getLoginData().getSchool_id());
			RestClient.get().wardenRequestLockdownStatus(data, new Callback<PojoWardenRequestForLockDown>() {

				@Override
				public void success(PojoWardenRequestForLockDown mPojoWardenRequestForLockDown, Response response) {
					dialog.dismiss();
					if (mPojoWardenRequestForLockDown.isSuccess()) {
						mprefsManager.saveScreenName("lockdown");
						mprefsManager.saveLockdownBy(new ActivatedBy(mprefsManager.getLoginData().getId(), mprefsManager
								.getLoginData().getName()));
						mprefsManager.saveLockdownId(mPojoWardenRequestForLockDown.getLockdown_id());
						startActivity(new Intent(HoldActivityForWarden.this, LockDownActivity.class));
						finish();
					} else {
						GeneralFunctions.showToast(HoldActivityForWarden.this,
								mPojoWardenRequestForLockDown.getDescription());
					}
				}

				@Override
				public void failure(RetrofitError error) {
					dialog.dismiss();
					error.printStackTrace();
				}
			});
		} else {
			GeneralFunctions.showToastCenter(HoldActivityForWarden.this, "no internet connection");
		}
	}

	/**
	 * Rebuilds the body text with CRLF after every line, so a one-line body "{...}" becomes
	 * "{...}\r\n". The trailing break does not stop JSONObject from parsing it.
	 */
	private String fromStream(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder out = new StringBuilder();
		String newLine = "\r\n";
		String line;
		while ((line = reader.readLine()) != null) {
			out.append(line);
			out.append(newLine);
		}
		return out.toString();
	}

	/**
	 * Asks the server for the school's and this user's current state and copies the answer into
	 * preferences. It may sign the user out, open LockDownActivity, or only change the request
	 * flag. Network failures and any exception leave everything unchanged.
	 */
	private void checkSchoolStatus() {
		try {
			if (Utility.isNetworkAvailable(HoldActivityForWarden.this)) {
				MultipartTypedOutput data = new MultipartTypedOutput();
				data.addPart("school_id", new TypedString(mprefsManager.getLoginData().getSchool_id()));
				data.addPart("email", new TypedString(mprefsManager.getLoginData().getLogin_email()));

				RestClient.get().getSchoolCurrentStatus(data, new Callback<PojoCheckLockDown>() {

					@Override
					public void success(PojoCheckLockDown mPojoCheckLockDown, Response response) {
						try {
							if (mPojoCheckLockDown.isSuccess()) {
								// "no" in user_status means the account is still in use, so
								// lockdown details are applied.
								if (mPojoCheckLockDown.getUser_status().equalsIgnoreCase("no")) {
									String resp = null;
									try {
										// The raw body is parsed by hand in parseAPIResponse to
										// reach the nested staff_data and warden_data. If reading
										// fails, resp stays null and parseAPIResponse changes
										// nothing.
										resp = fromStream(response.getBody().in());
									} catch (Exception e1) {
										e1.printStackTrace();
									}
									parseAPIResponse(resp);

									// A changed role forces a new login by clearing all
									// preferences. parseAPIResponse above may already have started
									// LockDownActivity before this check runs.
									if (!mprefsManager.getLoginData().getUser_type()
											.equalsIgnoreCase(mPojoCheckLockDown.getUser_type())) {
										try {
											if (mprefsManager.getLoginData().getUser_type().equalsIgnoreCase("staff")) {
												Toast.makeText(HoldActivityForWarden.this,
														getResources().getString(R.string.staff_to_warden),
														Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(HoldActivityForWarden.this,
														getResources().getString(R.string.warden_to_staff),
														Toast.LENGTH_SHORT).show();
											}
										} catch (Exception e) {
										}
										mprefsManager.clearPrefs();
										startActivity(new Intent(HoldActivityForWarden.this, LoginActivity.class));
										finish();
									}

									else if (mPojoCheckLockDown.getStatus().equalsIgnoreCase("lockdown_requested")
											|| mPojoCheckLockDown.getStatus().equalsIgnoreCase("lockdown_pending")) {
										mprefsManager.setRequestedForLockDown(true);
									} else if (mPojoCheckLockDown.getStatus().equalsIgnoreCase("lockdown_released")
											|| mPojoCheckLockDown.getStatus().equalsIgnoreCase("lockdown_cancel")) {

										mprefsManager.setRequestedForLockDown(false);
									}
								} else if (mPojoCheckLockDown.getUser_status().equalsIgnoreCase("yes")) {
									mprefsManager.clearPrefs();
									startActivity(new Intent(HoldActivityForWarden.this, LoginActivity.class));
									finish();
								}
							} else {
								// Only a "does not exist" description clears preferences; any
								// other refusal falls through to the redraw.
								if (mPojoCheckLockDown.getDescription().contains("does not exist")) {
									try {
										Toast.makeText(HoldActivityForWarden.this,
												getResources().getString(R.string.user_deleted),
												Toast.LENGTH_SHORT)
												.show();
									} catch (Exception e) {
									}
									mprefsManager.clearPrefs();
									finish();

								}
							}
							// Runs after every branch, so the banner matches what was just stored.
							checkForLockdownRequest();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					// A network failure leaves the stored state and the banner untouched.
					@Override
					public void failure(RetrofitError error) {

					}
				});
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Each key is read in its own try, so a missing field leaves only that variable null.
	 * "released" or "cancel" clears the requester, activator, flag and id. "requested" or
	 * "pending" with complete staff data and an id stores the requester and id. "lockdown_yes"
	 * with warden data stores the activator and opens LockDownActivity. Any other status changes
	 * nothing.
	 */
	protected void parseAPIResponse(String resp) {
		JSONObject jobj = null;
		try {
			jobj = new JSONObject(resp);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String lockdown_id = null, status = null;
		JSONObject jobj_staff_data = null, jobj_warden_data = null;
		// staff_id starts as an empty string, not null, so the staff_id check below passes even
		// when staff_data has no id.
		String staff_id = "", staff_name = null, staff_room = null, warden_id = null, warden_name = null;

		if (jobj != null) {

			try {
				lockdown_id = jobj.getString("lockdown_id");
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				status = jobj.getString("status");
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				jobj_staff_data = jobj.getJSONObject("staff_data");
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				jobj_warden_data = jobj.getJSONObject("warden_data");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// STAFF DATA

			if (jobj_staff_data != null) {
				try {
					staff_id = jobj_staff_data.getString("id");
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					staff_name = jobj_staff_data.getString("name");
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					staff_room = jobj_staff_data.getString("room_number");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// WARDEN DATA

			if (jobj_warden_data != null) {
				try {
					warden_id = jobj_warden_data.getString("id");
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					warden_name = jobj_warden_data.getString("name");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		if (status != null
				&& (status.equalsIgnoreCase("lockdown_released") || status
						.equalsIgnoreCase("lockdown_cancel"))) {
			mPrefsManager.removeRequestedBy();
			mPrefsManager.removeLockdownBy();
			mPrefsManager.setRequestedForLockDown(false);
			mPrefsManager.saveLockdownId("");
		} else if (status != null && staff_name != null && staff_id != null && staff_room != null
				&& lockdown_id != null
				&& (status.equalsIgnoreCase("lockdown_requested") || status.equalsIgnoreCase("lockdown_pending"))) {
			mPrefsManager.setRequestedForLockDown(true);
			mPrefsManager.saveRequestedBy(new RequestedBy(staff_name, staff_room));
			mPrefsManager.saveLockdownId(lockdown_id);
			// For example, a staff login with id "12" and staff_data id "12" sets the open-camera
			// flag. A warden login never sets it.
			if (mPrefsManager.getLoginData().getId().equalsIgnoreCase(staff_id)
					&& mPrefsManager.getLoginData().getUser_type().equalsIgnoreCase("staff")) {
				mPrefsManager.setOpenCamera(true);
			}
		} else if (status != null && (warden_id != null && warden_name != null) && lockdown_id != null
				&& status.equalsIgnoreCase("lockdown_yes")) {
			mPrefsManager.saveLockdownBy(new ActivatedBy(warden_id, warden_name));
			mPrefsManager.saveLockdownId(lockdown_id);

			startActivity(new Intent(HoldActivityForWarden.this, LockDownActivity.class));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Sends the user to the home screen rather than a previous activity, finishes this one,
		// and ends the process with System.exit(0).
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		System.exit(0);
		super.onBackPressed();
	}

}
