/*
 * Builds dialogs with the material-dialogs library. One is a modal, endless wait spinner that the
 * caller keeps and must dismiss. The other is a two-button question that runs a callback only when
 * the positive button is pressed.
 */
package com.lannomex.utils;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lannomex.R;

/**
 * The app's common dialogs.
 */
public class JDialog {
    public interface JDialogSureClickListener {
        void onClick();
    }

    /**
     * A "please wait" dialog with an endless progress bar, shown at once.
     */
    public static MaterialDialog showProgressDialog(Context context) {
        // progress(true, 0) makes the bar indeterminate, and show() puts the dialog on screen
        // before it is returned.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.loading)
                .content(R.string.wait)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .show();
        // Touches outside the dialog no longer close it; the back key still cancels it, because
        // only outside-touch cancelling is turned off.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static void showSureDialog(Context context, int title, int content, int sure, int cancel,
                                      JDialogSureClickListener listener) {
        // Resolves the four string resource IDs and passes the text to the String overload.
        showSureDialog(context, context.getString(title), context.getString(content), context.getString(sure),
                context.getString(cancel), listener);
    }

    /**
     * A question with a sure and a cancel button; the listener hears the sure button.
     */
    public static void showSureDialog(Context context, String title, String content, String sure, String cancel,
                                      final JDialogSureClickListener listener) {
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(sure)
                .negativeText(cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The cancel button just closes the dialog without calling the listener.
                        // The listener must not be null, or pressing the sure button throws.
                        listener.onClick();
                    }
                })
                .show();
    }
}
