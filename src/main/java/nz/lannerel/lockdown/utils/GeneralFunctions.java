/*
 * Static UI helpers for toasts, activity recreation and full-screen message dialogs. Both
 * dialogPopup overloads share the single static dialogPopUp slot: opening one dismisses whatever
 * is showing, and isDialogShowing and dismissLoadingDialog act on the one opened last. The confirm
 * overload also records non-Alert dialogs in the shared dialogs vector, so one Ok press can close
 * all of them and fire the handler. Errors while building a dialog are caught and printed, so a
 * failed call shows nothing.
 */
package nz.lannerel.lockdown.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Vector;

import nz.lannerel.lockdown.R;
import nz.lannerel.lockdown.adapters.MessageListAdapter;
import nz.lannerel.lockdown.web.pojos.MessageData;

public class GeneralFunctions {
    /**
     * A null message becomes an empty toast, and every exclamation mark is stripped, so Done!
     * shows as Done.
     */
    public static void showToast(Context ctx, String message) {
        if (message == null) {
            message = "";
        }
        message = message.replaceAll("!", "");
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastCenter(Context ctx, String message) {
        Toast toast = Toast.makeText(ctx, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * From API 11 the platform recreate is used; below that the activity is finished and restarted
     * with its own intent, with transitions set to 0 on both sides so the restart is not animated.
     */
    @SuppressLint("NewApi")
    public final static void recreateActivityCompat(final Activity a) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            a.recreate();
        } else {
            final Intent intent = a.getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            a.finish();
            a.overridePendingTransition(0, 0);
            a.startActivity(intent);
            a.overridePendingTransition(0, 0);
        }
    }

    /**
     * Holds confirm dialogs whose heading is not Alert; the Ok handler empties it by replacing the
     * vector.
     */
    public static Vector<Dialog> dialogs = new Vector<Dialog>();
    private static Dialog dialogPopUp;

    public interface ClickHandler {
        void onOkClick();
    }

    /**
     * Any exception from the dialog is swallowed and reported as not showing.
     */
    public static boolean isDialogShowing() {
        boolean showing = false;
        try {
            if (dialogPopUp != null) {
                showing = dialogPopUp.isShowing();
            }
        } catch (Exception e) {
        }
        return showing;
    }

    /**
     * Clearing the slot makes a later isDialogShowing return false without touching the dismissed
     * dialog.
     */
    public static void dismissLoadingDialog() {
        try {
            if (dialogPopUp != null) {
                dialogPopUp.dismiss();
                dialogPopUp = null;
            }
        } catch (Exception e) {
            Log.e("e", "=" + e);
        }
    }

    /**
     * Cancel dismisses without calling the handler, and because the dialog is not cancelable, back
     * presses and outside touches do not close it.
     */
    public static void dialogPopup(Context context, String heading, String message, final ClickHandler clickHandler) {
        try {
            if (dialogPopUp != null)
                if (dialogPopUp.isShowing()) {
                    dialogPopUp.dismiss();
                }

            // Construct dialog box
            dialogPopUp = new Dialog(context,
                    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialogPopUp.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
            dialogPopUp.setContentView(R.layout.custom_message_dialog);
            dialogPopUp.getWindow().getAttributes().dimAmount = 0.6f;
            dialogPopUp.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialogPopUp.setCancelable(false);
            dialogPopUp.setCanceledOnTouchOutside(false);
            TextView textHead = (TextView) dialogPopUp.findViewById(R.id.textHead);
            textHead.setText(heading);
            TextView textMessage = (TextView) dialogPopUp.findViewById(R.id.textMessage);
            textMessage.setMovementMethod(new ScrollingMovementMethod());
            textMessage.setText(message);
            Button btnOk = (Button) dialogPopUp.findViewById(R.id.btnOk);
            Button btnCancel = (Button) dialogPopUp.findViewById(R.id.btnCancel);

            // Agree button
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // For a non-Alert dialog, Ok dismisses every recorded dialog still showing and
                    // calls onOkClick once for each, so with two showing it fires twice. An Alert
                    // only closes the current popup and never calls the handler.
                    if (!heading.equalsIgnoreCase("Alert")) {
                        for (final Dialog dialog : dialogs) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                                clickHandler.onOkClick();
                            }
                        }
                        // Recorded dialogs that were already dismissed are dropped here as well,
                        // without triggering the handler.
                        dialogs = new Vector<Dialog>();
                    } else {
                        dialogPopUp.dismiss();
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // This acts on the static slot at click time, which holds the last dialog
                    // opened.
                    dialogPopUp.dismiss();
                    dialogs.remove(dialogPopUp);
                }
            });


            // Alert is compared case-insensitively, so alert or ALERT also skip recording.
            if (!heading.equalsIgnoreCase("Alert")) {
                dialogs.add(dialogPopUp);
                dialogPopUp.dismiss();
            }
            dialogPopUp.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This dialog is never recorded in dialogs; with Cancel hidden, Ok is the user's only way to
     * close it.
     */
    public static void dialogPopup(Context context, MessageListAdapter mMessageListAdapter, String heading, ArrayList<MessageData> alMessages) {
        try {
            if (dialogPopUp != null)
                if (dialogPopUp.isShowing()) {
                    dialogPopUp.dismiss();
                }

            // Construct dialog box
            dialogPopUp = new Dialog(context,
                    android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialogPopUp.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
            dialogPopUp.setContentView(R.layout.custom_messages_listdialog);
            // The attributes object is written back with setAttributes so that the 0.6 dim applies
            // to the window.
            android.view.WindowManager.LayoutParams params = dialogPopUp.getWindow().getAttributes();
            params.dimAmount = 0.6f;
            dialogPopUp.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialogPopUp.getWindow().setAttributes(params);

            dialogPopUp.setCancelable(false);
            dialogPopUp.setCanceledOnTouchOutside(false);
            TextView textHead = (TextView) dialogPopUp.findViewById(R.id.textHead);
            textHead.setText(heading);
            ListView listview_messages = (ListView) dialogPopUp.findViewById(R.id.listview_messages);
            MessageListAdapter adapter = new MessageListAdapter(context, alMessages);
            listview_messages.setAdapter(adapter);
            Button btnOk = (Button) dialogPopUp.findViewById(R.id.btnOk);
            Button btnCancel = (Button) dialogPopUp.findViewById(R.id.btnCancel);
            btnCancel.setVisibility(View.GONE);
            // Agree button
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dialogPopUp.dismiss();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dialogPopUp.dismiss();
                }
            });

            dialogPopUp.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
