/*
 * Backs a flat list of rooms, one row each, using the same room_item layout and status rules as
 * the group rows of the expandable rooms adapter. Row views are recycled through a ViewHolder
 * stored in each view's tag, so findViewById runs only when a row is first inflated. getItem
 * returns null and getItemId 0 for every position, so callers must read rooms from their own list
 * by position.
 */
package nz.lannerel.lockdown.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import nz.lannerel.lockdown.R;
import nz.lannerel.lockdown.web.pojos.AllRoomInfo;

public class RoomsListAdapter extends BaseAdapter {

    private List<AllRoomInfo> mRooms;

    private LayoutInflater mInflater;

    public RoomsListAdapter(Context context, List<AllRoomInfo> sRooms) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is kept by reference, so changes made by the caller show up after the adapter
        // is notified.
        this.mRooms = sRooms;
    }

    @Override
    public int getCount() {
        return mRooms.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.room_item, null);
            holder.room_text = (TextView) convertView.findViewById(R.id.room_text);
            holder.room_secure_info_text = (TextView) convertView.findViewById(R.id.room_secure_info_text);
            holder.secure_img = (ImageView) convertView.findViewById(R.id.secure_img);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries its ViewHolder in its tag, set when it was first
            // inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.room_text.setText("Rm "+mRooms.get(position).getRoom_number());
        // Case-insensitive: "NOT_SECURED" shows "Not yet secure" and the unlock icon, and every
        // other status shows "Secured".
        if(mRooms.get(position).getRoom_status().equalsIgnoreCase("not_secured")){
            holder.room_secure_info_text.setText("Not yet secure");
        }else
            holder.room_secure_info_text.setText("Secured");

        if(mRooms.get(position).getRoom_status().equalsIgnoreCase("not_secured"))
            holder.secure_img.setImageResource(R.drawable.icon_unlock);
        else
            holder.secure_img.setImageResource(R.drawable.rooms_secured);
        return convertView;
    }

    private class ViewHolder {
        public TextView room_text;
        public TextView room_secure_info_text;
        public ImageView secure_img;
    }

}
