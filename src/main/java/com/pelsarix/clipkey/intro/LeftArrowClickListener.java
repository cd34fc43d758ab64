/*
 * Click listener that forwards the clicked view to IntroActivity.onArrowButtonClicked, which uses
 * the view id to choose the scroll direction.
 */
package com.pelsarix.clipkey.intro;

import android.view.View;

final class LeftArrowClickListener implements View.OnClickListener {

	private final IntroActivity activity;

	private LeftArrowClickListener(IntroActivity activity) {
		this.activity = activity;
	}

	static View.OnClickListener create(IntroActivity activity) {
		return new LeftArrowClickListener(activity);
	}

	@Override
	public void onClick(View view) {
		activity.onArrowButtonClicked(view);
	}
}
