/*
 * Tests the rate-me bar in the keyboard's input view. clickOnBar first seeds the "rateMeManager"
 * preferences so the bar is due. It then sets up the input method service, starts input on an
 * EditText, checks that the bar is visible, clicks one of the bar's buttons and checks that the
 * bar is gone. Each test then reads the dialog state that the button stored, and two of them also
 * check the new reminder date or the store intent.
 */
package com.pelsarix.clipkey.keyboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.pelsarix.clipkey.ClipKeyImeService;
import com.pelsarix.clipkey.FreshProcessRunner;
import com.pelsarix.clipkey.InputMethodSystem;
import com.pelsarix.clipkey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(FreshProcessRunner.class)
public class RateMeBarTest {

    private SharedPreferences state;

    /** Usage counts reached, reminder passed: the keyboard starts with the bar; the button hides it. */
    private void clickOnBar(int button) throws Exception {
        // The preferences are kept in a field so that each test can read what the button stored
        // after clickOnBar returns.
        state = RuntimeEnvironment.getApplication().getSharedPreferences("rateMeManager", Context.MODE_PRIVATE);
        // The reminder date is set one minute in the past, so it has already passed. commit writes
        // synchronously, so the values are in place before the service is set up.
        state.edit().putInt("numberOfPasteClipClicks", 5).putInt("numberOfDeleteClipClicks", 1)
                .putInt("numberOfKeyboardClicks", 1).putInt("numberOfSettingsClicks", 1)
                .putLong("rateMeDialogDate", System.currentTimeMillis() - 60000).commit();
        ClipKeyImeService ime = Robolectric.setupService(ClipKeyImeService.class);
        View bar = ime.onCreateInputView().findViewById(R.id.rateMeDialog);
        InputMethodSystem.startInput(ime, new EditText(RuntimeEnvironment.getApplication()));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The button is found inside the bar view, so each test picks its action by passing the
        // button id.
        bar.findViewById(button).performClick();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void neverHidesTheBarForGood() throws Exception {
        clickOnBar(R.id.rateMeNever);
        assertEquals("neverShow", state.getString("rateMeDialogState", null));
    }

    @Test
    public void laterRemindsInThreeDays() throws Exception {
        long now = System.currentTimeMillis();
        clickOnBar(R.id.rateMeLater);
        assertEquals("remindLater", state.getString("rateMeDialogState", null));
        // Worked: 3 * 86400000 ms is 259200000 ms, which is three days. The 60000 ms delta allows
        // for the time between reading now and the click.
        assertEquals(now + 3 * 86400000L, state.getLong("rateMeDialogDate", 0), 60000.0);
    }

    @Test
    public void nowOpensTheStorePage() throws Exception {
        clickOnBar(R.id.rateMeNow);
        // "Now" stores a state of its own, and the store page is opened from the application
        // context, not from an activity.
        assertEquals("alreadyShown", state.getString("rateMeDialogState", null));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.pelsarix.clipkey", store.getDataString());
    }
}
