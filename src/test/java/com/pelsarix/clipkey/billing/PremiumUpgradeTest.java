/*
 * Drives the premium screens against StandInBillingService, bound in place of the store. The
 * settings menu and the info dialog must open the upgrade screen. OK must ask the store for the
 * chosen option while the progress is pending, and Cancel must ask nothing.
 */
package com.pelsarix.clipkey.billing;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;

import com.android.vending.billing.StandInBillingService;
import com.pelsarix.clipkey.FreshProcessRunner;
import com.pelsarix.clipkey.R;
import com.pelsarix.clipkey.preferences.ClipKeyPreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(FreshProcessRunner.class)
public class PremiumUpgradeTest {

	/**
	 * Delay of the main looper's latest task, relative to now, at the moment the buy request
	 * arrives.
	 */
	private long progressDelayAtBuy;

	private final StandInBillingService store = new StandInBillingService() {
		@Override
		public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
			progressDelayAtBuy = shadowOf(getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
			return super.getBuyIntent(api, pkg, sku, type, payload);
		}
	};

	private ClipKeyPremiumUpgradeActivity upgrade;

	private AlertDialog openUpgradeDialog() {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		upgrade = Robolectric.buildActivity(ClipKeyPremiumUpgradeActivity.class).setup().get();
		upgrade.findViewById(R.id.upgradeButton).performClick();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String startedClass(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void settingsMenuAndInfoDialogOpenUpgradeScreen() {
		ClipKeyPreferencesActivity settings = Robolectric.buildActivity(ClipKeyPreferencesActivity.class).setup().get();
		shadowOf(settings).clickMenuItem(R.id.clipKeyPremium);
		assertEquals(ClipKeyPremiumUpgradeActivity.class.getName(), startedClass(settings));

		ClipKeyPremiumInfoDialogActivity info = Robolectric.buildActivity(ClipKeyPremiumInfoDialogActivity.class).setup().get();
		info.findViewById(R.id.premiumInfoButton).performClick();
		assertEquals(ClipKeyPremiumUpgradeActivity.class.getName(), startedClass(info));
		assertTrue(info.isFinishing());
	}

	@Test
	public void okAsksStoreForChosenOptionWithProgressAndEndsUnpaid() {
		AlertDialog dialog = openUpgradeDialog();
		((Spinner) dialog.findViewById(R.id.upgradeOptionSpinner)).setSelection(2);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the tasks due within one second, so delayed tasks queued by the click have run.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals("premium_upgrade_3", store.getLastRequestedSku());
		// The progress was still pending, scheduled 250 ms ahead, when the buy request was made.
		assertEquals(250, progressDelayAtBuy);
		assertNull(shadowOf(upgrade).getNextStartedActivityForResult());
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertFalse(dialog.isShowing());
		assertFalse(new PurchaseManager().isPurchased());
	}

	@Test
	public void cancelClosesDialogAndAsksNothing() {
		AlertDialog dialog = openUpgradeDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertFalse(dialog.isShowing());
		// A null last sku shows that purchase was never reached.
		assertNull(store.getLastRequestedSku());
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}
}
