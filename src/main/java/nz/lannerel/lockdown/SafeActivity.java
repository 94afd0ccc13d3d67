/*
 * Shows a screen that leaves for LoginActivity when it is tapped or when a lockdown or location
 * broadcast arrives. Each resume registers the broadcast receiver and asks the server for the
 * school's current status, sending the stored school id and login email. If the server reports a
 * different user role, or a user that does not exist, the stored preferences are cleared. Pausing
 * finishes the activity, so the screen never survives being left.
 */
package nz.lannerel.lockdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import nz.lannerel.lockdown.basic.BaseFragmentActivity;
import nz.lannerel.lockdown.utils.Constants;
import nz.lannerel.lockdown.utils.LockDownConstants;
import nz.lannerel.lockdown.utils.PrefsManager;
import nz.lannerel.lockdown.utils.Utility;
import nz.lannerel.lockdown.web.api.RestClient;
import nz.lannerel.lockdown.web.pojos.PojoCheckLockDown;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class SafeActivity extends BaseFragmentActivity{
	IntentFilter mIntentFilter;
	LinearLayout lockdown_safe_layout;
	PrefsManager mprefsManager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_safe);
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause means any switch away, including the start of LoginActivity, closes
		// this screen.
		finish();

	}

	private void init() {
		mIntentFilter = new IntentFilter(LockDownConstants.INTENT_ACTIVATE_LOCKDOWN);
		mIntentFilter.addAction(LockDownConstants.INTENT_GET_LOCATION);
		mprefsManager=new PrefsManager(this);
		lockdown_safe_layout = (LinearLayout) findViewById(R.id.lockdown_safe_layout);
		System.out.println("loginprefScreen safe on create "+mPrefsManager.getScreenName());
		Constants.Notification_trigger=true;
		lockdown_safe_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stored screen name of "safe", matched ignoring case, is cleared before going
				// to login; any other name is left as it is.
				if(mprefsManager.getScreenName().equalsIgnoreCase("safe")){
					mprefsManager.saveScreenName("");
				}
				startActivity(new Intent(SafeActivity.this,LoginActivity.class));
				finish();
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(lockdownReceiver, mIntentFilter);
		checkSchoolStatus();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(lockdownReceiver);
	}

	BroadcastReceiver lockdownReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				System.out.println("loginprefScreen on safe reciever"+mPrefsManager.getScreenName());
				if(mprefsManager.getScreenName().equalsIgnoreCase("safe")){
					mprefsManager.saveScreenName("");
				}
				finish();
				// finish is called first and the LoginActivity start is posted to a Handler, so
				// the start runs only after onReceive has returned.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(SafeActivity.this,LoginActivity.class));
					}
				});
			}catch(Exception e){

			}
		}
	};


	// Back navigation is disabled on this screen
	@Override
	public void onBackPressed() {
	}

	private void checkSchoolStatus(){


		try {

			// When offline, no request is sent and the screen stays as it is.
			if (Utility.isNetworkAvailable(SafeActivity.this)) {

				final MultipartTypedOutput data = new MultipartTypedOutput();
				data.addPart("school_id", new TypedString(mprefsManager.getLoginData().getSchool_id()));
				data.addPart("email", new TypedString(mprefsManager.getLoginData().getLogin_email()));
				RestClient.get().getSchoolCurrentStatus(data, new Callback<PojoCheckLockDown>() {
					@Override
					public void success(PojoCheckLockDown mPojoCheckLockDown, Response response) {
						try {
							if (mPojoCheckLockDown.isSuccess()) {
								// Roles are compared ignoring case. On a mismatch, a stored
								// "staff" shows staff_to_warden and any other stored role shows
								// warden_to_staff, then preferences are cleared and login opens.
								if (!mprefsManager.getLoginData().getUser_type().equalsIgnoreCase(mPojoCheckLockDown.getUser_type())) {
									try{
										if (mprefsManager.getLoginData().getUser_type().equalsIgnoreCase("staff")) {
											Toast.makeText(SafeActivity.this,getResources().getString(R.string.staff_to_warden),Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(SafeActivity.this,getResources().getString(R.string.warden_to_staff),Toast.LENGTH_SHORT).show();
										}
									}catch (Exception e){

									}

									mprefsManager.clearPrefs();
									startActivity(new Intent(SafeActivity.this, LoginActivity.class));
									finish();

								}
							}
							else{
								// On an unsuccessful reply, only a description containing "does
								// not exist" clears the preferences and closes the screen, without
								// opening login; any other description changes nothing.
								if(mPojoCheckLockDown.getDescription().contains("does not exist")){
									try{
										Toast.makeText(SafeActivity.this,getResources().getString(R.string.user_deleted),Toast.LENGTH_SHORT).show();
									}catch(Exception e){

									}
									mprefsManager.clearPrefs();
									finish();
								}

							}
						}catch (Exception e){

							e.printStackTrace();
						}
					}

					// Transport and HTTP failures are ignored, leaving the screen unchanged.
					@Override
					public void failure(RetrofitError error) {

					}
				});
			}

		}catch(Exception e){

		}
	}
}
