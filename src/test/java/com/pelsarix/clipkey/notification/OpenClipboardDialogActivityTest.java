/*
 * Tests the dialog that leads the user to the ClipKey keyboard. While ClipKey is not enabled, its
 * button opens the input method settings. Once ClipKey is enabled and focus returns, it offers the
 * keyboard picker and a don't-show-again box. It finishes when window focus comes back after the
 * picker. InputMethodSystem.install returns an object whose calls list the tests count as picker
 * requests, and enable marks a package's keyboard as enabled.
 */
package com.pelsarix.clipkey.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelsarix.clipkey.FreshProcessRunner;
import com.pelsarix.clipkey.InputMethodSystem;
import com.pelsarix.clipkey.R;
import com.pelsarix.clipkey.preferences.ClipKeyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(FreshProcessRunner.class)
public class OpenClipboardDialogActivityTest {

	@Test
	public void offersToEnableThenToSelectAndClosesAfterThePicker() throws Exception {
		List<String> pickerRequests = InputMethodSystem.install().calls;
		// Only another package's keyboard is enabled, so ClipKey counts as not enabled when the
		// dialog is set up.
		InputMethodSystem.enable("com.example.otherkeyboard");
		ActivityController<OpenClipboardDialogActivity> dialog = Robolectric.buildActivity(OpenClipboardDialogActivity.class).setup();
		OpenClipboardDialogActivity activity = dialog.get();
		TextView text = activity.findViewById(R.id.text);
		Button button = activity.findViewById(R.id.okButton);
		CheckBox dontShowAgain = activity.findViewById(R.id.dontShowDialogAgainCheckbox);
		assertEquals(activity.getString(R.string.activity_openClipboardDialog_text_enableClipKeyKeyboard), text.getText().toString());
		assertEquals("Enable ClipKey", button.getText().toString());
		assertEquals(View.GONE, dontShowAgain.getVisibility());
		button.performClick();
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		// Back from the system settings with ClipKey enabled; focus returning closes nothing yet.
		InputMethodSystem.enable(activity.getPackageName());
		// This runs a full stop and restart, as when coming back from the system settings. With
		// ClipKey now enabled, regaining focus switches the text, the button and the box to the
		// select step.
		dialog.pause().stop().restart().start().resume().windowFocusChanged(true);
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.activity_openClipboardDialog_text_selectClipKeyKeyboard), text.getText().toString());
		assertEquals("Select ClipKey", button.getText().toString());
		assertEquals(View.VISIBLE, dontShowAgain.getVisibility());
		// No picker request yet: in the select step, the picker is asked for only when the button
		// is pressed.
		assertEquals(0, pickerRequests.size());
		button.performClick();
		assertEquals(1, pickerRequests.size());
		// A press with the box unchecked stores nothing. Checking the box and pressing again
		// stores the flag and asks for the picker a second time.
		assertFalse(ClipKeyPreferences.INSTANCE.isDontShowOpenClipboardDialogAgain());
		dontShowAgain.performClick();
		button.performClick();
		assertEquals(2, pickerRequests.size());
		assertTrue(ClipKeyPreferences.INSTANCE.isDontShowOpenClipboardDialogAgain());
		// Losing focus while the picker is up keeps the dialog open. Only the focus coming back
		// afterwards finishes it.
		dialog.windowFocusChanged(false);
		assertFalse(activity.isFinishing());
		dialog.windowFocusChanged(true);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withDontShowAgainSavedOnlyThePickerShowsAndItsCloseEndsTheDialog() throws Exception {
		List<String> pickerRequests = InputMethodSystem.install().calls;
		InputMethodSystem.enable(RuntimeEnvironment.getApplication().getPackageName());
		// With ClipKey enabled and the flag saved, setup itself asks for the picker once. The
		// dialog then shows an empty title and hides its text, button and box.
		ClipKeyPreferences.INSTANCE.setDontShowOpenClipboardDialogAgain(true);
		ActivityController<OpenClipboardDialogActivity> dialog = Robolectric.buildActivity(OpenClipboardDialogActivity.class).setup();
		OpenClipboardDialogActivity activity = dialog.get();
		assertEquals(1, pickerRequests.size());
		assertEquals("", activity.getTitle().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.text).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.okButton).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.dontShowDialogAgainCheckbox).getVisibility());
		dialog.windowFocusChanged(true);
		assertTrue(activity.isFinishing());
	}
}
