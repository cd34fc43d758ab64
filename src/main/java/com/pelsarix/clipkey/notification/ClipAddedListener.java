/*
 * Adapts a ClipStore change callback into ClipboardNotificationManager.onClipAdded. Any store
 * change reaches the manager, not only additions. The manager then shows its dismissable
 * notification only if the after-copy setting is chosen.
 */
package com.pelsarix.clipkey.notification;

import com.pelsarix.clipkey.clips.ClipStore;

/**
 * Notifies the manager if a new clip was added to the {@link com.pelsarix.clipkey.clips.ClipStore}.
 */
final class ClipAddedListener implements ClipStore.ClipStoreListener {

	private final ClipboardNotificationManager notificationManager;

	private ClipAddedListener(final ClipboardNotificationManager notificationManager) {
		this.notificationManager = notificationManager;
	}

	static ClipStore.ClipStoreListener create(final ClipboardNotificationManager notificationManager) {
		return new ClipAddedListener(notificationManager);
	}

	@Override
	public void onClipStoreChanged() {
		notificationManager.onClipAdded();
	}
}
