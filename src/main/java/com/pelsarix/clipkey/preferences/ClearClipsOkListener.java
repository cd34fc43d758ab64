/*
 * OK-button click handler for the clear-clips dialog; it hands the view to the activity, whose id
 * check against okButton makes it clear the store.
 */
package com.pelsarix.clipkey.preferences;

import android.view.View;

final class ClearClipsOkListener implements View.OnClickListener {

	private final ClearClipsDialogActivity activity;

	private ClearClipsOkListener(final ClearClipsDialogActivity activity) {
		this.activity = activity;
	}

	static View.OnClickListener create(final ClearClipsDialogActivity activity) {
		return new ClearClipsOkListener(activity);
	}

	@Override
	public void onClick(final View view) {
		activity.onButtonClicked(view);
	}
}
