/*
 * Shows an indeterminate progress dialog only if it is still wanted 250 ms after the request, so
 * short operations never flash it. setShown(true) posts a ShowDialogTask that calls show().
 * setShown(false) drops any pending post and dismisses a visible dialog. The handler and dialog
 * fields carry this state between calls.
 */
package com.pelsarix.clipkey.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.pelsarix.clipkey.Application;

public final class ProgressHelper {
    private final Context context;
    private final CharSequence message;

    /**
     * Read only when show() builds the dialog, so setCancelable must be called before the delayed
     * show runs.
     */
    private boolean cancelable;

    private boolean blockSearchKey;

    private DialogInterface.OnDismissListener dismissListener;

    private Handler handler;

    private ProgressDialog dialog;

    public ProgressHelper(final Context context, CharSequence message) {
        this.context = context;
        this.message = message;
    }

    private void scheduleShow() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        if (handler != null) {
            // A repeated request clears the earlier pending post, which restarts the 250 ms wait
            // instead of queueing several shows.
            handler.removeCallbacksAndMessages(null);
        }

        // A Handler built with no arguments binds to the calling thread's Looper, so scheduling
        // must happen on a thread that has one.
        handler = new Handler();
        handler.postDelayed(ShowDialogTask.create(this), 250L);
    }

    private void cancelShow() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (dialog != null) {
            try {
                // Any exception from dismiss is swallowed, so hiding the dialog never throws to
                // the caller.
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    public final ProgressHelper setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Shows the dialog.
     */
    final void show() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        try {
            dialog = ProgressDialog.show(context,
                null,
                message,
                true,
                cancelable);

            // With no message, the default content is swapped for a bare spinner with 16 dp
            // padding.
            if (CheckUtils.isEmpty(message)) {
                final ProgressBar progressBar = new ProgressBar(context);
                progressBar.setPadding(
                    Application.dpToPx(16),
                    Application.dpToPx(16),
                    Application.dpToPx(16),
                    Application.dpToPx(16));
                dialog.setContentView(progressBar);
            }
            dialog.setCanceledOnTouchOutside(false);

            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }

            if (blockSearchKey) {
                dialog.setOnKeyListener((dialog, keyCode, event) -> {
                    // Consumes only the first search-key press, where the repeat count is 0;
                    // repeats and all other keys return false and pass through.
                    if (keyCode == KeyEvent.KEYCODE_SEARCH &&
                        event.getRepeatCount() == 0) {
                        return true;
                    } else {
                        return false;
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    public final void setShown(final boolean visible) {
        if (visible) {
            scheduleShow();
        } else {
            cancelShow();
        }
    }
}
