package com.pelsarix.clipkey.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.android.internal.view.IInputMethodManager;
import com.pelsarix.clipkey.FreshProcessRunner;
import com.pelsarix.clipkey.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(FreshProcessRunner.class)
public class TryClipKeyDialogActivityTest {

	@Test
	public void buttonOpensInputMethodPickerForTheFieldThatTakesText() throws Exception {
		TryClipKeyDialogActivity activity = Robolectric.buildActivity(TryClipKeyDialogActivity.class).setup().get();
		// ShadowInputMethodManager does not record the picker: a stand-in for the system's input
		// method service, which shows it, records the calls it gets from now on.
		List<String> calls = new ArrayList<>();
		ShadowServiceManager.addBinderService("input_method", IInputMethodManager.class, (IInputMethodManager) Proxy.newProxyInstance(
				IInputMethodManager.class.getClassLoader(), new Class<?>[] {IInputMethodManager.class}, (proxy, method, args) -> {
					calls.add(method.getName());
					return null;
				}));
		ReflectionHelpers.setStaticField(Class.forName("android.view.inputmethod.IInputMethodManagerGlobalInvoker"), "sServiceCache", null);

		// The button is reached with the arrow keys: the field loses focus, and the click gives it back.
		View button = activity.findViewById(R.id.tryClipKeyButton);
		assertTrue(button.requestFocus());
		button.performClick();
		assertTrue(calls.contains("showInputMethodPickerFromClient"));

		EditText field = activity.findViewById(R.id.tryClipKeyText);
		assertTrue(field.isFocused());
		field.onCreateInputConnection(new EditorInfo()).commitText("pasted clip", 1);
		assertEquals("pasted clip", field.getText().toString());
	}
}
