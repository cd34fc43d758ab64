package com.pelsarix.clipkey.preferences;

import com.pelsarix.clipkey.billing.PurchaseManager;

/**
 * The implementation of {@link com.pelsarix.clipkey.billing.PurchaseManager.PurchaseListener} that
 * we pass to the {@link com.pelsarix.clipkey.billing.PurchaseManager}.
 * <p>
 * Basically, it handles purchase status changes.
 */
final class PurchaseStateListener implements PurchaseManager.PurchaseListener {

	private final ClipKeyPreferencesActivity.ClipKeyPreferencesFragment fragment;

	private PurchaseStateListener(final ClipKeyPreferencesActivity.ClipKeyPreferencesFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * The factory keeps the constructor private. The fragment stays referenced for as long as its
	 * PurchaseManager keeps this listener, and the fragment disconnects that manager in onDestroy.
	 */
	static PurchaseManager.PurchaseListener create(final ClipKeyPreferencesActivity.ClipKeyPreferencesFragment fragment) {
		return new PurchaseStateListener(fragment);
	}

	@Override
	public void onPurchaseStateChanged() {
		// Only the favorites preference is refreshed, since no other summary depends on the
		// purchase state.
		fragment.onPurchaseChanged();
	}
}
