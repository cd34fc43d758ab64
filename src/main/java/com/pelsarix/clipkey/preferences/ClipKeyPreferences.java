package com.pelsarix.clipkey.preferences;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelsarix.clipkey.Application;
import com.pelsarix.clipkey.R;
import com.pelsarix.clipkey.billing.PurchaseManager;
import com.pelsarix.clipkey.clips.Clip;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The different user preferences of ClipKey.
 * <p>
 * To access all values, use the static {@link #INSTANCE} field.
 */
@SuppressWarnings("WeakerAccess")
public class ClipKeyPreferences {

	/**
	 * Unmodifiable because it is passed as the default to getStringSet. Callers can get this very
	 * set back and must not change it.
	 */
	private final static Set<String> defaultKeyboardKeys;

	static {
		// Runs when the class is first loaded, before INSTANCE is built. The application context
		// must already be available at that point.
		defaultKeyboardKeys = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(Application.getContext().getResources().getStringArray(R.array.clipKey_preferences_defaultValues_keyboardKeys))));
	}

	/**
	 * The static singleton instance of this class.
	 */
	public static final ClipKeyPreferences INSTANCE = new ClipKeyPreferences();

	private final CharSequence[] autoClearLabels;
	private final int[] autoClearHours;
	/**
	 * Maps each stored key value to its display label, built from two resource arrays paired by
	 * index.
	 */
	private final Map<String, String> keyboardKeyLabels;
	private final PurchaseManager billingManager;
	private final SharedPreferences sharedPreferences;
	private PreferencesChangeListener changeListener;

	private ClipKeyPreferences() {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
		billingManager = new PurchaseManager();
		keyboardKeyLabels = new HashMap<>();

		final String[] keyboardKeys = Application.getContext().getResources().getStringArray(R.array.clipKey_preferences_values_keyboardKeys);
		final String[] keyboardKeysLabels = Application.getContext().getResources().getStringArray(R.array.clipKey_preferencesActivity_labels_keyboardKeys);
		// The arrays are paired by index. The label array needs at least as many entries as the
		// key array, otherwise this throws ArrayIndexOutOfBoundsException. Extra labels are
		// ignored.
		for (int i = 0; i < keyboardKeys.length; i++) {
			keyboardKeyLabels.put(keyboardKeys[i], keyboardKeysLabels[i]);
		}

		autoClearLabels = Application.getContext().getResources().getStringArray(R.array.clipKey_preferencesActivity_labels_autoClearIntervals);
		autoClearHours = Application.getContext().getResources().getIntArray(R.array.clipKey_preferences_values_autoClear_hours);
		// getAutoClearIntervalLabel pairs these two arrays by index, so a length mismatch is
		// rejected here at construction instead of later producing a wrong label.
		if (autoClearLabels.length != autoClearHours.length) {
			throw new IllegalStateException("Number of auto clear interval labels does not match " +
					"number of interval hours: " + autoClearLabels.length + " != " + autoClearHours.length + ".");
		}
	}

	/**
	 * Notifies the change listener.
	 */
	void notifyChangeListener() {
		// There is a single listener slot. If none is set, the change is dropped.
		if (changeListener != null) {
			changeListener.onChanged();
		}
	}

	/**
	 * Sets a listener that is notified if there's change in the preferences.
	 *
	 * @param listener The listener.
	 */
	public void setChangeListener(final PreferencesChangeListener listener) {
		// Replaces the previous listener. Passing null removes it.
		this.changeListener = listener;
	}

	/**
	 * Sets a value indicating if we should show a dialog the next time the user wants to switch to
	 * ClipKey.
	 *
	 * @param dontShowDialogAgain {@code true} if we should not show the dialog, {@code false} to
	 *                            show it.
	 */
	public void setDontShowOpenClipboardDialogAgain(final boolean dontShowDialogAgain) {
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("pref_dontShowOpenClipboardDialogAgain", dontShowDialogAgain);
		// apply() writes to disk in the background, but the in-memory value is visible to the very
		// next read.
		editor.apply();
	}

	/**
	 * Returns a value indicating whether the clip should be kept or deleted depending on the max
	 * age interval.
	 * <p>
	 * If the clip is not a normal clip or there is no max interval age defined, returns
	 * {@code false}.
	 * If there is a max interval age defined, returns {@code true} if the clip is older than the max
	 * age, {@code false} otherwise.
	 *
	 * @param clip The clip.
	 * @return {@code true} if the clip is considered expired, {@code false} otherwise.
	 */
	public boolean isClipExpired(final Clip clip) {
		// Only NORMAL clips can expire. Other clip types are kept regardless of their age.
		if (clip.getType() != Clip.ClipType.NORMAL) {
			return false;
		}
		final int maxAgeHours = getAutoClearMaxAgeHours();
		// Zero or a negative value means auto-clear is off.
		if (maxAgeHours <= 0) {
			return false;
		}
		final Date createdAt = clip.getDate();
		final long nowMs = System.currentTimeMillis();
		final long createdAtMs = createdAt.getTime();
		// Age is truncated to whole hours. With a 1-hour limit, a clip 59 minutes old gives
		// 3,540,000 / 3,600,000 = 0 and is kept, while one 90 minutes old gives 1 and expires. A
		// creation time in the future gives a negative age and never expires.
		return (nowMs - createdAtMs) / (60 * 60 * 1000) >= maxAgeHours;
	}

	/**
	 * Returns a value indicating whether the notification should be sticky (always be visible, the
	 * user needs to explicitly dismiss it).
	 *
	 * @return {@code true} if the notification should be sticky, {@code false} otherwise.
	 */
	public boolean isNotificationSettingSticky() {
		// All three notification checks read the same key with the same default and compare it
		// against different constants. A stored value matching none of them makes all three return
		// false.
		return Application.getContext().getString(R.string.clipKey_preferences_value_notificationSettingSticky).equals(
				sharedPreferences.getString("pref_notificationSetting", Application.getContext().getString(R.string.clipKey_preferences_value_notificationSettingDefault)));
	}

	/**
	 * Returns a value indicating whether the notification should not be displayed.
	 *
	 * @return {@code true} if the notification should not be displayed, {@code false} otherwise.
	 */
	public boolean isNotificationSettingDisabled() {
		return Application.getContext().getString(R.string.clipKey_preferences_value_notificationSettingDisabled).equals(
				sharedPreferences.getString("pref_notificationSetting", Application.getContext().getString(R.string.clipKey_preferences_value_notificationSettingDefault)));
	}

	/**
	 * Returns a value indicating whether the non-sticky notification should be displayed after a
	 * copy to clipboard.
	 *
	 * @return {@code true} if the notification should always be displayed after a copy to
	 * clipboard, {@code false} otherwise.
	 */
	public boolean isNotificationSettingEnabledAfterCopy() {
		return Application.getContext().getString(R.string.clipKey_preferences_value_notificationSettingEnabledAfterCopy).equals(
				sharedPreferences.getString("pref_notificationSetting", Application.getContext().getString(R.string.clipKey_preferences_value_notificationSettingDefault)));
	}

	/**
	 * Returns a value indicating whether the notification icon should be hidden.
	 *
	 * @return {@code true} if the notification icon should be hidden, {@code false} otherwise.
	 */
	public boolean isHideNotificationIcon() {
		final boolean defaultValue = Application.getContext().getResources().getBoolean(R.bool.clipKey_preferences_defaultValue_hideNotificationIcon);
		return sharedPreferences.getBoolean("pref_hideNotificationIcon", defaultValue);
	}

	/**
	 * Returns the max number of clips to store.
	 *
	 * @return The max number of clips to store.
	 */
	public int getMaxNumberOfStoredClips() {
		final int defaultValue = Application.getContext().getResources().getInteger(R.integer.clipKey_preferences_defaultValue_maxNumberOfStoredClips);
		return sharedPreferences.getInt("pref_maxNumberOfStoredClips", defaultValue);
	}

	/**
	 * Returns a value indicating whether whitespaces should be appended at the start and end of the
	 * inserted text.
	 *
	 * @return {@code true} if whitespaces should be appended, {@code false} otherwise.
	 */
	public boolean isSurroundWithSpacesWhenPasting() {
		final boolean defaultValue = Application.getContext().getResources().getBoolean(R.bool.clipKey_preferences_defaultValue_surroundWithSpacesWhenPasting);
		return sharedPreferences.getBoolean("pref_surroundWithSpacesWhenPasting", defaultValue);
	}

	/**
	 * Returns a value indicating whether the previously used keyboard should be shown again after a
	 * paste operation.
	 *
	 * @return {@code true} if the previously used keyboard should be shown again, {@code false}
	 * otherwise.
	 */
	public boolean isReturnToPreviousImeAfterPasting() {
		final boolean defaultValue = Application.getContext().getResources().getBoolean(R.bool.clipKey_preferences_defaultValue_returnToPreviousImeAfterPasting);
		return sharedPreferences.getBoolean("pref_returnToPreviousImeAfterPasting", defaultValue);
	}

	/**
	 * Returns the set of enabled keyboard keys.
	 *
	 * @return The set of enabled keyboard keys.
	 */
	public Set<String> getEnabledKeyboardKeys() {
		// If no set was ever saved, the unmodifiable defaults are returned.
		return sharedPreferences.getStringSet("pref_enabledKeyboardKeys", defaultKeyboardKeys);
	}

	/**
	 * Similar to {@link #getEnabledKeyboardKeys()} but returns user-friendly labels.
	 *
	 * @return The enabled keyboard keys human-readable labels.
	 */
	public Set<String> getEnabledKeyboardKeyLabels() {
		final Set<String> keys = getEnabledKeyboardKeys();
		final Set<String> labels = new HashSet<>();
		// Keys that share a label collapse into a single entry.
		for (final String key : keys) {
			labels.add(keyboardKeyLabels.get(key));
		}
		return labels;
	}

	/**
	 * Returns a value indicating whether the button used to return to the previous keyboard should
	 * be displayed in the top toolbar.
	 *
	 * @return {@code true} if the button should be displayed, {@code false} otherwise.
	 */
	public boolean isShowToolbarKeyboardButton() {
		final boolean defaultValue = Application.getContext().getResources().getBoolean(R.bool.clipKey_preferences_defaultValue_showToolbarKeyboardButton);
		return sharedPreferences.getBoolean("pref_showToolbarKeyboardButton", defaultValue);
	}

	/**
	 * Returns a value indicating whether the button used to switch to the next keyboard should be
	 * displayed in the top toolbar.
	 *
	 * @return {@code true} if the button should be displayed, {@code false} otherwise.
	 */
	public boolean isShowToolbarGlobeButton() {
		final boolean defaultValue = Application.getContext().getResources().getBoolean(R.bool.clipKey_preferences_defaultValue_showToolbarGlobeButton);
		return sharedPreferences.getBoolean("pref_showToolbarGlobeButton", defaultValue);
	}

	/**
	 * Returns the max age of normal clips.
	 *
	 * @return The max age of normal clips in hours.
	 */
	public int getAutoClearMaxAgeHours() {
		final int defaultValue = Application.getContext().getResources().getInteger(R.integer.clipKey_preferences_autoClear_defaultValue);
		return sharedPreferences.getInt("pref_autoClearClipboardEntriesMaxAge", defaultValue);
	}

	/**
	 * This is the same value as {@link #getAutoClearMaxAgeHours()} but it returns the human
	 * readable label instead.
	 *
	 * @return Returns the human readable label of the max age of normal clips.
	 */
	public CharSequence getAutoClearIntervalLabel() {
		final int defaultValue = Application.getContext().getResources().getInteger(R.integer.clipKey_preferences_autoClear_defaultValue);
		final int clearAgeHours = sharedPreferences.getInt("pref_autoClearClipboardEntriesMaxAge", defaultValue);
		// The first entry whose hours match wins. A value missing from the table falls back to a
		// generic hours label.
		for (int i = 0; i < autoClearHours.length; i++) {
			if (clearAgeHours == autoClearHours[i]) {
				return autoClearLabels[i];
			}
		}
		return Application.getContext().getString(R.string.clipKey_preferences_autoClear_hoursLabel);
	}

	/**
	 * Returns a value indicating if the auto-clear feature is enabled, in other words, if older
	 * entries are deleted automatically.
	 *
	 * @return {@code true} if older entries should be deleted automatically, {@code false}
	 * otherwise.
	 */
	public boolean isAutoClearEnabled() {
		// Uses the same threshold as isClipExpired: only a value above zero turns auto-clear on.
		return getAutoClearMaxAgeHours() > 0;
	}

	/**
	 * Returns a value indicating whether a dialog should be displayed when the user wants to open
	 * ClipKey.
	 *
	 * @return {@code true} if no dialog should be displayed, {@code false} otherwise.
	 */
	public boolean isDontShowOpenClipboardDialogAgain() {
		// Defaults to false, so the dialog keeps appearing until the user opts out.
		return sharedPreferences.getBoolean("pref_dontShowOpenClipboardDialogAgain", false);
	}

	/**
	 * Returns a value indicating whether the app-specific favorites feature should be enabled.
	 * <p>
	 * Always {@code false} if the upgrade was not purchased.
	 *
	 * @return {@code true} if app-specific favorites are enabled, {@code false} otherwise.
	 */
	public boolean isAppSpecificFavoritesEnabled() {
		// The purchase check comes first, so a stored true has no effect before the upgrade is
		// bought.
		if (!billingManager.isPurchased()) {
			return false;
		}
		final boolean defaultValue = Application.getContext().getResources().getBoolean(R.bool.clipKey_preferences_defaultValue_appSpecificFavoritesEnabled);
		return sharedPreferences.getBoolean("pref_enableAppSpecificFavorites", defaultValue);
	}

	/**
	 * Used to be notified if the preferences changed.
	 */
	public interface PreferencesChangeListener {

		/**
		 * Called when the preferences were changed.
		 */
		void onChanged();
	}
}
