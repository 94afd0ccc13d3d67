/*
 * Shows a single lockdown picture together with the local date and time it was captured. The
 * picture name and a UTC time string arrive in the fragment arguments. The time is converted into
 * the device's default zone and split into a date field and a time field. The picture loads from
 * the same server path the grid uses, and the exit button goes back.
 */
package nz.lannerel.lockdown;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import nz.lannerel.lockdown.utils.Utility;
import nz.lannerel.lockdown.web.api.RestClient;

public class LockDownImageDetailFragment extends Fragment implements View.OnClickListener {
    String imageName = "";
    ImageButton exit_button;
    ImageView loaded_image;
    TextView capturedtext;
    TextView captureddate;
    String timeData = "";
    TextView capturedtime;
    View currentView;

    String data = "";
    String time = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle mBundle = getArguments();
        currentView = inflater.inflate(R.layout.grid_image_fragment, container, false);
        init();
        // Each read is guarded on its own; if the arguments bundle is null, the call throws, the
        // exception is swallowed, and the field keeps its empty-string default.
        try {
            imageName = mBundle.getString("Image");
        } catch (Exception e) {

        }
        try {
            timeData = mBundle.getString("time");
        } catch (Exception e) {

        }
        // If the string does not parse, both array entries stay null and the date and time views
        // receive null text.
        String[] array = convertUTCtoMyTime(timeData);

        captureddate.setText(array[0]);
        capturedtime.setText(array[1]);
        ImageLoader.getInstance().displayImage(RestClient.server() + "/admin/lockdown_images/" + imageName, loaded_image, Utility.setDisplayOptions());

        allClickListeners();
        return currentView;
    }

    private void init() {
        exit_button = (ImageButton) currentView.findViewById(R.id.exit_button);
        loaded_image = (ImageView) currentView.findViewById(R.id.loaded_image);
        capturedtext = (TextView) currentView.findViewById(R.id.capturedtext);
        captureddate = (TextView) currentView.findViewById(R.id.captureddate);
        capturedtime = (TextView) currentView.findViewById(R.id.capturedtime);

    }

    private void allClickListeners() {
        exit_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_button:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Parses with the UTC formatter, then formats with two formatters in the default zone. For
     * example, 14:30:00 UTC on a device at UTC+12 gives "02:30 AM" and the following day's date in
     * index 0.
     */
    public String[] convertUTCtoMyTime(String time) {
        String[] array = new String[2];

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat df1 = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat df2 = new SimpleDateFormat("hh:mm a");

        // Only the parser is pinned to UTC; the input is read as UTC regardless of the device
        // zone, and the output formatters then shift it to local time.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            Date date = df.parse(time);
            df1.setTimeZone(TimeZone.getDefault());
            df2.setTimeZone(TimeZone.getDefault());
            array[0] = df1.format(date);
            array[1] = df2.format(date);


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return array;

    }

}
