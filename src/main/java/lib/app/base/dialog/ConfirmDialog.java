/*
 * Builds an AlertDialog through three overloads that end in the full createDialog. Buttons are
 * added with null listeners, then the caller's listeners are attached straight to the button views
 * once the dialog shows. This replaces AlertDialog's own click handling, which would dismiss after
 * the click.
 */
package lib.app.base.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A confirm dialog with a title, a message or a view, and two or three buttons. A button does not
 * close the dialog by itself: its listener decides (each caller dismisses where it means to).
 * The dialog is returned unshown.
 */
public class ConfirmDialog {

    /**
     * Cancelable by back, not by touches outside, with no neutral button.
     */
    public static Dialog create(Context context, String title, String msg, View view,
                                String positive, DialogInterface.OnClickListener positiveListener,
                                String negative, DialogInterface.OnClickListener negativeListener) {
        return createDialog(context, title, msg, view, positive, positiveListener, negative, negativeListener,
                true, false);
    }

    public static Dialog createDialog(Context context, String title, String msg, View view,
                                      String positive, DialogInterface.OnClickListener positiveListener,
                                      String negative, DialogInterface.OnClickListener negativeListener,
                                      boolean cancelable, boolean canceledOnTouchOutside) {
        // Same as the full form with no neutral button.
        return createDialog(context, title, msg, view, positive, positiveListener, null, null,
                negative, negativeListener, cancelable, canceledOnTouchOutside);
    }

    public static Dialog createDialog(Context context, String title, String msg, View view,
                                      String positive, DialogInterface.OnClickListener positiveListener,
                                      String neutral, DialogInterface.OnClickListener neutralListener,
                                      String negative, DialogInterface.OnClickListener negativeListener,
                                      boolean cancelable, boolean canceledOnTouchOutside) {
        // Title, message and view go to the builder as given, null included.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setView(view);
        // A null label leaves that button out, and its listener is then never attached.
        if (positive != null) {
            builder.setPositiveButton(positive, null);
        }
        if (neutral != null) {
            builder.setNeutralButton(neutral, null);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, null);
        }
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Parallel arrays: entry i of which and of listeners describe the same button.
        final int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
        final DialogInterface.OnClickListener[] listeners = {positiveListener, neutralListener, negativeListener};
        // getButton gives null before the dialog is shown, so listeners are attached in onShow.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                for (int i = 0; i < which.length; i++) {
                    final int button = which[i];
                    final DialogInterface.OnClickListener listener = listeners[i];
                    // A button with a label but no listener keeps the default handling and closes
                    // the dialog when tapped.
                    if (dialog.getButton(button) != null && listener != null) {
                        dialog.getButton(button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener gets the dialog and the button's constant, e.g.
                                // BUTTON_POSITIVE, and must dismiss the dialog itself if it should
                                // close.
                                listener.onClick(dialog, button);
                            }
                        });
                    }
                }
            }
        });
        return dialog;
    }
}
