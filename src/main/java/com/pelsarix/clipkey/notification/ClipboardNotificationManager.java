package com.pelsarix.clipkey.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.pelsarix.clipkey.Application;
import com.pelsarix.clipkey.R;
import com.pelsarix.clipkey.clips.ClipStore;
import com.pelsarix.clipkey.preferences.ClipKeyPreferences;
import com.pelsarix.clipkey.preferences.ClipKeyPreferencesActivity;

/**
 * Displays the ClipKey notification.
 * <p>
 * The notification contains two action buttons:
 * <ol>
 *   <li>Open the ClipKey keyboard with the "select IME" dialog;
 *   <li>Open the ClipKey settings activity.
 * </ol>
 * The notification can be sticky (can only be dismissed by the user) or be shown after a copy.
 * <p>
 * To access the instance, use the static {@link #INSTANCE} field.
 */
public class ClipboardNotificationManager {

	/**
	 * The static singleton instance of this class.
	 */
	public static final ClipboardNotificationManager INSTANCE = new ClipboardNotificationManager();

	/**
	 * Post-increment: returns the current counter value and then advances it.
	 */
	private static int allocateNotificationId() {
		return nextNotificationId++;
	}

	/**
	 * Any subsequent change to the notification will happen inside the same notification slot.
	 */
	private static final int notificationId = allocateNotificationId();

	private static int nextNotificationId = 1;
	private ClipKeyPreferences preferences = ClipKeyPreferences.INSTANCE;
	private NotificationManagerCompat notificationManagerCompat;

	/**
	 * Runs once, when INSTANCE is created. It registers for preference changes and new clips, then
	 * applies the current setting. setChangeListener holds a single listener, so this replaces any
	 * earlier one.
	 */
	private ClipboardNotificationManager() {
		notificationManagerCompat = NotificationManagerCompat.from(Application.getContext());

		// Add listeners.
		preferences.setChangeListener(NotificationRefreshListener.create(this));
		ClipStore.INSTANCE.addStoreListener(ClipAddedListener.create(this));

		// Show the notification as defined by the preferences.
		updateNotification();
	}

	/**
	 * Creates and shows a notification, based on our preferences.
	 *
	 * @param isSticky {@code true} if this notification cannot be swiped away, {@code false} otherwise.
	 */
	private void showNotification(final boolean isSticky) {
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(Application.getContext());
		builder.setContentTitle(Application.getContext().getString(R.string.notificationManager_notificationTitle));
		builder.setSmallIcon(R.drawable.ic_notification);
		// Tapping the notification body and tapping the first action open the same picker dialog.
		builder.setContentIntent(clipboardPendingIntent());
		builder.setOngoing(isSticky);
		builder.addAction(0, Application.getContext().getString(R.string.notificationManager_openClipKeyNotification_clipboard), clipboardPendingIntent());
		builder.addAction(0, Application.getContext().getString(R.string.notificationManager_openClipKeyNotification_settings), settingsPendingIntent());

		if (preferences.isHideNotificationIcon()) {
			builder.setPriority(NotificationCompat.PRIORITY_MIN);
		}

		notificationManagerCompat.notify(notificationId, builder.build());
	}

	private void refreshNotification() {
		updateNotification();
	}

	/**
	 * Shows a dismissable notification if the notification is enabled after a copy.
	 */
	private void showNotificationAfterCopy() {
		// Only the after-copy mode reacts to copies. A sticky notification stays as posted, and a
		// disabled one stays hidden.
		if (preferences.isNotificationSettingEnabledAfterCopy()) {
			showNotification(false);
		}
	}

	/**
	 * Updates the notification, based on the preference value.
	 * <ul>
	 * <li>If the setting is disabled, we always call notificationManager cancel.
	 * <li>If the setting is enabled after copy, we always call notificationManager cancel.
	 * <li>If the setting is sticky, we create a new notification, effectively updating the one we
	 * created earlier.
	 * </ul>
	 */
	private void updateNotification() {
		// If the stored value matches none of the three modes, the notification is left untouched.
		if (preferences.isNotificationSettingDisabled()) {
			notificationManagerCompat.cancel(notificationId);
		} else if (preferences.isNotificationSettingEnabledAfterCopy()) {
			// In after-copy mode, a settings change removes any visible notification. The next
			// copied clip shows it again.
			notificationManagerCompat.cancel(notificationId);
		} else if (preferences.isNotificationSettingSticky()) {
			showNotification(true);
		}
	}

	/**
	 * Returns a pending intent that will open the IME picker.
	 */
	private PendingIntent clipboardPendingIntent() {
		final Intent intent = new Intent(Application.getContext(), OpenClipboardDialogActivity.class);
		// This intent is fired from a notification, outside any activity, so it has to start a new
		// task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 is also used by settingsPendingIntent. The two do not collide because
		// they target different activities. FLAG_UPDATE_CURRENT keeps the existing pending intent
		// and updates its extras.
		return PendingIntent.getActivity(Application.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Returns a pending intent that will open the settings.
	 */
	private PendingIntent settingsPendingIntent() {
		final Intent intent = new Intent(Application.getContext(), ClipKeyPreferencesActivity.class);
		// FLAG_CANCEL_CURRENT cancels the pending intent handed out earlier. showNotification
		// posts the new one in the same call.
		return PendingIntent.getActivity(Application.getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Callback that is invoked when a clip was added to the clip store.
	 */
	final void onClipAdded() {
		showNotificationAfterCopy();
	}

	/**
	 * Callback that is invoked when the notification preferences changed.
	 */
	final void onNotificationSettingChanged() {
		refreshNotification();
	}

	public void logLoaded() {
		Log.d("NotificationManager", "is loaded");
	}
}
