/*
 * Checks that the upgrade stays locked when the billing store reports the premium item as owned
 * but the app does not count it as paid. Each test runs in a fresh process. Setup binds the store
 * component to a StandInBillingService that holds one owned item, switches on app-specific
 * favorites and opens settings. One test follows the unpaid state into the ad view and the
 * keyboard's clip menu. The other drops and restores the store connection.
 */
package com.pelsarix.clipkey.billing;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.vending.billing.StandInBillingService;
import com.pelsarix.clipkey.ClipKeyImeService;
import com.pelsarix.clipkey.ClipboardMonitorService;
import com.pelsarix.clipkey.FreshProcessRunner;
import com.pelsarix.clipkey.InputMethodSystem;
import com.pelsarix.clipkey.R;
import com.pelsarix.clipkey.preferences.ClipKeyPreferencesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(FreshProcessRunner.class)
public class PurchaseStateTest {

	private static final ComponentName STORE = new ComponentName("com.android.vending", "InAppBillingService");
	private final Application app = RuntimeEnvironment.getApplication();
	private ClipKeyPreferencesActivity settings;
	private Preference favorites;

	@Before
	public void openSettingsWithUnverifiedItem() {
		StandInBillingService store = new StandInBillingService();
		// The item is reported as owned with purchaseState 0 and a signature, yet every assertion
		// below expects the unpaid state.
		store.reportOwnedItem("{\"productId\":\"premium_upgrade_1\",\"purchaseToken\":\"t\",\"purchaseState\":0}", "c2lnbmF0dXJl");
		shadowOf(app).setComponentNameAndServiceForBindService(STORE, store);
		// Favorites are switched on before the activity starts, so the preference would read as
		// enabled if the premium gate did not override it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_enableAppSpecificFavorites", true).commit();
		settings = Robolectric.buildActivity(ClipKeyPreferencesActivity.class).setup().get();
		favorites = ((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.preferences_fragment_container))
				.findPreference("pref_enableAppSpecificFavorites");
	}

	/**
	 * Unpaid look: the preference is disabled and shows the premium summary and the premium icon
	 * resource.
	 */
	private void assertUnpaidFavorites() {
		assertFalse(favorites.isEnabled());
		assertEquals("Available with ClipKey Premium", favorites.getSummary().toString());
		assertEquals(R.drawable.ic_clipkey_premium__black_24dp, shadowOf(favorites.getIcon()).getCreatedFromResId());
	}

	@Test
	public void unverifiedItemLeavesSettingsAndClipMenuUnpaid() throws Exception {
		assertUnpaidFavorites();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.adView).getVisibility());

		// The monitor service must run before the copy so the clip becomes the keyboard list's
		// first child.
		Robolectric.setupService(ClipboardMonitorService.class);
		app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(null, "hello"));
		ClipKeyImeService ime = Robolectric.setupService(ClipKeyImeService.class);
		View keyboard = ime.onCreateInputView();
		InputMethodSystem.startInput(ime, new EditText(app));
		((ViewGroup) keyboard.findViewById(R.id.clipboardItemsContainer)).getChildAt(0).performLongClick();

		View menu = shadowOf(app).getLatestPopupWindow().getContentView();
		// The third item of the menu opened by the long click stays hidden.
		assertEquals(View.GONE, menu.findViewById(R.id.thirdItem).getVisibility());
	}

	@Test
	public void settingsRefreshWhenStoreTellsStateAgain() {
		// Puts the preference into the paid look, so only a refresh driven by the store can bring
		// back the unpaid one.
		favorites.setEnabled(true);
		favorites.setSummary(null);
		ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
		// Reconnecting with a store that reports no items must make settings reapply the unpaid
		// state.
		connection.onServiceDisconnected(STORE);
		connection.onServiceConnected(STORE, new StandInBillingService());
		assertUnpaidFavorites();
	}
}
