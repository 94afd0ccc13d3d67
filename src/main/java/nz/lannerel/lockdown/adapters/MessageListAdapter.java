/*
 * Feeds a list view with one row per message, filling a sender line and a message line from each
 * MessageData. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package nz.lannerel.lockdown.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nz.lannerel.lockdown.R;
import nz.lannerel.lockdown.web.pojos.MessageData;

/**
 * Message rows: who sent it and what it says.
 */
public class MessageListAdapter extends BaseAdapter {

    /**
     * Held by reference, so later changes to the caller's list show after notifyDataSetChanged.
     */
    private ArrayList<MessageData> mMessages;

    private LayoutInflater mInflater;

    public MessageListAdapter(Context context, ArrayList<MessageData> alMessages) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mMessages = alMessages;
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its two text views are looked up once. A recycled row takes
        // them back from its tag, so only the text is set on each call.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.message_list_item, null);
            holder.text_sender = (TextView) convertView.findViewById(R.id.text_sender);
            holder.text_message = (TextView) convertView.findViewById(R.id.text_message);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text_sender.setText(mMessages.get(position).getSender_name());
        holder.text_message.setText(mMessages.get(position).getMessage());
        return convertView;
    }

    private class ViewHolder {
        public TextView text_sender;
        public TextView text_message;
    }
}
