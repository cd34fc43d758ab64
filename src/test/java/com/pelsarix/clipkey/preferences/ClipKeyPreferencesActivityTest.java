/*
 * Tests the settings screen through its ListView. row finds a preference by key or title and can
 * click it. choose and press work the latest AlertDialog, and picker reaches the NumberPicker
 * inside a picker preference's dialog. Values are checked on ClipKeyPreferences.INSTANCE and
 * summaries on the Preference objects. The three tests cover the switches and lists, the two
 * number pickers, and the rows that start other activities.
 */
package com.pelsarix.clipkey.preferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.android.gms.ads.AdView;
import com.pelsarix.clipkey.FreshProcessRunner;
import com.pelsarix.clipkey.R;
import com.pelsarix.clipkey.billing.ClipKeyPremiumUpgradeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(FreshProcessRunner.class)
public class ClipKeyPreferencesActivityTest {

	private static final String AUTO_CLEAR = "pref_autoClearClipboardEntriesMaxAge";
	private ClipKeyPreferencesActivity activity;
	private ListView list;

	private void open() {
		activity = Robolectric.buildActivity(ClipKeyPreferencesActivity.class).setup().get();
		// Idling lets queued main-thread work run before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		list = activity.findViewById(android.R.id.list);
	}

	/** The preference with this key or title; clicks its row if asked. */
	private Preference row(String key, boolean click) {
		// The loop has no bound, so a key that matches no row fails the test with an exception
		// instead of returning null.
		for (int i = 0; ; i++) {
			Preference p = (Preference) list.getAdapter().getItem(i);
			// String.valueOf turns a null title into "null", so a row without a title doesn't
			// throw here.
			if (key.equals(p.getKey()) || key.equals(String.valueOf(p.getTitle()))) {
				if (click) {
					list.performItemClick(null, i, 0);
					shadowOf(Looper.getMainLooper()).idle();
				}
				return p;
			}
		}
	}

