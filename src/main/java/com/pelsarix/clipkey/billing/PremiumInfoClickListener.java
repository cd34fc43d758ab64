/*
 * View click listener that forwards every click, with the clicked view, to onPremiumInfoClicked on
 * the activity it was created for. Instances come only from the static create factory.
 */
package com.pelsarix.clipkey.billing;

import android.view.View;

final class PremiumInfoClickListener implements View.OnClickListener {

	private final ClipKeyPremiumInfoDialogActivity activity;

	private PremiumInfoClickListener(ClipKeyPremiumInfoDialogActivity activity) {
		this.activity = activity;
	}

	static View.OnClickListener create(ClipKeyPremiumInfoDialogActivity activity) {
		return new PremiumInfoClickListener(activity);
	}

	@Override
	public void onClick(View view) {
		activity.onPremiumInfoClicked(view);
	}

}
