/*
 * Lets a staff user request a lockdown by holding a finger on the screen through a countdown. It
 * then shows a request-sent screen with options to call or message a warden, or to cancel the
 * request. The screen has two states: in 1, touching starts the countdown; in 2, a request is sent
 * or in flight and touches are ignored. initialScreen returns the screen to state 1. Request data
 * (lockdown id, requester, flags) lives in PrefsManager and is shared by onResume, the lockdown
 * request, cancellation and the server status check. Three receivers registered in onCreate react
 * to a lockdown being activated, a request being cancelled, or a new message arriving.
 */
package nz.lannerel.lockdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import nz.lannerel.lockdown.web.pojos.PojoLockDownRequest;
import nz.lannerel.lockdown.web.pojos.PojoUpdataLockDownRequest;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class HoldActivityForStaff extends BaseFragmentActivity implements View.OnTouchListener, View.OnClickListener {
	RelativeLayout activity_hold_staff_full_layout;
	ImageButton goto_profile_image;
	private PrefsManager mprefsManager;
	RelativeLayout request_lockdown_layout;
	LinearLayout counter_layout;
	LinearLayout request_sent_layout;
	/**
	 * Number of countdown ticks shown so far. onTick uses it to display 3, 2 and 1, and it goes
	 * back to 0 whenever the hold is released early or the screen returns to state 1.
	 */
	int counter = 0;
	TextView tvCounter;
	private CountDownTimer mCountDownTimer;
	/**
	 * 1 means a hold may start a request. 2 means a request has been triggered, or one is already
	 * stored for this user's room. onTouch acts only in state 1.
	 */
	int current_state = 1;
	/**
	 * True while MessageActivity was opened from here, so incoming messages do not also pop up a
	 * dialog. onResume sets it back to false.
	 */
	private boolean onMessageScreen = false;
	Button buttonMessageWarden;
	Button buttonCallWarden;
	Button btnCallWardenBeforeLock;
	Button btnCancel;
	private TransparentProgressDialog dialog;

	@Override
	protected void onResume() {
		super.onResume();
		onMessageScreen = false;
		// The timer is rebuilt on every resume because onPause cancels it and drops the reference.
		initializeCountDownTimer();
		try {
			// A stored request counts as this user's only when its room matches the logged-in
			// user's room. In that case the sent screen is restored and state 2 blocks a new hold.
			// Any exception while reading the stored data is printed and leaves the state
			// unchanged.
			if (mprefsManager.getRequestedForLockDown()) {
				if (mprefsManager.getRequestedBy().getRoom().equalsIgnoreCase(mprefsManager.getLoginData().getRoom_number())) {
					requestSentScreen();
					current_state = 2;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The status check is asynchronous, so its answer can later override the restored screen,
		// for example by returning to state 1 when the lockdown was released.
		checkSchoolStatus();
	}

	/**
	 * From API 33, receivers registered at runtime must declare whether they are exported.
	 * RECEIVER_NOT_EXPORTED keeps these receivers from getting other apps' broadcasts, and older
	 * versions take no flag.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	private void initializeCountDownTimer() {
		// The timer runs 4000 ms with a tick every 1000 ms. The first tick fires at start and
		// shows 3 (counter 0); the next ticks show 2 (counter 1) and 1 (counter 2). At counter 3
		// the guard stops any further tick from showing 0. Only when the full time passes does
		// onFinish send the request, so releasing earlier sends nothing.
		mCountDownTimer = new CountDownTimer(4000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (counter <= 2) {
					tvCounter.setText("" + (3 - counter));
					counter++;
				}
			}

			@Override
			public void onFinish() {
				// State 2 is set before the network call so that touches during the request are
				// ignored. requestLockdown returns to state 1 on every failure path.
				current_state = 2;
				requestLockdown();
			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling stops a running countdown when the screen leaves, so no request is sent while
		// it is in the background.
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
		unregisterReceiver(newMessageReceived);
		unregisterReceiver(lockdownCancelRequest);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hold_for_staff);
		init();
		setListeners();
		// Registered once, here, and released in onDestroy.
		registerAppReceiver(activateLockdownReceiver, new IntentFilter(LockDownConstants.INTENT_ACTIVATE_LOCKDOWN));
		registerAppReceiver(newMessageReceived, new IntentFilter(LockDownConstants.INTENT_MESSAGE_RECEIVED));
		registerAppReceiver(lockdownCancelRequest, new IntentFilter(LockDownConstants.INTENT_CANCEL_LOCKDOWN));
	}

	private void setListeners() {
		// The touch listener sits on the full-screen layout, so a hold anywhere on the screen
		// counts.
		activity_hold_staff_full_layout.setOnTouchListener(this);
		goto_profile_image.setOnClickListener(this);
		buttonMessageWarden.setOnClickListener(this);
		buttonCallWarden.setOnClickListener(this);
		btnCallWardenBeforeLock.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	private void init() {
		mprefsManager = new PrefsManager(HoldActivityForStaff.this);
		dialog = new TransparentProgressDialog(this);
		goto_profile_image = (ImageButton) findViewById(R.id.goto_profile_image);
		request_lockdown_layout = (RelativeLayout) findViewById(R.id.request_lockdown_layout);
		activity_hold_staff_full_layout = (RelativeLayout) findViewById(R.id.activity_hold_staff_full_layout);
		counter_layout = (LinearLayout) findViewById(R.id.counter_layout);
		request_sent_layout = (LinearLayout) findViewById(R.id.request_sent_layout);
		buttonMessageWarden = (Button) findViewById(R.id.btn_message_warden);
		buttonCallWarden = (Button) findViewById(R.id.btn_call_warden);
		btnCallWardenBeforeLock = (Button) findViewById(R.id.btnCallWardenBeforeLock);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		tvCounter = (TextView) findViewById(R.id.tvCounter);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			if (event.getAction() == MotionEvent.ACTION_UP && current_state == 1) {
				// Released before the countdown ended: cancel it and go back to the initial screen
				mCountDownTimer.cancel();
				if (current_state == 1) {
					counter = 0;
					request_lockdown_layout.setVisibility(View.VISIBLE);
					counter_layout.setVisibility(View.GONE);
					request_sent_layout.setVisibility(View.GONE);
				}
			}
			// ACTION_DOWN swaps in the counter view and starts the timer. Once onFinish has moved
			// to state 2, neither branch runs, so a later release leaves the sent screen alone.
			if (event.getAction() == MotionEvent.ACTION_DOWN && current_state == 1) {
				request_lockdown_layout.setVisibility(View.GONE);
				counter_layout.setVisibility(View.VISIBLE);
				request_sent_layout.setVisibility(View.GONE);
				mCountDownTimer.start();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returning true consumes the down event, which is what lets the matching ACTION_UP reach
		// this listener.
		return true;
	}

	private void requestLockdown() {
		if (Utility.isNetworkAvailable(HoldActivityForStaff.this)) {
			dialog.show();
			// Sends the logged-in user's id and school id as multipart form fields.
			MultipartTypedOutput data = new MultipartTypedOutput();
			data.addPart("requested_user_id", new TypedString(mprefsManager.getLoginData().getId()));
			data.addPart("school_id", new TypedString(mprefsManager.getLoginData().getSchool_id()));
			RestClient.get().requestLockdown(data, new Callback<PojoLockDownRequest>() {
				@Override
				public void success(PojoLockDownRequest pojoLockDownRequest, Response response) {
					dialog.dismiss();
					if (pojoLockDownRequest.isSuccess()) {
						// onResume compares the stored requester room with the user's room to
						// restore the sent screen, and cancelAPI later sends the stored lockdown
						// id.
						mprefsManager.saveLockdownId(pojoLockDownRequest.getLockdown_id());
						mprefsManager.setRequestedForLockDown(true);
						mprefsManager.setOpenCamera(true);
						mprefsManager.saveRequestedBy(new RequestedBy(mprefsManager.getLoginData().getName(), mprefsManager.getLoginData().getRoom_number()));
						requestSentScreen();
					} else {
						// Every unsuccessful reply returns the screen to state 1. The exact text
						// "Already Requested." (in any case) gets a fixed toast, and any other
						// description is shown as it is.
						if (pojoLockDownRequest.description.equalsIgnoreCase("Already Requested.")) {
							initialScreen();
							Toast.makeText(HoldActivityForStaff.this, "Already Requested", Toast.LENGTH_SHORT).show();
						} else {
							initialScreen();
							GeneralFunctions.showToast(HoldActivityForStaff.this, pojoLockDownRequest.description);
						}
					}
				}

				@Override
				public void failure(RetrofitError error) {
					dialog.dismiss();
					error.printStackTrace();
					// Back to state 1, so the user can hold again.
					initialScreen();
				}
			});
		} else {
			// Without a network nothing is sent, and the hold can be tried again at once.
			GeneralFunctions.showToastCenter(HoldActivityForStaff.this, "No internet connection");
			initialScreen();
		}
	}

	/**
	 * Resets the state and the counter along with the views, so the next hold starts a fresh 3-2-1
	 * countdown. Receivers and the status check also call it.
	 */
	public void initialScreen() {
		current_state = 1;
		request_lockdown_layout.setVisibility(View.VISIBLE);
		counter_layout.setVisibility(View.GONE);
		request_sent_layout.setVisibility(View.GONE);
		counter = 0;
	}

	/**
	 * Changes only the views. Callers set current_state to 2 themselves: onFinish does so before
	 * sending, and onResume after restoring.
	 */
	private void requestSentScreen() {
		request_lockdown_layout.setVisibility(View.GONE);
		counter_layout.setVisibility(View.GONE);
		request_sent_layout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Intent call_intent;
		// Both call buttons open the same screen with a slide-up animation. Only the profile
		// button finishes this activity.
		switch (v.getId()) {
			case R.id.goto_profile_image:

				intent = new Intent(HoldActivityForStaff.this, UserProfileActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.btn_call_warden:
			case R.id.btnCallWardenBeforeLock:
				call_intent = new Intent(HoldActivityForStaff.this, CallWardenActivity.class);
				startActivity(call_intent);
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
				break;
			case R.id.btnCancel:
				cancelAPI();
				break;
			case R.id.btn_message_warden:
				intent = new Intent(HoldActivityForStaff.this, MessageActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
				onMessageScreen = true;
				break;
			default:
				break;
		}
	}

	/**
	 * Asks the server to cancel the stored lockdown id for this staff user. A reply counts as
	 * accepted if either its status or its success flag is true. A rejected reply shows its
	 * description. A network error or no connection leaves the sent screen as it is.
	 */
	private void cancelAPI() {
		if (Utility.isNetworkAvailable(HoldActivityForStaff.this)) {
			dialog.show();
			MultipartTypedOutput data = new MultipartTypedOutput();
			data.addPart("type", new TypedString("staff"));
			data.addPart("user_id", new TypedString(mprefsManager.getLoginData().getId()));
			data.addPart("school_id", new TypedString(mprefsManager.getLoginData().getSchool_id()));
			data.addPart("lockdown_id", new TypedString(mprefsManager.getLockdownId()));
			RestClient.get().cancelLockdownRequest(data, new Callback<PojoUpdataLockDownRequest>() {
				@Override
				public void success(PojoUpdataLockDownRequest pojoUpdataLockDownRequest, Response response) {
					dialog.dismiss();
					if (pojoUpdataLockDownRequest.isStatus() || pojoUpdataLockDownRequest.isSuccess()) {
						mprefsManager.saveScreenName("staff");
						mprefsManager.saveLockdownBy(null);
						// Clearing the requested flag stops onResume from restoring the sent
						// screen next time.
						mprefsManager.setRequestedForLockDown(false);
						initialScreen();
					} else {
						GeneralFunctions.showToast(HoldActivityForStaff.this, pojoUpdataLockDownRequest.getDescription());
					}
				}

				@Override
				public void failure(RetrofitError error) {
					dialog.dismiss();
					error.printStackTrace();
				}
			});

		} else {
			GeneralFunctions.showToastCenter(HoldActivityForStaff.this, "no internet connection");
		}
	}

	BroadcastReceiver lockdownCancelRequest = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Back to state 1 as well, so holding sends a new request.
				HoldActivityForStaff.this.initialScreen();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	};
	/**
	 * A lockdown activation replaces this screen with LockDownActivity. Finishing keeps the hold
	 * screen off the back stack.
	 */
	BroadcastReceiver activateLockdownReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				startActivity(new Intent(HoldActivityForStaff.this, LockDownActivity.class));
				finish();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	};

	/**
	 * Reads the raw status JSON, fetching each field in its own try so that a missing key only
	 * leaves that variable unset. If the text is null or not valid JSON, jobj stays null, status
	 * stays null and no preference changes.
	 */
	protected void parseAPIResponse(String resp) {
		JSONObject jobj = null;
		try {
			jobj = new JSONObject(resp);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String lockdown_id = null;
		String status = null;
		String staff_id = "";
		String staff_name = null;
		String staff_room = null;
		String warden_id = null;
		String warden_name = null;
		JSONObject jobj1 = null;
		JSONObject jobj2 = null;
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
				jobj1 = jobj.getJSONObject("staff_data");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				jobj2 = jobj.getJSONObject("warden_data");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (jobj1 != null) {
				try {
					staff_id = jobj1.getString("id");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					staff_name = jobj1.getString("name");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					staff_room = jobj1.getString("room_number");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			if (jobj2 != null) {
				try {
					warden_id = jobj2.getString("id");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					warden_name = jobj2.getString("name");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Released, cancelled and no-lockdown statuses wipe the stored request and lockdown. A
		// requested or pending status with full staff data records that request. lockdown_yes with
		// full warden data records who activated it and opens LockDownActivity. Any other status,
		// or one with missing fields, changes nothing.
		if (status != null) {
			if (status.equalsIgnoreCase("lockdown_released") || status.equalsIgnoreCase("lockdown_cancel") || status.equalsIgnoreCase("lockdown_no")) {
				mprefsManager.removeRequestedBy();
				mprefsManager.removeLockdownBy();
				mprefsManager.setRequestedForLockDown(false);
				mprefsManager.saveLockdownId("");
			} else if ((status.equalsIgnoreCase("lockdown_requested") || status.equalsIgnoreCase("lockdown_pending")) && (staff_name != null && staff_id != null && staff_room != null && lockdown_id != null)) {
				mprefsManager.setRequestedForLockDown(true);
				mprefsManager.saveRequestedBy(new RequestedBy(staff_name, staff_room));
				mprefsManager.saveLockdownId(lockdown_id);
				// The camera flag is set only when the pending request belongs to this logged-in
				// staff user, matching what requestLockdown sets after its own request.
				if (mprefsManager.getLoginData().getId().equalsIgnoreCase(staff_id) && mprefsManager.getLoginData().getUser_type().equalsIgnoreCase("staff")) {
					mprefsManager.setOpenCamera(true);
				}
			} else if (status.equalsIgnoreCase("lockdown_yes") && warden_id != null && warden_name != null && lockdown_id != null) {
				ActivatedBy lockdown_by = new ActivatedBy(warden_id, warden_name);
				mprefsManager.saveLockdownBy(lockdown_by);
				mprefsManager.saveLockdownId(lockdown_id);
				startActivity(new Intent(this, LockDownActivity.class));
				finish();
			}
		}
	}

	/**
	 * Rebuilds the body text line by line. Every line, including the last, ends with \r\n, which
	 * the JSON parser treats as whitespace.
	 */
	private String fromStream(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder out = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			out.append(line);
			out.append("\r\n");
		}
		return out.toString();
	}

	/**
	 * Sends the school id and login email and applies the school's current state. It runs only
	 * with a network connection; a failed call or any exception is ignored and leaves the local
	 * state as it was.
	 */
	private void checkSchoolStatus() {
		try {
			if (Utility.isNetworkAvailable(HoldActivityForStaff.this)) {
				MultipartTypedOutput data = new MultipartTypedOutput();
				data.addPart("school_id", new TypedString(mprefsManager.getLoginData().getSchool_id()));
				data.addPart("email", new TypedString(mprefsManager.getLoginData().getLogin_email()));
				RestClient.get().getSchoolCurrentStatus(data, new Callback<PojoCheckLockDown>() {
					@Override
					public void success(final PojoCheckLockDown mPojoCheckLockDown, Response response) {
						try {
							if (mPojoCheckLockDown.isSuccess()) {
								// With user_status "no", the raw body is first passed to
								// parseAPIResponse, which may already switch to LockDownActivity.
								// The stored user type is then checked against the server's.
								if (mPojoCheckLockDown.getUser_status().equalsIgnoreCase("no")) {
									String resp = null;
									try {
										resp = fromStream(response.getBody().in());
									} catch (Exception e) {
										e.printStackTrace();
									}
									parseAPIResponse(resp);
									// A changed user type clears all prefs and sends the user to
									// login. For example, stored "staff" against server "warden"
									// gives the staff_to_warden toast; any other stored type gives
									// warden_to_staff.
									if (!mprefsManager.getLoginData().getUser_type().equalsIgnoreCase(mPojoCheckLockDown.getUser_type())) {
										try {
											if (mprefsManager.getLoginData().getUser_type().equalsIgnoreCase("staff"))
												Toast.makeText(HoldActivityForStaff.this, getResources().getString(R.string.staff_to_warden), Toast.LENGTH_SHORT).show();
											else
												Toast.makeText(HoldActivityForStaff.this, getResources().getString(R.string.warden_to_staff), Toast.LENGTH_SHORT).show();
										} catch (Exception e) {
										}
										mprefsManager.clearPrefs();

										startActivity(new Intent(HoldActivityForStaff.this, LoginActivity.class));
										finish();
									} else {
										// With a matching type, only the requested flag follows
										// the server status. Released, cancelled and no statuses
										// also reset the screen to state 1, and other statuses
										// leave it as it is.
										if (mPojoCheckLockDown.getStatus().equalsIgnoreCase("lockdown_requested") || mPojoCheckLockDown.getStatus().equalsIgnoreCase("lockdown_pending")) {
											mprefsManager.setRequestedForLockDown(true);
										} else if (mPojoCheckLockDown.getStatus().equalsIgnoreCase("lockdown_released") || mPojoCheckLockDown.getStatus().equalsIgnoreCase("lockdown_cancel") || mPojoCheckLockDown.getStatus().equalsIgnoreCase("lockdown_no")) {
											mprefsManager.setRequestedForLockDown(false);
											initialScreen();
										}
									}
								} else {
									// A user_status of "yes" also clears prefs and forces a new
									// login. Any other value does nothing.
									if (mPojoCheckLockDown.getUser_status().equalsIgnoreCase("yes")) {
										mprefsManager.clearPrefs();
										startActivity(new Intent(HoldActivityForStaff.this, LoginActivity.class));
										finish();
									}
								}
							} else {
								// A description containing "does not exist" clears prefs and
								// closes this screen without opening login.
								if (mPojoCheckLockDown.getDescription().contains("does not exist")) {
									try {
										Toast.makeText(HoldActivityForStaff.this, getResources().getString(R.string.user_deleted), Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
									}
									mprefsManager.clearPrefs();
									finish();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void failure(RetrofitError error) {

					}
				});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the sender name and message from the broadcast extras in a popup, unless
	 * MessageActivity is already open from here.
	 */
	BroadcastReceiver newMessageReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (!onMessageScreen) {
					GeneralFunctions.dialogPopup(context, intent.getStringExtra("username"), intent.getStringExtra("chat_message"), new GeneralFunctions.ClickHandler() {
						@Override
						public void onOkClick() {
							// OK opens the chat only while the request-sent view is visible. If
							// the request was cancelled in the meantime, a toast says so instead.
							if (request_sent_layout.getVisibility() == View.VISIBLE) {
								Intent msg_intent = new Intent(HoldActivityForStaff.this, MessageActivity.class);
								msg_intent.putExtra("Entered zone", "Entered");
								startActivity(msg_intent);
								overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
								onMessageScreen = true;
							} else {
								GeneralFunctions.showToast(HoldActivityForStaff.this, "This request has been cancelled.");
							}
						}
					});
				}
			} catch (Exception ext) {
				ext.printStackTrace();
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back does not return to an earlier screen. It opens the home screen, finishes this
		// activity and ends the app process.
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(startMain);
		finish();
		System.exit(0);
		super.onBackPressed();
	}
}
