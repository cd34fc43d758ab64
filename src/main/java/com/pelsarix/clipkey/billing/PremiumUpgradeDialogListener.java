/*
 * Dialog listener that captures an upgrade activity, a ProgressHelper and a Spinner when it is
 * created. On each click it passes them, together with the dialog and the clicked index, to
 * onUpgradeOptionSelected.
 */
package com.pelsarix.clipkey.billing;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.pelsarix.clipkey.util.ProgressHelper;

final class PremiumUpgradeDialogListener implements DialogInterface.OnClickListener {

	private final ClipKeyPremiumUpgradeActivity activity;
	private final ProgressHelper helper;
	private final Spinner spinner;

	private PremiumUpgradeDialogListener(ClipKeyPremiumUpgradeActivity activity, ProgressHelper helper, Spinner spinner) {
		this.activity = activity;
		this.helper = helper;
		this.spinner = spinner;
	}

	static DialogInterface.OnClickListener create(ClipKeyPremiumUpgradeActivity activity, ProgressHelper helper, Spinner spinner) {
		return new PremiumUpgradeDialogListener(activity, helper, spinner);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the button or item index supplied by DialogInterface and is forwarded
		// unchanged, so the activity decides what each index means.
		activity.onUpgradeOptionSelected(helper, spinner, dialog, which);
	}

}
