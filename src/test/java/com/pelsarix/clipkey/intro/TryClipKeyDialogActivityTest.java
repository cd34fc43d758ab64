package com.pelsarix.clipkey.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.pelsarix.clipkey.FreshProcessRunner;
import com.pelsarix.clipkey.InputMethodSystem;
import com.pelsarix.clipkey.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(FreshProcessRunner.class)
public class TryClipKeyDialogActivityTest {

	@Test
	public void buttonOpensInputMethodPickerForTheFieldThatTakesText() throws Exception {
		TryClipKeyDialogActivity activity = Robolectric.buildActivity(TryClipKeyDialogActivity.class).setup().get();
		// The system's input method service, in place from now on, records the picker request.
		List<String> calls = InputMethodSystem.install().calls;

		// The button is reached with the arrow keys: the field loses focus, and the click gives it back.
		View button = activity.findViewById(R.id.tryClipKeyButton);
		assertTrue(button.requestFocus());
		button.performClick();
		assertTrue(calls.contains("picker"));

		EditText field = activity.findViewById(R.id.tryClipKeyText);
		assertTrue(field.isFocused());
		field.onCreateInputConnection(new EditorInfo()).commitText("pasted clip", 1);
		assertEquals("pasted clip", field.getText().toString());
	}
}
