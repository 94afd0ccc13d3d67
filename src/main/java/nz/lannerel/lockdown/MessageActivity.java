/*
 * Shows the message thread for the current lockdown and lets the user post to it. onCreate binds
 * the views, tints the screen and header from the "Entered zone" extra, and builds a runnable that
 * fetches the list and then reposts itself. onResume starts that loop after one second and
 * registers two broadcast receivers; onPause stops the loop and unregisters them. Each fetch
 * replaces the contents of alMessages, the list the one adapter shows. A send clears the input at
 * once and puts the text back if the server refuses it or the call fails.
 */
package nz.lannerel.lockdown;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import nz.lannerel.lockdown.adapters.MessageListAdapter;
import nz.lannerel.lockdown.utils.GeneralFunctions;
import nz.lannerel.lockdown.utils.LockDownConstants;
import nz.lannerel.lockdown.utils.PrefsManager;
import nz.lannerel.lockdown.utils.TransparentProgressDialog;
import nz.lannerel.lockdown.utils.Utility;
import nz.lannerel.lockdown.web.api.RestClient;
import nz.lannerel.lockdown.web.pojos.MessageData;
import nz.lannerel.lockdown.web.pojos.PojoGetMessage;
import nz.lannerel.lockdown.web.pojos.PojoSuccessMessage;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class MessageActivity extends Activity
{
	ImageButton imageButtonCancel;
	ListView listview_messages;
	EditText editTextSendMessage;
	Button buttonSend;
	PrefsManager mprefsManager;
	MessageListAdapter mMessageListAdapter;
	/**
	 * Fetches clear and refill this same instance rather than replacing it, so an adapter built
	 * over it sees new data after notifyDataSetChanged.
	 */
	ArrayList<MessageData> alMessages = new ArrayList<MessageData>();
	String str_wMessage,str_checkStatus;
	RelativeLayout relativeLayoutParent, relativeLayoutHeader;
	TextView textViewHeader;
	private TransparentProgressDialog dialog;
	/**
	 * Cleared on the first fetch that finds a network, so the progress dialog can appear at most
	 * once.
	 */
	private boolean isFirstTime = true;
	Handler getMessagesHandler;
	Runnable getMessagesRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		init();
		// With no extras the layout keeps its default colours and header text.
		if(getIntent().getExtras() != null) {
			str_checkStatus = getIntent().getExtras().getString("Entered zone");
			Log.e("str_checkStatus",str_checkStatus+"");
			// For "Entered", the header text depends on the stored user type, compared
			// case-insensitively: wardens get the staff string, every other type gets the warden
			// string.
			if(str_checkStatus != null && str_checkStatus.equals("Entered")) {
				relativeLayoutParent.setBackgroundColor(getResources().getColor(R.color.pink));
				relativeLayoutHeader.setBackgroundColor(getResources().getColor(R.color.color_dark_red));
				if(mprefsManager.getLoginData().getUser_type().equalsIgnoreCase("warden"))
				{
					textViewHeader.setText(getResources().getString(R.string.string_message_staff));
				}
				else
				{
					textViewHeader.setText(getResources().getString(R.string.string_message_warden));
				}
			}
			else if(str_checkStatus != null && str_checkStatus.equals("Black Zone")) {
				relativeLayoutParent.setBackgroundColor(getResources().getColor(R.color.black));
				relativeLayoutHeader.setBackgroundColor(getResources().getColor(R.color.color_nero));
				textViewHeader.setText(getResources().getString(R.string.string_heading));
			}
			else {
				relativeLayoutParent.setBackgroundColor(getResources().getColor(R.color.green));
				relativeLayoutHeader.setBackgroundColor(getResources().getColor(R.color.forest_green));
				textViewHeader.setText(getResources().getString(R.string.string_message_warden));
			}
		}
		getMessagesHandler = new Handler();
		// polls the message list every 4 seconds
		getMessagesRunnable = new Runnable(){
			@Override
			public void run() {
				getMessagesApiCall();
				// Retrofit calls with a Callback return at once, so a new fetch starts every 4
				// seconds whether or not the previous one has answered.
				getMessagesHandler.postDelayed(getMessagesRunnable, 4000);
			}
		};

		imageButtonCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The cancel button nulls dialog, which is why both fetch callbacks check dialog
				// for null before dismissing it.
				if(dialog.isShowing())
				{
					dialog.dismiss();
					dialog = null;
				}
				if (getMessagesHandler != null) {
					getMessagesHandler.removeCallbacks(getMessagesRunnable);
					getMessagesRunnable = null;
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(
						INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTextSendMessage.getWindowToken(), 0);
				overridePendingTransition(R.anim.slide_out_up, R.anim.slide_in_up);
				// With a "class_name" extra on the launching intent, LoginActivity is started
				// before this screen finishes; otherwise finishing returns to the previous screen.
				if(getIntent().hasExtra("class_name"))
				{
					startActivity(new Intent(MessageActivity.this, LoginActivity.class));
				}
				finish();
			}
		});
		buttonSend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only zero-length text is rejected; text of spaces alone has a non-zero length
				// and is sent.
				if(editTextSendMessage.getText().toString().length() != 0)
				{
					sendMessageApiCall(editTextSendMessage.getText().toString());
					// The field is cleared as soon as the request is queued; a failed send puts the
					// text back.
					editTextSendMessage.setText("");
				}
				else
				{
					GeneralFunctions.showToastCenter(MessageActivity.this, "Blank message can't be sent");
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first fetch comes one second after each resume, and the runnable then keeps the
		// 4-second cycle.
		getMessagesHandler.postDelayed(getMessagesRunnable, 1000);
		registerReceiver(newMessageReceived,
				new IntentFilter(LockDownConstants.INTENT_MESSAGE_RECEIVED));
		registerReceiver(lockdownCancelRequest,
				new IntentFilter(LockDownConstants.INTENT_CANCEL_LOCKDOWN));
	}

	BroadcastReceiver newMessageReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	/**
	 * A cancel-lockdown broadcast closes this screen, but only while it is resumed and the
	 * receiver is registered.
	 */
	BroadcastReceiver lockdownCancelRequest = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void init()
	{
		mprefsManager = new PrefsManager(MessageActivity.this);
		imageButtonCancel = (ImageButton) findViewById(R.id.img_btnCancel);
		listview_messages = (ListView) findViewById(R.id.listview_messages);
		buttonSend = (Button) findViewById(R.id.button_send_message);
		editTextSendMessage = (EditText) findViewById(R.id.edt_type_message);
		relativeLayoutParent = (RelativeLayout) findViewById(R.id.relative_parent);
		relativeLayoutHeader = (RelativeLayout) findViewById(R.id.relative_header);
		textViewHeader = (TextView) findViewById(R.id.text_title);
		dialog = new TransparentProgressDialog(
				MessageActivity.this);
		// Non-cancelable, so the first-load spinner cannot be dismissed by the user; only the
		// fetch callbacks or the cancel button close it.
		dialog.setCancelable(false);
	}

	/**
	 * method to hit api for getting the list of messages
	 */
	private void getMessagesApiCall()
	{
			if (Utility.isNetworkAvailable(MessageActivity.this)) {
				// The spinner shows only on the first fetch, and only while the list is still
				// empty.
				if (alMessages.size() == 0 && isFirstTime) {
					dialog.show();
				}
				isFirstTime = false;
				MultipartTypedOutput data = new MultipartTypedOutput();
				// The lockdown id is read from preferences on every poll, so a changed id takes
				// effect at the next fetch.
				data.addPart("lockdown_id", new TypedString(mprefsManager.getLockdownId()));
				RestClient.get().getMessages(data, new Callback<PojoGetMessage>() {

					@Override
					public void success(PojoGetMessage mPojoGetMessage, Response response) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// An unsuccessful response leaves the list and adapter as they were.
						if (mPojoGetMessage.isSuccess()) {
							try {
								alMessages.clear();
								alMessages.addAll(mPojoGetMessage.getData());
								// The server order is reversed for display: a response of [a, b,
								// c] is shown as [c, b, a].
								Collections.reverse(alMessages);
								// One adapter over alMessages, so a poll keeps the scroll position.
								if (mMessageListAdapter == null) {
									mMessageListAdapter = new MessageListAdapter(MessageActivity.this, alMessages);
									listview_messages.setAdapter(mMessageListAdapter);
								} else {
									mMessageListAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// A failed fetch only hides the spinner; the next tick of the loop tries
						// again.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			} else {
				GeneralFunctions.showToastCenter(MessageActivity.this, "no internet connection");
			}
	}

	/**
	 * Sends a message for the current lockdown.
	 *
	 * @param message the message text
	 */
	protected void sendMessageApiCall(final String message)
	{
		if (Utility.isNetworkAvailable(MessageActivity.this)) {
			MultipartTypedOutput data = new MultipartTypedOutput();
			data.addPart("lockdown_id", new TypedString(mprefsManager.getLockdownId()));
			data.addPart("message", new TypedString(message));
			// Sender id and user type come from the login data stored in preferences.
			data.addPart("sender_id", new TypedString(mprefsManager.getLoginData().getId()));
			data.addPart("user_type", new TypedString(mprefsManager.getLoginData().getUser_type()));
			
			System.out.println("sendMessageApi params "+ mprefsManager.getLockdownId()+" message "+message+" sender_id  "+mprefsManager.getLoginData().getId()+" user_type  "+ mprefsManager.getLoginData().getUser_type());
			
			// A message the server did not take is put back in the field, with a toast.
			RestClient.get().sendMessage(data, new Callback<PojoSuccessMessage>() {

				@Override
				public void success(PojoSuccessMessage mPojoSuccessMessage, Response response) {
					// Nothing is done here; the sent message shows up in the list at the next
					// poll.
					if(mPojoSuccessMessage.isSuccess())
					{
					}
					else
					{
						messageNotSent(mPojoSuccessMessage.getDescription());
					}
				}

				@Override
				public void failure(RetrofitError error) {
					messageNotSent("Message not sent");
				}

				// Retrofit delivers these callbacks on the main thread, so the EditText can be
				// changed here directly.
				private void messageNotSent(String why) {
					editTextSendMessage.setText(message);
					GeneralFunctions.showToastCenter(MessageActivity.this, why);
				}
			});


		} else {
			GeneralFunctions.showToastCenter(MessageActivity.this, "no internet connection");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the pending post is removed; the runnable is kept so that onResume can post it
		// again.
		if (getMessagesHandler != null) {
			getMessagesHandler.removeCallbacks(getMessagesRunnable);
		}
		// The receivers, like the polling, only run while the screen is in front.
		unregisterReceiver(newMessageReceived);
		// Each receiver registered in onResume is unregistered here, keeping the two calls paired
		// across every pause and resume.
		unregisterReceiver(lockdownCancelRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getMessagesHandler != null) {
			// Nulling the runnable after removing it means nothing can post this loop again once
			// the activity is destroyed.
			getMessagesHandler.removeCallbacks(getMessagesRunnable);
			getMessagesRunnable = null;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Unlike the cancel button, back neither hides the keyboard nor stops polling here;
		// onPause removes the pending fetch as the screen goes.
		if(getIntent().hasExtra("class_name"))
		{
			startActivity(new Intent(MessageActivity.this, LoginActivity.class));
		}
		finish();
	}
}
