/*
 * Lists rooms as an expandable list in which each room is a group with exactly one child row. The
 * group row shows the room number and whether it is secured; the child row shows the owner's name,
 * a message count and a call action. Calling checks the CALL_PHONE permission and either dials or
 * stores the number in a static field and requests the permission. Tapping a non-zero count
 * fetches the lockdown's messages, keeps those sent by that room's id and shows them newest-first
 * in a popup. A shared progress dialog and message list live on the adapter and are reused by
 * every fetch.
 */
package nz.lannerel.lockdown.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import nz.lannerel.lockdown.R;
import nz.lannerel.lockdown.utils.GeneralFunctions;
import nz.lannerel.lockdown.utils.PrefsManager;
import nz.lannerel.lockdown.utils.TransparentProgressDialog;
import nz.lannerel.lockdown.utils.Utility;
import nz.lannerel.lockdown.web.api.RestClient;
import nz.lannerel.lockdown.web.pojos.AllRoomInfo;
import nz.lannerel.lockdown.web.pojos.MessageData;
import nz.lannerel.lockdown.web.pojos.PojoGetMessage;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class RoomsExpandableListAdapter extends BaseExpandableListAdapter {

    private ArrayList<AllRoomInfo> mRooms;

    private LayoutInflater mInflater;
    private TransparentProgressDialog dialog;
    private Context context;
    PrefsManager mprefsManager;
    /**
     * Overwritten on every getChildView call, so it only ever holds the last room bound; the click
     * listeners look rooms up by position instead.
     */
    private AllRoomInfo childItem;
    private AllRoomInfo groupItem;
    MessageListAdapter mMessageListAdapter;

    /**
     * Reused by every fetch and cleared at the start of each successful one, so messages from an
     * earlier room never leak into the next popup.
     */
    ArrayList<MessageData> alMessages = new ArrayList<>();
    /**
     * Static and shared by every instance: it holds the number of the last call made while the
     * permission was missing, for use once request code 101 is answered.
     */
    public static String ContactNumber = "";

    public RoomsExpandableListAdapter(Context context, ArrayList<AllRoomInfo> sRooms) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mRooms = sRooms;
        mprefsManager = new PrefsManager(context);
        dialog = new TransparentProgressDialog(context);
    }


    /**
     * Each group has a single child, so the child is the group's own room and expandedListPosition
     * is ignored.
     */
    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        return mRooms.get(listPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // This is 0 for every child, since getChildrenCount allows only one child per group.
        return expandedListPosition;
    }

    @Override
    public View getChildView(final int listPosition,
                             final int expandedListPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        childItem = mRooms.get(listPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.expandablelist_child_item, null);
        }

        TextView expandedListTextView = (TextView) convertView
                .findViewById(R.id.expandablechild_roomOwner);

        LinearLayout expandablechild_room_screen_bottom_layout = (LinearLayout) convertView.findViewById(R.id.expandablechild_room_screen_bottom_layout);

        TextView expandablechild_count_message_text = (TextView) expandablechild_room_screen_bottom_layout.findViewById(R.id.expandablechild_count_message_text);
        TextView expandablechild_call_owner_text = (TextView) expandablechild_room_screen_bottom_layout.findViewById(R.id.expandablechild_call_owner_text);

        expandedListTextView.setText("" + childItem.getName());
        // The count is a string, shown as is, e.g. "3" gives "3 Messages".
        expandablechild_count_message_text.setText(childItem.getStaff_message_count() + " Messages");

        // Tagging both actions with the bound room lets each listener check that the tapped row
        // still shows the room now at listPosition before acting on it.
        expandablechild_call_owner_text.setTag(childItem);
        expandablechild_count_message_text.setTag(childItem);

        expandablechild_call_owner_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag().equals(mRooms.get(listPosition))) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + mRooms.get(listPosition).getPhonenumber()));
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // Remember the number so the call can be placed once the permission is granted
                        ContactNumber = mRooms.get(listPosition).getPhonenumber();
                        // Asks the hosting Activity for the permission; the cast means the adapter
                        // must be built with an Activity context.
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{Manifest.permission.CALL_PHONE}, 101);
                    } else {

                        context.startActivity(intent);
                    }

                }
            }
        });
        expandablechild_count_message_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag().equals(mRooms.get(listPosition))) {
                    // Only the exact string "0" (case-insensitive) shows the "No messages" alert;
                    // any other value, e.g. "2", triggers the fetch for that room's id.
                    if(!mRooms.get(listPosition).getStaff_message_count().equalsIgnoreCase("0")) {
                        getMessagesApiCall(mRooms.get(listPosition).getId());
                    }
                    else
                        GeneralFunctions.dialogPopup(context, "Alert", "No messages from this staff", new GeneralFunctions.ClickHandler() {
                            @Override
                            public void onOkClick() {

                            }
                        });
                }

            }
        });

        return convertView;
    }

    /**
     * Fixed at one, which is what lets getChild and getChildView ignore the child index.
     */
    @Override
    public int getChildrenCount(int listPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int listPosition) {
        return mRooms.get(listPosition);
    }

    @Override
    public int getGroupCount() {
        return mRooms.size();
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public long getGroupId(int listPosition) {
        return listPosition;
    }

    @Override
    public View getGroupView(int listPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.room_item, null);
            holder.room_text = (TextView) convertView.findViewById(R.id.room_text);
            holder.room_secure_info_text = (TextView) convertView.findViewById(R.id.room_secure_info_text);
            holder.secure_img = (ImageView) convertView.findViewById(R.id.secure_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.room_text.setText("Rm " + mRooms.get(listPosition).getRoom_number());
        // Any status other than "not_secured" (case-insensitive) counts as secured, e.g. "secured"
        // or an unexpected value both show "Secured" with the secured icon.
        if (mRooms.get(listPosition).getRoom_status().equalsIgnoreCase("not_secured")) {
            holder.room_secure_info_text.setText("Not yet secure");
        } else
            holder.room_secure_info_text.setText("Secured");

        if (mRooms.get(listPosition).getRoom_status().equalsIgnoreCase("not_secured"))
            holder.secure_img.setImageResource(R.drawable.icon_unlock);
        else
            holder.secure_img.setImageResource(R.drawable.rooms_secured);
        return convertView;
    }

    /**
     * Ids are plain positions, so they change whenever the room list changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        return true;
    }


    private class ViewHolder {
        public TextView room_text;
        public TextView room_secure_info_text;
        public ImageView secure_img;
    }

    MessageDialogListener messageDialogListener;
    public interface MessageDialogListener {
        void onMessageDialogOpened();

        void onMessageDialogClosed();
    }
    public void setMessageDialogListener(MessageDialogListener messageDialogListener) {
        this.messageDialogListener = messageDialogListener;
    }

    /**
     * Fetches every message for the lockdown id stored in prefs, then keeps only those whose
     * sender_id equals userId (the room's id). The progress dialog is dismissed on success and on
     * failure, and a failed request shows a toast. Nothing is shown when the response is
     * unsuccessful or no message matches.
     */
    private void getMessagesApiCall(final String userId) {

        // Without a network only the toast is shown; no request is sent and the dialog is never
        // opened.
        if (Utility.isNetworkAvailable(context)) {
            // progress dialog true
            dialog.show();
            MultipartTypedOutput data = new MultipartTypedOutput();
            // The only request field is the lockdown id stored in prefs, so every room's tap
            // fetches the same full set and filtering happens on the client.
            data.addPart("lockdown_id", new TypedString(mprefsManager.getLockdownId()));
            RestClient.get().getMessages(data, new Callback<PojoGetMessage>() {
                        @Override
                        public void success(PojoGetMessage mPojoGetMessage, Response response) {
                            // Dismissed before the success flag is checked, so the dialog closes
                            // even when the server reports failure.
                            dialog.dismiss();
                            if (mPojoGetMessage.isSuccess()) {
                                try {

                                    alMessages.clear();

                                    // Keep only the messages sent by this staff member
                                    for (int i = 0; i < mPojoGetMessage.getData().size(); i++) {
                                        if (userId.equals(mPojoGetMessage.getData().get(i).getSender_id())) {
                                            MessageData infoData = new MessageData();
                                            // The "" + prefix turns a null name or message into
                                            // the text "null" instead of a null field.
                                            infoData.setSender_name("" + mPojoGetMessage.getData().get(i).getSender_name());
                                            infoData.setMessage("" + mPojoGetMessage.getData().get(i).getMessage());
                                            alMessages.add(infoData);
                                        }
                                    }

                                    if (alMessages.size() != 0) {
                                        // Reverses server order, e.g. messages [a, b, c] are shown
                                        // as [c, b, a].
                                        Collections.reverse(alMessages);

                                        GeneralFunctions.dialogPopup(context, mMessageListAdapter, "Messages", alMessages);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            dialog.dismiss();
                            GeneralFunctions.showToastCenter(context, "Messages not loaded");
                        }
                    }
            );
        } else {
            GeneralFunctions.showToastCenter(context, "No internet connection");
        }
    }

}
