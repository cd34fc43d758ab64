/*
 * Shows a small dialog that either sends the user to the system input-method settings, when the
 * keyboard is not yet enabled, or opens the system IME picker. onResume decides which of the two
 * states to show each time the activity comes forward. When the user chose not to see the dialog
 * again, it hides the controls and opens the picker at once. Once the picker has been opened, the
 * next gain of window focus, as when the picker is dismissed, finishes the activity.
 */
package com.pelsarix.clipkey.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelsarix.clipkey.Application;
import com.pelsarix.clipkey.R;
import com.pelsarix.clipkey.preferences.ClipKeyPreferences;

/**
 * Used by the ClipKey to open a dialog where the user can enable/select ClipKey.
 */
public class OpenClipboardDialogActivity extends AppCompatActivity implements View.OnClickListener {

	private final ClipKeyPreferences preferences;
	private TextView messageView;
	private CheckBox dontShowAgainCheckBox;
	private Button confirmButton;
	/**
	 * Stays false until the picker is requested, so the focus the activity gets when it first
	 * appears does not close it.
	 */
	private boolean imePickerShown;

	public OpenClipboardDialogActivity() {
		preferences = ClipKeyPreferences.INSTANCE;
		imePickerShown = false;
	}

	private void finishTask() {
		// finishAndRemoveTask exists only from API 21; older versions just finish, which can leave
		// the task in recents.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			finishAndRemoveTask();
		} else {
			finish();
		}
	}

	protected final void showInputMethodPicker() {
		final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showInputMethodPicker();
		// Set only after the picker call, so focus coming back from the picker triggers
		// finishTask.
		imePickerShown = true;
	}

	/**
	 * Closes this activity on back press.
	 * <p>
	 * On Lollipop, also removes itself from the recents's list.
	 */
	@Override
	public void onBackPressed() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			finishAndRemoveTask();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.okButton) {
			if (Application.isKeyboardEnabled()) {
				// The don't-show choice is saved only on this path, when the keyboard is already
				// enabled and the user goes on to the picker.
				if (dontShowAgainCheckBox.isChecked()) {
					preferences.setDontShowOpenClipboardDialogAgain(true);
				}
				showInputMethodPicker();
			} else {
				// Enabling happens in system settings; when the user comes back, onResume
				// refreshes the dialog to the select state.
				startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_clipboard_dialog);
		dontShowAgainCheckBox = (CheckBox) findViewById(R.id.dontShowDialogAgainCheckbox);
		messageView = (TextView) findViewById(R.id.text);
		confirmButton = (Button) findViewById(R.id.okButton);
		confirmButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!Application.isKeyboardEnabled()) {
			dontShowAgainCheckBox.setVisibility(View.GONE);
			confirmButton.setText(R.string.activity_openClipboardDialog_button_enableClipKey);
			messageView.setText(getString(R.string.activity_openClipboardDialog_text_enableClipKeyKeyboard));
		} else {
			dontShowAgainCheckBox.setVisibility(View.VISIBLE);
			confirmButton.setText(R.string.activity_openClipboardDialog_button_selectClipKey);
			messageView.setText(R.string.activity_openClipboardDialog_text_selectClipKeyKeyboard);

			// Hides every control so only the picker is seen; the blank activity then closes on
			// the next focus gain.
			if (preferences.isDontShowOpenClipboardDialogAgain()) {
				setTitle("");
				dontShowAgainCheckBox.setVisibility(View.GONE);
				confirmButton.setVisibility(View.GONE);
				messageView.setVisibility(View.GONE);
				showInputMethodPicker();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && imePickerShown) {
			finishTask();
		}
	}
}
