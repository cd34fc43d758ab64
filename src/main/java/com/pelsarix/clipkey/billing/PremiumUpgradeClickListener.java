/*
 * View click listener that forwards every click, with the clicked view, to onPremiumUpgradeClicked
 * on the activity it was created for. Instances come only from the static create factory.
 */
package com.pelsarix.clipkey.billing;

import android.view.View;

final class PremiumUpgradeClickListener implements View.OnClickListener {

	private final ClipKeyPremiumUpgradeActivity activity;

	private PremiumUpgradeClickListener(ClipKeyPremiumUpgradeActivity activity) {
		this.activity = activity;
	}

	static View.OnClickListener create(ClipKeyPremiumUpgradeActivity activity) {
		return new PremiumUpgradeClickListener(activity);
	}

	@Override
	public void onClick(View view) {
		activity.onPremiumUpgradeClicked(view);
	}

}
