/*
 * Click listener that passes the clicked view to TryClipKeyDialogActivity.onTryClipKeyClicked on
 * the activity it was created for. create is the only way to build one.
 */
package com.pelsarix.clipkey.intro;

import android.view.View;

final class TryClipKeyClickListener implements View.OnClickListener {

	private final TryClipKeyDialogActivity activity;

	private TryClipKeyClickListener(TryClipKeyDialogActivity activity) {
		this.activity = activity;
	}

	static View.OnClickListener create(TryClipKeyDialogActivity activity) {
		return new TryClipKeyClickListener(activity);
	}

	@Override
	public void onClick(View view) {
		activity.onTryClipKeyClicked(view);
	}
}
