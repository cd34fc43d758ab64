package com.pelsarix.clipkey.preferences;

import android.app.Activity;
import android.os.Bundle;

import com.pelsarix.clipkey.Application;

public class RateClipKeyActivity extends Activity {

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hands over to Application.openRatingPage and finishes at once, so this activity shows no
		// screen of its own.
		Application.openRatingPage();
		finish();
	}
}
