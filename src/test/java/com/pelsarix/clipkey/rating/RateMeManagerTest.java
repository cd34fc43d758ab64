/*
 * Checks when the rate-me manager asks for the dialog, through its "rateMeManager" preferences.
 * Four pastes plus one delete, one keyboard and settings clicks are not enough. Five pastes make
 * shouldShowRateDialog store a reminder three days out and still return false.
 */
package com.pelsarix.clipkey.rating;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsarix.clipkey.FreshProcessRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(FreshProcessRunner.class)
public class RateMeManagerTest {

	@Test
	public void everyCountThenAReminderThreeDaysOut() {
		SharedPreferences state = RuntimeEnvironment.getApplication().getSharedPreferences("rateMeManager", Context.MODE_PRIVATE);
		RateMeManager manager = RateMeManager.INSTANCE;
		for (int i = 0; i < 4; i++) {
			manager.incrementPasteClicks();
		}
		manager.incrementDeleteClicks();
		manager.incrementKeyboardClicks();
		assertFalse(manager.shouldShowRateDialog());
		manager.incrementSettingsClicks();
		// The second settings click is not counted: the stored count stays at 1.
		manager.incrementSettingsClicks();
		assertFalse(manager.shouldShowRateDialog());
		// No reminder date is stored while the counts fall short.
		assertFalse(state.contains("rateMeDialogDate"));
		assertEquals(1, state.getInt("numberOfSettingsClicks", 0));

		for (int i = 0; i < 3; i++) {
			manager.incrementPasteClicks();
		}
		assertEquals(5, state.getInt("numberOfPasteClipClicks", 0));
		long now = System.currentTimeMillis();
		assertFalse(manager.shouldShowRateDialog());
		assertEquals(now + 3 * 86400000L, state.getLong("rateMeDialogDate", 0), 60000.0);
		// A second call right after still returns false, since the stored date lies three days
		// ahead.
		assertFalse(manager.shouldShowRateDialog());
	}
}
