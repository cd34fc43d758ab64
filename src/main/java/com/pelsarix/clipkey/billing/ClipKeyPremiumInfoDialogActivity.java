package com.pelsarix.clipkey.billing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelsarix.clipkey.R;

/**
 * A small dialog that says what premium gives; its button opens the upgrade screen.
 */
public class ClipKeyPremiumInfoDialogActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_premium_info_dialog);
		findViewById(R.id.premiumInfoButton).setOnClickListener(PremiumInfoClickListener.create(this));
	}

	/**
	 * Opens the upgrade screen and closes this dialog.
	 */
	void onPremiumInfoClicked(View view) {
		startActivity(new Intent(this, ClipKeyPremiumUpgradeActivity.class));
		finish();
	}
}
