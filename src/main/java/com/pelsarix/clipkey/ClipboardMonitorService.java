/*
 * Watches the system clipboard from a started service and copies each new plain text or HTML clip
 * into ClipStore. The listener is registered in onCreate and removed in onDestroy.
 */
package com.pelsarix.clipkey;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.pelsarix.clipkey.clips.ClipStore;

public class ClipboardMonitorService extends Service implements ClipboardManager.OnPrimaryClipChangedListener {

    /**
     * If the service is already running, repeated calls reach onStartCommand of that same
     * instance.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, ClipboardMonitorService.class));
    }

    private ClipboardManager clipboardManager;
    private ClipStore clipsStore;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers this service with the clipboard manager so that every primary clip change
        // calls onPrimaryClipChanged.
        clipboardManager = (ClipboardManager) Application.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipsStore = ClipStore.INSTANCE;
        clipboardManager.addPrimaryClipChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the clipboard manager stops calling a destroyed service.
        clipboardManager.removePrimaryClipChangedListener(this);
    }

    @Override
    public void onPrimaryClipChanged() {
        final ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null) {
            final ClipDescription description = clipData.getDescription();
            if (description != null) {
                final boolean isText = description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
                final boolean isHtml = description.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML);
                // Clips with neither MIME type are ignored, and text is pulled from the items
                // inside ClipStore.
                if (isText || isHtml) {
                    clipsStore.addFromClipData(clipData);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, so monitoring
        // resumes.
        return START_STICKY;
    }
}