	/** Clicks these items of the open list dialog, then OK if it is still open. */
	private void choose(int... items) {
		for (int item : items) {
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, 0);
		}
		// A single-choice list dialog closes on an item click, so OK is pressed only for dialogs
		// that stay open, such as multi-choice ones.
		if (ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
			press(AlertDialog.BUTTON_POSITIVE);
		}
	}

	@Test
	public void settingsShowAndStoreEachValue() {
		open();
		ClipKeyPreferences prefs = ClipKeyPreferences.INSTANCE;
		Preference hideIcon = row("pref_hideNotificationIcon", true);
		// The switch must start off, since one click leaves it on.
		assertTrue(prefs.isHideNotificationIcon());
		Preference mode = row("pref_notificationSetting", true);
		assertEquals("Shown after copying", mode.getSummary());
		// Choosing item 2 gives "Never shown" and item 0 gives "Always shown". Never also disables
		// the hide-icon switch, and Always enables it again.
		choose(2);
		assertTrue(prefs.isNotificationSettingDisabled());
		assertEquals("Never shown", mode.getSummary());
		assertFalse(hideIcon.isEnabled());
		row("pref_notificationSetting", true);
		choose(0);
		assertTrue(prefs.isNotificationSettingSticky() && hideIcon.isEnabled());
		assertEquals("Always shown", mode.getSummary());

		// Each switch is clicked once, so each flips from its default: the first two and the last
		// end up on, and the two toolbar buttons end up off.
		for (String key : new String[]{"pref_surroundWithSpacesWhenPasting", "pref_returnToPreviousImeAfterPasting",
				"pref_showToolbarKeyboardButton", "pref_showToolbarGlobeButton", "pref_dontShowOpenClipboardDialogAgain"}) {
			row(key, true);
		}
		assertTrue(prefs.isSurroundWithSpacesWhenPasting() && prefs.isReturnToPreviousImeAfterPasting()
				&& prefs.isDontShowOpenClipboardDialogAgain());
		assertFalse(prefs.isShowToolbarKeyboardButton() || prefs.isShowToolbarGlobeButton());

		Preference keys = row("pref_enabledKeyboardKeys", true);
		// Item 1 is Space. After items 0 and 2 are toggled, only it remains; toggling it
		// afterwards leaves an empty set, which has its own summary.
		choose(0, 2);
		assertEquals(Collections.singleton("space"), prefs.getEnabledKeyboardKeys());
		assertEquals("Shown keys: Space", keys.getSummary());
		row("pref_enabledKeyboardKeys", true);
		choose(1);
		assertEquals("No keys shown", keys.getSummary());

		// Nothing purchased: the favorites switch is locked, and the ad is loaded.
		Preference favorites = row("pref_enableAppSpecificFavorites", true);
		// Clicking the locked row changes neither its enabled state nor the stored value.
		assertFalse(favorites.isEnabled() || prefs.isAppSpecificFavoritesEnabled());
		assertEquals("Available with ClipKey Premium", favorites.getSummary());
		assertEquals(R.drawable.ic_clipkey_premium__black_24dp, shadowOf(favorites.getIcon()).getCreatedFromResId());
		AdView ad = activity.findViewById(R.id.adView);
		assertTrue(ad.getVisibility() == View.VISIBLE && ad.getLoadedRequest() != null);

		ArrayList<View> menu = new ArrayList<>();
		// The Premium menu entry is found by its text on the decor view, and its click starts the
		// upgrade activity.
		activity.getWindow().getDecorView().findViewsWithText(menu, "Premium", View.FIND_VIEWS_WITH_TEXT);
		menu.get(0).performClick();
		assertEquals(ClipKeyPremiumUpgradeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens the dialog of this picker preference and returns its NumberPicker. */
	private NumberPicker picker(String key) {
		row(key, true);
		// The picker is the first child of the first child of the dialog's custom frame, so this
		// path depends on that layout.
		return (NumberPicker) ((ViewGroup) ((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
	}

	private static void press(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog must be closed once the click and the idle are done.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void pickersPersistTheMappedValueOnOkOnly() {
		open();
		ClipKeyPreferences prefs = ClipKeyPreferences.INSTANCE;
		NumberPicker picker = picker("pref_maxNumberOfStoredClips");
		// The clip-count picker is a plain range from 1 to 100, with a default of 20 and no
		// labels, so its value is the stored number itself.
		assertEquals("1-100: 20 null", picker.getMinValue() + "-" + picker.getMaxValue() + ": "
				+ picker.getValue() + " " + picker.getDisplayedValues());
		picker.setValue(7);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(7, prefs.getMaxNumberOfStoredClips());
		assertEquals("Keep the last 7 clips", row("pref_maxNumberOfStoredClips", false).getSummary());

		Preference autoClear = row(AUTO_CLEAR, false);
		assertEquals("Clips are never deleted automatically", autoClear.getSummary());
		picker = picker(AUTO_CLEAR);
		// The auto-clear picker shows labels, and its value is an index into them, starting at 0
		// for Off.
		assertEquals("[Off, 1 hour, 6 hours, 12 hours, 1 day, 3 days, 1 week] 0",
				Arrays.toString(picker.getDisplayedValues()) + " " + picker.getValue());
		picker.setValue(4);
		press(AlertDialog.BUTTON_POSITIVE);
		// Worked: index 4 is "1 day", which is stored as 24 hours. When the picker is reopened, it
		// shows index 4 again, mapped back from 24.
		assertEquals(24, prefs.getAutoClearMaxAgeHours());
		assertEquals("Clips older than 1 day are deleted", autoClear.getSummary());
		picker = picker(AUTO_CLEAR);
		assertEquals(4, picker.getValue());
		picker.setValue(1);
		// Cancel keeps the 24 hours even though the picker was moved to index 1.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(24, prefs.getAutoClearMaxAgeHours());

		// Hours missing from the table get a generic label.
		autoClear.getSharedPreferences().edit().putInt(AUTO_CLEAR, 5).commit();
		assertEquals("Clips older than a custom number of hours are deleted", autoClear.getSummary());
	}

	@Test
	public void rowsOpenClearClipsAndRatingWhichOpensTheStorePage() {
		open();
		row("Clear clipboard", true);
		assertEquals(ClearClipsDialogActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		row("Rate ClipKey", true);
		Intent rating = shadowOf(activity).getNextStartedActivity();
		// The rating activity, started with the row's intent, is already finishing after setup and
		// has started a view intent for the store page.
		assertTrue(Robolectric.buildActivity(RateClipKeyActivity.class, rating).setup().get().isFinishing());
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.pelsarix.clipkey", store.getDataString());
	}
}
