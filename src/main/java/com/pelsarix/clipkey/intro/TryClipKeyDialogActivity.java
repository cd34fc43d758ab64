package com.pelsarix.clipkey.intro;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelsarix.clipkey.R;

/**
 * A small dialog with a text field, where the user can switch to ClipKey and paste a clip.
 */
public class TryClipKeyDialogActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_try_clipkey_dialog);
		findViewById(R.id.tryClipKeyButton).setOnClickListener(TryClipKeyClickListener.create(this));
	}

	/**
	 * Opens the input method picker, so the user can pick ClipKey for the text field.
	 */
	final void onTryClipKeyClicked(View view) {
		findViewById(R.id.tryClipKeyText).requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showInputMethodPicker();
	}
}
