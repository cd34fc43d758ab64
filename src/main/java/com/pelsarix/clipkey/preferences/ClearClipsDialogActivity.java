/*
 * Asks the user to confirm clearing stored clips, with a checkbox deciding whether favorites are
 * removed too. Both buttons route through onButtonClicked, and the clicked view's id alone decides
 * between clearing and just closing.
 */
package com.pelsarix.clipkey.preferences;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.pelsarix.clipkey.R;
import com.pelsarix.clipkey.clips.ClipStore;

public class ClearClipsDialogActivity extends AppCompatActivity {

	private final ClipStore clipStore;
	private CheckBox deleteFavoritesCheckBox;

	public ClearClipsDialogActivity() {
		clipStore = ClipStore.INSTANCE;
	}

	/**
	 * If the OK button was pressed, clears the clipboard. Closes the dialog in any case.
	 */
	private void clearClipsIfConfirmed(final View v) {
		if (v.getId() == R.id.okButton) {
			// The checkbox is read at click time, so whatever state it is in at that moment
			// decides whether favorites go.
			clipStore.clear(deleteFavoritesCheckBox.isChecked());
			Toast.makeText(this, R.string.clearClipsActivity_toast_clipboardCleared, Toast.LENGTH_SHORT).show();
		}
		// Runs for both buttons, so the dialog closes whether or not clips were cleared.
		finish();
	}

	final void onButtonClicked(final View view) {
		clearClipsIfConfirmed(view);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clear_clips_dialog);
		deleteFavoritesCheckBox = (CheckBox) findViewById(R.id.deleteFavoritesCheckbox);
		findViewById(R.id.okButton).setOnClickListener(ClearClipsOkListener.create(this));
		findViewById(R.id.cancelButton).setOnClickListener(ClearClipsCancelListener.create(this));
	}
}
