/*
 * Forwards preference-change callbacks from ClipKeyPreferences to the notification manager, which
 * re-reads the notification setting and then cancels or re-shows its notification. The manager
 * builds one through create and installs it as the preferences' single change listener.
 */
package com.pelsarix.clipkey.notification;

import com.pelsarix.clipkey.preferences.ClipKeyPreferences;

/**
 * Notifies the manager if the preference value has changed.
 */
final class NotificationRefreshListener implements ClipKeyPreferences.PreferencesChangeListener {

	private final ClipboardNotificationManager notificationManager;

	private NotificationRefreshListener(final ClipboardNotificationManager notificationManager) {
		this.notificationManager = notificationManager;
	}

	static ClipKeyPreferences.PreferencesChangeListener create(final ClipboardNotificationManager notificationManager) {
		return new NotificationRefreshListener(notificationManager);
	}

	@Override
	public void onChanged() {
		notificationManager.onNotificationSettingChanged();
	}
}
