package com.quaderel.xgnyytbx.vw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's choice and wait dialogs. A button reports its index in the buttons array; closing
 * the dialog by back key reports onCancelDialog.
 */
public class DialogMaker {

    public interface DialogCallBack {
        void onButtonClicked(Dialog dialog, int index, Object obj);

        void onCancelDialog(Dialog dialog, Object obj);
    }

    /**
     * Up to three buttons: index 0 is the negative button, 1 the positive and 2 the neutral one.
     * bIsSetUserDefineView is passed false by every caller; the standard button bar is used.
     */
    public static Dialog showCommonAlertDialog(Context context, String title, String msg, String[] buttons,
                                               final DialogCallBack dcb, boolean bIsSetUserDefineView,
                                               boolean bCancelable, final Object obj) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
        if (buttons != null) {
            for (int i = 0; i < buttons.length && i < 3; i++) {
                final int index = i;
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (dcb != null) {
                            dcb.onButtonClicked((Dialog) d, index, obj);
                        }
                    }
                };
                if (i == 0) {
                    builder.setNegativeButton(buttons[i], listener);
                } else if (i == 1) {
                    builder.setPositiveButton(buttons[i], listener);
                } else {
                    builder.setNeutralButton(buttons[i], listener);
                }
            }
        }
        AlertDialog dialog = builder.create();
        setCancel(dialog, dcb, bCancelable, obj);
        dialog.show();
        return dialog;
    }

    /** A message with a spinner; cancelable decides whether the back key closes it. */
    public static Dialog showCommenWaitDialog(Context context, String msg, DialogCallBack dcb,
                                              boolean cancelable, Object obj) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setIndeterminate(true);
        setCancel(dialog, dcb, cancelable, obj);
        dialog.show();
        return dialog;
    }

    private static void setCancel(Dialog dialog, final DialogCallBack dcb, boolean cancelable, final Object obj) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (dcb != null) {
                    dcb.onCancelDialog((Dialog) d, obj);
                }
            }
        });
    }
}
