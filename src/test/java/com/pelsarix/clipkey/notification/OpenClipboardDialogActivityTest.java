package com.pelsarix.clipkey.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.IInterface;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelsarix.clipkey.ClipKeyImeService;
import com.pelsarix.clipkey.FreshProcessRunner;
import com.pelsarix.clipkey.R;
import com.pelsarix.clipkey.preferences.ClipKeyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(FreshProcessRunner.class)
public class OpenClipboardDialogActivityTest {

	private static void enableInputMethod(String packageName) {
		InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
		shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
				new InputMethodInfo(packageName, ClipKeyImeService.class.getName(), "ClipKey", null)));
	}

	/** Records, in place of the system's input method service, how often the picker is asked for. */
	@SuppressWarnings("unchecked")
	private static List<String> pickerRequests() throws ClassNotFoundException {
		List<String> calls = new ArrayList<>();
		Class iface = Class.forName("com.android.internal.view.IInputMethodManager");
		ShadowServiceManager.addBinderService(Context.INPUT_METHOD_SERVICE, iface, (IInterface) Proxy.newProxyInstance(
				iface.getClassLoader(), new Class<?>[] {iface}, (proxy, method, args) -> {
					if (method.getName().equals("showInputMethodPickerFromClient")) {
						calls.add(method.getName());
					}
					return method.getReturnType() == boolean.class ? false : null;
				}));
		return calls;
	}

	@Test
	public void offersToEnableThenToSelectAndClosesAfterThePicker() throws Exception {
		List<String> pickerRequests = pickerRequests();
		enableInputMethod("com.example.otherkeyboard");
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
		enableInputMethod(activity.getPackageName());
		dialog.pause().stop().restart().start().resume().windowFocusChanged(true);
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.activity_openClipboardDialog_text_selectClipKeyKeyboard), text.getText().toString());
		assertEquals("Select ClipKey", button.getText().toString());
		assertEquals(View.VISIBLE, dontShowAgain.getVisibility());
		assertEquals(0, pickerRequests.size());
		button.performClick();
		assertEquals(1, pickerRequests.size());
		assertFalse(ClipKeyPreferences.INSTANCE.isDontShowOpenClipboardDialogAgain());
		dontShowAgain.performClick();
		button.performClick();
		assertEquals(2, pickerRequests.size());
		assertTrue(ClipKeyPreferences.INSTANCE.isDontShowOpenClipboardDialogAgain());
		dialog.windowFocusChanged(false);
		assertFalse(activity.isFinishing());
		dialog.windowFocusChanged(true);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withDontShowAgainSavedOnlyThePickerShowsAndItsCloseEndsTheDialog() throws Exception {
		List<String> pickerRequests = pickerRequests();
		enableInputMethod(RuntimeEnvironment.getApplication().getPackageName());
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
