/*
 * Runs the clip keyboard as an Android input method. onCreate starts ClipboardMonitorService,
 * onCreateInputView inflates the KeyboardView and hands it this service, and onStartInputView
 * refreshes that view each time an editor starts input. The public methods act on the current
 * InputConnection to paste text, re-commit or delete the selection, and insert spaces. Other
 * public methods use the input method window's token to move to another input method. Pasting can
 * pad the text with spaces based on the characters around the cursor and then switch back to the
 * previous input method; ClipKeyPreferences controls both.
 */
package com.pelsarix.clipkey;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.inputmethodservice.InputMethodService;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.pelsarix.clipkey.clips.PinnedApp;
import com.pelsarix.clipkey.keyboard.KeyboardView;
import com.pelsarix.clipkey.preferences.ClipKeyPreferences;
import com.pelsarix.clipkey.preferences.ClipKeyPreferencesActivity;
import com.pelsarix.clipkey.util.CheckUtils;
import com.pelsarix.clipkey.util.SignatureUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ClipKeyImeService extends InputMethodService {

    /**
     * When the character right after the cursor is one of these, the paste gets no trailing space;
     * that character is looked up as a one-character string.
     */
    private static final Set<String> punctuation = new HashSet<>(Arrays.asList("!", "?", ".", ":", ",", ";", "'", "\""));

    /**
     * Set in onCreateInputView and null before that, which onKeyUp checks for.
     */
    private KeyboardView keyboardView;
    private final ClipKeyPreferences preferences = ClipKeyPreferences.INSTANCE;

    /**
     * Adds a leading space unless the cursor is at the start of the text or after a space. Adds a
     * trailing space unless the cursor is at the end, before a space or before punctuation. For
     * example, pasting "foo" between "a" and "." gives " foo", and between "a" and "b" gives " foo
     * ".
     */
    private String addSmartSpacing(String text, InputConnection ic) {
        if (preferences.isSurroundWithSpacesWhenPasting()) {
            String before = "";
            CharSequence beforeSequence = ic.getTextBeforeCursor(1, 0);
            if (CheckUtils.isNotEmpty(beforeSequence) && !beforeSequence.equals(" ")) {
                before = " ";
            }

            String after = "";
            CharSequence afterSequence = ic.getTextAfterCursor(1, 0);
            // no space before a punctuation mark!
            if (CheckUtils.isNotEmpty(afterSequence) && !afterSequence.equals(" ") && !punctuation.contains(afterSequence.toString())) {
                after = " ";
            }

            if (!before.isEmpty() || !after.isEmpty()) {
                text = before + text + after;
            }
        }
        return text;
    }

    private void switchBackIfEnabled() {
        if (preferences.isReturnToPreviousImeAfterPasting()) {
            requestLastInputMethod();
        }
    }

    /*
    uses the token of the keyboard window to switch input methods
     */
    private void requestLastInputMethod() {
        // getWindow() returns the input method's dialog, and its Window's attributes carry the
        // token that identifies this input method to InputMethodManager; without a window nothing
        // switches.
        final Window window = getWindow().getWindow();

        if (window != null) {
            final IBinder token = window.getAttributes().token;

            final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.switchToLastInputMethod(token);
        }
    }

    private void requestNextInputMethod() {
        final Window window = getWindow().getWindow();
        if (window != null) {
            final IBinder token = window.getAttributes().token;
            final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Passing false lets the switch move to another enabled input method, not only among
            // the current one's subtypes.
            inputMethodManager.switchToNextInputMethod(token, false);
        }
    }

    private void showPicker() {
        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showInputMethodPicker();
    }

    private String getCurrentPackageName() {
        return getCurrentInputEditorInfo().packageName;
    }

    /**
     * Falls back to the package name when the label lookup throws, for example when the package is
     * not found.
     */
    private String getCurrentAppLabel() {
        String label = getCurrentPackageName();
        try {
            final PackageManager packageManager = getApplicationContext().getPackageManager();
            label = packageManager.getApplicationLabel(packageManager.
                    getApplicationInfo(label, 0)).toString();
        } catch (Exception ignored) {
        }
        return label;
    }

    /**
     * Builds the app identity used for in-app pins from the focused editor's package name and that
     * app's label.
     */
    public PinnedApp getCurrentApp() {
        return new PinnedApp(getCurrentPackageName(), getCurrentAppLabel());
    }

    /**
     * Committing over an active selection replaces it with its own styled text, so the text stays
     * and only the selection collapses: newCursorPosition 1 puts the cursor after it, 0 before it.
     */
    public void commitSelectedText(int newCursorPosition) {
        final InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.commitText(SignatureUtils.nullToEmpty(ic.getSelectedText(InputConnection.GET_TEXT_WITH_STYLES)), newCursorPosition);
        }
    }

    /**
     * Spacing is computed from the text around the cursor before committing, and cursor position 1
     * leaves the cursor after the pasted text. The optional switch back runs only after the
     * commit.
     */
    public void commitTextWithSpacing(String text) {
        final InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            text = addSmartSpacing(text, ic);
            ic.commitText(text, 1);
            switchBackIfEnabled();
        }
    }

    public void openPreferences() {
        final Intent intent = new Intent(this, ClipKeyPreferencesActivity.class);
        // starting an activity from a service needs a new task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void switchToLastInputMethod() {
        requestLastInputMethod();
    }

    public void switchToNextInputMethod() {
        requestNextInputMethod();
    }

    public void showInputMethodPicker() {
        showPicker();
    }

    /**
     * A non-empty selection is replaced by empty text. Otherwise one character before the cursor
     * is deleted, and at the start of the field nothing happens.
     */
    public void deleteBackward() {
        final InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            final CharSequence selection = ic.getSelectedText(0);
            if (CheckUtils.isNotEmpty(selection)) {
                ic.commitText("", 1);
            } else {
                if (CheckUtils.isNotEmpty(ic.getTextBeforeCursor(1, 0))) {
                    ic.deleteSurroundingText(1, 0);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        // The theme has to be set before super.onCreate builds the input method window.
        setTheme(R.style.AppTheme);
        super.onCreate();
        // Started through the application context so that the monitor runs as its own started
        // service.
        getApplicationContext().startService(new Intent(getApplicationContext(), ClipboardMonitorService.class));
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateInputView() {
        // Inflated without a parent because the framework attaches the returned view itself.
        keyboardView = (KeyboardView) getLayoutInflater().inflate(R.layout.keyboard_view, null);
        keyboardView.setImeService(this);
        return keyboardView;
    }

    public void commitSpace() {
        final InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.commitText(" ", 1);
        }
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        // Never switches to fullscreen extract mode, even in landscape.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes an open clip menu and is swallowed, so the keyboard itself is not hidden.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && keyboardView != null && keyboardView.dismissMenuIfShowing()) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // Relies on onCreateInputView having set keyboardView before input starts; the refresh
        // also runs on restarts.
        keyboardView.refresh();
    }
}
