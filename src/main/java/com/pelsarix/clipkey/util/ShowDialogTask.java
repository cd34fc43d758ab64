/*
 * Runnable posted by ProgressHelper's handler; when the delay ends, running it calls show().
 */
package com.pelsarix.clipkey.util;

final class ShowDialogTask implements Runnable {
    private final ProgressHelper dialog;

    private ShowDialogTask(ProgressHelper dialog) {
        this.dialog = dialog;
    }

    static Runnable create(ProgressHelper dialog) {
        return new ShowDialogTask(dialog);
    }

    @Override
    public void run() {
        dialog.show();
    }
}
