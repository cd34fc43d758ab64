/*
 * Cancel-button click handler for the clear-clips dialog; the activity sees that the view's id is
 * not the OK button, so it only finishes without clearing.
 */
package com.pelsarix.clipkey.preferences;

import android.view.View;

final class ClearClipsCancelListener implements View.OnClickListener {

	private final ClearClipsDialogActivity activity;

	private ClearClipsCancelListener(final ClearClipsDialogActivity activity) {
		this.activity = activity;
	}

	static View.OnClickListener create(final ClearClipsDialogActivity activity) {
		return new ClearClipsCancelListener(activity);
	}

	@Override
	public void onClick(final View view) {
		activity.onButtonClicked(view);
	}
}
