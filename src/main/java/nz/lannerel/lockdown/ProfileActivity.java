/*
 * Shows and edits the logged-in user's profile, choosing warden or staff fields from the user type
 * in the stored login data. onCreate binds the views in intialize, fills them from the
 * PrefsManager login data in intializeField, then hooks up clicks. Save, or the keyboard Done
 * action, runs validation and then editProfile. editProfile posts a multipart form and, when the
 * server reports success, writes the new values back into the stored login data. Most exits go
 * through goToHoldScreen, and two receivers registered in onCreate and released in onDestroy let a
 * lockdown or location broadcast pull the user off this screen.
 */
package nz.lannerel.lockdown;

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

import com.google.i18n.phonenumbers.PhoneNumberUtil;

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
import nz.lannerel.lockdown.web.pojos.PojoSuccessMessage;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class ProfileActivity extends BaseFragmentActivity implements View.OnClickListener{
	private TextView tvHelp;
	private TextView tvTitle;
	private EditText etName, etPosition, etRoom, etPhone, etLandline, etMobile, etEmail, etCountryCodePhone, etCountryCodeMobile;
	private TextView buSave,tvLogout;
	private ImageView ivBack;
	private RelativeLayout llMain;
	private PrefsManager mPrefsManager;
	private TransparentProgressDialog dialog;
	private LinearLayout profile_mobile_layout, profile_phone_layout;
	/**
	 * tempCountryCode carries the country code, with any "+" removed, from editProfile into its
	 * success callback, which stores it as the area code.
	 */
	String tempCountryCode, countryRegion, countryCodeStr;
	PhoneNumberUtil phoneUtil;
	ArrayList<CountryCode> countryCode;
	/**
	 * Set on every pause and never reset, so the first onResume after onCreate stays here but any
	 * later resume leaves for the hold screen.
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

		// For example, switching to another app and back pauses and then resumes the activity,
		// which sends the user to the hold screen instead of the half-edited form.
		if (ProfilePause) {
			goToHoldScreen();

		}
	}

	/**
	 * On the activate-lockdown broadcast, the profile screen is replaced by LockDownActivity.
	 */
	BroadcastReceiver activateLockdownReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			startActivity(new Intent(ProfileActivity.this,LockDownActivity.class));
			finish();
		}
	};

	/**
	 * On the get-location broadcast, the user is sent back to the hold screen.
	 */
	BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			goToHoldScreen();
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_profile);
		findViewById(R.id.svMain).setVerticalScrollBarEnabled(false);
		// Order matters: intializeField and addListeners use the views and the PrefsManager that
		// intialize creates.
		intialize();
		intializeField();
		addListeners();
		// Registered once, here, and released in onDestroy.
		registerReceiver(activateLockdownReceiver,
				new IntentFilter(LockDownConstants.INTENT_ACTIVATE_LOCKDOWN));
		registerReceiver(locationReceiver,
				new IntentFilter(LockDownConstants.INTENT_GET_LOCATION));

	}

	private void addListeners() {
		tvHelp.setOnClickListener(this);
		buSave.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		tvLogout.setOnClickListener(this);
		llMain.setOnClickListener(this);
	}

	/**
	 * Wardens see name, landline, mobile with its country code, and email, while position, room
	 * and phone are hidden; other user types keep the layout's default visibility. The match on
	 * "warden" here is exact and case-sensitive.
	 */
	private void intializeField() {
		if (mPrefsManager.getLoginData().getUser_type().equals("warden")) {
			tvTitle.setText("Warden Profile");
			etPosition.setVisibility(View.GONE);
			etRoom.setVisibility(View.GONE);
			profile_phone_layout.setVisibility(View.GONE);
			etLandline.setVisibility(View.VISIBLE);
			profile_mobile_layout.setVisibility(View.VISIBLE);
			etEmail.setVisibility(View.VISIBLE);
		} else {
			tvTitle.setText("User Profile");
		}
		final Data data = mPrefsManager.getLoginData();
		etName.setText(data.getName());
		etPosition.setText(data.getPosition());
		etRoom.setText(data.getRoom_number());
		etPhone.setText(data.getPhonenumber());
		etEmail.setText(data.getOther_email());
		etMobile.setText(data.getMobile());
		etLandline.setText(data.getLandline());
		// The single stored area code fills both country-code boxes; only the box beside the
		// visible number is validated and sent.
		etCountryCodeMobile.setText(data.getArea_code());
		etCountryCodePhone.setText(data.getArea_code());

		// Pressing Done on the phone field saves just like the Save button. Returning true
		// consumes the action even when validation fails, so the keyboard's default Done handling
		// does not run.
		etPhone.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (validation()) {
						editProfile();

					}
					return true;
				}
				return false;
			}
		});

	}

	/**
	 * Must run before anything touches mPrefsManager, dialog or the view fields, all of which
	 * start out null.
	 */
	private void intialize() {

		phoneUtil = PhoneNumberUtil.getInstance();
		mPrefsManager = new PrefsManager(this);
		dialog = new TransparentProgressDialog(this);
		profile_mobile_layout = (LinearLayout) findViewById(R.id.profile_mobile_layout);
		profile_phone_layout = (LinearLayout) findViewById(R.id.profile_phone_layout);
		etCountryCodeMobile = (EditText) findViewById(R.id.etCountryCodeMobile);
		etCountryCodePhone = (EditText) findViewById(R.id.etCountryCodePhone);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvHelp = (TextView) findViewById(R.id.tvHelp);
		etName = (EditText) findViewById(R.id.etName);
		etPosition = (EditText) findViewById(R.id.etPosition);
		etRoom = (EditText) findViewById(R.id.etRoom);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etLandline = (EditText) findViewById(R.id.etLandline);
		etMobile = (EditText) findViewById(R.id.etMobile);
		buSave = (TextView) findViewById(R.id.buSave);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvLogout = (TextView) findViewById(R.id.tvLogout);
		llMain = (RelativeLayout) findViewById(R.id.llMain);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(activateLockdownReceiver);
		unregisterReceiver(locationReceiver);
		// Closes any soft keyboard still open for this window as the screen goes away.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(llMain.getWindowToken(), 0);
		// A save or logout still in flight must not leave its dialog on a closed window.
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the background closes the soft keyboard.
		case R.id.llMain:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(llMain.getWindowToken(), 0);
			break;
		case R.id.ivBack:
			goToHoldScreen();
			break;
		// Help opens UserTutorialActivity and finishes this screen, so this screen is not on the
		// back stack when the tutorial ends.
		case R.id.tvHelp:
			startActivity(new Intent(this,UserTutorialActivity.class));
			finish();
			break;
		case R.id.buSave:
			if (validation()) {
				editProfile();
			}
			break;
		case R.id.tvLogout:
			logout();

			break;
		}
	}

	/**
	 * Local login data is cleared, and LoginActivity opened, only when the server reports success.
	 * A false flag or a transport failure shows "Logout failed", and the user stays logged in.
	 */
	private void logout() {
		// With no connected network, nothing is sent and no dialog is shown.
		if (isNetworkAvailable()) {
			dialog.show();
			MultipartTypedOutput logoutData = new MultipartTypedOutput();
			// The form carries the stored user id and user type as the parts "user_id" and
			// "usertype".
			logoutData.addPart("user_id", new TypedString(mPrefsManager
					.getLoginData().getId()));
			logoutData.addPart("usertype", new TypedString(mPrefsManager
					.getLoginData().getUser_type()));
			RestClient.get().logout(logoutData,
					new Callback<PojoSuccessMessage>() {

						@Override
						public void success(
								PojoSuccessMessage pojoSuccessMessage,
								Response response) {
							dialog.dismiss();
							if (pojoSuccessMessage.isSuccess()) {
								Toast.makeText(getApplicationContext(),
										pojoSuccessMessage.getDescription(),
										Toast.LENGTH_LONG).show();
								mPrefsManager.clearPrefs();
								startActivity(new Intent(ProfileActivity.this,
										LoginActivity.class));
								finish();
							} else {
								Toast.makeText(getApplicationContext(),
										"Logout failed", Toast.LENGTH_LONG)
										.show();
							}
						}

						@Override
						public void failure(RetrofitError error) {
							dialog.dismiss();
							Toast.makeText(getApplicationContext(),
									"Logout failed", Toast.LENGTH_LONG)
									.show();
						}
					});
		} else {
			GeneralFunctions.showToastCenter(ProfileActivity.this,
					"no internet connection");
		}

	}

	/**
	 * Checks fields in a fixed order and stops at the first failure, which alone gets an error
	 * message and focus; true means every check passed. For wardens, name is required, mobile must
	 * have a trimmed length of 3 to 15, the mobile country code is required, and email and
	 * landline are checked only when filled. For other users, name, position and room are
	 * required, phone must have a trimmed length of 3 to 15, and the phone country code is
	 * required.
	 */
	private boolean validation() {
		boolean retVal = true;
		if (mPrefsManager.getLoginData().getUser_type().equals("warden")) {
			if (TextUtils.isEmpty(etName.getText().toString())) {
				etName.setError("Please fill name");
				etName.requestFocus();
				retVal = false;
			}

			else if ((etMobile.getText().toString().trim().length() > 15)
					|| (etMobile.getText().toString().trim().length() < 3)) {
				etMobile.setError("Please fill valid mobile number");
				etMobile.requestFocus();
				retVal = false;
			}

			else if (TextUtils.isEmpty(etCountryCodeMobile.getText().toString())) {
				etCountryCodeMobile.setError("Please enter country code");
				etCountryCodeMobile.requestFocus();
				retVal = false;
			}
			else if (!TextUtils.isEmpty(etEmail.getText().toString()) && !Utility.emailValidation(etEmail.getText().toString())) {
					etEmail.setError("Please fill valid email");
					etEmail.requestFocus();
					retVal = false;
			}

			else if (!TextUtils.isEmpty(etLandline.getText().toString())
					&& ((etLandline.getText().toString().trim().length() > 15) || (etLandline
							.getText().toString().trim().length() < 3))) {
				etLandline.setError("Please fill valid landline number");
				etLandline.requestFocus();
				retVal = false;
			}

		}
		else {
			if (TextUtils.isEmpty(etName.getText().toString())) {
				etName.setError("Please fill name");
				etName.requestFocus();
				retVal = false;
			} else if (TextUtils.isEmpty(etPosition.getText().toString())) {
				etPosition.setError("Please fill user position");
				etPosition.requestFocus();
				retVal = false;
			} else if (TextUtils.isEmpty(etRoom.getText().toString())) {
				etRoom.setError("Please fill room number");
				etRoom.requestFocus();
				retVal = false;
			} else if ((etPhone.getText().toString().trim().length() > 15)
					|| (etPhone.getText().toString().trim().length() < 3)) {
				etPhone.setError("Please fill valid mobile number");
				etPhone.requestFocus();
				retVal = false;
			} else if (TextUtils.isEmpty(etCountryCodePhone.getText()
					.toString())) {
				etCountryCodePhone.setError("Please enter country code");
				etCountryCodePhone.requestFocus();
				retVal = false;
			}
		}

		return retVal;
	}

	/**
	 * Validate the email
	 * 
	 * @param mailAddress
	 *            email
	 * **/
	public static boolean emailValidator(final String mailAddress) {
		Pattern pattern;
		Matcher matcher;
		final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
				+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(mailAddress);
		return matcher.matches();
	}

	/**
	 * True only when an active network exists and reports itself connected; a null from
	 * getActiveNetworkInfo counts as offline.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Sends only the fields of the current user type. Wardens post name, area code, mobile,
	 * landline and other email; everyone else posts name, position, room number, area code and
	 * phone number. Both forms also carry usertype and user_id.
	 */
	private void editProfile() {
		if (isNetworkAvailable()) {
			dialog.show();
			MultipartTypedOutput data = new MultipartTypedOutput();
			if (mPrefsManager.getLoginData().getUser_type().equals("warden")) {
				tempCountryCode = etCountryCodeMobile.getText().toString();
				try{
					// Every "+" is removed, so "+64" is sent and stored as "64".
					tempCountryCode = tempCountryCode.replaceAll("\\+", "");
				}catch(Exception e){

				}
				data.addPart("usertype", new TypedString(mPrefsManager
						.getLoginData().getUser_type()));
				data.addPart("user_id", new TypedString(mPrefsManager
						.getLoginData().getId()));
				data.addPart("name",
						new TypedString(etName.getText().toString()));
				data.addPart("area_code", new TypedString(tempCountryCode));
				data.addPart("mobile",
						new TypedString(etMobile.getText().toString()));
				data.addPart("landline", new TypedString(etLandline.getText()
						.toString()));
				data.addPart("other_email", new TypedString(etEmail.getText()
						.toString()));

			} else {
				tempCountryCode = etCountryCodePhone.getText().toString();
				try{
					tempCountryCode = tempCountryCode.replaceAll("\\+", "");
				}catch(Exception e){

				}
				data.addPart("usertype", new TypedString(mPrefsManager
						.getLoginData().getUser_type()));
				data.addPart("user_id", new TypedString(mPrefsManager
						.getLoginData().getId()));
				data.addPart("name",
						new TypedString(etName.getText().toString()));
				data.addPart("position",
						new TypedString(etPosition.getText().toString()));
				data.addPart("room_number",
						new TypedString(etRoom.getText().toString()));
				data.addPart("area_code", new TypedString(tempCountryCode));
				data.addPart("phonenumber",
						new TypedString(etPhone.getText().toString()));
			}
			RestClient.get().editProfile(data,
					new Callback<PojoSuccessMessage>() {

						@Override
						public void success(
								PojoSuccessMessage pojoSuccessMessage,
								Response response) {
							dialog.dismiss();
							// Only a success flag updates the stored login data and leaves for the
							// hold screen; otherwise the user stays on the form. Either way, the
							// server's description is shown as a toast.
							if (pojoSuccessMessage.isSuccess()) {// Edit
																	// Successfull
								Data data = mPrefsManager.getLoginData();
								if (mPrefsManager.getLoginData().getUser_type()
										.equals("warden")) {// if user is warden
									data.setName(etName.getText().toString());
									data.setMobile(etMobile.getText()
											.toString());
									data.setArea_code(tempCountryCode);
									data.setLandline(etLandline.getText()
											.toString());
									data.setOther_email(etEmail.getText().toString());
								} else {// if user is staff
									data.setName(etName.getText().toString());
									data.setPosition(etPosition.getText()
											.toString());
									data.setRoom_number(etRoom.getText()
											.toString());
									data.setPhonenumber(etPhone.getText()
											.toString());
									data.setArea_code(tempCountryCode);
								}
								// Saving back to PrefsManager is what lets intializeField show the
								// new values the next time this screen opens.
								mPrefsManager.saveLoginData(data);
								goToHoldScreen();

							}
							GeneralFunctions.showToastCenter(
									ProfileActivity.this,
									pojoSuccessMessage.getDescription());
						}

						@Override
						public void failure(RetrofitError error) {
							// A network or HTTP failure says the profile was not saved.
							dialog.dismiss();
							GeneralFunctions.showToastCenter(
									ProfileActivity.this, "Profile not saved");
						}
					});
		} else {
			GeneralFunctions.showToastCenter(ProfileActivity.this,
					"no internet connection");
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		goToHoldScreen();
	}
	
	/**
	 * The hold screen is chosen by a case-insensitive match on "warden", and any other user type
	 * goes to HoldActivityForStaff. This activity always finishes afterwards.
	 */
	public void goToHoldScreen() {
		Log.d("goToHoldScreen", "goToHoldScreen "+" value  "+mPrefsManager.getLoginData().getUser_type());
		if (mPrefsManager.getLoginData().getUser_type()
				.equalsIgnoreCase("warden")) {
			startActivity(new Intent(ProfileActivity.this, HoldActivityForWarden.class));
		} else {
			startActivity(new Intent(ProfileActivity.this, HoldActivityForStaff.class));
		}
		finish();
	}
}
