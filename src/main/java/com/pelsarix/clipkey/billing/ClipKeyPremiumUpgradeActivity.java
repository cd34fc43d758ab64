package com.pelsarix.clipkey.billing;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.pelsarix.clipkey.R;
import com.pelsarix.clipkey.util.ProgressHelper;

/**
 * Says what premium gives; the upgrade button opens a dialog that buys the chosen option.
 */
public class ClipKeyPremiumUpgradeActivity extends AppCompatActivity {

	private final PurchaseManager purchaseManager = new PurchaseManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_premium_upgrade);
		findViewById(R.id.upgradeButton).setOnClickListener(PremiumUpgradeClickListener.create(this));
		purchaseManager.connect(this);
	}

	@Override
	protected void onDestroy() {
		purchaseManager.disconnect(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!purchaseManager.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Opens the dialog with a Spinner of the upgrade options, OK and Cancel.
	 */
	void onPremiumUpgradeClicked(View view) {
		final View content = getLayoutInflater().inflate(R.layout.dialog_premium_upgrade, null);
		final Spinner spinner = (Spinner) content.findViewById(R.id.upgradeOptionSpinner);
		final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.premium_upgradeOptions_labels, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		final ProgressHelper helper = new ProgressHelper(this, getString(R.string.premium_dialog_progress));
		final DialogInterface.OnClickListener listener = PremiumUpgradeDialogListener.create(this, helper, spinner);
		new AlertDialog.Builder(this).setTitle(R.string.premium_dialog_title).setView(content)
				.setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).show();
	}

	/**
	 * OK buys the option at the spinner's position (skus and labels are paired by index), with the
	 * progress shown until the purchase has started or failed. Any other button closes the dialog.
	 */
	void onUpgradeOptionSelected(ProgressHelper helper, Spinner spinner, DialogInterface dialog, int which) {
		if (which != DialogInterface.BUTTON_POSITIVE) {
			dialog.dismiss();
			return;
		}
		final String[] skus = getResources().getStringArray(R.array.premium_upgradeOptions_skus);
		helper.setShown(true);
		purchaseManager.purchase(this, skus[spinner.getSelectedItemPosition()]);
		helper.setShown(false);
	}
}
