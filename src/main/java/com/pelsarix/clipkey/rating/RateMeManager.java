/*
 * Singleton that keeps counts of user actions, a dialog state and a reminder date in a private
 * SharedPreferences file, mirrored in a RateMeState that is loaded once at construction. The
 * increment methods raise each counter up to a cap and persist it. shouldShowRateDialog combines
 * the counters, the dialog state and the reminder date to decide whether to show the dialog.
 * setDialogState records the user's choice, and remindLater pushes the reminder three days ahead.
 */
package com.pelsarix.clipkey.rating;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.pelsarix.clipkey.Application;
import com.pelsarix.clipkey.util.CheckUtils;

import java.util.Date;

/**
 * Manages showing the rate dialog
 */
public class RateMeManager {

	/**
	 * Created eagerly when the class loads, which calls Application.getInstance(), so the
	 * application object must exist before first use.
	 */
	public static final RateMeManager INSTANCE = new RateMeManager();

	private final SharedPreferences prefs;
	private final RateMeState state;

	private RateMeManager() {
		prefs = Application.getInstance().getSharedPreferences("rateMeManager", Context.MODE_PRIVATE);
		state = new RateMeState();
		loadState();
	}

	private void putRemindLaterDate(SharedPreferences.Editor editor) {
		// Three days from now: a call at time t stores t + 259,200,000 ms.
		Date date = new Date(System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS * 3);
		state.reminderDate = date;
		editor.putLong("rateMeDialogDate", date.getTime());
	}

	private void loadState() {
		state.dialogState = prefs.getString("rateMeDialogState", null);
		// A stored 0, also the default when the key is absent, becomes a null reminder date.
		state.setReminderDate(prefs.getLong("rateMeDialogDate", 0));
		state.pasteClicks = prefs.getInt("numberOfPasteClipClicks", 0);
		state.deleteClicks = prefs.getInt("numberOfDeleteClipClicks", 0);
		state.favoriteClicks = prefs.getInt("numberOfFavoriteClipClicks", 0);
		state.keyboardClicks = prefs.getInt("numberOfKeyboardClicks", 0);
		state.settingsClicks = prefs.getInt("numberOfSettingsClicks", 0);
	}

	private void saveRemindLaterDate() {
		SharedPreferences.Editor editor = prefs.edit();
		putRemindLaterDate(editor);
		editor.apply();
	}

	public void setDialogState(String dialogState) {
		state.dialogState = dialogState;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("rateMeDialogState", dialogState);
		// Any other state keeps the stored reminder date as it is.
		if ("remindLater".equals(dialogState)) {
			putRemindLaterDate(editor);
		}
		editor.apply();
	}

	/**
	 * Determines whether the rate dialog should be shown. The user should have
	 * deleted a clip, used the keyboard and opened the settings at least once
	 * and pasted at least 5 times. If no reminder date is stored yet, one is
	 * set and the dialog is not shown this time.
	 *
	 * @return whether the rate dialog should be shown now
	 */
	public boolean shouldShowRateDialog() {
		// The counters never exceed their caps (5 for pastes, 1 for the others), so these tests
		// pass exactly when each counter reaches its cap; favoriteClicks plays no part.
		boolean should = !CheckUtils.containsEqual(state.dialogState, "alreadyShown", "neverShow") &&
				state.pasteClicks >= 5 &&
				state.deleteClicks >= 1 &&
				state.keyboardClicks >= 1 &&
				state.settingsClicks >= 1;

		if (should) {
			if (state.reminderDate == null) {
				// The first call that meets the conditions stores a reminder three days ahead and
				// returns false; later calls return true only after that date passes.
				saveRemindLaterDate();
			} else {
				return state.reminderDate.before(new Date());
			}
		}
		return false;
	}

	public void incrementPasteClicks() {
		// Capped at 5 to match the threshold, so further pastes cause no preference writes.
		if (state.pasteClicks == 5) {
			return;
		}
		state.pasteClicks++;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("numberOfPasteClipClicks", state.pasteClicks);
		editor.apply();
	}

	public void incrementDeleteClicks() {
		// Capped at 1, so only the first delete is counted and persisted; the other single-count
		// methods below follow the same pattern.
		if (state.deleteClicks == 1) {
			return;
		}
		state.deleteClicks++;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("numberOfDeleteClipClicks", state.deleteClicks);
		editor.apply();
	}

	public void incrementFavoriteClicks() {
		if (state.favoriteClicks == 1) {
			return;
		}
		state.favoriteClicks++;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("numberOfFavoriteClipClicks", state.favoriteClicks);
		editor.apply();
	}

	public void incrementKeyboardClicks() {
		if (state.keyboardClicks == 1) {
			return;
		}
		state.keyboardClicks++;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("numberOfKeyboardClicks", state.keyboardClicks);
		editor.apply();
	}

	public void incrementSettingsClicks() {
		if (state.settingsClicks == 1) {
			return;
		}
		state.settingsClicks++;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("numberOfSettingsClicks", state.settingsClicks);
		editor.apply();
	}

	private static final class RateMeState {

		String dialogState;
		Date reminderDate;

		int pasteClicks;
		int deleteClicks;
		int favoriteClicks;
		int keyboardClicks;
		int settingsClicks;

		void setReminderDate(long time) {
			if (time == 0) {
				reminderDate = null;
			} else {
				reminderDate = new Date(time);
			}
		}

	}
}
