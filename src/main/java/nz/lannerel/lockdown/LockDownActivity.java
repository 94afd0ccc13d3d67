/*
 * Shows a full-screen, no-title lockdown screen that keeps the display awake and hosts
 * LockDownFragment. Each time the screen resumes, it posts the stored school id and email to the
 * server. Depending on the reply, it may clear the stored login and open LoginActivity, or simply
 * close. Two broadcast receivers live from onCreate to onDestroy: a release broadcast switches to
 * SafeActivity, and a chat broadcast pops a dialog that can open MessageActivity. The
 * onMessageScreen flag, set when the message screen opens and cleared on every resume, decides
 * whether chat broadcasts raise that dialog.
 */
package nz.lannerel.lockdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import nz.lannerel.lockdown.basic.BaseFragmentActivity;
import nz.lannerel.lockdown.utils.GeneralFunctions;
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

public class LockDownActivity extends BaseFragmentActivity
{

	PrefsManager	mprefsManager;
	/**
	 * While true, incoming chat broadcasts are dropped instead of raising a popup; it is set when
	 * MessageActivity is opened or setOnMessageScreen is called, and reset in onResume.
	 */
	private boolean	onMessageScreen	= false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; Android throws if a feature is
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.lockdown_screen);
		mprefsManager = new PrefsManager(this);
		setFragment();
		// Registered once, here, and released in onDestroy, so a release also reaches this screen
		// while the message screen is in front of it.
		registerReceiver(releaseLockdownReceiver, new IntentFilter(LockDownConstants.INTENT_RELEASE_LOCKDOWN));
		registerReceiver(newMessageReceived, new IntentFilter(LockDownConstants.INTENT_MESSAGE_RECEIVED));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Coming back to the foreground means the message screen is no longer on top, so popups
		// are allowed again before the status check runs.
		onMessageScreen = false;
		checkSchoolStatus();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// These unregister calls pair with the registrations in onCreate; unregistering a receiver
		// that is not registered throws IllegalArgumentException, so the two lists must stay in
		// step.
		unregisterReceiver(releaseLockdownReceiver);
		unregisterReceiver(newMessageReceived);
	}

	private void setFragment()
	{
		Utility.replaceFragment(LockDownActivity.this, new LockDownFragment(), false);
	}

	/**
	 * Lets hosted code mark the message screen as open, which silences chat popups until the next
	 * onResume.
	 */
	public void setOnMessageScreen()
	{
		onMessageScreen = true;
	}

	BroadcastReceiver	releaseLockdownReceiver	= new BroadcastReceiver()
												{

													@Override
													public void onReceive(Context context, Intent intent)
													{
														try
														{
															startActivity(new Intent(LockDownActivity.this, SafeActivity.class));
															// Finishing removes the lockdown screen from the
															// back stack, so Back from SafeActivity does not
															// return to it.
															finish();
														} catch (Exception e)
														{
															e.printStackTrace();
														}
													}
												};

	BroadcastReceiver	newMessageReceived		= new BroadcastReceiver()
												{

													@Override
													public void onReceive(Context context, Intent intent)
													{
														try
														{
															// The dialog shows the sender and text taken from
															// the "username" and "chat_message" extras.
															if (!onMessageScreen)
															{
																GeneralFunctions.dialogPopup(context, intent.getStringExtra("username"), intent.getStringExtra("chat_message"), new GeneralFunctions.ClickHandler() {

																	@Override
																	public void onOkClick()
																	{

																		Intent msg_intent = new Intent(LockDownActivity.this, MessageActivity.class);
																		msg_intent.putExtra("Entered zone", "Entered");
																		startActivity(msg_intent);

																		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
																		// Set at once so further broadcasts arriving before
																		// MessageActivity covers this screen do not stack
																		// more dialogs.
																		onMessageScreen = true;
																	}
																});

															}
														} catch (Exception e)
														{
															e.printStackTrace();
														}
													}
												};

	/**
	 * With no network, nothing is sent. The failure callback is empty, so a failed request leaves
	 * the screen unchanged. A missing login record throws and is swallowed by the outer catch.
	 */
	private void checkSchoolStatus()
	{
		try
		{
			if (Utility.isNetworkAvailable(LockDownActivity.this))
			{
				MultipartTypedOutput data = new MultipartTypedOutput();
				data.addPart("school_id", new TypedString(mprefsManager.getLoginData().getSchool_id()));
				data.addPart("email", new TypedString(mprefsManager.getLoginData().getLogin_email()));
				RestClient.get().getSchoolCurrentStatus(data, new Callback<PojoCheckLockDown>() {

					@Override
					public void failure(RetrofitError error)
					{

					}

					@Override
					public void success(PojoCheckLockDown mPojoCheckLockDown, Response response)
					{
						try
						{
							if (mPojoCheckLockDown.isSuccess())
							{
								// For "no", the stored role is compared with the server's role.
								// For example, stored "staff" against server "warden" shows
								// staff_to_warden, clears prefs and opens login. Matching roles do
								// nothing.
								if (mPojoCheckLockDown.getUser_status().equalsIgnoreCase("no"))
								{
									if (!mprefsManager.getLoginData().getUser_type().equalsIgnoreCase(mPojoCheckLockDown.getUser_type()))
									{
										// The toast is wrapped separately so a failure to show it
										// still lets the prefs be cleared and the login screen
										// opened.
										try
										{
											if (mprefsManager.getLoginData().getUser_type().equalsIgnoreCase("staff"))
											{
												Toast.makeText(LockDownActivity.this, LockDownActivity.this.getResources().getString(R.string.staff_to_warden), Toast.LENGTH_SHORT).show();
											} else
											{
												Toast.makeText(LockDownActivity.this, LockDownActivity.this.getResources().getString(R.string.warden_to_staff), Toast.LENGTH_SHORT).show();
											}
										} catch (Exception e)
										{

										}

										mprefsManager.clearPrefs();
										startActivity(new Intent(LockDownActivity.this, LoginActivity.class));
										finish();
									}

								}
								else if (mPojoCheckLockDown.getUser_status().equalsIgnoreCase("yes"))
								{
									// For "yes", the stored login is dropped and login is opened
									// without a toast. Any other status value leaves the screen as
									// it is.
									mprefsManager.clearPrefs();
									startActivity(new Intent(LockDownActivity.this, LoginActivity.class));
									finish();
								}
							} else
							{

								// On an unsuccessful reply, only a description containing "does
								// not exist" acts. It clears prefs and finishes without starting
								// LoginActivity.
								if (mPojoCheckLockDown.getDescription().contains("does not exist"))
								{
									try
									{
										Toast.makeText(LockDownActivity.this,LockDownActivity.this.getResources().getString(R.string.user_deleted),Toast.LENGTH_SHORT).show();
									} catch (Exception e)
									{

									}
									mprefsManager.clearPrefs();
									finish();

								}

							}

						} catch (Exception e)
						{
							e.printStackTrace();
						}

					}
				});

			}
		} catch (Exception e)
		{

		}

	}
}
