package com.pelsarix.clipkey.preferences;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelsarix.clipkey.R;
import com.pelsarix.clipkey.billing.ClipKeyPremiumUpgradeActivity;
import com.pelsarix.clipkey.billing.PurchaseManager;
import com.pelsarix.clipkey.util.DrawableUtils;
import com.pelsarix.clipkey.util.SignatureUtils;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.util.Set;

/**
 * The activity used to change the ClipKey settings.
 * <p>
 * Takes care of displaying ads for non-paying users.
 */
public class ClipKeyPreferencesActivity extends AppCompatActivity {

	/**
	 * Used here only to decide whether ads are shown.
	 */
	private final PurchaseManager billingManager;

	public ClipKeyPreferencesActivity() {
		billingManager = new PurchaseManager();
	}

	/**
	 * Loads the ad if we should display one.
	 */
	private void updateAdView() {
		final AdView adView = (AdView) findViewById(R.id.adView);
		// Paying users get the ad view hidden, and no ad request is made.
		if (billingManager.isPurchased()) {
			adView.setVisibility(View.GONE);
		} else {
			adView.setVisibility(View.VISIBLE);
			MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));
			final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			adRequestBuilder.addTestDevice("E1C82B560973EEAF7F27D72BBC2B7E13");
			final AdRequest adRequest = adRequestBuilder.build();
			adView.loadAd(adRequest);
		}
	}

	/**
	 * Sets the content view, shows the preferences fragment and the ad.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferences);
		// replace swaps out whatever fragment already sits in the container, so the container
		// never holds two fragments.
		getFragmentManager().beginTransaction().replace(R.id.preferences_fragment_container, new ClipKeyPreferencesFragment()).commit();
		updateAdView();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.activity_preferences_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Every menu item opens the upgrade screen. The item itself is not checked.
		startActivity(new Intent(this, ClipKeyPremiumUpgradeActivity.class));
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Always true, so the menu is always shown.
		return true;
	}

	public static class ClipKeyPreferencesFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

		private final ClipKeyPreferences preferences;
		/**
		 * Created in onCreate. The update methods that use it run later, from onResume or from the
		 * purchase callback.
		 */
		private PurchaseManager billingManager;

		public ClipKeyPreferencesFragment() {
			preferences = ClipKeyPreferences.INSTANCE;
		}

		/**
		 * Called if the purchase status changes.
		 */
		private void refreshFavoritesPreference() {
			updateFavoritesPreference();
		}

		/**
		 * Used directly by {@link #onSharedPreferenceChanged(SharedPreferences, String)} if the
		 * notification setting changed.
		 */
		private void onNotificationSettingChanged() {
			// Order matters: first the summary, then whether the hide-icon switch is usable, then
			// the listener is notified so the notification itself is refreshed.
			updateNotificationSummary();
			updateHideIconPreference();
			onHideIconChanged();
		}

		/**
		 * Used directly by {@link #onSharedPreferenceChanged(SharedPreferences, String)} if the
		 * hide icon setting changed.
		 */
		private void onHideIconChanged() {
			// This is the only place in this fragment that notifies the ClipKeyPreferences
			// listener. Changes that only affect a summary skip it.
			preferences.notifyChangeListener();
		}

		/**
		 * Used directly by {@link #onSharedPreferenceChanged(SharedPreferences, String)} if the
		 * max number of clips setting changed.
		 */
		private void onMaxClipsChanged() {
			updateMaxClipsSummary();
		}

		/**
		 * Used directly by {@link #onSharedPreferenceChanged(SharedPreferences, String)} if the
		 * enabled/disabled keys setting changed.
		 */
		private void onKeyboardKeysChanged() {
			updateKeyboardKeysSummary();
		}

		/**
		 * Used directly by {@link #onSharedPreferenceChanged(SharedPreferences, String)} if the
		 * auto-clear setting was changed.
		 */
		private void onAutoClearChanged() {
			updateAutoClearSummary();
		}

		/**
		 * Used directly by {@link #onSharedPreferenceChanged(SharedPreferences, String)} if the
		 * "favorites" setting changed.
		 */
		private void onFavoritesSettingChanged() {
			updateFavoritesPreference();
		}

		/**
		 * Updates all preferences in this fragment, but does not notify the change listener.
		 */
		private void refreshAllPreferences() {
			// Runs on each resume, because changes made while paused are not delivered: the
			// listener is unregistered in onPause.
			updateNotificationSummary();
			updateHideIconPreference();
			updateMaxClipsSummary();
			updateKeyboardKeysSummary();
			updateAutoClearSummary();
			updateFavoritesPreference();
		}

		/**
		 * Adjusts the summary based on the notification setting.
		 */
		private void updateNotificationSummary() {
			final Preference preference = findPreference("pref_notificationSetting");
			if (preferences.isNotificationSettingSticky()) {
				preference.setSummary(getString(R.string.clipKey_preferencesActivity_summary_notificationSettings_sticky));
			} else if (preferences.isNotificationSettingDisabled()) {
				preference.setSummary(getString(R.string.clipKey_preferencesActivity_summary_notificationSettings_disabled));
			} else if (preferences.isNotificationSettingEnabledAfterCopy()) {
				preference.setSummary(getString(R.string.clipKey_preferencesActivity_summary_notificationSettings_enabledAfterCopy));
			} else {
				// A stored value that matches none of the three modes gets an empty summary.
				preference.setSummary("");
			}
		}

		/**
		 * Makes the hide icon switcher only enabled if the notification is enabled.
		 */
		private void updateHideIconPreference() {
			final Preference preference = findPreference("pref_hideNotificationIcon");
			// Hiding the icon only matters while a notification can appear, which means sticky or
			// after copy.
			if (preferences.isNotificationSettingSticky()) {
				preference.setEnabled(true);
			} else if (preferences.isNotificationSettingEnabledAfterCopy()) {
				preference.setEnabled(true);
			} else {
				preference.setEnabled(false);
			}
		}

		/**
		 * Displays the max number of clips in the summary.
		 */
		private void updateMaxClipsSummary() {
			final int maxClips = preferences.getMaxNumberOfStoredClips();
			final Preference preference = findPreference("pref_maxNumberOfStoredClips");
			preference.setSummary(getString(R.string.clipKey_preferencesActivity_summary_maxNumberOfStoredClips, maxClips));
		}

		/**
		 * Displays the list of shown keys in the summary.
		 */
		private void updateKeyboardKeysSummary() {
			final Set<String> keys = preferences.getEnabledKeyboardKeyLabels();
			final Preference preference = findPreference("pref_enabledKeyboardKeys");
			// An empty set means the user turned all keys off.
			if (keys.isEmpty()) {
				preference.setSummary(getString(R.string.clipKey_preferencesActivity_summary_shownKeyboardKeysNone));
			} else {
				// Labels are joined in the set's iteration order, which a HashSet does not fix.
				preference.setSummary(getString(R.string.clipKey_preferencesActivity_summary_shownKeyboardKeys, SignatureUtils.join(keys, ", ")));
			}
		}

		/**
		 * Updates the preference summary to include the actual max age.
		 */
		private void updateAutoClearSummary() {
			final int maxAgeHours = preferences.getAutoClearMaxAgeHours();
			final CharSequence maxAgeLabel = preferences.getAutoClearIntervalLabel();
			final Preference preference = findPreference("pref_autoClearClipboardEntriesMaxAge");
			// Zero hours means auto-clear is off, matching isAutoClearEnabled.
			if (maxAgeHours == 0) {
				preference.setSummary(getString(R.string.clipKey_preferencesActivity_summary_autoClearIntervalNone));
			} else {
				preference.setSummary(getString(R.string.clipKey_preferencesActivity_summary_autoClearInterval, maxAgeLabel));
			}
		}

		/**
		 * Enables or disables the "favorites" setting depending on whether the user paid or not.
		 */
		private void updateFavoritesPreference() {
			final Preference preference = findPreference("pref_enableAppSpecificFavorites");
			final boolean purchased = billingManager.isPurchased();
			if (purchased) {
				preference.setSummary(R.string.clipKey_preferencesActivity_summary_enableAppSpecificFavorites_purchased);
			} else {
				preference.setSummary(R.string.clipKey_preferencesActivity_summary_enableAppSpecificFavorites_unpurchased);
			}
			final Drawable drawable;
			if (purchased) {
				drawable = getActivity().getResources().getDrawable(R.drawable.ic_stars_black_24dp);
			} else {
				drawable = getActivity().getResources().getDrawable(R.drawable.ic_clipkey_premium__black_24dp);
			}
			DrawableUtils.applyPrimaryTint(drawable);
			preference.setIcon(drawable);
			// Disabling the preference prevents toggling before purchase.
			// isAppSpecificFavoritesEnabled also returns false then, whatever the stored value.
			preference.setEnabled(purchased);
		}

		/**
		 * Callback that is invoked when the purchase status changes.
		 */
		final void onPurchaseChanged() {
			refreshFavoritesPreference();
		}

		/**
		 * Initializes preferences from the XML file.
		 *
		 * @param savedInstanceState The saved instance state.
		 */
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.clipkey_preferences);
			billingManager = new PurchaseManager();
			billingManager.setPurchaseListener(PurchaseStateListener.create(this));
			// Paired with the disconnect in onDestroy.
			billingManager.connect(getActivity());
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			billingManager.disconnect(getActivity());
		}

		/**
		 * Removes the shared preference change listener on paused.
		 */
		@Override
		public void onPause() {
			super.onPause();
			// While paused, the listener is unregistered. onResume registers it again and
			// refreshes every preference.
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		}

		/**
		 * Registers the shared preference change listener on resumed, and updates all preferences.
		 */
		@Override
		public void onResume() {
			super.onResume();
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
			refreshAllPreferences();
		}

		/**
		 * Dispatches the changed event to the object in charge of reacting to it.
		 */
		@Override
		public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
			// Keys not listed here need no summary update and are ignored.
			switch (key) {
				case "pref_notificationSetting":
					onNotificationSettingChanged();
					break;
				case "pref_hideNotificationIcon":
					onHideIconChanged();
					break;
				case "pref_maxNumberOfStoredClips":
					onMaxClipsChanged();
					break;
				case "pref_enabledKeyboardKeys":
					onKeyboardKeysChanged();
					break;
				case "pref_autoClearClipboardEntriesMaxAge":
					onAutoClearChanged();
					break;
				case "pref_enableAppSpecificFavorites":
					onFavoritesSettingChanged();
					break;
			}
		}
	}
}
