package com.pelsarix.clipkey;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.internal.infra.AndroidFuture;
import com.android.internal.inputmethod.IInputMethodClient;
import com.android.internal.view.IInputMethodManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The system's side of input methods: which one the user enabled, and, in place of the input
 * method manager service (ShadowInputMethodManager records none of these), the picker and keyboard
 * switches that the program asks for.
 */
public class InputMethodSystem {

    public final List<String> calls = new ArrayList<>();

    /**
     * Marks the input method of the package enabled, as the user would in the system settings.
     */
    public static void enable(String packageName) {
        InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(packageName, packageName + ".ClipKeyImeService", "Keyboard", null)));
    }

    /**
     * Starts input on the field, an editor of com.example.notes, as the system does once the
     * keyboard's view is created.
     */
    public static void startInput(ClipKeyImeService ime, EditText field) {
        EditorInfo info = new EditorInfo();
        InputConnection ic = field.onCreateInputConnection(info);
        info.packageName = "com.example.notes";
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput", ClassParameter.from(InputConnection.class, ic),
                ClassParameter.from(EditorInfo.class, info), ClassParameter.from(boolean.class, false));
        ime.onStartInputView(info, false);
    }

    /**
     * Puts a new one in place of the input method manager service, also for managers made before.
     */
    public static InputMethodSystem install() throws ClassNotFoundException {
        InputMethodSystem system = new InputMethodSystem();
        ShadowServiceManager.addBinderService(Context.INPUT_METHOD_SERVICE, IInputMethodManager.class,
                ReflectionHelpers.createDelegatingProxy(IInputMethodManager.class, system));
        ReflectionHelpers.setStaticField(Class.forName("android.view.inputmethod.IInputMethodManagerGlobalInvoker"), "sServiceCache", null);
        return system;
    }

    public void showInputMethodPickerFromClient(IInputMethodClient client, int mode) {
        calls.add("picker");
    }

    public void switchToPreviousInputMethod(AndroidFuture<Boolean> result) {
        calls.add("last");
        result.complete(true);
    }

    public void switchToNextInputMethod(boolean onlyCurrentIme, AndroidFuture<Boolean> result) {
        calls.add("next");
        result.complete(true);
    }
}
