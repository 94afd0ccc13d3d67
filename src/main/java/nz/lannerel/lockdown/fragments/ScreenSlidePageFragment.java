/*
 * Builds one tutorial page from seven values: newInstance packs them into the argument Bundle, and
 * onCreateView reads them back into the fields and binds them to the inflated fragment_list views.
 * Keeping the values in the arguments lets the framework restore them when it recreates the
 * fragment. Some views are shown or hidden by comparing the passed title and command against
 * string resources, so how a page looks depends on those exact texts. The close icon hands control
 * back to the host activity.
 */
package nz.lannerel.lockdown.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nz.lannerel.lockdown.R;
import nz.lannerel.lockdown.UserTutorialActivity;

/**
 * A single page of the user tutorial pager shown by {@link UserTutorialActivity}.
 */
public class ScreenSlidePageFragment extends Fragment {


    /**
     * These are set from the arguments in onCreateView, not by newInstance, and stay null or zero
     * when no arguments were set.
     */
    String command, title, discription, message, by;
    int img, back;

    /**
     * These Bundle keys must match the ones read in onCreateView; a mismatch on either side yields
     * null or 0 without any error.
     */
    public static ScreenSlidePageFragment newInstance(String command,
                                                      String title, String discription, String message, String by, int img, int back) {
        ScreenSlidePageFragment s = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt("img", img);
        args.putInt("back", back);
        args.putString("command", command);
        args.putString("title", title);
        args.putString("discription", discription);
        args.putString("message", message);
        args.putString("by", by);
        s.setArguments(args);
        return s;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout resource that'll be returned
        View rootview = inflater.inflate(R.layout.fragment_list, container, false);

        RelativeLayout rl_background = (RelativeLayout) rootview.findViewById(R.id.rl_background);

        ImageView ivHeading = (ImageView) rootview.findViewById(R.id.ivHeading);
        TextView tvTitle = (TextView) rootview.findViewById(R.id.tvTitle);
        final View whiteLine = rootview.findViewById(R.id.whiteLine);
        final View whiteLine2 = rootview.findViewById(R.id.whiteLine2);
        TextView tvDiscription = (TextView) rootview.findViewById(R.id.tvDiscription);
        ImageView ivCross = (ImageView) rootview.findViewById(R.id.ivCross);
        ImageView ivProfile = (ImageView) rootview.findViewById(R.id.ivProfile);
        // The cast requires the host to be UserTutorialActivity; any other host throws
        // ClassCastException when the icon is tapped.
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((UserTutorialActivity) getActivity()).hidePager();
            }
        });
        TextView tvCommand = (TextView) rootview.findViewById(R.id.tvCommand);
        TextView tvLockdownBy = (TextView) rootview.findViewById(R.id.tvLockdownBy);
        LinearLayout llOptions = (LinearLayout) rootview.findViewById(R.id.llOptions);
        if (getArguments() != null) {
            img = getArguments().getInt("img");
            back = getArguments().getInt("back");
            command = getArguments().getString("command");
            title = getArguments().getString("title");
            discription = getArguments().getString("discription");
            message = getArguments().getString("message");

            // The second divider appears only when the command is the requestby text followed by a
            // fixed name and room line, matched exactly, newlines included.
            if (command.equals(getResources().getString(R.string.requestby) + "\nDana Quill\nroom 13")) {
                whiteLine2.setVisibility(View.VISIBLE);
            }
            // The first divider is hidden for the two hold titles and shown for every other title.
            if (title.equals(getResources().getString(R.string.hold)) || title.equals(getResources().getString(R.string.holdActivate))) {
                whiteLine.setVisibility(View.GONE);
            } else {
                whiteLine.setVisibility(View.VISIBLE);
            }
            // An empty by stays empty; any other value gets a newline and a fixed name appended,
            // so a by of X shows as two lines. A null by throws here.
            if (getArguments().getString("by").equals("")) {
                by = getArguments().getString("by");
            } else {
                by = getArguments().getString("by") + "\nlee harlow";
            }
        }
        rl_background.setBackgroundResource(back);
        // An img of 0 means there is no heading resource, so the profile picture is shown instead
        // and the heading keeps its space as INVISIBLE.
        if (img == 0) {
            ivProfile.setVisibility(View.VISIBLE);
            ivHeading.setVisibility(View.INVISIBLE);
        } else {
            ivHeading.setImageResource(img);
        }
        tvTitle.setText(title);
        tvDiscription.setText(discription);
        tvCommand.setText(command);
        tvLockdownBy.setText(by);
        // The option buttons appear only for the holdUnlock command; command must be non-null at
        // this point.
        if (command.equals(getResources().getString(R.string.holdUnlock))) {

            llOptions.setVisibility(View.VISIBLE);
        }


        return rootview;
    }
}
