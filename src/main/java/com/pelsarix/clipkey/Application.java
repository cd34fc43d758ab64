package com.pelsarix.clipkey;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.pelsarix.clipkey.notification.ClipboardNotificationManager;

/**
 * The application of ClipKey. Holds the instance that the singletons read their context from.
 */
public class Application extends android.app.Application {

    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * Converts density-independent pixels to pixels, rounded to the nearest pixel.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * instance.getResources().getDisplayMetrics().density);
    }

    /**
     * Returns whether the user enabled the ClipKey keyboard among the system's input methods.
     */
    public static boolean isKeyboardEnabled() {
        final InputMethodManager inputMethodManager = (InputMethodManager) instance.getSystemService(INPUT_METHOD_SERVICE);
        for (InputMethodInfo info : inputMethodManager.getEnabledInputMethodList()) {
            if (info.getPackageName().equals(instance.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the store page of this package. A new task, since callers can be services.
     */
    public static void openRatingPage() {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + instance.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivity(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ClipboardMonitorService.start(this);
        // Creates the manager, which posts the notification and listens from now on.
        ClipboardNotificationManager.INSTANCE.logLoaded();
    }
}
