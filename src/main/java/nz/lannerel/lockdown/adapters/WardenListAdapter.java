/*
 * Feeds a list view with one row per warden, showing the name and mobile number. Tapping a row
 * dials that mobile number with ACTION_CALL through the adapter's context. Rows are recycled
 * through a ViewHolder kept in the view's tag.
 */
package nz.lannerel.lockdown.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nz.lannerel.lockdown.R;
import nz.lannerel.lockdown.web.pojos.WardenData;

/**
 * A row per warden of the school; tapping a row calls that warden.
 */
public class WardenListAdapter extends BaseAdapter {

    /**
     * Kept only to start the call activity when a row is tapped.
     */
    private Context context;
    private ArrayList<WardenData> mWardens;

    private LayoutInflater mInflater;

    public WardenListAdapter(Context context, ArrayList<WardenData> alWardens) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mWardens = alWardens;
    }

    @Override
    public int getCount() {
        return mWardens.size();
    }

    @Override
    public Object getItem(int position) {
        return mWardens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are looked up once; a recycled row takes them from
        // its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.warden_list_item, null);
            holder.text_warden_name = (TextView) convertView.findViewById(R.id.text_warden_name);
            holder.text_warden_phone = (TextView) convertView.findViewById(R.id.text_warden_phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Captured as final so the click listener dials the warden now bound to this row.
        final WardenData warden = mWardens.get(position);
        holder.text_warden_name.setText(warden.getName());
        holder.text_warden_phone.setText(warden.getMobile());
        // A new listener is set on every bind, replacing the one a recycled row carried, so a tap
        // never calls the row's previous warden.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CALL_PHONE is asked for by CallWardenActivity; without it the call is refused
                try {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + warden.getMobile()));
                    context.startActivity(callIntent);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        public TextView text_warden_name;
        public TextView text_warden_phone;
    }
}
