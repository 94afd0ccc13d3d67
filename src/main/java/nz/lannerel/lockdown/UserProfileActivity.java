/*
 * Shows and edits the signed-in user's profile, then sends it to the server. The user type in the
 * stored login data decides which fields are shown, checked and sent. Fields are filled from
 * PrefsManager login data. A save runs validation and then editProfile, which posts a multipart
 * form and, on success, writes the edited values back to prefs and returns to the hold screen.
 * Each resume asks the server for the school status, and the reply can clear prefs and end the
 * session. Two broadcast receivers, registered in onCreate, replace this screen with the lockdown
 * screen or the hold screen.
 */
package nz.lannerel.lockdown;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nz.lannerel.lockdown.basic.BaseFragmentActivity;
import nz.lannerel.lockdown.utils.GeneralFunctions;
import nz.lannerel.lockdown.utils.LockDownConstants;
import nz.lannerel.lockdown.utils.PrefsManager;
import nz.lannerel.lockdown.utils.TransparentProgressDialog;
import nz.lannerel.lockdown.utils.Utility;
import nz.lannerel.lockdown.web.api.RestClient;
import nz.lannerel.lockdown.web.pojos.CountryCode;
import nz.lannerel.lockdown.web.pojos.Data;
import nz.lannerel.lockdown.web.pojos.HealthData;
import nz.lannerel.lockdown.web.pojos.PojoCheckLockDown;
import nz.lannerel.lockdown.web.pojos.PojoHealthMessage;
import nz.lannerel.lockdown.web.pojos.PojoSuccessMessage;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

/**
 * onClick handles every click on this screen by view id, and addListeners attaches this activity
 * as the listener for each of those views.
 */
public class UserProfileActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView tvTitle, tvSchoolName, tvHelp, buSave, tvLogout, tvHealth;

	private EditText etName, etPosition, etRoom, etPhone, etEmail, etLandline, etMobile, etCountryCodePhone, etCountryCodeMobile;

	private ImageView ivBack;

	private TransparentProgressDialog dialog;

	private PrefsManager mPrefsManager;

	ArrayList<CountryCode> countryCode;
	String countryCodeStr;
	String countryRegion;

	/**
	 * Holds the area code with every '+' removed. editProfile sets it before the request and reads
	 * it again in the success callback, so the saved login data matches what was sent.
	 */
	String tempCountryCode;

	private RelativeLayout llMain;
	LinearLayout profile_mobile_layout, profile_phone_layout;

	/**
	 * Becomes true in onPause and is never set back to false, so every resume after the first
	 * pause leaves this screen.
	 */
	boolean ProfilePause = false;
	boolean toTutorial = false;


	@Override
	protected void onPause() {
		super.onPause();
		ProfilePause = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume comes right after onCreate while the flag is still false, so the
		// profile is shown. Any later resume sends the user to the hold screen.
		if (ProfilePause)
			goToHoldScreen();

		// Runs on every resume, including one that has just called goToHoldScreen; its callback
		// can clear prefs and finish the activity.
		checkSchoolStatus();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_profile);

		findViewById(R.id.svMain).setVerticalScrollBarEnabled(false);

		// intialize assigns the views and mPrefsManager that intializeField and addListeners use,
		// so it has to run first or those calls hit null fields.
		intialize();
		intializeField();

		addListeners();
		// Registered once, here, and released in onDestroy.
		registerReceiver(activateLockdownReceiver, new IntentFilter(LockDownConstants.INTENT_ACTIVATE_LOCKDOWN));
		registerReceiver(locationReceiver, new IntentFilter(LockDownConstants.INTENT_GET_LOCATION));
	}

	private void addListeners() {

		tvHelp.setOnClickListener(this);
		tvHealth.setOnClickListener(this);
		buSave.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		tvLogout.setOnClickListener(this);
		llMain.setOnClickListener(this);

	}

	/**
	 * Posts the school id to the health-and-safety endpoint. If the reply has either its success
	 * or its status flag set, four fields of its data go into a Bundle for HealthWebViewActivity.
	 * A reply without either flag, or a network failure, only dismisses the progress dialog and
	 * shows nothing.
	 */
	private void getHealthInfo() {


		if (Utility.isNetworkAvailable(this)) {

			dialog.show();
			MultipartTypedOutput data = new MultipartTypedOutput();

			data.addPart("school_id", new TypedString(mPrefsManager.getLoginData().getSchool_id()));


			RestClient.get().healthSafety(data, new Callback<PojoHealthMessage>() {
				@Override
				public void success(PojoHealthMessage pojoHealthMessage, Response response) {

					Log.e("response coming is",pojoHealthMessage+"");

					dialog.dismiss();
					// If getData returns null, the first getter throws and the catch below only
					// logs it, so no screen opens.
					if(pojoHealthMessage.isSuccess() || pojoHealthMessage.isStatus()) {
						try {
							HealthData healthData = pojoHealthMessage.getData();
							Log.e("JsonObject in response",healthData+"");

							Bundle mBundle=new Bundle();

							mBundle.putString("id",healthData.getId());
							mBundle.putString("school_name",healthData.getSchool_name());
							mBundle.putString("health_safety_weburl",healthData.getHealth_safety_weburl());
							mBundle.putString("health_safety_pdf",healthData.getHealth_safety_pdf());

							// The Bundle travels as a single extra named healthData, not as
							// separate extras.
							startActivity(new Intent(UserProfileActivity.this,HealthWebViewActivity.class).
									putExtra("healthData",mBundle));
						}catch (Exception e)
						{
							e.printStackTrace();
						}

					}

				}

				@Override
				public void failure(RetrofitError error) {
					dialog.dismiss();
				}

			});
		} else {
			dialog.dismiss();
			GeneralFunctions.showToastCenter(this, "No Internet connection");
		}

	}


	/**
	 * Picks the layout for the user type and fills every field from the stored login data. For a
	 * warden it sets the warden title, hides position, room, the phone row, the mobile country
	 * code and landline, and shows mobile and email. Any other type only gets the teacher title
	 * and keeps the layout as inflated.
	 */
	private void intializeField() {
		if (mPrefsManager.getLoginData().getUser_type().equals("warden")) {
			tvTitle.setText("Warden Profile");
			etPosition.setVisibility(View.GONE);
			etRoom.setVisibility(View.GONE);
			profile_phone_layout.setVisibility(View.GONE);
			profile_mobile_layout.setVisibility(View.VISIBLE);
			etCountryCodeMobile.setVisibility(View.GONE);
			etMobile.setVisibility(View.VISIBLE);
			etLandline.setVisibility(View.GONE);
			etEmail.setVisibility(View.VISIBLE);
		} else
			tvTitle.setText("Teacher Profile");

		tvSchoolName.setText(mPrefsManager.getSchoolData().getSchool_name());

		Data data = mPrefsManager.getLoginData();

		etName.setText(data.getName());
		etPosition.setText(data.getPosition());
		etRoom.setText(data.getRoom_number());
		etPhone.setText(data.getPhonenumber());
		etEmail.setText(data.getOther_email());
		etMobile.setText(data.getMobile());
		etLandline.setText(data.getLandline());

		// Both country-code fields show the same stored area code; editProfile sends only the one
		// that matches the user type.
		etCountryCodeMobile.setText(data.getArea_code());
		etCountryCodePhone.setText(data.getArea_code());

		// Pressing Done on the keyboard runs the same validate-then-save path as the Save button.
		// The action is reported as handled even when validation fails.
		etPhone.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_DONE){
					if (validation()) {
						editProfile();
					}
					handled = true;
				}
				return handled;
			}
		});

		// Mobile is the last field a warden fills, so Done there saves in the same way.
		etMobile.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etMobile.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_DONE){
					if (validation()) {
						editProfile();
					}
					handled = true;
				}
				return handled;
			}
		});

		etPhone.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_DONE){
					if (validation()) {
						editProfile();
					}
					handled = true;
				}
				return handled;
			}
		});

	}

	/**
	 * Creates the PrefsManager and the progress dialog, then looks up each view. Each cast has to
	 * match the view type in the layout, or it throws ClassCastException.
	 */
	private void intialize() {

		mPrefsManager = new PrefsManager(this);
		dialog = new TransparentProgressDialog(this);

		profile_mobile_layout = (LinearLayout) findViewById(R.id.profile_mobile_layout);
		profile_phone_layout = (LinearLayout) findViewById(R.id.profile_phone_layout);

		etCountryCodeMobile = (EditText) findViewById(R.id.etCountryCodeMobile);
		etCountryCodePhone = (EditText) findViewById(R.id.etCountryCodePhone);

		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvSchoolName = (TextView)findViewById(R.id.tvSchoolName);
		tvHelp = (TextView)findViewById(R.id.tvHelp);
		tvHealth = (TextView)findViewById(R.id.tvHealth);

		etName = (EditText)findViewById(R.id.etName);
		etPosition = (EditText)findViewById(R.id.etPosition);
		etRoom = (EditText)findViewById(R.id.etRoom);
		etPhone = (EditText)findViewById(R.id.etPhone);
		etEmail = (EditText)findViewById(R.id.etEmail);
		etLandline = (EditText)findViewById(R.id.etLandline);
		etMobile = (EditText)findViewById(R.id.etMobile);

		buSave = (TextView)findViewById(R.id.buSave);
		ivBack = (ImageView)findViewById(R.id.ivBack);
		tvLogout = (TextView) findViewById(R.id.tvLogout);

		llMain = (RelativeLayout) findViewById(R.id.llMain);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Each receiver is unregistered once, matching its single registration in onCreate;
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		unregisterReceiver(activateLockdownReceiver);
		unregisterReceiver(locationReceiver);
		// Hides the soft keyboard so it does not stay open after this window closes.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(llMain.getWindowToken(),
				0);
		// A save or logout still in flight must not leave its dialog on a closed window.
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			// Tapping the background closes the soft keyboard.
			case R.id.llMain:
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(llMain.getWindowToken(),
						0);
				break;
			case R.id.ivBack:
				goToHoldScreen();
				break;

			case R.id.tvHelp:
				// finish removes this screen, so leaving Help does not come back here.
				startActivity(new Intent(this, HelpActivity.class));
				finish();
				break;

			case R.id.buSave:
				// validation has already put an error on the failing field, so a failed check
				// needs no further message.
				if (validation()) {
					editProfile();
				}
				break;

			case R.id.tvLogout:
				logout();

				break;

			case R.id.tvHealth:
				getHealthInfo();
		}

	}

	/**
	 * The stored prefs are cleared and all notifications cancelled only when the server confirms
	 * the logout. On an unsuccessful reply or a network failure the user stays logged in and sees
	 * "Logout failed".
	 */
	private void logout() {

		// With no network, a toast is the only effect and nothing else changes.
		if (isNetworkAvailable()) {
			try {
				dialog.show();

				MultipartTypedOutput data = new MultipartTypedOutput();
				// The request identifies the session by the user id and user type from the stored
				// login data.
				data.addPart("user_id", new TypedString(
						mPrefsManager.getLoginData().getId()));

				data.addPart("usertype", new TypedString(
						mPrefsManager.getLoginData().getUser_type()));

				RestClient.get().logout(data, new Callback<PojoSuccessMessage>() {
					@Override
					public void success(PojoSuccessMessage pojoSuccessMessage,
										Response response) {
						dialog.dismiss();
						if (pojoSuccessMessage.isSuccess()) {
							Toast.makeText(getApplicationContext(),
									pojoSuccessMessage.getDescription(),
									Toast.LENGTH_LONG).show();

							// Prefs are cleared and every notification this app has posted is
							// cancelled before LoginActivity starts and this screen finishes.
							mPrefsManager.clearPrefs();
							NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							notificationManager.cancelAll();
							startActivity(new Intent(UserProfileActivity.this,
									LoginActivity.class));
							finish();

						} else {
							Toast.makeText(getApplicationContext(),
									"Logout failed",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(),
								"Logout failed",
								Toast.LENGTH_LONG).show();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			GeneralFunctions.showToastCenter(this, "no internet connection");
		}

	}

	/**
	 * Checks the profile fields for the current user type and marks the first invalid one.
	 * @return true when all fields are valid
	 */

	private boolean validation() {
		// The checks form an else-if chain, so each call marks at most one field, the first that
		// fails in the order checked.
		boolean flag = true;


		if (mPrefsManager.getLoginData().getUser_type().equals("warden")) {
			if (TextUtils.isEmpty(etName.getText().toString())) {
				flag = false;
				etName.setError("Please fill name");
				etName.requestFocus();
			} else if (!(etMobile.getText().toString().trim().length()<=15 &&
					etMobile.getText().toString().trim().length()>=3)){
				flag = false;
				etMobile.setError("Please fill valid mobile number");
				etMobile.requestFocus();
			}
			else if((!TextUtils.isEmpty(etEmail.getText().toString())) &&  !Utility.emailValidation(etEmail.getText().toString())){
				flag = false;
				etEmail.setError("Please fill valid email");
				etEmail.requestFocus();
			}
		} else {
			if (TextUtils.isEmpty(etName.getText().toString())) {
				flag = false;

				etName.setError("Please fill name");
				etName.requestFocus();
			} else if (TextUtils.isEmpty(etPosition.getText().toString())) {
				flag = false;
				etPosition.setError("Please fill user position");
				etPosition.requestFocus();
			} else if (TextUtils.isEmpty(etRoom.getText().toString())) {
				flag = false;
				etRoom.setError("Please fill room number");
				etRoom.requestFocus();
			}
			else if (!(etPhone.getText().toString().trim().length()<=15 &&
					etPhone.getText().toString().trim().length()>=3)){
				flag = false;
				etPhone.setError("Please fill valid mobile number");
				etPhone.requestFocus();
			}
			else if (TextUtils.isEmpty(etCountryCodePhone.getText().toString())) {
				flag = false;
				etCountryCodePhone.setError("Please enter country code");
				etCountryCodePhone.requestFocus();
			}
		}


		return flag;
	}

	public static boolean emailValidator(String mailAddress) {
		Pattern pattern;
		Matcher matcher;
		final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(mailAddress);
		return matcher.matches();
	}

	/**
	 * Returns true only when there is an active network and it is connected; no active network
	 * gives null and therefore false.
	 */
	private boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)  getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}


	private void editProfile() {
		if (isNetworkAvailable()) {
			dialog.show();

			MultipartTypedOutput data = new MultipartTypedOutput();
			// Wardens send name, area code, mobile, landline and other email. Other types send
			// name, position, room number, area code and phone number.
			if (mPrefsManager.getLoginData().getUser_type().equals("warden")) {

				tempCountryCode = etCountryCodeMobile.getText().toString();
				try {
					// Removes every '+', so "+64" is sent as "64".
					tempCountryCode = tempCountryCode.replaceAll("\\+","");
				}catch (Exception e)
				{

				}
				data.addPart("usertype", new TypedString(
						mPrefsManager.getLoginData().getUser_type()));
				data.addPart("user_id", new TypedString(
						mPrefsManager.getLoginData().getId()));
				data.addPart("name", new TypedString(
						etName.getText().toString()));
				data.addPart("area_code", new TypedString(
						tempCountryCode));
				data.addPart("mobile", new TypedString(
						etMobile.getText().toString()));
				// The landline field is hidden for wardens but still holds the stored value set in
				// intializeField, so that value is sent back as it is.
				data.addPart("landline", new TypedString(
						etLandline.getText().toString()));
				data.addPart("other_email", new TypedString(
						etEmail.getText().toString()));
			}
			else
			{
				tempCountryCode = etCountryCodePhone.getText().toString();
				try {
					tempCountryCode = tempCountryCode.replaceAll("\\+","");
				}catch (Exception e)
				{

				}
				data.addPart("usertype", new TypedString(
						mPrefsManager.getLoginData().getUser_type()));
				data.addPart("user_id", new TypedString(
						mPrefsManager.getLoginData().getId()));
				data.addPart("name", new TypedString(
						etName.getText().toString()));
				data.addPart("position", new TypedString(
						etPosition.getText().toString()));
				data.addPart("room_number", new TypedString(
						etRoom.getText().toString()));
				data.addPart("area_code", new TypedString(
						tempCountryCode));
				data.addPart("phonenumber", new TypedString(
						etPhone.getText().toString()));

			}

			RestClient.get().editProfile(data, new Callback<PojoSuccessMessage>() {
				@Override
				public void success(PojoSuccessMessage pojoSuccessMessage,
									Response response) {
					dialog.dismiss();

					if(pojoSuccessMessage.isSuccess()) {


						// The edited values are written onto the login data object read from
						// prefs, and that object is then passed to saveLoginData.
						Data data= mPrefsManager.getLoginData();

						if (mPrefsManager.getLoginData().getUser_type().equals("warden")) {
							data.setName(etName.getText().toString());
							data.setMobile(etMobile.getText().toString());
							// Uses the area code with '+' removed that was captured before the
							// request, not the field's current text.
							data.setArea_code(tempCountryCode);
							data.setLandline(etLandline.getText().toString());
							data.setOther_email(etEmail.getText().toString());

						}
						else
						{
							data.setName(etName.getText().toString());
							data.setPosition(etPosition.getText().toString());
							data.setRoom_number(etRoom.getText().toString());
							data.setPhonenumber(etPhone.getText().toString());
							data.setArea_code(tempCountryCode);

						}
						mPrefsManager.saveLoginData(data);
						goToHoldScreen();
					}
					// The server's description is shown whether the save succeeded or not. A
					// network failure shows "Profile not saved".
					GeneralFunctions.showToastCenter(UserProfileActivity.this, pojoSuccessMessage.getDescription());


				}

				@Override
				public void failure(RetrofitError error) {
					dialog.dismiss();
					GeneralFunctions.showToastCenter(UserProfileActivity.this, "Profile not saved");
				}
			});
		} else {
			GeneralFunctions.showToastCenter(this, "no internet connection");
		}
	}

	/**
	 * On the lockdown-activation broadcast, LockDownActivity replaces this screen and any unsaved
	 * edits are dropped.
	 */
	BroadcastReceiver activateLockdownReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			startActivity(new Intent(UserProfileActivity.this,
					LockDownActivity.class));
			finish();
		}
	};

	/**
	 * The location broadcast only returns the user to the hold screen for their type.
	 */
	BroadcastReceiver locationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			goToHoldScreen();

		}
	};


	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity, and goToHoldScreen then starts the hold
		// screen so Back leads there.
		super.onBackPressed();

		goToHoldScreen();
	}
	public void goToHoldScreen() {

		// The check ignores case, so any spelling of "warden" goes to the warden hold screen and
		// every other type goes to the staff one. finish then closes this profile screen.
		if(mPrefsManager.getLoginData().getUser_type().equalsIgnoreCase("warden")){
			startActivity(new Intent(UserProfileActivity.this,
					HoldActivityForWarden.class));
		}else{
			startActivity(new Intent(UserProfileActivity.this,
					HoldActivityForStaff.class));
		}

		finish();
	}

	/**
	 * While the email field is being touched, the parent is told not to intercept, so a scrolling
	 * container does not take over the gesture. ACTION_UP allows interception again, and returning
	 * false leaves the event to the view itself.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (v.getId() == R.id.etEmail) {
				// Disallow the touch request for parent scroll on touch of
				// child view
				v.getParent().requestDisallowInterceptTouchEvent(true);

				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}
			}
			return false;
		}
	};

	/**
	 * Asks the server for the user's status by school id and login email, with no progress dialog
	 * and no handling of failures. A status of "no" with a server user type that differs, ignoring
	 * case, from the stored one shows a role-change toast, clears prefs and opens login. A status
	 * of "yes" clears prefs and opens login. Any other reply leaves the screen as it is, unless it
	 * is an unsuccessful one whose description contains "does not exist".
	 */
	private void checkSchoolStatus() {

		if (Utility.isNetworkAvailable(this)) {

			MultipartTypedOutput data = new MultipartTypedOutput();
			data.addPart("school_id", new TypedString(mPrefsManager.getLoginData().getSchool_id()));
			data.addPart("email", new TypedString(mPrefsManager.getLoginData().getLogin_email()));

			RestClient.get().getSchoolCurrentStatus(data, new Callback<PojoCheckLockDown>() {
				@Override
				public void success(PojoCheckLockDown mPojoCheckLockDown, Response response) {

					try {
						if (mPojoCheckLockDown.isSuccess()) {

							if (mPojoCheckLockDown.getUser_status().equalsIgnoreCase("no")) {

								// For example, stored "staff" and server "warden" differ, so the
								// staff_to_warden message is shown and the session ends.
								if (!mPrefsManager.getLoginData().getUser_type().equalsIgnoreCase(mPojoCheckLockDown.getUser_type())) {
									try {
										if (mPrefsManager.getLoginData().getUser_type().equalsIgnoreCase("staff"))
											Toast.makeText(UserProfileActivity.this, getResources().getString(R.string.staff_to_warden), Toast.LENGTH_SHORT).show();
										else
											Toast.makeText(UserProfileActivity.this, getResources().getString(R.string.warden_to_staff), Toast.LENGTH_SHORT).show();

									} catch (Exception e) {
									}
									mPrefsManager.clearPrefs();
									startActivity(new Intent(UserProfileActivity.this, LoginActivity.class));
									finish();
									return;
								}
							} else if (mPojoCheckLockDown.getUser_status().equalsIgnoreCase("yes")) {


								mPrefsManager.clearPrefs();
								startActivity(new Intent(UserProfileActivity.this, LoginActivity.class));
								finish();
								return;
							}

						} else if (mPojoCheckLockDown.getDescription().contains("does not exist")) {
							try {
								Toast.makeText(UserProfileActivity.this, getResources().getString(R.string.user_deleted), Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
							}
							mPrefsManager.clearPrefs();
							finish();
							return;
						}


					}
					catch (Exception e)
					{
						// Any exception in the handling above, such as from a null status or
						// description, is only logged.
						e.printStackTrace();
					}
				}

				@Override
				public void failure(RetrofitError error) {
				}
			});
		}
	}

}
